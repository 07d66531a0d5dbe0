/*
 * Runnable that applies one progress snapshot to the play screen. It unlocks the transport buttons
 * past a threshold, moves the seek bar's secondary progress and shows the total time. All values
 * are captured at construction, so each snapshot needs a new instance.
 */
package app.raltetor.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.R;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackUiUpdater implements Runnable {
    public final int positionMs;
    public final PlayActivity activity;
    public final float bufferedRatio;
    public final int totalDurationMs;

    @Override
    public final void run() {
        PlayActivity this$0 = activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The buttons are unlocked only once: when the first value exceeds 5000 and the play
        // button is still disabled. After that, the isEnabled check skips this block, so the play
        // icon is not reset again.
        if (positionMs > 5000) {
            View view = this$0._playButton;
            if(view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_playButton");
                view = null;
            }
            if(!view.isEnabled()) {
                View view2 = this$0._playButton;
                if(view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_playButton");
                    view2 = null;
                }
                view2.setEnabled(true);
                View view3 = this$0._forwardButton;
                if(view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_forwardButton");
                    view3 = null;
                }
                view3.setEnabled(true);
                View view4 = this$0._backwardButton;
                if(view4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_backwardButton");
                    view4 = null;
                }
                view4.setEnabled(true);
                View view5 = this$0._playButton;
                if(view5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_playButton");
                    view5 = null;
                }
                view5.setForeground(this$0.getDrawable(R.drawable.ic_play_arrow));
            }
        }
        ProgressBar temp = this$0._playSeekBar;
        if(temp == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_playSeekBar");
            temp = null;
        }
        // Secondary progress is the bar's max times the ratio, truncated. With max 1000 and ratio
        // 0.375 it becomes 375, and a ratio of 1.0 fills the bar.
        temp.setSecondaryProgress((int)(temp.getMax() * bufferedRatio));
        TextView view5 = this$0.totalDurView;
        if(view5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_totalDurView");
            view5 = null;
        }
        view5.setText(PlayActivity.formatTime(totalDurationMs));
    }

    public PlaybackUiUpdater(final int positionMs, final PlayActivity playActivity, final float bufferedRatio, final int totalDurationMs) {
        super();
        this.positionMs = positionMs;
        this.activity = playActivity;
        this.bufferedRatio = bufferedRatio;
        this.totalDurationMs = totalDurationMs;
    }
}
