/*
 * Mutable width and height pair, zero by default, for surface sizing.
 */
package app.ui.animation;

public class Dimensions {

    public int width = 0, height = 0;

}
