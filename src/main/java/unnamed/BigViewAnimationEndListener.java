/*
 * Reacts to the end of the big floating view's collapse animation: it hides the view's logo and
 * record buttons, removes the big, second big and tv windows through FloatWindowManager, then
 * shows the tv window again at the big view's saved X/Y with its game id.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.galvito.recordsdk.FloatWindowBigView;

/**
 * 大的悬浮球的退回到小球的动画结束监听器
 */
public final class BigViewAnimationEndListener implements Animator.AnimatorListener {
    private FloatWindowBigView view;

    public BigViewAnimationEndListener(FloatWindowBigView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {


    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        FloatWindowBigView.getLogoButton(view).setVisibility(View.INVISIBLE);
        FloatWindowBigView.getRecordButton(view).setVisibility(View.INVISIBLE);
        FloatWindowManager.hideBigView(view.getContext());
        FloatWindowManager.hideSecondBigView(view.getContext());
        // The tv window is hidden first and then shown, so it is placed again at the big view's
        // current position and game id.
        FloatWindowManager.hideTvView(view.getContext());
        FloatWindowManager.showTvView(this.view.getContext(), FloatWindowBigView.getPositionX(view), FloatWindowBigView.getPositionY(view), FloatWindowBigView.getGameId(view));
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }
}
