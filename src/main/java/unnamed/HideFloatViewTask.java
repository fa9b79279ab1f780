/*
 * When the service binder is present, hides the float window and clears its shown flag with
 * setShown(false). FloatViewPauseTask hides the window without changing that flag.
 */
package unnamed;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 游戏要求隐藏悬浮窗
 */
public final class HideFloatViewTask implements Runnable {
	private final GalroTroFloatView floatView;

	public HideFloatViewTask(GalroTroFloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void run() {
		FloatViewService.FloatViewController binder = GalroTroFloatView.getServiceBinder(floatView);
		if (binder != null) {
			binder.hideFloatView();
			binder.setShown(false);
		}
	}
}
