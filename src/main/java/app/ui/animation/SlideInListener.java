package app.ui.animation;

import android.view.View;
import android.view.ViewTreeObserver;

import app.media.core.player.PlayerControls;

import androidx.core.view.ViewCompat;

/**
 * Runs before a draw, after layout, so the bar heights read below are already measured.
 */
public class SlideInListener implements ViewTreeObserver.OnPreDrawListener {

    // target of events
    public final ViewSlider owner;
    // callback for animation events
    public final ControlsCallback listener;

    /**
     * @param owner    the target {@link ViewSlider}
     * @param listener callback interface
     */
    public SlideInListener(ViewSlider owner, ControlsCallback listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public boolean onPreDraw() {
        View view = owner.view;
        // don't do anything if view is null
        if (view != null) {
            // remove itself, since this listener should run only once.
            view.getViewTreeObserver().removeOnPreDrawListener(this);
            if (listener != null) {
                // The listener must be a ControlsBinding; any other ControlsCallback throws
                // ClassCastException here.
                PlayerControls.ControlsBinding binding = (PlayerControls.ControlsBinding) listener;
                // slides the top bar in from above
                ViewSlider.SlideAnimator topAnimator = new ViewSlider.SlideAnimator(owner);
                // The top offset is the negated bar height and the bottom offset the positive
                // height, e.g. a 120 px bar gives -120 and 120.
                float topOffset = -binding.controls.topBar.getHeight();
                View topView = topAnimator.owner.view;
                if (topView != null) {
                    ViewCompat.setTranslationY(topView, topOffset);
                }
                topAnimator.animator.translationY(0.0F);
                topAnimator.animator.setDuration(300L);
                // slides the bottom bar in from below, with the same start delay
                ViewSlider.SlideAnimator bottomAnimator = topAnimator.chain(binding.controls.bottomBar);
                float bottomOffset = binding.controls.bottomBar.getHeight();
                View bottomView = bottomAnimator.owner.view;
                if (bottomView != null) {
                    ViewCompat.setTranslationY(bottomView, bottomOffset);
                }
                bottomAnimator.animator.translationY(0.0F);
                bottomAnimator.animator.setDuration(300L);
                // Only the bottom animator is tagged, so SlideListener.onAnimationEnd updates the
                // controls state once, not once per bar.
                bottomAnimator.tag = binding.new AutoHideTag();
            }
        }
        // Returning false cancels the current drawing pass.
        return false;
    }
}
