/*
 * A TimerTask that, each time it fires, posts message 0 to the record view and then adds one to
 * the static elapsed-seconds counter.
 */
package unnamed;

import com.galvito.recordsdk.FloatWindowRecordView;

import java.util.TimerTask;

/**
 * 定时器任务，用来更新录制时长
 */
public final class RecordTickTask extends TimerTask {
    private FloatWindowRecordView recordView;

    public RecordTickTask(FloatWindowRecordView recordView) {
        this.recordView = recordView;
    }

    public final void run() {
        recordView.postMessage(0);
        FloatWindowRecordView.setElapsedSeconds(FloatWindowRecordView.getElapsedSeconds() + 1);
    }
}
