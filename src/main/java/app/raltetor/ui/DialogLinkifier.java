/*
 * Runnable that builds a dialog from the builder, shows it and makes links in its message text
 * clickable by setting LinkMovementMethod.
 */
package app.raltetor.ui;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogLinkifier implements Runnable {
    public final AlertDialog.Builder builder;

    public DialogLinkifier(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = this.builder;
        Intrinsics.checkNotNullParameter(builder, "$builder");
        AlertDialog dialog = builder.create();
        dialog.show();
        // Looked up only after show(), once the dialog's content exists; a dialog without a
        // message view returns null and is left unchanged.
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
