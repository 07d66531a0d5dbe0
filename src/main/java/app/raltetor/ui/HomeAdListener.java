/*
 * Implements OnInitializationCompleteListener with an onInitializationComplete method that ignores its argument and does nothing.
 */
package app.raltetor.ui;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.alvemex.androidapp.raltetor.HomeActivity;

public final class HomeAdListener implements OnInitializationCompleteListener {
    @Override
    public final void onInitializationComplete(InitializationStatus actionEvent) {
    }
}
