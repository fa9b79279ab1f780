/*
 * Does nothing until the float service binder exists; otherwise it runs FloatViewStartRecordTask
 * inline on the current thread.
 */
package unnamed;

import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 摇一摇后通过悬浮窗服务开始或停止录制
 */
public final class ShakeResponseTask implements Runnable {
	private final GalroTroFloatView floatView;

	public ShakeResponseTask(GalroTroFloatView floatView) {
		this.floatView = floatView;
	}

	@Override
	public final void run() {
		if (GalroTroFloatView.getServiceBinder(floatView) != null)
			new FloatViewStartRecordTask(floatView).run();
	}
}
