/*
 * Drives the crop screen from messages posted to a Handler. A what of 0 hides the play button, 1
 * is a progress tick, 2 leaves edit mode and 3 enters it. Each case acts on the same stored
 * VideoCropActivity through its static accessors, and any other what is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvito.recordsdk.VideoCropActivity;

import java.util.Date;

/**
 * 剪切界面定时器回调类
 */
public final class CropHandlerCallback implements Handler.Callback {
    private VideoCropActivity activity;

    public CropHandlerCallback(VideoCropActivity instance) {
        this.activity = instance;
    }

    /**
     * Returning false means the Handler still runs its own handleMessage after this callback.
     */
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:{
                VideoCropActivity.getPlayButton(this.activity).setVisibility(View.GONE);
                break;
            }
            case 1:{
                // Each tick reads the player's position in milliseconds and shows it on both the
                // seek bar and the time label.
                int curPosition = VideoCropActivity.getVideoView(this.activity).getCurrentPosition();
                VideoCropActivity.getSliceSeekBar(this.activity).setPosition(curPosition);
                VideoCropActivity.getProgressTimeText(this.activity).setText(VideoCropActivity.getTimeFormat().format(new Date(curPosition)));
                // The stop check runs only when the crop end has been moved off the full duration.
                // Example: duration 10000 ms, crop end 6000, tick at 6020: playback pauses, seeks
                // back to the crop start and the timer stops. With the crop end still at 10000,
                // the tick only updates the bar and label.
                if (VideoCropActivity.getCropEnd(this.activity) != VideoCropActivity.getDuration(this.activity) && curPosition >= VideoCropActivity.getCropEnd(this.activity)) {
                    VideoCropActivity.getVideoView(this.activity).pause();
                    VideoCropActivity.getVideoView(this.activity).seekTo((int) VideoCropActivity.getCropStart(this.activity));
                    VideoCropActivity.getPlayButton(this.activity).setBackgroundResource(DeviceUtils.getResourceId(this.activity, "drawable", "ic_crop_play"));
                    VideoCropActivity.getPlayButton(this.activity).setVisibility(View.VISIBLE);
                    VideoCropActivity.getSliceSeekBar(this.activity).setPosition((int) VideoCropActivity.getCropStart(this.activity));
                    VideoCropActivity.getProgressTimeText(this.activity).setText(VideoCropActivity.getTimeFormat().format(new Date(VideoCropActivity.getCropStart(this.activity))));
                    VideoCropActivity.stopTimer(this.activity);
                }
                break;
            }
            // Leaves edit mode: the seek bar stops editing, cancel and confirm hide, and back and
            // cut show again.
            case 2:{
                VideoCropActivity.getSliceSeekBar(this.activity).setEditState(false);
                VideoCropActivity.getCancelButton(this.activity).setVisibility(View.GONE);
                VideoCropActivity.getBackButton(this.activity).setVisibility(View.VISIBLE);
                VideoCropActivity.getCutButton(this.activity).setVisibility(View.VISIBLE);
                VideoCropActivity.getConfirmButton(this.activity).setVisibility(View.GONE);
                break;
            }
            // Enters edit mode, swapping the same four buttons the other way round, and lets the
            // seek bar be dragged.
            case 3:{
                VideoCropActivity.getCancelButton(this.activity).setVisibility(View.VISIBLE);
                VideoCropActivity.getBackButton(this.activity).setVisibility(View.GONE);
                VideoCropActivity.getCutButton(this.activity).setVisibility(View.GONE);
                VideoCropActivity.getConfirmButton(this.activity).setVisibility(View.VISIBLE);
                VideoCropActivity.getSliceSeekBar(this.activity).setDraggable(true);
                break;
            }
            default:
                break;
        }
        return false;
    }
}
