/*
 * Defines a Binder interface of twelve playback commands and its hand-written Stub/Proxy pair. A
 * caller gets an IControllerService from Stub.asInterface, which returns either the Stub object
 * itself when the binder is local or a Proxy that packs each call into a Parcel. Proxy methods
 * write the interface token, then any long argument, and call transact with a fixed code.
 * Stub.onTransact checks the token, reads the same argument and invokes the matching abstract
 * method on the Stub subclass. The numeric code for each method therefore has to agree in Proxy
 * and onTransact.
 */
package com.dralerex.meecast;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for the controller service. Stub and Proxy identify it by the token
 * "com.dralerex.meecast.IControllerService", not by the Java type name, so that string must be
 * identical on both ends.
 */
public interface IControllerService extends IInterface {

    /**
     * Base class for the service-side implementation: a subclass supplies the twelve command
     * methods, and the Binder machinery delivers incoming transactions to onTransact, which calls
     * them.
     */
    abstract class Stub extends Binder implements IControllerService {

        /**
         * Returns null for a null binder. Otherwise queryLocalInterface finds the object
         * registered by the Stub constructor when caller and service share a process, and that
         * object is returned so calls skip Parcel marshalling. Any other binder is wrapped in a
         * new Proxy.
         */
        public static IControllerService asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            }

            IInterface iInterface = obj.queryLocalInterface("com.dralerex.meecast.IControllerService");

            if (iInterface != null && iInterface instanceof IControllerService) {
                return (IControllerService) iInterface;
            }

            return new Proxy(obj);
        }

        /**
         * Registering this object under the token is what lets queryLocalInterface in asInterface
         * return it directly to in-process callers.
         */
        public Stub() {
            this.attachInterface(this, "com.dralerex.meecast.IControllerService");
        }

        /**
         * Dispatches by transaction code. Each known code first runs enforceInterface, which
         * throws SecurityException when the sender's token differs from this one. It then reads
         * arguments in the order the Proxy wrote them, calls the method, and writes the
         * no-exception marker that Proxy's readException expects before returning true.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {

            switch (code) {

                // Standard Binder query for the interface descriptor; it carries no token to
                // check, so only the descriptor string is written back.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.dralerex.meecast.IControllerService");
                    return true;

                case 1:
                    data.enforceInterface("com.dralerex.meecast.IControllerService");
                    pause();
                    reply.writeNoException();
                    return true;

                case 2:
                    data.enforceInterface("com.dralerex.meecast.IControllerService");
                    start();
                    reply.writeNoException();
                    return true;

                case 3:
                    data.enforceInterface("com.dralerex.meecast.IControllerService");
                    resume();
                    reply.writeNoException();
                    return true;

                case 4:
                    data.enforceInterface("com.dralerex.meecast.IControllerService");
                    reset();
                    reply.writeNoException();
                    return true;

                case 5:
                    data.enforceInterface("com.dralerex.meecast.IControllerService");
                    refresh();
                    reply.writeNoException();
                    return true;

                case 6:
                    data.enforceInterface("com.dralerex.meecast.IControllerService");
                    // Codes 6, 10 and 11 carry one long after the token. Reading it here must
                    // match the writeLong in the corresponding Proxy method, otherwise the value
                    // would be read from the wrong position in the Parcel.
                    seekTo(data.readLong());
                    reply.writeNoException();
                    return true;

                case 7:
                    data.enforceInterface("com.dralerex.meecast.IControllerService");
                    stop();
                    reply.writeNoException();
                    return true;

                case 8:
                    data.enforceInterface("com.dralerex.meecast.IControllerService");
                    previous();
                    reply.writeNoException();
                    return true;

                case 9:
                    data.enforceInterface("com.dralerex.meecast.IControllerService");
                    next();
                    reply.writeNoException();
                    return true;

                case 10:
                    data.enforceInterface("com.dralerex.meecast.IControllerService");
                    setSpeed(data.readLong());
                    reply.writeNoException();
                    return true;

                case 11:
                    data.enforceInterface("com.dralerex.meecast.IControllerService");
                    setDelay(data.readLong());
                    reply.writeNoException();
                    return true;

                case 12:
                    data.enforceInterface("com.dralerex.meecast.IControllerService");
                    heartbeat();
                    reply.writeNoException();
                    return true;
            }

            // Unrecognised codes go to Binder's default handling, which returns false for codes it
            // does not know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The Stub itself is the binder, so asBinder hands out this object; Proxy instead returns
         * the remote reference it wraps.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side implementation used when the binder is not local. Every method obtains a
         * request Parcel and a reply Parcel and writes the token and any argument. It then
         * performs a synchronous transact (flags 0, so the call waits for the reply), reads back
         * the remote result with readException, and recycles both parcels in finally so they
         * return to the pool even when the call fails.
         */
        private static class Proxy implements IControllerService {

            /**
             * The binder passed to asInterface; every transaction goes through it.
             */
            private IBinder remote;

            Proxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * pause, resume, reset, refresh, heartbeat and seekTo declare RemoteException and let
             * it reach the caller, so a dead or failing service surfaces at the call site.
             */
            @Override
            public void pause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dralerex.meecast.IControllerService");
                    // Code 1 must stay paired with case 1 in onTransact, which calls pause.
                    remote.transact(1, data, reply, 0);
                    // Rethrows an exception the service side wrote into the reply; after
                    // writeNoException it returns normally.
                    reply.readException();
                }
                finally {
                    // Recycled in finally so both pooled parcels are released on success and on
                    // exception; neither may be used after this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dralerex.meecast.IControllerService");
                    remote.transact(3, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dralerex.meecast.IControllerService");
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refresh() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dralerex.meecast.IControllerService");
                    remote.transact(5, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void heartbeat() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dralerex.meecast.IControllerService");
                    remote.transact(12, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void seekTo(long value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dralerex.meecast.IControllerService");
                    // The argument follows the interface token, matching the order onTransact
                    // reads them: token check first, then readLong.
                    data.writeLong(value);
                    remote.transact(6, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Unlike the methods above, previous, start, next, stop, setSpeed and setDelay catch
             * RemoteException here, print its stack trace and return normally. Their callers
             * therefore get no exception when the call fails, even though the interface declares
             * one.
             */
            @Override
            public void previous() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dralerex.meecast.IControllerService");
                    remote.transact(8, data, reply, 0);
                    reply.readException();
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void start() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dralerex.meecast.IControllerService");
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void next() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dralerex.meecast.IControllerService");
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop() {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dralerex.meecast.IControllerService");
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setSpeed(long speed) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dralerex.meecast.IControllerService");
                    // Sent as a long under code 10; onTransact reads it with readLong and passes
                    // it unchanged to setSpeed.
                    data.writeLong(speed);
                    remote.transact(10, data, reply, 0);
                    reply.readException();
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDelay(long delay) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.dralerex.meecast.IControllerService");
                    data.writeLong(delay);
                    remote.transact(11, data, reply, 0);
                    reply.readException();
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The codes the Proxy sends follow the switch in onTransact, not this declaration order: pause
     * 1, start 2, resume 3, reset 4, refresh 5, seekTo 6, stop 7, previous 8, next 9, setSpeed 10,
     * setDelay 11, heartbeat 12.
     */
    void pause() throws RemoteException;

    void resume() throws RemoteException;

    void reset() throws RemoteException;

    void refresh() throws RemoteException;

    void heartbeat() throws RemoteException;

    void previous() throws RemoteException;

    void start() throws RemoteException;

    void next() throws RemoteException;

    void stop() throws RemoteException;

    /**
     * setSpeed, setDelay and seekTo each take a single long that travels unchanged through the
     * Parcel; its unit and range are left to the implementing Stub subclass.
     */
    void setSpeed(long speed) throws RemoteException;

    void setDelay(long delay) throws RemoteException;

    void seekTo(long ts) throws RemoteException;
}
