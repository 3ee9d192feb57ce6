/*
 * Entry screen that loads banner and interstitial ads, opens the main video screen behind an
 * interstitial when the start button is pressed, and offers ways to rate the app. A back press
 * shows an exit dialog with its own banner: Yes finishes the activity, and No dismisses the dialog
 * and shows a tap-target prompt anchored on the rating menu item, whose focal press calls rateApp.
 * rateApp and the rating menu item both try the store app's market URI first and fall back to the
 * web store page.
 */
package com.valsalor.videoplayer;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class VMXStartActivity extends AppCompatActivity {
    Button startButton;

    // Returns true when no activity could handle the intent.
    private boolean launchIntent(Intent intent) {
        try {
            startActivity(intent);
            return false;
        } catch (ActivityNotFoundException unused) {
            return true;
        }
    }

    private void showExitDialog() {
        // Each back press builds a new dialog and loads a new banner request into it.
        final Dialog dialog = new Dialog(this);
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_exit_dialog);
        Button noButton = dialog.findViewById(R.id.no);
        Button yesButton = dialog.findViewById(R.id.yes);
        Button rateButton = dialog.findViewById(R.id.btnRateUs);
        AdView adView = dialog.findViewById(R.id.exitAdView);
        adView.loadAd(new AdRequest.Builder().build());
        rateButton.setOnClickListener(v -> openPlayStore(v));
        // No does not simply close the dialog: it replaces it with the rating prompt.
        noButton.setOnClickListener(v -> showRatePrompt(dialog, v));
        yesButton.setOnClickListener(v -> exitApp(dialog, v));
        dialog.show();
    }

    /**
     * Goes straight to the web store page, unlike rateApp, which tries the market URI first.
     */
    private void openPlayStore(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    private void showRatePrompt(Dialog dialog, View view) {
        dialog.dismiss();
        // The prompt is dismissible; only a press on its focal circle leads to the store page.
        new MaterialTapTargetPrompt.Builder(this, R.style.MaterialTapTargetPromptTheme).setTarget(R.id.menu_rating).setPrimaryText(R.string.rateprimary).setSecondaryText(R.string.ratesecondary).setAutoDismiss(true).setAnimationInterpolator(new FastOutSlowInInterpolator()).setPromptStateChangeListener((prompt, state) -> onRatePromptStateChanged(prompt, state)).show();
    }

    private void exitApp(Dialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    private void openMainScreen() {
        startActivity(new Intent(this, VMX_MainActivity.class));
    }

    private void onRatePromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
        if (state == MaterialTapTargetPrompt.STATE_FOCAL_PRESSED) {
            rateApp();
        }
    }

    private void onStartClicked(View v) {
        // The main screen opens only when InterstitialAds runs the callback it is handed.
        InterstitialAds.showInterstitial(this, () -> openMainScreen());
    }
    private void rateApp() {
        Toast.makeText(this, getString(R.string.rate), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        // launchIntent returns true on failure, so this reads: with no store app, try the web
        // page; if no browser takes that either, show the toast.
        if (launchIntent(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            if (launchIntent(intent)) {
                Toast.makeText(this, getString(R.string.browser), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Back never finishes this screen directly; only Yes in the exit dialog does.
     */
    public void onBackPressed() {
        showExitDialog();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Below API 26 the screen is locked to portrait.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_start);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        AdView largeBanner = findViewById(R.id.largeBanner);
        largeBanner.loadAd(new AdRequest.Builder().build());

        InterstitialAds.loadInterstitial(this);

        // Initialization is requested after both banner loads and the InterstitialAds load have
        // already been issued, and its completion status is ignored.
        MobileAds.initialize(this, initializationStatus -> {
        });

        AdRequest request = new AdRequest.Builder().build();
        // A second interstitial, loaded here with the interstitialids string and apart from
        // InterstitialAds, is shown as soon as it loads, with no user action needed.
        InterstitialAd.load(this, getString(R.string.interstitialids),
                request, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        ad.show(VMXStartActivity.this);
                    }
                });

        startButton = findViewById(R.id.btnStart);
        startButton.setOnClickListener(v -> onStartClicked(v));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rate_us, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_rating) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String packageName = getPackageName();
            intent.setData(Uri.parse("market://details?id=" + packageName));
            // Only the market intent carries CLEAR_TOP; the web fallback below is started without
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
        // super's result is returned even when the rating item was handled above.
        return super.onOptionsItemSelected(menuItem);
    }
}
