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

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import base.BaseActivity;

import com.alvemex.androidapp.raltetor.HomeActivity;
import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.R;
import com.alvemex.androidapp.raltetor.SongMenuListener;

import inflate.MenuInflater;
import kotlin.jvm.internal.Intrinsics;
import menu.MenuPopup;

public final class ActionMenuClickListener implements View.OnClickListener {

    public final int action;

    public final BaseActivity host;

    public ActionMenuClickListener(BaseActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;

        final BaseActivity host = this.host;

        HomeActivity.MusicEntry musicInfo = null;

        switch (action) {
            case 0: {
                HomeActivity activity = (HomeActivity) host;
                int i = HomeActivity.ZERO;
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
                    MenuInflater menuInflater = new MenuInflater(activity);
                    menuInflater.inflate(R.menu.menu_edit_data, popupMenu.a);

                    // show the popup with icons; fails when no anchor view is set
                    MenuPopupHelper popupHelper = popupMenu.c;
                    popupHelper.h = true;
                    MenuPopup menuPopup = popupHelper.j;
                    if (menuPopup != null) {
                        menuPopup.setForceShowIcon(true);
                    }
                    if (!popupHelper.b()) {
                        if (popupHelper.f == null) {
                            throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
                        }
                        popupHelper.d(0, 0, false, false);
                    }
                    // The item listener is bound to this click's entry, so a choice made later
                    // still acts on the song that was selected when the popup opened.
                    popupMenu.d = new SongMenuListener(activity, musicInfo);
                }
                break;
            }
            default: {
                PlayActivity activity = (PlayActivity) host;
                int i2 = PlayActivity.NO_RESULT;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Button button = activity.abButton;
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
