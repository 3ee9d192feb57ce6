/*
 * Settings screen that shows a banner ad, the app's version name and a reset row. Tapping the row
 * asks for confirmation. Yes resets the stored preferences through PreferenceStore, then finishes
 * this screen on a timer thread and brings the main activity back with the activities above it
 * cleared. The toolbar's navigation button only finishes this screen.
 */
package com.valsalor.videoplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class VMX_SettingsActivity extends AppCompatActivity
{
    TextView versionText;
    LinearLayout resetLayout;

    private void restartApp(DialogInterface dialogInterface, int which) {
        // Uses the application context, so the reset does not depend on this activity staying
        // alive.
        PreferenceStore.getInstance().reset(this.getApplicationContext());
        // Runs on the timer thread with no delay, after the preference reset has returned; the
        // timer ends its thread after this one task.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                VMX_SettingsActivity.this.finish();
                Intent intent = new Intent(VMX_SettingsActivity.this.getApplicationContext(), VMX_MainActivity.class);
                // An existing main activity comes to the top and activities above it are cleared.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                VMX_SettingsActivity.this.startActivity(intent);
            }
        }, 0L);
    }

    private void closeSettings(View view) {
        this.finish();
    }

    private void showRestartDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Restart app to apply changes ?");
        // Back or a tap outside cancels the dialog just like No, and nothing is reset.
        builder.setCancelable(true);
        builder.setPositiveButton("Yes", (dialogInterface, which) -> this.restartApp(dialogInterface, which));
        builder.setNegativeButton("No", (dialogInterface, which) -> dialogInterface.cancel());
        builder.create().show();
    }

    protected void onCreate(Bundle bundle) {
        PackageInfo packageInfo;
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_settings);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        // Non-null here because the toolbar was installed as the action bar just above.
        actionBar.setTitle("Settings");
        actionBar.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> this.closeSettings(view));
        AdView adView = this.findViewById(R.id.exitAdView);
        adView.loadAd(new AdRequest.Builder().build());
        this.resetLayout = this.findViewById(R.id.LLreset);
        this.resetLayout.setOnClickListener(view -> this.showRestartDialog(view));
        this.versionText = this.findViewById(R.id.tvversiondescription);
        try {
            // Looks up this app's own package, with no flags, only to read its versionName.
            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
            packageInfo = null;
        }
        this.versionText.setText("V " + packageInfo.versionName);
    }
}
