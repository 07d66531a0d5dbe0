/*
 * Keeps at most one InterstitialAd object, loaded through the static InterstitialAd.load call, and shows it from
 * showAd once every showInterval calls. loadAd returns early while a load is running or an
 * object is held, so loads never overlap. The two load callbacks clear the loading flag and either
 * store the result or drop it. Before showing, showAd attaches an AdLoadCallback, which clears the
 * held object and calls loadAd again.
 */
package app.raltetor.ui;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import kotlin.jvm.internal.Intrinsics;

public final class InterstitialAdManager {
    public final Activity activity;
    public final String adUnitId;
    public InterstitialAd interstitialAd;
    public boolean loading;
    public final int showInterval;
    /**
     * Counts down once per showAd call; starting at 1 means the first call already tries to show.
     */
    public int showCountdown;

    public InterstitialAdManager(Activity activity, String adUnitId) {
        Intrinsics.checkNotNullParameter(activity, "_activity");
        this.activity = activity;
        this.showInterval = 1;
        this.adUnitId = adUnitId;
        this.showCountdown = 1;
        // Loading starts at construction so an object may be ready by the first showAd call.
        loadAd();
    }

    public final void loadAd() {
        // Guards against a second concurrent load and against replacing an object that has not
        // been shown yet.
        if (this.loading || this.interstitialAd != null) {
            return;
        }
        this.loading = true;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {
            @Override
            public final void onAdFailedToLoad(LoadAdError loadError) {
                InterstitialAdManager manager = InterstitialAdManager.this;
                // On failure the flag is cleared, so the next loadAd or showAd call can start a
                // new attempt.
                manager.interstitialAd = null;
                manager.loading = false;
            }

            @Override
            public final void onAdLoaded(InterstitialAd ad) {
                InterstitialAdManager manager = InterstitialAdManager.this;
                manager.interstitialAd = ad;
                manager.loading = false;
            }
        };
        InterstitialAd.load(this.activity, this.adUnitId, adRequest, loadCallback);
    }

    // Shows the loaded ad once the counter runs out; without a loaded ad it starts loading and retries on the next call.
    public final void showAd() {
        boolean shown;
        int i = this.showCountdown - 1;
        this.showCountdown = i;
        // With showInterval 1: the counter goes 1 to 0, the object is shown and the counter is
        // reset to 1; if nothing is loaded, the counter goes back from 0 to 1, so the next call
        // tries again.
        if (i <= 0) {
            InterstitialAd interstitialAd = this.interstitialAd;
            boolean done = true;
            if (interstitialAd != null) {
                // The callback is attached before show is called, so it is in place for whatever
                // happens once show runs.
                interstitialAd.setFullScreenContentCallback(new AdLoadCallback(this));
                InterstitialAd interstitialAd2 = this.interstitialAd;
                if (interstitialAd2 != null) {
                    interstitialAd2.show(this.activity);
                }
                shown = true;
            } else {
                loadAd();
                shown = false;
            }
            if (shown) {
                this.showCountdown = this.showInterval;
                System.currentTimeMillis();
            } else {
                done = false;
            }
            if (done) {
                return;
            }
            this.showCountdown++;
        }
    }
}
