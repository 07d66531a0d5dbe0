/*
 * Forwards the playback thread's completion callback to the activity by posting a y1_2 built with
 * the activity to its handler, so the work runs on the handler's thread.
 */
package com.alvemex.androidapp.raltetor;

import android.os.Handler;

import androidx.appcompat.widget.y1_2;

public final class HandlerCompletionListener implements AudioPlayer.CompletionListener {
    public final PlayActivity activity;

  @Override
  public final void onComplete() {
    PlayActivity activity = this.activity;
    Handler handler = activity.handler;
    // hand the completion over to the activity's handler
    handler.post(new y1_2(1, activity));
  }

  public HandlerCompletionListener(final PlayActivity activity) {
    this.activity = activity;
  }
}
