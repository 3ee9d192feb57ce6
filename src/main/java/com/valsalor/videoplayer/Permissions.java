/*
 * Wraps runtime permission checks and requests in static helpers. The only check offered is read
 * access to external storage, and requests pass the caller's permissions and request code straight
 * to ActivityCompat, whose result arrives in the activity's onRequestPermissionsResult.
 */
package com.valsalor.videoplayer;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class Permissions {

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (activity instanceof Activity) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

}
