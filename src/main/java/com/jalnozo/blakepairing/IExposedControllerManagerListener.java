/*
 * Carries device-list events across a Binder connection between processes. A caller gets an
 * implementation through Stub.asInterface, which returns the local object when the binder lives in
 * the same process and a Proxy otherwise. Each Proxy method packs the interface token and its
 * arguments into a Parcel and sends it one-way under a fixed transaction code. On the receiving
 * side Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * matching abstract method. Sender and receiver must agree on the transaction codes and the
 * descriptor string.
 */
package com.jalnozo.blakepairing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IExposedControllerManagerListener extends IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IExposedControllerManagerListener
    {
        /**
         * Interface name sent as the token ahead of each call's arguments and checked by
         * enforceInterface; a receiver built with a different string rejects the call.
         */
        private static final String DESCRIPTOR = "com.jalnozo.blakepairing.IExposedControllerManagerListener";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it returns the
            // object itself, which is how asInterface recognises an in-process binder.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.jalnozo.blakepairing.IExposedControllerManagerListener interface,
         * generating a proxy if needed.
         */
        public static IExposedControllerManagerListener asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // For a binder in the same process this yields the stub, so calls become direct method
            // calls with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IExposedControllerManagerListener))) {
                return (IExposedControllerManagerListener)iin;
            }
            // A binder from another process has no local interface, so it is wrapped and calls go
            // through transact.
            return new IExposedControllerManagerListener.Stub.Proxy(obj);
        }

        @Override public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
            // Answers a descriptor query by writing the interface name into the reply; no other
            // case writes to the reply.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onDeviceAdded:
            {
                // Fails the call unless the parcel starts with the token written by Proxy, before
                // any argument is read.
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                this.onDeviceAdded(_arg0);
                return true;
            }
            case TRANSACTION_onDeviceChanged:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                // The string is read before the int because Proxy.onDeviceChanged writes them in
                // that order; if only one side swapped them, the parcel would be misread.
                int _arg1;
                _arg1 = data.readInt();
                this.onDeviceChanged(_arg0, _arg1);
                return true;
            }
            case TRANSACTION_onDeviceRemoved:
            {
                data.enforceInterface(DESCRIPTOR);
                String _arg0;
                _arg0 = data.readString();
                this.onDeviceRemoved(_arg0);
                return true;
            }
            case TRANSACTION_onGroupDone:
            {
                data.enforceInterface(DESCRIPTOR);
                this.onGroupDone();
                return true;
            }
            case TRANSACTION_onFirmwareUpdateDone:
            {
                data.enforceInterface(DESCRIPTOR);
                List<String> _arg0;
                _arg0 = data.createStringArrayList();
                this.onFirmwareUpdateDone(_arg0);
                return true;
            }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IExposedControllerManagerListener
        {
            /**
             * Remote binder that every call is sent through; asBinder hands it back so the proxy
             * can be passed on or compared.
             */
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
            public void onDeviceAdded(String token) throws RemoteException
            {
                // Parcels come from a pool; recycle in the finally block returns this one even
                // when transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    // FLAG_ONEWAY makes transact return without waiting for the remote method, so
                    // no reply parcel is needed and exceptions thrown by the listener do not come
                    // back to the caller.
                    mRemote.transact(Stub.TRANSACTION_onDeviceAdded, _data, null, FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDeviceChanged(String token, int changeType) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    _data.writeInt(changeType);
                    mRemote.transact(Stub.TRANSACTION_onDeviceChanged, _data, null, FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void onDeviceRemoved(String token) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(token);
                    mRemote.transact(Stub.TRANSACTION_onDeviceRemoved, _data, null, FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void onGroupDone() throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onGroupDone, _data, null, FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFirmwareUpdateDone(List<String> status) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(status);
                    mRemote.transact(Stub.TRANSACTION_onFirmwareUpdateDone, _data, null, FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, the first value free for user calls; Stub
         * and Proxy both switch on them, so renumbering changes the wire format for both
         * processes.
         */
        static final int TRANSACTION_onDeviceAdded = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onDeviceChanged = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onDeviceRemoved = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onGroupDone = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_onFirmwareUpdateDone = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    public void onDeviceAdded(String token) throws RemoteException;

    public void onDeviceChanged(String token, int changeType) throws RemoteException;

    public void onDeviceRemoved(String token) throws RemoteException;

    public void onGroupDone() throws RemoteException;

    public void onFirmwareUpdateDone(List<String> status) throws RemoteException;
}
