package com.valsalor.videoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The start, not a test: plays the host's part for a launcher activity (splash, or the start
 * screen with -Dactivity=start). The media store holds the videos of -Dvideos=FOLDER, or a few
 * small files made here; the storage permission is allowed when asked; every screen the app opens
 * is followed. Prints each screen's texts and writes target/start-N-Screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the fake store under the "media" authority that MediaStore's content Uris use.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        String given = System.getProperty("videos");
        File dir = new File(given != null ? given : "target/start-videos");
        // Without -Dvideos: three 4096-byte zero files in two folders, enough to list and size but
        // not to play.
        if (given == null) {
            for (String name : new String[]{"Movies/holiday.mp4", "Movies/party.mp4", "Camera/clip.mp4"}) {
                File file = new File(dir, name);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), new byte[4096]);
            }
        }
        addVideos(app, dir);

        Class<? extends Activity> launcher = "start".equals(System.getProperty("activity")) ? VMXStartActivity.class : VMX_Splash.class;
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, launcher);
        // At most five screens; the loop ends early when a screen opens no app screen.
        for (int screen = 1; intent != null && screen <= 5; screen++) {
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                // Granted before the result is delivered, so checks in the callback see the
                // permission granted.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // An all-zero result array is PERMISSION_GRANTED for every permission.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            intent = null;
            // waits up to 3 s for the app's timers and background tasks, and the app screen it
            // opens (the permission dialog's intent and outside intents are not followed)
            for (int i = 0; i < 150 && intent == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(app).getNextStartedActivity();
                // Only this app's components are followed; other intents have no class here to
                // build.
                if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    intent = next;
                }
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen " + screen + ": " + launcher.getSimpleName());
            printTexts(root);
            // At least 1x1, since createBitmap rejects a zero size when the window was never laid
            // out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-" + screen + "-" + launcher.getSimpleName() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            if (intent != null) {
                // The next pass builds the started class with the started intent, so its extras
                // reach it.
                launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            }
        }
    }

    /** What the device's media scanner does: a row for each video file under dir. */
    private static void addVideos(Application app, File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable directory, which is treated as empty.
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                addVideos(app, file);
            } else if (file.getName().matches("(?i).*\\.(mp4|mkv|3gp|webm|avi|mov)")) {
                MediaStoreProvider.addVideo(app, file.getAbsoluteFile(), 0, "");
            }
        }
    }

    private static void printTexts(View view) {
        // Views that are not visible, and all of their children, print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
