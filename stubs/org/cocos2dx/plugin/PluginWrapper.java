/*
 * Stand-in for the Cocos2d-x plug-in protocol's wrapper: runs plug-in work on the main thread.
 */
package org.cocos2dx.plugin;

import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	public interface PluginWrapperListener {
	}

	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
