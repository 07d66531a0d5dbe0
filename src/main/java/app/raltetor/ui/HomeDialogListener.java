/*
 * Dialog button handler that calls HomeActivity.openFilePicker, whatever button index it receives.
 */
package app.raltetor.ui;

import android.content.DialogInterface;

import com.alvemex.androidapp.raltetor.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HomeDialogListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    public HomeDialogListener(HomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        HomeActivity homeActivity = this.activity;
        // Throws if the listener was built with a null activity.
        Intrinsics.checkNotNullParameter(homeActivity, "this$0");
        homeActivity.openFilePicker();
    }
}
