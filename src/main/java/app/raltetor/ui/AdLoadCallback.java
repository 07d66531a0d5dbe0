/*
 * Callback that InterstitialAdManager.showAd attaches before showing its held object. Both methods
 * clear the manager's held object and then call loadAd. Clearing first is required, because loadAd
 * returns early while an object is held.
 */
package app.raltetor.ui;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class AdLoadCallback extends FullScreenContentCallback {

    public final InterstitialAdManager adManager;

    public AdLoadCallback(InterstitialAdManager interstitialAdManager) {
        this.adManager = interstitialAdManager;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        InterstitialAdManager interstitialAdManager = this.adManager;
        interstitialAdManager.interstitialAd = null;
        interstitialAdManager.loadAd();
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        InterstitialAdManager interstitialAdManager = this.adManager;
        interstitialAdManager.interstitialAd = null;
        interstitialAdManager.loadAd();
    }
}
