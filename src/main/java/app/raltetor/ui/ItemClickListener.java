/*
 * Handles item buttons for both screens, chosen by action. With action 0 on HomeActivity, it opens
 * PlayActivity for the selected list entry, using a request code so the result comes back. Any
 * other action on PlayActivity opens a dialog for editing the song title, filled in with the
 * current title. Its OK button goes to SongTitleDialogListener, and its cancel button has no
 * listener, so cancel only closes it.
 */
package app.raltetor.ui;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alvemex.androidapp.raltetor.HomeActivity;
import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.R;

import kotlin.jvm.internal.Intrinsics;

public final class ItemClickListener implements View.OnClickListener {

    public final int action;

    public final AppCompatActivity host;

    public ItemClickListener(AppCompatActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;

        final AppCompatActivity host = this.host;

        // The entry stays null unless the selected index is valid, and nothing is started in that
        // case.
        HomeActivity.MusicEntry musicInfo = null;

        switch (action) {
            case 0: {
                HomeActivity activity = (HomeActivity) host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                HomeActivity.MusicListAdapter listAdapter = activity.listAdapter;
                if (listAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_listAdapter");
                }
                int selectedIndex = listAdapter.selectedPosition;
                // The bounds check covers no selection, such as -1, and a stale index after the
                // list has shrunk. Both leave musicInfo null.
                if (selectedIndex >= 0 && selectedIndex < listAdapter.items.size()) {
                    musicInfo = listAdapter.items.get(listAdapter.selectedPosition);
                }
                if (musicInfo != null) {
                    Intent intent = new Intent(activity, PlayActivity.class);
                    // PlayActivity is given only the entry's saveName under the "SaveName" extra,
                    // not the whole entry.
                    intent.putExtra("SaveName", musicInfo.saveName);
                    activity.startActivityForResult(intent, activity.PLAY_REQUEST_CODE);
                }
                break;
            }
            default: {
                PlayActivity activity = (PlayActivity) host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // The layout is inflated with no parent, since the dialog takes the view as its
                // content.
                View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_song_edit, null);
                EditText editText = dialogView.findViewById(R.id.editText);
                TextView textView = activity.songTextView;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_songTextView");
                }
                // The edit box starts with the text currently shown in songTextView, not with
                // titleText.
                editText.setText(textView.getText());
                AlertDialog.Builder builder =new AlertDialog.Builder(activity);
                String string = activity.getString(R.string.dialog_song_edit_title);
                builder.setTitle(string);
                builder.setView(dialogView);
                // The OK listener gets the EditText itself, so it reads the text only when OK is
                // pressed.
                SongTitleDialogListener songTitleDialogListener = new SongTitleDialogListener(activity, editText);
                builder.setCancelable(false);
                builder.setNegativeButton(activity.getString(R.string.cancel), null);
                String string2 = activity.getString(R.string.ok);
                builder.setPositiveButton(string2, songTitleDialogListener);
                builder.create().show();
                break;
            }
        }
    }
}
