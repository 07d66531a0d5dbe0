/*
 * Dialog button handler that shows the reward ad through the activity's RewardedAdManager. It passes
 * pointListener to receive the outcome and ignores the dialog and the button pressed.
 */
package app.raltetor.ui;

import android.content.DialogInterface;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RewardAdDialogListener implements DialogInterface.OnClickListener {
    public final PlayActivity activity;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final PlayActivity playActivity = activity;
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        RewardedAdManager rewardAdManager;
        if((rewardAdManager = playActivity._rewAdMan) == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_rewAdMan");
            rewardAdManager = null;
        }
        // If _rewAdMan is still null, the uninitialized-property exception is thrown and no ad
        // is shown.
        rewardAdManager.showAd(playActivity.pointListener);
    }

    public RewardAdDialogListener(final PlayActivity activity) {
        super();
        this.activity = activity;
    }
}
