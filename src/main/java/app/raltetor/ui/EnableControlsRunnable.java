/*
 * Runs on the play screen once loading finishes. It sets the progress display to the loaded
 * message at 1.0, then enables or disables the play, forward and backward buttons together using
 * the single flag given to the constructor.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.R;

import kotlin.jvm.internal.Intrinsics;

public final class EnableControlsRunnable implements Runnable {

    public final PlayActivity activity;

    public final boolean enabled;

    public EnableControlsRunnable(PlayActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        PlayActivity activity = this.activity;
        boolean enabled = this.enabled;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        String progressMsg = activity.getString(R.string.progress_load_succeeded);
        Intrinsics.checkNotNullExpressionValue(progressMsg, "getString(R.string.progress_load_succeeded)");
        // A value of 1.0 marks progress as complete, whichever value enabled has.
        PlayActivity.updateProgress(activity, progressMsg, 1.0f);

        View playButton = activity._playButton;
        if (playButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_playButton");
        }
        // All three transport buttons get the same flag, so they are never left partly enabled by
        // this runnable.
        playButton.setEnabled(enabled);
        View forwardButton = activity._forwardButton;
        if (forwardButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_forwardButton");
        }
        forwardButton.setEnabled(enabled);
        View backwardButton = activity._backwardButton;
        if (backwardButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_backwardButton");
        }
        backwardButton.setEnabled(enabled);
    }
}
