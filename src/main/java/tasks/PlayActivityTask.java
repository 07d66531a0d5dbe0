/*
 * Shows the transport state on the play button: action 1 is "playing" (the pause icon, posted when
 * PlayToggleListener starts the playback thread); any other action is "stopped" (the play icon,
 * posted after a pause and when playback ends by itself).
 */
package tasks;


import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.R;

public final class PlayActivityTask implements Runnable {
    public final PlayActivity activity;
    public final int action;

    public PlayActivityTask(PlayActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void run() {
        activity._playButton.setForeground(activity.getDrawable(action == 1 ? R.drawable.ic_pause : R.drawable.ic_play_arrow));
    }
}
