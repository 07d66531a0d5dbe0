/*
 * Closes the given AlertDialog when its view is clicked, and does nothing else.
 */
package app.raltetor.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alvemex.androidapp.raltetor.HomeActivity;

public final class DismissDialogListener implements View.OnClickListener {

    public final AlertDialog dialog;

    public DismissDialogListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
