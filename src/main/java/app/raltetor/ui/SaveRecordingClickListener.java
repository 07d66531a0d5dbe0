/*
 * Exports the current mix to an m4a file in the public Downloads folder when a dialog button is
 * pressed. It stops the player, builds a timestamped path, posts the waiting screen to the
 * activity's handler and starts ExportTask, which reports to an ExportResultListener holding the
 * same path.
 */
package app.raltetor.ui;

import android.content.DialogInterface;
import android.os.Environment;

import com.alvemex.androidapp.raltetor.ExportResultListener;
import com.alvemex.androidapp.raltetor.ExportTask;
import com.alvemex.androidapp.raltetor.PlayActivity;

import java.io.File;
import java.text.SimpleDateFormat;

import threads.BackgroundThread;

// =====================================================================
// SaveRecordingClickListener
// ---------------------------------------------------------------------
// ダイアログのボタン押下でプレイヤーを止め、ダウンロードフォルダの
// RalteTor_<日時>.m4a へのエクスポートを別スレッドで開始する OnClickListener。
// =====================================================================
public final class SaveRecordingClickListener implements DialogInterface.OnClickListener {
    public final PlayActivity activity;
    public SaveRecordingClickListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PlayActivity _this = activity;

        // The player is stopped before the same player object is handed to ExportTask.
        _this._player.stopThread();

        File dataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        long currentTime = System.currentTimeMillis();
        // The stamp has one-second resolution in the default time zone, so two saves within the
        // same second produce the same file path.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(currentTime);
        String filePath = dataDir.getAbsolutePath() + "/RalteTor_" + timestamp + ".m4a";
        ExportResultListener listener = new ExportResultListener(_this, filePath);

        // エクスポート中は待機画面を表示
        _this._handler.post(new ShowWaitingScreenRunnable(_this));

        // エクスポートの処理開始
        ExportTask exportTarget = new ExportTask(_this._player, filePath, listener);
        BackgroundThread bgThread = new BackgroundThread(exportTarget);
        bgThread.start();
    }
}
