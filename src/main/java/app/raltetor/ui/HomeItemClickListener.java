/*
 * List click handler for the home screen that passes the clicked position to updateSelection. The
 * view and row id are ignored.
 */
package app.raltetor.ui;

import android.view.View;
import android.widget.AdapterView;

import com.alvemex.androidapp.raltetor.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HomeItemClickListener implements AdapterView.OnItemClickListener {
    public final HomeActivity activity;

    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        final HomeActivity homeActivity = activity;
        Intrinsics.checkNotNullParameter(homeActivity, "this$0");
        // position is the adapter index, 0 for the first row, passed on unchanged.
        homeActivity.updateSelection(position);
    }

    public HomeItemClickListener(final HomeActivity activity) {
        super();
        this.activity = activity;
    }
}
