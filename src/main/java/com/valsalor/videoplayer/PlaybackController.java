/*
 * Overlays player controls on a container above the video surface and keeps them in step with the
 * player, which it reaches through Listener. Builder gathers the title, surface and gesture
 * switches, and build inflates the layout and wires every button and touch handler. A main-looper
 * Handler drives two jobs: a progress refresh that reposts itself each second, and a delayed
 * hiding of the brightness and volume boxes. Touches go to a pinch detector first and to
 * GestureListener only outside a pinch, and GestureListener calls back into the GestureCallback
 * methods here. The activity calls reset before each new video, onPlaybackStarted or resumeFrom to
 * restart the refresh, and handleBackPressed to stop it.
 */
package com.valsalor.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * On-screen controls over the video surface: title, close, scale mode, rotate, seek bar with
 * times, previous, play/pause, next and audio track. A tap toggles the bars, a horizontal swipe
 * seeks, a vertical swipe sets the brightness (left half) or the volume (right half), a pinch
 * zooms the surface. The player is driven only through Listener and the activity's public
 * playPreviousVideo, playNextVideo and showAudioTrackDialog.
 */
public class PlaybackController implements GestureCallback {

    /**
     * The modes VMX_ResizeSurfaceView compares by reference, in the order the scale button cycles
     * them.
     */
    private static final String[] SCALE_MODES = {"Fit Screen", "Stretch", "100%"};
    /**
     * Milliseconds one horizontal swipe event moves the position.
     */
    private static final int SEEK_STEP = 1000;

    private final Activity activity;
    private final Listener listener;
    private final VMX_ResizeSurfaceView surfaceView;
    private final boolean volumeGestureEnabled;
    private final boolean brightnessGestureEnabled;
    private final View topBar;
    private final View bottomBar;
    private final View brightnessBox;
    private final View volumeBox;
    private final TextView titleView;
    private final TextView currentTime;
    private final TextView totalTime;
    private final SeekBar seekBar;
    private final Button playButton;
    private final Button scaleButton;
    private final Button audioButton;
    private final VMX_VerticalProgressBar brightnessBar;
    private final VMX_VerticalProgressBar volumeBar;
    private final AudioManager audioManager;
    /**
     * Posted tasks touch views, so they run on the main thread whatever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Both tasks are kept as fields because removeCallbacks matches by identity; a fresh method
     * reference at each call could be a different object and would not be removed.
     */
    private final Runnable progressUpdate = this::updateProgress;
    private final Runnable hideLevels = this::hideLevels;
    /**
     * Starts false; the constructor's first toggleControls flips it to true so the bars fade in.
     */
    private boolean showing;
    /**
     * Index into SCALE_MODES of the last mode sent; the first press moves it from 0 to 1,
     * "Stretch".
     */
    private int scaleModeIndex;
    /**
     * Levels read at ACTION_DOWN; each vertical swipe event adds its distance to these and not to
     * the last value set, so the events of one swipe do not compound.
     */
    private float gestureStartBrightness;
    private int gestureStartVolume;

    private PlaybackController(Builder builder, ViewGroup container) {
        activity = builder.activity;
        listener = builder.listener;
        surfaceView = builder.surfaceView;
        volumeGestureEnabled = builder.volumeGestureEnabled;
        brightnessGestureEnabled = builder.brightnessGestureEnabled;
        // Fetched before the views because the volume bar's maximum below is read from it.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        // Inflated without attaching so the container's layout params are used, then added after
        // the container's existing children, so it draws over them.
        View root = LayoutInflater.from(activity).inflate(R.layout.playback_controller, container, false);
        container.addView(root);
        topBar = root.findViewById(R.id.controller_top);
        bottomBar = root.findViewById(R.id.controller_bottom);
        brightnessBox = root.findViewById(R.id.controller_brightness_box);
        volumeBox = root.findViewById(R.id.controller_volume_box);
        titleView = root.findViewById(R.id.controller_title);
        currentTime = root.findViewById(R.id.controller_time_current);
        totalTime = root.findViewById(R.id.controller_time_total);
        seekBar = root.findViewById(R.id.controller_seek);
        playButton = root.findViewById(R.id.controller_play);
        scaleButton = root.findViewById(R.id.controller_scale);
        audioButton = root.findViewById(R.id.controller_audio);
        brightnessBar = root.findViewById(R.id.controller_brightness);
        volumeBar = root.findViewById(R.id.controller_volume);
        // Same scale as the stream volume, so setProgress(volume) in onVerticalSwipe needs no
        // conversion; with a maximum of 15, volume 8 fills a bit over half.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        titleView.setText(builder.title);

        root.findViewById(R.id.controller_close).setOnClickListener(v -> listener.onClose());
        root.findViewById(R.id.controller_rotate).setOnClickListener(v -> listener.toggleOrientation());
        // player() casts the activity, so these buttons work only when the builder was given a
        // VMX_VideoPlayerActivity.
        root.findViewById(R.id.controller_previous).setOnClickListener(v -> player().playPreviousVideo());
        root.findViewById(R.id.controller_next).setOnClickListener(v -> player().playNextVideo());
        audioButton.setOnClickListener(v -> player().showAudioTrackDialog());
        playButton.setOnClickListener(v -> togglePlayPause());
        scaleButton.setOnClickListener(v -> nextScaleMode());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // updateProgress also moves the bar through setProgress, with fromUser false;
                // without this check every refresh would seek to the position it just read.
                if (fromUser) {
                    listener.seekTo(progress);
                    // The time text follows the thumb at once instead of waiting for the next
                    // one-second refresh.
                    currentTime.setText(FormatUtils.formatDuration("" + progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });

        // GestureListener turns raw events into the swipe and tap calls of this class.
        final GestureDetector gestures = new GestureDetector(activity, new GestureListener(activity, this));
        final ScaleGestureDetector pinch = new ScaleGestureDetector(activity,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // The factor is the change since the last event, for example 1.05 for a 5%
                        // spread, so zoom compounds over one pinch.
                        zoom(detector.getScaleFactor());
                        return true;
                    }
                });
        // The overlay takes every touch; onTouch always returns true, so views beneath never see
        // them.
        root.setOnTouchListener((v, event) -> onTouch(event, gestures, pinch));

        // The next video starts from the brightness kept by the last swipe (101: none kept yet).
        float keptBrightness = BrightnessPrefs.getBrightness(activity);
        if (keptBrightness != 101) {
            // Applied to the window here so a new player screen opens at the last swiped level.
            applyBrightness(keptBrightness);
        }
        // The bars start hidden (alpha 0 in the layout) and fade in once drawn.
        ViewAnimator.of(bottomBar).whenDrawn(animator -> toggleControls());
    }

    private VMX_VideoPlayerActivity player() {
        return (VMX_VideoPlayerActivity) activity;
    }

    private boolean onTouch(MotionEvent event, GestureDetector gestures, ScaleGestureDetector pinch) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Swipe distances are measured from the gesture's start, so the levels are too.
            gestureStartBrightness = currentBrightness();
            gestureStartVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // A new touch within the hide delay keeps the boxes up.
            handler.removeCallbacks(hideLevels);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // The boxes shown by a vertical swipe vanish one second after the finger lifts, unless
            // another touch starts first.
            handler.postDelayed(hideLevels, 1000);
        }
        pinch.onTouchEvent(event);
        // During a two-finger pinch the gesture detector gets nothing, so the pinch is not also
        // read as a swipe or a tap.
        if (!pinch.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Brightness in percent: the window's own, else the system setting (0 to 255).
     */
    private float currentBrightness() {
        // A negative screenBrightness (the default, -1) means the window follows the system, so
        // the system value is scaled instead: 255 gives 100, the fallback 128 gives about 50.2.
        float window = activity.getWindow().getAttributes().screenBrightness;
        return window >= 0 ? window * 100 : Settings.System.getInt(activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 128) * 100f / 255;
    }

    private void applyBrightness(float percent) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // Window brightness runs from 0 to 1: 65 percent becomes 0.65.
        attributes.screenBrightness = percent / 100;
        activity.getWindow().setAttributes(attributes);
        // The cast truncates, so 50.2 shows as 50.
        brightnessBar.setProgress((int) percent);
    }

    private void hideLevels() {
        brightnessBox.setVisibility(View.GONE);
        volumeBox.setVisibility(View.GONE);
    }

    /**
     * Scales the surface by factor, kept within the pinch-zoom limits that
     * VMX_ResizeSurfaceView.updateDimensions sets once the video size is known.
     */
    private void zoom(float factor) {
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        // No change while the max width is negative or the surface has no size, which also keeps
        // the divisions below from dividing by zero.
        if (surfaceView.getMaxWidth() < 0 || width == 0 || height == 0) {
            return;
        }
        // Worked case: surface 1000x500, max 1500x900, min 500x250 and factor 2 give min(2, 1.5,
        // 1.8) = 1.5, then max(1.5, 0.5, 0.5) = 1.5, so 1500x750; both sides share one factor,
        // keeping the aspect ratio.
        float scale = Math.min(factor, Math.min(surfaceView.getMaxWidth() / (float) width,
                surfaceView.getMaxHeight() / (float) height));
        // The minimum is applied second, so where the limits conflict the minimum wins.
        scale = Math.max(scale, Math.max(surfaceView.getMinWidth() / (float) width,
                surfaceView.getMinHeight() / (float) height));
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = (int) (width * scale);
        params.height = (int) (height * scale);
        surfaceView.setLayoutParams(params);
    }

    private void nextScaleMode() {
        // Wraps after the last mode: 2 + 1 = 3, and 3 % 3 = 0, back to "Fit Screen".
        scaleModeIndex = (scaleModeIndex + 1) % SCALE_MODES.length;
        scaleButton.setText(SCALE_MODES[scaleModeIndex]);
        // The array element itself is passed, not an equal string, so the reference comparison in
        // VMX_ResizeSurfaceView holds.
        listener.onScaleModeChanged(SCALE_MODES[scaleModeIndex]);
    }

    /**
     * Shows the position, duration and play state, then again every second until the activity
     * finishes, the next video is loaded (reset) or handleBackPressed stops it.
     */
    private void updateProgress() {
        int position = listener.getCurrentPosition();
        int duration = listener.getDuration();
        // The maximum is set first because SeekBar clamps progress to its current maximum; a
        // longer new video would otherwise be cut at the old length.
        seekBar.setMax(duration);
        seekBar.setProgress(position);
        // The buffer percentage becomes milliseconds: duration 200000 at 50 percent marks 100000.
        seekBar.setSecondaryProgress(duration * listener.getBufferPercentage() / 100);
        currentTime.setText(FormatUtils.formatDuration("" + position));
        totalTime.setText(FormatUtils.formatDuration("" + duration));
        playButton.setText(listener.isPlaying() ? R.string.controller_pause : R.string.controller_play);
        // Removing first keeps a single refresh chain, since togglePlayPause, swipes and
        // resumeFrom also call this while one is already pending.
        handler.removeCallbacks(progressUpdate);
        // A finishing activity ends the chain here, even if handleBackPressed was never called.
        if (!activity.isFinishing()) {
            handler.postDelayed(progressUpdate, 1000);
        }
    }

    /**
     * Clears the previous video's progress before the next one is prepared; the updates start
     * again with onPlaybackStarted.
     */
    public void reset() {
        handler.removeCallbacks(progressUpdate);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        currentTime.setText(FormatUtils.formatDuration("0"));
        totalTime.setText(FormatUtils.formatDuration("0"));
        playButton.setText(R.string.controller_play);
        // Hides the audio button until the new video's track count is set.
        setAudioTrackCount(0);
    }

    public void setVideoTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Slides the top and bottom bars out of the screen or back in.
     */
    public void toggleControls() {
        // Flipped before the animation is built so the lambdas and the targets below read the new
        // state.
        showing = !showing;
        EndListener hideWhenDone = () -> {
            // Read when the animation ends: if a tap showed the bars again meanwhile, they stay
            // visible.
            if (!showing) {
                topBar.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
            }
        };
        // Moving by its own height puts the top bar just above the screen and the bottom bar just
        // below it, while alpha fades them, each over 250 ms.
        ViewAnimator.of(topBar).animate()
                .setStartListener(() -> {
                    // The bars are made visible before they slide in, since a hiding pass left
                    // them INVISIBLE.
                    if (showing) {
                        topBar.setVisibility(View.VISIBLE);
                        bottomBar.setVisibility(View.VISIBLE);
                    }
                })
                .translateY(showing ? 0 : -topBar.getHeight()).alpha(showing ? 1 : 0).setDuration(250)
                .then(bottomBar)
                .setEndListener(hideWhenDone)
                .translateY(showing ? 0 : bottomBar.getHeight()).alpha(showing ? 1 : 0).setDuration(250);
    }

    /**
     * Plays from the start again once playback has completed.
     */
    public void togglePlayPause() {
        if (listener.isPlaying()) {
            listener.pause();
        } else {
            // Playing again after completion begins at 0, not at the end.
            if (listener.isPlaybackCompleted()) {
                listener.seekTo(0);
            }
            listener.start();
        }
        // Refreshes the play button text at once and restarts the one-second refresh.
        updateProgress();
    }

    /**
     * The track dialog paused playback; a chosen track plays on.
     */
    public void onAudioTrackChanged() {
        // Does nothing when playback already runs, so choosing a track never pauses it.
        if (!listener.isPlaying()) {
            togglePlayPause();
        }
    }

    public void resumeFrom(long position) {
        // Seeks before starting so playback begins at the saved position rather than at 0.
        listener.seekTo((int) position);
        listener.start();
        updateProgress();
    }

    /**
     * Stops the progress updates. Nothing on the controller takes the back press, so it returns
     * false and the activity saves the position and releases the player.
     */
    public boolean handleBackPressed() {
        // Both tasks are removed so no posted code touches the views after the activity releases
        // the player.
        handler.removeCallbacks(progressUpdate);
        handler.removeCallbacks(hideLevels);
        return false;
    }

    public void onPlaybackStarted() {
        // Starts the one-second refresh for the newly prepared video.
        updateProgress();
    }

    /**
     * The audio-track button is shown only when there is a choice.
     */
    public void setAudioTrackCount(int count) {
        // 0 or 1 track hides the button; 2 or more show it.
        audioButton.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHorizontalSwipe(boolean forward) {
        // One event moves 1000 ms: at 500 ms a backward step gives -500, clamped to 0; near the
        // end a forward step is clamped to the duration.
        int position = listener.getCurrentPosition() + (forward ? SEEK_STEP : -SEEK_STEP);
        listener.seekTo(Math.max(0, Math.min(listener.getDuration(), position)));
        updateProgress();
    }

    @Override
    public void onVerticalSwipe(float distance, int side) {
        // Each half needs its builder switch; a swipe on a disabled side does nothing.
        if (side == 1 && brightnessGestureEnabled) {
            // Start 40 percent and a quarter-screen upward swipe (0.25) give 65; the result is
            // kept between 1 and 100, so the floor is 1, not 0.
            float brightness = Math.max(1, Math.min(100, gestureStartBrightness + distance * 100));
            applyBrightness(brightness);
            // Saved on every event, so the last value is what the next controller applies in its
            // constructor.
            BrightnessPrefs.setBrightness(activity, brightness);
            brightnessBox.setVisibility(View.VISIBLE);
        } else if (side == 2 && volumeGestureEnabled) {
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Distance is scaled to volume steps and rounded: maximum 15, start 5 and a swipe of
            // 0.2 give 5 + 3 = 8; a downward swipe lowers it, clamped at 0.
            int volume = Math.max(0, Math.min(max, gestureStartVolume + Math.round(distance * max)));
            // Flags 0: no system volume panel and no sound.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            volumeBar.setProgress(volume);
            volumeBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTap() {
        toggleControls();
    }

    /**
     * The player's side of the controller.
     */
    public interface Listener {
        void pause();

        boolean isPlaybackCompleted();

        void onClose();

        void toggleOrientation();

        /**
         * Used as the seek bar's maximum and as the upper clamp of a swipe seek.
         */
        int getDuration();

        void onScaleModeChanged(String newMode);

        void seekTo(int milliseconds);

        void start();

        boolean isPlaying();

        int getCurrentPosition();

        /**
         * Read as 0 to 100 and scaled by the duration for the secondary progress.
         */
        int getBufferPercentage();
    }

    /**
     * Both gestures stay off and the title null unless set; zoom reads the surface's size and
     * limits, so pinch needs setSurfaceView before build.
     */
    public static class Builder {
        private final Activity activity;
        private final Listener listener;
        private String title;
        private VMX_ResizeSurfaceView surfaceView;
        private boolean volumeGestureEnabled;
        private boolean brightnessGestureEnabled;

        public Builder(Activity activity, Listener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSurfaceView(VMX_ResizeSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder setVolumeGestureEnabled(boolean enabled) {
            this.volumeGestureEnabled = enabled;
            return this;
        }

        public Builder setBrightnessGestureEnabled(boolean enabled) {
            this.brightnessGestureEnabled = enabled;
            return this;
        }

        /**
         * Adds the controller's views to container, above the surface, and returns it.
         */
        public PlaybackController build(ViewGroup container) {
            return new PlaybackController(this, container);
        }
    }
}
