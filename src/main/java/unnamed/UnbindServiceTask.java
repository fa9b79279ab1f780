/*
 * Unbinds the float view's activity from its stored service connection, then clears that
 * connection, so a later run finds null and does nothing.
 */
package unnamed;

import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 解除与悬浮窗服务的绑定
 */
public final class UnbindServiceTask implements Runnable {
	private final GalroTroFloatView floatView;

	public UnbindServiceTask(GalroTroFloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void run() {
		if (GalroTroFloatView.getConnection(floatView) != null) {
			GalroTroFloatView.getActivity(floatView).unbindService(GalroTroFloatView.getConnection(floatView));
			GalroTroFloatView.setConnection(floatView, null);
		}
	}
}
