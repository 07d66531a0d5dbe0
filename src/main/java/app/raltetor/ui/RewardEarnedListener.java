/*
 * Reads and writes the same default SharedPreferences entry that RewardedAdManager.getRewardCount
 * reads, so the cap that is checked before an ad is shown reflects earlier rewards.
 */
package app.raltetor.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

// =====================================================================
// RewardEarnedListener
// ---------------------------------------------------------------------
// RewardedAdManager が広告表示時に渡す OnUserEarnedRewardListener の実装。
// 報酬獲得時に rewardAmount を保存済みポイントに加算(maxRewardCount で打ち切り)
// して SharedPreferences に保存し、pointsCallback を通知する。
// =====================================================================
public final class RewardEarnedListener implements OnUserEarnedRewardListener {
    public final RewardedAdManager owner;

    public RewardEarnedListener(RewardedAdManager owner) {
        this.owner = owner;
    }

    /// 広告視聴に成功しご褒美ポイントを追加
    @Override
    public void onUserEarnedReward(RewardItem reward) {
        // The amount comes from the owner, not from the reward argument, and the callback gets
        // that amount rather than the new total, even when the cap cuts it.
        RewardedAdManager _this = owner;
        int rewardAmount = _this.rewardAmount;
        if (rewardAmount > 0) {
            // ポイントの保存
            int rewardCount = _this.getRewardCount() + rewardAmount;
            int maxRewardCount = _this.maxRewardCount;
            // Example: stored 9 plus 1 gives 10; stored 10 plus 1 gives 11, which is cut back to
            // 10.
            if (rewardCount > maxRewardCount)
                rewardCount = maxRewardCount;
            SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(_this.activity);
            SharedPreferences.Editor editor = sPref.edit();
            editor.putInt(_this.rewardCountKey, rewardCount);
            // commit writes synchronously, so the new count is stored before the callback runs.
            editor.commit();
        }
        PointsCallback callback = _this.pointsCallback;
        if (callback != null)
            callback.onPointsChanged(rewardAmount);
    }
}
