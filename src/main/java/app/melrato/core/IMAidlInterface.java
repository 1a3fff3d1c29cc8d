/*
 * Binder IPC contract through which a client registers a join-room callback and a message callback
 * with a service, and asks it for an online count. Stub is the service-side base class: it
 * attaches itself under DESCRIPTOR, and onTransact unpacks each incoming Parcel by transaction
 * code and calls the matching method. asInterface gives callers either the local Stub, when it
 * lives in the same process, or a Proxy. The Proxy writes the token and arguments into a Parcel,
 * calls transact, then reads back any exception and result. Listener arguments travel as binders
 * and are rewrapped on the receiving side by the listener's own Stub.asInterface, so callbacks
 * cross processes the same way.
 */
package app.melrato.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMAidlInterface extends android.os.IInterface {
    void registerJoinRoomListener(IMJoinRoomListener listener)
            throws RemoteException;

    void registerMessageListener(IMMessageListener listener)
            throws RemoteException;

    int getOnlineCount() throws RemoteException;


    abstract class Stub extends Binder implements IMAidlInterface {

        /**
         * Interface token that each Proxy call writes first and that enforceInterface checks in
         * onTransact; both processes must use the same string or the call is rejected.
         */
        public static final String DESCRIPTOR = "com.melrato.app.IMAidlInterface";

        /**
         * Codes are numbered from FIRST_CALL_TRANSACTION in method order; client and service must
         * share this numbering, so renumbering breaks calls between builds that disagree.
         */
        public static final int TRANSACTION_registerJoinRoomListener = FIRST_CALL_TRANSACTION;

        public static final int TRANSACTION_registerMessageListener = FIRST_CALL_TRANSACTION + 1;

        public static final int TRANSACTION_getOnlineCount = FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Lets queryLocalInterface find this object, which is how asInterface can return it
            // directly to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match is returned as is, so in-process calls are plain method calls with no
            // parceling.
            if (((iin != null)) && ((iin instanceof IMAidlInterface))) {
                IMAidlInterface stub = (IMAidlInterface) iin;
                return stub;
            }
            return new Stub.Proxy(obj);

        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static class Proxy implements IMAidlInterface {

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
            public void registerJoinRoomListener(IMJoinRoomListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener travels as a null binder and arrives at the service as null.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    // Flag 0 makes the call synchronous: the client thread blocks until the
                    // service's onTransact returns.
                    remote.transact(TRANSACTION_registerJoinRoomListener, _data, _reply, 0);
                    // Rethrows on the client any exception the service reported in the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally so the pooled parcels are released even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerMessageListener(IMMessageListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    remote.transact(TRANSACTION_registerMessageListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getOnlineCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getOnlineCount, _data, _reply, 0);
                    _reply.readException();
                    // The int follows the no-exception header, so it must be read after
                    // readException.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with this interface's token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerJoinRoomListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IMJoinRoomListener _arg0;
                    // The raw binder is rewrapped as a listener; for a remote client this yields a
                    // Proxy whose calls travel back to that client.
                    _arg0 = IMJoinRoomListener.Stub.asInterface(data.readStrongBinder());
                    this.registerJoinRoomListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerMessageListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IMMessageListener _arg0;
                    _arg0 = IMMessageListener.Stub.asInterface(data.readStrongBinder());
                    this.registerMessageListener(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getOnlineCount: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getOnlineCount();
                    // Header first, then the result, matching the order in which the Proxy reads
                    // them.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;

                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

    }
}
