/*
 * Click handler for a dialog's OK button. It stores the typed text as the activity's title,
 * forwards the click to a DialogInterface listener and then closes the dialog.
 */
package app.raltetor.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogOkClickListener implements View.OnClickListener {
    public final PlayActivity activity;
    public final EditText nameInput;
    public final DialogInterface.OnClickListener okListener;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        PlayActivity playActivity = activity;
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        DialogInterface.OnClickListener okListener2 = okListener;
        Intrinsics.checkNotNullParameter(okListener2, "$okListener");
        // The title is set before okListener runs, so the listener already sees the new name. An
        // empty field gives an empty title.
        playActivity.titleText = nameInput.getText().toString();
        AlertDialog alertDialog = dialog;
        // The click is forwarded with which set to 0. dismiss runs only after the listener
        // returns, so the dialog stays open while it works.
        okListener2.onClick(alertDialog, 0);
        alertDialog.dismiss();
    }

    /**
     * A SaveConfirmListener is accepted but stored as the general DialogInterface.OnClickListener
     * type.
     */
    public DialogOkClickListener(final PlayActivity activity, final EditText nameInput, final SaveConfirmListener okListener, final AlertDialog dialog) {
        super();
        this.activity = activity;
        this.nameInput = nameInput;
        this.okListener = okListener;
        this.dialog = dialog;
    }
}
