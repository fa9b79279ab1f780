/*
 * Runs on the Timer's background thread and only posts message 1 to the activity's handler; the
 * position update itself happens on that handler's thread.
 */
package unnamed;

import com.galvito.recordsdk.VideoPlayerActivity;

import java.util.TimerTask;

/**
 * 播放进度定时器，每次触发让播放界面刷新进度
 */
public final class PlayerProgressTimerTask extends TimerTask {
    private VideoPlayerActivity activity;

    public PlayerProgressTimerTask(VideoPlayerActivity instance) {
        this.activity = instance;
    }

    public void run() {
        VideoPlayerActivity.getHandler(this.activity).sendEmptyMessage(1);
    }
}
