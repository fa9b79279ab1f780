package unnamed;

import com.galvito.recordsdk.FloatWindowSmallView;

public final class SmallViewRefreshTask implements Runnable {
    private FloatWindowSmallView smallView;

    public SmallViewRefreshTask(FloatWindowSmallView smallView2) {
    	this.smallView = smallView2;
    }

    public final void run() {
		// Opens the recorded video through the small view.
		FloatWindowSmallView.openRecordedVideo(smallView);
    }
}
