/*
 * Toggles the crop screen's play button between shown and hidden on touch. onTouch does not check
 * the action, so each delivered event (down, move, up) flips it. Returning false leaves the event
 * unconsumed for the view's own handling.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.galvito.recordsdk.VideoCropActivity;

public final class CropTouchListener implements View.OnTouchListener {
    private VideoCropActivity activity;

    public CropTouchListener(VideoCropActivity instance) {
        this.activity = instance;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if(VideoCropActivity.getPlayButton(this.activity).isShown()) {
            VideoCropActivity.getPlayButton(this.activity).setVisibility(View.GONE);
        }else{
            VideoCropActivity.getPlayButton(this.activity).setVisibility(View.VISIBLE);
        }
        return false;
    }
}
