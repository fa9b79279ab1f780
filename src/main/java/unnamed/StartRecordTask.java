package unnamed;

import java.util.TimerTask;

/**
 * 开始录制TimerTask。
 *
 */
final class StartRecordTask extends TimerTask {

	private GalroTroManager owner;

	StartRecordTask(GalroTroManager wrm) {
		super();
		owner = wrm;
	}

	@Override
	public final void run() {
		this.owner.startRecording();
	}

}
