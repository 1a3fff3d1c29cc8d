/*
 * Single-method Binder callback that delivers a join-room outcome as a boolean. The receiving
 * process implements Stub. The sending side gets either that object or a Proxy from asInterface
 * and calls onJoinRoomResult. The Proxy parcels the call, and the Stub's onTransact checks
 * DESCRIPTOR before unpacking it.
 */
package app.melrato.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMJoinRoomListener extends android.os.IInterface {
    void onJoinRoomResult(boolean isSuccess) throws RemoteException;

    abstract class Stub extends Binder implements IMJoinRoomListener {

        public static final String DESCRIPTOR = "com.melrato.app.IMJoinRoomListener";

        public static final int TRANSACTION_onJoinRoomResult = FIRST_CALL_TRANSACTION;


        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMJoinRoomListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && ((iin instanceof IMJoinRoomListener))) {
                IMJoinRoomListener stub = (IMJoinRoomListener) iin;
                return stub;
            }
            // A binder from another process is wrapped so that each call is parceled and sent
            // through transact.
            return new Stub.Proxy(obj);

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IMJoinRoomListener {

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
            public void onJoinRoomResult(boolean isSuccess) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean crosses as an int, 1 for true and 0 for false; the receiver
                    // treats any nonzero value as true.
                    _data.writeInt(((isSuccess) ? (1) : (0)));
                    // Synchronous: the caller waits until the receiver's onJoinRoomResult
                    // finishes, so a slow handler also holds up the sender.
                    remote.transact(TRANSACTION_onJoinRoomResult, _data, _reply, 0);
                    // Rethrows any exception the receiving side reported in the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally even if transact fails.
                    _reply.recycle();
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
                case TRANSACTION_onJoinRoomResult: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isSuccess = data.readInt() != 0;
                    this.onJoinRoomResult(isSuccess);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the descriptor query and onJoinRoomResult fall back to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
