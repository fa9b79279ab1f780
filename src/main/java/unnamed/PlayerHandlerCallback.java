/*
 * Handles messages for the player screen on the handler's thread. Message 0 hides the play button.
 * Message 1 copies the video view's current position to the seek bar and, treated as milliseconds
 * by Date, to the time text.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvito.recordsdk.VideoPlayerActivity;

import java.util.Date;

/**
 * 播放界面定时器回调类
 */
public final class PlayerHandlerCallback implements Handler.Callback {
    private VideoPlayerActivity activity;

    public PlayerHandlerCallback(VideoPlayerActivity instance) {
        this.activity = instance;
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                VideoPlayerActivity.getPlayButton(this.activity).setVisibility(View.GONE);
                break;
            case 1:
                int curPosition = VideoPlayerActivity.getVideoView(this.activity).getCurrentPosition();
                // The seek bar's max must use the same unit as this position for the bar to follow
                // playback.
                VideoPlayerActivity.getSeekBar(this.activity).setProgress(curPosition);
                VideoPlayerActivity.getProgressTimeText(this.activity).setText(VideoPlayerActivity.getTimeFormat().format(new Date(curPosition)));
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
