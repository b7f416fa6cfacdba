package app.ui.animation;

/**
 * Used as a listener for animation cancel events
 */

public interface CancelAction {

    /**
     * Called by SlideListener.onAnimationCancel only when the holder's cancelAction is set.
     */
    void onCancel();

}
