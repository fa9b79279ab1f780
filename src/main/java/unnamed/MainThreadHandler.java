/*
 * Handler on the given looper. Message 12 marks the float view unsupported, stops its service and
 * shows a long toast with the support_notify string. Message 13 marks the view supported and
 * starts the service, and other codes go to the base Handler.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 处理服务器返回的机型支持结果：12 不支持，13 支持
 */
public final class MainThreadHandler extends Handler {
	private final GalroTroFloatView floatView;

	public MainThreadHandler(GalroTroFloatView floatView, Looper looper) {
		super(looper);
		this.floatView = floatView;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 12:
			GalroTroFloatView.setSupported(floatView, false);
			floatView.stopGalroTroService();
			Activity activity = GalroTroFloatView.getActivity(floatView);
			// The string's resource id is looked up by type and name at runtime through
			// DeviceUtils.
			Toast.makeText(activity, DeviceUtils.getResourceId(activity, "string", "support_notify"),
					Toast.LENGTH_LONG).show();
			break;
		case 13:
			GalroTroFloatView.setSupported(floatView, true);
			floatView.startGalroTroService();
			break;
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
