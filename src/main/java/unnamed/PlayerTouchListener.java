/*
 * Flips the play button between visible and gone for every touch event delivered here, not just
 * taps. Returning false leaves the event unconsumed for the view's own handling.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.galvito.recordsdk.VideoPlayerActivity;

public final class PlayerTouchListener implements View.OnTouchListener {
    private VideoPlayerActivity activity;

    public PlayerTouchListener(VideoPlayerActivity instance) {
        this.activity = instance;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if(VideoPlayerActivity.getPlayButton(this.activity).isShown()) {
            VideoPlayerActivity.getPlayButton(this.activity).setVisibility(View.GONE);
        }else{
            VideoPlayerActivity.getPlayButton(this.activity).setVisibility(View.VISIBLE);
        }
        return false;
    }
}
