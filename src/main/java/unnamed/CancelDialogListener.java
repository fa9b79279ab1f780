/*
 * Dialog button listener whose constructor ignores the fragment and whose onClick body is empty,
 * so a click does nothing beyond what the dialog itself does.
 */
package unnamed;

import android.content.DialogInterface;

import com.galvito.recordsdk.MyAlertDialogFragment;

/**
 * 对话框取消按钮的空点击监听
 */
public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public CancelDialogListener(MyAlertDialogFragment fragment) {
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
