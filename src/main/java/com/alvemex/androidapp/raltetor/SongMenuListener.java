/*
 * Handles the popup menu for one saved song in HomeActivity. Delete shows an OK/Cancel dialog with
 * the song title below the confirmation text and passes a DeleteMusicClickListener for the entry.
 * Edit-name shows a dialog preloaded with the current title, attaches a ButtonTextWatcher to the
 * field and wires OK and Cancel to their listeners. Any other item id does nothing.
 */
package com.alvemex.androidapp.raltetor;

import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import java.util.Arrays;

import app.raltetor.ui.ButtonTextWatcher;
import app.raltetor.ui.DeleteMusicClickListener;
import app.raltetor.ui.DismissDialogListener;
import app.raltetor.ui.SaveNameConfirmListener;

public final class SongMenuListener implements PopupMenu.OnMenuItemClickListener {

    public final HomeActivity activity;
    public final HomeActivity.MusicEntry songHolder;

    public SongMenuListener(HomeActivity activity, HomeActivity.MusicEntry songHolder) {
        this.activity = activity;
        this.songHolder = songHolder;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        int itemId = item.getItemId();
        HomeActivity.MusicEntry musicEntry = this.songHolder;
        HomeActivity homeActivity = this.activity;
        if (itemId == R.id.action_delete_saved_data) {
            String title = musicEntry.info.title;
            String confirmText = homeActivity.getString(R.string.msg_confirm_delete_song);
            // The title follows a blank line, e.g. the message, two newlines, then the song title.
            String pattern = confirmText.concat("\n\n%s");
            Object[] args = {title};
            String format = String.format(pattern, Arrays.copyOf(args, args.length));
            homeActivity.showOkCancelDialog("", format, new DeleteMusicClickListener(homeActivity, musicEntry));
            // Returning here keeps the delete branch from falling into the edit check.
            return true;
        }
        if (itemId == R.id.action_edit_save_name) {
            View dialogView = homeActivity.getLayoutInflater().inflate(R.layout.dialog_title_edit, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(homeActivity);
            builder.setView(dialogView);
            builder.setCancelable(false);
            AlertDialog dialog = builder.create();
            dialog.show();
            Button okButton = dialogView.findViewById(R.id.okButton);
            Button cancelButton = dialogView.findViewById(R.id.cancelButton);
            EditText editText = dialogView.findViewById(R.id.titleEditText);
            String currentTitle = musicEntry.info.title;
            editText.setText(currentTitle);
            // An empty current title starts the dialog with OK disabled.
            okButton.setEnabled(currentTitle.length() > 0);
            editText.addTextChangedListener(new ButtonTextWatcher(okButton));
            // The confirm listener receives the field, activity, entry and dialog, so it can read
            // the new name and close the dialog.
            okButton.setOnClickListener(new SaveNameConfirmListener(editText, homeActivity, musicEntry, dialog));
            cancelButton.setOnClickListener(new DismissDialogListener(dialog));
        }
        return true;
    }
}
