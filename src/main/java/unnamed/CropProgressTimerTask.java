/*
 * Runs on the Timer's background thread and only posts message 1 to the activity's handler, so the
 * progress update itself happens on that handler's thread.
 */
package unnamed;

import com.galvito.recordsdk.VideoCropActivity;

import java.util.TimerTask;

/**
 * 剪切界面进度定时器，每次触发让剪切界面刷新进度
 */
public final class CropProgressTimerTask extends TimerTask {
    private VideoCropActivity activity;

    public CropProgressTimerTask(VideoCropActivity instance) {
        this.activity = instance;
    }

    public void run() {
        VideoCropActivity.getHandler(this.activity).sendEmptyMessage(1);
    }
}
