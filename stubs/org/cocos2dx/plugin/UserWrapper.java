/*
 * Stand-in for the Cocos2d-x plug-in protocol's user wrapper: hands a plug-in's action result (code
 * and message) on to the listener that the game has set, where the engine would pass it to native
 * code.
 */
package org.cocos2dx.plugin;

public class UserWrapper {
	public interface ActionResultListener {
		void onActionResult(InterfaceUser adapter, int code, String msg);
	}

	private static ActionResultListener listener;

	public static void setActionResultListener(ActionResultListener resultListener) {
		listener = resultListener;
	}

	public static void onActionResult(InterfaceUser adapter, int code, String msg) {
		if (listener != null) {
			listener.onActionResult(adapter, code, msg);
		}
	}
}
