/*
 * Each run adds 1000 ms to the manager's recordTime, reports the total to a set listener, and
 * increments the static tickCount.
 */
package unnamed;

import java.util.TimerTask;

/**
 * 录制时间TimerTask，每次触发累加1000毫秒录制时间。
 *
 */
final class RecordTimerTask extends TimerTask {

	private GalroTroManager owner;

	RecordTimerTask(GalroTroManager manager) {
		super();
		owner = manager;
	}

	@Override
	public final void run() {
		owner.recordTime += 1000;
		if (owner.listener != null) {
			owner.listener.onRecordTimeUpdate(owner.recordTime);
		}
		GalroTroManager.tickCount++;
	}

}
