/*
 * Handles the confirm button of the rename dialog on the home screen. When the typed name is
 * non-empty, it sets it as the entry's title, writes the entry's info to its file under saveData,
 * and reloads the song list. The dialog is dismissed in every case.
 */
package app.raltetor.ui;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alvemex.androidapp.raltetor.HomeActivity;
import com.alvemex.androidapp.raltetor.SplitJob;

import kotlin.jvm.internal.Intrinsics;

public final class SaveNameConfirmListener implements View.OnClickListener {

    public final EditText nameEdit;

    public final HomeActivity activity;

    public final HomeActivity.MusicEntry musicInfo;

    public final AlertDialog dialog;

    public SaveNameConfirmListener(EditText nameEdit, HomeActivity activity, HomeActivity.MusicEntry musicInfo, AlertDialog dialog) {
        this.nameEdit = nameEdit;
        this.activity = activity;
        this.musicInfo = musicInfo;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        HomeActivity.MusicEntry musicInfo = this.musicInfo;
        Intrinsics.checkNotNullParameter(musicInfo, "$musicInfo");
        String title =this.nameEdit.getText().toString();
        // An empty name changes nothing on disk or in the list, but the dialog still closes.
        if (title.length() > 0) {
            // The info file lives at the app's files directory plus "/saveData/" plus the entry's
            // saveName, the same name the list entry carries.
            String path = activity.getFilesDir().getAbsolutePath() + "/saveData/" + musicInfo.saveName;
            AudioInfo audioInfo = musicInfo.info;
            audioInfo.getClass();
            audioInfo.title = title;
            SplitJob.AudioInfoStore.writeInfo(path, audioInfo);
            // The list is reloaded only after the write, so it shows the new title.
            HomeActivity.reloadSongList(activity);
        }
        dialog.dismiss();
    }
}
