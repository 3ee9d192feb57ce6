/*
 * Main screen that scans the device for videos on a background task once storage read permission
 * is held, stores the results in static lists and shows a folder fragment. onCreate loads at once
 * when permission is present and otherwise requests it under code 12. On denial an indefinite
 * snackbar offers a retry that checks again and either loads or requests again, so the cycle
 * repeats until permission is granted. The options menu switches to the all-videos fragment, opens
 * settings, shares a store link or opens the store page.
 */
package com.valsalor.videoplayer;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VMX_MainActivity extends AppCompatActivity {

    public Toolbar toolbar;

    public static Parcelable savedState;

    public CoordinatorLayout coordinatorLayout;

    /**
     * Sorted by name.
     */
    public static List<VideoFolder> folders = new ArrayList<>();

    /**
     * Replaced, never appended to, by each scan; the assignment happens on the AsyncTask's
     * background thread.
     */
    public static List<VideoItem> videos = new ArrayList<>();
    /**
     * Set only when permission is denied; onSnackbarRetry relies on it having been set.
     */
    Snackbar snackbar;

    /**
     * Checks again because the user may have granted the permission elsewhere; code 12 routes a
     * new answer back to onRequestPermissionsResult.
     */
    private void onSnackbarRetry(View v) {
        snackbar.dismiss();
        if (Permissions.hasStoragePermission(this)) {
            loadVideos(false);
        } else {
            Permissions.requestPermissions(this, 12,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * skipFragment true rescans and refreshes the static lists without replacing the visible
     * fragment. Each call starts a new task.
     */
    public void loadVideos(boolean skipFragment) {
        new LoadVideosTask().execute(skipFragment);
    }

    public void setToolbarTitle(String folderName) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(folderName);
        }
    }

    public void onBackPressed() {
        finish();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        coordinatorLayout=findViewById(R.id.CoordinatorLayout);
        if (Permissions.hasStoragePermission(this)) {
            loadVideos(false);
            // Returning here keeps the permission request below from also being made.
            return;
        }
        Permissions.requestPermissions(this, 12,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        int itemId = menuItem.getItemId();
        // Starts another instance of this activity on top, which reruns onCreate and a fresh scan.
        if (itemId == R.id.nav_home) {
            intent = new Intent(this, VMX_MainActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.nav_all_videos) {

            // Uses the same container and tag as the folder fragment, so the all-videos list
            // replaces it.
            getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag,
                    VideoListFragment.newInstance(), "home").commit();
            return true;

        } else if (itemId == R.id.nav_setting) {
            intent = new Intent(this, VMX_SettingsActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.nav_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    "Video Player : \nhttps://play.google.com/store/apps/details?id=" + getPackageName());
            shareIntent.setType("text/*");

            startActivity(Intent.createChooser(shareIntent, "Share Application"));
            return true;
        } else if (itemId != R.id.nav_rate_app) {
            return true;
        } else {

            intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            // Without a store app the web page opens, and without a browser a toast says so.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e2) {
                    Toast.makeText(this, getString(R.string.browser), Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 12) {
            // An empty result array, as when the request is cancelled, counts as denial.
            boolean hasPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) {
                loadVideos(false);
            } else {
                // LENGTH_INDEFINITE keeps the message up until the OK action dismisses it.
                snackbar = Snackbar.make(coordinatorLayout, "Storage access permission is required to scan and play media files on device.", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("OK", v -> onSnackbarRetry(v));
                snackbar.setActionTextColor(Color.BLUE);
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }

        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Inner, not static, class: it holds the activity, which it uses for the scanner context and
     * for the fragment transaction.
     */
    private class LoadVideosTask extends AsyncTask<Boolean, Void, Void> {
        boolean skipFragment;

        protected void onPreExecute() {
        }

        protected Void doInBackground(Boolean... params) {
            // Only the first argument is read, and loadVideos always passes exactly one.
            this.skipFragment = params[0];

            MediaScanner scanner = new MediaScanner(VMX_MainActivity.this);

            videos = scanner.getVideos();

            // Folders are derived from the videos just scanned, so this must run after the line
            // above.
            folders = scanner.getFolders(videos);

            // String.compareTo is case-sensitive, so "Zoo" sorts before "apps", because uppercase
            // letters come before lowercase.
            Collections.sort(folders, new NameComparator());
            return null;
        }

        protected void onPostExecute(Void result) {
            // The activity state may already be saved (app sent to background while loading), so
            // the list is shown allowing state loss rather than not at all.
            try {
                if (!skipFragment) {
                    VMX_MainActivity.this.getFragmentManager().beginTransaction().replace(R.id.flyt_show_frag, FolderFragment.newInstance(), "home").commitAllowingStateLoss();
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        }
         class NameComparator implements Comparator<VideoFolder> {
            public int compare(VideoFolder folder1, VideoFolder folder2) {
                return folder1.getName().compareTo(folder2.getName());
            }
        }
    }
}
