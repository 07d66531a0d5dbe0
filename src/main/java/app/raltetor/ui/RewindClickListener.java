/*
 * Click handler that seeks the PlayActivity to ratio 0, the start of playback.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RewindClickListener implements View.OnClickListener {
    public final PlayActivity activity;

    public RewindClickListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public final void onClick(View view) {
        PlayActivity playActivity = this.activity;
        // Throws if the listener was built with a null activity.
        Intrinsics.checkNotNullParameter(playActivity, "this$0");
        playActivity.seekToRatio(0.0f);
    }
}
