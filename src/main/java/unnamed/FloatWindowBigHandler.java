/*
 * Handles messages for the big floating view on the given looper: 1 shows its buttons, 2 hides
 * them and 3 hides them quietly. Any other code does nothing. BigViewHideListener sends 2 and
 * RecordToggleListener sends 3.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvito.recordsdk.FloatWindowBigView;

/**
 * 大的悬浮球handler类
 * 用于处理按钮的淡入淡出和按钮点击后的一些操作消息
 */
public final class FloatWindowBigHandler extends Handler {
    private FloatWindowBigView view;

    public FloatWindowBigHandler(FloatWindowBigView view, Looper looper) {
        super(looper);
        this.view = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.view.showButtons();
                break;
            case 2:
                this.view.hideButtons();
                break;
            // Code 3 comes from the record button, so a record click hides the buttons through
            // hideButtonsQuietly instead of hideButtons.
            case 3:
                this.view.hideButtonsQuietly();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
