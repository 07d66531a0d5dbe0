/*
 * One dialog listener class serves two PlayActivity actions, chosen by kind at construction: kind
 * 0 runs handleBack, and any other value shows the full-screen ad through adManager; the button
 * pressed is not checked.
 */
package app.raltetor.ui;

import android.content.DialogInterface;

import com.alvemex.androidapp.raltetor.PlayActivity;

public final class PlayActivityClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final PlayActivity activity;

    public PlayActivityClickListener(PlayActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                PlayActivity _this = activity;
                _this.handleBack();
                break;
            default:
                // 全画面広告を表示する
                InterstitialAdManager adManager = activity.adManager;
                if (adManager != null) adManager.showAd();
                break;
        }
    }
}
