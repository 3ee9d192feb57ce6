/*
 * Full-screen player that plays either a list of VideoItem entries passed in the "video_info"
 * bundle or a single Uri from the intent data. Playback begins when the surface is created:
 * startPlayback makes a new MediaPlayer, builds the PlaybackController once and prepares
 * synchronously. onPrepared then starts the video, picks an orientation, may offer to resume and
 * reports the audio track count. The controller drives the player back through the Listener
 * methods, and videoList with currentIndex decide which item plays next or previous. Positions are
 * saved to PlaybackPrefs by video id when switching videos or leaving with back, and a granted
 * phone-state permission lets a call pause playback.
 */
package com.valsalor.videoplayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VMX_VideoPlayerActivity extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        PlaybackController.Listener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener{

    PlaybackController playbackController;
    MediaPlayer mediaPlayer;
    AlertDialog audioTrackDialog;

    /**
     * Rebuilt each time the track dialog opens; a dialog row's position indexes this list, and
     * each entry holds that track's position in getTrackInfo().
     */
    ArrayList<AudioTrack> audioTracks = new ArrayList<>();
    VMX_ResizeSurfaceView surfaceView;
    private View videoContainer;
    private View loadingView;
    /**
     * Set by onCompletion and cleared by start and onPrepared; the controller reads it through
     * isPlaybackCompleted.
     */
    private boolean playbackCompleted;
    /**
     * videoHeight and videoWidth are stored in onPrepared; while either is 0,
     * onConfigurationChanged and onVideoSizeChanged skip relayout.
     */
    private int videoHeight;
    private String videoPath;
    private String videoTitle;
    private int videoWidth;
    private Uri videoUri;
    /**
     * Position in videoList of the playing item; it is -1 only briefly inside playNextVideo while
     * wrapping to the start.
     */
    private int currentIndex;
    /**
     * Scale mode passed to surfaceView.applyLayout; the controller changes it through
     * onScaleModeChanged.
     */
    private String scaleMode = "Fit Screen";
    /**
     * Stays empty when the activity opens with a bare Uri, which turns off next, previous and the
     * resume prompt.
     */
    private List<VideoItem> videoList = new ArrayList<>();

    /**
     * Cancel handler for the track dialog; showAudioTrackDialog paused a playing video, so a
     * player that is not playing is toggled back on.
     */
    private void resumeAfterTrackDialog(final DialogInterface dialog) {
        if (null != mediaPlayer) {
            if (!mediaPlayer.isPlaying()) {
                playbackController.togglePlayPause();
            }
        }
    }


    /**
     * Needs a valid currentIndex; the item's path goes through FileUtils to a Uri, and playback
     * restarts from scratch with the controller showing the new title.
     */
    private void loadCurrentVideo() {
        // Saving history to preferences
        PlaybackPrefs.setPlayed(this, true, "" + videoList.get(currentIndex).getVideoId());
        videoPath = videoList.get(currentIndex).getPath();
        videoTitle = videoList.get(currentIndex).getTitle();
        File file = new File(videoPath);
        videoUri = FileUtils.getUri(this,file);
        playbackController.setVideoTitle(videoTitle);
        startPlayback();
    }

    /**
     * Resetting before release and then nulling the field lets the null checks in the listener
     * methods treat the player as gone.
     */
    private void releasePlayer() {
        if (null != mediaPlayer) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }


    /**
     * Each call starts from a fresh MediaPlayer and releases the old one first. The controller is
     * built only on the first call and reset on later ones, and the loading view stays visible
     * until onPrepared hides it.
     */
    private void startPlayback() {
        releasePlayer();
        // Keeps the display awake while this activity plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);

        if (null == playbackController) {
            PlaybackController.Builder builder = new PlaybackController.Builder(this, this);
            builder.setTitle(videoTitle);
            builder.setSurfaceView(surfaceView);
            builder.setVolumeGestureEnabled(true);
            builder.setBrightnessGestureEnabled(true);
            this.playbackController = builder.build((ViewGroup) findViewById(R.id.videoSurfaceContainer));
        } else {
            playbackController.reset();
        }

        loadingView.setVisibility(View.VISIBLE);

        try {
            mediaPlayer.setDataSource(this, videoUri);
            // prepare() is synchronous and may report the player prepared before it returns, so
            // the prepared listener is set first.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.setDisplay(surfaceView.getHolder());
            Toast.makeText(VMX_VideoPlayerActivity.this, "Can't play this video", Toast.LENGTH_SHORT).show();
            finish();
        }
        mediaPlayer.setDisplay(surfaceView.getHolder());
    }

    private void onVideoContainerClick(View v) {
        playbackController.toggleControls();
    }


    // Enable video pause and play during calls
    private void requestPhoneStatePermission(DialogInterface dialog, int which) {
        // The parameters match a dialog click listener so the denial dialog's Allow button can
        // call this; request code 101 is the one onRequestPermissionsResult handles.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    101);
        } else {
            onPermissionGranted();
        }
    }

    /**
     * Stores the checkbox state; while it is set, onPrepared skips the resume dialog.
     */
    private void setRememberResume(CompoundButton buttonView, boolean isChecked) {
        PlaybackPrefs.setUseByDefault(this, isChecked);
    }


    private void resumeFromSavedPosition(final long savedPosition, DialogInterface dialogInterface, int i) {
        // RESUME choice: the controller seeks to the saved milliseconds.
        playbackController.resumeFrom(savedPosition);
    }

    /**
     * onPrepared paused playback before showing the dialog, so toggling plays on from where the
     * video already was.
     */
    private void startFromBeginning(DialogInterface dialogInterface, int i) {
        playbackController.togglePlayPause();
    }

    /**
     * Cancelling acts like START OVER and resumes the paused video.
     */
    private void onResumeDialogCancelled(DialogInterface dialogInterface) {
        playbackController.togglePlayPause();
    }


    /**
     * which is a row in the dialog and is mapped through audioTracks to the player's track index;
     * with tracks [video, audio, audio], row 1 selects track 2.
     */
    private void selectAudioTrack(DialogInterface dialog, int which) {
        mediaPlayer.selectTrack(audioTracks.get(which).getIndex());
        playbackController.onAudioTrackChanged();
        audioTrackDialog.dismiss();
    }


    /**
     * Past the last item, currentIndex becomes -1, and the recursive call skips saving for -1 and
     * moves it to 0; with 3 videos at index 2 the next one is index 0, and an empty list does
     * nothing.
     */
    public void playNextVideo() {
        // Save the playback position of the current video
        if (videoList != null && currentIndex >= 0 && currentIndex < videoList.size()) {
            PlaybackPrefs.savePosition(this, mediaPlayer.getCurrentPosition(), "" + videoList.get(currentIndex).getVideoId());
        }

        if ((currentIndex + 1) < videoList.size()) {
            // Play next video of the list
            currentIndex = currentIndex + 1;
            loadCurrentVideo();
        } else if (!videoList.isEmpty()) {
            // Play all videos of the bunch from start
            currentIndex = -1;
            playNextVideo();
        }
    }

    /**
     * Stepping back from index 0 wraps to the last entry: with 5 videos, currentIndex goes from 0
     * to 4. An empty list, as for a single Uri, does nothing.
     */
    public void playPreviousVideo() {
        // Save the playback position of the current video
        if (videoList != null && currentIndex >= 0 && currentIndex < videoList.size()) {
            PlaybackPrefs.savePosition(this, mediaPlayer.getCurrentPosition(), "" + videoList.get(currentIndex).getVideoId());
        }

        if (videoList.isEmpty()) {
            return;
        }
        int index = currentIndex;
        if (index - 1 < 0) {
            index = videoList.size();
        }
        currentIndex = index - 1;
        loadCurrentVideo();
    }

    /**
     * RESUME seeks to savedPosition, while START OVER and cancelling both toggle playback back on;
     * the checkbox stores whether to skip this prompt. The title reads videoList at currentIndex,
     * so that item must exist, which onPrepared checks before calling.
     */
    public void showResumeDialog(final long savedPosition) {
        //Create checkbox
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText("Use by default");
        checkBox.setTextColor(Color.WHITE);

        final int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked},  // checked
        };

        // Both states use the same grey, so the box tint stays the same when checked.
        final int[] colors = new int[]{
                Color.parseColor("#cccccc"),
                Color.parseColor("#cccccc")
        };
        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, colors));

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> setRememberResume(buttonView, isChecked));

        //Create dialog
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        params.gravity = Gravity.START;
        checkBox.setLayoutParams(params);
        // Padding values are in pixels, not dp.
        container.setPadding(55, 10, 10, 10);
        container.addView(checkBox);

        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        alert.setView(container);
        alert.setTitle(videoList.get(currentIndex).getTitle());
        alert.setMessage("Do you wish to resume from where you stopped?");

        alert.setPositiveButton("RESUME", (dialogInterface, i) -> resumeFromSavedPosition(savedPosition, dialogInterface, i));

        alert.setNegativeButton("START OVER", (dialogInterface, i) -> startFromBeginning(dialogInterface, i));

        alert.setOnCancelListener(dialogInterface -> onResumeDialogCancelled(dialogInterface));

        alert.show();
    }

    /**
     * Lists the audio tracks in a single-choice dialog with the current one checked and pauses a
     * playing video while it is open; getSelectedTrack is used from Lollipop on, and on earlier
     * versions the selected index stays 1.
     */
    public void showAudioTrackDialog() {
        int selectedTrack = 1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            selectedTrack = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO);
        }
        audioTracks.clear();

        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                playbackController.togglePlayPause();
            }
        }

        MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
        int audioIndex = 0;
        int selected = -1;
        // selected becomes the dialog row of the player's selected track; tracks [video, audio,
        // audio] with track 2 selected give rows "Track 1" and "Track 2" and selected 1. If no
        // audio track matches, it stays -1 and no row is checked.
        for (int i = 0; i < trackInfos.length; i++) {
            if (trackInfos[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                MediaPlayer.TrackInfo trackInfo = trackInfos[i];

                if (selectedTrack == i) {
                    selected = audioIndex;
                }
                audioIndex++;

                AudioTrack audioTrack = new AudioTrack();
                audioTrack.setIndex(i);
                // Labels count from 1 because audioIndex was already incremented.
                audioTrack.setLabel("Track " + audioIndex);

                audioTracks.add(audioTrack);
            }
        }

        CharSequence[] audioTrackItems = new CharSequence[audioTracks.size()];

        for (int i = 0; i < audioTracks.size(); i++) {
            audioTrackItems[i] = audioTracks.get(i).getLabel();
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);

        alert.setTitle("Select audio track");

        alert.setSingleChoiceItems(audioTrackItems, selected, (dialog, which) -> selectAudioTrack(dialog, which));

        alert.setOnCancelListener(dialogInterface -> resumeAfterTrackDialog(dialogInterface));

        // Kept in a field so selectAudioTrack can dismiss it after a choice.
        audioTrackDialog = alert.create();

        audioTrackDialog.show();

    }

    /**
     * One row of the audio track dialog; index is the position in getTrackInfo() and stays -1
     * until set.
     */
    class AudioTrack {

        int index = -1;
        String label = "";

        public int getIndex() {
            return index;
        }

        public String getLabel() {
            return label;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }


    /**
     * Pauses only a player that is playing; with no player it does nothing.
     */
    @Override
    public void pause() {
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public boolean isPlaybackCompleted() {
        return playbackCompleted;
    }

    @Override
    public void onClose() {
        releasePlayer();
        finish();
    }

    /**
     * Flips between portrait and landscape according to isLandscape, which reads the requested
     * orientation.
     */
    @Override
    public void toggleOrientation() {
        setRequestedOrientation(isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void onScaleModeChanged(String newMode) {
        // onConfigurationChanged reuses the stored mode; the layout uses the screen size and the
        // video size saved by onPrepared.
        scaleMode = newMode;
        surfaceView.applyLayout(GestureListener.getScreenWidth(this),
                GestureListener.getScreenHeight(this),
                videoWidth,
                videoHeight,
                scaleMode);
    }

    @Override
    public void seekTo(int milliseconds) {
        if (null != mediaPlayer) {
            mediaPlayer.seekTo(milliseconds);
        }
    }

    @Override
    public void start() {
        if (null != mediaPlayer) {
            mediaPlayer.start();
            // Clearing the flag marks a restarted video as no longer finished.
            playbackCompleted = false;
        }
    }

    @Override
    public boolean isPlaying() {
        if (null != mediaPlayer) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public int getCurrentPosition() {
        if (null != mediaPlayer) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        // Always reports 0.
        return 0;
    }

    void onPermissionGranted() {
        // A ringing or answered call pauses playback.
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                // Ringing and off-hook both pause; a return to idle does not restart playback.
                if (state != TelephonyManager.CALL_STATE_IDLE) {
                    pause();
                }
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public boolean isLandscape() {
        // Only SCREEN_ORIENTATION_LANDSCAPE counts, so the SENSOR_LANDSCAPE that onPrepared
        // requests for wide videos reads as not landscape.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code also used for the phone-state permission.
        if ((resultCode == RESULT_OK) && (requestCode == 101)) {
            onPermissionGranted();
        }
    }

    @Override
    public void onBackPressed() {
        if (null != playbackController) {
            // The controller gets the back press first; only when it does not consume it are the
            // position saved and the player stopped and released. Nulling the controller makes
            // surfaceDestroyed release instead of pause.
            if (!playbackController.handleBackPressed()) {
                // Save the playback position of the current video
                if (videoList != null && currentIndex >= 0 && currentIndex < videoList.size()) {
                    PlaybackPrefs.savePosition(this, mediaPlayer.getCurrentPosition(), "" + videoList.get(currentIndex).getVideoId());
                }

                //release media player
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playbackController = null;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Resets the controller and advances; after the last item the list wraps to the first, and
        // with a bare Uri nothing more plays.
        playbackCompleted = true;
        playbackController.reset();
        playNextVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);
        // Skipped until onPrepared has stored a video size; the surface's current width and height
        // are passed as the content size, together with the stored scale mode.
        if (videoWidth > 0 && videoHeight > 0) {
            surfaceView.applyLayout(GestureListener.getScreenWidth(this),
                    GestureListener.getScreenHeight(this),
                    surfaceView.getWidth(),
                    surfaceView.getHeight(),
                    scaleMode);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Hide status bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The window features above must be requested before setContentView, or the framework
        // throws.
        setContentView(R.layout.activity_video_player);

        Intent intent = getIntent();
        // A "video_info" bundle carries the list and the start index; without it the intent's data
        // Uri is played and videoList stays empty.
        Bundle bundle = intent.getBundleExtra("video_info");

        if (bundle != null) {
            videoList = (List<VideoItem>) bundle.getSerializable("video_list");
            currentIndex = bundle.getInt("video_index");
            videoPath = videoList.get(currentIndex).getPath();
            videoTitle = videoList.get(currentIndex).getTitle();
            // A null or empty path ends the activity here.
            if(videoPath==null || videoPath.isEmpty()){
                finish();
            }else {
                File file = new File(videoPath);
                videoUri = FileUtils.getUri(VMX_VideoPlayerActivity.this,file);
            }
        } else {
            videoUri = intent.getData();
        }

        //Initialize surface view
        surfaceView = findViewById(R.id.videoSurface);
        videoContainer = findViewById(R.id.video_container);
        loadingView = findViewById(R.id.loading);
        // Playback starts from surfaceCreated once this callback is registered, not from onCreate.
        surfaceView.getHolder().addCallback(this);
        videoContainer.setOnClickListener(view -> onVideoContainerClick(view));
        // Null and 0 fill the dialog-listener parameters, which the method ignores.
        requestPhoneStatePermission(null, 0);

    }

    @Override
    protected void onDestroy() {
        // Also reached when the activity finishes after a playback error.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isInteractive exists from KITKAT_WATCH, and older versions fall back to isScreenOn;
        // playback is paused here only when the screen is off.
        boolean isScreenOn = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH ? pm.isInteractive() : pm.isScreenOn();
        if (!isScreenOn) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        loadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        playbackCompleted = false;
        videoHeight = mediaPlayer.getVideoHeight();
        videoWidth = mediaPlayer.getVideoWidth();
        // The orientation follows the aspect ratio: 1920x1080 asks for sensor landscape, while
        // 1080x1920 or a square video asks for portrait.
        if (videoWidth > videoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The completion listener is attached right after start, once the player is prepared.
        this.mediaPlayer.start();
        playbackController.onPlaybackStarted();
        this.mediaPlayer.setOnCompletionListener(this);

        // Play previous marked position of video
        if (videoList != null & videoList.size() > 0) {
            // Saved positions are keyed by the video id as a string.
            long previousMark = PlaybackPrefs.getSavedPosition(this, "" + videoList.get(currentIndex).getVideoId());

            // Show the resume dialog only if a position was saved,
            // the video is at least 30 minutes long and resuming is not set as default
            if (previousMark != -1 && previousMark != 0 && this.mediaPlayer.getDuration() >= (30 * 60 * 1000)) {
                if (!PlaybackPrefs.isUseByDefault(this)) {
                    // Playback is paused before the dialog so that each of its choices can resume
                    // it.
                    playbackController.togglePlayPause();
                    showResumeDialog(previousMark);
                }
            }
        }
        // Counts the audio tracks among all tracks and reports the number to the controller.
        int count = 0;
        for (MediaPlayer.TrackInfo trackInfo : this.mediaPlayer.getTrackInfo()) {
            if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                ++count;
            }
        }

        playbackController.setAudioTrackCount(count);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted();
                } else {
                    // On denial, shows a dialog that cannot be dismissed by tapping outside it;
                    // Allow requests the permission again, and Cancel closes it, so calls cannot
                    // pause playback.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Permisssion Denied");
                    alertDialogBuilder.setMessage("We need 'Phone' permission for automatically video play and pause when you make phone calls. If you deny this then the video is never paused during calls.")
                            .setCancelable(false)
                            .setPositiveButton("Allow",
                                    (dialog, id) -> requestPhoneStatePermission(dialog, id))

                            .setNegativeButton("Cancel",
                                    (dialog, id) -> dialog.dismiss());

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the foreground pauses a playing video rather than continuing it.
        if (null != mediaPlayer) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // Never consumes touches that no view has handled.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Runs only after onPrepared has stored a size, and always lays out with "Fit Screen" and
        // the container size rather than scaleMode.
        if (videoHeight > 0 && videoWidth > 0) {
            surfaceView.applyLayout(videoContainer.getWidth(),
                    videoContainer.getHeight(),
                    mediaPlayer.getVideoWidth(),
                    mediaPlayer.getVideoHeight(),
                    "Fit Screen");

            surfaceView.updateDimensions(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first surface starts playback; a recreated surface, after surfaceDestroyed paused
        // the player, gets the display reattached and playback restarted.
        if (null == this.mediaPlayer) {
            startPlayback();
        } else {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With the controller gone, as after back, the player is released; otherwise it is only
        // paused so surfaceCreated can resume it.
        if (null == playbackController) {
            releasePlayer();
        } else {
            if (null != mediaPlayer) {
                mediaPlayer.pause();
            }
        }
    }
}
