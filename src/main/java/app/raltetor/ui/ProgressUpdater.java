/*
 * Runnable that shows a progress message and sets the activity's loading bar from progressValue.
 * The text is always set. Values in [0, 1) make the bar indeterminate, values of 1 or more fill it
 * completely, and negative values or NaN leave the bar alone. A null view field ends in a thrown
 * NullPointerException.
 */
package app.raltetor.ui;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressUpdater implements Runnable {
    public final PlayActivity activity;
    public final String progress;
    public final float progressValue;

    public ProgressUpdater(PlayActivity activity, String progress, float progressValue) {
        this.activity = activity;
        this.progress = progress;
        this.progressValue = progressValue;
    }

    @Override
    public final void run() {
        PlayActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        String progress = this.progress;
        Intrinsics.checkNotNullParameter(progress, "$progress");
        TextView progressTextView = activity.progressTextView;
        if (progressTextView != null) {
            progressTextView.setText(progress);
            float f = this.progressValue;
            // A partial value such as 0.4 is not shown as partial progress; the bar only switches
            // to indeterminate mode.
            if (0.0f <= f && f < 1.0f) {
                ProgressBar loadingProgressBar = activity.loadingProgressBar;
                if (loadingProgressBar != null) {
                    loadingProgressBar.setIndeterminate(true);
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("_loadingProgressBar");
                    throw null;
                }
            } else if (f >= 1.0f) {
                ProgressBar loadingProgressBar2 = activity.loadingProgressBar;
                if (loadingProgressBar2 != null) {
                    loadingProgressBar2.setIndeterminate(false);
                    ProgressBar loadingProgressBar3 = activity.loadingProgressBar;
                    if (loadingProgressBar3 != null) {
                        // The factor 1.0 always sets the bar to its maximum, for example 100 of
                        // 100, however far progressValue is above 1.
                        loadingProgressBar3.setProgress((int) (((float) loadingProgressBar3.getMax()) * 1.0f));
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("_loadingProgressBar");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("_loadingProgressBar");
                    throw null;
                }
            } else {
                // Negative values and NaN fail both comparisons, so only the text changes.
                return;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_progressTextView");
            throw null;
        }
    }
}
