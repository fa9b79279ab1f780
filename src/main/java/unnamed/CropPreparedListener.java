/*
 * Starts playback as soon as the player is prepared and switches the play button to its pause icon
 * while hiding it. The icon is therefore already correct when a touch brings the button back.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import com.galvito.recordsdk.VideoCropActivity;

/**
 * 剪切界面播放准备监听类
 */
public final class CropPreparedListener implements MediaPlayer.OnPreparedListener {
    private VideoCropActivity activity;

    public CropPreparedListener(VideoCropActivity instance) {
        this.activity = instance;
    }

    public void onPrepared(MediaPlayer mp) {
        mp.start();
        VideoCropActivity.getPlayButton(this.activity).setBackgroundResource(DeviceUtils.getResourceId(this.activity, "drawable", "ic_crop_pause"));
        VideoCropActivity.getPlayButton(this.activity).setVisibility(View.GONE);
    }
}
