/*
 * Bridges a plain View click inside a dialog layout to a DialogInterface listener: the click calls
 * that listener with the dialog and button index 1, then dismisses the dialog.
 */
package app.raltetor.ui;

import androidx.appcompat.app.AlertDialog;

import android.content.DialogInterface;
import android.view.View;

// =====================================================================
// ConfirmClickListener
// ---------------------------------------------------------------------
// ダイアログ内のボタンに登録される View.OnClickListener。
// cancelListener を which=1 で呼び、ダイアログを dismiss する。
// =====================================================================
public final class ConfirmClickListener implements View.OnClickListener {
    public final DialogInterface.OnClickListener cancelListener;
    public final AlertDialog dialog;

    public ConfirmClickListener(FinishActivityListener cancelListener, AlertDialog dialog) {
        this.cancelListener = cancelListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The listener runs before dismiss, so the dialog is still showing while it runs; 1 is
        // passed whichever view was clicked.
        cancelListener.onClick(dialog, 1);
        dialog.dismiss();
    }
}
