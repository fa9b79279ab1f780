/*
 * Provides a Runnable whose run does nothing; the small view passed in is not stored.
 */
package unnamed;

import com.galvito.recordsdk.FloatWindowSmallView;

/**
 * 空任务，不执行任何操作
 */
public final class EmptySmallViewTask implements Runnable {
	public EmptySmallViewTask(FloatWindowSmallView smallView) {
	}

	public final void run() {
	}
}
