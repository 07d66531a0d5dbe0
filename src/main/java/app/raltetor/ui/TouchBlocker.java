/*
 * Touch listener that returns true for every event, consuming all touches so the view it is
 * attached to never handles them itself.
 */
package app.raltetor.ui;

import android.view.MotionEvent;
import android.view.View;

import com.alvemex.androidapp.raltetor.PlayActivity;

public final class TouchBlocker implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
