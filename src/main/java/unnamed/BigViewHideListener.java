/*
 * A click on the big floating view posts message 2 to that view's handler. FloatWindowBigHandler
 * maps 2 to hideButtons, so the hiding runs on the handler's looper rather than inside onClick.
 */
package unnamed;

import android.view.View;

import com.galvito.recordsdk.FloatWindowBigView;

/**
 * 大的悬浮球点击监听器
 * 点击后发送隐藏按钮的消息
 */
public final class BigViewHideListener implements View.OnClickListener {
    private FloatWindowBigView view;

    public BigViewHideListener(FloatWindowBigView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        FloatWindowBigView.getHandler(this.view).sendEmptyMessage(2);
    }
}
