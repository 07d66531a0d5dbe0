/*
 * Keeps at most one loaded ad in rewardedAd and at most one request in flight; a load starts at
 * construction and again after each show or show failure. showAd first stores the callback and
 * checks the stored point count against maxRewardCount. It then shows the ad with a
 * RewardEarnedListener or, if no ad is loaded yet, only starts a load.
 */
package app.raltetor.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvemex.androidapp.raltetor.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

// =====================================================================
// RewardedAdManager
// ---------------------------------------------------------------------
// リワード広告の読み込みと表示を行う。
// 広告ユニット ID は R.string.rewarded_ad_unit_id から取得する。
// 読み込み済みの広告を rewardedAd に保持し、表示時に全画面表示のコールバックと
// RewardEarnedListener を登録する。保存済みポイントが上限に達していれば表示しない。
// =====================================================================
public final class RewardedAdManager {
    /**
     * Shared with RewardEarnedListener, which writes the count under this key.
     */
    public final String rewardCountKey = "AdPoint";
    public final int maxRewardCount = 10;
    public final int rewardAmount = 1;

    public boolean loading;
    public RewardedAd rewardedAd;

    public final String adUnitId;
    public final Activity activity;

    public PointsCallback pointsCallback;

    public RewardedAdManager(Activity activity) {
        adUnitId = activity.getString(R.string.rewarded_ad_unit_id);
        this.activity = activity;

        loadAd();
    }

    public void loadAd() {
        // The loading flag and the null check stop a second request while one is pending or an ad
        // is already held.
        if (!loading && rewardedAd == null) {
            loading = true;

            AdRequest request = new AdRequest.Builder().build();
            RewardedAd.load(activity, adUnitId, request, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewardedAd = ad;
                    loading = false;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    rewardedAd = null;
                    loading = false;
                }
            });
        }
    }

    public int getRewardCount() {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Defaults to 0 when nothing has been saved.
        int count = sPref.getInt(rewardCountKey, 0);

        return count;
    }

    public void showAd(PointsCallback pointsCallback) {
        // Stored even when the method returns early below, so pointsCallback holds the latest
        // caller's callback.
        this.pointsCallback = pointsCallback;
        if (getRewardCount() >= maxRewardCount)
            return;

        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    rewardedAd = null;
                    loadAd();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    rewardedAd = null;
                    loadAd();
                }
            });
            // Checked again because the registered callbacks set rewardedAd to null after use.
            if (rewardedAd != null)
                rewardedAd.show(activity, new RewardEarnedListener(this));
        }
        else {
            loadAd();
        }
    }
}
