/*
 * Runnable that drives the PlayActivity's repeat controls from one flag: it enables or disables
 * _abButton, _aJumpButton and _bJumpButton and shows or hides _abView. The constructor always sets
 * enabled to true, so every run turns these controls on and makes the view visible.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AbButtonUpdater implements Runnable {
    public final PlayActivity activity;
    public final boolean enabled;

    public AbButtonUpdater(PlayActivity playActivity) {
        this.activity = playActivity;
        this.enabled = true;
    }

    @Override
    public final void run() {
        PlayActivity playActivity = this.activity;
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        // Each view must already be assigned on the activity, or its read throws before later
        // views are touched; post this runnable only after layout setup.
        View view = playActivity._abButton;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_abButton");
            throw null;
        }
        boolean z = this.enabled;
        view.setEnabled(z);
        View view2 = playActivity._abView;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_abView");
            throw null;
        }
        // INVISIBLE hides the view but keeps its layout space.
        view2.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
        View view3 = playActivity._aJumpButton;
        if (view3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_aJumpButton");
            throw null;
        }
        view3.setEnabled(z);
        View view4 = playActivity._bJumpButton;
        if (view4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_bJumpButton");
            throw null;
        }
        view4.setEnabled(z);
    }
}
