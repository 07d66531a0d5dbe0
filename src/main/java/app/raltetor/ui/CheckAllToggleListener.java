/*
 * Click handler that checks every track button of the PlayActivity.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CheckAllToggleListener implements View.OnClickListener {
    public final PlayActivity activity;

    public CheckAllToggleListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public final void onClick(View view) {
        PlayActivity playActivity = this.activity;
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        int i2 = 0;
        // Loops over indices 0 to trackCount-1, so trackButtons needs at least trackCount entries;
        // a trackCount of 0 or less does nothing.
        int i3 = playActivity.trackCount - 1;
        if (i3 >= 0) {
            while (true) {
                playActivity.trackButtons.get(i2).setChecked(true);
                if (i2 == i3) {
                    return;
                } else {
                    i2++;
                }
            }
        }
    }
}
