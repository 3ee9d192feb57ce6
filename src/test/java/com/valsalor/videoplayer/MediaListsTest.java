/*
 * Drives the main activity under Robolectric against a MediaStoreProvider filled with four files
 * in three folders. It checks the folder and video rows, selection and its action-mode menu,
 * deletion, refresh, navigation and the preference stores. Every test begins in setUp, which
 * resets the activity's static folder, video and saved-state fields and writes the files afresh.
 * Helpers do the interaction: start or openMovies reach a screen, touch sends real touch events to
 * a row, mode and action reach the fragment's action mode, and waitFor covers background loading
 * by polling while it advances the main looper.
 */
package com.valsalor.videoplayer;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen, folder list and video list on files and media-store rows made
 * here, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {
    private Application app;
    private File root;
    private MediaStoreProvider store;
    /**
     * Kept so a test can drive the lifecycle of the activity that start built, as the deletion
     * test does when it destroys it mid-task.
     */
    private ActivityController<VMX_MainActivity> main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so the activity loads at once instead of asking.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // Registers the provider under the media authority, so the app's MediaStore queries and
        // video() both reach it; tearDown shuts it down.
        store = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // These fields are static, so without this reset a list from the previous test would still
        // sit on the class.
        VMX_MainActivity.folders = new ArrayList<>();
        VMX_MainActivity.videos = new ArrayList<>();
        VMX_MainActivity.savedState = null;
        // All test files live under the app's external files dir, and every path checked later is
        // built from root.
        root = app.getExternalFilesDir(null);
        // Four videos in three folders: movies holds a (1000 bytes) and b (2000), zoo holds z
        // (500), and 0 holds clip (3000). They are written out of name order, so any order on
        // screen comes from sorting.
        video("movies/b.mp4", 2000);
        video("zoo/z.mp4", 500);
        video("0/clip.mp4", 3000);
        video("movies/a.mp4", 1000);
    }

    @After
    public void tearDown() {
        store.shutdown();
    }

    /**
     * Writes a zero-filled file of exactly size bytes, so byte counts on screen come from size. It
     * then adds a store row with duration 5000 ms and resolution 1280x720.
     */
    private File video(String name, int size) throws Exception {
        File file = new File(root, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        MediaStoreProvider.addVideo(app, file, 5000, "1280x720");
        return file;
    }

    /**
     * Advances the main looper's clock by ms and runs everything due in that time, so posted and
     * delayed work fires without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for background tasks: idles the main looper until cond holds. */
    private static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // At most 500 rounds of 10 ms real sleep plus 50 ms of looper time: background threads get
        // real time while their posted results run, for about five real seconds before giving up.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(50);
        }
        // One more idle lets work posted just after the condition came true run before the
        // assertion and the next step.
        idle(50);
        assertTrue(cond.getAsBoolean());
    }

    private VMX_MainActivity start() throws Exception {
        // setup runs create, start and resume and makes the activity visible; the rows arrive
        // later from background loading.
        main = Robolectric.buildActivity(VMX_MainActivity.class).setup();
        VMX_MainActivity act = main.get();
        waitFor(() -> list(act) != null && list(act).getChildCount() > 0);
        return act;
    }

    private static Fragment shown(VMX_MainActivity act) {
        return act.getFragmentManager().findFragmentById(R.id.flyt_show_frag);
    }

    /**
     * Returns null while there is no fragment or no view yet, so waitFor conditions can keep
     * polling instead of throwing.
     */
    private static RecyclerView list(VMX_MainActivity act) {
        Fragment f = shown(act);
        return f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(
                f instanceof FolderFragment ? R.id.rv_folders : R.id.rv_videos);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> names(VMX_MainActivity act) {
        List<String> names = new ArrayList<>();
        RecyclerView rv = list(act);
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Folder rows are told apart by their root id folder_item; any other row is read as a
            // video row.
            names.add(text(rv.getChildAt(i), rv.getChildAt(i).getId() == R.id.folder_item ? R.id.tv_folder_name : R.id.tv_title));
        }
        return names;
    }

    /** A finger on row, held holdMs, then lifted: a tap when short, a long press when long. */
    private static void touch(VMX_MainActivity act, int row, long holdMs) {
        RecyclerView rv = list(act);
        View v = rv.getChildAt(row);
        // 10 pixels inside the row's top-left corner, in the RecyclerView's coordinates, since the
        // events go to the RecyclerView.
        float x = v.getLeft() + 10, y = v.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A hold of 1000 ms passes the long-press timeout, while 0 lifts at once and makes a tap.
        idle(holdMs);
        // The up event keeps down time t but takes the current time, so the gesture lasts holdMs.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click or long click and any selection update run.
        idle(500);
    }

    private static ActionMode mode(Fragment f) throws Exception {
        // Reads the fragment's private actionMode field by reflection; the tests read null here as
        // the mode having ended.
        Field field = f.getClass().getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(f);
    }

    private static Dialog action(Fragment f, int itemId) throws Exception {
        // Runs the action mode's menu item by id, as a tap on it would; any dialog it opens is
        // then the latest one.
        mode(f).getMenu().performIdentifierAction(itemId, 0);
        idle(50);
        return ShadowDialog.getLatestDialog();
    }

    private VMX_MainActivity openMovies() throws Exception {
        VMX_MainActivity act = start();
        // Row 1 is Movies, since the folders are listed as Internal Storage, Movies, Zoo.
        touch(act, 1, 0);
        waitFor(() -> shown(act) instanceof VideoListFragment && list(act).getChildCount() == 2);
        return act;
    }

    private static void setCanWrite(boolean allowed) {
        // Sets the WRITE_SETTINGS app op for this app's uid and package; MODE_ERRORED makes the
        // app see it as not granted.
        RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), RuntimeEnvironment.getApplication().getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void foldersSortedLabelledCountedAndBadged() throws Exception {
        VMX_MainActivity act = start();
        // The folder named 0 is shown as Internal Storage, and the other names appear capitalized
        // in sorted order.
        assertEquals(List.of("Internal Storage", "Movies", "Zoo"), names(act));
        View row = list(act).getChildAt(0);
        // One video gives the singular label and two give the plural.
        assertEquals("1 VMX_Video", text(row, R.id.tv_total_videos));
        assertEquals("2 Videos", text(list(act).getChildAt(1), R.id.tv_total_videos));
        // Nothing has been played yet, so the new badge shows.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_folder_new).getVisibility());
    }

    @Test
    public void emptyStoreShowsNoFolders() throws Exception {
        // Deletes every row so the scan finds no videos; start is not used here because it waits
        // for rows.
        app.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        VMX_MainActivity act = Robolectric.buildActivity(VMX_MainActivity.class).setup().get();
        waitFor(() -> shown(act) instanceof FolderFragment);
        assertEquals(0, list(act).getAdapter().getItemCount());
    }

    @Test
    public void deniedShowsSnackbarWhoseOkAsksAgainOrLoads() throws Exception {
        // Denied before the activity is built, so it asks with request code 12 instead of loading.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        VMX_MainActivity act = Robolectric.buildActivity(VMX_MainActivity.class).setup().get();
        Object first = shadowOf(act).getLastRequestedPermission();
        assertEquals(12, shadowOf(act).getLastRequestedPermission().requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        act.onRequestPermissionsResult(12, new String[]{READ_EXTERNAL_STORAGE}, denied);
        idle(100);
        assertTrue(text(act.snackbar.getView(), R.id.snackbar_text).startsWith("Storage access permission"));
        // While still denied, the snackbar's action asks again, so the last request is a new
        // object.
        act.snackbar.getView().findViewById(R.id.snackbar_action).performClick();
        assertNotSame(first, shadowOf(act).getLastRequestedPermission());
        act.onRequestPermissionsResult(12, new String[]{READ_EXTERNAL_STORAGE}, denied);
        idle(100);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        // Once granted, the same action loads the three folders instead.
        act.snackbar.getView().findViewById(R.id.snackbar_action).performClick();
        waitFor(() -> list(act) != null && list(act).getChildCount() == 3);
    }

    @Test
    public void tapOpensFolderOnceOnBackStack() throws Exception {
        VMX_MainActivity act = openMovies();
        // The video list gets the folder's full path as its folder_path argument.
        assertEquals(new File(root, "movies").getPath(), shown(act).getArguments().getString("folder_path"));
        // One entry, because the folder list stays underneath for back to return to.
        assertEquals(1, act.getFragmentManager().getBackStackEntryCount());
        assertNotNull(VMX_MainActivity.savedState);
    }

    @Test
    public void longPressSelectsTapTogglesDetails() throws Exception {
        VMX_MainActivity act = start();
        Fragment f = shown(act);
        touch(act, 1, 1000);
        assertEquals("1 selected", mode(f).getTitle().toString());
        View d = action(f, R.id.menu_details).getWindow().getDecorView();
        assertEquals("movies", text(d, R.id.folder_name));
        assertEquals(new File(root, "movies").getPath(), text(d, R.id.folder_path));
        assertEquals("2", text(d, R.id.total_videos));
        // A single folder's details: movies holds 3000 bytes, 3000 / 1024 = 2.93, shown as 2.9 KB.
        assertEquals("2.9 KB", text(d, R.id.HDvpSize));
        // In selection mode a tap adds the row to the selection instead of opening it.
        touch(act, 0, 0);
        assertEquals("2 selected", mode(f).getTitle().toString());
        d = action(f, R.id.menu_details).getWindow().getDecorView();
        assertEquals("2", text(d, R.id.total_selected));
        // Two folders: 3000 + 3000 = 6000 bytes, 6000 / 1024 = 5.86, shown as 5.9 KB.
        assertEquals("5.9 KB", text(d, R.id.video_size));
        touch(act, 0, 0);
        // Tapping both selected rows again empties the selection, which ends the action mode.
        touch(act, 1, 0);
        assertNull(mode(f));
    }

    @Test
    public void deleteWalksSelectionBackwardsAndRemovesFilesAndRows() throws Exception {
        VMX_MainActivity act = start();
        Fragment f = shown(act);
        // Selects Internal Storage and Zoo, leaving Movies unselected.
        touch(act, 0, 1000);
        touch(act, 2, 0);
        // Kept so the wait can tell when the reload replaces the list object, not merely when its
        // size changes.
        List<VideoFolder> shown = VMX_MainActivity.folders;
        action(f, R.id.menu_delete).findViewById(R.id.btn_ok).performClick();
        waitFor(() -> VMX_MainActivity.folders != shown && VMX_MainActivity.folders.size() == 1);
        assertEquals(List.of("Movies"), names(act));
        assertFalse(new File(root, "0/clip.mp4").exists() || new File(root, "zoo/z.mp4").exists());
        assertTrue(new File(root, "movies/a.mp4").exists());
        // The store rows go with the files, so only a and b remain.
        assertEquals(2, new MediaScanner(app).getVideos().size());
    }

    @Test
    public void pullToRefreshShowsNewFolders() throws Exception {
        VMX_MainActivity act = start();
        // Added after the first scan, so only a refresh can show it.
        video("new/n.mp4", 10);
        ((FolderFragment) shown(act)).onRefresh();
        List<VideoFolder> scanned = VMX_MainActivity.folders;
        // New sorts between Movies and Zoo.
        waitFor(() -> names(act).size() == 4 && VMX_MainActivity.folders != scanned);
        assertEquals(List.of("Internal Storage", "Movies", "New", "Zoo"), names(act));
        // the list leaves the screen before the refresh ends: the reload still runs
        FolderFragment f = (FolderFragment) shown(act);
        f.onRefresh();
        List<VideoFolder> again = VMX_MainActivity.folders;
        // The fragment is removed before its reload finishes; the wait below checks that the
        // folders list is still replaced.
        act.getFragmentManager().beginTransaction().remove(f).commit();
        act.getFragmentManager().executePendingTransactions();
        waitFor(() -> VMX_MainActivity.folders != again);
    }

    @Test
    public void rowsTitleAndReturnClearingBadge() throws Exception {
        VMX_MainActivity act = openMovies();
        View row = list(act).getChildAt(0);
        assertEquals(List.of("a", "b"), names(act));
        // The 5000 ms duration is shown as minutes and seconds.
        assertEquals("00:05", text(row, R.id.tv_duration));
        assertEquals("1280x720", text(row, R.id.tv_resolution));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_title_new).getVisibility());
        // The toolbar shows the capitalized folder name.
        assertEquals("Movies", act.toolbar.getTitle().toString());
        for (VideoItem v : VMX_MainActivity.videos) {
            // Marks both movies videos as played under their ids, the key the player itself uses.
            if (v.getPath().contains("movies")) PlaybackPrefs.setPlayed(app, true, v.getVideoId() + "");
        }
        // A back key on the fragment's view returns to the folder list.
        shown(act).getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(() -> shown(act) instanceof FolderFragment && list(act).getChildCount() == 3);
        // Every video in Movies is now played, so its badge is gone, while Internal Storage keeps
        // its badge.
        assertEquals(View.GONE, list(act).getChildAt(1).findViewById(R.id.tv_folder_new).getVisibility());
        assertEquals(View.VISIBLE, list(act).getChildAt(0).findViewById(R.id.tv_folder_new).getVisibility());

        // The drawer's all-videos item lists all four videos under the all_videos title.
        shadowOf(act).clickMenuItem(R.id.nav_all_videos);
        waitFor(() -> shown(act) instanceof VideoListFragment && list(act).getAdapter().getItemCount() == 4);
        assertEquals(act.getString(R.string.all_videos), act.toolbar.getTitle().toString());
        ViewGroup bar = act.toolbar;
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Clicking the toolbar's image buttons leads back to the folder list.
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        waitFor(() -> shown(act) instanceof FolderFragment);
    }

    @Test
    public void tapOpensPlayerOrAsksWriteSettingsFirst() throws Exception {
        VMX_MainActivity act = openMovies();
        // Without WRITE_SETTINGS, a tap on b asks for it and shows a toast instead of playing.
        setCanWrite(false);
        touch(act, 1, 0);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
        assertNotNull(ShadowToast.getTextOfLatestToast());
        setCanWrite(true);
        // The result for request code 101, with the permission now granted, starts the player for
        // the tapped row.
        shown(act).onActivityResult(101, 0, null);
        Intent player = shadowOf(act).getNextStartedActivity();
        assertEquals(VMX_VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the whole list and the row's index in it, so b is entry 1.
        assertEquals(1, player.getBundleExtra("video_info").getInt("video_index"));
        List<?> list = (List<?>) player.getBundleExtra("video_info").getSerializable("video_list");
        VideoItem b = (VideoItem) list.get(1);
        assertEquals("b", b.getTitle());
        // Opening b marks it as played under its id.
        assertTrue(PrefUtils.getBoolean(app, b.getVideoId() + ""));
    }

    @Test
    public void longPressPlayDetailsDelete() throws Exception {
        VMX_MainActivity act = openMovies();
        Fragment f = shown(act);
        touch(act, 0, 1000);
        // Play is visible with one row selected and hidden below once two are selected.
        assertTrue(mode(f).getMenu().findItem(R.id.menu_play).isVisible());
        action(f, R.id.menu_play);
        assertEquals(0, shadowOf(act).getNextStartedActivity().getBundleExtra("video_info").getInt("video_index"));
        View d = action(f, R.id.menu_details).getWindow().getDecorView();
        assertEquals("a", text(d, R.id.video_title));
        assertEquals("a.mp4", text(d, R.id.video_name));
        assertEquals(new File(root, "movies/a.mp4").getPath(), text(d, R.id.video_path));
        assertEquals("video/mp4", text(d, R.id.video_mime));
        assertEquals("1280x720", text(d, R.id.video_resolution));
        assertEquals("00:05", text(d, R.id.video_duration));
        // Sizes under 1024 bytes are shown in bytes.
        assertEquals("1000 B", text(d, R.id.video_size));
        assertFalse(text(d, R.id.video_date_added).isEmpty());
        touch(act, 1, 0);
        assertFalse(mode(f).getMenu().findItem(R.id.menu_play).isVisible());
        d = action(f, R.id.menu_details).getWindow().getDecorView();
        assertEquals("2", text(d, R.id.total_selected));
        // a and b together: 1000 + 2000 = 3000 bytes, shown as 2.9 KB.
        assertEquals("2.9 KB", text(d, R.id.video_size));
        action(f, R.id.menu_delete).findViewById(R.id.btn_ok).performClick();
        // The rows leave the adapter at once, before the files are deleted.
        assertEquals(0, list(act).getAdapter().getItemCount());
        // the screen goes away before the deletion ends
        main.pause().stop().destroy();
        // The deletion still finishes after the activity is destroyed, leaving clip and z as the
        // two videos.
        waitFor(() -> VMX_MainActivity.videos.size() == 2);
        assertFalse(new File(root, "movies/a.mp4").exists() || new File(root, "movies/b.mp4").exists());
    }

    @Test
    public void scannerFillsEachFieldAndFoldersGroupByParent() throws Exception {
        // A nested folder checks that videos are grouped by their direct parent only.
        video("movies/sub/c.mp4", 7);
        MediaScanner scanner = new MediaScanner(app);
        List<VideoItem> videos = scanner.getVideos();
        assertEquals(5, videos.size());
        VideoItem a = videos.get(0);
        assertEquals("a", a.getTitle());
        assertEquals("a.mp4", a.getDisplayName());
        assertEquals("1280x720", a.getResolution());
        assertEquals("00:05", a.getDuration());
        // 1000 bytes shown as 1000 B, and the 5000 ms duration as 00:05.
        assertEquals("1000 B", a.getSize());
        assertEquals(1000, a.getSizeInBytes());
        // The date added starts with two, two and four digits split by slashes, then a space and
        // more.
        assertTrue(a.getDateAdded().matches("\\d\\d/\\d\\d/\\d{4} .*"));
        String movies = new File(root, "movies").getPath();
        // Only the two direct children of movies count; sub/c.mp4 does not.
        assertEquals(2, new VideoRepository(app).getFolderVideos(movies).size());
        VideoFolder folder = null;
        for (VideoFolder vf : scanner.getFolders(videos)) if (vf.getPath().equals(movies)) folder = vf;
        assertEquals("movies", folder.getName());
        assertEquals(2, folder.getVideoCount());
        // a + b = 1000 + 2000 bytes; c's 7 bytes belong to sub.
        assertEquals(3000, folder.getTotalSize());
        assertTrue(folder.hasNewVideos());
        // Four folders: movies, movies/sub, zoo and 0.
        assertEquals(4, scanner.getFolders(videos).size());
    }

    @Test
    public void seenFlagIsSharedAndApartFromPositionsAndResetClearsAll() {
        // PrefUtils reads back the played flag that PlaybackPrefs wrote under key 7, while the
        // saved position under the same key is kept apart.
        PlaybackPrefs.setPlayed(app, true, "7");
        PlaybackPrefs.savePosition(app, 1234, "7");
        assertTrue(PrefUtils.getBoolean(app, "7"));
        assertEquals(1234, PlaybackPrefs.getSavedPosition(app, "7"));
        // An id with no saved position reads as -1.
        assertEquals(-1, PlaybackPrefs.getSavedPosition(app, "8"));
        PlaybackPrefs.setUseByDefault(app, true);
        BrightnessPrefs.setBrightness(app, 0.5f);
        // reset clears the played flag, the positions and the default choice, and brightness falls
        // back to 101.
        PreferenceStore.getInstance().reset(app);
        assertFalse(PrefUtils.getBoolean(app, "7") || PlaybackPrefs.isUseByDefault(app));
        assertEquals(-1, PlaybackPrefs.getSavedPosition(app, "7"));
        assertEquals(101f, BrightnessPrefs.getBrightness(app), 0);
    }
}
