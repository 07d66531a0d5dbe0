/*
 * Binder that is also its own IInterface: the constructor registers this object under the given
 * descriptor, and the final four-argument onTransact routes each call to the three-argument hook
 * that subclasses override.
 */
package app.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class InterfaceBinder extends Binder implements IInterface {

    /**
     * Constructs a new instance.
     *
     * @param descriptor The interface descriptor.
     */
    public InterfaceBinder(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are offered to the framework first.
        if (code > 0xffffff) {
            // Framework codes above 0xffffff go to Binder first and reach the hook only if Binder
            // does not handle them, and without an interface check.
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return onTransact(code, data, reply);
    }

    /** Invoked from {@link #onTransact(int, Parcel, Parcel, int)}. */
    public boolean onTransact(int code, Parcel data, Parcel reply) {
        // Returning false reports the code as unhandled to the caller.
        return false;
    }

    @Override
    public final android.os.IBinder asBinder() {
        return this;
    }

}
