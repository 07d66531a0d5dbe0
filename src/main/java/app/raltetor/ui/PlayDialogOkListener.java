/*
 * Dialog button handler that sends the play screen back through handleBack.
 */
package app.raltetor.ui;

import android.content.DialogInterface;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlayDialogOkListener implements DialogInterface.OnClickListener {
    public final PlayActivity activity;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final PlayActivity playActivity = activity;
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        // which is never checked, so every button wired to this listener performs the same back
        // action.
        playActivity.handleBack();
    }

    public PlayDialogOkListener(final PlayActivity activity) {
        super();
        this.activity = activity;
    }
}
