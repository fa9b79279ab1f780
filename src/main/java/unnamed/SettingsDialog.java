/*
 * A Dialog themed with the CustomDialog style. Its layout, style and button are found by name
 * through DeviceUtils.getResourceId at runtime, and clicks on the button go to
 * SettingsClickListener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

/**
 * 带设置按钮的对话框
 */
public final class SettingsDialog extends Dialog {
    private Button settingsButton;

    public SettingsDialog(Context context) {
        super(context, DeviceUtils.getResourceId(context, "style", "CustomDialog"));
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(DeviceUtils.getResourceId(getContext(), "layout", "dialog_miui"));
        // Valid only after setContentView; findViewById returns null if the dialog_miui layout has
        // no btn_settings.
        settingsButton = findViewById(DeviceUtils.getResourceId(getContext(), "id", "btn_settings"));
        settingsButton.setOnClickListener(new SettingsClickListener(this));
    }
}
