package unnamed;

import android.content.DialogInterface;

final class UpdateDialogPositiveListener implements DialogInterface.OnClickListener {
    UpdateDialogPositiveListener(UpdateDialogTask task) {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
