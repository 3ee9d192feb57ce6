/*
 * Runs VMX_VideoPlayerActivity under Robolectric on small files in a temporary folder, each
 * registered with ShadowMediaPlayer under a chosen duration. It checks playback, the controller,
 * gestures, scale modes, next and previous, the resume dialog, audio track choice, the phone-state
 * permission and the preferences the player keeps. start builds the bundle the video list sends,
 * and play builds the activity and calls the surface callbacks by hand with a 320x470 size. All
 * gestures aim at that area, whose centre is 160, 235, and time moves only through idle, so a
 * minute of video completes within the test.
 */
package com.valsalor.videoplayer;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The player, through VMX_VideoPlayerActivity on real files whose durations Robolectric's
 * MediaPlayer is given, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Durations here are in milliseconds.
     */
    private static final int MINUTE = 60_000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    private Uri file(String name, int durationMs) throws Exception {
        File file = new File(tmp.getRoot(), name + ".mp4");
        // The duration the player sees comes from the media info registered below, keyed by the
        // same data source the activity opens.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24});
        Uri uri = FileUtils.getUri(app, file);
        // The second MediaInfo value is the preparation delay, 0 here, so prepare completes
        // without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return uri;
    }

    /** Opens entry index of a list of videos with ids 1.. as the video list does. */
    private VMX_VideoPlayerActivity start(int index, int... durations) throws Exception {
        ArrayList<VideoItem> list = new ArrayList<>();
        for (int i = 0; i < durations.length; i++) {
            VideoItem item = new VideoItem();
            // Ids start at 1, so clip N has id N, the key for its played flag and saved position.
            item.setVideoId(i + 1);
            item.setTitle("clip" + (i + 1));
            // Stores the path of the uri FileUtils gives, as a video row's path would be.
            item.setPath(file("clip" + (i + 1), durations[i]).getPath());
            list.add(item);
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("video_list", list);
        bundle.putInt("video_index", index);
        return play(new Intent(app, VMX_VideoPlayerActivity.class).putExtra("video_info", bundle));
    }

    private VMX_VideoPlayerActivity play(Intent intent) {
        var activity = Robolectric.buildActivity(VMX_VideoPlayerActivity.class, intent).setup().get();
        var holder = activity.surfaceView.getHolder();
        // Robolectric creates no real surface, so the callbacks are called by hand; 320x470 is the
        // area every gesture here aims at.
        activity.surfaceCreated(holder);
        activity.surfaceChanged(holder, 0, 320, 470);
        // Lets prepare and start run.
        idle(500);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The controller's view of that id (without its "controller_" prefix). */
    private static <T extends View> T view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier("controller_" + id, "id", a.getPackageName()));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static void click(Activity a, String id) {
        // performClick returns true only when a click listener ran, so a control without one fails
        // with its id as the message.
        assertTrue(id, view(a, id).performClick());
        idle(100);
    }

    /** A finger from (x1, y1) to (x2, y2) on the screen. */
    private static void swipe(Activity a, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{ACTION_DOWN, ACTION_MOVE, ACTION_UP}) {
            // Down at the start point, then move and up both at the end point 20 ms later; equal
            // points make a tap.
            a.getWindow().getDecorView().dispatchTouchEvent(action == ACTION_DOWN
                    ? MotionEvent.obtain(t, t, action, x1, y1, 0) : MotionEvent.obtain(t, t + 20, action, x2, y2, 0));
        }
        idle(100);
    }

    @Test
    public void playsEntryOrViewUriShowsControllerAndTapTogglesIt() throws Exception {
        var a = start(1, MINUTE, 2 * MINUTE);
        assertTrue(a.mediaPlayer.isPlaying());
        assertEquals("clip2", text(a, "title"));
        assertEquals("02:00", text(a, "time_total"));
        assertEquals("Pause", text(a, "play"));
        for (String id : new String[]{"close", "rotate", "scale", "seek",
                "previous", "next", "time_current"}) {
            assertTrue(id, view(a, id).isShown());
        }
        // Hidden, since the shadow player reports no tracks.
        assertEquals(View.GONE, view(a, "audio").getVisibility());
        // A tap at the centre hides the controller; the 1000 ms idle lets it finish.
        swipe(a, 160, 235, 160, 235);
        idle(1000);
        assertFalse(view(a, "top").isShown());
        assertFalse(view(a, "bottom").isShown());
        swipe(a, 160, 235, 160, 235);
        idle(1000);
        assertTrue(view(a, "bottom").isShown());
        click(a, "play");
        assertFalse(a.mediaPlayer.isPlaying());
        assertEquals("Play", text(a, "play"));

        // A plain ACTION_VIEW with a uri and no list also plays.
        var viewer = play(new Intent(Intent.ACTION_VIEW, file("shared", 3 * MINUTE)));
        assertTrue(viewer.mediaPlayer.isPlaying());
        assertEquals("03:00", text(viewer, "time_total"));
        // With only the shared video, previous keeps playing.
        click(viewer, "previous");
        assertTrue(viewer.mediaPlayer.isPlaying());
    }

    @Test
    public void gesturesSeekSetBrightnessAndVolumeZoomAndScaleModes() throws Exception {
        var a = start(0, 10 * MINUTE);
        // A 150 px swipe right across the middle seeks forward by at least a second.
        swipe(a, 100, 235, 250, 235);
        assertTrue(a.mediaPlayer.getCurrentPosition() >= 1000);

        // An upward swipe near the left edge raises brightness, which is stored on a 0 to 100
        // scale.
        swipe(a, 50, 300, 50, 200);
        float brightness = BrightnessPrefs.getBrightness(a);
        assertTrue(brightness > 50 && brightness <= 100);
        // The window takes the stored value over 100, so a stored 60 gives 0.6.
        assertEquals(brightness / 100, a.getWindow().getAttributes().screenBrightness, 0.001);
        assertTrue(view(a, "brightness_box").isShown());
        assertEquals((int) brightness, ((VMX_VerticalProgressBar) view(a, "brightness")).getProgress());

        var audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // An upward swipe on the right side raises the music stream volume, and the volume bar
        // mirrors it.
        swipe(a, 270, 300, 270, 200);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), ((VMX_VerticalProgressBar) view(a, "volume")).getProgress());
        // The volume box hides itself within 1500 ms.
        idle(1500);
        assertFalse(view(a, "volume_box").isShown());

        // Robolectric's MediaPlayer reports no video size: give the one a 640x360 video has.
        ReflectionHelpers.setField(a, "videoWidth", 640);
        ReflectionHelpers.setField(a, "videoHeight", 360);
        var surface = a.surfaceView;
        surface.updateDimensions(640, 360);
        // Pinching in from 300 to 172 px apart shrinks the surface to its minimum width.
        pinch(a, 300, 172);
        assertEquals(surface.getMinWidth(), surface.getLayoutParams().width, 1);

        // Each click moves the scale mode on: Stretch, then 100%, then Fit Screen.
        click(a, "scale");
        assertEquals("Stretch", text(a, "scale"));
        click(a, "scale");
        assertEquals("100%", text(a, "scale"));
        assertEquals(213, surface.getLayoutParams().width);
        click(a, "scale");
        assertEquals("Fit Screen", text(a, "scale"));
        // Fit Screen scales 640x360 to the 320 width: 360 * 320 / 640 = 180.
        assertEquals(320, surface.getLayoutParams().width);
        assertEquals(180, surface.getLayoutParams().height);
    }

    /** Two fingers on a line through the centre: down 20 apart, then span1 apart, then span2. */
    private static void pinch(Activity a, float span1, float span2) {
        // Offsets from x = 160: one finger at the centre, a second 20 px to its right, then both
        // span1 apart, then span2 apart.
        float[][] steps = {{0}, {0, 20}, {-span1 / 2, span1 / 2}, {-span2 / 2, span2 / 2}};
        // The second event is a pointer down for pointer index 1, shifted into the action's
        // pointer-index bits.
        int[] actions = {ACTION_DOWN, ACTION_POINTER_DOWN | (1 << ACTION_POINTER_INDEX_SHIFT),
                ACTION_MOVE, ACTION_MOVE};
        long t = SystemClock.uptimeMillis();
        for (int s = 0; s < 4; s++) {
            int n = steps[s].length;
            var props = new PointerProperties[n];
            var coords = new PointerCoords[n];
            for (int i = 0; i < n; i++) {
                props[i] = new PointerProperties();
                props[i].id = i;
                coords[i] = new PointerCoords();
                coords[i].x = 160 + steps[s][i];
                coords[i].y = 235;
            }
            // The pointer count n changes with the step, and event times run 10 ms apart from the
            // shared down time t.
            a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + s * 10, actions[s], n, props, coords,
                    0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        idle(100);
    }

    @Test
    public void nextWrapsMarksPlayedCompletionPlaysNextBackSavesPosition() throws Exception {
        // Starts on the last of three clips, so next wraps to the first.
        var a = start(2, MINUTE, MINUTE, MINUTE);
        click(a, "next");
        assertEquals("clip1", text(a, "title"));
        // Playing clip1 marks id 1 as played.
        assertTrue(PrefUtils.getBoolean(a, "1"));
        assertTrue(a.mediaPlayer.isPlaying());

        // Idling past the one-minute duration completes clip1 and starts clip2.
        idle(MINUTE + 1000);
        assertEquals("clip2", text(a, "title"));
        assertTrue(PrefUtils.getBoolean(a, "2"));

        a.mediaPlayer.seekTo(5000);
        idle(10);
        // Back saves the current position under the video's id before finishing.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(PlaybackPrefs.getSavedPosition(a, "2") >= 5000);
    }

    @Test
    public void longVideoWithSavedPositionAsksAndResumes() throws Exception {
        // A saved position of 10 minutes on a 30-minute video.
        PlaybackPrefs.savePosition(app, 10 * MINUTE, "1");
        var a = start(0, 30 * MINUTE);
        AlertDialog dialog = dialog();
        assertEquals("Do you wish to resume from where you stopped?", shadowOf(dialog).getMessage().toString());
        // Nothing plays while the question is open.
        assertFalse(a.mediaPlayer.isPlaying());
        // The positive answer seeks to the saved position and plays.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(a.mediaPlayer.isPlaying());
        assertTrue(a.mediaPlayer.getCurrentPosition() >= 10 * MINUTE);
    }

    @Test
    public void audioTrackDialogListsAudioTracksAndSelectsOne() throws Exception {
        var a = start(0, MINUTE);
        // Robolectric's MediaPlayer reports no tracks: a player reporting video, audio, audio
        // with the second audio track (index 2) selected stands in for it.
        FakeTracks fake = new FakeTracks();
        // Prepared on a real file so it acts as a working player; the activity's own player is
        // released and replaced.
        fake.setDataSource(a, FileUtils.getUri(a, new File(tmp.getRoot(), "clip1.mp4")));
        fake.prepare();
        a.mediaPlayer.release();
        a.mediaPlayer = fake;
        // onPrepared is called by hand so the activity reads the fake's tracks.
        a.onPrepared(fake);
        idle(100);
        click(a, "audio");
        AlertDialog dialog = dialog();
        assertFalse(fake.isPlaying());
        // Only the two audio tracks are listed, labelled from Track 1.
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("Track 1", dialog.getListView().getAdapter().getItem(0).toString());
        // Selected track 2 is the second audio track, so list position 1 is checked.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        idle(100);
        // List position 0 maps back to track index 1, the first audio track.
        assertEquals(1, fake.selected);
        assertFalse(dialog.isShowing());
        assertTrue(fake.isPlaying());
    }

    /**
     * Reports a video track and two audio tracks with the second audio track selected, and records
     * which track the activity selects.
     */
    static class FakeTracks extends MediaPlayer {
        int selected = -1;

        @Override
        public TrackInfo[] getTrackInfo() {
            int[] types = {TrackInfo.MEDIA_TRACK_TYPE_VIDEO, TrackInfo.MEDIA_TRACK_TYPE_AUDIO, TrackInfo.MEDIA_TRACK_TYPE_AUDIO};
            TrackInfo[] tracks = new TrackInfo[3];
            for (int i = 0; i < 3; i++) {
                // TrackInfo has no public constructor, so its (type, format) constructor is called
                // by reflection with no format.
                tracks[i] = ReflectionHelpers.callConstructor(TrackInfo.class, ClassParameter.from(int.class, types[i]),
                        ClassParameter.from(MediaFormat.class, null));
            }
            return tracks;
        }

        @Override
        public int getSelectedTrack(int type) {
            // Returns 2 for any type, the second audio track.
            return 2;
        }

        @Override
        public void selectTrack(int index) {
            selected = index;
        }
    }

    @Test
    public void phonePermissionAskedDenialOffersAllowCallPauses() throws Exception {
        var a = start(0, MINUTE);
        // Starting playback asks for READ_PHONE_STATE with code 101.
        var asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        a.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = dialog();
        assertEquals("Permisssion Denied", shadowOf(dialog).getTitle().toString());
        // The dialog's positive button asks again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        a.onRequestPermissionsResult(101, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the permission is granted, a ringing call pauses playback.
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(100);
        assertFalse(a.mediaPlayer.isPlaying());
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() throws Exception {
        var a = start(0, MINUTE, MINUTE, MINUTE);
        // Previous from the first clip wraps to the last.
        click(a, "previous");
        assertEquals("clip3", text(a, "title"));
        click(a, "previous");
        assertEquals("clip2", text(a, "title"));
        click(a, "next");
        click(a, "next");
        assertEquals("clip1", text(a, "title"));
    }

    @Test
    public void resumeAsksOnlyFromThirtyMinutesWithAPositionAndNotByDefault() throws Exception {
        // Id 1 gets a saved position of one minute and id 2 a saved position of 0.
        PlaybackPrefs.savePosition(app, MINUTE, "1");
        PlaybackPrefs.savePosition(app, 0, "2");
        // Video 1 is 1 ms short of 30 minutes, so there is no dialog despite its saved position.
        start(0, 30 * MINUTE - 1, 30 * MINUTE);
        assertNull(dialog());
        // Video 2 lasts 30 minutes, but its saved position is 0, and no dialog follows.
        start(1, 30 * MINUTE - 1, 30 * MINUTE);
        assertNull(dialog());

        PlaybackPrefs.savePosition(app, MINUTE, "1");
        var a = start(0, 30 * MINUTE);
        AlertDialog dialog = dialog();
        ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0).performClick();
        assertTrue(PlaybackPrefs.isUseByDefault(app));
        // The negative answer plays from the beginning.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(a.mediaPlayer.isPlaying());
        assertTrue(a.mediaPlayer.getCurrentPosition() < MINUTE);

        // With use-by-default set, no new dialog appears, so the latest is still the old one.
        start(0, 30 * MINUTE);
        assertSame(dialog, dialog());
    }

    @Test
    public void brightnessDefaultIs101AndAKeptOneStartsTheNextVideo() throws Exception {
        // 101 is the default, meaning no brightness was kept, and the window then keeps a negative
        // value, the system default.
        assertEquals(101f, BrightnessPrefs.getBrightness(app), 0);
        var a = start(0, MINUTE);
        assertTrue(a.getWindow().getAttributes().screenBrightness < 0);
        // A kept 40 is applied as 0.4 to the next video's window.
        BrightnessPrefs.setBrightness(app, 40);
        a = start(0, MINUTE);
        assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.001);
    }

    @Test
    public void gestureSidesAndSixtyPixelDeadZone() {
        final List<String> calls = new ArrayList<>();
        GestureListener gestures = new GestureListener(app, new GestureCallback() {
            public void onHorizontalSwipe(boolean forward) { calls.add("h" + forward); }
            public void onVerticalSwipe(float distance, int side) { calls.add("v" + side + (distance > 0)); }
            public void onTap() { calls.add("tap"); }
        });
        // Each move is start x, y then end x, y: 60 right, 61 right, 61 left, 60 up, 61 up at
        // x=100, 61 down at x=300, and 100 up at x=160.
        float[][] moves = {{100, 200, 160, 200}, {100, 200, 161, 200}, {200, 200, 139, 200},
                {100, 300, 100, 240}, {100, 300, 100, 239}, {300, 300, 300, 361}, {160, 300, 160, 200}};
        for (float[] m : moves) {
            // Both distances passed are 0, so the listener works from the two events' positions.
            gestures.onScroll(MotionEvent.obtain(0, 0, ACTION_DOWN, m[0], m[1], 0),
                    MotionEvent.obtain(0, 10, ACTION_MOVE, m[2], m[3], 0), 0, 0);
        }
        // Only moves over 60 px count: 61 right and left give the horizontal calls, 61 up at x=100
        // gives side 1 with a positive distance, 61 down at x=300 gives side 2 with a negative
        // one, and x=160 gives nothing.
        assertEquals(List.of("htrue", "hfalse", "v1true", "v2false"), calls);
    }
}
