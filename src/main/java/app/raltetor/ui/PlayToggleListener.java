/*
 * Click handler that toggles playback. When the player's isDone flag is set it pauses through the
 * activity. Otherwise it replaces activity.splitListener with a VolumeHistory sized from the audio
 * buffer, starts a PlaybackLoop on an l5.a_2 thread while holding the player's lock, posts
 * PlayActivityTask with 1 and mutes the volume views.
 */
package app.raltetor.ui;

import android.os.Handler;
import android.view.View;

import com.alvemex.androidapp.raltetor.AudioPlayer;
import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.PlaybackLoop;

import tasks.PlayActivityTask;

public final class PlayToggleListener implements View.OnClickListener {
    public final PlayActivity activity;

    public PlayToggleListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PlayActivity activity = this.activity;
        int i = PlayActivity.NO_RESULT;
        o5.d_2.e(activity, "this$0");
        AudioPlayer player = activity._player;
        if (player == null) {
            o5.d_2.g("_player");
            throw null;
        }
        // isDone is set to true when the playback thread starts, so a true value here leads to a
        // pause.
        if (player.isDone) {
            activity.pausePlayback();
        } else {
            // The second argument is twice the buffer length in ms, truncated before doubling:
            // minBufferSize 8820, bytesPerSample 2 and sampleRate 44100 give 8820000 / 8 / 44100 =
            // 25, so 50.
            activity.splitListener = new PlayActivity.VolumeHistory(activity.trackCount, (int) (player.minBufferSize * 1000.0 / (player.bytesPerSample * 4) / player.sampleRate) * 2);
            AudioPlayer player2 = activity._player;
            if (player2 == null) {
                o5.d_2.g("_player");
                throw null;
            }
            // Mark the player as running and start its playback thread.
            synchronized (player2) {
                // The flags and playThread change while the player's monitor is held, so code that
                // synchronizes on the same player sees them change together.
                player2.isDone = true;
                player2.stopRequested = false;
                PlaybackLoop loop = new PlaybackLoop(player2);
                l5.a_2 thread = new l5.a_2(loop);
                thread.start();
                player2.playThread = thread;
            }
            Handler handler = activity._handler;
            if (handler != null) {
                handler.post(new PlayActivityTask(activity, 1));
                activity.muteVolumeViews();
                return;
            }
            o5.d_2.g("_handler");
            throw null;
        }
    }
}
