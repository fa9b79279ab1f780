/*
 * When playback ends, resets the player screen: the button shows the play icon and becomes
 * visible, the seek bar goes to 0 and the time text shows a zero-millisecond Date; then the timer
 * is stopped.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import com.galvito.recordsdk.VideoPlayerActivity;

import java.util.Date;

/**
 * 播放完毕后回到开头
 */
public final class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    private VideoPlayerActivity activity;

    public PlayerCompletionListener(VideoPlayerActivity instance) {
        this.activity = instance;
    }

    public void onCompletion(MediaPlayer mp) {
        VideoPlayerActivity.getPlayButton(this.activity).setBackgroundResource(DeviceUtils.getResourceId(this.activity, "drawable", "ic_crop_play"));
        VideoPlayerActivity.getPlayButton(this.activity).setVisibility(View.VISIBLE);
        VideoPlayerActivity.getSeekBar(this.activity).setProgress(0);
        // new Date(0) is the epoch, so the text shows zero only if getTimeFormat's time zone and
        // pattern render the epoch that way.
        VideoPlayerActivity.getProgressTimeText(this.activity).setText(VideoPlayerActivity.getTimeFormat().format(new Date(0)));
        VideoPlayerActivity.stopTimer(this.activity);
    }
}
