/*
 * Shows HomeActivity's option menu anchored to the clicked view, so the menu pops up at the button
 * that was pressed.
 */
package app.raltetor.ui;

import android.view.View;

import com.alvemex.androidapp.raltetor.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class OptionMenuClickListener implements View.OnClickListener {

    public final HomeActivity activity;

    public OptionMenuClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        HomeActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullExpressionValue(view, "it");
        activity.showOptionMenu(view);
    }
}
