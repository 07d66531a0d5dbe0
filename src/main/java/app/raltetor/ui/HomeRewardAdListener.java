/*
 * Dialog button handler on HomeActivity that calls _rewAdMan.showAd with a new ResultPointListener
 * bound to the activity. The button index is ignored, and every click creates a fresh listener.
 */
package app.raltetor.ui;

import android.content.DialogInterface;

import com.alvemex.androidapp.raltetor.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HomeRewardAdListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    public HomeRewardAdListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        HomeActivity homeActivity = this.activity;
        Intrinsics.checkNotNullParameter(homeActivity, "this$0");
        RewardedAdManager rewardAdManager = homeActivity.rewardAdManager;
        // _rewAdMan must be assigned before the click, or the else branch throws.
        if (rewardAdManager != null) {
            rewardAdManager.showAd(new ResultPointListener(homeActivity));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_rewAdMan");
            throw null;
        }
    }
}
