/*
 * Click handler that copies the checked state of _repeatButton into the player's repeatEnabled
 * flag. A CompoundButton toggles itself before click listeners run, so isChecked already returns
 * the new state here. Both _player and _repeatButton must be assigned; _player is checked first.
 */
package app.raltetor.ui;

import android.view.View;
import android.widget.CompoundButton;

import com.alvemex.androidapp.raltetor.AudioTrackPlayer;
import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RepeatToggleListener implements View.OnClickListener {
    public final PlayActivity activity;

    public RepeatToggleListener(PlayActivity playActivity) {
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
        CompoundButton compoundButton = playActivity._repeatButton;
        if (compoundButton != null) {
            // Writes straight into the player's public field; no other call tells the player of
            // the change.
            audioTrackPlayer.repeatEnabled = compoundButton.isChecked();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_repeatButton");
            throw null;
        }
    }
}
