/*
 * Resets the crop screen once the video player finishes. The play button goes back to its play
 * icon and is shown, the seek bar and time label return to the crop start, and the progress timer
 * stops. Every widget is reached through VideoCropActivity's static accessors on the stored
 * activity.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import com.galvito.recordsdk.VideoCropActivity;

import java.util.Date;

public final class CropCompletionListener implements MediaPlayer.OnCompletionListener {
    private VideoCropActivity activity;

    public CropCompletionListener(VideoCropActivity instance) {
        this.activity = instance;
    }

    public void onCompletion(MediaPlayer mp) {
        VideoCropActivity.getPlayButton(this.activity).setBackgroundResource(DeviceUtils.getResourceId(this.activity, "drawable", "ic_crop_play"));
        VideoCropActivity.getPlayButton(this.activity).setVisibility(View.VISIBLE);
        VideoCropActivity.getSliceSeekBar(this.activity).setPosition((int)VideoCropActivity.getCropStart(this.activity));
        VideoCropActivity.getProgressTimeText(this.activity).setText(VideoCropActivity.getTimeFormat().format(new Date(VideoCropActivity.getCropStart(this.activity))));
        VideoCropActivity.stopTimer(this.activity);
    }
}
