/*
 * Handles a menu button for either the home screen or the play screen, chosen by action. With
 * action 0, on HomeActivity, it checks available memory and either opens the file picker or first
 * warns with an OK/Cancel dialog. Any other action, on PlayActivity, shows the option menu
 * anchored to the clicked view.
 */
package app.raltetor.ui;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.alvemex.androidapp.raltetor.HomeActivity;
import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.R;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

public final class MenuClickListener implements View.OnClickListener {

    public final int action;

    public final AppCompatActivity host;

    public MenuClickListener(AppCompatActivity host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;

        final AppCompatActivity host = this.host;

        // host is cast according to action, so action 0 must be paired with a HomeActivity and any
        // other value with a PlayActivity. A mismatched pairing throws ClassCastException.
        switch (action) {
            case 0: {
                HomeActivity activity = (HomeActivity) host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Pair<Long, Long> info = activity.getMemoryInfoPair();
                long availableMemory = info.getFirst().longValue();
                long totalMemory = info.getSecond().longValue();

                // When available memory is below MIN_AVAILABLE_BYTES, the picker is not opened
                // directly; the user must confirm in the dialog, whose listener is
                // HomeDialogListener.
                if (availableMemory < activity.MIN_AVAILABLE_BYTES) {
                    String format = activity.getString(R.string.alert_force_open_msg);
                    Intrinsics.checkNotNullExpressionValue(format, "getString(R.string.alert_force_open_msg)");
                    // Byte counts are divided by 1024 * 1024 using integer division, so they are
                    // shown as whole MiB. For example, 536870912 available bytes becomes 512.
                    String message = String.format(format, Arrays.copyOf(new Object[]{availableMemory / (1024 * 1024), totalMemory / (1024 * 1024)}, 2));
                    Intrinsics.checkNotNullExpressionValue(message, "format(format, *args)");
                    String title = activity.getString(R.string.alert_force_open_title);
                    Intrinsics.checkNotNullExpressionValue(title, "getString(R.string.alert_force_open_title)");
                    activity.showOkCancelDialog(title, message, new HomeDialogListener(activity));
                } else {
                    activity.openFilePicker();
                }
                break;
            }
            default: {
                PlayActivity activity = (PlayActivity) host;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Intrinsics.checkNotNullExpressionValue(view, "it");
                activity.showOptionMenu(view);
                break;
            }
        }
    }
}
