/*
 * Finishes the given screen-recording activity when a broadcast with the finish action arrives,
 * ignoring other actions. The activity reference is held for the receiver's whole life.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.galrotro.mediaprojection.ScreenRecorderActivity;

/**
 * 收到录制结束广播后关闭录制界面
 *
 */

public final class FinishReceiver extends BroadcastReceiver {
	private ScreenRecorderActivity activity;

	public FinishReceiver(ScreenRecorderActivity mActivity) {
		activity = mActivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("cn.galrotro.float.finish.action")) {
			Log.d("@@", "record finish");

			activity.finish();
		}
	}

}
