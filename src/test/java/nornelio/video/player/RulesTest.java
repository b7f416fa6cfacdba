/*
 * Robolectric tests of pure rules: Utility's duration and size text and ResizeSurfaceView's size
 * and aspect-ratio results, the view built with no attributes since only its calculations are
 * used.
 */
package nornelio.video.player;

import static org.junit.Assert.assertEquals;

import app.ui.animation.Dimensions;

import java.util.Arrays;
import java.util.List;

import nornelio.video.player.Utils.Utility;
import nornelio.video.player.VideoPlayer.ResizeSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void durationsAndSizesAreWrittenOut() {
        assertEquals(Arrays.asList("0:00", "0:59", "59:59", "1:00:00"), Arrays.asList(Utility.formatDuration(null), Utility.formatDuration("59999"), Utility.formatDuration("3599000"), Utility.formatDuration("3600000")));
        // 2254857830 bytes is 2.1 in steps of 1024 cubed, so "2.1 GB"; 1000000 gives 976.6 KB in
        // binary steps but 1.0 MB in steps of 1000.
        assertEquals(Arrays.asList("1023 B", "1.0 KB", "700.0 MB", "2.1 GB", "976.6 KB", "1.0 MB"),
                Arrays.asList(Utility.formatSize(1023, false), Utility.formatSize(1024, false), Utility.formatSize(734003200, false), Utility.formatSize(2254857830L, false), Utility.formatSize(1000000, false), Utility.formatSize(1000000, true)));
    }

    static List<Integer> size(Dimensions d) {
        return Arrays.asList(d.width, d.height);
    }

    @Test
    public void theSurfaceFitsStretchesOrKeepsTheVideoSize() {
        ResizeSurfaceView view = new ResizeSurfaceView(RuntimeEnvironment.getApplication(), null);
        // A 1920x1080 video on a 1080x1920 portrait area: fit scales by 0.5625, stretch fills the
        // area, and "100%" keeps 1920x1080 unless fitInside makes it fit; a 640x360 video already
        // fits and stays as it is.
        assertEquals(Arrays.asList(1080, 607), size(view.calculateDimensions(1080, 1920, 1920, 1080, "Fit Screen", false)));
        assertEquals(Arrays.asList(1080, 1920), size(view.calculateDimensions(1080, 1920, 1920, 1080, "Stretch", true)));
        assertEquals(Arrays.asList(1920, 1080), size(view.calculateDimensions(1080, 1920, 1920, 1080, "100%", false)));
        assertEquals(Arrays.asList(1080, 607), size(view.calculateDimensions(1080, 1920, 1920, 1080, "100%", true)));
        assertEquals(Arrays.asList(640, 360), size(view.calculateDimensions(1080, 1920, 640, 360, "100%", true)));

        assertEquals(1.78, view.getAspectRatio(1920, 1080), 0.01);
        // Switching to landscape makes the display wider than tall, flipping the ratio to height
        // over width.
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(0.56, view.getAspectRatio(1920, 1080), 0.01);
    }
}
