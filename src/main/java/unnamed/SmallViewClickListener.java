/*
 * Toggles screen recording when the floating small view's button is tapped. A start needs enough
 * free storage: it creates an audio recorder, starts SDK recording, notes the start time, starts
 * the tick and limit timers and registers a phone state receiver. A stop is refused within five
 * seconds of the start; otherwise it undoes those steps and hands the video file to the media
 * scanner. The shared recording flag is flipped once at the end, only when a start or a stop has
 * gone through.
 */
package unnamed;

import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ymtx.recordsdk.YmtxRecordSDK;
import com.galvito.recordsdk.FloatWindowSmallView;

import java.io.File;

/**
 * 录屏开关按钮监听事件
 */
public final class SmallViewClickListener implements View.OnClickListener {
    private FloatWindowSmallView smallView;

    public SmallViewClickListener(FloatWindowSmallView smallView) {
    	this.smallView = smallView;
    }

    public final void onClick(View v) {
		// With less than 160 MB free, a start is refused; a stop always goes through.
		if (!FloatWindowSmallView.isRecording(smallView) && FloatWindowSmallView.getAvailableSpaceMb() < 160) {
			Toast.makeText(FloatWindowSmallView.getHostContext(smallView),
					DeviceUtils.getResourceId(FloatWindowSmallView.getHostContext(smallView),
							"string", "check_sdcard2"), Toast.LENGTH_LONG).show();
            return;
        }
        // On the start path the button switches to end_record at once, and the recorder is created
        // before SDK recording begins.
        if (!FloatWindowSmallView.isRecording(smallView)) {
            v.setBackgroundResource(DeviceUtils.getResourceId(FloatWindowSmallView.getHostContext(smallView), "drawable", "end_record"));
            FloatWindowSmallView.setRecorder(smallView, AudioRecorderThread.create());
            YmtxRecordSDK.startRecording();
            // This timestamp is what the five-second check on the stop path compares against.
            FloatWindowSmallView.setRecordStartTime(smallView, System.currentTimeMillis());
            FloatWindowSmallView.startRecordTimer(smallView);
            FloatWindowSmallView.getRecorder(smallView).startRecord();
            FloatWindowSmallView.startLimitTimer(smallView);
			// A new inner PhoneStateReceiver tied to this small view is registered for PHONE_STATE
			// with priority Integer.MAX_VALUE.
			FloatWindowSmallView.setReceiver(smallView, smallView.new PhoneStateReceiver());
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            filter.setPriority(Integer.MAX_VALUE);
			FloatWindowSmallView.getHostContext(smallView).registerReceiver(FloatWindowSmallView.getReceiver(smallView), filter);
        } else if (System.currentTimeMillis() - FloatWindowSmallView.getRecordStartTime(smallView) < 5000) {
			// A stop within 5000 ms is refused. For example, a start at 10000 and a tap at 13000
			// gives 3000, so a short toast is shown and the method returns before the flag flips,
			// leaving recording on.
			Toast.makeText(FloatWindowSmallView.getHostContext(smallView),
					DeviceUtils.getResourceId(FloatWindowSmallView.getHostContext(smallView), "string", "action_record_short"), Toast.LENGTH_SHORT).show();
            return;
        } else {
            // On the stop path, SDK recording stops first and yields the video path, then both
            // timers stop, then the audio recorder stops and is dropped.
            v.setBackgroundResource(DeviceUtils.getResourceId(FloatWindowSmallView.getHostContext(smallView), "drawable", "start_record"));
			FloatWindowSmallView.setVideoPath(smallView, YmtxRecordSDK.stopRecording());
			FloatWindowSmallView.stopRecordTimer(smallView);
			FloatWindowSmallView.stopLimitTimer(smallView);
			FloatWindowSmallView.getRecorder(smallView).stopRecord();
			FloatWindowSmallView.setRecorder(smallView, null);
			smallView.sendUiMessage(1);
			Log.d("ymtx", "videoPath: " + FloatWindowSmallView.getVideoPath(smallView));
			if (FloatWindowSmallView.getVideoPath(smallView) != null) {
				FloatWindowSmallView.scanMediaFile(smallView, new File(FloatWindowSmallView.getVideoPath(smallView)));
				// updateRunnable runs on the main handler 500 ms after scanning starts. With a
				// null path neither step happens, and the failure toast is shown instead.
				FloatWindowSmallView.getMainHandler(smallView).postDelayed(smallView.updateRunnable, 500);
            } else {
				Toast.makeText(FloatWindowSmallView.getHostContext(smallView),
						DeviceUtils.getResourceId(FloatWindowSmallView.getHostContext(smallView), "string", "record_failed2"), Toast.LENGTH_LONG).show();
            }
            // The null check avoids the IllegalArgumentException that unregisterReceiver throws
            // for a receiver that is not registered.
            if (FloatWindowSmallView.getReceiver(smallView) != null) {
				FloatWindowSmallView.getHostContext(smallView).unregisterReceiver(FloatWindowSmallView.getReceiver(smallView));
				FloatWindowSmallView.setReceiver(smallView, null);
            }
        }
        // Both early returns skip this line, so the flag changes only when a start or a full stop
        // has completed.
        FloatWindowSmallView.setRecording(smallView, !FloatWindowSmallView.isRecording(smallView));
    }
}
