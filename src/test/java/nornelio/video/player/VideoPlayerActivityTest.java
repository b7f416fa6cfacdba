/*
 * Drives VideoPlayerActivity under Robolectric against two scanned videos, each lasting 10000 ms
 * at 1920x1080, and checks playback, the controls, the playlist, locking, zoom and release. Before
 * each test, Phone puts both videos in the store and starts the loader, and the tests then read
 * the loader's static video list. Each test starts the player with playFromList or play, which
 * builds the activity, fires the surface callbacks and fixes the shadow player's video size. The
 * tests then click views or call listeners and use idle to move the paused main looper's clock.
 * Delays posted by the activity only run when idle is called.
 */
package nornelio.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.media.core.player.PlayerControls;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import nornelio.video.player.Activities.Fragment_Loader_Activity;
import nornelio.video.player.Activities.VideoPlayerActivity;
import nornelio.video.player.Utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * Kept so that a test can later push a configuration change. Each play call replaces this
     * field, player and controls without destroying the earlier activity.
     */
    ActivityController<VideoPlayerActivity> activityController;
    VideoPlayerActivity player;
    PlayerControls controls;

    @Before
    public void scan() {
        // The 10000 ms durations give the seek bar maximum and getDuration checked below. The
        // 1920x1080 resolution matches the video size that surface() sets.
        Phone.addVideo("Movies/Trips", "sea.mp4", 1536, 10000, "1920x1080");
        Phone.addVideo("Movies/Trips", "hill.mp4", 2048, 10000, "1920x1080");
        // Must come after addVideo, because the scan run by start is what fills
        // Fragment_Loader_Activity.videos.
        Phone.start();
    }

    /** Starts the player with the list's bundle, as the list does. */
    void playFromList(int index) {
        Bundle info = new Bundle();
        info.putInt("video_index", index);
        // Copied into an ArrayList so the list can go into the bundle as a Serializable.
        info.putSerializable("video_list", new ArrayList<>(Fragment_Loader_Activity.videos));
        play(new Intent().putExtra("video_info", info));
    }

    void play(Intent intent) {
        activityController = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        player = activityController.get();
        // The surface is only announced after setup, once the activity has registered its holder
        // callbacks. Without this step nothing would start playing.
        surface(true);
        controls = player.controller;
    }

    /** The phone makes the surface, and a made one shows a 1920x1080 video; or it destroys it. */
    void surface(boolean made) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(player.surfaceView).getFakeSurfaceHolder();
        // Every registered callback gets the event, in registration order.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            if (made) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
        // These are set after the callbacks but before idle. Work that the callbacks post to the
        // looper therefore already sees 1920x1080, and the zoom and configuration tests depend on
        // this ratio.
        ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoWidth", 1920);
        ReflectionHelpers.setField(shadowOf(player.mediaPlayer), "videoHeight", 1080);
        // The 400 ms lets the player prepare and start before the tests' first checks.
        idle(400);
    }

    static void idle(long millis) {
        // Runs every task due within the window, including the player's progress and delayed
        // hides. idle(0) runs only what is due now, without moving playback time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    int icon() {
        // Returns the resource id the current drawable was made from, so the check compares
        // resource ids rather than drawables.
        return shadowOf(controls.playPauseButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aListItemOrAViewIntentsUriPlaysOnceTheSurfaceIsMade() {
        playFromList(1);
        assertEquals(View.GONE, player.loadingBar.getVisibility());
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertTrue(controls.showing);
        assertEquals(Fragment_Loader_Activity.videos.get(1).title, controls.titleView.getText().toString());
        assertEquals(R.drawable.ic_pause, icon());

        // An ACTION_VIEW intent carrying the first video's file Uri must play just like a list
        // item.
        play(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(Fragment_Loader_Activity.videos.get(0).path))));
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(10000, player.getDuration());

        // This path has no media info registered with the shadow player, so loading fails. The
        // activity must then hide the loading bar and show the toast.
        play(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/Movies/gone.mp4"))));
        assertEquals(View.GONE, player.loadingBar.getVisibility());
        assertEquals("Can't play this video", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playPauseAndTheSeekBarFollowAndDrivePlayback() {
        playFromList(0);
        idle(2000);
        assertEquals(10000, controls.seekBar.getMax());
        // This is a loose lower bound, because the seek bar's update period is not fixed here.
        assertTrue(controls.seekBar.getProgress() >= 1000);

        controls.playPauseButton.performClick();
        assertFalse(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon());
        controls.playPauseButton.performClick();
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, icon());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(controls.seekBar).getOnSeekBarChangeListener();
        // A user drag to 7000 seeks. idle(0) then runs the posted work without advancing playback,
        // so the position stays exactly 7000.
        drag.onProgressChanged(controls.seekBar, 7000, true);
        idle(0);
        assertEquals(7000, player.mediaPlayer.getCurrentPosition());
        // A progress change not made by the user must not seek, so the position stays 7000 rather
        // than 1000.
        drag.onProgressChanged(controls.seekBar, 1000, false);
        idle(0);
        assertEquals(7000, player.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void previousAndNextStepThroughThePlaylistButNotPastItsEnds() {
        playFromList(0);
        MediaPlayer first = player.mediaPlayer;
        View previous = player.findViewById(R.id.btn_previous), next = player.findViewById(R.id.btn_next);
        // At index 0, previous does nothing, which shows in the MediaPlayer instance staying the
        // same.
        previous.performClick();
        assertSame(first, player.mediaPlayer);

        next.performClick();
        // Next builds a new MediaPlayer for index 1. The 400 ms lets it prepare and start.
        idle(400);
        assertEquals(1, player.currentIndex);
        assertEquals(Fragment_Loader_Activity.videos.get(1).title, controls.titleView.getText().toString());
        assertTrue(player.mediaPlayer.isPlaying());
        MediaPlayer second = player.mediaPlayer;
        // At the last index, next keeps the same instance.
        next.performClick();
        assertSame(second, player.mediaPlayer);
        previous.performClick();
        assertEquals(0, player.currentIndex);
        // Going back to index 0 has to release the second player; END is the state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }

    @Test
    public void lockHidesTheOtherControlsAndIgnoresBackUntilUnlocked() {
        playFromList(0);
        controls.lockButton.performClick();
        assertTrue(controls.locked);
        // The controls are made INVISIBLE, not GONE, so the layout keeps their space.
        assertEquals(Arrays.asList(View.INVISIBLE, View.INVISIBLE), Arrays.asList(controls.seekBar.getVisibility(), controls.buttons.getVisibility()));
        // While locked, back must neither finish the activity nor stop playback.
        player.onBackPressed();
        assertFalse(player.isFinishing());
        assertTrue(player.mediaPlayer.isPlaying());

        controls.lockButton.performClick();
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), Arrays.asList(controls.seekBar.getVisibility(), controls.buttons.getVisibility()));
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aTapShowsOrHidesTheControlsAndTheyHideThemselvesAfterAFewSeconds() {
        playFromList(0);
        // After 3500 ms the automatic hide has fired. The top bar slides up by its own height and
        // the bottom bar slides down by its own height.
        idle(3500);
        assertFalse(controls.showing);
        assertEquals(-controls.topBar.getHeight(), controls.topBar.getTranslationY(), 0);
        assertEquals(controls.bottomBar.getHeight(), controls.bottomBar.getTranslationY(), 0);

        // A tap on the surface toggles the bars, and the 400 ms lets the slide finish.
        player.surfaceView.performClick();
        idle(400);
        assertTrue(controls.showing);
        assertEquals(0, controls.bottomBar.getTranslationY(), 0);
        player.surfaceView.performClick();
        idle(400);
        assertFalse(controls.showing);
    }

    @Test
    public void aConfigurationChangeFitsTheSurfaceToTheNewWindow() {
        playFromList(0);
        // Adds the landscape qualifier. The activity must then re-fit the surface on the same
        // player instance read below.
        RuntimeEnvironment.setQualifiers("+land");
        activityController.configurationChange();
        int width = Utility.getScreenWidth(player, "pixel");
        assertTrue(width > Utility.getScreenHeight(player, "pixel"));
        ViewGroup.LayoutParams size = player.surfaceView.getLayoutParams();
        // Width fills the screen and height keeps 16:9 with integer division. For example, a width
        // of 1280 gives 1280*1080/1920 = 720.
        assertEquals(Arrays.asList(width, width * 1080 / 1920), Arrays.asList(size.width, size.height));
    }

    @Test
    public void zoomGrowsOrShrinksTheSurfaceInItsShapeWithinItsBounds() {
        playFromList(0);
        // Fits the surface to the current window first, giving a baseline currentWidth.
        player.onConfigurationChanged(player.getResources().getConfiguration());
        int width = player.surfaceView.currentWidth;
        player.findViewById(R.id.btn_zoom_in).performClick();
        ViewGroup.LayoutParams size = player.surfaceView.getLayoutParams();
        // Each zoom-in step adds 60 px to the width, and the height is derived from the 1920/1080f
        // ratio and truncated. For example, a width of 1280 becomes 1340, and 1340/1.7778 ≈ 753.75
        // truncates to 753.
        assertEquals(Arrays.asList(width + 60, (int) ((width + 60) / (1920 / 1080f))), Arrays.asList(size.width, size.height));
        assertEquals(player.surfaceView.getZoomPercentage() + "%", controls.zoomText.getText().toString());
        assertEquals(View.VISIBLE, controls.zoomText.getVisibility());
        player.findViewById(R.id.btn_zoom_out).performClick();
        // Zoom-out undoes exactly one 60 px step.
        assertEquals(width, player.surfaceView.currentWidth);

        // Twenty steps would add 1200 px. The width must stop within one step of maxWidth without
        // passing it, whether a step is refused or clamped.
        for (int step = 0; step < 20; step++) {
            player.findViewById(R.id.btn_zoom_in).performClick();
        }
        assertTrue(player.surfaceView.currentWidth <= player.surfaceView.maxWidth);
        assertTrue(player.surfaceView.currentWidth > player.surfaceView.maxWidth - 60);
        // The zoom label hides itself within 1500 ms.
        idle(1500);
        assertEquals(View.GONE, controls.zoomText.getVisibility());
    }

    @Test
    public void theEndOfAVideoResetsTheSeekBarIconAndPosition() {
        playFromList(0);
        // Moving 500 ms past the 10000 ms duration triggers completion.
        idle(10500);
        assertTrue(player.completed);
        assertEquals(0, controls.seekBar.getProgress());
        assertEquals(R.drawable.ic_play, icon());
        assertEquals(0, player.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void backReleasesThePlayerAndCloses() {
        playFromList(0);
        MediaPlayer mediaPlayer = player.mediaPlayer;
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Back when unlocked releases the player and clears the field. The saved reference shows
        // the release.
        assertNull(player.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void aLostSurfacePausesAndANewOneResumes() {
        playFromList(0);
        // Destroying the surface must pause playback, and a new surface must resume it.
        // surface(false) also writes to player.mediaPlayer, so the field must still be set.
        surface(false);
        assertFalse(player.mediaPlayer.isPlaying());
        surface(true);
        assertTrue(player.mediaPlayer.isPlaying());
    }
}
