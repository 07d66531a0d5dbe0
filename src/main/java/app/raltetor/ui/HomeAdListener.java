/*
 * Implements c2.b_2 with an a method that ignores its argument and does nothing.
 */
package app.raltetor.ui;

import com.alvemex.androidapp.raltetor.HomeActivity;

public final class HomeAdListener implements c2.b_2 {
    @Override
    public final void a(c2.a_2 actionEvent) {
        int i = HomeActivity.INIT_MARKER;
    }
}
