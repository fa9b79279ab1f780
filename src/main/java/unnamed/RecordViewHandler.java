/*
 * Runs on the given Looper and does the record view's UI work for the integer codes posted to it.
 * Code 0 is a timer tick, 1 resets the button, 2 and 3 end a recording and release its resources,
 * and 4 calls the view's own stopRecord. Every step reads and writes state through
 * FloatWindowRecordView's static accessors, the same ones the timer tasks use. Codes 2 and 3 run
 * the same sequence and differ only in which end message is toasted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ymtx.recordsdk.YmtxRecordSDK;
import com.galvito.recordsdk.FloatWindowRecordView;

import java.io.File;

public final class RecordViewHandler extends Handler {
	private FloatWindowRecordView recordView;

	public RecordViewHandler(FloatWindowRecordView recordView, Looper looper) {
		super(looper);
		this.recordView = recordView;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Makes the button blink: an even elapsed-seconds count shows end_record_light and an odd
		// count shows end_record.
		case 0:
			if (FloatWindowRecordView.getElapsedSeconds() % 2 == 0) {
				FloatWindowRecordView.getRecordView(recordView).setBackgroundResource(DeviceUtils.getResourceId(
						FloatWindowRecordView.getHostContext(recordView), "drawable", "end_record_light"));
			} else {
				FloatWindowRecordView.getRecordView(recordView).setBackgroundResource(DeviceUtils.getResourceId(
						FloatWindowRecordView.getHostContext(recordView), "drawable", "end_record"));
			}
			// Elapsed time grows by 500 per message, and the label is rewritten only at whole
			// seconds. Starting from 0, the text is set to format(0) and the time becomes 500; the
			// next message skips the text and raises the time to 1000.
			if (FloatWindowRecordView.getElapsedTime(recordView) % 1000 == 0) {
				FloatWindowRecordView.getTimeView(recordView).setText(
						FloatWindowRecordView.getTimeFormat(recordView).format(
								FloatWindowRecordView.getElapsedTime(recordView)));
			}
			FloatWindowRecordView.setElapsedTime(recordView,
					FloatWindowRecordView.getElapsedTime(recordView) + 500);
			return;
		case 1:
			FloatWindowRecordView.getRecordView(recordView).setBackgroundResource(DeviceUtils.getResourceId(
					FloatWindowRecordView.getHostContext(recordView), "drawable", "start_record"));
			return;
		// The stop steps run only while recording, but the receiver, limit timer and position
		// cleanup below this block run either way.
		case 2:
			if (FloatWindowRecordView.isRecording(recordView)) {
				Toast.makeText(FloatWindowRecordView.getHostContext(recordView), DeviceUtils.getResourceId(
						FloatWindowRecordView.getHostContext(recordView), "string", "record_end"), Toast.LENGTH_LONG).show();
				FloatWindowRecordView.getRecordView(recordView).setBackgroundResource(DeviceUtils.getResourceId(
						FloatWindowRecordView.getHostContext(recordView), "drawable", "start_record"));
				// The SDK's return value is stored as the video path before the audio recorder
				// stops; a null path leads to the failure toast below.
				FloatWindowRecordView.setVideoPath(recordView, YmtxRecordSDK.stopRecording());
				FloatWindowRecordView.getRecorder(recordView).stopRecord();
				// The recorder reference is dropped only after stopRecord has been called on it.
				FloatWindowRecordView.clearRecorder(recordView, null);
				FloatWindowRecordView.stopTimer(recordView);
				// Message 1 is queued behind this one, so the reset to start_record repeats after
				// this handler returns.
				recordView.postMessage(1);
				if (FloatWindowRecordView.getVideoPath(recordView) != null) {
					FloatWindowRecordView.scanVideoFile(recordView, new File(FloatWindowRecordView
							.getVideoPath(recordView)));
				} else {
					Toast.makeText(
							FloatWindowRecordView.getHostContext(recordView),
							DeviceUtils.getResourceId(FloatWindowRecordView.getHostContext(recordView), "string",
									"record_failed2"), Toast.LENGTH_LONG).show();
				}
				// The flag is true inside this branch, so this sets it to false.
				FloatWindowRecordView.setRecording(recordView, !FloatWindowRecordView.isRecording(recordView));
			}
			// The null check avoids the IllegalArgumentException that unregisterReceiver throws
			// for a receiver that is not registered. Clearing the field afterwards stops a later
			// stop message from unregistering it again.
			if (FloatWindowRecordView.getReceiver(recordView) != null) {
				FloatWindowRecordView.getHostContext(recordView).unregisterReceiver(
						FloatWindowRecordView.getReceiver(recordView));
				FloatWindowRecordView.clearReceiver(recordView, null);
			}
			FloatWindowRecordView.stopLimitTimer(recordView);
			// The window's current coordinates are saved on every stop message, whether or not a
			// recording was running.
			FloatWindowRecordView.savePosition(recordView, FloatWindowRecordView.getViewX(recordView),
					FloatWindowRecordView.getViewY(recordView));
			return;
		// Same steps as code 2, except that record_end2 is toasted instead of record_end.
		case 3:
			if (FloatWindowRecordView.isRecording(recordView)) {
				Toast.makeText(FloatWindowRecordView.getHostContext(recordView), DeviceUtils.getResourceId(
						FloatWindowRecordView.getHostContext(recordView), "string", "record_end2"), Toast.LENGTH_LONG).show();
				FloatWindowRecordView.getRecordView(recordView).setBackgroundResource(DeviceUtils.getResourceId(
						FloatWindowRecordView.getHostContext(recordView), "drawable", "start_record"));
				FloatWindowRecordView.setVideoPath(recordView, YmtxRecordSDK.stopRecording());
				FloatWindowRecordView.getRecorder(recordView).stopRecord();
				FloatWindowRecordView.clearRecorder(recordView, null);
				FloatWindowRecordView.stopTimer(recordView);
				recordView.postMessage(1);
				if (FloatWindowRecordView.getVideoPath(recordView) != null) {
					FloatWindowRecordView.scanVideoFile(recordView, new File(FloatWindowRecordView
							.getVideoPath(recordView)));
				} else {
					Toast.makeText(
							FloatWindowRecordView.getHostContext(recordView),
							DeviceUtils.getResourceId(FloatWindowRecordView.getHostContext(recordView), "string",
									"record_failed2"), Toast.LENGTH_LONG).show();
				}
				FloatWindowRecordView.setRecording(recordView, !FloatWindowRecordView.isRecording(recordView));
			}
			if (FloatWindowRecordView.getReceiver(recordView) != null) {
				FloatWindowRecordView.getHostContext(recordView).unregisterReceiver(
						FloatWindowRecordView.getReceiver(recordView));
				FloatWindowRecordView.clearReceiver(recordView, null);
			}
			FloatWindowRecordView.stopLimitTimer(recordView);
			FloatWindowRecordView.savePosition(recordView, FloatWindowRecordView.getViewX(recordView),
					FloatWindowRecordView.getViewY(recordView));
			return;
		// Hands control to the view's own stopRecord and does nothing else here.
		case 4:
			recordView.stopRecord();
			return;
		default:
			super.handleMessage(msg);
			return;
		}
	}
}
