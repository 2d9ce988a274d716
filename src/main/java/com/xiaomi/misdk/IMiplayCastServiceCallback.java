/*
 * Defines a cross-process callback interface for device-discovery and cast-state notifications,
 * together with the Binder Stub and Proxy that carry those calls between processes. A holder of an
 * IBinder gets an implementation from Stub.asInterface: the local object itself in the same
 * process, otherwise a Proxy. Each Proxy method writes the interface token and an optional
 * parcelable argument into a Parcel and sends it under a fixed transaction code. The receiving
 * Stub.onTransact checks the token, rebuilds the argument and calls the matching method. If the
 * remote side does not handle a code, the Proxy calls a process-wide default implementation that
 * setDefaultImpl can install once.
 */
package com.xiaomi.misdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method may run in another process and can throw RemoteException. Every object argument may
 * arrive as null, because the parcel carries a presence flag instead of requiring a value.
 */
public interface IMiplayCastServiceCallback extends IInterface {
    void onDeviceFound(CastDevInfo dev) throws RemoteException;

    void onDeviceLost(CastDevInfo dev) throws RemoteException;

    void onNfcDeviceFound(CastDevInfo dev) throws RemoteException;

    void onNotifyCurrentCastMirror() throws RemoteException;

    void onNotifyFromTV(TDevReturnInfo retInfo) throws RemoteException;

    void onXiaoAiDeviceFound(CastDevInfo dev) throws RemoteException;

    abstract class Stub extends Binder implements IMiplayCastServiceCallback {
        /**
         * The Proxy writes this token first in every request, and enforceInterface in the Stub
         * checks it. It is also the key under which the constructor registers the local object, so
         * both sides must use the identical string.
         */
        private static final String DESCRIPTOR =
                "com.xiaomi.misdk.IMiplayCastServiceCallback";

        /**
         * These codes are the only thing that selects the method on the receiving side. A peer
         * that assigned different numbers would run the wrong callback or none, so caller and
         * receiver must keep the same values.
         */
        static final int TRANSACTION_onDeviceFound = 4;

        static final int TRANSACTION_onDeviceLost = 5;

        static final int TRANSACTION_onNfcDeviceFound = 1;

        static final int TRANSACTION_onNotifyCurrentCastMirror = 3;

        static final int TRANSACTION_onNotifyFromTV = 6;

        static final int TRANSACTION_onXiaoAiDeviceFound = 2;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
         * asInterface called in the same process returns the object directly and skips parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when it lives in this process and
         * implements the interface, and otherwise a new Proxy. A separate Proxy is created on
         * every call.
         */
        public static IMiplayCastServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            android.os.IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IMiplayCastServiceCallback) {
                return (IMiplayCastServiceCallback) iInterface;
            }

            return new Proxy(obj);
        }

        public static IMiplayCastServiceCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * The default can be set only once. A second call after a successful set throws
         * IllegalStateException, while a null argument returns false and leaves the slot empty, so
         * a later call can still set it.
         */
        public static boolean setDefaultImpl(IMiplayCastServiceCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String str = DESCRIPTOR;

            // INTERFACE_TRANSACTION is the standard Binder descriptor query and is answered with
            // the descriptor string. Every other code goes through the switch, and
            // enforceInterface there rejects requests whose token does not match.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_onNfcDeviceFound: {
                        data.enforceInterface(str);
                        CastDevInfo arg0 = null;
                        // The leading int mirrors the Proxy's presence flag: 0 means the sender
                        // passed null and nothing follows, while any other value means the
                        // object's fields follow and CREATOR rebuilds them.
                        if ((0 != data.readInt())) {
                            arg0 = CastDevInfo.CREATOR.createFromParcel(data);
                        }
                        onNfcDeviceFound(arg0);
                        // Writing a no-exception status lets the Proxy's readException return
                        // normally. If the callback itself throws, that status is never written.
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onXiaoAiDeviceFound: {
                        data.enforceInterface(str);
                        CastDevInfo arg0 = null;
                        if ((0 != data.readInt())) {
                            arg0 = CastDevInfo.CREATOR.createFromParcel(data);
                        }
                        onXiaoAiDeviceFound(arg0);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onNotifyCurrentCastMirror: {
                        data.enforceInterface(str);
                        onNotifyCurrentCastMirror();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onDeviceFound: {
                        data.enforceInterface(str);
                        CastDevInfo arg0 = null;
                        if ((0 != data.readInt())) {
                            arg0 = CastDevInfo.CREATOR.createFromParcel(data);
                        }
                        onDeviceFound(arg0);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onDeviceLost: {
                        data.enforceInterface(str);
                        CastDevInfo arg0 = null;
                        if ((0 != data.readInt())) {
                            arg0 = CastDevInfo.CREATOR.createFromParcel(data);
                        }
                        onDeviceLost(arg0);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_onNotifyFromTV: {
                        data.enforceInterface(str);
                        TDevReturnInfo arg0 = null;
                        if ((0 != data.readInt())) {
                            arg0 = TDevReturnInfo.CREATOR.createFromParcel(data);
                        }
                        onNotifyFromTV(arg0);
                        reply.writeNoException();
                        return true;
                    }
                    default:
                        // Unknown codes go to Binder.onTransact, which handles the framework's own
                        // codes and returns false otherwise. The Proxy treats a false result as
                        // its cue to use the default implementation.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(str);
                return true;
            }
        }

        private static class Proxy implements IMiplayCastServiceCallback {
            /**
             * Shared by every Proxy in the process and read through getDefaultImpl. It stays null
             * until setDefaultImpl succeeds.
             */
            public static IMiplayCastServiceCallback sDefaultImpl;
            /**
             * The remote binder that every call is sent to. asBinder hands out this binder rather
             * than the Proxy.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDeviceFound(CastDevInfo dev) throws RemoteException {
                // Both Parcels come from the platform pool. The finally block returns them on
                // every path, including the early return to the default implementation and any
                // thrown exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Example: a non-null dev is written as int 1 followed by its fields, while
                    // null is written as int 0 alone. Stub.onTransact reads the same int to decide
                    // whether to rebuild the object.
                    if (dev != null) {
                        data.writeInt(1);
                        dev.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 0 makes a synchronous call that waits for the reply. A false result
                    // with a default set sends the same argument to the default locally and skips
                    // reading the reply. A false result with no default still falls through to
                    // readException.
                    if (!mRemote.transact(TRANSACTION_onDeviceFound, data, reply, 0)
                            && getDefaultImpl() != null) {
                        getDefaultImpl().onDeviceFound(dev);
                        return;
                    }

                    // Rethrows any exception the receiving side recorded in the reply. Otherwise
                    // the call ends here, since these callbacks return nothing.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeviceLost(CastDevInfo dev) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    if (dev != null) {
                        data.writeInt(1);
                        dev.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Same request layout as onDeviceFound, differing only in the transaction code
                    // sent and the default method used on fallback.
                    if (!mRemote.transact(TRANSACTION_onDeviceLost, data, reply, 0)
                            && getDefaultImpl() != null) {
                        getDefaultImpl().onDeviceLost(dev);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNfcDeviceFound(CastDevInfo dev) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    if (dev != null) {
                        data.writeInt(1);
                        dev.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    if (!mRemote.transact(TRANSACTION_onNfcDeviceFound, data, reply, 0)
                            && getDefaultImpl() != null) {
                        getDefaultImpl().onNfcDeviceFound(dev);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNotifyCurrentCastMirror() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // This callback takes no argument, so the request holds only the interface
                    // token.
                    if (!mRemote.transact(TRANSACTION_onNotifyCurrentCastMirror, data, reply, 0)
                            && getDefaultImpl() != null) {
                        getDefaultImpl().onNotifyCurrentCastMirror();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onNotifyFromTV(TDevReturnInfo retInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    if (retInfo != null) {
                        data.writeInt(1);
                        retInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Uses the same 1-or-0 presence flag as the device callbacks, with
                    // TDevReturnInfo fields following when the flag is 1.
                    if (!mRemote.transact(TRANSACTION_onNotifyFromTV, data, reply, 0)
                            && getDefaultImpl() != null) {
                        getDefaultImpl().onNotifyFromTV(retInfo);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onXiaoAiDeviceFound(CastDevInfo dev) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    if (dev != null) {
                        data.writeInt(1);
                        dev.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Same request layout as onDeviceFound, sent under its own code.
                    if (!mRemote.transact(TRANSACTION_onXiaoAiDeviceFound, data, reply, 0)
                            && getDefaultImpl() != null) {
                        getDefaultImpl().onXiaoAiDeviceFound(dev);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Gives the Proxy's descriptor. The string is the same one the Stub checks.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    /**
     * Every callback is a no-op, so implementers can override only the ones they need. asBinder
     * returns null, so an instance has no Binder identity of its own and is suited to local use,
     * such as the default set through setDefaultImpl.
     */
    class Default implements IMiplayCastServiceCallback {
        @Override
        public void onDeviceFound(CastDevInfo dev) throws RemoteException {
        }

        @Override
        public void onDeviceLost(CastDevInfo dev) throws RemoteException {
        }

        @Override
        public void onNfcDeviceFound(CastDevInfo dev) throws RemoteException {
        }

        @Override
        public void onNotifyCurrentCastMirror() throws RemoteException {
        }

        @Override
        public void onNotifyFromTV(TDevReturnInfo retInfo) throws RemoteException {
        }

        @Override
        public void onXiaoAiDeviceFound(CastDevInfo dev) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
