/*
 * Unbinds first by running UnbindServiceTask on the current thread, then stops FloatViewService;
 * once both the binding and the started state are gone, the system can destroy the service.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 解绑并停止悬浮窗服务
 */
public final class StopServiceTask implements Runnable {
	private final GalroTroFloatView floatView;

	public StopServiceTask(GalroTroFloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void run() {
		new UnbindServiceTask(floatView).run();
		Activity activity = GalroTroFloatView.getActivity(floatView);
		activity.stopService(new Intent(activity, FloatViewService.class));
	}
}
