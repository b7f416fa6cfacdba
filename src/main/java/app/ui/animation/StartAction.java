package app.ui.animation;

/**
 * Used as a listener for animation start events
 */

public interface StartAction {

    /**
     * Called by SlideListener.a only when the holder's startAction is set.
     */
    void onStart();

}
