/*
 * Dialog button handler that requests the home activity's permissions using its
 * PERMISSION_REQUEST_CODE. The result comes back to the activity's permission result callback,
 * tagged with that code.
 */
package app.raltetor.ui;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.alvemex.androidapp.raltetor.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HomeDialogClickListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final HomeActivity homeActivity = activity;
        Intrinsics.checkNotNullParameter(homeActivity, "this$0");
        // The request is made whatever button was pressed, because which is not examined.
        ActivityCompat.requestPermissions(homeActivity, homeActivity.permissions, homeActivity.PERMISSION_REQUEST_CODE);
    }

    public HomeDialogClickListener(final HomeActivity activity) {
        super();
        this.activity = activity;
    }
}
