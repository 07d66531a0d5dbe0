/*
 * Maps a volume SeekBar's position onto one track's volume in the player's MultiTrackBuffer, and
 * writes it on every progress change, whether the user or code made it; touch start and stop are
 * ignored.
 */
package app.raltetor.ui;

import android.widget.SeekBar;

import com.alvemex.androidapp.raltetor.PlayActivity;

// =====================================================================
// TrackVolumeListener
// ---------------------------------------------------------------------
// トラックごとの音量用 SeekBar.OnSeekBarChangeListener。
// バーの位置に応じた音量を対応トラックの volume に書き込む。
// =====================================================================
public final class TrackVolumeListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayActivity activity;
    /**
     * This is the bar whose getMax() scales the value; it is used instead of the bar argument of
     * the callback.
     */
    public final SeekBar seekBar;
    public final int trackIndex;

    public TrackVolumeListener(PlayActivity activity, SeekBar seekBar, int trackIndex) {
        this.activity = activity;
        this.seekBar = seekBar;
        this.trackIndex = trackIndex;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean byUser) {
        // progress/max の割合を volumeCurve に掛けた値を音量にする
        float vol = activity.volumeCurve * progress / seekBar.getMax();
        // Example: volumeCurve 1.0, progress 25 and max 100 give 0.25; trackIndex must be a key in
        // tracks.
        activity._player.source.tracks.get(trackIndex).volume = vol;
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {}
    @Override
    public void onStopTrackingTouch(SeekBar sb) {}
}
