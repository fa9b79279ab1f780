/*
 * Stand-in for the 360 game SDK's entry point (a sign-in service, not rebuilt). invokeActivity and
 * execute start the given intent and answer the callback with the result that a test or run has set
 * with setResult; none is set by default, so the callback gets null and a login fails.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
	private static Activity activity;
	private static String result;

	public static void init(Activity gameActivity) {
		activity = gameActivity;
	}

	public static void destroy(Context context) {
		activity = null;
	}

	public static boolean isInitialized() {
		return activity != null;
	}

	public static void setResult(String data) {
		result = data;
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		execute(context, intent, callback);
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		context.startActivity(intent);
		if (callback != null) {
			callback.onFinished(result);
		}
	}
}
