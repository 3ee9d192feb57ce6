/*
 * Robolectric tests that drive the launch, menu and settings screens through their own entry
 * points and check what they start, show and store: started intents, toasts, dialogs and
 * preferences. Helpers share the work: idle runs the main looper, waitFor polls with real sleeps
 * for work that ends off the main thread or after a timer, next skips the permission-request
 * intents the shadow records, and handle makes one VIEW uri resolve. With checkActivities(true) an
 * intent that nothing resolves throws ActivityNotFoundException instead of being recorded, which
 * is how the tests reach the no-store and no-browser branches. Where a test needs stored videos or
 * preferences, it sets them before building the activity.
 */
package com.valsalor.videoplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.theme.a.a_2;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The entry screens, the main menu, settings and the theme overlay. */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensTest {

    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String STORE = "play.google.com/store/apps/details?id=com.valsalor.videoplayer";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the tasks already due on the main looper without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 3 s for timers and background tasks, running the main looper meanwhile. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean met = false;
        // met is assigned inside the loop condition, so after the loop it holds the last check
        // made; each check runs before the next sleep and idle.
        for (int i = 0; i < 150 && !(met = done.getAsBoolean()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(met);
    }

    /** The next activity the app started, past the system's permission screens. */
    private Intent next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The platform's requestPermissions starts an activity with this action, so such intents
        // are skipped to reach the app's own next screen.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        return intent;
    }

    private String nextClass() {
        // A missing start fails the test here with a NullPointerException.
        return next().getComponent().getClassName();
    }

    /** Makes an app on the device handle VIEW of uri. */
    private void handle(String uri) {
        // Only an intent equal to VIEW of exactly this uri resolves, so registering the web page
        // leaves the market uri unresolved, and the reverse.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store";
        info.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void splashAsksStorageThenOpensMainOrClosesOnDenial() throws Exception {
        VMX_Splash splash = Robolectric.buildActivity(VMX_Splash.class).setup().get();
        // Request code 12 is the one the test passes back to onRequestPermissionsResult.
        assertEquals(12, shadowOf(splash).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{STORAGE}, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        // Result 0 is PERMISSION_GRANTED.
        splash.onRequestPermissionsResult(12, new String[]{STORAGE}, new int[]{0});
        Intent[] opened = new Intent[1];
        // Main is started after a delay or from background work, so the test polls rather than
        // idling once.
        waitFor(() -> (opened[0] = next()) != null);
        assertTrue(splash.isFinishing());
        assertEquals(VMX_MainActivity.class.getName(), opened[0].getComponent().getClassName());

        VMX_Splash denied = Robolectric.buildActivity(VMX_Splash.class).setup().get();
        // -1 is PERMISSION_DENIED, and no grant is made for this instance.
        denied.onRequestPermissionsResult(12, new String[]{STORAGE}, new int[]{-1});
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void startScreenShowsBannersAndStartOpensMain() {
        VMXStartActivity start = Robolectric.buildActivity(VMXStartActivity.class).setup().get();
        assertNotNull(start.getSupportActionBar());
        assertTrue(start.findViewById(R.id.adView) instanceof AdView);
        assertTrue(start.findViewById(R.id.largeBanner) instanceof AdView);
        // No ad is loaded yet, so Start goes straight to main.
        start.findViewById(R.id.btnStart).performClick();
        idle();
        assertEquals(VMX_MainActivity.class.getName(), nextClass());

        // a loaded ad shows once: Start again before the next one loads goes straight on
        int[] shows = {0};
        // The fake counts show calls and drops the content callback, so the ad never reports
        // closing.
        ReflectionHelpers.setStaticField(InterstitialAds.class, "interstitialAd", new InterstitialAd() {
            public void show(Activity activity) { shows[0]++; }
            public void setFullScreenContentCallback(FullScreenContentCallback callback) { }
        });
        start.findViewById(R.id.btnStart).performClick();
        // The InitCallback waits for a close that never comes, so nothing is started yet.
        assertNull(next());
        start.findViewById(R.id.btnStart).performClick();
        // Still one show: the second press found no loaded ad.
        assertEquals(1, shows[0]);
        assertEquals(VMX_MainActivity.class.getName(), nextClass());
    }

    @Test
    public void rateMenuOpensStoreAppElseWebPage() {
        // From here an intent that no activity resolves throws instead of being recorded.
        shadowOf(app).checkActivities(true);
        VMXStartActivity start = Robolectric.buildActivity(VMXStartActivity.class).setup().get();
        // Only the web page resolves, so rating falls back to it.
        handle("http://" + STORE);
        shadowOf(start).clickMenuItem(R.id.menu_rating);
        assertEquals("http://" + STORE, next().getDataString());
        handle("market://details?id=com.valsalor.videoplayer");
        shadowOf(start).clickMenuItem(R.id.menu_rating);
        // Once the market uri resolves it is chosen over the web page.
        assertEquals("market://details?id=com.valsalor.videoplayer", next().getDataString());
    }

    @Test
    public void backShowsExitDialog_noShowsPromptWhoseFocalPressRatesApp_yesFinishes() {
        shadowOf(app).checkActivities(true);
        VMXStartActivity start = Robolectric.buildActivity(VMXStartActivity.class).setup().get();
        // Lets the start screen's posted work run before back is pressed.
        idle();
        start.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.no).performClick();
        // Advances the clock two seconds so the dialog's delayed work and the prompt can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        // the prompt sits over the toolbar's rate item: a press there is the focal press (state 3)
        View prompt = start.getWindow().getDecorView().findViewById(uk.co.samuelwall.materialtaptargetprompt.R.id.material_target_prompt_view);
        View target = start.findViewById(R.id.menu_rating);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        assertNull(ShadowToast.getTextOfLatestToast());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at the centre of the rate item, in window coordinates, sent to the
        // prompt view itself.
        prompt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f, 0));
        idle();
        // neither the store app nor a browser is there
        assertEquals("No browser found", ShadowToast.getTextOfLatestToast());
        // The failed attempt started nothing.
        assertNull(next());

        // Now only the https page resolves.
        handle("https://" + STORE);
        start.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        // The dialog's rate button reaches the web page since no market app is registered.
        dialog.findViewById(R.id.btnRateUs).performClick();
        assertEquals("https://" + STORE, next().getDataString());
        dialog.cancel();
        idle();
        // Cancelling the dialog leaves the screen open.
        assertFalse(start.isFinishing());
        start.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(start.isFinishing());
    }

    @Test
    public void mainMenuItems() throws Exception {
        // Granted before main is built, so it does not ask for storage.
        shadowOf(app).grantPermissions(STORAGE);
        // Registered under the "media" authority that MediaStore content uris use, so the app's
        // queries reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (String name : new String[]{"Movies/a.mp4", "Camera/b.mp4"}) {
            File file = new File(app.getFilesDir(), name);
            file.getParentFile().mkdirs();
            // The files exist on disk, in two different folders, so the rows point to real files.
            file.createNewFile();
            MediaStoreProvider.addVideo(app, file, 1000, "640x480");
        }
        VMX_MainActivity main = Robolectric.buildActivity(VMX_MainActivity.class).setup().get();
        // Folders load off the main thread, so the test polls for the folder fragment.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("home") instanceof FolderFragment);

        shadowOf(main).clickMenuItem(R.id.nav_all_videos);
        idle();
        assertTrue(main.getFragmentManager().findFragmentByTag("home") instanceof VideoListFragment);
        assertEquals("All Videos", main.getSupportActionBar().getTitle());
        // One row per video added above.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.rv_videos)).getAdapter().getItemCount());

        shadowOf(main).clickMenuItem(R.id.nav_home);
        assertEquals(VMX_MainActivity.class.getName(), nextClass());
        shadowOf(main).clickMenuItem(R.id.nav_setting);
        assertEquals(VMX_SettingsActivity.class.getName(), nextClass());
        shadowOf(main).clickMenuItem(R.id.nav_share);
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://" + STORE));
        shadowOf(main).clickMenuItem(R.id.nav_rate_app);
        // Without checkActivities every intent is recorded, so the market uri is the first choice.
        assertEquals("market://details?id=com.valsalor.videoplayer", next().getDataString());
        // no store app: the web page, and a toast when no browser either
        shadowOf(app).checkActivities(true);
        // Neither uri resolves now.
        shadowOf(main).clickMenuItem(R.id.nav_rate_app);
        assertEquals("No browser found", ShadowToast.getTextOfLatestToast());
        handle("https://" + STORE);
        shadowOf(main).clickMenuItem(R.id.nav_rate_app);
        assertEquals("https://" + STORE, next().getDataString());
    }

    @Test
    public void settingsShowsVersion_resetAsks_noCancels_yesClearsAndRestartsMain() throws Exception {
        // 0.5 differs from 101, the value read when nothing is kept.
        BrightnessPrefs.setBrightness(app, 0.5f);
        PrefUtils.putBoolean(app, true, "7");
        VMX_SettingsActivity settings = Robolectric.buildActivity(VMX_SettingsActivity.class).setup().get();
        assertEquals("V 1.0", ((TextView) settings.findViewById(R.id.tvversiondescription)).getText().toString());
        assertEquals("Settings", settings.getSupportActionBar().getTitle());

        settings.findViewById(R.id.LLreset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Restart app to apply changes ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Cancelling left the stored brightness alone.
        assertEquals(0.5f, BrightnessPrefs.getBrightness(app), 0f);

        settings.findViewById(R.id.LLreset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the clear, 101 comes back as the value read when nothing is kept.
        assertEquals(101f, BrightnessPrefs.getBrightness(app), 0f);
        assertFalse(PrefUtils.getBoolean(app, "7"));
        Intent[] restart = new Intent[1];
        waitFor(() -> (restart[0] = next()) != null);
        assertEquals(VMX_MainActivity.class.getName(), restart[0].getComponent().getClassName());
        // Exactly this flag and no other.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart[0].getFlags());
        assertTrue(settings.isFinishing());

        // A fresh screen, since the first one is finishing.
        VMX_SettingsActivity again = Robolectric.buildActivity(VMX_SettingsActivity.class).setup().get();
        ViewGroup toolbar = again.findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child; clicking it finishes the
        // screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(again.isFinishing());
    }

    @Test
    public void overlayWrapsOnceAndOnlyWhenTheThemeNamesOne() {
        Context plain = new ContextThemeWrapper(app, R.style.AppTheme);
        // With no overlay named by the theme, the same context is expected back.
        assertSame(plain, a_2.c(plain, null, 0, 0));

        Context themed = new ContextThemeWrapper(app, R.style.AppTheme);
        // a widget style whose materialThemeOverlay is ThemeOverlay.MaterialComponents.BottomAppBar.Primary
        themed.getTheme().applyStyle(R.style.Widget_MaterialComponents_BottomAppBar_Colored, true);
        Context wrapped = a_2.c(themed, null, 0, 0);
        assertNotSame(themed, wrapped);
        assertEquals(R.style.ThemeOverlay_MaterialComponents_BottomAppBar_Primary, ((ContextThemeWrapper) wrapped).getThemeResId());
        // A context that was already wrapped is expected back unchanged.
        assertSame(wrapped, a_2.c(wrapped, null, 0, 0));
    }
}
