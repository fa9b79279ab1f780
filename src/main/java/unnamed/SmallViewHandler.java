/*
 * Handles the small view's UI codes on the given Looper: 0 blinks the record button, 1 resets it,
 * and 2 and 3 end a recording and release its resources. Codes 2 and 3 run the same stop sequence,
 * with two differences: the message they toast, and that 2 also posts updateRunnable 600 ms after
 * scanning a saved video. All state goes through FloatWindowSmallView's static accessors, which
 * the click listener and the timer tasks also use.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ymtx.recordsdk.YmtxRecordSDK;
import com.galvito.recordsdk.FloatWindowSmallView;

import java.io.File;

public final class SmallViewHandler extends Handler {
	private FloatWindowSmallView smallView;
	
	public SmallViewHandler(FloatWindowSmallView smallView, Looper looper) {
		super(looper);
		this.smallView = smallView;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// An even tick count shows end_record_light and an odd count shows end_record, so
			// consecutive ticks alternate the image.
			if (FloatWindowSmallView.getRecordTick() % 2 == 0) {
				FloatWindowSmallView.getRecordButton(smallView).setBackgroundResource(DeviceUtils.getResourceId(
						FloatWindowSmallView.getHostContext(smallView), "drawable", "end_record_light"));
			} else {
				FloatWindowSmallView.getRecordButton(smallView).setBackgroundResource(DeviceUtils.getResourceId(
						FloatWindowSmallView.getHostContext(smallView), "drawable", "end_record"));
			}
			return;
		case 1:
			FloatWindowSmallView.getRecordButton(smallView).setBackgroundResource(DeviceUtils.getResourceId(
					FloatWindowSmallView.getHostContext(smallView), "drawable", "start_record"));
			return;
		case 2:
			// Code 2 is the one SmallViewTimeoutTask sends. The stop runs only while recording,
			// but receiver cleanup and stopping the limit timer below the block happen either way.
			if (FloatWindowSmallView.isRecording(smallView)) {
				Toast.makeText(FloatWindowSmallView.getHostContext(smallView), DeviceUtils.getResourceId(
						FloatWindowSmallView.getHostContext(smallView), "string", "record_end"), Toast.LENGTH_LONG).show();
				FloatWindowSmallView.getRecordButton(smallView).setBackgroundResource(DeviceUtils.getResourceId(
						FloatWindowSmallView.getHostContext(smallView), "drawable", "start_record"));
				// The SDK stop yields the video path first, then the tick timer and audio recorder
				// stop and the recorder is dropped; the limit timer is stopped only after this
				// block.
				FloatWindowSmallView.setVideoPath(smallView, YmtxRecordSDK.stopRecording());
				FloatWindowSmallView.stopRecordTimer(smallView);
				FloatWindowSmallView.getRecorder(smallView).stopRecord();
				FloatWindowSmallView.setRecorder(smallView, null);
				smallView.sendUiMessage(1);
				if (FloatWindowSmallView.getVideoPath(smallView) != null) {
					FloatWindowSmallView.scanMediaFile(smallView, new File(FloatWindowSmallView.getVideoPath(smallView)));
					// This handler waits 600 ms here, while the click listener's stop path waits
					// 500 ms.
					FloatWindowSmallView.getMainHandler(smallView).postDelayed(smallView.updateRunnable, 600);
				} else {
					Toast.makeText(
							FloatWindowSmallView.getHostContext(smallView),
							DeviceUtils.getResourceId(FloatWindowSmallView.getHostContext(smallView), "string", "record_failed2"), Toast.LENGTH_LONG).show();
				}
				// The flag is true inside this branch, so this sets it to false.
				FloatWindowSmallView.setRecording(smallView, !FloatWindowSmallView.isRecording(smallView));
			}
			// The null check keeps unregisterReceiver from throwing for a receiver that is not
			// registered, and clearing the field prevents a second unregister.
			if (FloatWindowSmallView.getReceiver(smallView) != null) {
				FloatWindowSmallView.getHostContext(smallView).unregisterReceiver(FloatWindowSmallView.getReceiver(smallView));
				FloatWindowSmallView.setReceiver(smallView, null);
			}
			FloatWindowSmallView.stopLimitTimer(smallView);
			return;
		// Like code 2, but it toasts record_end2 and does not post updateRunnable after the scan.
		case 3:
			if (FloatWindowSmallView.isRecording(smallView)) {
				Toast.makeText(FloatWindowSmallView.getHostContext(smallView), DeviceUtils.getResourceId(
						FloatWindowSmallView.getHostContext(smallView), "string", "record_end2"), Toast.LENGTH_LONG).show();
				FloatWindowSmallView.getRecordButton(smallView).setBackgroundResource(DeviceUtils.getResourceId(
						FloatWindowSmallView.getHostContext(smallView), "drawable", "start_record"));
				FloatWindowSmallView.setVideoPath(smallView, YmtxRecordSDK.stopRecording());
				FloatWindowSmallView.stopRecordTimer(smallView);
				FloatWindowSmallView.getRecorder(smallView).stopRecord();
				FloatWindowSmallView.setRecorder(smallView, null);
				smallView.sendUiMessage(1);
				if (FloatWindowSmallView.getVideoPath(smallView) != null) {
					FloatWindowSmallView.scanMediaFile(smallView, new File(FloatWindowSmallView.getVideoPath(smallView)));
				} else {
					Toast.makeText(
							FloatWindowSmallView.getHostContext(smallView),
							DeviceUtils.getResourceId(FloatWindowSmallView.getHostContext(smallView), "string", "record_failed2"), Toast.LENGTH_LONG).show();
				}
				FloatWindowSmallView.setRecording(smallView, !FloatWindowSmallView.isRecording(smallView));
			}
			if (FloatWindowSmallView.getReceiver(smallView) != null) {
				FloatWindowSmallView.getHostContext(smallView).unregisterReceiver(FloatWindowSmallView.getReceiver(smallView));
				FloatWindowSmallView.setReceiver(smallView, null);
			}
			FloatWindowSmallView.stopLimitTimer(smallView);
			return;
		default:
			super.handleMessage(msg);
			return;
		}
	}
}
