/*
 * Shows the update prompt as an AlertDialog built on the service's context. The confirm button is
 * wired to UpdateDialogPositiveListener and the cancel button to UpdateDialogNegativeListener. The
 * title and both button labels are looked up by name at run time through
 * DeviceUtils.getResourceId.
 */
package unnamed;

import android.app.AlertDialog;

import com.galvito.recordsdk.FloatViewService;

/**
 * 显示更新提示对话框。
 */
public final class UpdateDialogTask implements Runnable {
    private FloatViewService service;

    public UpdateDialogTask(FloatViewService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(FloatViewService.getContext(service))
                .setTitle(DeviceUtils.getResourceId(FloatViewService.getContext(service), "string", "upate_dialog_title"))
                .setPositiveButton(DeviceUtils.getResourceId(FloatViewService.getContext(service), "string", "dialog_confirm"), new UpdateDialogPositiveListener(this))
                .setNegativeButton(DeviceUtils.getResourceId(FloatViewService.getContext(service), "string", "crop_cancel"), new UpdateDialogNegativeListener(this)).show();
    }
}
