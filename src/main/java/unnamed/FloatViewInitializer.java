/*
 * The constructor takes the float view but keeps no reference to it.
 */
package unnamed;

import com.galvito.recordsdk.GalroTroFloatView;

/**
 * 空任务，不执行任何操作
 */
public final class FloatViewInitializer implements Runnable {
	public FloatViewInitializer(GalroTroFloatView floatView) {
	}

	public final void run() {
	}
}
