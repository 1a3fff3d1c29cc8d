/*
 * Binder callback that carries one string message per call from one process to another. The
 * receiving side extends Stub, whose onTransact checks DESCRIPTOR and hands the string to
 * onMessage. The sending side gets that object or a Proxy from asInterface.
 */
package app.melrato.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMMessageListener extends android.os.IInterface {
    void onMessage(String message) throws RemoteException;

    abstract class Stub extends Binder implements IMMessageListener {

        public static final String DESCRIPTOR = "com.melrato.app.IMMessageListener";

        public static final int TRANSACTION_onMessage = FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMMessageListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process binder: the object itself is used, so onMessage runs directly on the
            // caller's thread.
            if (((iin != null)) && ((iin instanceof IMMessageListener))) {
                IMMessageListener stub = (IMMessageListener) iin;
                return stub;
            }
            return new Stub.Proxy(obj);

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IMMessageListener {

            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onMessage(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Null is allowed: writeString and readString carry a null message through as
                    // null.
                    _data.writeString(message);
                    // Synchronous transact: sending waits until onMessage returns on the
                    // receiver's binder thread.
                    remote.transact(TRANSACTION_onMessage, _data, _reply, 0);
                    // Rethrows any exception the receiver reported in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    // Both parcels are recycled in finally, including when transact throws.
                    _data.recycle();
                }
            }


        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String message = data.readString();
                    this.onMessage(message);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
