/*
 * Animator listener that takes the activity's status bar view out of the layout once an animation
 * finishes.
 */
package app.raltetor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class StatusBarHideListener extends AnimatorListenerAdapter {
    public final PlayActivity activity;

    @Override
    public final void onAnimationEnd(final Animator animator) {
        Intrinsics.checkNotNullParameter(animator, "animation");
        View view;
        if((view = activity.statusBar) == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_statusBar");
            view = null;
        }
        // GONE removes the view's space as well as hiding it. Android also calls onAnimationEnd
        // after a cancel, so a cancelled animation still leaves the bar gone.
        view.setVisibility(View.GONE);
    }

    public StatusBarHideListener(final PlayActivity activity) {
        super();
        this.activity = activity;
    }
}
