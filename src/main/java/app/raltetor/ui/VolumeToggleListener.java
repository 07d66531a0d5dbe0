/*
 * Checked-change handler bound to one track index: it writes the new state into that track's
 * enabled flag in the player's source, then enables or disables the matching entry in
 * volumeSeekBars.
 */
package app.raltetor.ui;

import android.widget.CompoundButton;

import com.alvemex.androidapp.raltetor.AudioTrackPlayer;
import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class VolumeToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final PlayActivity activity;
    public final int index;

    public VolumeToggleListener(PlayActivity playActivity, int i) {
        this.activity = playActivity;
        this.index = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        PlayActivity playActivity = this.activity;
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        AudioTrackPlayer audioTrackPlayer = playActivity._player;
        if (audioTrackPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_player");
            throw null;
        }
        // Tracks are keyed by boxed index; checkNotNull throws when no track exists for this
        // index, before the seek bar is touched.
        MultiTrackBuffer.Track track = audioTrackPlayer.source.tracks.get(Integer.valueOf(this.index));
        Intrinsics.checkNotNull(track);
        track.enabled = z;
        playActivity.volumeSeekBars.get(this.index).setEnabled(z);
    }
}
