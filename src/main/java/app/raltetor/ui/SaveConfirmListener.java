/*
 * Handles the choice made in the play screen's save dialog. Action 0 starts saving the current
 * mix: it shows a waiting screen, gathers the title, duration and repeat state into an AudioInfo,
 * builds a timestamped file name, and runs a SplitTask on a BackgroundThread. Progress is reported
 * through a SavingProgressListener. Any other action only calls handleBack.
 */
package app.raltetor.ui;

import android.content.DialogInterface;
import android.os.Handler;

import com.alvemex.androidapp.raltetor.AudioTrackPlayer;
import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.SavingProgressListener;
import com.alvemex.androidapp.raltetor.SplitJob;
import com.alvemex.androidapp.raltetor.SplitTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import threads.BackgroundThread;

public final class SaveConfirmListener implements DialogInterface.OnClickListener {

    public final int action;

    public final PlayActivity activity;

    public SaveConfirmListener(PlayActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int action = this.action;

        final PlayActivity activity = this.activity;

        switch (action) {
            case 0:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                //  ダイアログの表示・更新
                SavingProgressListener listener = new SavingProgressListener(activity);
                Handler handler = activity._handler;
                if (handler == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_handler");
                }
                // The waiting screen is posted to the handler rather than shown here. It is queued
                // before the save thread below starts.
                handler.post(new ShowWaitingScreenRunnable(activity));

                //  状態の取得
                AudioInfo info = new AudioInfo(0);

                String title = activity.titleText;
                Intrinsics.checkNotNullParameter(title, "<set-?>");
                info.title = title;
                AudioTrackPlayer player = activity._player;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_player");
                }
                info.audioDuration = player.getDurationMs();
                // dataSize is set to -1 here rather than measured.
                info.dataSize = -1;

                player = activity._player;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_player");
                }
                info.repeat = player.repeatEnabled;
                // The activity adds its per-track state to the info; the returned object, not the
                // original, is the one passed to the task.
                AudioInfo info2 = activity.collectTrackState(info);
                //  保存ファイル名
                title = activity.titleText;
                long time = System.currentTimeMillis();
                String timeStr = new SimpleDateFormat("yyyyMMddHHmmss").format(time);

                // Characters that are not allowed in file names are replaced with '#', and the
                // result is cut to 10 characters. For example, "Live: Rock/Pop Mix" becomes "Live#
                // Rock#Pop Mix" and then "Live# Rock".
                Pattern pattern = Pattern.compile("[\\\\/:*?\"<>|]");
                Intrinsics.checkNotNullExpressionValue(pattern, "compile(pattern)");
                Intrinsics.checkNotNullParameter(title, "input");
                title = pattern.matcher(title).replaceAll("#");
                Intrinsics.checkNotNullExpressionValue(title, "nativePattern.matcher(in…).replaceAll(replacement)");
                if (title.length() > 10) {
                    title = title.substring(0, 10);
                    Intrinsics.checkNotNullExpressionValue(title, "this as java.lang.String…ing(startIndex, endIndex)");
                }
                // The 14-digit yyyyMMddHHmmss timestamp goes in front, joined with '@'. Two saves
                // of the same title within one second therefore get the same name.
                title = timeStr + "@" + title;
                activity.saveFileName = title;
                //  保存処理の開始
                SplitJob audioSaver = activity._audioSaver;
                if (audioSaver == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_audioSaver");
                }
                Intrinsics.checkNotNull(title);

                //  do save...
                int vocalSetCount = audioSaver._stemCount;
                // The array has one entry per stem of the saver, and every entry starts as false.
                Boolean[] trackStates = new Boolean[vocalSetCount];
                for (i = 0; i < vocalSetCount; ++i) {
                    trackStates[i] = false;
                }
                ArrayList playStates = new ArrayList();
                SplitTask task = new SplitTask(audioSaver, title, playStates, info2, trackStates, listener);
                // The save work runs on its own thread, so this click handler returns right away.
                new BackgroundThread(task).start();

                return;
            // Every action other than 0 is treated as "leave without saving".
            default:
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.handleBack();
                return;
        }
    }
}
