/*
 * Turns split progress into a percent message and posts it with the fraction to the activity's
 * handler. When splitting ends, it refreshes the UI and closes the activity with a result.
 */
package com.alvemex.androidapp.raltetor;

import android.app.Activity;
import android.os.Handler;

import app.raltetor.ui.WaitingProgressUpdater;

public final class SavingProgressListener
    implements SplitJob.SplitListener {
    public final PlayActivity activity;

    @Override public final void onProgress(final int done, final int total) {
        float fraction;
        // A total of zero would divide by zero, so progress is reported as 0; otherwise 3 of 4
        // gives 0.75, shown as 75.
        if (total == 0) {
            fraction = 0.0f;
        } else {
            fraction = (float)done * 1.0f / (float)total;
        }

        PlayActivity activity = this.activity;
        String progress_saving = activity.getString(R.string.progress_saving);
        Object[] args = { (int)(fraction * 100) };
        String format = String.format(progress_saving, args);

        Handler handler = activity._handler;
        handler.post(new WaitingProgressUpdater(activity, format, fraction));
    }

    @Override public final void onFinished(final boolean success) {
        PlayActivity activity = this.activity;
        PlayActivity.hideWaitingScreen(activity);
        // RESULT_OK is set whatever the completion flag says.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

  public SavingProgressListener(final PlayActivity activity) {
    this.activity = activity;
  }
}
