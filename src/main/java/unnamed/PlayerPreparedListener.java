/*
 * Starts playback as soon as the media is prepared, then sets the play button to the pause icon
 * and hides it; PlayerTouchListener shows the button again on touch.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import com.galvito.recordsdk.VideoPlayerActivity;

/**
 * 播放界面播放准备监听类
 */
public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    private VideoPlayerActivity activity;

    public PlayerPreparedListener(VideoPlayerActivity instance) {
        this.activity = instance;
    }

    public void onPrepared(MediaPlayer mp) {
        mp.start();
        VideoPlayerActivity.getPlayButton(this.activity).setBackgroundResource(DeviceUtils.getResourceId(this.activity, "drawable", "ic_crop_pause"));
        VideoPlayerActivity.getPlayButton(this.activity).setVisibility(View.GONE);
    }
}
