package app.ui.animation;

/**
 * Interface that helps to separate the callbacks of animations
 */

public interface AnimationTag {

}
