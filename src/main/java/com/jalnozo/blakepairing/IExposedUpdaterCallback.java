/*
 * Carries progress reports from an accessory update across a Binder connection. Stub.asInterface
 * picks the local object or a Proxy. The Proxy writes the token and one int per call into a Parcel
 * sent one-way, and Stub.onTransact validates the token and hands the int to
 * notifyEstimatedTimeRemaining, notifyState or notifyStatus. All three calls carry a single int,
 * so only the transaction code tells which meaning the receiver gives it.
 */
package com.jalnozo.blakepairing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IExposedUpdaterCallback extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IExposedUpdaterCallback
    {
        /**
         * Must equal the string the peer process uses, since it is both the token each Proxy call
         * writes and the value enforceInterface checks.
         */
        private static final String DESCRIPTOR = "com.jalnozo.blakepairing.IExposedUpdaterCallback";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.jalnozo.blakepairing.IExposedUpdaterCallback interface,
         * generating a proxy if needed.
         */
        public static IExposedUpdaterCallback asInterface(IBinder obj)
        {
            // A null binder maps to null rather than to a proxy, so callers must check the result.
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // If a local interface is registered under this name but is not of this type, the
            // instanceof check fails and a proxy is used instead.
            if (((iin!=null)&&(iin instanceof IExposedUpdaterCallback))) {
                return (IExposedUpdaterCallback)iin;
            }
            return new IExposedUpdaterCallback.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Each case reads exactly one int after the token, so a value sent under the wrong
            // code would still parse but would be given the wrong meaning.
            switch (code)
            {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_notifyEstimatedTimeRemaining:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.notifyEstimatedTimeRemaining(_arg0);
                return true;
            }
            case TRANSACTION_notifyState:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.notifyState(_arg0);
                return true;
            }
            case TRANSACTION_notifyStatus:
            {
                data.enforceInterface(DESCRIPTOR);
                int _arg0;
                _arg0 = data.readInt();
                this.notifyStatus(_arg0);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IExposedUpdaterCallback
        {
            private IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public void notifyEstimatedTimeRemaining(int msRemaining) throws RemoteException
            {
                // Each call obtains its own parcel, so concurrent calls on one proxy do not share
                // a buffer.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(msRemaining);
                    // One-way, so this returns once the transaction is sent and a slow receiver
                    // does not hold up the reporting side; a dead remote can still raise
                    // RemoteException here.
                    mRemote.transact(Stub.TRANSACTION_notifyEstimatedTimeRemaining, _data, null, FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void notifyState(int currentState) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(currentState);
                    mRemote.transact(Stub.TRANSACTION_notifyState, _data, null, FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void notifyStatus(int status) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    mRemote.transact(Stub.TRANSACTION_notifyStatus, _data, null, FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are 0 to 2 above FIRST_CALL_TRANSACTION, in declaration order; both processes must
         * use the same values.
         */
        static final int TRANSACTION_notifyEstimatedTimeRemaining = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_notifyState = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_notifyStatus = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    public void notifyEstimatedTimeRemaining(int msRemaining) throws RemoteException;

    public void notifyState(int currentState) throws RemoteException;

    public void notifyStatus(int status) throws RemoteException;
}
