/*
 * Keeps the floating windows in static fields and adds them to or removes them from the system
 * WindowManager, which is looked up once and then cached. Each show method builds its view only
 * when the field is null, creating default layout params the first time they are needed, and then
 * adds the view. Each hide method removes the view and nulls the field, so the next show builds a
 * new view. These methods never clear the layout params fields, so the params survive hide and
 * show cycles. hideAllViews removes every window and stops an active record view before taking its
 * window away.
 */
package unnamed;

import android.content.Context;
import android.view.WindowManager;

import com.galvito.recordsdk.FloatWindowBigView;
import com.galvito.recordsdk.FloatWindowRecordView;
import com.galvito.recordsdk.FloatWindowTvView;

/**
 * 窗口管理
 */
public final class FloatWindowManager {
    /**
     * Filled on the first getWindowManager call; the Context arguments of later calls are not used
     * to look it up again.
     */
    private static WindowManager windowManager;
	public static FloatWindowRecordView recordView;
    public static FloatWindowBigView bigView;
    public static WindowManager.LayoutParams recordViewParams;
    public static WindowManager.LayoutParams bigViewParams;
	
    public static FloatWindowBigView bigViewSecond;
    public static FloatWindowTvView tvView;
    
    public static WindowManager.LayoutParams tvViewParams;

    public static void hideBigView(Context context) {
        if (bigView != null) {
            getWindowManager(context).removeView(bigView);
            bigView = null;
        }
    }

    public static void hideSecondBigView(Context context) {
        if (bigViewSecond != null) {
            getWindowManager(context).removeView(bigViewSecond);
            bigViewSecond = null;
        }
    }

    /**
     * x, y and gameId only take effect when a new view is built; if tvView already exists they are
     * ignored and the existing view is passed to addView. Locking on the shared manager serialises
     * concurrent calls to this method.
     */
    public static void showTvView(Context context, float x, float y, int gameId) {
        WindowManager manager = getWindowManager(context);
        synchronized (manager) {
            if (tvView == null) {
                tvView = new FloatWindowTvView(context, x, y, gameId);
                if (tvViewParams == null) {
                    tvViewParams = new WindowManager.LayoutParams();
                }
            }
            manager.addView(tvView, tvViewParams);
        }
    }
    
    /**
     * 停止并隐藏所有窗口
     */
    public static void hideAllViews(Context context) {
        hideBigView(context);
        hideSecondBigView(context);
        hideTvView(context);
        if (recordView != null) {
        	// stopRecord runs while recordView is still non-null, before hideRecordView removes
        	// the window and clears the field.
        	recordView.stopRecord();
            hideRecordView(context);
        }
    }

    /**
     * Creating the params here lets callers adjust them before the first showTvView, which then
     * reuses the same object.
     */
    public static WindowManager.LayoutParams getTvViewParams() {
        if (tvViewParams == null) {
            tvViewParams = new WindowManager.LayoutParams();
        }
        return tvViewParams;
    }

    public static void hideTvView(Context context) {
        if (tvView != null) {
            getWindowManager(context).removeView(tvView);
            tvView = null;
        }
    }

    /**
     * Reuses an existing record view and its params.
     */
    public static void showRecordView(Context context, float x, float y, int gameId, String videoPath) {
        WindowManager manager = getWindowManager(context);
		// Unlike showTvView, this path takes no lock on the manager.
		if (recordView == null) {
			recordView = new FloatWindowRecordView(context,  x, y, gameId, videoPath);
            if (recordViewParams == null) {
                recordViewParams = new WindowManager.LayoutParams();
            }
        }
		manager.addView(recordView, recordViewParams);
    }
    
    public static void hideRecordView(Context context) {
        if (recordView != null) {
            getWindowManager(context).removeView(recordView);
            recordView = null;
        }
    }

    /**
     * WINDOW_SERVICE is fetched from the given context only when no manager is cached yet.
     */
    public static WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }
}
