/*
 * Builds the on-video controls from a Builder and runs them off one main-thread Handler: delayed
 * message 1 hides the bars, 2 refreshes the seek bar each second and 3 clears the zoom text. Each
 * control's click calls the listener and then touched(), which pushes the hide back to three
 * seconds after the last touch. show() and hide() slide the bars, and the showing flag they drive
 * decides what a tap on the surface does and whether progress updates continue. The pause,
 * progress and playlist paths cast the listener to VideoPlayerActivity, so any other listener type
 * throws ClassCastException there.
 */
package app.media.core.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.animation.AnimationTag;
import app.ui.animation.ControlsCallback;
import app.ui.animation.SlideInListener;
import app.ui.animation.ViewSlider;

import nornelio.video.player.Activities.VideoPlayerActivity;
import nornelio.video.player.R;

/**
 * The player's controls over the video: title and lock on the top bar; seek bar, previous,
 * play/pause, next and zoom on the bottom bar. A tap on the video shows or hides them, and they
 * hide themselves a few seconds after the last touch. What the listener lacks (pause, the
 * position and the playlist) is reached through the VideoPlayerActivity that it is.
 */
public class PlayerControls {

    /**
     * What the controls call on the player.
     */
    public interface PlayerControlsListener {
        void startPlayback();

        boolean isPlaying();

        int getDuration();

        void seekTo(int position);

        void zoomSurface(String option);
    }

    /**
     * Carries the constructor's inputs; surfaceView and container are dereferenced there, so both
     * must be set, and the three enabled flags default to false, leaving those controls disabled
     * unless set.
     */
    public static class Builder {
        public final Context context;
        public final PlayerControlsListener listener;
        public String title;
        public SurfaceView surfaceView;
        public boolean playEnabled, seekEnabled, zoomEnabled;
        public ViewGroup container;

        public Builder(Context context, PlayerControlsListener listener) {
            this.context = context;
            this.listener = listener;
        }
    }

    /**
     * Hands the controls to the slide-in animation, whose end marks them as showing.
     */
    public class ControlsBinding implements ControlsCallback {
        /**
         * Lets the animation code reach the PlayerControls that owns this binding.
         */
        public final PlayerControls controls = PlayerControls.this;

        public class AutoHideTag implements AnimationTag {
            public final ControlsBinding binding = ControlsBinding.this;
        }
    }

    public PlayerControlsListener listener;
    public SeekBar seekBar;
    public ImageButton playPauseButton;
    /**
     * The button shows the action a tap performs: the play icon while paused, the pause icon while
     * playing.
     */
    public int playIcon = R.drawable.ic_play, pauseIcon = R.drawable.ic_pause;
    public boolean locked, showing;
    // 1 hides the controls, 2 updates the seek bar while they show, 3 hides the zoom text
    public Handler handler;
    public View topBar, bottomBar, buttons;
    public TextView titleView, zoomText;
    public Button lockButton;
    /**
     * One binding, made with the object, is handed to every slide-in that show() starts.
     */
    public ControlsBinding binding = new ControlsBinding();

    public PlayerControls(Builder builder) {
        listener = builder.listener;
        // Inflated against the container for its layout params but not attached by the inflater,
        // then added by hand, so the controls always sit in that container.
        View root = LayoutInflater.from(builder.context).inflate(R.layout.player_controls, builder.container, false);
        builder.container.addView(root);
        topBar = root.findViewById(R.id.top_bar);
        bottomBar = root.findViewById(R.id.bottom_bar);
        buttons = root.findViewById(R.id.buttons);
        titleView = root.findViewById(R.id.video_title);
        zoomText = root.findViewById(R.id.zoom_text);
        seekBar = root.findViewById(R.id.seek_bar);
        playPauseButton = root.findViewById(R.id.btn_play_pause);
        lockButton = root.findViewById(R.id.btn_lock);
        View previous = root.findViewById(R.id.btn_previous), next = root.findViewById(R.id.btn_next);
        View zoomIn = root.findViewById(R.id.btn_zoom_in), zoomOut = root.findViewById(R.id.btn_zoom_out);
        // Bound to the main looper so the delayed messages run on the UI thread, where the views
        // may be changed.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    hide();
                } else if (msg.what == 2) {
                    updateProgress();
                } else if (msg.what == 3) {
                    zoomText.setVisibility(View.GONE);
                }
            }
        };
        setVideoTitle(builder.title);
        playPauseButton.setEnabled(builder.playEnabled);
        seekBar.setEnabled(builder.seekEnabled);
        zoomIn.setEnabled(builder.zoomEnabled);
        zoomOut.setEnabled(builder.zoomEnabled);

        // showing turns false as soon as a hide slide starts, so a second tap during that slide
        // already brings the bars back.
        builder.surfaceView.setOnClickListener(v -> {
            if (showing) {
                hide();
            } else {
                show();
            }
        });
        playPauseButton.setOnClickListener(v -> {
            // The icon follows the new state at once; show() sets it again from isPlaying() later.
            if (listener.isPlaying()) {
                ((VideoPlayerActivity) listener).mediaPlayer.pause();
                playPauseButton.setImageResource(playIcon);
            } else {
                listener.startPlayback();
                playPauseButton.setImageResource(pauseIcon);
            }
            touched();
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser skips the setProgress calls made by updateProgress, which would
                // otherwise seek back to the position just read; a drag seeks at every step, in
                // the same units as getCurrentPosition.
                if (fromUser) {
                    listener.seekTo(progress);
                    touched();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // move keeps to the playlist's bounds, so previous on the first item and next on the last
        // do nothing but restart the hide delay.
        previous.setOnClickListener(v -> move(-1));
        next.setOnClickListener(v -> move(1));
        zoomIn.setOnClickListener(v -> {
            listener.zoomSurface("z_in");
            touched();
        });
        zoomOut.setOnClickListener(v -> {
            listener.zoomSurface("z_out");
            touched();
        });
        // while locked only the lock button shows, so nothing else can be touched
        lockButton.setOnClickListener(v -> {
            locked = !locked;
            lockButton.setText(locked ? R.string.unlock : R.string.lock);
            // INVISIBLE rather than GONE keeps the views' layout space, so the bottom bar keeps
            // its height while locked.
            seekBar.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
            buttons.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
            touched();
        });
    }

    /**
     * Makes the bars visible and slides them in; the end of the slide marks them as showing and
     * starts the seek bar updates.
     */
    public void show() {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        // The icon is refreshed from the player here, as its state may have changed while the bars
        // were hidden.
        playPauseButton.setImageResource(listener.isPlaying() ? pauseIcon : playIcon);
        topBar.getViewTreeObserver().addOnPreDrawListener(new SlideInListener(new ViewSlider(topBar), binding));
        // a layout pass runs the pre-draw even when the bars were already visible, slid out
        topBar.requestLayout();
        touched();
    }

    /**
     * Slides the bars out; showing ends as the slide starts.
     */
    public void hide() {
        // Each bar slides off its own edge by its height over 300 ms: the top bar up by a negative
        // offset, the bottom bar down. No progress message is removed here; updateProgress stops
        // rescheduling itself once showing is false.
        for (View bar : new View[]{topBar, bottomBar}) {
            ViewSlider.SlideAnimator slide = new ViewSlider.SlideAnimator(new ViewSlider(bar));
            slide.startAction = () -> showing = false;
            slide.animator.translationY(bar == topBar ? -bar.getHeight() : bar.getHeight()).setDuration(300L);
        }
    }

    /**
     * Restarts the delay after which the controls hide.
     */
    public void touched() {
        // Removing first leaves one pending hide: touches at 0 s and 2 s hide the controls at 5 s,
        // not 3 s.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * Sets the seek bar from the position, again each second while the controls show.
     */
    public void updateProgress() {
        MediaPlayer mediaPlayer = ((VideoPlayerActivity) listener).mediaPlayer;
        // With showing false or no player, the chain of message 2 ends, since nothing is sent
        // again.
        if (showing && mediaPlayer != null) {
            // The max is reset on every tick so a newly loaded item's duration takes effect.
            seekBar.setMax(listener.getDuration());
            seekBar.setProgress(mediaPlayer.getCurrentPosition());
            // one chain of updates, however often the controls slide in
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 1000);
        }
    }

    /**
     * Moves by step in the playlist and loads that item; nothing past either end.
     */
    public void move(int step) {
        VideoPlayerActivity player = (VideoPlayerActivity) listener;
        int index = player.currentIndex + step;
        // Example: with three items and currentIndex 2, a step of 1 gives 3, which fails index <
        // size, so nothing loads; currentIndex changes only when loadCurrent gets a valid
        // position.
        if (index >= 0 && index < player.playlist.size()) {
            player.currentIndex = index;
            player.loadCurrent();
        }
        touched();
    }

    public void setVideoTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Shows the zoom text for a second.
     */
    public void showZoomText(String text) {
        zoomText.setText(text);
        zoomText.setVisibility(View.VISIBLE);
        // Removing first keeps the text up a full second after the last call, however often zoom
        // is pressed.
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 1000);
    }
}
