/*
 * Binder interface with one one-way call. A receiver extends CompatRequestListener and implements
 * onDataRequestEnd. The sender turns the IBinder it receives into a CompatRequestHost with
 * asInterface. In the same process that gives the listener itself; otherwise it gives a proxy that
 * sends the call as a transaction.
 */
package com.oplus.alrivio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told when a data request that a guide started through NetworkService has ended. Passed as a
 * binder in the request's extras.
 */
public interface CompatRequestHost extends IInterface {
    String DESCRIPTOR = "com.oplus.alrivio.CompatRequestHost";

    void onDataRequestEnd() throws RemoteException;

    abstract class CompatRequestListener extends Binder implements CompatRequestHost {
        public CompatRequestListener() {
            // Lets queryLocalInterface find this object within its own process.
            attachInterface(this, DESCRIPTOR);
        }

        public static CompatRequestHost asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // In the same process the listener is called directly, with no parcel.
            if (local instanceof CompatRequestHost) {
                return (CompatRequestHost) local;
            }
            return new CompatRequestHost() {
                @Override
                public void onDataRequestEnd() throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        // The token is checked by enforceInterface on the receiving side.
                        data.writeInterfaceToken(DESCRIPTOR);
                        // One-way, so the caller does not wait and there is no reply parcel.
                        binder.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
                onDataRequestEnd();
                return true;
            }
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
