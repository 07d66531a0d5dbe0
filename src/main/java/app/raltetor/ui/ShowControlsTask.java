/*
 * Runnable that makes one of two PlayActivity updates, chosen by action. Action 0 hides
 * _waitingScreen; any other value enables _playButton, _forwardButton and _backwardButton. Views
 * are checked in that order, so an unassigned one throws after the earlier ones have already
 * changed.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ShowControlsTask implements Runnable {

    public final int action;

    public final PlayActivity activity;

    public ShowControlsTask(PlayActivity playActivity, int i) {
        this.action = i;
        this.activity = playActivity;
    }

    @Override
    public final void run() {
        int i = this.action;
        PlayActivity playActivity = this.activity;
        switch (i) {
            case 0:
                Intrinsics.checkNotNullParameter(playActivity, "this$0");
                View view = playActivity._waitingScreen;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_waitingScreen");
                    throw null;
                }
                // INVISIBLE keeps the screen's layout space.
                view.setVisibility(View.INVISIBLE);
                return;
            default:
                Intrinsics.checkNotNullParameter(playActivity, "this$0");
                View view2 = playActivity._playButton;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_playButton");
                    throw null;
                }
                // If _forwardButton turns out unassigned below, the play button stays enabled even
                // though the run throws.
                view2.setEnabled(true);
                View view3 = playActivity._forwardButton;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_forwardButton");
                    throw null;
                }
                view3.setEnabled(true);
                View view4 = playActivity._backwardButton;
                if (view4 != null) {
                    view4.setEnabled(true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("_backwardButton");
                    throw null;
                }
        }
    }
}
