/*
 * Click handler that calls the activity's seekRelative with -5000, half the 10000 step
 * SeekForwardListener uses; the view argument is ignored.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SeekBackListener implements View.OnClickListener {
    public final PlayActivity activity;

    public SeekBackListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PlayActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.seekRelative(-5000);
    }
}
