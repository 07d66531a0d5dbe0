/*
 * Forwards the playback thread's completion callback to the activity by posting the "stopped"
 * PlayActivityTask to its handler, so the work runs on the handler's thread.
 */
package com.alvemex.androidapp.raltetor;

import android.os.Handler;

import tasks.PlayActivityTask;

public final class HandlerCompletionListener implements AudioTrackPlayer.CompletionListener {
    public final PlayActivity activity;

  @Override
  public final void onComplete() {
    PlayActivity activity = this.activity;
    Handler handler = activity._handler;
    // hand the completion over to the activity's handler
    handler.post(new PlayActivityTask(activity, 0));
  }

  public HandlerCompletionListener(final PlayActivity activity) {
    this.activity = activity;
  }
}
