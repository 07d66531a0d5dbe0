/*
 * Holds a ratio and, when run, moves every volume SeekBar in the PlayActivity to that same
 * fraction of its own max, so bars with different max values line up.
 */
package app.raltetor.ui;

import android.widget.ProgressBar;

import com.alvemex.androidapp.raltetor.PlayActivity;

// =====================================================================
// SeekBarProgressUpdater
// ---------------------------------------------------------------------
// すべての volumeSeekBars を ratio に対応する進捗位置 (int)(max*ratio) に
// 設定する Runnable。
// =====================================================================
public final class SeekBarProgressUpdater implements Runnable {
    @Override
    public void run() {
        PlayActivity _this = activity;
        for (ProgressBar bar : _this.volumeSeekBars) {
            // The cast truncates: ratio 0.5 with max 100 gives 50, and 0.999 gives 99.
            bar.setProgress((int)(bar.getMax() * ratio));
        }
    }

    public final PlayActivity activity;
    public final float ratio;

    public SeekBarProgressUpdater(PlayActivity activity, float ratio) {this.activity = activity; this.ratio = ratio;}
}
