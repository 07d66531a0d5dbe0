/*
 * Click handler that seeks the PlayActivity's player to its stopAtPosition, given as a fraction of
 * totalDurationMs, through seekToRatio.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.AudioTrackPlayer;
import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class BJumpClickListener implements View.OnClickListener {
    public final PlayActivity activity;

    public BJumpClickListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public final void onClick(View view) {
        PlayActivity playActivity = this.activity;
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        AudioTrackPlayer audioTrackPlayer = playActivity._player;
        if (audioTrackPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_player");
            throw null;
        }
        // For example, stopAtPosition 90000 over totalDurationMs 120000 gives ratio 0.75; float division
        // keeps the fraction.
        playActivity.seekToRatio((((float) audioTrackPlayer.stopAtPosition) * 1.0f) / ((float) audioTrackPlayer.totalDurationMs));
    }
}
