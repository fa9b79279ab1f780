/*
 * A TimerTask that, when fired, sends UI message 2 to the small view, the code SmallViewHandler
 * treats as ending a running recording.
 */
package unnamed;

import com.galvito.recordsdk.FloatWindowSmallView;

import java.util.TimerTask;

/**
 * 录屏超过限制时长就停止录制
 */
public final class SmallViewTimeoutTask extends TimerTask {
    private FloatWindowSmallView smallView;

    public SmallViewTimeoutTask(FloatWindowSmallView smallView) {
        this.smallView = smallView;
    }

    public final void run() {
        smallView.sendUiMessage(2);
    }
}
