/*
 * Click handler that seeks the PlayActivity's player to its startOffsetMs, given as a fraction of
 * totalDurationMs, through seekToRatio.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.AudioTrackPlayer;
import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class AJumpClickListener implements View.OnClickListener {
    public final PlayActivity activity;

    public AJumpClickListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public final void onClick(View view) {
        PlayActivity playActivity = this.activity;
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        AudioTrackPlayer audioTrackPlayer = playActivity._player;
        if (audioTrackPlayer == null) {
            // This call throws, so the throw null below is never reached; the same pattern recurs
            // wherever a field is read before it is assigned.
            Intrinsics.throwUninitializedPropertyAccessException("_player");
            throw null;
        }
        // Float division, e.g. startOffsetMs 30000 over totalDurationMs 120000 gives ratio 0.25; the *
        // 1.0f leaves the value unchanged.
        playActivity.seekToRatio((((float) audioTrackPlayer.startOffsetMs) * 1.0f) / ((float) audioTrackPlayer.totalDurationMs));
    }
}
