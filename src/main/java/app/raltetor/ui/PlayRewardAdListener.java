/*
 * Dialog button handler that passes the PlayActivity's shared pointListener to _rewAdMan.showAd;
 * the button index i is ignored, so any button wired to this handler makes the same call.
 */
package app.raltetor.ui;

import android.content.DialogInterface;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlayRewardAdListener implements DialogInterface.OnClickListener {
    public final PlayActivity activity;

    public PlayRewardAdListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PlayActivity playActivity = this.activity;
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        RewardedAdManager rewardAdManager = playActivity._rewAdMan;
        // _rewAdMan must be assigned before the dialog is clicked, or the else branch throws.
        if (rewardAdManager != null) {
            rewardAdManager.showAd(playActivity.pointListener);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_rewAdMan");
            throw null;
        }
    }
}
