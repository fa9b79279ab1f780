/*
 * Stand-in for the Cocos2d-x plug-in protocol's user (sign-in) interface, with the methods that the
 * sign-in plug-ins implement.
 */
package org.cocos2dx.plugin;

import android.content.Intent;

import java.util.Hashtable;
import java.util.Map;

public interface InterfaceUser {
	boolean onInit(Map<String, String> cpInfo, PluginWrapper.PluginWrapperListener listener);

	void configDeveloperInfo(Hashtable<String, String> cpInfo);

	void login();

	void logout();

	boolean isLogined();

	String getSessionID();

	void setDebugMode(boolean debug);

	String getPluginVersion();

	String getSDKVersion();

	void onDestroy();

	void onPause();

	void onResume();

	void onAppBackground();

	void onAppForeground();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onStart();

	void onStop();
}
