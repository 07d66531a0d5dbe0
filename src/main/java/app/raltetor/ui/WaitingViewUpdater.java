/*
 * Sets the waiting screen's text and progress bar from values fixed at construction, so a worker
 * can pass UI updates to run later as a single Runnable.
 */
package app.raltetor.ui;

import android.widget.ProgressBar;

import com.alvemex.androidapp.raltetor.PlayActivity;

// =====================================================================
// WaitingViewUpdater
// ---------------------------------------------------------------------
// 待機画面のテキストに text を、プログレスバーに ratio に対応する進捗を
// 設定する Runnable。
// =====================================================================
public final class WaitingViewUpdater implements Runnable {
    public final PlayActivity activity;
    public final String text;
    public final float ratio;

    public WaitingViewUpdater(PlayActivity activity, String text, float ratio) {
        this.activity = activity;
        this.text = text;
        this.ratio = ratio;
    }

    @Override
    public void run() {
        PlayActivity _this = activity;
        _this.waitingTextView.setText(text);
        ProgressBar waitingProgressBar = _this._waitingProgressBar;
        // The bar's max scales ratio with truncation: ratio 0.333 and max 300 give 99; values
        // outside 0 to 1 are passed on without clamping here.
        waitingProgressBar.setProgress((int)(waitingProgressBar.getMax() * ratio));
    }
}
