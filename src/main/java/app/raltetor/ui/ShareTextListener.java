/*
 * When the dialog button is clicked, it shares the message text that was given to the constructor.
 * It builds an ACTION_SEND intent of type text/plain and starts it through the system chooser so
 * the user can pick the receiving app.
 */
package app.raltetor.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ShareTextListener implements DialogInterface.OnClickListener {

    public final PlayActivity activity;

    public final String message;

    public ShareTextListener(PlayActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        PlayActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        String message = this.message;
        Intrinsics.checkNotNullParameter(message, "$sendMsg");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", message);
        intent.setType("text/plain");
        // The chooser is given a null title, so it shows its default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
