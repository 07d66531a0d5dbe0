/*
 * Handles per-item action buttons for both screens, chosen by action. With action 0 on
 * HomeActivity, when a valid entry is selected, it shows a popup with the menu_edit_data menu
 * anchored at the clicked view and forces its icons on. SongMenuListener, which holds that entry,
 * handles the menu choices. Any other action on PlayActivity shows the A-B menu, anchored at
 * abButton.
 */
package app.raltetor.ui;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.alvemex.androidapp.raltetor.HomeActivity;
import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.R;
import com.alvemex.androidapp.raltetor.SongMenuListener;

import kotlin.jvm.internal.Intrinsics;

public final class ActionMenuClickListener implements View.OnClickListener {

    public final int action;

    public final AppCompatActivity host;

    public ActionMenuClickListener(AppCompatActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;

        final AppCompatActivity host = this.host;

        HomeActivity.MusicEntry musicInfo = null;

        switch (action) {
            case 0: {
                HomeActivity activity = (HomeActivity) host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                HomeActivity.MusicListAdapter listAdapter = activity.listAdapter;
                if (listAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_listAdapter");
                }
                int selectedIndex = listAdapter.selectedPosition;
                // If the selected index is out of range, for example -1 when nothing is selected,
                // musicInfo stays null and no popup appears.
                if (selectedIndex >= 0 && selectedIndex < listAdapter.items.size()) {
                    musicInfo = listAdapter.items.get(listAdapter.selectedPosition);
                }
                if (musicInfo != null) {
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    PopupMenu popupMenu = new PopupMenu(activity, view);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_edit_data, popupMenu.getMenu());

                    // show the popup with icons; fails when no anchor view is set
                    ((MenuBuilder) popupMenu.getMenu()).setOptionalIconsVisible(true);
                    popupMenu.show();
                    // The item listener is bound to this click's entry, so a choice made later
                    // still acts on the song that was selected when the popup opened.
                    popupMenu.setOnMenuItemClickListener(new SongMenuListener(activity, musicInfo));
                }
                break;
            }
            default: {
                PlayActivity activity = (PlayActivity) host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Button button = activity._abButton;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_abButton");
                }
                // The anchor is the activity's abButton, not the view that was clicked, so this
                // listener can be attached to another view and the menu still appears at that
                // button.
                activity.showAbButtonMenu(button);
                break;
            }
        }
    }
}
