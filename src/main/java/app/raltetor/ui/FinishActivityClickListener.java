/*
 * Closes the HomeActivity when any dialog button bound to this listener is pressed; the dialog and
 * the button index are ignored.
 */
package app.raltetor.ui;

import android.content.DialogInterface;

import com.alvemex.androidapp.raltetor.HomeActivity;

// =====================================================================
// FinishActivityClickListener
// ---------------------------------------------------------------------
// ダイアログのボタン押下で activity.finish() する DialogInterface.OnClickListener。
// =====================================================================
public final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    public FinishActivityClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // No state is checked, so a second click after finishing calls finish() again.
        activity.finish();
    }
}
