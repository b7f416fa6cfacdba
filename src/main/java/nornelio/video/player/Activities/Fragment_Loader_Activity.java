/*
 * Loads the device's videos from MediaStore on a background task, groups them into folders, and
 * shows the home fragment, but only once the needed permissions are granted. onCreate checks five
 * permissions and either starts the scan or requests them. onRequestPermissionsResult starts the
 * scan once all are granted, or may explain and ask again. Scan results live in the static videos
 * and folders lists, which each scan replaces as a whole, with folders sorted by FolderSorter.
 * Back handling pops the fragment back stack when a tagged fragment is present, and otherwise asks
 * for a second press within two seconds before exiting.
 */
package nornelio.video.player.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.media.model.Folder;
import app.media.model.VideoItem;
import app.media.core.sort.FolderSorter;
import app.ui.HomeFragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nornelio.video.player.R;
import nornelio.video.player.Utils.Utility;

public class Fragment_Loader_Activity extends AppCompatActivity {

    /**
     * Set in onCreate and again in onPostExecute; onKeyDown uses it to look up fragments by tag.
     */
    public FragmentManager fragmentManager;
    /**
     * Starts invisible, is shown while a scan runs, and is hidden again when the scan ends.
     */
    public ProgressBar loadingBar;
    // back press time record
    public long lastBackPress;

    /**
     * Readable from other classes through static access; each scan assigns a new list instead of
     * clearing this one, so a reference taken earlier keeps the old videos.
     */
    public static List<VideoItem> videos = new ArrayList<>();
    /**
     * Folder entries derived from the videos by parent directory, with counts and byte totals,
     * sorted after each scan.
     */
    public static List<Folder> folders = new ArrayList<>();

    /**
     * Exits only when the previous press was less than 2000 ms ago; lastBackPress starts at 0, so
     * the first press always shows the toast. Example: a press at 10000 ms records 10000; a press
     * at 11500 ms sees 12000 > 11500 and exits, while one at 12500 ms shows the toast again.
     */
    @Override
    public void onBackPressed() {
        // backs out only if pressed again in 2 sec
        // threshold: 2 sec
        if (lastBackPress + 2000 > System.currentTimeMillis()) super.onBackPressed();
        else {
            Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
        }
        // Recorded on every press, so each press restarts the two second window.
        lastBackPress = System.currentTimeMillis();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_loader);
        fragmentManager = getSupportFragmentManager();
        // Starts the Mobile Ads SDK; the completion callback is empty, so nothing here waits for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // connected progress bar to current layout
        loadingBar = findViewById(R.id.loading);
        // sets visibility to invisible
        loadingBar.setVisibility(View.INVISIBLE);
        // checks permissions
        boolean permissionGranted = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        // All five permissions must be granted before scanning; any denial leads to the request
        // with code 200, which is handled in onRequestPermissionsResult.
        if (permissionGranted) {
            scanVideos(false);
        } else {
            // Lists the same five permissions in a different order; onRequestPermissionsResult
            // reads the results by their position in this array.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 200);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // on click on the back key button
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // These lookups find only fragments added under exactly these tags; a fragment added
            // under another tag gives null here.
            Fragment videoFolderFragment = fragmentManager.findFragmentByTag("Main_Activity");
            Fragment homeFragment = fragmentManager.findFragmentByTag("Home_Activity");
            try {
                // pops the back stack while one of the tagged fragments is present,
                // otherwise falls back to the double press exit
                FragmentTransaction transaction;
                // When the home fragment is present, the back stack is popped whether or not it is
                // visible.
                if (homeFragment != null) {
                    if (homeFragment.isVisible()) {
                        fragmentManager.popBackStack();
                        transaction = fragmentManager.beginTransaction();
                    } else {
                        fragmentManager.popBackStack();
                        transaction = fragmentManager.beginTransaction();
                    }
                } else {
                    // With neither tagged fragment present, the back key falls back to the double
                    // press exit.
                    if (videoFolderFragment == null) {
                        onBackPressed();
                        return false;
                    }
                    // A folder fragment that is present but hidden leaves the back stack
                    // untouched.
                    if (!videoFolderFragment.isVisible()) {
                        return false;
                    }
                    fragmentManager.popBackStack();
                    transaction = fragmentManager.beginTransaction();
                }
                transaction.commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The key is reported as not handled in every branch.
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checking whether user granted the permission or not
        if (requestCode == 200 && grantResults.length > 0) {
            // Results at indexes 0 to 4 must all be granted; the positions follow the array sent
            // with request code 200.
            boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED && grantResults[4] == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                scanVideos(false);
            } else {
                // Runtime permissions and the rationale check exist only from Android M onward.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The dialog appears only when the system asks for an explanation of write
                    // access; otherwise a denial ends here with no scan.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // show dialog with the request of the permissions
                        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // requests permissions
                                ActivityCompat.requestPermissions(Fragment_Loader_Activity.this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 200);
                            }
                        };

                        // show dialog saying that first permissions are needed for the app to work
                        AlertDialog.Builder ad = new AlertDialog.Builder(Fragment_Loader_Activity.this);
                        // OK repeats the same request, which leads back to this method; Cancel
                        // only closes the dialog and no scan runs.
                        ad.setMessage("You need to allow access to all the permissions");
                        ad.setPositiveButton("OK", okListener);
                        ad.setNegativeButton("Cancel", null);
                        ad.create().show();
                    }
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With silent true the scan refreshes the lists but leaves the shown fragment in place; with
     * false, HomeFragment replaces it at the end.
     */
    public void scanVideos(boolean silent) {
        // creates an asynchronic scan task
        new VideoScanTask().execute(silent);
    }

    // asynchronic task that sets the data collected by the MediaStore to the correct list
    public class VideoScanTask extends AsyncTask<Boolean, Void, Void> {

        // when true, the home fragment is not shown after the scan
        public boolean silent = false;

        /**
         * Runs off the UI thread. It queries external video rows newest first by DATE_ADDED and
         * builds one VideoItem per row. It then groups the items by parent directory into Folder
         * entries.
         */
        @Override
        public Void doInBackground(Boolean... params) {
            // reads the silent parameter
            silent = params[0];
            // Columns read for each row; getColumnIndexOrThrow throws IllegalArgumentException if
            // one is missing from the cursor.
            String[] tmpProjection = new String[]{BaseColumns._ID, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.TITLE, MediaStore.Video.VideoColumns.DATE_ADDED, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.RESOLUTION, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.MIME_TYPE};

            List<VideoItem> videoList = new ArrayList<>();
            // content resolver used to interact with MediaStore
            Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, tmpProjection, null, null, MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");
            // A null cursor leaves videoList empty, so both static lists end up empty.
            if (cursor != null) {
                videoList = new ArrayList<>();

                while (cursor.moveToNext()) {
                    // sets all the parameters extracted to the respective list
                    int idIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
                    int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                    int titleIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE);
                    int addedIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATE_ADDED);
                    int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
                    int resolutionIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RESOLUTION);
                    int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
                    int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
                    int typeIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.MIME_TYPE);

                    VideoItem vt = new VideoItem();
                    vt.id = Long.parseLong(cursor.getString(idIndex));
                    vt.displayName = cursor.getString(nameIndex);
                    vt.title = cursor.getString(titleIndex);
                    // DATE_ADDED holds seconds since the epoch, so it is scaled to milliseconds
                    // before formatting; 1000 seconds becomes 1000000 ms.
                    vt.dateAdded = Utility.formatDate(Long.parseLong(cursor.getString(addedIndex)) * 1000);
                    vt.duration = Utility.formatDuration(cursor.getString(durationIndex));
                    vt.resolution = cursor.getString(resolutionIndex);
                    // The raw byte count feeds the folder totals, while sizeText is the display
                    // form.
                    vt.size = Long.parseLong(cursor.getString(sizeIndex));
                    vt.sizeText = Utility.formatSize(Long.parseLong(cursor.getString(sizeIndex)), false);
                    vt.path = cursor.getString(dataIndex);
                    vt.mimeType = cursor.getString(typeIndex);

                    videoList.add(vt);
                }
                // closes cursor
                cursor.close();
            }

            // Published before the folders are built; this assignment happens on the background
            // thread.
            videos = videoList;

            // creates a List that contains only the folders to be displayed in the Folder fragment
            List<Folder> tempVFList = new ArrayList<>();
            for (VideoItem video : videoList) {
                // The folder key is the file's parent directory; for /a/b/c.mp4 the path is /a/b
                // and the name is b.
                String folderPath = new File(video.path).getParent();
                String name = new File(folderPath).getName();
                // Counts start at 0, so a new entry gets videoCount 1 and this video's size as its
                // total.
                Folder vf = new Folder();
                vf.name = name;
                vf.path = folderPath;
                vf.videoCount = vf.videoCount + 1;
                vf.totalSize = vf.totalSize + video.size;

                // contains and indexOf use Folder.equals, which compares only the name, so videos
                // in /a/Movies and /b/Movies add to one entry that keeps the first path seen.
                // Example: videos of 100 and 50 bytes in one folder give videoCount 2 and
                // totalSize 150.
                if (!tempVFList.contains(vf)) {
                    tempVFList.add(vf);
                } else {
                    int index = tempVFList.indexOf(vf);
                    tempVFList.get(index).videoCount = tempVFList.get(index).videoCount + 1;
                    tempVFList.get(index).totalSize = tempVFList.get(index).totalSize + video.size;
                }
            }

            folders = tempVFList;

            // Sorts the already published list in place; FolderSorter, which also receives this
            // task, decides the order.
            Collections.sort(folders, new FolderSorter(this));
            return null;
        }

        /**
         * Runs on the UI thread before doInBackground, so the bar stays visible for the whole
         * scan.
         */
        @Override
        public void onPreExecute() {
            // before data scan, makes the loading bar visible
            loadingBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        /**
         * Runs on the UI thread after doInBackground, and reads the silent value that
         * doInBackground set.
         */
        @Override
        public void onPostExecute(Void aVoid) {
            // at the end of the scanning, hides the loading bar
            loadingBar.setVisibility(View.INVISIBLE);
            try {
                if (!silent) {
                    fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Replaces whatever R.id.frame holds with a new HomeFragment, added without a
                    // tag.
                    transaction.replace(R.id.frame, new HomeFragment(), null);
                    // commitAllowingStateLoss lets the replace go through even after the activity
                    // state was saved, where commit would throw IllegalStateException.
                    transaction.commitAllowingStateLoss();
                }
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            super.onPostExecute(aVoid);
        }
    }

}
