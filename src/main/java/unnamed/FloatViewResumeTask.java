/*
 * Fetches the float service binder each time it runs and shows the float window. It does nothing
 * while the binder is null, and unlike ShowFloatViewTask it does not call setShown.
 */
package unnamed;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 游戏回到前台时显示悬浮窗
 */
public final class FloatViewResumeTask implements Runnable {
	private final GalroTroFloatView floatView;

	public FloatViewResumeTask(GalroTroFloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void run() {
		FloatViewService.FloatViewController binder = GalroTroFloatView.getServiceBinder(floatView);
		if (binder != null)
			binder.showFloatView();
	}
}
