/*
 * Switches between two panels when one of two radio buttons is clicked. The first radio shows the
 * LinearLayout panel, the second shows the FrameLayout panel, and whichever panel is not chosen is
 * set to GONE.
 */
package app.raltetor.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.alvemex.androidapp.raltetor.PlayActivity;

import kotlin.jvm.internal.Intrinsics;

public final class RadioVisibilityListener implements View.OnClickListener {

    public final RadioButton firstRadio;

    public final LinearLayout firstPanel;

    public final FrameLayout secondPanel;

    public final RadioButton secondRadio;

    public RadioVisibilityListener(RadioButton firstRadio, LinearLayout firstPanel, FrameLayout secondPanel, RadioButton secondRadio) {
        this.firstRadio = firstRadio;
        this.firstPanel = firstPanel;
        this.secondPanel = secondPanel;
        this.secondRadio = secondRadio;
    }

    @Override
    public final void onClick(View view) {
        // Views are compared by reference. A click on any view other than the two stored radios
        // leaves both panels unchanged.
        if (Intrinsics.areEqual(view, firstRadio)) {
            firstPanel.setVisibility(View.VISIBLE);
            secondPanel.setVisibility(View.GONE);
        } else if (Intrinsics.areEqual(view, secondRadio)) {
            firstPanel.setVisibility(View.GONE);
            secondPanel.setVisibility(View.VISIBLE);
        }
    }
}
