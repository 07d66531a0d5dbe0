/*
 * On a dialog button press, passes the selected song's save location under the app's files
 * directory to FilesKt.deleteRecursively, then reloads the HomeActivity song list; the button pressed is not
 * checked.
 */
package app.raltetor.ui;

import android.content.DialogInterface;

import com.alvemex.androidapp.raltetor.HomeActivity;

import java.io.File;

import kotlin.io.FilesKt;

// =====================================================================
// DeleteMusicClickListener
// ---------------------------------------------------------------------
// 削除確認ダイアログの OK 押下で、曲の保存データを削除し曲一覧を再読込する
// DialogInterface.OnClickListener。
// =====================================================================
public final class DeleteMusicClickListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;
    public final HomeActivity.MusicEntry musicInfo;

    public DeleteMusicClickListener(HomeActivity activity, HomeActivity.MusicEntry musicInfo) {
        this.activity = activity;
        this.musicInfo = musicInfo;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        HomeActivity _this = activity;
        // データを削除してから表示を更新する
        FilesKt.deleteRecursively(new File(_this.getFilesDir().getAbsolutePath() + "/saveData/" + musicInfo.saveName));
        // This runs after FilesKt.deleteRecursively on filesDir/saveData/<saveName>, so the reload sees the state
        // that call left behind.
        HomeActivity.reloadSongList(_this);
    }
}
