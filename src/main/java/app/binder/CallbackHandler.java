/*
 * Handler subclass that only passes its Looper, and optionally a1_2 as the Handler callback, to
 * the Handler constructors.
 */
package app.binder;

import android.os.Handler;
import android.os.Looper;

import x2.a1_2;

public class CallbackHandler extends Handler {

    public CallbackHandler(Looper looper) {
        super(looper);
    }

    public CallbackHandler(Looper looper, a1_2 callback) {
        super(looper, callback);
    }

}
