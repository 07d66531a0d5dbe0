/*
 * Click handler that toggles playback. When the player's isPlaying flag is set it pauses through the
 * activity. Otherwise it replaces activity._volumeBuffer with a VolumeHistory sized from the audio
 * buffer, starts a PlaybackTask on a BackgroundThread while holding the player's lock, posts
 * PlayActivityTask with 1 and mutes the volume views.
 */
package app.raltetor.ui;

import android.os.Handler;
import android.view.View;

import com.alvemex.androidapp.raltetor.AudioTrackPlayer;
import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.PlaybackTask;

import kotlin.jvm.internal.Intrinsics;

import tasks.PlayActivityTask;
import threads.BackgroundThread;

public final class PlayToggleListener implements View.OnClickListener {
    public final PlayActivity activity;

    public PlayToggleListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PlayActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        AudioTrackPlayer player = activity._player;
        if (player == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_player");
            throw null;
        }
        // isPlaying is set to true when the playback thread starts, so a true value here leads to a
        // pause.
        if (player.isPlaying) {
            activity.pausePlayback();
        } else {
            // The second argument is twice the buffer length in ms, truncated before doubling:
            // minBufferSize 8820, bytesPerSample 2 and sampleRate 44100 give 8820000 / 8 / 44100 =
            // 25, so 50.
            activity._volumeBuffer = new PlayActivity.VolumeHistory(activity.trackCount, (int) (player.minBufferSize * 1000.0 / (player.bytesPerSample * 4) / player.sampleRate) * 2);
            AudioTrackPlayer player2 = activity._player;
            if (player2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_player");
                throw null;
            }
            // Mark the player as running and start its playback thread.
            synchronized (player2) {
                // The flags and playThread change while the player's monitor is held, so code that
                // synchronizes on the same player sees them change together.
                player2.isPlaying = true;
                player2.stopRequested = false;
                PlaybackTask loop = new PlaybackTask(player2);
                BackgroundThread thread = new BackgroundThread(loop);
                thread.start();
                player2.playbackThread = thread;
            }
            Handler handler = activity._handler;
            if (handler != null) {
                handler.post(new PlayActivityTask(activity, 1));
                activity.muteVolumeViews();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("_handler");
            throw null;
        }
    }
}
