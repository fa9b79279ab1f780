/*
 * Runs the setup for recording in a fixed order. It records the shake setting, initialises the
 * crash handler and starts a report upload when a device id is available. It then prepares
 * directories, points YmtxRecordSDK at the record directory, runs the view's onCreate and
 * registers its preference listener. Last, it asks DeviceUtils whether recording is supported,
 * stores the answer and starts the float service only when the answer is true.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.galvito.recordsdk.GalroTroFloatView;
import com.ymtx.recordsdk.YmtxRecordSDK;

/**
 * 初始化录屏功能：崩溃日志、目录、震动和摇一摇、悬浮开关监听、机型支持检查，支持时启动悬浮窗服务
 */
public final class RecordViewInitTask implements Runnable {
	private final GalroTroFloatView floatView;
	private final Activity activity;
	private final int gameId;
	private final boolean shakeEnabled;

	public RecordViewInitTask(GalroTroFloatView floatView, Activity activity, int gameId, boolean shakeEnabled) {
		this.floatView = floatView;
		this.activity = activity;
		this.gameId = gameId;
		this.shakeEnabled = shakeEnabled;
	}

	@Override
	public final void run() {
		GalroTroFloatView.setShakeEnabled(floatView, shakeEnabled);
		CrashHandler.getInstance().init(activity, gameId);
		// 上报上次运行留下的崩溃日志
		String deviceId = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// getDeviceId needs the phone-state permission and may return null; a null id skips the
		// upload.
		if (deviceId != null)
			new ReportUploadThread(gameId, deviceId);
		GalroTroFloatView.prepareDirectories(floatView, activity);
		YmtxRecordSDK.setProperty("video_dir", GalroTroFloatView.getRecordDirectory(activity));
		floatView.onCreate(activity);
		// Registered after onCreate, so a switch_state change made before this point is not seen
		// by the listener.
		PreferenceManager.getDefaultSharedPreferences(activity)
				.registerOnSharedPreferenceChangeListener(GalroTroFloatView.getPreferenceListener(floatView));
		// floatView.handler is handed to DeviceUtils so that the check can report back through it.
		boolean supported = DeviceUtils.initRecordSupport(activity, gameId, floatView.handler);
		GalroTroFloatView.setSupported(floatView, supported);
		if (supported)
			floatView.startGalroTroService();
	}
}
