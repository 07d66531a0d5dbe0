/*
 * Runnable that builds a dialog from the builder, shows it and makes links in its message text
 * clickable by setting LinkMovementMethod.
 */
package app.raltetor.ui;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.alvemex.androidapp.raltetor.PlayActivity;

public final class DialogLinkifier implements Runnable {
    public final androidx.appcompat.app.b_2.a_2 builder;

    public DialogLinkifier(androidx.appcompat.app.b_2.a_2 builder) {
        this.builder = builder;
    }

    @Override
    public final void run() {
        int i = PlayActivity.NO_RESULT;
        androidx.appcompat.app.b_2.a_2 builder = this.builder;
        o5.d_2.e(builder, "$builder");
        androidx.appcompat.app.b_2 dialog = builder.a();
        dialog.show();
        // Looked up only after show(), once the dialog's content exists; a dialog without a
        // message view returns null and is left unchanged.
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
