package app.ui.animation;

/**
 * Callback of the slide-in animation; PlayerControls.ControlsBinding is the one in use.
 */

public interface ControlsCallback {

}
