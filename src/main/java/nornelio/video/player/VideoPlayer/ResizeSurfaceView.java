/*
 * Sizes a SurfaceView for a video: calculateDimensions works out the size for a fit mode, and
 * adjustSize applies it to the layout params while recording the current size, the half-to-double
 * zoom bounds and the starting zoomPercentage. getAspectRatio picks its ratio by the window's
 * orientation.
 */
package nornelio.video.player.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.ViewGroup;

import app.ui.animation.Dimensions;

/**
 * Video surface that sizes itself to a fit mode ("Fit Screen", "Stretch" or "100%") and keeps the
 * bounds within which the player zooms it.
 */
public class ResizeSurfaceView extends SurfaceView {
    /**
     * Set by adjustSize; the min and max values bound the size that zooming may reach.
     */
    public int currentWidth, currentHeight, minWidth, maxWidth, minHeight, maxHeight;
    public int zoomPercentage = 100;
    public boolean stretched;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the surface for the mode inside width x height; zooming may then go from half to twice
     * that size.
     */
    public void adjustSize(int width, int height, int videoWidth, int videoHeight, String mode) {
        Dimensions d = calculateDimensions(width, height, videoWidth, videoHeight, mode, true);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = currentWidth = d.width;
        layoutParams.height = currentHeight = d.height;
        minWidth = d.width / 2;
        maxWidth = d.width * 2;
        minHeight = d.height / 2;
        maxHeight = d.height * 2;
        // Percent of the video's own width: fitting 1920 wide into 1080 gives 56; a videoWidth of
        // 0 throws ArithmeticException here.
        zoomPercentage = d.width * 100 / videoWidth;
        stretched = "Stretch".equals(mode);
        setLayoutParams(layoutParams);
    }

    /**
     * "Stretch" fills width x height, "100%" is the video's own size, and "Fit Screen" the largest
     * size of the video's shape inside width x height, which "100%" also keeps to when fitInside is
     * set.
     */
    public Dimensions calculateDimensions(float width, float height, int videoWidth, int videoHeight, String mode, boolean fitInside) {
        Dimensions d = new Dimensions();
        if ("Stretch".equals(mode)) {
            d.width = (int) width;
            d.height = (int) height;
        } else if ("100%".equals(mode) && !(fitInside && (videoWidth > width || videoHeight > height))) {
            d.width = videoWidth;
            d.height = videoHeight;
        } else {
            // The smaller ratio makes the limiting side fill: 1920x1080 in 1080x1920 scales by
            // 0.5625 to 1080x607, the cast truncating 607.5.
            float scale = Math.min(width / videoWidth, height / videoHeight);
            d.width = (int) (videoWidth * scale);
            d.height = (int) (videoHeight * scale);
        }
        return d;
    }

    /**
     * Width over height on a portrait window, height over width on a landscape one: a 1920x1080
     * video gives 1.78 on a portrait window and 0.56 on a landscape one.
     */
    public float getAspectRatio(int videoWidth, int videoHeight) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // A square window counts as portrait.
        return metrics.heightPixels >= metrics.widthPixels ? (float) videoWidth / videoHeight : (float) videoHeight / videoWidth;
    }

    public int getZoomPercentage() {
        return zoomPercentage;
    }
}
