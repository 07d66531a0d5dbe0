/*
 * Runnable that creates and shows an AlertDialog from a prepared builder, then makes the links in
 * its message clickable.
 */
package app.raltetor.ui;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class LinkifyDialogRunnable implements Runnable {
    public final AlertDialog.Builder builder;

    @Override
    public final void run() {
        final AlertDialog.Builder alertBuilder = builder;
        Intrinsics.checkNotNullParameter(alertBuilder, "$builder");
        final AlertDialog dialog = alertBuilder.create();
        // show must come first, because the message TextView is not created until the dialog is
        // shown. Before that, findViewById would return null.
        dialog.show();
        final TextView textView = dialog.findViewById(android.R.id.message);
        // If the dialog has no message view, it is still shown, just without clickable links.
        if(textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public LinkifyDialogRunnable(final AlertDialog.Builder builder) {
        super();
        this.builder = builder;
    }
}
