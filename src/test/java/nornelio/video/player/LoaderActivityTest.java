/*
 * Robolectric tests of Fragment_Loader_Activity: the media scan with its video and folder lists,
 * the runtime permission flow, the home screen's navigation into lists, and the back key. Videos
 * are put in the fake media store through Phone before the activity is started with Phone.start(),
 * and the helpers idle the main looper so queued fragment transactions and posted work finish
 * before the asserts.
 */
package nornelio.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.media.model.Folder;
import app.media.model.VideoItem;
import app.ui.HomeFragment;
import app.ui.VideoListFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import nornelio.video.player.Activities.Fragment_Loader_Activity;
import nornelio.video.player.Utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {

    /** Scans a video added at the given time, in seconds. */
    static void addVideo(String folder, String name, long size, long added) {
        // Phone.addVideo gives the new row's Uri, whose DATE_ADDED is then overwritten so the test
        // sets the scan's newest-first order.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATE_ADDED, added);
        RuntimeEnvironment.getApplication().getContentResolver().update(Phone.addVideo(folder, name, size, 65000, "1280x720"), values, null, null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment shown(Fragment_Loader_Activity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    static void back(Fragment_Loader_Activity activity) {
        // onKeyDown is called directly with a back key-down event, then the looper idles so a
        // resulting fragment pop completes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void scanListsVideosNewestFirstAndMergesFoldersByName() {
        // Added at 1000, 3000 and 2000 seconds, so newest first is hill, cake, sea.
        addVideo("Movies/Trips", "sea.mp4", 1536, 1000);
        addVideo("DCIM/Trips", "hill.mp4", 2048, 3000);
        addVideo("DCIM/camera", "cake.mp4", 100, 2000);

        Fragment_Loader_Activity activity = Phone.start();

        List<VideoItem> videos = Fragment_Loader_Activity.videos;
        VideoItem hill = videos.get(0);
        assertEquals(Arrays.asList("hill.mp4", "cake.mp4", "sea.mp4"), Arrays.asList(hill.displayName, videos.get(1).displayName, videos.get(2).displayName));
        assertTrue(hill.path.contains("/DCIM/Trips/hill"));
        // DATE_ADDED is in seconds and formatDate takes milliseconds, hence 3000_000; 65000 ms
        // reads "1:05" and 2048 bytes "2.0 KB".
        assertEquals(Arrays.asList("hill", Utility.formatDate(3000_000), "1:05", "1280x720", 2048L, "2.0 KB", "video/mp4"),
                Arrays.asList(hill.title, hill.dateAdded, hill.duration, hill.resolution, hill.size, hill.sizeText, hill.mimeType));
        // merged by name, sorted with case ignored; the path is the newest video's folder
        List<Folder> folders = Fragment_Loader_Activity.folders;
        assertEquals(2, folders.size());
        assertEquals(Arrays.asList("camera", 1L, 100L), Arrays.asList(folders.get(0).name, folders.get(0).videoCount, folders.get(0).totalSize));
        // Trips merges the two folders of that name: 2 videos and 1536 + 2048 = 3584 bytes.
        assertEquals(Arrays.asList("Trips", 2L, 3584L), Arrays.asList(folders.get(1).name, folders.get(1).videoCount, folders.get(1).totalSize));
        assertTrue(folders.get(1).path.endsWith("/DCIM/Trips"));
        Folder trips = new Folder();
        trips.name = "Trips";
        // A Folder with only the name set is found in a HashSet, so Folder equality and hashing go
        // by name alone.
        assertTrue(new HashSet<>(folders).contains(trips));

        assertEquals(View.INVISIBLE, activity.loadingBar.getVisibility());
        assertTrue(shown(activity) instanceof HomeFragment);
        // 3584 bytes in binary steps shows as "3.5 KB".
        assertEquals(Arrays.asList("All videos", "camera", "1 video", "100 B", "Trips", "2 videos", "3.5 KB"), Phone.screen(activity));
    }

    @Test
    public void withoutPermissionsItAsksAndScansOnceGranted() {
        // Makes AsyncTask work that the activity starts run synchronously on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Fragment_Loader_Activity activity = Robolectric.setupActivity(Fragment_Loader_Activity.class);
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Both sides are sorted, so the order the permissions were requested in does not matter.
        assertEquals(Arrays.asList(Phone.PERMISSIONS).stream().sorted().toList(),
                Arrays.stream(shadowOf(activity).getLastRequestedPermission().requestedPermissions).sorted().toList());
        assertNull(shown(activity));
        // Back with no fragment shown gives the exit toast at once.
        back(activity);
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());

        // All zeros equal PackageManager.PERMISSION_GRANTED, so every permission counts as
        // granted.
        int[] granted = new int[5];
        activity.onRequestPermissionsResult(200, Phone.PERMISSIONS, granted);
        idle();
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void denialShowsTheDialogOnlyWhenARationaleIsDue() {
        Fragment_Loader_Activity activity = Robolectric.setupActivity(Fragment_Loader_Activity.class);
        // Only the third permission is denied.
        int[] denied = {0, 0, PackageManager.PERMISSION_DENIED, 0, 0};
        activity.onRequestPermissionsResult(200, Phone.PERMISSIONS, denied);
        // Without a due rationale, a denial shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(200, Phone.PERMISSIONS, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need to allow access to all the permissions", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button makes no new request, so the last request is the same object.
        assertSame(first, shadowOf(activity).getLastRequestedPermission());

        activity.onRequestPermissionsResult(200, Phone.PERMISSIONS, denied);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button asks again with the same request code, and still no fragment is
        // shown.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shown(activity));
    }

    @Test
    public void homeOpensAFolderOrAllVideos() {
        addVideo("Movies/Trips", "sea.mp4", 1536, 1000);
        Fragment_Loader_Activity activity = Phone.start();
        ViewGroup folderList = activity.findViewById(R.id.folder_list);

        // Child 0 of folder_list is the all-videos entry, so child 1 is the first folder.
        folderList.getChildAt(1).performClick();
        idle();
        Fragment list = activity.fragmentManager.findFragmentByTag("Main_Activity");
        assertTrue(list instanceof VideoListFragment && list == shown(activity));
        assertEquals("Trips", list.getArguments().getString("folder_name"));
        assertEquals(Fragment_Loader_Activity.folders.get(0).path, list.getArguments().getString("folder_path"));
        // One back-stack entry, from HomeFragment.open.
        assertEquals(1, activity.fragmentManager.getBackStackEntryCount());

        back(activity);
        // Reached after back pops the folder list and HomeFragment's view is made again.
        activity.findViewById(R.id.all_videos).performClick();
        idle();
        list = activity.fragmentManager.findFragmentByTag("Home_Activity");
        assertTrue(list instanceof VideoListFragment && list == shown(activity));
        // All videos carries no arguments at all.
        assertNull(list.getArguments());
    }

    @Test
    public void backLeavesAListThenExitsOnASecondPressWithinTwoSeconds() {
        Fragment_Loader_Activity activity = Phone.start();
        activity.findViewById(R.id.all_videos).performClick();
        idle();

        back(activity);
        assertTrue(shown(activity) instanceof HomeFragment);
        assertFalse(activity.isFinishing());

        // Back on the home screen first only shows the toast; the next press, with no time
        // advanced, finishes.
        back(activity);
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }
}
