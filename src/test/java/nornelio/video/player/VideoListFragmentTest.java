/*
 * Robolectric tests of VideoListFragment as reached from the home screen: which videos a folder
 * lists, taps that play or ask for the write-settings right, long-press selection with its action
 * mode, the delete and details dialogs, and the more menu. The setup opens the Trips folder, and
 * the helpers drive the list with real touch events, idling the main looper by set amounts so
 * long-press and double-tap timing can elapse before the asserts.
 */
package nornelio.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.media.model.VideoItem;
import app.ui.VideoListFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nornelio.video.player.Activities.Fragment_Loader_Activity;
import nornelio.video.player.Activities.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {
    Fragment_Loader_Activity activity;
    VideoListFragment fragment;

    @Before
    public void openTrips() {
        // Trips holds sea and hill directly; cave sits in its subfolder old, and lake in TripsOld,
        // whose name only starts the same.
        Phone.addVideo("Movies/Trips", "sea.mp4", 1536, 65000, "1280x720");
        Phone.addVideo("Movies/Trips", "hill.mp4", 2048, 3725000, "1920x1080");
        Phone.addVideo("Movies/Trips/old", "cave.mp4", 100, 1000, "640x480");
        Phone.addVideo("Movies/TripsOld", "lake.mp4", 100, 1000, "640x480");
        activity = Phone.start();
        // folders by name: old, Trips, TripsOld, under All videos
        open(activity.findViewById(R.id.folder_list), 2);
    }

    void open(ViewGroup home, int entry) {
        // The click's fragment transaction is committed later, so the looper idles before the
        // shown fragment is read.
        home.getChildAt(entry).performClick();
        idle(0);
        fragment = (VideoListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Touches a row, or the list below its rows, for the given time, then waits out the double-tap timeout. */
    void touch(int position, long millis) {
        View row = fragment.recyclerView.getLayoutManager().findViewByPosition(position);
        // Points at the row's middle, or, with no row at that position, at the list's last pixel
        // line, a spot below every row.
        float x = fragment.recyclerView.getWidth() / 2f, y = row == null ? fragment.recyclerView.getHeight() - 1 : row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // DOWN and UP share a down time, so the gesture reads as one touch lasting millis.
        fragment.recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(millis);
        fragment.recyclerView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(400);
    }

    void tap(int position) {
        touch(position, 50);
    }

    void longPress(int position) {
        // 1000 ms outlasts the long-press timeout; the 50 ms of a tap does not.
        touch(position, 1000);
    }

    void action(int id) {
        fragment.actionMode.getMenu().performIdentifierAction(id, 0);
        idle(0);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    void setWriteSettings(int mode) {
        // Sets the write-settings app-op for the current uid and package, which the tap test
        // switches between errored and allowed.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(), mode);
    }

    void assertPlays(int index) {
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        Bundle info = play.getBundleExtra("video_info");
        assertEquals(index, info.getInt("video_index"));
        // The player gets the whole list shown plus the tapped index, inside the video_info
        // bundle.
        assertEquals(fragment.videos, info.getSerializable("video_list"));
    }

    @Test
    public void aFolderListsOnlyItsDirectVideosAndAllVideosListsEvery() {
        List<String> screen = new ArrayList<>(List.of("Trips"));
        for (VideoItem video : fragment.videos) {
            screen.addAll(List.of(video.title, video.duration, video.sizeText));
        }
        // Only direct children count: cave in Trips/old and lake in TripsOld are left out.
        assertEquals(2, fragment.videos.size());
        // hill's 3725000 ms is over an hour, hence "1:02:05"; 1536 bytes gives "1.5 KB".
        assertTrue(screen.containsAll(List.of("sea", "1:05", "1.5 KB", "hill", "1:02:05", "2.0 KB")));
        // The screen reads the title and then each row's title, duration and size, in list order.
        assertEquals(screen, Phone.screen(activity));

        activity.getSupportFragmentManager().popBackStack();
        idle(0);
        open(activity.findViewById(R.id.folder_list), 0);
        // All videos lists all four, subfolder and prefix folder included.
        assertEquals(4, fragment.videos.size());
        assertEquals("All videos", fragment.titleView.getText().toString());
    }

    @Test
    public void aTapPlaysWithTheWriteSettingsRightOrAsksForIt() {
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        tap(1);
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        // The settings screen is asked for this package, and no player starts.
        assertEquals("package:nornelio.video.player", asked.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Position 2 has no row, so the touch falls below the list's two rows and starts nothing.
        tap(2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(1);
        assertPlays(1);
    }

    @Test
    public void aLongPressSelectsAndTapsToggleRowsUntilNoneIsLeft() {
        longPress(0);
        assertNotNull(fragment.actionMode);
        // The first long press starts the action mode with one row selected and draws that row in
        // row_selected.
        assertEquals("1 selected", fragment.actionMode.getTitle());
        ColorDrawable background = (ColorDrawable) fragment.recyclerView.getLayoutManager().findViewByPosition(0).getBackground();
        assertEquals(activity.getColor(R.color.row_selected), background.getColor());
        assertTrue(fragment.actionMode.getMenu().getItem(0).isVisible());

        tap(1);
        assertEquals("2 selected", fragment.actionMode.getTitle());
        // Menu item 0 shows only while exactly one row is selected.
        assertFalse(fragment.actionMode.getMenu().getItem(0).isVisible());
        tap(1);
        assertEquals("1 selected", fragment.actionMode.getTitle());
        assertTrue(fragment.actionMode.getMenu().getItem(0).isVisible());
        // Taps in the action mode toggle selection and never start the player.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(0);
        // Deselecting the last row ends the action mode and leaves no selection.
        assertNull(fragment.actionMode);
        assertEquals(0, fragment.adapter.getSelectedCount());
    }

    @Test
    public void deleteAsksThenRemovesTheRowsAndTheirStoreRowsAndRescans() {
        longPress(0);
        VideoItem kept = fragment.videos.get(1);
        action(R.id.menu_delete);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Delete video", "This will delete the selected videos from the device."),
                Arrays.asList(text(dialog, R.id.title_text), text(dialog, R.id.message)));
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and removes nothing.
        assertEquals(2, fragment.adapter.getItemCount());

        action(R.id.menu_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle(0);
        // OK removes the selected first row and keeps the second, ends the action mode, deletes
        // its store row (4 to 3) and rescans, so the shared list has 3 videos too.
        assertEquals(List.of(kept), fragment.videos);
        assertEquals(1, fragment.adapter.getItemCount());
        assertNull(fragment.actionMode);
        assertEquals(3, activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertEquals(3, Fragment_Loader_Activity.videos.size());
    }

    @Test
    public void detailsShowOneVideoOrTheCountAndSizeOfSeveral() {
        longPress(0);
        VideoItem video = fragment.videos.get(0);
        action(R.id.menu_details);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(video.title, video.displayName, video.path, video.dateAdded, video.mimeType, video.resolution, video.duration, video.sizeText),
                Arrays.asList(text(dialog, R.id.video_title), text(dialog, R.id.video_name), text(dialog, R.id.video_path), text(dialog, R.id.video_date_added),
                        text(dialog, R.id.video_mime), text(dialog, R.id.video_resolution), text(dialog, R.id.video_duration), text(dialog, R.id.video_size)));
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());

        tap(1);
        action(R.id.menu_details);
        dialog = ShadowDialog.getLatestDialog();
        // With two selected, the dialog shows the count and the summed size: 1536 + 2048 = 3584
        // bytes, "3.5 KB".
        assertEquals(Arrays.asList("2", "3.5 KB"), Arrays.asList(text(dialog, R.id.total_selected), text(dialog, R.id.video_size)));
    }

    @Test
    public void playFromTheActionModePlaysTheSelectedVideo() {
        longPress(1);
        action(R.id.menu_play);
        assertPlays(1);
    }

    void more(int item) {
        fragment.moreButton.performClick();
        ListView menu = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // Picks the popup list's row by position, once the more button has opened it.
        menu.performItemClick(null, item, item);
        idle(0);
    }

    @Test
    public void moreMenuRatesOnTheStoreOrItsWebPageAndShares() {
        more(0);
        // Rate first opens the store app's market URI.
        assertEquals("market://details?id=nornelio.video.player", shadowOf(activity).getNextStartedActivity().getDataString());

        // no store app: only a browser answers
        String web = "http://play.google.com/store/apps/details?id=nornelio.video.player";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // checkActivities(true) lets only intents that something resolves start, so the market URI
        // fails and rate falls back to the web page.
        shadowOf(activity.getApplication()).checkActivities(true);
        more(0);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        // Checking is turned off again, so the chooser starts without a resolver.
        shadowOf(activity.getApplication()).checkActivities(false);
        more(1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share wraps an ACTION_SEND intent in a chooser, its text carrying the app's store id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=nornelio.video.player"));
    }
}
