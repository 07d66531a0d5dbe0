/*
 * Opens the system app-details settings screen for this app from a dialog button, then finishes
 * the HomeActivity; which button was pressed is ignored.
 */
package app.raltetor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.alvemex.androidapp.raltetor.HomeActivity;

// =====================================================================
// AppSettingsClickListener
// ---------------------------------------------------------------------
// ダイアログのボタン押下で OS のアプリ詳細設定画面
// (Settings.ACTION_APPLICATION_DETAILS_SETTINGS)を startActivity し、
// 自身を finish する DialogInterface.OnClickListener。
// =====================================================================
public final class AppSettingsClickListener implements DialogInterface.OnClickListener {
    public final HomeActivity activity;

    public AppSettingsClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        HomeActivity _this = activity;
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // fromParts builds a package-scheme URI from the app's package name, so the settings
        // screen opens on this app rather than on a list.
        Uri uri = Uri.fromParts("package", _this.getPackageName(), null);
        intent.setData(uri);
        _this.startActivity(intent);
        // finish is called after startActivity, so the settings screen is already launched when
        // this activity closes.
        _this.finish();
    }
}
