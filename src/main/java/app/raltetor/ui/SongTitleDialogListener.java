/*
 * Dialog click handler that copies the EditText's text into activity.songTextView. It ignores
 * which button was pressed, and throws a NullPointerException when songTextView is null.
 */
package app.raltetor.ui;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class SongTitleDialogListener implements DialogInterface.OnClickListener {
    public final PlayActivity activity;
    public final EditText editText;

    public SongTitleDialogListener(PlayActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        PlayActivity activity = this.activity;
        EditText editText = this.editText;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        TextView songTextView = activity.songTextView;
        if (songTextView != null) {
            // toString copies the current contents, so later edits in the dialog do not change the
            // title.
            songTextView.setText(editText.getText().toString());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_songTextView");
            throw null;
        }
    }
}
