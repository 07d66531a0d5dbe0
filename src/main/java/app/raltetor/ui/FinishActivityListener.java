/*
 * When the dialog button is clicked, it ends PlayActivity with result -1 (Activity.RESULT_OK), so
 * the activity that started it receives a success result.
 */
package app.raltetor.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class FinishActivityListener implements DialogInterface.OnClickListener {

    public final PlayActivity activity;

    public FinishActivityListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PlayActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
