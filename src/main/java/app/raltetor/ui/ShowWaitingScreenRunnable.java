/*
 * Makes the PlayActivity's waiting screen visible when run; SaveRecordingClickListener posts it
 * through the activity's handler just before it starts an export, so the change runs on that
 * handler's thread.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;

// =====================================================================
// ShowWaitingScreenRunnable
// ---------------------------------------------------------------------
// 待機画面(waitingScreen)を表示する Runnable。
// =====================================================================
public final class ShowWaitingScreenRunnable implements Runnable {
    public final PlayActivity activity;
    public ShowWaitingScreenRunnable(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity._waitingScreen.setVisibility(View.VISIBLE);
    }
}
