/*
 * Copies the activity's current titleText into its source-audio TextView; it is meant to run as a
 * Runnable, for example one posted to a handler.
 */
package app.raltetor.ui;

import android.widget.TextView;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SourceTextUpdater implements Runnable {

    public final PlayActivity activity;

    public SourceTextUpdater(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        PlayActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        TextView textView = activity.titleTextView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_srcAudioTextView");
        }
        textView.setText(activity.titleText);
    }
}
