package com.valsalor.videoplayer;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
        final Dialog dialog = new Dialog(this);
        // Feature 1 hides the dialog title bar.
        dialog.requestWindowFeature(1);
        dialog.setContentView(R.layout.activity_exit_dialog);
        Button button = (Button) dialog.findViewById(R.id.no);
        Button button2 = (Button) dialog.findViewById(R.id.yes);
        Button button3 = (Button) dialog.findViewById(R.id.btnRateUs);
        AdView adView = (AdView) dialog.findViewById(R.id.exitAdView);
        adView.loadAd(new AdRequest.Builder().build());
        button3.setOnClickListener(v -> openPlayStore(v));
        // The "no" button does not just close: it swaps the dialog for a rating prompt.
        button.setOnClickListener(v -> showRatePrompt(dialog, v));
        button2.setOnClickListener(v -> exitApp(dialog, v));
        dialog.show();
    }

    private void openPlayStore(View view) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
    }

    private void showRatePrompt(Dialog dialog, View view) {
        dialog.dismiss();
        // The prompt is dismissible; only the state reported as 3 leads to the store page.
        new MaterialTapTargetPrompt.Builder(this, R.style.MaterialTapTargetPromptTheme).setTarget(R.id.menu_rating).setPrimaryText(R.string.rateprimary).setSecondaryText(R.string.ratesecondary).setAutoDismiss(true).setAnimationInterpolator(new FastOutSlowInInterpolator()).setPromptStateChangeListener((prompt, state) -> onRatePromptClosed(prompt, state)).show();
    }

    private void exitApp(Dialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    private void openMainScreen() {
        startActivity(new Intent(this, VMX_MainActivity.class));
    }

    private void onRatePromptClosed(MaterialTapTargetPrompt target, int result) {
        // Any other prompt state, including plain dismissal, does nothing.
        if (result == 3) {
            rateApp();
        }
    }

    private void onStartClicked(View v) {
        // The main screen opens only through the helper's callback, so the helper decides when
        // navigation happens.
        InterstitialAds.showInterstitial(this, () -> openMainScreen());
    }
    private void rateApp() {
        Toast.makeText(this, getString(R.string.rate), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Tries the store app scheme first, then the web page; the toast shows only when neither
        // can be handled.
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        if (launchIntent(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            if (launchIntent(intent)) {
                Toast.makeText(this, getString(R.string.browser), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Back never finishes directly; leaving goes through the exit dialog's "yes" button.
     */
    public void onBackPressed() {
        showExitDialog();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Below API 26 the screen is locked to orientation 1, portrait.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(1);
        }
        setContentView(R.layout.activity_start);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AdView adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        AdView largeBanner = (AdView) findViewById(R.id.largeBanner);
        largeBanner.loadAd(new AdRequest.Builder().build());

        // Prepared before the click listener is set, so it is ready before the first start click.
        InterstitialAds.loadInterstitial(this);

        MobileAds.initialize(this, initializationStatus -> {
        });

        AdRequest request = new AdRequest.Builder().build();
        // The interstitial is shown as soon as it loads, whatever the user is doing then.
        InterstitialAd.load(this, getString(R.string.interstitialids),
                request, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        ad.show(VMXStartActivity.this);
                    }
                });

        startButton = (Button) findViewById(R.id.btnStart);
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
            // If the store app is missing, the catch retries with the web URL; that second start
            // is not guarded and throws if nothing handles it either.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
