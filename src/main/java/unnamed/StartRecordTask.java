/*
 * Timer task whose only job is calling startRecording on the manager it was built with.
 */
package unnamed;

import java.util.TimerTask;

/**
 * 开始录制TimerTask。
 *
 */
final class StartRecordTask extends TimerTask {

	private GalroTroManager owner;

	StartRecordTask(GalroTroManager manager) {
		super();
		owner = manager;
	}

	@Override
	public final void run() {
		this.owner.startRecording();
	}

}
