/*
 * Follows the big floating view's record-button move animation. At the start it disables the
 * record and logo buttons. At the end it hides both, removes the big, second big and tv windows,
 * and opens the record window with the big view's position, game id and placeholder.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

import com.galvito.recordsdk.FloatWindowBigView;

/**
 * 大的悬浮球的录制按钮位移的动画监听器，动画开始后禁止点击录制按钮和logo按钮
 */
public final class BigViewAnimationStartListener implements Animator.AnimatorListener {
    private FloatWindowBigView view;

    public BigViewAnimationStartListener(FloatWindowBigView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // The buttons are disabled, not hidden, so they stay visible while they move but ignore
        // taps until the view is torn down at the end.
        FloatWindowBigView.getRecordButton(view).setEnabled(false);
        FloatWindowBigView.getLogoButton(view).setEnabled(false);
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
        FloatWindowManager.hideTvView(view.getContext());
        // A garbage collection is requested after the three windows are removed and before the
        // record window is built.
        System.gc();
        FloatWindowManager.showRecordView(
                view.getContext(),
                FloatWindowBigView.getPositionX(view),
                FloatWindowBigView.getPositionY(view),
                FloatWindowBigView.getGameId(view),
                FloatWindowBigView.getPlaceholder(view));
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }
}
