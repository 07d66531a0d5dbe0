/*
 * Updates the play screen as loading progresses. Once progress passes 5000, it enables the
 * transport buttons and shows the play icon. It then sets the seek bar's secondary progress from
 * ratio and shows the total duration as text. The four values are fixed when the runnable is
 * built, so each instance shows one snapshot.
 */
package app.raltetor.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.R;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressUpdateRunnable implements Runnable {

    public final int progress;

    public final PlayActivity activity;

    public final float ratio;

    public final int duration;

    public ProgressUpdateRunnable(int progress, PlayActivity activity, float ratio, int duration) {
        this.progress = progress;
        this.activity = activity;
        this.ratio = ratio;
        this.duration = duration;
    }

    @Override
    public final void run() {
        PlayActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // The buttons are enabled only after progress passes 5000; below that, only the seek bar
        // and duration change.
        if (progress > 5000) {
            View playButton = activity._playButton;
            if (playButton == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_playButton");
            }
            // The check on the play button means this block runs only on the first update that
            // crosses the limit. Later updates skip it.
            if (!playButton.isEnabled()) {
                View playButton2 = activity._playButton;
                if (playButton2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_playButton");
                }
                playButton2.setEnabled(true);
                View forwardButton = activity._forwardButton;
                if (forwardButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_forwardButton");
                }
                forwardButton.setEnabled(true);
                View backwardButton = activity._backwardButton;
                if (backwardButton == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_backwardButton");
                }
                backwardButton.setEnabled(true);
                View playButton3 = activity._playButton;
                if (playButton3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_playButton");
                }
                playButton3.setForeground(activity.getDrawable(R.drawable.ic_play_arrow));
            }
        }
        ProgressBar progressBar = activity._playSeekBar;
        if (progressBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_playSeekBar");
        }
        // The secondary progress is the bar's max scaled by ratio and truncated. For example, a
        // max of 1000 and a ratio of 0.42 gives 420.
        progressBar.setSecondaryProgress((int) (progressBar.getMax() * ratio));
        TextView textView = activity.totalDurView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_totalDurView");
        }
        textView.setText(PlayActivity.formatTime(duration));
    }
}
