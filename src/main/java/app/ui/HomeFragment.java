/*
 * Builds the home screen each time its view is made: an all-videos entry and one inflated row per
 * Folder in Fragment_Loader_Activity.folders, each opening a VideoListFragment through open(). A
 * folder row passes its path and name as arguments, while the all-videos entry passes none.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.media.model.Folder;

import nornelio.video.player.Activities.Fragment_Loader_Activity;
import nornelio.video.player.R;
import nornelio.video.player.Utils.Utility;

/**
 * Lists the folders of the last scan under an "All videos" entry; each opens a VideoListFragment.
 */
public class HomeFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        LinearLayout folderList = rootView.findViewById(R.id.folder_list);
        // all videos: no arguments
        rootView.findViewById(R.id.all_videos).setOnClickListener(v -> open(new VideoListFragment(), "Home_Activity"));
        // the list is read here, so a rescan shows when the view is made again
        for (Folder folder : Fragment_Loader_Activity.folders) {
            // Each row is inflated without attaching and added at the end; its count uses the
            // int-cast videoCount as the plural quantity, so 1 reads "1 video" and 2 "2 videos",
            // and 3584 bytes in binary steps reads "3.5 KB".
            View row = inflater.inflate(R.layout.item_folder, folderList, false);
            ((TextView) row.findViewById(R.id.folder_name)).setText(folder.name);
            ((TextView) row.findViewById(R.id.folder_count)).setText(getResources().getQuantityString(R.plurals.video_count, (int) folder.videoCount, folder.videoCount));
            ((TextView) row.findViewById(R.id.folder_size)).setText(Utility.formatSize(folder.totalSize, false));
            // Each lambda captures its own folder, so a row always opens the folder it shows.
            row.setOnClickListener(v -> {
                Bundle arguments = new Bundle();
                arguments.putString("folder_path", folder.path);
                arguments.putString("folder_name", folder.name);
                VideoListFragment fragment = new VideoListFragment();
                fragment.setArguments(arguments);
                open(fragment, "Main_Activity");
            });
            folderList.addView(row);
        }
        return rootView;
    }

    /**
     * Replaces the frame with the fragment under the tag that onKeyDown looks for, on the back stack.
     */
    public void open(Fragment fragment, String tag) {
        // The commit runs later on the main thread; addToBackStack lets back pop the list and
        // restore this screen.
        requireActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame, fragment, tag).addToBackStack(null).commit();
    }
}
