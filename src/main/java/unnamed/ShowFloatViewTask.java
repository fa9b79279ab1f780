/*
 * With a bound service, sets the shown flag first and then displays the window, the reverse order
 * of HideFloatViewTask, which hides and then clears the flag.
 */
package unnamed;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 游戏要求显示悬浮窗
 */
public final class ShowFloatViewTask implements Runnable {
	private final GalroTroFloatView floatView;

	public ShowFloatViewTask(GalroTroFloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void run() {
		FloatViewService.FloatViewController binder = GalroTroFloatView.getServiceBinder(floatView);
		if (binder != null) {
			binder.setShown(true);
			binder.showFloatView();
		}
	}
}
