/*
 * A TimerTask that on each run sends UI message 0 to the small view and then adds one to the
 * static record tick counter that the blink reads.
 */
package unnamed;

import com.galvito.recordsdk.FloatWindowSmallView;

import java.util.TimerTask;

/**
 * 计数录屏时长
 */
public final class SmallViewTickTask extends TimerTask {
    private FloatWindowSmallView smallView;

    public SmallViewTickTask(FloatWindowSmallView smallView) {
        this.smallView = smallView;
    }

    public final void run() {
        smallView.sendUiMessage(0);
        FloatWindowSmallView.setRecordTick(FloatWindowSmallView.getRecordTick() + 1);
    }
}
