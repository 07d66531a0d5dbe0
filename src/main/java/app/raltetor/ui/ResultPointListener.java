/*
 * Shows a dialog on HomeActivity that reports how many points a reward added, by formatting that
 * number into a string resource.
 */
package app.raltetor.ui;

import com.alvemex.androidapp.raltetor.HomeActivity;
import com.alvemex.androidapp.raltetor.R;

// =====================================================================
// ResultPointListener
// ---------------------------------------------------------------------
// PointsCallback の実装。result_point_message のフォーマットに獲得ポイント数を
// 埋め込み、showDialog のメッセージとして表示する。
// =====================================================================
public final class ResultPointListener implements PointsCallback {
    public final HomeActivity activity;

    public ResultPointListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPointsChanged(int point) {
        HomeActivity _this = activity;
        String message = _this.getString(R.string.result_point_message);

        // The resource must hold one format specifier that accepts an int; a point of 1 is
        // inserted as 1, and a mismatched specifier throws.
        message = String.format(message, point);
        _this.showDialog("", message, null);
    }
}
