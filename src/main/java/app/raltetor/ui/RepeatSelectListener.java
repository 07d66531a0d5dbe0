/*
 * Click handler bound to one track index that checks that track's button and unchecks all the
 * others.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RepeatSelectListener implements View.OnClickListener {
    public final PlayActivity activity;
    public final int index;

    public RepeatSelectListener(PlayActivity playActivity, int i) {
        this.activity = playActivity;
        this.index = i;
    }

    @Override
    public final void onClick(View view) {
        PlayActivity playActivity = this.activity;
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        int i2 = this.index;
        int i3 = playActivity.trackCount - 1;
        if (i3 >= 0) {
            int i4 = 0;
            while (true) {
                // For example, with index 2 and trackCount 4, buttons 0, 1 and 3 are unchecked and
                // 2 is checked; an index of trackCount or more leaves every button unchecked.
                playActivity.trackButtons.get(i4).setChecked(i4 == i2);
                if (i4 == i3) {
                    return;
                } else {
                    i4++;
                }
            }
        }
    }
}
