/*
 * Applies a saved AudioInfo to the play screen and the player: each track's volume slider and
 * on/off toggle, and the repeat toggle. Tracks are addressed by player index in the order that
 * PlayActivity.collectTrackState reads them: vocal 4, bass 0, dram 1, piano 3, other 2. A/B points
 * and the title are restored elsewhere (loadListener, SourceTextUpdater).
 */
package callbacks;

import android.widget.SeekBar;

import app.raltetor.ui.AudioInfo;
import app.raltetor.ui.MultiTrackBuffer;

import com.alvemex.androidapp.raltetor.PlayActivity;

public final class SavedInfoAction implements Runnable {
    public final AudioInfo info;
    /** AudioLoadTask passes 1; run() does not read it. */
    public final int action;
    public final PlayActivity activity;

    public SavedInfoAction(AudioInfo info, int action, PlayActivity activity) {
        this.info = info;
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AudioInfo info = this.info;
        applyTrack(4, info.volumeVocal, info.onVocal);
        applyTrack(0, info.volumeBass, info.onBass);
        applyTrack(1, info.volumeDram, info.onDram);
        applyTrack(3, info.volumePiano, info.onPiano);
        applyTrack(2, info.volumeOther, info.onOther);
        activity._repeatButton.setChecked(info.repeat);
        // RepeatToggleListener only reacts to clicks, so the player's flag is set here.
        activity._player.repeatEnabled = info.repeat;
    }

    // The inverse of TrackVolumeListener (volume = volumeCurve * progress / max). The listeners
    // fire only on a change, so the track's own values are written as well.
    private void applyTrack(int index, float volume, boolean on) {
        SeekBar seekBar = activity.volumeSeekBars.get(index);
        seekBar.setProgress(Math.round(volume / activity.volumeCurve * seekBar.getMax()));
        activity.trackButtons.get(index).setChecked(on);
        MultiTrackBuffer.Track track = activity._player.source.tracks.get(index);
        track.volume = volume;
        track.enabled = on;
    }
}
