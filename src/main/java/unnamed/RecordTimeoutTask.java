/*
 * A TimerTask that, when it fires, posts message 2 to the record view, the code RecordViewHandler
 * treats as ending a recording.
 */
package unnamed;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.util.TimerTask;

/**
 * 超过限制时长就停止录制
 */
public final class RecordTimeoutTask extends TimerTask {
    private FloatWindowRecordView recordView;

    public RecordTimeoutTask(FloatWindowRecordView recordView) {
        this.recordView = recordView;
    }

    public final void run() {
        recordView.postMessage(2);
    }
}
