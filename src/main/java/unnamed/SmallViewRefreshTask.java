/*
 * A Runnable that, when run, calls FloatWindowSmallView.openRecordedVideo for the small view it
 * was built with.
 */
package unnamed;

import com.galvito.recordsdk.FloatWindowSmallView;

public final class SmallViewRefreshTask implements Runnable {
    private FloatWindowSmallView smallView;

    public SmallViewRefreshTask(FloatWindowSmallView smallView) {
    	this.smallView = smallView;
    }

    public final void run() {
		FloatWindowSmallView.openRecordedVideo(smallView);
    }
}
