/*
 * Handles the cancel choice while a split is running. It detaches the splitter's result listener,
 * sets the splitter's cancelled flag, and then finishes the play activity.
 */
package app.raltetor.ui;

import android.content.DialogInterface;

import com.alvemex.androidapp.raltetor.AudioSplitter;
import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class CancelSplitListener implements DialogInterface.OnClickListener {

    public final PlayActivity activity;

    public CancelSplitListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PlayActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        AudioSplitter audioSplitter = activity._audioSplitter;
        if (audioSplitter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_audioSplitter");
        }
        // The listener is cleared before the flag is set and before finish, so the splitter no
        // longer holds a listener that could report a result to the closing activity.
        audioSplitter.listener = null;
        audioSplitter.cancelled = true;
        activity.finish();
    }
}
