/*
 * Receives ExportTask callbacks for an activity. Progress goes to the activity's handler as a
 * percent message. On completion, the UI is refreshed, and a success dialog naming fileName or an
 * error dialog is shown. A successful export also deducts the activity's export cost from the
 * count that the RewardedAdManager keeps in default shared preferences.
 */
package com.alvemex.androidapp.raltetor;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import app.raltetor.ui.PlayActivityClickListener;
import app.raltetor.ui.RewardedAdManager;
import app.raltetor.ui.WaitingViewUpdater;

public final class ExportResultListener implements AudioTrackPlayer.ExportListener {
    public final PlayActivity activity;
    public final String fileName;

    @Override
    public final void onProgress(final float progress) {
        PlayActivity activity = this.activity;
        String progress_exporting = activity.getString(R.string.progress_exporting);
        // The fraction is cut to a whole percent: 0.427 gives 42.
        Object[] args = new Object[] {(int)(progress * 100.0F)};
        String format = String.format(progress_exporting, args);
        Handler handler = activity._handler;
        handler.post(new WaitingViewUpdater(activity, format, progress));
    }

    @Override
    public final void onFinished(final boolean success) {
        PlayActivity activity = this.activity;
        PlayActivity.hideWaitingScreen(activity);
        if (success) {
            RewardedAdManager rewardAdManager = activity._rewAdMan;

            int cost = activity.exportPointCost;

            // A cost of zero or less leaves the stored count unchanged.
            if (cost > 0) {
                // spend the export cost, never going below zero
                int remaining = rewardAdManager.getRewardCount() - cost;
                // A count of 3 with a cost of 5 would give -2, so 0 is stored.
                int clamped = remaining < 0 ? 0 : remaining;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(rewardAdManager.activity).edit();
                editor.putInt(rewardAdManager.rewardCountKey, clamped);
                // commit writes synchronously, so the new count is saved before the dialog below
                // appears.
                editor.commit();
            }

            String title = activity.getString(R.string.dialog_export_succeeded_title);
            String message = activity.getString(R.string.dialog_export_succeeded_message);
            Object[] args = new Object[] {fileName};
            String text = String.format(message, args);

            // Only the success dialog gets a click listener; the error dialog is shown with none.
            activity.showMessage(title, text, new PlayActivityClickListener(activity, 1));
        } else {
            String title = activity.getString(R.string.dialog_export_error_title);
            String message = activity.getString(R.string.dialog_export_error_message);
            activity.showMessage(title, message, null);
        }

    }

    public ExportResultListener(final PlayActivity activity, final String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }
}
