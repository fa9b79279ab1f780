/*
 * When run, it calls FloatWindowRecordView.openVideoResult on the view it was given, so that call
 * can be posted to a handler or a thread.
 */
package unnamed;

import com.galvito.recordsdk.FloatWindowRecordView;

/**
 * 打开录制结果
 */
public final class RecordViewTask implements Runnable {
    private FloatWindowRecordView view;

    public RecordViewTask(FloatWindowRecordView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        FloatWindowRecordView.openVideoResult(this.view);
    }
}
