/*
 * Wraps a float view so that, when run, it fetches that view's service controller and stops
 * recording. The controller is looked up at run time, not at construction.
 */
package unnamed;

import com.galvito.recordsdk.FloatViewService;
import com.galvito.recordsdk.GalroTroFloatView;

public final class FloatViewStopRecordTask implements Runnable {

    private GalroTroFloatView floatView;

    public FloatViewStopRecordTask(GalroTroFloatView view) {
        this.floatView = view;
    }

    @Override
    public void run() {
        FloatViewService.FloatViewController service = GalroTroFloatView.getServiceBinder(this.floatView);
        service.stopRecording();
    }
}
