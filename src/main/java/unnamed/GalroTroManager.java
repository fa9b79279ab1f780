/*
 * Implements RecordController by driving YmtxRecordSDK for video and an AudioRecorderThread for
 * sound, on a Timer thread created per session. startRecord only marks the session and schedules
 * StartRecordTask, which calls back into startRecording on the timer thread. startRecording starts
 * both recorders, a one-second RecordTimerTask and, if a limit is set, a one-shot stop. stopRecord
 * cancels the timer, stops audio and then video, and reports the result. The recording flag is
 * guarded by the object's monitor, so a stop that arrives before the scheduled start turns that
 * start into a no-op.
 */
package unnamed;

import android.content.Context;

import cn.galrotro.core.GalroTroHelper;
import cn.galrotro.core.GalroTroRecordListener;
import cn.galrotro.core.GalroTroSupportListener;

import com.ymtx.recordsdk.YmtxRecordSDK;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制控制器的实现：录像、录音、计时和最长录制时间。
 */
public final class GalroTroManager extends RecordController {

	/**
	 * Static, so every instance shares it; reset to 0 when recording actually starts.
	 */
	static int tickCount;

	/**
	 * Package-visible like listener; reset to 0 when recording actually starts.
	 */
	long recordTime;
	GalroTroRecordListener listener;

	/**
	 * Limit in milliseconds, with 0 meaning no limit; see setRecordTime.
	 */
	private long maxRecordTime;
	private boolean recording;
	private Timer timer;
	private AudioRecorderThread audioRecorder;

	@Override
	public void init(String videoDir, String pluginDir) {
		YmtxRecordSDK.setProperty("video_dir", videoDir);
		new File(videoDir).mkdirs();
		new File(pluginDir).mkdirs();
	}

	@Override
	public synchronized void startRecord() {
		if (recording)
			return;
		recording = true;
		timer = new Timer();
		// Even with delay 0 the task runs on the timer thread, so startRecord returns before the
		// recorders start.
		timer.schedule(new StartRecordTask(this), 0);
	}

	/** 由StartRecordTask在计时线程上调用 */
	synchronized void startRecording() {
		// Covers a stopRecord that ran between scheduling and this call.
		if (!recording)
			return;
		recordTime = 0;
		tickCount = 0;
		audioRecorder = AudioRecorderThread.create();
		YmtxRecordSDK.startRecording();
		audioRecorder.startRecord();
		if (listener != null)
			listener.onStartRecording();
		// Ticks every second, the first after one second. It runs on the same timer, so
		// timer.cancel in stopRecord ends it.
		timer.schedule(new RecordTimerTask(this), 1000, 1000);
		if (maxRecordTime > 0) {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Fires once, maxRecordTime ms after start, on the timer thread; it is dropped
					// with the timer if recording stops first.
					GalroTroHelper.stopRecording();
				}
			}, maxRecordTime);
		}
	}

	@Override
	public synchronized String stopRecord() {
		if (!recording)
			return null;
		recording = false;
		// Cancelling drops the tick, the limit stop and any start task that has not yet run.
		timer.cancel();
		timer = null;
		if (audioRecorder != null) {
			audioRecorder.stopRecord();
			audioRecorder = null;
		}
		// A null path from the SDK is reported as a failed recording.
		String path = YmtxRecordSDK.stopRecording();
		if (listener != null) {
			listener.onStopRecording();
			if (path != null)
				listener.onSuccessRecording(path);
			else
				listener.onFailedRecording();
		}
		return path;
	}

	@Override
	public void checkSupport(GalroTroSupportListener listener, Context context, int gameId) {
		// Each call starts a new thread running SupportChecker, so this method returns at once.
		new Thread(new SupportChecker(this, context, listener, gameId)).start();
	}

	@Override
	public void setRecordListener(GalroTroRecordListener listener) {
		this.listener = listener;
	}

	/** 最长录制时间，秒 */
	@Override
	public void setRecordTime(long recordTime) {
		// Converts seconds to ms, e.g. 30 becomes 30000. Zero or a negative value disables the
		// limit, since only values above 0 schedule a stop.
		maxRecordTime = recordTime * 1000;
	}

	@Override
	public String getVersion() {
		return "2.0.0";
	}

	@Override
	public synchronized boolean isRecording() {
		return recording;
	}

	@Override
	public void setProperty(String key, String value) {
		YmtxRecordSDK.setProperty(key, value);
	}
}
