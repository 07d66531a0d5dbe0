/*
 * Passes a click on its view to PlayActivity.handleBack, so the control acts the same as the
 * activity's back handling.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ControlClickListener implements View.OnClickListener {

    public final PlayActivity activity;

    public ControlClickListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PlayActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.handleBack();
    }
}
