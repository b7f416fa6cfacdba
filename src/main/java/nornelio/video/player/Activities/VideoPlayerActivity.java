/*
 * Plays one video at a time from a playlist in a full screen MediaPlayer drawn on a resizable
 * surface, with PlayerControls for play, seek and zoom. onCreate resolves the URI, either from a
 * bundled playlist and index or from the intent data, and registers for surface events.
 * surfaceCreated then builds the player through preparePlayer, or resumes it when the surface
 * comes back. preparePlayer releases any old player first, creates the controls on the first call
 * and resets them later. onPrepared starts playback, locks the orientation and shows the controls.
 * Back press, surface loss and destroy free the player, and player queries and commands do nothing
 * or return 0 or false while no player exists.
 */
package nornelio.video.player.Activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ui.animation.Dimensions;
import app.ui.animation.FileUris;
import app.media.model.VideoItem;
import app.media.core.player.PlayerControls;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nornelio.video.player.R;
import nornelio.video.player.Utils.Utility;
import nornelio.video.player.VideoPlayer.ResizeSurfaceView;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, PlayerControls.PlayerControlsListener {
    public MediaPlayer mediaPlayer;
    public ResizeSurfaceView surfaceView;
    public RelativeLayout container;
    public ProgressBar loadingBar;
    /**
     * videoWidth and videoHeight stay 0 until onPrepared sets them, and the resize handlers skip
     * their work until then.
     */
    public int currentIndex, videoWidth, videoHeight;
    /**
     * fitMode is read by onConfigurationChanged and zoomSurface; the value "Stretch" makes
     * zoomSurface start from stretched dimensions.
     */
    public String videoPath, videoTitle, fitMode = "Fit Screen";
    public List<VideoItem> playlist = new ArrayList<>();
    public Uri videoUri, uri;
    public PlayerControls controller;
    /**
     * Set when playback reaches the end; onPrepared and startPlayback clear it.
     */
    public boolean completed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);

        surfaceView = findViewById(R.id.videoSurface);
        container = findViewById(R.id.video_container);
        loadingBar = findViewById(R.id.loading);

        // A bundle with video_list and video_index selects an entry from a playlist. Without it,
        // the intent's data URI is played and playlist stays empty.
        Bundle bundle = getIntent().getBundleExtra("video_info");
        if (bundle != null) {
            // video list from the bundle
            playlist = (List<VideoItem>) bundle.getSerializable("video_list");
            // it takes the current index of the video
            currentIndex = bundle.getInt("video_index");
            // video path from the list
            videoPath = playlist.get(currentIndex).path;
            // video title from the list
            videoTitle = playlist.get(currentIndex).title;

            // if there's no video path, goes back
            if (videoPath == null || videoPath.equals("")) {
                // Returns at once, so no surface callback is registered and nothing is prepared.
                finish();
                return;
            }
            // video URI that can be called by the MediaPlayer
            uri = FileUris.getUri(this, new File(videoPath));
        } else {
            // sets video uri with the video card callback
            uri = getIntent().getData();
        }
        // sets video URI to the desired one
        videoUri = uri;
        // hook for surface destroy / restart events of the video
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    public void onBackPressed() {
        // While the controls are locked, back press does nothing. Otherwise the player is stopped,
        // released and nulled along with controller before finishing, so the later
        // surfaceDestroyed and onDestroy find no player to release.
        if (controller != null && !controller.locked) {
            // releases the player, and calls the back press method
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            controller = null;
            super.onBackPressed();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resetting the seek bar, icon and position to 0 makes the next play start from the
        // beginning.
        completed = true;
        // callback when the video reaches its end,
        // sets the seek bar to zero
        controller.seekBar.setProgress(0);
        // sets the image of the play/pause button
        controller.playPauseButton.setImageResource(controller.playIcon);
        controller.listener.seekTo(0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Skipped until onPrepared has recorded the video size; resizes against the screen size in
        // pixels using the chosen fitMode.
        if (videoWidth > 0 && videoHeight > 0) {
            // When configuration changes, the surface is resized to the new screen size
            surfaceView.adjustSize(Utility.getScreenWidth(this, "pixel"), Utility.getScreenHeight(this, "pixel"), videoWidth, videoHeight, fitMode);
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingBar.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        completed = false;
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
        // A wider than tall video locks landscape; square or taller locks portrait. Example:
        // 1920×1080 goes landscape and 1080×1080 goes portrait.
        if (videoWidth > videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Playback starts as soon as the player is prepared, and the controls are shown over it.
        mediaPlayer.start();
        controller.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reaching the activity are not consumed here.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Ignores size changes until onPrepared has stored a size; the resize uses the container's
        // size and always Fit Screen, not fitMode.
        if (videoHeight <= 0 || videoWidth <= 0) {
            return;
        }
        surfaceView.adjustSize(container.getWidth(), container.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), "Fit Screen");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first creation builds the player. A later one, after surfaceDestroyed paused it,
        // attaches the new surface and resumes playback.
        if (mediaPlayer == null) {
            preparePlayer();
        } else {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no controller the player is released; otherwise it is only paused so surfaceCreated
        // can resume it, and onDestroy releases it.
        if (controller == null) {
            releasePlayer();
        } else if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Switches to the playlist entry at currentIndex, which the caller sets first; it needs a
     * playlist and an existing controller, since the title is pushed to the controls before
     * preparePlayer.
     */
    public final void loadCurrent() {
        videoPath = playlist.get(currentIndex).path;
        videoTitle = playlist.get(currentIndex).title;
        videoUri = FileUris.getUri(this, new File(videoPath));

        controller.setVideoTitle(videoTitle);
        preparePlayer();
    }

    public int getDuration() {
        // Returns 0 while no player exists, just as isPlaying returns false.
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }

        return 0;
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }

        return false;
    }

    public final void preparePlayer() {
        // Any previous player is released first, so at most one MediaPlayer is held at a time.
        releasePlayer();

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);

        // If media controller was not initialized
        if (controller == null) {
            // Create an instance of the media controller
            PlayerControls.Builder builder = new PlayerControls.Builder(this, this);
            builder.title = videoTitle;
            builder.surfaceView = surfaceView;
            builder.playEnabled = true;
            builder.seekEnabled = true;
            builder.zoomEnabled = true;
            // The controls attach to the videoSurfaceContainer view, not to video_container.
            builder.container = findViewById(R.id.videoSurfaceContainer);
            controller = new PlayerControls(builder);
        } else {
            // Reset controller if new video is loaded
            controller.seekBar.setProgress(0);
            controller.playPauseButton.setImageResource(controller.playIcon);
            controller.listener.seekTo(0);
        }

        // Stays visible until onPrepared hides it, or until the failure branch below hides it.
        loadingBar.setVisibility(View.VISIBLE);

        // prepare runs synchronously on this thread. If setting the source or preparing throws,
        // the bar is hidden and a toast is shown, and the listeners and display below are still
        // set.
        try {
            mediaPlayer.setDataSource(this, videoUri);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            loadingBar.setVisibility(View.GONE);
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
        }

        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // Bind media player with surface_video view
        mediaPlayer.setDisplay(surfaceView.getHolder());
    }

    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Resets before releasing, then nulls the field, so repeated calls do nothing and the next
     * surfaceCreated prepares a new player.
     */
    public final void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Clears completed so a resume after the end counts as playing again.
     */
    public void startPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            completed = false;
        }
    }

    /**
     * Grows the surface by 60 px for "z_in" and shrinks it by 60 px for any other option, along
     * the width for a wider than tall video and the height otherwise. The other side is derived
     * from the aspect ratio, and the new size applies only within the surface's min and max
     * bounds.
     */
    public void zoomSurface(String option) {
        if (mediaPlayer != null) {
            ResizeSurfaceView resizeSurfaceView = this.surfaceView;
            float currentLandscapeWidth = Utility.getScreenWidth(this, "pixel");
            float currentLandscapeHeight = Utility.getScreenHeight(this, "pixel");
            int videoW = mediaPlayer.getVideoWidth();
            int videoH = mediaPlayer.getVideoHeight();
            String wantedSize = this.fitMode;
            float ratio = resizeSurfaceView.getAspectRatio(videoW, videoH);
            DisplayMetrics metrics = resizeSurfaceView.getContext().getResources().getDisplayMetrics();
            int winH = metrics.heightPixels;
            int winW = metrics.widthPixels;
            ResizeSurfaceView sV = resizeSurfaceView;
            ViewGroup.LayoutParams layoutParams = sV.getLayoutParams();
            // In Stretch mode the first zoom starts from the stretched size and marks the surface
            // as stretched; later zooms start from currentWidth and currentHeight.
            if (wantedSize == "Stretch" && !sV.stretched) {
                Dimensions d = sV.calculateDimensions(currentLandscapeWidth, currentLandscapeHeight, videoW, videoH, "Stretch", true);
                layoutParams.height = d.height;
                layoutParams.width = d.width;
                sV.stretched = true;
            } else {
                layoutParams.height = sV.currentHeight;
                layoutParams.width = sV.currentWidth;
            }

            // Example for a wide video in a window at least as tall as it is wide, with ratio 2.0:
            // width 1000 becomes 1060 and height 1060 / 2.0 = 530. In a wider window the height
            // would be 1060 * 2.0 = 2120.
            if (option == "z_in") {
                // Increase size of surfaceView

                if (videoW > videoH) {
                    layoutParams.width += 60;
                    layoutParams.height = winH >= winW ? (int) (layoutParams.width / ratio) : (int) (layoutParams.width * ratio);

                } else {
                    layoutParams.height += 60;
                    layoutParams.width = winW > winH ? (int) (layoutParams.height / ratio) : (int) (layoutParams.height * ratio);
                }
            } else {
                // Decrease size of surfaceView
                if (videoW > videoH) {
                    layoutParams.width -= 60;
                    layoutParams.height = winH >= winW ? (int) (layoutParams.width / ratio) : (int) (layoutParams.width * ratio);
                } else {
                    layoutParams.height -= 60;
                    layoutParams.width = winW > winH ? (int) (layoutParams.height / ratio) : (int) (layoutParams.height * ratio);
                }
            }

            // applies the new size only within the allowed bounds
            if (layoutParams.height <= sV.maxHeight && layoutParams.height >= sV.minHeight && layoutParams.width <= sV.maxWidth && layoutParams.width >= sV.minWidth) {
                sV.currentHeight = layoutParams.height;
                sV.currentWidth = layoutParams.width;

                DisplayMetrics m = sV.getContext().getResources().getDisplayMetrics();
                winW = m.widthPixels;
                winH = m.heightPixels;

                // The 100% dimensions serve as the base for the zoom percentage.
                Dimensions n = sV.calculateDimensions(currentLandscapeWidth, currentLandscapeHeight, videoW, videoH, "100%", false);
                // Uses the height ratio when video and window orientations differ, and the width
                // ratio otherwise. The division is integer, so a width of 1500 against a base of
                // 1000 gives 150.
                sV.zoomPercentage = videoW > videoH && winW <= winH || videoW <= videoH && winW > winH ? (sV.currentHeight * 100) / n.height : (sV.currentWidth * 100) / n.width;
                sV.setLayoutParams(layoutParams);
                // The surface buffer stays at the video's own size while the view's size changes.
                sV.getHolder().setFixedSize(videoW, videoH);
                sV.setVisibility(View.VISIBLE);
            }

            // The percentage is shown after every zoom request, even when the new size was out of
            // bounds.
            controller.showZoomText(surfaceView.getZoomPercentage() + "%");
        }
    }
}
