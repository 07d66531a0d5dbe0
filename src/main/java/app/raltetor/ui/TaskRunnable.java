/*
 * Runnable that does one of two jobs chosen by action, casting target to the type that job needs.
 * Action 0 treats target as an AlertDialog.Builder, builds the result with create(), shows
 * it, and makes its android.R.id.message TextView follow link taps. Any other action treats target
 * as a PlayActivity and fades statusBar out. A target that does not match its action throws
 * ClassCastException at the cast.
 */
package app.raltetor.ui;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvemex.androidapp.raltetor.HomeActivity;
import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class TaskRunnable implements Runnable {

    public final int action;

    public final Object target;

    public TaskRunnable(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.action;
        Object obj = this.target;
        switch (i) {
            case 0:
                AlertDialog.Builder builder = (AlertDialog.Builder) obj;
                Intrinsics.checkNotNullParameter(builder, "$builder");
                AlertDialog dialog = builder.create();
                dialog.show();
                // Make links in the dialog message clickable.
                TextView textView = dialog.findViewById(android.R.id.message);
                // A missing message view is tolerated; the task simply ends.
                if (textView != null) {
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    return;
                }
                return;
            default:
                PlayActivity playActivity = (PlayActivity) obj;
                Intrinsics.checkNotNullParameter(playActivity, "this$0");
                View view = playActivity.statusBar;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_statusBar");
                    throw null;
                }
                // Fades to fully transparent over 1000 ms; StatusBarHideListener receives the
                // animation's events.
                view.animate().alpha(0.0f).setDuration(1000L).setListener(new StatusBarHideListener(playActivity));
                return;
        }
    }
}
