/*
 * Handles the update dialog's negative button with an empty onClick, so the click only closes the
 * dialog. The task passed in is not kept.
 */
package unnamed;

import android.content.DialogInterface;

final class UpdateDialogNegativeListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

    UpdateDialogNegativeListener(UpdateDialogTask task) {
    }
}
