/*
 * Shows a list of videos: the ones directly inside one folder, queried from the MediaStore when
 * the fragment has arguments, or otherwise the host activity's shared list. It plays, inspects or
 * deletes them. Touches on the RecyclerView pass through a gesture detector: a single tap reaches
 * onClick, which plays the row or, while a contextual action mode is open, toggles its selection,
 * and a long press opens that action mode. Selection lives in the adapter's selectedItems map
 * keyed by position, and the action mode's menu reads it to play, show details or delete. Deletion
 * removes rows at once, then deletes the media records on a background task and asks the host
 * activity to rescan, while a loaded interstitial ad is shown before playback starts.
 */
package app.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.provider.MediaStore.Video.Media;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.adapter.VideoListAdapter;
import app.media.model.VideoItem;
import nornelio.video.player.Activities.Fragment_Loader_Activity;
import nornelio.video.player.Activities.VideoPlayerActivity;
import nornelio.video.player.R;
import nornelio.video.player.Utils.MyRecyclerView;
import nornelio.video.player.Utils.Utility;

public class VideoListFragment extends Fragment implements
        RecyclerView.OnItemTouchListener,
        ActionMode.Callback,
        View.OnClickListener {
	/**
	 * Host activity, set in onCreateView and used for the adapter, the layout managers, the
	 * gesture detector and the write-settings check.
	 */
	public Context context;
	/**
	 * Videos backing the list; RecyclerView positions index into it. In all-videos mode it is the
	 * same list object as Fragment_Loader_Activity.videos, not a copy.
	 */
	public List<VideoItem> videos = new ArrayList<>();
	public VideoListAdapter adapter;
	/**
	 * Non-null means folder mode: it carries "folder_path" for the query and "folder_name" for the
	 * title.
	 */
	public Bundle arguments;
	public View rootView;
	public MyRecyclerView recyclerView;
	public ImageView moreButton;
	public TextView titleView;
	public GestureDetectorCompat gestureDetector;
	/**
	 * Non-null only while the contextual selection mode is open; onClick and the long-press
	 * handler branch on it, and onDestroyActionMode resets it.
	 */
	public ActionMode actionMode;
	/**
	 * Loaded when the view is created and reloaded each time it is closed in playVideo, so a later
	 * play can show it again.
	 */
	public InterstitialAd interstitialAd;
	
	/**
	 * Deletes MediaStore video records by id off the main thread, then triggers a rescan so the
	 * host's lists reflect the deletion.
	 */
	public class DeleteVideosTask extends AsyncTask<List<Long>, Void, Void> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		public Void doInBackground(List<Long>... params) {
			// The host activity must still be attached when the task runs, since the context comes
			// from getActivity().
			Context appContext = VideoListFragment.this.getActivity().getApplicationContext();
			// Only params[0] is read; each element is a video _id, deleted one at a time.
			Iterator iterator = params[0].iterator();
			
			while (iterator.hasNext()) {
				long id = (Long) iterator.next();
				ContentResolver contentResolver = appContext.getContentResolver();
				Uri deleteUri =
						ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
				contentResolver.delete(deleteUri, null, null);
			}
			
			return null;
		}
		
		@Override
		public void onPostExecute(Void aVoid) {
			Fragment_Loader_Activity activity =
					(Fragment_Loader_Activity) VideoListFragment.this.getActivity();
			// The fragment may have been detached while the task ran; the rescan is skipped then.
			if (activity != null) {
				activity.scanVideos(true);
			}
			
			super.onPostExecute(aVoid);
		}
	}
	
	/**
	 * Turns raw touches that the RecyclerView passes to onInterceptTouchEvent into long presses
	 * and confirmed single taps.
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		public GestureListener() {
		}
		
		@Override
		public void onLongPress(MotionEvent e) {
			View selectedView =
					VideoListFragment.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
			// A long press on empty space, or while selection mode is already open, does nothing.
			// Otherwise it opens the mode and selects the pressed row as the first item;
			// actionMode must be assigned before toggleSelection, which sets the title on it.
			if (VideoListFragment.this.actionMode == null && selectedView != null) {
				VideoListFragment.this.actionMode =
						VideoListFragment.this.getActivity().startActionMode(VideoListFragment.this);
				VideoListFragment.this
						.toggleSelection(VideoListFragment.this.recyclerView.getChildAdapterPosition(selectedView));
				super.onLongPress(e);
			}
			
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Null when the tap lands outside any row; onClick then keeps position -1 and plays
			// nothing.
			View tappedView = VideoListFragment.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
			VideoListFragment.this.onClick(tappedView);
			return super.onSingleTapConfirmed(e);
		}
	}
	
	/**
	 * Opens the overflow menu anchored to moreButton and handles its rate and share entries.
	 */
	public class MoreMenuClickListener implements View.OnClickListener {
		public MoreMenuClickListener() {
		}
		
		@Override
		public void onClick(View v) {
			PopupMenu popup =
					new PopupMenu(VideoListFragment.this.getActivity(), VideoListFragment.this.moreButton);
			popup.getMenuInflater().inflate(R.menu.activity_main_drawer, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId() == R.id.nav_rate) {
						// Tries the store app's market: scheme first; if no app handles it,
						// ActivityNotFoundException falls back to the web page for the same
						// package id.
						Uri uri = Uri.parse("market://details?id=" +
								VideoListFragment.this.getActivity().getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW,
								uri);
						goToMarket
								.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						
						try {
							VideoListFragment.this.startActivity(goToMarket);
						}
						catch (ActivityNotFoundException notFound) {
							Uri webUri = Uri.parse
									("http://play.google.com/store/apps/details?id=" +
											VideoListFragment.this.getActivity().getPackageName());
							VideoListFragment.this.startActivity
									(new Intent(Intent.ACTION_VIEW, webUri));
						}
						
						return true;
					}
					else {
						// Any item other than rate and share is also reported as handled but does
						// nothing.
						if (item.getItemId() == R.id.nav_share) {
							try {
								Intent i = new Intent(Intent.ACTION_SEND);
								i.setType("text/plain");
								i.putExtra(Intent.EXTRA_SUBJECT,
										VideoListFragment.this.getString(R.string.app_name));
								String shareMessage =
										"\nLet's Play All Format Video in HD Quality..\n\n";
								// The link uses a fixed package id rather than getPackageName(),
								// so the shared text does not change with the build's package.
								shareMessage = shareMessage + "https://play.google" +
										".com/store/apps/details?id=" +
										"nornelio.video.player";
								shareMessage = shareMessage + "\n\n";
								i.putExtra(Intent.EXTRA_TEXT, shareMessage);
								VideoListFragment.this
										.startActivity(Intent.createChooser(i, "choose one"));
							}
							catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						return true;
					}
				}
			});
			popup.show();
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(
			LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_videos_list, container, false);
		// add ad
		final TemplateView templateView = rootView.findViewById(R.id.my_template);
		AdLoader adLoader;
		adLoader = new AdLoader.Builder(getActivity(),
				getResources().getString(R.string.admob_native_advance))
				.forUnifiedNativeAd(new UnifiedNativeAd
						.OnUnifiedNativeAdLoadedListener() {
					@Override
					public void onUnifiedNativeAdLoaded(@NonNull UnifiedNativeAd nativeAd) {
						templateView.setVisibility(View.VISIBLE);
						ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
						NativeTemplateStyle styles =
								new NativeTemplateStyle();
						styles.mainBackgroundColor = colorDrawable;
						templateView.setStyles(styles);
						templateView.setNativeAd(nativeAd);
					}
					
				})
				.build();
		adLoader.loadAd(new AdRequest.Builder().build());
		
		// The interstitial starts loading now so it may be ready by the first play request;
		// playVideo checks isLoaded before showing it.
		interstitialAd = new InterstitialAd(getActivity());
		interstitialAd.setAdUnitId(getResources().getString(R.string.admob_full_1));
		
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		
		
		context = getActivity();
		List videoList;
		// The assignment and the null check happen together: arguments mean folder mode, and no
		// arguments mean the shared all-videos list.
		if ((arguments = getArguments()) != null) {
			Context hostContext = getActivity();
			String[] projection = new String[]{
					"_id",
					"_display_name",
					"title",
					"date_added",
					"duration",
					"resolution",
					"_size",
					"_data",
					"mime_type"};
			videoList = new ArrayList();
			Context context = hostContext.getApplicationContext();
			String folderPath = arguments.getString("folder_path");
			String wildcard = "%";
			// LIKE with a trailing % matches every path that starts with the folder path,
			// including sibling folders that share the prefix. For "/sdcard/Movies" it also
			// matches "/sdcard/Movies2/a.mp4", whose parent "/sdcard/Movies2" the check below
			// rejects.
			String pathPattern = folderPath + wildcard;
			String[] selectionArgs = new String[]{pathPattern};
			// Sorted newest first by date_added, and the list keeps that order.
			Cursor cursor = context.getContentResolver().query(
					Media.EXTERNAL_CONTENT_URI,
					projection,
					"_data Like ?",
					selectionArgs, "date_added DESC");
			
			// A null cursor skips the loop and leaves an empty list.
			while (cursor != null && cursor.moveToNext()) {
				String parentPath =
						(new File(cursor.getString(cursor.getColumnIndexOrThrow
								("_data")))).getParent();
				// only videos directly inside the folder, not in its subfolders
				if (parentPath.equalsIgnoreCase(folderPath)) {
					VideoItem vi = new VideoItem();
					vi.id = Long.parseLong(cursor
							.getString(cursor.getColumnIndexOrThrow("_id")));
					vi.displayName =
							cursor.getString(cursor.getColumnIndexOrThrow
									("_display_name"));
					vi.title =
							cursor.getString(cursor.getColumnIndexOrThrow("title"));
					// MediaStore stores date_added in seconds; multiplying by 1000 gives the
					// milliseconds formatDate receives, so 86400 becomes 86400000.
					vi.dateAdded =
							Utility.formatDate(Long.parseLong(cursor
									.getString(cursor.getColumnIndexOrThrow
											("date_added"))) * 1000L);
					vi.duration =
							Utility.formatDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
					vi.resolution =
							cursor.getString(cursor.getColumnIndexOrThrow("resolution"));
					// size keeps the raw byte count, summed for the multi-selection details, while
					// sizeText is the formatted text shown for a single video.
					vi.size = Long.parseLong(cursor.getString(cursor
							.getColumnIndexOrThrow("_size")));
					vi.sizeText =
							Utility.formatSize(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow
									("_size"))), false);
					vi.path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
					vi.mimeType =
							cursor.getString(cursor.getColumnIndexOrThrow("mime_type"));
					videoList.add(vi);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		else {
			videoList = Fragment_Loader_Activity.videos;
		}
		// The same list object is handed to the adapter and kept here, so playVideo and the action
		// menu can index it with adapter positions.
		this.videos = videoList;
		adapter = new VideoListAdapter(context, videoList);
		recyclerView = rootView.findViewById(R.id.rv_videos);
		moreButton = rootView.findViewById(R.id.img_more);
		titleView = rootView.findViewById(R.id.txt_title);
		moreButton.setOnClickListener(new MoreMenuClickListener());
		LinearLayoutManager layoutManager =
				new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		// The fragment itself listens, so the gesture detector sees every touch before the rows
		// do.
		recyclerView.addOnItemTouchListener(this);
		gestureDetector =
				new GestureDetectorCompat(context, new GestureListener());
		return rootView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onPause() {
		// Finishing here runs onDestroyActionMode, so the selection is cleared whenever the
		// fragment is paused.
		if (actionMode != null) {
			actionMode.finish();
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		String folderName;
		if (arguments != null) {
			// Folder mode expects a "folder_name" argument, and its toString() becomes the title.
			folderName = arguments.get("folder_name").toString();
		}
		else {
			folderName =
					getResources().getString(nornelio.video.player.R.string.all_videos);
		}
		
		titleView.setText(folderName);
		super.onResume();
	}
	
	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		// The detector only observes. Returning false leaves the event to the RecyclerView, so
		// scrolling and flinging keep working.
		gestureDetector.onTouchEvent(e);
		return false;
	}
	
	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {
	}
	
	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
	
	/**
	 * Flips one row in the adapter's position-keyed selection map, redraws just that row and
	 * updates the action mode title with the count. Requires actionMode to be non-null. Tapping a
	 * selected position deletes its key rather than storing false.
	 */
	public final void toggleSelection(int position) {
		if (adapter.selectedItems.get(position, false)) {
			adapter.selectedItems.delete(position);
		}
		else {
			adapter.selectedItems.put(position, true);
		}
		adapter.notifyItemRangeChanged(position, 1);
		actionMode.setTitle(
				getResources().getString(nornelio.video.player.R.string.selected_count,
						adapter.getSelectedCount()));
	}
	
	/**
	 * Starts nothing for negative positions, such as the -1 onClick passes for a tap outside a
	 * row, or while the fragment is not added.
	 */
	public final void playVideo(int position) {
		if (isAdded() && position >= 0) {
			final Intent playIntent =
					new Intent(getActivity(), VideoPlayerActivity.class);
			// With a loaded ad, playback waits for the ad to close; the listener then requests the
			// next ad and starts the player. Without a loaded ad, the player starts at once.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						super.onAdClosed();
						AdRequest adRequest = new AdRequest.Builder().build();
						interstitialAd.loadAd(adRequest);
						if (videos.get(position).path != null) {
							// The player receives the whole list plus the index, so it can move
							// between videos of the same list; the cast relies on the list's
							// runtime type being Serializable.
							Bundle videoInfo = new Bundle();
							videoInfo.putInt("video_index", position);
							videoInfo.putSerializable("video_list", (Serializable)videos);
							playIntent.putExtra("video_info", videoInfo);
							startActivity(playIntent);
						}
					}
				});
			}
			else {
				// A video with a null path is not played.
				if (videos.get(position).path != null) {
					Bundle videoInfo = new Bundle();
					videoInfo.putInt("video_index", position);
					videoInfo.putSerializable("video_list", (Serializable)videos);
					playIntent.putExtra("video_info", videoInfo);
					startActivity(playIntent);
				}
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// From API level M on, each tap first checks permission to modify system settings. Without
		// it, the tap opens that settings page for this package, and nothing is played or
		// selected.
		if (VERSION.SDK_INT >= VERSION_CODES.M) {
			if (!Settings.System.canWrite(context)) {
				Intent intent =
						new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
				intent.setData(Uri.parse("package:" + context.getPackageName()));
				startActivity(intent);
			}
			else {
				int position = -1;
				// Inside selection mode a tap toggles the row instead of playing it, and
				// unselecting the last row closes the mode. invalidate makes onPrepareActionMode
				// re-check the menu for the new count.
				if (view != null && view.getId() == R.id.video_item) {
					position = recyclerView.getChildAdapterPosition(view);
					if (actionMode != null) {
						toggleSelection(position);
						actionMode.invalidate();
						if (adapter.getSelectedCount() == 0) {
							actionMode.finish();
						}
						
						return;
					}
				}
				
				// Reached for a row outside selection mode, or with -1 for any other view, which
				// playVideo ignores.
				playVideo(position);
			}
		}
		else {
			// Below API level M the permission check is skipped, but the tap is handled the same
			// way.
			int position = -1;
			if (view != null && view.getId() == R.id.video_item) {
				position = recyclerView.getChildAdapterPosition(view);
				if (actionMode != null) {
					toggleSelection(position);
					actionMode.invalidate();
					if (adapter.getSelectedCount() == 0) {
						actionMode.finish();
					}
					
					return;
				}
			}
			
			playVideo(position);
		}
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(nornelio.video.player.R.menu.menu_cab_videos, menu);
		return true;
	}
	
	/**
	 * The first item of the contextual menu is shown for exactly one selection and hidden for
	 * several; with none selected its visibility is left as it was.
	 */
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		if (adapter.getSelectedCount() == 1) {
			menu.getItem(0).setVisible(true);
			return true;
		}
		else {
			if (adapter.getSelectedCount() > 1) {
				menu.getItem(0).setVisible(false);
			}
			
			return true;
		}
	}
	
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// Snapshot of the selected positions, taken before any row is removed. SparseBooleanArray
		// keeps its keys in ascending order, so index 0 holds the lowest position.
		List positionList = new ArrayList(adapter.selectedItems.size());
		for (int index = 0; index < adapter.selectedItems.size(); index++) {
			positionList.add(Integer.valueOf(adapter.selectedItems.keyAt(index)));
		}
		switch (item.getItemId()) {
			case R.id.menu_delete:
				final Dialog dialog = new Dialog(getActivity());
				// The feature must be requested before setContentView.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_box_delete);
				// With a transparent window only the dialog layout's own background shows.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				// Not cancelable, so back presses and outside touches leave it open; only its two
				// buttons close it.
				dialog.setCancelable(false);
				dialog.show();
				TextView message =
						dialog.findViewById(nornelio.video.player.R.id.message);
				TextView title =
						dialog.findViewById(nornelio.video.player.R.id.title_text);
				title.setText(getResources()
						.getString(R.string.delete_video));
				message.setText(getResources()
						.getString(R.string.this_will_delete_video));
				final Button btnOk =
						dialog.findViewById(R.id.btn_ok);
				Button btnCancel =
						dialog.findViewById(nornelio.video.player.R.id.btn_cancel);
				btnOk.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ids are read from videos before each row is removed, and the MediaStore
						// delete starts only after confirmation, on the background task.
						List idList = new ArrayList();
						
						// highest position first so lower positions stay valid while removing
						for (int i = positionList.size() - 1; i >= 0; --i) {
							int position = ((Integer) positionList.get(i)).intValue();
							idList.add(videos.get(position).id);
							adapter.items.remove(position);
							adapter.notifyItemRangeRemoved(position, 1);
						}
						
						(new DeleteVideosTask()).execute(new List[]{idList});
						dialog.dismiss();
						mode.finish();
					}
				});
				// Cancel closes only the dialog; the selection and the action mode stay open.
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				return true;
			case R.id.menu_details:
				final Dialog detailDialog;
				Button btnOkx;
				// A single selection fills the single-video layout, and the loop below runs once
				// for that position.
				if (adapter.getSelectedCount() == 1) {
					detailDialog = new Dialog(getActivity());
					detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					detailDialog.setContentView(R.layout.dialog_box_details_video);
					detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					detailDialog.setCancelable(false);
					detailDialog.show();
					TextView videoTitle =
							detailDialog.findViewById(R.id.video_title);
					TextView videoName =
							detailDialog.findViewById(R.id.video_name);
					TextView videoPath =
							detailDialog.findViewById(R.id.video_path);
					TextView videoDateAdded =
							detailDialog.findViewById
									(nornelio.video.player.R.id.video_date_added);
					TextView videoMime =
							detailDialog.findViewById(R.id.video_mime);
					TextView videoResolution =
							detailDialog.findViewById
									(nornelio.video.player.R.id.video_resolution);
					TextView videoDuration =
							detailDialog.findViewById
									(nornelio.video.player.R.id.video_duration);
					TextView videoSize =
							detailDialog.findViewById(nornelio.video.player.R.id.video_size);
					btnOkx = detailDialog.findViewById(nornelio.video.player.R.id.btn_ok);
					
					for (int i = positionList.size() - 1; i >= 0; --i) {
						int position = ((Integer) positionList.get(i)).intValue();
						videoTitle.setText(videos.get(position).title);
						videoName.setText(videos.get(position).displayName);
						videoPath.setText(videos.get(position).path);
						videoDateAdded.setText(videos.get(position).dateAdded);
						videoMime.setText(videos.get(position).mimeType);
						videoResolution.setText(videos.get(position).resolution);
						videoDuration.setText(videos.get(position).duration);
						videoSize.setText(videos.get(position).sizeText);
					}
				}
				else {
					detailDialog = new Dialog(getActivity());
					detailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					detailDialog.setContentView(R.layout.dialog_box_details_multiple_video);
					detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					detailDialog.setCancelable(false);
					detailDialog.show();
					TextView totalSelectedView =
							detailDialog.findViewById
									(nornelio.video.player.R.id.total_selected);
					TextView sizeView =
							detailDialog.findViewById(R.id.video_size);
					btnOkx = detailDialog.findViewById(R.id.btn_ok);
					totalSelectedView.setText(String.valueOf(adapter.getSelectedCount()));
					// Sums the raw byte counts over all selected rows and formats the total once;
					// 100, 200 and 300 bytes give formatSize(600, false).
					long size = 0L;
					
					for (int i = positionList.size() - 1; i >= 0; --i) {
						int positionX = ((Integer) positionList.get(i)).intValue();
						size += videos.get(positionX).size;
					}
					
					sizeView.setText(Utility.formatSize(size, false));
				}
				
				btnOkx.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						detailDialog.dismiss();
					}
				});
				// After the dialog is shown, the switch breaks out and the method returns false,
				// whereas delete and play return true.
				break;
			case nornelio.video.player.R.id.menu_play:
				// Plays the lowest selected position through the same ad-gated path a tap uses.
				playVideo(((Integer) positionList.get(0)).intValue());
				return true;
		}
		
		return false;
	}
	
	/**
	 * Runs whenever the mode ends, whether from finish() or from the system back action. It clears
	 * every selection and redraws all rows so the highlights disappear, and nulling actionMode
	 * lets the next long press open a fresh mode.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		actionMode = null;
		adapter.selectedItems.clear();
		adapter.notifyDataSetChanged();
	}
}
