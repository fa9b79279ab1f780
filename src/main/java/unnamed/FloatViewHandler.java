/*
 * Runs on the given looper and handles messages for FloatViewService. Message 0 adds the floating
 * views using the service's context and game id, and every other code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galvito.recordsdk.FloatViewService;

/**
 * 处理与FloatViewService相关的消息
 * 例如显示悬浮球
 */
public final class FloatViewHandler extends Handler {
    private FloatViewService service;

    public FloatViewHandler(FloatViewService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // The service's context and game id are read when the message is handled, not when it
            // was sent.
            case 0:
                Log.d("FloatViewService", "show view");
                FloatViewService.addFloatViews(service, FloatViewService.getContext(service), FloatViewService.getGameId(service));
                return;
            default:
                return;
        }
    }
}
