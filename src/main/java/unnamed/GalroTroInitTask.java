/*
 * Initializes the recording manager on run. It creates the shared RecordController instance if
 * none exists, hands that same object to the helper's static field, and then calls init with two
 * directories derived from the activity.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

import cn.galrotro.core.GalroTroHelper;

public final class GalroTroInitTask implements Runnable {

    private final Activity context;


    public GalroTroInitTask(Activity activity) {
        this.context = activity;
    }

    public void run() {

        if (RecordController.instance == null) {
            RecordController.instance = new GalroTroManager();
        }
        GalroTroHelper.galroTroManager = RecordController.instance;
        Log.d("GalroTro", "GalroTro : init success!!!");
        GalroTroHelper.galroTroManager.init(GalroTroHelper.getDirectory(context), GalroTroHelper.getPluginDirectory(context));
    }

}
