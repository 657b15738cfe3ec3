/*
 * Binder interface of AutoUpdateService, written in the form of an AIDL-generated stub.
 * asInterface returns the local object when the binder lives in the same process, and otherwise
 * wraps the binder in StubProxy. A proxy call writes the interface token into a Parcel and sends a
 * transaction code. Stub.onTransact checks the token, calls the matching method and writes a
 * no-exception marker, which the proxy reads back with readException. The proxy never transacts
 * getVersion and answers 0 itself.
 */
package com.dralerex.meecast.update;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpdate extends IInterface {

    void checkUpdate() throws RemoteException;

    void downloadUpdate() throws RemoteException;

    int getVersion();

    void installUpdate() throws RemoteException;

    public static abstract class Stub extends Binder implements IUpdate {

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface finds it and
            // same-process callers skip Parcel marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.dralerex.meecast.update.IUpdate interface,
         * generating a proxy if needed.
         */
        public static IUpdate asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IUpdate))) {
                return ((IUpdate) iin);
            }
            // A binder from another process has no local interface, so its calls go through the
            // proxy to onTransact in the service's process.
            return (new StubProxy(obj));
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Lets a client ask which interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_checkUpdate:
                    // enforceInterface throws SecurityException when the token in data is not
                    // DESCRIPTOR, so a mismatched caller is rejected before dispatch.
                    data.enforceInterface(DESCRIPTOR);
                    this.checkUpdate();
                    // The no-exception header must come before any result: the proxy's
                    // readException consumes it first, and getVersion's int follows it.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_downloadUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    this.downloadUpdate();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_installUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    this.installUpdate();
                    reply.writeNoException();
                    return true;
            }
            // Codes not listed here go to Binder's own handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class StubProxy implements IUpdate {
            private IBinder remote;

            StubProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void checkUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous, blocking until the service's onTransact
                    // returns; the service's checkUpdate only posts a message, so the wait is
                    // short.
                    remote.transact(TRANSACTION_checkUpdate, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void downloadUpdate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_downloadUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVersion() {
                // answered locally, without a transaction
                return 0;
            }

            @Override
            public void installUpdate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_installUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        private static final String DESCRIPTOR = "com.dralerex.meecast.update.IUpdate";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position; stub and proxy share
         * these constants, and any separately built client must use the same values.
         */
        private static final int TRANSACTION_checkUpdate = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static final int TRANSACTION_downloadUpdate = (IBinder.FIRST_CALL_TRANSACTION + 1);

        private static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 2);

        private static final int TRANSACTION_installUpdate = (IBinder.FIRST_CALL_TRANSACTION + 3);
    }
}
