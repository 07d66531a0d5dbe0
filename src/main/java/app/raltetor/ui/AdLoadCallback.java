/*
 * Callback that InterstitialAdManager.showAd attaches before showing its held object. Both b and d
 * clear the manager's held object and then call loadAd. Clearing first is required, because loadAd
 * returns early while an object is held.
 */
package app.raltetor.ui;

public final class AdLoadCallback extends androidx.activity.result.c_2 {

    public final InterstitialAdManager adManager;

    public AdLoadCallback(InterstitialAdManager interstitialAdManager) {
        this.adManager = interstitialAdManager;
    }

    @Override
    public final void b() {
        InterstitialAdManager interstitialAdManager = this.adManager;
        interstitialAdManager.interstitialAd = null;
        interstitialAdManager.loadAd();
    }

    @Override
    public final void d(x1.a_2 adError) {
        InterstitialAdManager interstitialAdManager = this.adManager;
        interstitialAdManager.interstitialAd = null;
        interstitialAdManager.loadAd();
    }
}
