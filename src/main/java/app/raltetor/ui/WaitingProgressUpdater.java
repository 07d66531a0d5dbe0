/*
 * Carries a message and a progress ratio for the waiting screen and applies both in run(); the
 * values are fixed at construction, so the object can be posted and run later.
 */
package app.raltetor.ui;

import android.widget.ProgressBar;

import com.alvemex.androidapp.raltetor.PlayActivity;

// =====================================================================
// WaitingProgressUpdater
// ---------------------------------------------------------------------
// 待機画面のテキストに text を、プログレスバーに ratio に対応する進捗を
// 設定する Runnable。
// =====================================================================
public final class WaitingProgressUpdater implements Runnable {
    @Override
    public void run() {
        PlayActivity _this = activity;
        _this.waitingTextView.setText(text);
        ProgressBar waitingProgressBar = _this._waitingProgressBar;
        // Progress is scaled to the bar's max and truncated: ratio 0.42 with max 100 gives 42, and
        // ratio 1 fills the bar.
        waitingProgressBar.setProgress((int)(waitingProgressBar.getMax() * ratio));
    }

    public final PlayActivity activity;
    public final String text;
    public final float ratio;

    public WaitingProgressUpdater(PlayActivity activity, String text, float ratio) {this.activity = activity; this.text = text; this.ratio = ratio;}
}
