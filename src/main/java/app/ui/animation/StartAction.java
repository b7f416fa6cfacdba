package app.ui.animation;

/**
 * Used as a listener for animation start events
 */

public interface StartAction {

    /**
     * Called by SlideListener.onAnimationStart only when the holder's startAction is set.
     */
    void onStart();

}
