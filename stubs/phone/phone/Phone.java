/*
 * Stand-in for the phone: Robolectric is the host. It puts the videos of a list into the phone's
 * media store as the media scanner would, makes each known to the MediaPlayer stand-in, grants the
 * app's permissions as the user would, starts Fragment_Loader_Activity, lets the scan finish and
 * prints the screen, every visible text top to bottom.
 *
 *   mvn -B -ntp test -Dtest=Phone -Dvideos=videos.txt
 *
 * A list has one video a line: folder under Movies/ or DCIM/, file name, size in bytes, duration
 * in ms, resolution, split by commas.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.animation.FileUris;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import nornelio.video.player.Activities.Fragment_Loader_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    public static final String[] PERMISSIONS = {Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Scans a video into the media store and makes its file known to the MediaPlayer stand-in;
     * returns its row.
     */
    public static Uri addVideo(String folder, String name, long size, long duration, String resolution) {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder + "/");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, name.replaceFirst("\\.[^.]*$", ""));
        values.put(MediaStore.MediaColumns.SIZE, size);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        values.put(MediaStore.Video.VideoColumns.RESOLUTION, resolution);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        Uri row = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // the store names the file itself
        try (Cursor cursor = context.getContentResolver().query(row, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, FileUris.getUri(context, new File(cursor.getString(0)))),
                    new ShadowMediaPlayer.MediaInfo((int) duration, 0));
        }
        return row;
    }

    /**
     * Starts the app with its permissions granted and lets the scan finish.
     */
    public static Fragment_Loader_Activity start() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(PERMISSIONS);
        // the scan runs at once, as the phone's background thread would
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Fragment_Loader_Activity activity = Robolectric.setupActivity(Fragment_Loader_Activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Every visible text of the activity's window, top to bottom.
     */
    public static List<String> screen(Activity activity) {
        List<TextView> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        texts.sort(Comparator.comparingInt(view -> {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            return location[1];
        }));
        List<String> lines = new ArrayList<>();
        texts.forEach(view -> lines.add(view.getText().toString()));
        return lines;
    }

    private static void collect(View view, List<TextView> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                collect(((ViewGroup) view).getChildAt(index), texts);
            }
        }
    }

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("videos")))) {
            if (!line.isBlank()) {
                String[] field = line.split("\\s*,\\s*");
                addVideo(field[0].trim(), field[1], Long.parseLong(field[2]), Long.parseLong(field[3]), field[4].trim());
            }
        }
        System.out.println("---- screen ----");
        screen(start()).forEach(System.out::println);
        System.out.println("----------------");
    }
}
