/*
 * Turns user drags on the playback SeekBar into a seek by position ratio on the PlayActivity;
 * changes made by code and touch start/stop do nothing.
 */
package app.raltetor.ui;

import android.widget.SeekBar;

import com.alvemex.androidapp.raltetor.PlayActivity;

// =====================================================================
// PlaySeekListener
// ---------------------------------------------------------------------
// 再生位置シークバーの SeekBar.OnSeekBarChangeListener。
// ユーザー操作による変更のときだけ seekToRatio(progress/max) を呼ぶ。
// =====================================================================
public final class PlaySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayActivity activity;

    public PlaySeekListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // setProgress calls from code, such as the one in SeekPositionUpdater, arrive with
        // fromUser false, so moving the bar from code never causes another seek.
        if (fromUser) {
            // Multiplying by 1.0f forces float division: progress 30 with max 120 gives 0.25, not
            // 0.
            float ratio = progress * 1.0f / activity._playSeekBar.getMax();
            activity.seekToRatio(ratio);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {}
    @Override
    public void onStopTrackingTouch(SeekBar sb) {}
}
