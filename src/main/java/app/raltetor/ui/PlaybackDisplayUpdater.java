/*
 * Runnable that refreshes the PlayActivity's playback display: seek bar progress and secondary
 * progress, the current and total time labels, and one level meter per track. Each run appends a
 * time-stamped snapshot of the current levels to _volumeBuffer. It then picks the oldest snapshot
 * that is no older than delayMillis and drops everything before it. That snapshot is pushed to
 * volumeViews, so the meters trail the newest readings by about delayMillis. The run ends with
 * muteVolumeViews. Every read of an unassigned activity field throws.
 */
package app.raltetor.ui;

import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvemex.androidapp.raltetor.AudioTrackPlayer;
import com.alvemex.androidapp.raltetor.PlayActivity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackDisplayUpdater implements Runnable {
    public final PlayActivity activity;

    public PlaybackDisplayUpdater(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public final void run() {
        PlayActivity playActivity = this.activity;
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        AudioTrackPlayer audioTrackPlayer = playActivity._player;
        if (audioTrackPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_player");
            throw null;
        }
        int positionMs = audioTrackPlayer.getPositionMs();
        AudioTrackPlayer audioTrackPlayer2 = playActivity._player;
        if (audioTrackPlayer2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_player");
            throw null;
        }
        // totalDurationMs serves as the total length: it is the divisor for both progress values and the
        // value shown in the total label.
        int totalMs = audioTrackPlayer2.totalDurationMs;
        float total = totalMs;
        float f = positionMs * 1.0f / total;
        ProgressBar seekBar = playActivity._playSeekBar;
        if (seekBar == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_playSeekBar");
            throw null;
        }
        // For example, positionMs 45000 over totalDurationMs 180000 gives 0.25; with a bar maximum of
        // 1000 the progress becomes 250.
        seekBar.setProgress((int) (f * seekBar.getMax()));
        AudioTrackPlayer audioTrackPlayer3 = playActivity._player;
        if (audioTrackPlayer3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_player");
            throw null;
        }
        // Secondary progress uses getDurationMs over the same total, e.g. 90000 over 180000 with
        // maximum 1000 gives 500.
        float loadedRatio = audioTrackPlayer3.getDurationMs() * 1.0f / total;
        ProgressBar seekBar2 = playActivity._playSeekBar;
        if (seekBar2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_playSeekBar");
            throw null;
        }
        seekBar2.setSecondaryProgress((int) (loadedRatio * seekBar2.getMax()));
        TextView textView = playActivity.curDurView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_curDurView");
            throw null;
        }
        textView.setText(PlayActivity.formatTime(positionMs));
        TextView textView2 = playActivity.totalDurView;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_totalDurView");
            throw null;
        }
        textView2.setText(PlayActivity.formatTime(totalMs));
        long currentTimeMillis = System.currentTimeMillis();
        PlayActivity.VolumeHistory volumeHistory = playActivity._volumeBuffer;
        if (volumeHistory == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_volumeBuffer");
            throw null;
        }
        AudioTrackPlayer audioTrackPlayer4 = playActivity._player;
        if (audioTrackPlayer4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_player");
            throw null;
        }
        Float valueOf = Float.valueOf(0.0f);
        int i2 = 0;
        Float[] fArr;
        // Only when isPlaying are real per-track peaks read; otherwise the snapshot is all zeros
        // sized by channels rather than by trackCount.
        if (audioTrackPlayer4.isPlaying) {
            MultiTrackBuffer multiTrackBuffer = audioTrackPlayer4.source;
            int trackCount = multiTrackBuffer.trackCount;
            fArr = new Float[trackCount];
            for (int i3 = 0; i3 < trackCount; i3++) {
                fArr[i3] = valueOf;
            }
            // Take each track's peak level and reset it for the next interval.
            int lastTrack = trackCount - 1;
            if (lastTrack >= 0) {
                int i3 = 0;
                while (true) {
                    // Tracks are keyed by boxed index 0 to trackCount-1; checkNotNull throws if an
                    // index has no track.
                    MultiTrackBuffer.Track track = multiTrackBuffer.tracks.get(Integer.valueOf(i3));
                    Intrinsics.checkNotNull(track);
                    float f2 = track.peak;
                    track.peak = 0.0f;
                    fArr[i3] = Float.valueOf(f2);
                    if (i3 == lastTrack) {
                        break;
                    }
                    i3++;
                }
            }
        } else {
            int channels = audioTrackPlayer4.channels;
            fArr = new Float[channels];
            for (int i3 = 0; i3 < channels; i3++) {
                fArr[i3] = valueOf;
            }
        }
        // A snapshot is appended on every run, including the all-zero ones.
        volumeHistory.volumeInfos.add(new PlayActivity.VolumeHistory.VolumeInfo(currentTimeMillis, fArr));
        PlayActivity.VolumeHistory volumeHistory2 = playActivity._volumeBuffer;
        if (volumeHistory2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_volumeBuffer");
            throw null;
        }
        String message = String.format("#### _volInfoList.size()=%d",
                Arrays.copyOf(new Object[]{Integer.valueOf(volumeHistory2.volumeInfos.size())}, 1));
        Intrinsics.checkNotNullExpressionValue(message, "format(format, *args)");
        Log.d("VolumeBuffer", message);
        // An empty list, or a list with no entry recent enough, produces zeros sized by
        // channelCount.
        boolean isEmpty = volumeHistory2.volumeInfos.isEmpty();
        Float zero = Float.valueOf(0.0f);
        int channelCount = volumeHistory2.channelCount;
        Float[] volumes;
        if (!isEmpty) {
            // Find the first entry that is not older than the buffer delay.
            Iterator<PlayActivity.VolumeHistory.VolumeInfo> iterator = volumeHistory2.volumeInfos.iterator();
            int index = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    index = -1;
                    break;
                }
                // For example, with delayMillis 300 and the clock at 10000, entries stamped before
                // 9700 are skipped and the first stamped 9700 or later is chosen.
                if (iterator.next().time >= currentTimeMillis - volumeHistory2.delayMillis) {
                    break;
                }
                index++;
            }
            // No entry qualified, so zeros are shown and the list is left untrimmed.
            if (index == -1) {
                volumes = new Float[channelCount];
                for (int i3 = 0; i3 < channelCount; i3++) {
                    volumes[i3] = zero;
                }
            } else {
                volumes = volumeHistory2.volumeInfos.get(index).volumes;
                List<PlayActivity.VolumeHistory.VolumeInfo> volumeInfos = volumeHistory2.volumeInfos;
                // The entries before the chosen one are removed from the list, so older snapshots
                // drop out and the next run's search begins there.
                volumeInfos.subList(0, index).clear();
            }
        } else {
            volumes = new Float[channelCount];
            for (int i3 = 0; i3 < channelCount; i3++) {
                volumes[i3] = zero;
            }
        }
        Intrinsics.checkNotNullParameter(volumes, "<this>");
        // volumeViews is indexed by the same positions, so it needs at least as many entries as
        // the chosen array; i2 is still 0 from above.
        int lastIndex = volumes.length - 1;
        if (lastIndex >= 0) {
            while (true) {
                playActivity.volumeViews.get(i2).setVolume(volumes[i2]);
                if (i2 == lastIndex) {
                    break;
                }
                i2++;
            }
        }
        playActivity.muteVolumeViews();
    }
}
