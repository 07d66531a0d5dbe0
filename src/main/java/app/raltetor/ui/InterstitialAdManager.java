/*
 * Keeps at most one h2.a_2 object, loaded through the static h2.a_2.b call, and shows it from
 * showAd once every reloadInterval calls. loadAd returns early while a load is running or an
 * object is held, so loads never overlap. The two load callbacks clear the loading flag and either
 * store the result or drop it. Before showing, showAd attaches an AdLoadCallback, which clears the
 * held object and calls loadAd again.
 */
package app.raltetor.ui;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

public final class InterstitialAdManager {
    public final Activity activity;
    public final String adUnitId;
    public h2.a_2 interstitialAd;
    public boolean loading;
    public final int reloadInterval;
    /**
     * Counts down once per showAd call; starting at 1 means the first call already tries to show.
     */
    public int retryCounter;

    public InterstitialAdManager(Activity activity, String str) {
        Intrinsics.checkNotNullParameter(activity, "_activity");
        this.activity = activity;
        this.reloadInterval = 1;
        this.adUnitId = str;
        this.retryCounter = 1;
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
        x1.e_2.a_2 requestBuilder = new x1.e_2.a_2();
        x1.e_2 adRequest = new x1.e_2(requestBuilder);
        h2.b_2 loadCallback = new h2.b_2() {
            @Override
            public final void c(x1.j_2 loadError) {
                InterstitialAdManager manager = InterstitialAdManager.this;
                // On failure the flag is cleared, so the next loadAd or showAd call can start a
                // new attempt.
                manager.interstitialAd = null;
                manager.loading = false;
            }

            @Override
            public final void e(Object ad) {
                h2.a_2 loadedAd = (h2.a_2) ad;
                InterstitialAdManager manager = InterstitialAdManager.this;
                manager.interstitialAd = loadedAd;
                manager.loading = false;
            }
        };
        h2.a_2.b(this.activity, this.adUnitId, adRequest, loadCallback);
    }

    // Shows the loaded ad once the counter runs out; without a loaded ad it starts loading and retries on the next call.
    public final void showAd() {
        boolean z;
        int i = this.retryCounter - 1;
        this.retryCounter = i;
        // With reloadInterval 1: the counter goes 1 to 0, the object is shown and the counter is
        // reset to 1; if nothing is loaded, the counter goes back from 0 to 1, so the next call
        // tries again.
        if (i <= 0) {
            h2.a_2 interstitialAd = this.interstitialAd;
            boolean z2 = true;
            if (interstitialAd != null) {
                // The callback is attached before e is called, so it is in place for whatever
                // happens once e runs.
                interstitialAd.c(new AdLoadCallback(this));
                h2.a_2 interstitialAd2 = this.interstitialAd;
                if (interstitialAd2 != null) {
                    interstitialAd2.e(this.activity);
                }
                z = true;
            } else {
                loadAd();
                z = false;
            }
            if (z) {
                this.retryCounter = this.reloadInterval;
                System.currentTimeMillis();
            } else {
                z2 = false;
            }
            if (z2) {
                return;
            }
            this.retryCounter++;
        }
    }
}
