package app.ui.animation;

import android.view.View;

import app.media.core.player.PlayerControls;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * Helper class for property animations of a view.
 */

public class ViewSlider {

    // target of the animator
    public View view;

    public ViewSlider(View view) {
        this.view = view;
    }

    /**
     * Each handler does nothing when the holder, its tag or the matching action is unset.
     */
    public static class SlideListener implements ViewPropertyAnimatorListener {

        // holder of the animator
        public SlideAnimator holder;

        public SlideListener(SlideAnimator slideAnimator) {
            holder = slideAnimator;
        }

        @Override
        public void onAnimationEnd(View view) {
            // Only an AutoHideTag may be set as the tag; any other AnimationTag type throws
            // ClassCastException in this cast.
            if(holder != null && holder.tag != null) {
                // marks the controls as showing and notifies their handler
                PlayerControls.ControlsBinding.AutoHideTag tag =
                        (PlayerControls.ControlsBinding.AutoHideTag) holder.tag;
                tag.binding.controls.showing = true;
                tag.binding.controls.handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onAnimationCancel(View view) {
            if(holder != null && holder.cancelAction != null) {
                holder.cancelAction.onCancel();
            }
        }

        @Override
        public void onAnimationStart(View view) {
            if(holder != null && holder.startAction != null) {
                holder.startAction.onStart();
            }
        }
    }

    /**
     * The tag and actions are read when an event arrives, so they can be set after construction.
     */
    public static class SlideAnimator {

        // animator of the target view
        public final ViewPropertyAnimatorCompat animator;
        // target of the animator
        public final ViewSlider owner;
        // tag of the animation (auto-hide)
        public AnimationTag tag;
        public CancelAction cancelAction;
        public StartAction startAction;

        public SlideAnimator(ViewSlider slider) {
            animator = ViewCompat.animate(slider.view);
            owner = slider;
            // listens for the events of the animation
            ViewPropertyAnimatorListener uListener = new SlideListener(this);
            // The SlideListener is registered only when the slider has a view.
            View view = slider.view;
            if (view != null) {
                animator.setListener(uListener);
            }
        }

        // creates an animator for another view, which gets the same start delay as this one
        public SlideAnimator chain(View view) {
            ViewSlider slider = new ViewSlider(view);
            SlideAnimator other = new SlideAnimator(slider);
            // obtains start delay of this animator
            long startDelay = 0;
            View antView = owner.view;
            if (antView != null) {
                startDelay = antView.animate().getStartDelay();
            }
            // sets params of other animation
            View otherView = other.owner.view;
            if (otherView != null) {
                otherView.animate().setStartDelay(startDelay);
            }
            return new SlideAnimator(slider);
        }
    }

}
