/*
 * Fetches the float service binder from the view each time it runs and hides the float window. It
 * does nothing while the binder is null, and unlike HideFloatViewTask it does not call setShown.
 */
package unnamed;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 游戏进入后台时隐藏悬浮窗
 */
public final class FloatViewPauseTask implements Runnable {
	private final GalroTroFloatView floatView;

	public FloatViewPauseTask(GalroTroFloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void run() {
		FloatViewService.FloatViewController binder = GalroTroFloatView.getServiceBinder(floatView);
		if (binder != null)
			binder.hideFloatView();
	}
}
