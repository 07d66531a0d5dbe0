/*
 * Runnable that sets the A and B jump buttons to one enabled state captured at construction. A
 * single post can therefore toggle both buttons together.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class JumpButtonsEnabler implements Runnable {
    public final PlayActivity activity;
    public final boolean enabled;

    @Override
    public final void run() {
        final PlayActivity playActivity = activity;
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        View view;
        if((view = playActivity._aJumpButton) == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_aJumpButton");
            view = null;
        }
        // Both buttons get the same flag. If aJumpButton is still null, the exception stops the
        // run before bJumpButton is touched.
        view.setEnabled(enabled);
        View view2;
        if((view2 = playActivity._bJumpButton) == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_bJumpButton");
            view2 = null;
        }
        view2.setEnabled(enabled);
    }

    public JumpButtonsEnabler(final PlayActivity activity, final boolean enabled) {
        super();
        this.activity = activity;
        this.enabled = enabled;
    }
}
