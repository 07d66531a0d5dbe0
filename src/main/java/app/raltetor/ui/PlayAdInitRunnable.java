/*
 * Sets up the play screen's ads once the activity is running. It first calls MobileAds, then puts
 * a new banner view into the adBar layout, sizes it as an adaptive banner and loads a request.
 * Finally it creates two interstitial managers and one rewarded-ad manager. Every view and ad
 * object it creates is stored on the activity's fields, so other code reaches them through the
 * activity. Any of those fields that is still null makes Intrinsics throw an
 * UninitializedPropertyAccessException that names the property.
 */
package app.raltetor.ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.MobileAds;
import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.R;

import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public final class PlayAdInitRunnable implements Runnable {

    public final PlayActivity activity;

    public PlayAdInitRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final PlayActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        MobileAds.initialize(activity, new NoOpActionCallback());

        View viewById = activity.findViewById(R.id.adBar);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(R.id.adBar)");
        activity._adBar = (LinearLayout) viewById;
        AdView newAdView = new AdView(activity);
        activity._adView = newAdView;
        LinearLayout adBar = activity._adBar;
        if (adBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_adBar");
        }
        adBar.addView(newAdView);
        AdView bannerView = activity._adView;
        if (bannerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_adView");
        }
        bannerView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id));
        AdView adView = activity._adView;
        if (adView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_adView");
        }
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The banner width starts as the full screen width in pixels. It is replaced by the
        // adBar's own width only when that width is non-zero, because a container that has not
        // been laid out yet reports 0.
        float width = metrics.widthPixels;
        View adBar2 = activity._adBar;
        if (adBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_adBar");
        }
        float width2 = adBar2.getWidth();
        boolean b = true;
        if (width2 != 0.0f) {
            b = false;
        }
        if (!b) {
            width = width2;
        }
        // The pixel width is turned into dp and truncated to an int. For example, a 1000 px bar at
        // density 2.5 gives 400, while an unlaid bar on a 1080 px screen at density 2.75 falls
        // back to 392.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (width / metrics.density));
        adView.setAdSize(adSize);

        AdView adView2 = activity._adView;
        if (adView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_adView");
        }
        AdRequest.Builder adRequest = new AdRequest.Builder();
        // The unit ID and the adaptive size are both set before this request is loaded.
        adView2.loadAd(adRequest.build());

        //  インタースティシャルへの出力調整。。。
        String unitId = activity.getString(R.string.interstitial_ad_afterSave_unit_id);
        Intrinsics.checkNotNullExpressionValue(unitId, "getString(R.string.inter…ial_ad_afterSave_unit_id)");
        // Two separate managers are built from two unit-ID strings: adManager for after a save and
        // fullAdManLite for stopping playback.
        activity.adManager = new InterstitialAdManager(activity,unitId);
        //  インタースティシャルへの出力調整。。。
        unitId = activity.getString(R.string.interstitial_ad_stopPlay_unit_id);
        Intrinsics.checkNotNullExpressionValue(unitId, "getString(R.string.inter…tial_ad_stopPlay_unit_id)");
        activity._fullAdManLite = new InterstitialAdManager(activity,unitId);
        //  リワードアドへの出力調整。。。
        activity._rewAdMan = new RewardedAdManager(activity);
    }
}
