/*
 * Implements OnInitializationCompleteListener with an empty onInitializationComplete, so every call is ignored.
 */
package app.raltetor.ui;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

// =====================================================================
// NoOpActionCallback
// ---------------------------------------------------------------------
// OnInitializationCompleteListener の何もしない実装。
// =====================================================================
public final class NoOpActionCallback implements OnInitializationCompleteListener {

    @Override
    public void onInitializationComplete(InitializationStatus e) {}
}
