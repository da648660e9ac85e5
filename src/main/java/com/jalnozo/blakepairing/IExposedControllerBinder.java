/*
 * Lets one process query and control controllers held by another process over Binder: reading
 * properties, renaming, vibrating, changing features, starting firmware upgrades, registering a
 * listener and getting an accessory updater. Most calls name their target with a String token as
 * the first argument. A client turns an IBinder into this interface with Stub.asInterface. For a
 * binder in another process that gives a Proxy, which writes each call into a Parcel under a
 * numbered transaction code. The service's Stub subclass decodes the call in onTransact, runs its
 * own implementation and writes the result back. Both sides must agree on the same DESCRIPTOR,
 * transaction numbers and argument order.
 */
package com.jalnozo.blakepairing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method declared here throws RemoteException because a Proxy call can fail in transport.
 * When the caller holds a local Stub, only the implementation itself can throw it.
 */
public interface IExposedControllerBinder extends IInterface
{
    /**
     * Services subclass Stub and implement the abstract methods, while Stub supplies the Binder
     * plumbing. Because it extends Binder, an instance can be handed to other processes as an
     * IBinder, and the receiving side wraps it in a Proxy.
     */
    public abstract static class Stub extends Binder implements IExposedControllerBinder
    {

        /**
         * Converts a raw IBinder into this interface. A null binder gives null. If
         * queryLocalInterface finds an object registered under DESCRIPTOR, the binder lives in
         * this process and that object is returned as is, so calls skip parceling entirely.
         * Anything else is wrapped in a Proxy, and each call builds a new Proxy rather than
         * reusing one.
         */
        public static IExposedControllerBinder asInterface(IBinder binder)
        {
            IExposedControllerBinder controllerBinder;
            if(binder == null)
            {
                controllerBinder = null;
            } else
            {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                // The instanceof test covers an object attached under the same descriptor string
                // that does not implement this interface. Such a binder takes the Proxy path
                // instead of failing the cast.
                if(localInterface != null && (localInterface instanceof IExposedControllerBinder))
                {
                    controllerBinder = (IExposedControllerBinder)localInterface;
                } else
                {
                    controllerBinder = new Proxy(binder);
                }
            }
            return controllerBinder;
        }

        /**
         * A Stub is its own Binder, so it hands itself out. Proxy.asBinder instead returns the
         * remote reference it wraps.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Dispatches an incoming call by transaction code. Each case checks the interface token,
         * reads arguments in exactly the order the matching Proxy method wrote them, calls the
         * implementation, then writes a no-exception header followed by the result. Returning true
         * marks the code as handled.
         */
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags)
            throws RemoteException
        {
            // DESCRIPTOR must match writeInterfaceToken in Proxy, attachInterface in the
            // constructor and the lookup in asInterface. If it differs, remote calls fail
            // enforceInterface and local callers get a Proxy instead of the object.
            switch(code)
            {
            // INTERFACE_TRANSACTION: report the interface descriptor
            case INTERFACE_TRANSACTION:
                // The framework's getInterfaceDescriptor query sends this code without an
                // interface token. So this case reads nothing, skips enforceInterface and writes
                // only the descriptor string.
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_getType:
            {
                // enforceInterface reads the token the Proxy wrote first and throws if it names a
                // different interface. The arguments below are therefore only read from parcels
                // that carry this interface's token.
                parcel.enforceInterface(DESCRIPTOR);
                // The single String is whatever the caller wrote after the interface token. A null
                // token written by the caller arrives here as null.
                int type = getType(parcel.readString());
                // writeNoException must come before the result, because Proxy calls readException
                // before readInt and that call consumes this header. If the int were written
                // first, the Proxy would read the value as an exception code.
                reply.writeNoException();
                reply.writeInt(type);
                return true;
            }
            case TRANSACTION_getCategory:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // getCategory has the same one-string-in, one-int-out layout as getType. Only the
                // transaction code (2 versus 1) tells them apart.
                int category = getCategory(parcel.readString());
                reply.writeNoException();
                reply.writeInt(category);
                return true;
            }
            case TRANSACTION_getNickname:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // String results go back with writeString, so a null nickname from the
                // implementation reaches the caller as null, not as an empty string.
                String nickname = getNickname(parcel.readString());
                reply.writeNoException();
                reply.writeString(nickname);
                return true;
            }
            case TRANSACTION_setNickname:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // The two strings are read token first, then nickname, matching the Proxy's write
                // order. Swapping either side would silently hand the nickname to the
                // implementation as the token.
                String token = parcel.readString();
                String nickname = parcel.readString();
                boolean result = setNickname(token, nickname);
                reply.writeNoException();
                // Booleans travel as ints: 1 for true and 0 for false. The Proxy treats any
                // non-zero value as true.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getIndex:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // If a caller sent code 5 meaning getType, it would get the index back with no
                // error, because the parcel layout is identical. The code number is the only
                // check.
                int index = getIndex(parcel.readString());
                reply.writeNoException();
                reply.writeInt(index);
                return true;
            }
            case TRANSACTION_getFirmwareVersion:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // Codes 6 and 7 share the same layout, one token in and one nullable string out,
                // so the implementation decides what each version string contains.
                String version = getFirmwareVersion(parcel.readString());
                reply.writeNoException();
                reply.writeString(version);
                return true;
            }
            case TRANSACTION_getAvailableFirmwareVersion:
            {
                parcel.enforceInterface(DESCRIPTOR);
                String version = getAvailableFirmwareVersion(parcel.readString());
                reply.writeNoException();
                reply.writeString(version);
                return true;
            }
            // Cases 8 through 13 each read one token and write one int. The int is passed through
            // from the implementation with no range check here.
            case TRANSACTION_getBatteryLevel:
            {
                parcel.enforceInterface(DESCRIPTOR);
                int level = getBatteryLevel(parcel.readString());
                reply.writeNoException();
                reply.writeInt(level);
                return true;
            }
            case TRANSACTION_getChargingState:
            {
                parcel.enforceInterface(DESCRIPTOR);
                int state = getChargingState(parcel.readString());
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            }
            case TRANSACTION_getConnectionState:
            {
                parcel.enforceInterface(DESCRIPTOR);
                int state = getConnectionState(parcel.readString());
                reply.writeNoException();
                reply.writeInt(state);
                return true;
            }
            case TRANSACTION_getConnectionType:
            {
                parcel.enforceInterface(DESCRIPTOR);
                int connectionType = getConnectionType(parcel.readString());
                reply.writeNoException();
                reply.writeInt(connectionType);
                return true;
            }
            case TRANSACTION_getFirmwareUpgradeStatus:
            {
                parcel.enforceInterface(DESCRIPTOR);
                int status = getFirmwareUpgradeStatus(parcel.readString());
                reply.writeNoException();
                reply.writeInt(status);
                return true;
            }
            case TRANSACTION_getInputDeviceId:
            {
                parcel.enforceInterface(DESCRIPTOR);
                int deviceId = getInputDeviceId(parcel.readString());
                reply.writeNoException();
                reply.writeInt(deviceId);
                return true;
            }
            case TRANSACTION_identify:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // identify and unpair (codes 14 and 15) each take one token and answer with the
                // 1/0 boolean encoding.
                boolean result = identify(parcel.readString());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_unpair:
            {
                parcel.enforceInterface(DESCRIPTOR);
                boolean result = unpair(parcel.readString());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getFeature:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // The feature name travels as a string after the token. The setting comes back as
                // a raw int whose meaning is left to the implementation and its callers.
                String token = parcel.readString();
                String feature = parcel.readString();
                int setting = getFeature(token, feature);
                reply.writeNoException();
                reply.writeInt(setting);
                return true;
            }
            case TRANSACTION_setFeature:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // The wire order is token, feature, setting. For example, a Proxy call
                // setFeature(t, f, 3) sends t, then f, then the int 3, and these reads consume
                // them in that order.
                String token = parcel.readString();
                String feature = parcel.readString();
                int setting = parcel.readInt();
                boolean result = setFeature(token, feature, setting);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_vibrate:
            {
                parcel.enforceInterface(DESCRIPTOR);
                String token = parcel.readString();
                // The amounts are read left then right. Both are plain ints, so swapping them on
                // either side would go unnoticed and reverse the two sides.
                int leftAmount = parcel.readInt();
                int rightAmount = parcel.readInt();
                boolean result = vibrate(token, leftAmount, rightAmount);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_vibrateTimelimit:
            {
                parcel.enforceInterface(DESCRIPTOR);
                String token = parcel.readString();
                int leftAmount = parcel.readInt();
                int rightAmount = parcel.readInt();
                // milliseconds is read with readLong to match the Proxy's writeLong. It comes
                // last, after token, left and right, which are read in the same order as in the
                // vibrate case.
                long milliseconds = parcel.readLong();
                boolean result = vibrateTimelimit(token, leftAmount, rightAmount, milliseconds);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_setOnDeviceListener:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // The listener arrives as a strong binder and is wrapped with
                // IExposedControllerManagerListener.Stub.asInterface. When the sender is another
                // process, calls the implementation makes on it travel back to that process. The
                // int the implementation returns is sent to the caller.
                int listenerToken = setOnDeviceListener(IExposedControllerManagerListener.Stub.asInterface(parcel.readStrongBinder()));
                reply.writeNoException();
                reply.writeInt(listenerToken);
                return true;
            }
            case TRANSACTION_removeOnDeviceListener:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // Removal is keyed by an int, not by the listener binder. The Proxy calls this int
                // listenerToken, the same name it gives to the value setOnDeviceListener returns.
                boolean result = removeOnDeviceListener(parcel.readInt());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_startPairingActivity:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // Codes 22 and 23 carry no arguments past the interface token. A caller must still
                // send that token, or enforceInterface rejects the call.
                boolean result = startPairingActivity();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_startQuickGuideActivity:
            {
                parcel.enforceInterface(DESCRIPTOR);
                boolean result = startQuickGuideActivity();
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_startFirmwareUpgrade:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // Starts an upgrade for a single token. Code 25 below is the list-based form.
                boolean result = startFirmwareUpgrade(parcel.readString());
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_startFirmwareUpgradeEx:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // createStringArrayList reads what writeStringList produced: a length followed by
                // each string, with a null list coming back as null. The implementation gets a
                // list built from the parcel, not the caller's list object.
                List<String> tokens = parcel.createStringArrayList();
                // The flags follow the list on the wire, matching the Proxy's writeStringList then
                // writeInt.
                int upgradeFlags = parcel.readInt();
                boolean result = startFirmwareUpgradeEx(tokens, upgradeFlags);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getFeatureEx:
            {
                // The Ex variants add a trailing int of flags under their own codes (26 and 27).
                // Callers of codes 16 and 17 therefore keep their original layout unchanged.
                parcel.enforceInterface(DESCRIPTOR);
                String token = parcel.readString();
                String feature = parcel.readString();
                int featureFlags = parcel.readInt();
                int setting = getFeatureEx(token, feature, featureFlags);
                reply.writeNoException();
                reply.writeInt(setting);
                return true;
            }
            case TRANSACTION_setFeatureEx:
            {
                parcel.enforceInterface(DESCRIPTOR);
                String token = parcel.readString();
                String feature = parcel.readString();
                // setting is read before featureFlags. Both are ints, so a caller that swapped
                // them would pass its flags as the setting without any error.
                int setting = parcel.readInt();
                int featureFlags = parcel.readInt();
                boolean result = setFeatureEx(token, feature, setting, featureFlags);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_getBatteryState:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // Unlike getBatteryLevel, which returns an int, this result is a nullable string.
                String state = getBatteryState(parcel.readString());
                reply.writeNoException();
                reply.writeString(state);
                return true;
            }
            case TRANSACTION_getDefaultName:
            {
                parcel.enforceInterface(DESCRIPTOR);
                // Same layout as getNickname: one token in and one nullable string out, under code
                // 29.
                String name = getDefaultName(parcel.readString());
                reply.writeNoException();
                reply.writeString(name);
                return true;
            }
            case TRANSACTION_getAccessoryUpdater:
            {
                parcel.enforceInterface(DESCRIPTOR);
                String token = parcel.readString();
                ParcelFileDescriptor firmware;
                // The firmware descriptor is optional. The Proxy writes 1 followed by the
                // descriptor, or a lone 0 for null, and this marker decides whether a
                // ParcelFileDescriptor is read or null is passed on.
                if(parcel.readInt() != 0)
                    firmware = ParcelFileDescriptor.CREATOR.createFromParcel(parcel);
                else
                    firmware = null;
                // In a remote call, the descriptor handed to the implementation is a new
                // ParcelFileDescriptor created in this process from the parcel.
                IExposedAccessoryUpdater updater = getAccessoryUpdater(token, firmware);
                reply.writeNoException();
                IBinder binder;
                // A null updater is sent as a null binder. Otherwise the updater's binder is
                // written, and the caller wraps it again on its side.
                if(updater != null)
                    binder = updater.asBinder();
                else
                    binder = null;
                reply.writeStrongBinder(binder);
                return true;
            }
            default:
                // Unknown codes go to Binder.onTransact. It handles the framework's own codes and
                // reports anything else as unhandled by returning false.
                return super.onTransact(code, parcel, reply, flags);
            }
        }

        /**
         * Written as the interface token on every Proxy call, and used as the key under which the
         * Stub constructor registers itself.
         */
        private static final String DESCRIPTOR = "com.jalnozo.blakepairing.IExposedControllerBinder";
        /**
         * Transaction codes are part of the wire contract with every process built against this
         * interface. Each one is used by the matching onTransact case and
         * Proxy.transact call; for example, getAccessoryUpdater is 30 on both sides. Renumbering
         * or reusing a code makes old callers invoke the wrong method.
         */
        static final int TRANSACTION_getAccessoryUpdater = 30;
        /**
         * The codes run from 1 to 30 with no gaps, and 1 equals IBinder.FIRST_CALL_TRANSACTION.
         * They follow the declaration order of the abstract methods at the end of the interface,
         * from getType at 1 to getAccessoryUpdater at 30. The next free code is 31.
         */
        static final int TRANSACTION_getAvailableFirmwareVersion = 7;
        static final int TRANSACTION_getBatteryLevel = 8;
        static final int TRANSACTION_getBatteryState = 28;
        static final int TRANSACTION_getCategory = 2;
        static final int TRANSACTION_getChargingState = 9;
        static final int TRANSACTION_getConnectionState = 10;
        static final int TRANSACTION_getConnectionType = 11;
        static final int TRANSACTION_getDefaultName = 29;
        static final int TRANSACTION_getFeature = 16;
        static final int TRANSACTION_getFeatureEx = 26;
        static final int TRANSACTION_getFirmwareUpgradeStatus = 12;
        static final int TRANSACTION_getFirmwareVersion = 6;
        static final int TRANSACTION_getIndex = 5;
        static final int TRANSACTION_getInputDeviceId = 13;
        static final int TRANSACTION_getNickname = 3;
        static final int TRANSACTION_getType = 1;
        static final int TRANSACTION_identify = 14;
        /**
         * Codes 20 and 21 are the registration pair. They are the only calls that move a binder
         * into the service or take an int in place of a token.
         */
        static final int TRANSACTION_removeOnDeviceListener = 21;
        static final int TRANSACTION_setFeature = 17;
        static final int TRANSACTION_setFeatureEx = 27;
        static final int TRANSACTION_setNickname = 4;
        static final int TRANSACTION_setOnDeviceListener = 20;
        static final int TRANSACTION_startFirmwareUpgrade = 24;
        static final int TRANSACTION_startFirmwareUpgradeEx = 25;
        static final int TRANSACTION_startPairingActivity = 22;
        static final int TRANSACTION_startQuickGuideActivity = 23;
        static final int TRANSACTION_unpair = 15;
        static final int TRANSACTION_vibrate = 18;
        static final int TRANSACTION_vibrateTimelimit = 19;

        /**
         * Client-side implementation used for a binder from another process. Each method follows
         * one pattern: obtain request and reply parcels, write the token and arguments, transact
         * synchronously, rethrow any remote exception, read the result, and recycle both parcels
         * in finally.
         */
        private static class Proxy
            implements IExposedControllerBinder
        {

            /**
             * Returning the wrapped binder means that passing this Proxy on through another parcel
             * sends the original remote reference.
             */
            public IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Mirrors the Stub's nullable encoding: a 1 marker followed by the descriptor for
             * non-null firmware, or a lone 0 for null.
             */
            public IExposedAccessoryUpdater getAccessoryUpdater(String token, ParcelFileDescriptor firmware)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IExposedAccessoryUpdater updater;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    if(firmware != null)
                    {
                        parcel.writeInt(1);
                        // With flags 0 the write does not close the descriptor, so the caller's
                        // firmware object stays open after the call.
                        firmware.writeToParcel(parcel, 0);
                    } else
                    {
                        parcel.writeInt(0);
                    }
                    // Flags 0 makes this a blocking two-way call. transact returns only after the
                    // remote onTransact has filled the reply, so the reads below see the complete
                    // answer.
                    mRemote.transact(TRANSACTION_getAccessoryUpdater, parcel, reply, 0);
                    // readException consumes the header the Stub writes with writeNoException. If
                    // the remote side wrote an exception instead, it is rethrown here before any
                    // result is read.
                    reply.readException();
                    // The returned binder, which may be null, is passed to
                    // IExposedAccessoryUpdater.Stub.asInterface to get an interface object.
                    updater = IExposedAccessoryUpdater.Stub.asInterface(reply.readStrongBinder());
                }
                finally
                {
                    // Both parcels go back to the pool in finally, so a RemoteException from
                    // transact or readException does not leak them. The result is copied into a
                    // local first, because a recycled parcel must not be read.
                    reply.recycle();
                    parcel.recycle();
                }
                return updater;
            }

            /**
             * Sends one token under code 7 and returns the string the Stub wrote, including null.
             */
            public String getAvailableFirmwareVersion(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String version;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getAvailableFirmwareVersion, parcel, reply, 0);
                    reply.readException();
                    version = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return version;
            }

            /**
             * Uses code 8. The int comes back unchanged, with no range check on this side.
             */
            public int getBatteryLevel(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int level;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getBatteryLevel, parcel, reply, 0);
                    reply.readException();
                    level = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return level;
            }

            /**
             * Uses code 28 and returns a nullable string.
             */
            public String getBatteryState(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String state;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getBatteryState, parcel, reply, 0);
                    reply.readException();
                    state = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return state;
            }

            /**
             * Uses code 2, with the same layout as getType.
             */
            public int getCategory(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int category;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getCategory, parcel, reply, 0);
                    reply.readException();
                    category = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return category;
            }

            /**
             * Codes 9, 10 and 11 below share one shape: one token out, one int back.
             */
            public int getChargingState(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int state;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getChargingState, parcel, reply, 0);
                    reply.readException();
                    state = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return state;
            }

            public int getConnectionState(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int state;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getConnectionState, parcel, reply, 0);
                    reply.readException();
                    state = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return state;
            }

            public int getConnectionType(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int connectionType;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getConnectionType, parcel, reply, 0);
                    reply.readException();
                    connectionType = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return connectionType;
            }

            /**
             * Uses code 29 and returns the string the Stub wrote, including null.
             */
            public String getDefaultName(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String name;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getDefaultName, parcel, reply, 0);
                    reply.readException();
                    name = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return name;
            }

            /**
             * Writes the token, then the feature name, under code 16. The order must match the
             * Stub's two readString calls.
             */
            public int getFeature(String token, String feature)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int setting;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    parcel.writeString(feature);
                    mRemote.transact(TRANSACTION_getFeature, parcel, reply, 0);
                    reply.readException();
                    setting = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return setting;
            }

            /**
             * Same as getFeature with flags appended last, sent under code 26 instead of 16.
             */
            public int getFeatureEx(String token, String feature, int flags)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int setting;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    parcel.writeString(feature);
                    parcel.writeInt(flags);
                    mRemote.transact(TRANSACTION_getFeatureEx, parcel, reply, 0);
                    reply.readException();
                    setting = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return setting;
            }

            /**
             * Uses code 12 and returns the status int as the implementation produced it.
             */
            public int getFirmwareUpgradeStatus(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int status;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getFirmwareUpgradeStatus, parcel, reply, 0);
                    reply.readException();
                    status = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return status;
            }

            /**
             * Uses code 6. Code 7 uses the same layout for the available version.
             */
            public String getFirmwareVersion(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String version;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getFirmwareVersion, parcel, reply, 0);
                    reply.readException();
                    version = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return version;
            }

            /**
             * Uses code 5. Its layout matches getType, so the code alone selects the method.
             */
            public int getIndex(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int index;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getIndex, parcel, reply, 0);
                    reply.readException();
                    index = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return index;
            }

            /**
             * Uses code 13 and returns the device id int unchanged.
             */
            public int getInputDeviceId(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int deviceId;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getInputDeviceId, parcel, reply, 0);
                    reply.readException();
                    deviceId = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return deviceId;
            }

            /**
             * Answers locally from DESCRIPTOR without a transaction, unlike the
             * INTERFACE_TRANSACTION query that onTransact serves.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * Uses code 3 and returns a nullable string.
             */
            public String getNickname(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String nickname;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getNickname, parcel, reply, 0);
                    reply.readException();
                    nickname = reply.readString();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return nickname;
            }

            /**
             * Uses code 1, the first call code.
             */
            public int getType(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int type;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_getType, parcel, reply, 0);
                    reply.readException();
                    type = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return type;
            }

            /**
             * Decodes the 1/0 reply. Any non-zero int counts as true, so a reply of 2 would still
             * read as success.
             */
            public boolean identify(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_identify, parcel, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    result = false;
                    if(value != 0)
                        result = true;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Sends only the int and no token string. The compact != 0 test decodes the reply the
             * same way as the if-based methods.
             */
            public boolean removeOnDeviceListener(int listenerToken)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeInt(listenerToken);
                    mRemote.transact(TRANSACTION_removeOnDeviceListener, parcel, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Writes token, feature, then setting under code 17, matching the Stub's three reads.
             */
            public boolean setFeature(String token, String feature, int setting)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    parcel.writeString(feature);
                    parcel.writeInt(setting);
                    mRemote.transact(TRANSACTION_setFeature, parcel, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    result = false;
                    if(value != 0)
                        result = true;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * setting is written before flags, matching the order the Stub reads them under code
             * 27.
             */
            public boolean setFeatureEx(String token, String feature, int setting, int flags)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    parcel.writeString(feature);
                    parcel.writeInt(setting);
                    parcel.writeInt(flags);
                    mRemote.transact(TRANSACTION_setFeatureEx, parcel, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    result = false;
                    if(value != 0)
                        result = true;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Token first, then the new nickname. A null nickname is written as a null string.
             */
            public boolean setNickname(String token, String nickname)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    parcel.writeString(nickname);
                    mRemote.transact(TRANSACTION_setNickname, parcel, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    result = false;
                    if(value != 0)
                        result = true;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            public int setOnDeviceListener(IExposedControllerManagerListener managerListener)
                    throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int listenerToken;
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder instead of causing a
                    // NullPointerException here. Otherwise the listener's binder is sent, so the
                    // service can call back into this process.
                    parcel.writeStrongBinder(managerListener != null ? managerListener.asBinder() : null);
                    mRemote.transact(TRANSACTION_setOnDeviceListener, parcel, reply, 0);
                    reply.readException();
                    listenerToken = reply.readInt();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
                return listenerToken;
            }

            /**
             * Uses code 24 with a single token.
             */
            public boolean startFirmwareUpgrade(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_startFirmwareUpgrade, parcel, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    result = false;
                    if(value != 0)
                        result = true;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            public boolean startFirmwareUpgradeEx(List<String> tokens, int flags)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // writeStringList writes the size and then each element. A null tokens list is
                    // written as a null marker rather than throwing.
                    parcel.writeStringList(tokens);
                    parcel.writeInt(flags);
                    mRemote.transact(TRANSACTION_startFirmwareUpgradeEx, parcel, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    result = false;
                    if(value != 0)
                        result = true;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            public boolean startPairingActivity()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    // Only the interface token is sent. Codes 22 and 23 take no arguments.
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_startPairingActivity, parcel, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    result = false;
                    if(value != 0)
                        result = true;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            public boolean startQuickGuideActivity()
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_startQuickGuideActivity, parcel, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    result = false;
                    if(value != 0)
                        result = true;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Uses code 15 and decodes the 1/0 reply.
             */
            public boolean unpair(String token)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    mRemote.transact(TRANSACTION_unpair, parcel, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    result = false;
                    if(value != 0)
                        result = true;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * Writes left before right, matching the Stub's reads under code 18.
             */
            public boolean vibrate(String token, int leftAmount, int rightAmount)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    parcel.writeInt(leftAmount);
                    parcel.writeInt(rightAmount);
                    mRemote.transact(TRANSACTION_vibrate, parcel, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    result = false;
                    if(value != 0)
                        result = true;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            public boolean vibrateTimelimit(String token, int leftAmount, int rightAmount, long milliseconds)
                throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(token);
                    parcel.writeInt(leftAmount);
                    parcel.writeInt(rightAmount);
                    // The duration is written as a 64-bit long after both amounts, under code 19.
                    parcel.writeLong(milliseconds);
                    mRemote.transact(TRANSACTION_vibrateTimelimit, parcel, reply, 0);
                    reply.readException();
                    int value = reply.readInt();
                    result = false;
                    if(value != 0)
                        result = true;
                }
                finally
                {
                    reply.recycle();
                    parcel.recycle();
                }
                return result;
            }

            /**
             * The remote binder every call transacts on. It is set once in the constructor and
             * never reassigned in this class.
             */
            private IBinder mRemote;

            /**
             * Within this file, only asInterface constructs a Proxy, and only after finding no
             * local implementation.
             */
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
        }


        /**
         * attachInterface registers this object under DESCRIPTOR. That is what lets asInterface
         * return it directly in the same process instead of wrapping it in a Proxy.
         */
        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }
    }


    /**
     * The service's Stub subclass implements each method below. A remote call reaches it through
     * onTransact on a binder thread of the service process, while a same-process caller calls it
     * directly on its own thread, so implementations may see concurrent calls.
     */
    public abstract int getType(String token)
        throws RemoteException;

    public abstract int getCategory(String token)
        throws RemoteException;

    public abstract String getNickname(String token)
        throws RemoteException;

    public abstract boolean setNickname(String token, String nickname)
        throws RemoteException;

    public abstract int getIndex(String token)
        throws RemoteException;

    public abstract String getFirmwareVersion(String token)
        throws RemoteException;

    public abstract String getAvailableFirmwareVersion(String token)
        throws RemoteException;

    public abstract int getBatteryLevel(String token)
        throws RemoteException;

    public abstract int getChargingState(String token)
        throws RemoteException;

    public abstract int getConnectionState(String token)
        throws RemoteException;

    public abstract int getConnectionType(String token)
        throws RemoteException;

    public abstract int getFirmwareUpgradeStatus(String token)
        throws RemoteException;

    public abstract int getInputDeviceId(String token)
        throws RemoteException;

    public abstract boolean identify(String token)
        throws RemoteException;

    public abstract boolean unpair(String token)
        throws RemoteException;

    public abstract int getFeature(String token, String feature)
        throws RemoteException;

    public abstract boolean setFeature(String token, String feature, int setting)
        throws RemoteException;

    public abstract boolean vibrate(String token, int leftAmount, int rightAmount)
        throws RemoteException;

    public abstract boolean vibrateTimelimit(String token, int leftAmount, int rightAmount, long milliseconds)
        throws RemoteException;

    /**
     * The listener given to the implementation may be a Proxy to the registering process.
     */
    public abstract int setOnDeviceListener(IExposedControllerManagerListener managerListener)
        throws RemoteException;

    public abstract boolean removeOnDeviceListener(int listenerToken)
        throws RemoteException;

    public abstract boolean startPairingActivity()
        throws RemoteException;

    public abstract boolean startQuickGuideActivity()
            throws RemoteException;

    public abstract boolean startFirmwareUpgrade(String token)
            throws RemoteException;

    /**
     * The tokens list may be null when the caller passed null through the Proxy.
     */
    public abstract boolean startFirmwareUpgradeEx(List<String> tokens, int flags)
            throws RemoteException;

    public abstract int getFeatureEx(String token, String feature, int flags)
            throws RemoteException;

    public abstract boolean setFeatureEx(String token, String feature, int setting, int flags)
            throws RemoteException;

    public abstract String getBatteryState(String token)
            throws RemoteException;

    public abstract String getDefaultName(String token)
            throws RemoteException;

    /**
     * The firmware descriptor is null when the caller passed none. A null updater returned here
     * reaches the caller as a null binder.
     */
    public abstract IExposedAccessoryUpdater getAccessoryUpdater(String token, ParcelFileDescriptor firmware)
            throws RemoteException;
}
