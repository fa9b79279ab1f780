/*
 * A dialog button listener whose click does nothing; both constructors, one taking a dialog
 * fragment and one an update task, ignore their argument.
 */
package unnamed;

import android.content.DialogInterface;

import com.galvito.recordsdk.MyAlertDialogFragment;

/**
 * 对话框按钮的空点击监听
 */
public final class UpdateDialogPositiveListener implements DialogInterface.OnClickListener {
    public UpdateDialogPositiveListener(MyAlertDialogFragment fragment) {
    }

    UpdateDialogPositiveListener(UpdateDialogTask task) {
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
