/*
 * Runs one seek step on PlayActivity: the progress bar, buffer read position and current-time text
 * are all set from the ratio and millisecond values given at construction.
 */
package app.raltetor.ui;

import android.widget.ProgressBar;

import com.alvemex.androidapp.raltetor.AudioTrackPlayer;
import com.alvemex.androidapp.raltetor.PlayActivity;

// =====================================================================
// PlaybackPositionUpdater
// ---------------------------------------------------------------------
// シークバーを ratio 位置に設定し、プレイヤーの読み出し位置を ms に合わせ、
// 経過時間表示を更新する Runnable。
// =====================================================================
public final class PlaybackPositionUpdater implements Runnable {
    public final PlayActivity activity;
    public final float ratio;
    public final int ms;

    public PlaybackPositionUpdater(PlayActivity activity, float ratio, int ms) {
        this.activity = activity;
        this.ratio = ratio;
        this.ms = ms;
    }

    @Override
    public void run() {
        PlayActivity _this = activity;
        ProgressBar seekBar = _this._playSeekBar;
        // Ratio 0.5 with max 1000 sets progress 500; because code makes this change,
        // PlaySeekListener does not seek again.
        seekBar.setProgress((int)(ratio * seekBar.getMax()));
        AudioTrackPlayer player = _this._player;
        // A non-negative ms becomes frames as ms/1000*sampleRate, truncated: 250 ms at 48000 gives
        // 12000; seekTo then rejects it if it is past the loaded data.
        MultiTrackBuffer buffer = player.source;
        // ms が負のときは読み込み済みの末尾を指定する
        buffer.seekTo(ms >= 0 ? (int)(ms / 1000.0 * player.sampleRate) : buffer.getAvailableFrames() / buffer.channels);
        _this.curDurView.setText(PlayActivity.formatTime(ms));
    }
}
