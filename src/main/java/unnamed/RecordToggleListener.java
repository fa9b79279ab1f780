/*
 * Checks in order: mounted storage, then free space, then the click interval. The first failing
 * check either shows its toast or, for the interval, silently drops the click. Only a click that
 * passes all three stamps a new touch time on the big view and posts message 3 to its handler.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.galvito.recordsdk.FloatWindowBigView;

/**
 * 大的悬浮窗的录制按钮监听器
 * 检查存储卡状态和剩余空间后发送录制消息，一秒内的重复点击被忽略
 */
public final class RecordToggleListener implements View.OnClickListener {
    private FloatWindowBigView view;

    public RecordToggleListener(FloatWindowBigView bigView) {
        this.view = bigView;
    }

    @Override
    public final void onClick(View v) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(
                    FloatWindowBigView.getWindowContext(this.view),
                    DeviceUtils.getResourceId(FloatWindowBigView.getWindowContext(this.view), "string", "check_sdcard"),
                    Toast.LENGTH_LONG).show();
        } else if (FloatWindowBigView.getAvailableSpaceMb() < 160) {
            // The free-space check runs only once storage is known to be mounted, and it compares
            // against 160 in the units getAvailableSpaceMb returns.
            Toast.makeText(
                    FloatWindowBigView.getWindowContext(this.view),
                    DeviceUtils.getResourceId(FloatWindowBigView.getWindowContext(this.view), "string", "check_sdcard2"),
                    Toast.LENGTH_LONG).show();
        } else {
            Log.d("sdk", "currentNow: " + FloatWindowBigView.getTouchTime(this.view));
            // For example, if the last accepted click was at 10,000 ms, a click at 10,600 gives
            // 600 < 1000 and is dropped, while one at 11,000 passes and stores 11,000. The time is
            // stamped before the message is sent, so a tap that arrives while message 3 is still
            // queued is also dropped.
            if (System.currentTimeMillis() - FloatWindowBigView.getTouchTime(this.view) >= 1000) {
                FloatWindowBigView.setTouchTime(this.view, System.currentTimeMillis());
                FloatWindowBigView.getHandler(this.view).sendEmptyMessage(3);
            }
        }
    }
}
