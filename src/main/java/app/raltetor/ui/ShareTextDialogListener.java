/*
 * Dialog button handler that shares one fixed text through the system share sheet, whatever button
 * was pressed.
 */
package app.raltetor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.alvemex.androidapp.raltetor.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ShareTextDialogListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;
    public final String message;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        final Context context = activity;
        Intrinsics.checkNotNullParameter(context, "this$0");
        final String sendMsg = message;
        Intrinsics.checkNotNullParameter(sendMsg, "$sendMsg");
        // Builds an ACTION_SEND intent with the text in EXTRA_TEXT and type text/plain. It is
        // wrapped in a chooser with a null title, so the user picks the target app each time even
        // when a default exists.
        final Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", sendMsg);
        intent.setType("text/plain");
        context.startActivity(Intent.createChooser(intent, null));
    }

    public ShareTextDialogListener(final HomeActivity activity, final String message) {
        super();
        this.activity = activity;
        this.message = message;
    }
}
