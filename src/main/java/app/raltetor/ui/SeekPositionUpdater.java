/*
 * Moves the playback SeekBar, the MultiTrackBuffer read position and the elapsed-time label
 * together to one point, given both as a ratio and in milliseconds.
 */
package app.raltetor.ui;

import android.widget.ProgressBar;

import com.alvemex.androidapp.raltetor.AudioTrackPlayer;
import com.alvemex.androidapp.raltetor.PlayActivity;

// =====================================================================
// SeekPositionUpdater
// ---------------------------------------------------------------------
// シークバーを ratio 位置に設定し、プレイヤーの読み出し位置を ms に合わせ、
// 経過時間表示を更新する Runnable。
// =====================================================================
public final class SeekPositionUpdater implements Runnable {
    public final PlayActivity activity;
    public final float ratio;
    public final int ms;

    public SeekPositionUpdater(PlayActivity activity, float ratio, int ms) {
        this.activity = activity;
        this.ratio = ratio;
        this.ms = ms;
    }

    @Override
    public void run() {
        PlayActivity _this = activity;
        ProgressBar seekBar = _this._playSeekBar;
        // The progress is set from code, so PlaySeekListener sees fromUser false and does not seek
        // again.
        seekBar.setProgress((int)(ratio * seekBar.getMax()));
        AudioTrackPlayer player = _this._player;
        // Example: ms 1500 at sampleRate 44100 gives frame 66150; seekTo ignores a frame that is
        // negative or not yet available.
        MultiTrackBuffer buffer = player.source;
        // ms が負のときは読み込み済みの末尾を指定する
        buffer.seekTo(ms >= 0 ? (int)(ms / 1000.0 * player.sampleRate) : buffer.getAvailableFrames() / buffer.channels);
        _this.curDurView.setText(PlayActivity.formatTime(ms));
    }
}
