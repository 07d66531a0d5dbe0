/*
 * Click handler that calls the activity's seekRelative with 10000, twice the size of the -5000
 * step SeekBackListener uses; the view argument is ignored.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SeekForwardListener implements View.OnClickListener {
    public final PlayActivity activity;

    public SeekForwardListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PlayActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.seekRelative(10000);
    }
}
