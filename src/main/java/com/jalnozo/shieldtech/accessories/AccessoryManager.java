package com.jalnozo.shieldtech.accessories;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.jalnozo.blakepairing.IExposedAccessoryUpdater;
import com.jalnozo.blakepairing.IExposedControllerBinder;
import com.jalnozo.blakepairing.IExposedControllerManagerListener;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that binds to the pairing service, mirrors its accessory list and
 * forwards its events to registered listeners.
 */
public class AccessoryManager {
	private static AccessoryManager sInstance = null;
	private static String TAG = "AccessoryManager";
	private static final String SERVICE_PACKAGE = "com.jalnozo.blakepairing";
	private static final String SERVICE_NAME = "com.jalnozo.blakepairing.AccessoryService";

    public static final String FRIDAY_NAME = "NVIDIA SHIELD Remote";
	public static final String BLAKE_NAME = "NVIDIA Corporation NVIDIA Controller v01.03";
	public static final String JARVIS_NAME = "SHIELD Remote";
	public static final String PEPPER_NAME = JARVIS_NAME;
	public static final String THUNDERSTRIKE_NAME = "NVIDIA Controller v01.04";

	/**
	 * Bit flags for the OTA screens, meant to be OR-ed together; for example, skipping the connect
	 * and success screens is 0x08 | 0x01 = 0x09.
	 */
	public static final int FLAGS_OTA_SKIP_CONNECT_SCREEN = 0x08;
	public static final int FLAGS_OTA_SKIP_SPLASH_SCREEN = 0x04;
	public static final int FLAGS_OTA_SKIP_FAILURE_SCREEN = 0x02;
	public static final int FLAGS_OTA_SKIP_SUCCESS_SCREEN = 0x01;

	public static final int FLAGS_FEATURES_CACHED = 0x0001;

	private IExposedControllerBinder mBinder;
	private ArrayList<Listener> mListeners = new ArrayList<Listener>();
	private ArrayList<Accessory> mAccessories = new ArrayList<Accessory>();
	private int mBindCount = 0;
	/**
	 * Holds -1 until the service accepts our event listener; only a value of 0 or more is passed
	 * back to removeOnDeviceListener.
	 */
	private int mListenerToken = -1;
	private Context mContext;

	public interface ListenerV3 extends ListenerV2 {
		public enum FirmwareErrorCodes {
			SUCCESS,						// Update successful
			CONTROLLER_BATTERY_LOW,	// Accessory battery is too low
			CONTROLLER_DISCONNECTED,		// Accessory disconnected
			CONTROLLER_WIRED_UNSUPPORTED,// Wired accessories are not supported
			CONTROLLER_COMMAND_FAILED,	// Specific updater error code. Re-try.
			RECONNECT_TIME_OUT,				// Timed out waiting for re-connect
			HOST_BATTERY_LOW,		// Host battery is too low
			UPDATER_NOT_AVAILABLE,			// Accessory updater not available
			TEMPFILE_IO_FAILED,				// Could not copy file to temp location
			UPDATE_FILE_NOT_FOUND,		// Firmware update file not found
			UPDATE_FILE_NOT_PERMITTED,	// Not enough permissions to access update file
			UPDATE_FILE_CORRUPT,			// Update file corrupt
			DEVICE_UNSUPPORTED,				// Device unsupported
			NOT_REQUIRED,					// Update not required
			UNKNOWN_ERROR,					// If we failed and don't know specifics

			UPDATE_NOT_APPLIED,			// Controller did not receive or store the update

			TARGET_VERSION_NULL,
			INVALID_ARGUMENT;

			/**
			 * Cached once because values() returns a new array on every call.
			 */
			private static FirmwareErrorCodes sValues[] = values();
			/**
			 * The ordinal order must match the integer codes the service sends, so new codes go
			 * only at the end. A negative or too-large value maps to UNKNOWN_ERROR instead of
			 * throwing.
			 */
			public static FirmwareErrorCodes fromInt(int representation) {
				try {
					return sValues[representation];
				}
				catch (ArrayIndexOutOfBoundsException e) {
					Log.e(TAG, "Mismatch between enums, value " + representation + " not found");
					return UNKNOWN_ERROR;
				}
			}
		};

		/**
		 * Called when one or more firmware updates are complete (or skipped)
		 */
		public void onFirmwareUpdateComplete(List<String> tokens);
	}

	/**
	 * Adds a callback for when we're done adding devices
	 */
	public interface ListenerV2 extends Listener {
		/**
		 * Called when a batch of accessories have been reported.
		 */
		public void onBatchComplete();
	}

	/**
	 * Base callback. Listeners that also implement ListenerV2 or ListenerV3 are detected with
	 * instanceof and receive the extra events.
	 */
	public interface Listener {
		/**
		 * Called when a device has been added. This can happen multiple times, only
		 * once per device.
		 * @param accessory
		 */
		public void onDeviceAdded(Accessory accessory);
	}

	/**
	 * The first non-null context creates the instance, and later context arguments are ignored. If
	 * every call so far passed null, this returns null.
	 */
	public static AccessoryManager getInstance(Context ctx) {
		if (sInstance == null && ctx != null) {
			sInstance = new AccessoryManager(ctx);
		}

		return sInstance;
	}

	/**
	 * Start a connection the the PairingService. This will cause the service to
	 * to start if it is not already started. If the PairingService dies, it must be
	 * re-connected to again.
	 *
	 * It is safe to call this more than once. An internal reference count will
	 * be used to track the number of calls to connect and disconnect. A matching
	 * call to disconnect must be called for each connect call.
	 */
	public void connect() {
		Log.d(TAG, "connect");
		// Binds only on the first call, when the count goes from 0 to 1. Later calls only raise
		// the count.
		if (mBindCount++ <= 0) {
			bindService();
		}
	}

	/**
	 * Disconnects from the PairingService. See connect.
	 */
	public void disconnect() {
		Log.d(TAG, "disconnect");
		// The count is clamped at 0, so an extra disconnect does not go negative, and only the
		// disconnect that brings it to 0 runs the teardown.
		if (mBindCount > 0 && --mBindCount <= 0) {
			// Runs before the unbind because removing the listener needs the live binder.
			unregisterForEvents();
			mBindCount = 0;
			doUnbindService();
		}
	}

	public boolean registerListener(Listener listener) {
		/*
		 * Synchronize this, and inside, grab a copy of mAccessories, then add the listener,
		 * Outside of the synchronized block, send callbacks to listener. This will
		 * prevent anything from getting added to the accessories list before our
		 * copy of the list, and prevent any new entries as well because of the
		 * add event.
		 *
		 * If the add succeeded, then the listener wasn't already registered, and we
		 * need to send all the accessories received in the copy.
		 */
		Accessory accessories[];
		synchronized (this) {
			if (!mListeners.add(listener)) {
				return false;
			}

			accessories = getAccessories();
		}

		// Replays the snapshot outside the lock, so the listener can call back into the manager
		// without holding it.
		for (Accessory accessory : accessories) {
			listener.onDeviceAdded(accessory);
		}

		return true;
	}

	/**
	 * Removes a listener from the list of listeners. This does nothing to
	 * reduce the hold on the service.
	 * @param listener
	 * @return True if it was removed
	 */
	public synchronized boolean removeListener(Listener listener) {
		return mListeners.remove(listener);
	}

	/**
	 * Gets the list of all paired accessories.
	 * @return
	 */
	public synchronized Accessory[] getAccessories() {
		// Returns a snapshot. Later adds or removes do not change an array already handed out.
		return mAccessories.toArray(new Accessory[mAccessories.size()]);
	}

	/**
	 * Start up the pairing activity if needed. Only valid if the PairingService is active
	 */
	public boolean startPairingActivity() {
		// All binder calls below follow one pattern: without a connection, or when the remote call
		// fails, they return a fixed default (false, null, -1 or UNKNOWN).
		if (mBinder != null) {
			try {
				return mBinder.startPairingActivity();
			}
			catch (RemoteException e) {
				Log.d(TAG, "startPairingActivity: RemoteException " + e);
			}
		}

		return false;
	}

	/**
	 * Start up the quick guide activity if needed. Only valid if the PairingService is active
	 */
	public boolean startQuickGuideActivity() {
		if (mBinder != null) {
			try {
				return mBinder.startQuickGuideActivity();
			}
			catch (RemoteException e) {
				Log.d(TAG, "startQuickGuideActivity: RemoteException " + e);
			}
		}

		return false;
	}

	/**
	 * Start a firmware upgrade on an optional set of tokens. If no tokens are
	 * specified in the set, then any devices that require an upgrade or resume
	 * will be started in the upgrade, and no other devices will be updated.
	 * Use API v3 to attach a listener.
	 *
	 * This will activate the FirmwareActivity, which will handle the upgrades.
	 * @param tokens
	 * @param flags
	 * @return Whether the request was started
	 */
	public boolean startFirmwareUpgrade(List<String> tokens, int flags) {
		if (mBinder != null) {
			try {
				return mBinder.startFirmwareUpgradeEx(tokens, flags);
			}
			catch (RemoteException e) {
				Log.d(TAG, "startQuickGuideActivity: RemoteException " + e);
			}
		}

		return false;
	}

	/**
	 * Start a firmware upgrade on an optional set of tokens. If no tokens are
	 * specified in the set, then any devices that require an upgrade or resume
	 * will be started in the upgrade, and no other devices will be updated.
	 * Use API v3 to attach a listener.
	 *
	 * This will activate the FirmwareActivity, which will handle the upgrades.
	 * @param tokens
	 * @return Whether the request was started
	 */
	public boolean startFirmwareUpgrade(List<String> tokens) {
		// Flags 0 leaves every OTA screen shown.
		return startFirmwareUpgrade(tokens, 0);
	}

	/**
	 * Start a firmware upgrade on an optional a token. If no token is
	 * specified in the set, then any devices that require an upgrade or resume
	 * will be started in the upgrade, and no other devices will be updated.
	 * Use API v3 to attach a listener.
	 *
	 * This will activate the FirmwareActivity, which will handle the upgrades.
	 * @param token
	 * @return Whether the request was started
	 */
	public boolean startFirmwareUpgrade(String token) {
		// A null token still gives a one-element list holding null, not an empty list.
		List<String> tokens = new ArrayList<String>();
		tokens.add(token);
		return startFirmwareUpgrade(tokens);
	}

	/**
	 * Start a firmware upgrade on all devices. If no devices require an
	 * upgrade or resume, the upgrade will not begin. Listeners require V3 API.
	 *
	 * This will activate the FirmwareActivity, which will handle the upgrades.
	 * @return Whether the request was started
	 */
	public boolean startFirmwareUpgrade() {
		// The cast picks the List overload. A null list asks the service to update every device
		// that needs an upgrade or resume.
		return startFirmwareUpgrade((List<String>)null);
	}

	private AccessoryManager(Context context) {
		// Get an application copy, we don't want to hold onto the activity
		mContext = context.getApplicationContext();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d(TAG, "onServiceConnected");
			// Event registration happens right away, so the service can start reporting devices as
			// soon as the bind completes.
			mBinder = IExposedControllerBinder.Stub.asInterface(service);

			if (!registerForEvents()) {
				Log.e(TAG, "Unable to register for events");
			}
		}
		public void onServiceDisconnected(ComponentName className) {
			Log.d(TAG, "onServiceDisconnected");
			// Only the binder is dropped, and the accessory list is kept. Until a reconnect, every
			// query returns its default.
			mBinder = null;
		}
	};

	private IExposedControllerManagerListener mIExposedControllerManagerListener =
	new IExposedControllerManagerListener.Stub() {
		public void onDeviceAdded(String token) {
			Log.d(TAG, "Device Added: " + token);
			// The service may report a token more than once, and duplicates are ignored here.
			// Listeners hear about each accessory only once.
			if (findAccessory(token) == null) {
				Accessory accessory;
				Listener[] listeners;

				synchronized (AccessoryManager.this) {
					accessory = new Accessory(AccessoryManager.this, token);
					mAccessories.add(accessory);
					listeners = getListeners();
				}

				// Listeners are called outside the lock on a snapshot, so they may add or remove
				// listeners while being notified.
				for (Listener listener : listeners) {
					listener.onDeviceAdded(accessory);
				}
			}
			else {
				Log.d(TAG, "Device " + token + " already added");
			}
		}

		public void onDeviceChanged(String token, int change) {
			Log.d(TAG, "Device Changed: " + token + " " + change);
			Accessory accessory = findAccessory(token);
			if (accessory != null) {
				// The raw int is converted with Accessory.ChangeType.fromInt. An unknown token is
				// only logged.
				accessory.notifyChange(Accessory.ChangeType.fromInt(change));
			}
			else {
				Log.w(TAG, "Accessory not found");
			}
		}

		//
		// The other side is going to update the rest of the accessories after this
		// is sent out. We need to notify the other accessories as well.
		public void onDeviceRemoved(String token) {
			Log.d(TAG, "Device Removed: " + token);
			Accessory accessory = findAccessory(token);
			if (accessory != null) {
				Accessory[] accessories;
				synchronized (AccessoryManager.this) {
					mAccessories.remove(accessory);
					accessories = getAccessories();
				}

				// The removed accessory is told first. Every remaining accessory then gets an
				// INDEX change, because its index may have shifted.
				accessory.notifyRemoved();

				for (Accessory acc : accessories) {
					acc.notifyChange(Accessory.ChangeType.INDEX);
				}
			}
		}

		public void onGroupDone() {
			Log.d(TAG, "Group done");

			for (Listener listener : getListeners()) {
				// ListenerV3 extends ListenerV2, so V3 listeners also receive the batch callback.
				if (listener instanceof ListenerV2) {
					((ListenerV2)listener).onBatchComplete();
				}
			}
		}

		public void onFirmwareUpdateDone(List<String> tokens) {
			Log.d(TAG, "Firmware Update complete");

			for (Listener listener : getListeners()) {
				// Only V3 listeners receive firmware completion. Plain and V2 listeners are
				// skipped.
				if (listener instanceof ListenerV3) {
					((ListenerV3)listener).onFirmwareUpdateComplete(tokens);
				}
			}
		}

		// Diagnostic dump of the manager's state through the binder dump hook. It reads the fields
		// without taking the lock.
		@Override
		protected void dump(FileDescriptor fd, PrintWriter writer, String[] args)
		{
			writer.print("AccessoryManager.IExposedControllerManagerListener{ ");
			super.dump(fd, writer, args);

			writer.print(" hasInstance=");
			writer.print(sInstance != null);

			writer.print(" listenerCount=");
			writer.print(mListeners.size());

			writer.print(" accessories[");
			writer.print(mAccessories.size());
			writer.print("]={");
			for (Accessory accessory : mAccessories) {
				writer.print(" ");
				writer.print(accessory.toString());
			}
			writer.print(" }");

			writer.print(" hasBinder=");
			writer.print(mBinder != null);

			writer.print(" hasContext=");
			writer.print(mContext != null);

			writer.print(" bindCount=");
			writer.print(mBindCount);

			writer.print(" listenerToken=");
			writer.print(mListenerToken);

			writer.print(" }");
			writer.println();
		}
	};

	private void bindService() {
		Log.d(TAG, "Binding");
		Intent intent = new Intent();
		intent.setClassName(SERVICE_PACKAGE, SERVICE_NAME);
		// BIND_AUTO_CREATE starts the service if it is not running. If the bind fails, mBinder
		// stays null and every query returns its default.
		if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			Log.e(TAG, "Unable to bind to accessory service");
		}
	}

	private void doUnbindService() {
		Log.d(TAG, "Unbinding");
		// The bind is released even when the service has not connected yet, and the binder with it.
		mContext.unbindService(mConnection);
		mBinder = null;

		Accessory[] accessories;

		// Snapshot and clear under the lock, then notify outside it, so that accessory callbacks
		// can re-enter the manager.
		synchronized (this) {
			accessories = getAccessories();
			mAccessories.clear();
		}

		for (Accessory acc : accessories) {
			acc.notifyRemoved();
		}
	}

	/**
	 * Gets the type for an accessory. If no accessory is found for the token,
	 * then we default to not returning null.
	 * @param token
	 * @return
	 */
	public Accessory.Type getType(String token) {
		// If not connected, or if the remote call fails, the result is UNKNOWN rather than null.
		if (mBinder != null) {
			try {
				return Accessory.Type.fromInt(mBinder.getType(token));
			}
			catch (RemoteException e) {
				Log.d(TAG, "getType: RemoteException " + e);
			}
		}

		return Accessory.Type.UNKNOWN;
	}

	/**
	 * Gets the controller category. Useful to tell compliant and non-compliant controllers apart.
	 * @param token
	 * @return
	 */
	public Accessory.Category getCategory(String token) {
		if (mBinder != null) {
			try {
				return Accessory.Category.fromInt(mBinder.getCategory(token));
			}
			catch (RemoteException e) {
				Log.d(TAG, "getCategory: RemoteException " + e);
			}
		}

		return Accessory.Category.UNKNOWN;
	}

	/**
	 * Gets the nickname for the specified token. Null could be returned if no accessory
	 * was found or a nickname has not been set.
	 * @param token
	 * @return
	 */
	public String getNickname(String token) {
		if (mBinder != null) {
			try {
				return mBinder.getNickname(token);
			}
			catch (RemoteException e) {
				Log.d(TAG, "getCategory: RemoteException " + e);
			}
		}

		return null;
	}

	/**
	 * Sets the nickname. This will probably be observed by a Listener for
	 * nickname changes. But it will also be directly observable to the
	 * caller if they have an Accessory object.
	 * Obviously, the token needs to be valid.
	 * @param token
	 * @param nickname
	 * @return
	 */
	public boolean setNickname(String token, String nickname) {
		if (mBinder != null) {
			try {
				return mBinder.setNickname(token, nickname);
			}
			catch (RemoteException e) {
				Log.d(TAG, "getCategory: RemoteException " + e);
			}
		}

		return false;
	}

	/**
	 * Gets the index for a specified token. Will return -1 for no token found.
	 * @param token
	 * @return
	 */
	public int getIndex(String token) {
		if (mBinder != null) {
			try {
				return mBinder.getIndex(token);
			}
			catch (RemoteException e) {
				Log.d(TAG, "getIndex: RemoteException " + e);
			}
		}

		return -1;
	}

	/**
	 * Get firmware version string for an owned accessory (accessory manager mode).
	 * @param token
	 * @return Version string or null if firmware version is not supported.
	 */
	public String getFirmwareVersionStr(String token) {
		if (mBinder != null) {
			try {
				return mBinder.getFirmwareVersion(token);
			}
			catch (RemoteException e) {
				Log.d(TAG, "getFirmwareVErsion: RemoteException " + e);
			}
		}

		return null;
	}

	/**
	 * Get available firmware version string for an owned accessory (accessory manager mode).
	 * @param token
	 * @return Version string or null if firmware version is not supported.
	 */
	public String getAvailableFirmwareVersionStr(String token) {
		if (mBinder != null) {
			try {
				return mBinder.getAvailableFirmwareVersion(token);
			}
			catch (RemoteException e) {
				Log.d(TAG, "getFirmwareVErsion: RemoteException " + e);
			}
		}

		return null;
	}

	public Accessory.BatteryLevel getBatteryLevel(String token) {
		if (mBinder != null) {
			try {
				return Accessory.BatteryLevel.fromInt(mBinder.getBatteryLevel(token));
			}
			catch (RemoteException e) {
				Log.d(TAG, "getBatteryLevel: RemoteException " + e);
			}
		}

		return Accessory.BatteryLevel.UNKNOWN;
	}

	public Accessory.BatteryState getBatteryState(String token) {
		if (mBinder != null) {
			try {
				return new Accessory.BatteryState(mBinder.getBatteryState(token));
			}
			catch (RemoteException e) {
				Log.d(TAG, "getBatteryLevel: RemoteException " + e);
			}
		}

		// A default-constructed BatteryState stands for "not available" when there is no
		// connection or the call fails.
		return new Accessory.BatteryState();
	}

	public Accessory.ChargingState getChargingState(String token) {
		if (mBinder != null) {
			try {
				return Accessory.ChargingState.fromInt(mBinder.getChargingState(token));
			}
			catch (RemoteException e) {
				Log.d(TAG, "getChargingState: RemoteException " + e);
			}
		}

		return Accessory.ChargingState.UNKNOWN;
	}

	public Accessory.ConnectionState getConnectionState(String token) {
		if (mBinder != null) {
			try {
				return Accessory.ConnectionState.fromInt(mBinder.getConnectionState(token));
			}
			catch (RemoteException e) {
				Log.d(TAG, "getConnectionState: RemoteException " + e);
			}
		}

		return Accessory.ConnectionState.UNKNOWN;
	}

	public Accessory.ConnectionType getConnectionType(String token) {
		if (mBinder != null) {
			try {
				return Accessory.ConnectionType.fromInt(mBinder.getConnectionType(token));
			}
			catch (RemoteException e) {
				Log.d(TAG, "getConnectionType: RemoteException " + e);
			}
		}

		return Accessory.ConnectionType.UNKNOWN;
	}

	public Accessory.FirmwareUpgradeStatus getFirmwareUpgradeStatus(String token) {
		if (mBinder != null) {
			try {
				return Accessory.FirmwareUpgradeStatus.fromInt(mBinder.getFirmwareUpgradeStatus(token));
			}
			catch (RemoteException e) {
				Log.d(TAG, "getFirmwareUpgradeStatus: RemoteException " + e);
			}
		}

		return Accessory.FirmwareUpgradeStatus.UNKNOWN;
	}

	public int getInputDeviceId(String token) {
		if (mBinder != null) {
			try {
				return mBinder.getInputDeviceId(token);
			}
			catch (RemoteException e) {
				Log.d(TAG, "getInputDeviceId: RemoteException " + e);
			}
		}

		return -1;
	}

	public boolean identify(String token) {
		if (mBinder != null) {
			try {
				return mBinder.identify(token);
			}
			catch (RemoteException e) {
				Log.d(TAG, "unpair: RemoteException " + e);
			}
		}

		return false;
	}

	public boolean unpair(String token) {
		if (mBinder != null) {
			try {
				return mBinder.unpair(token);
			}
			catch (RemoteException e) {
				Log.d(TAG, "unpair: RemoteException " + e);
			}
		}

		return false;
	}

	public int getFeature(String token, String id) {
		if (mBinder != null) {
			try {
				return mBinder.getFeature(token, id);
			}
			catch (RemoteException e) {
				Log.d(TAG, "unpair: RemoteException " + e);
			}
		}

		return -1;
	}

	public int getFeatureEx(String token, String id, int flags) {
		if (mBinder != null) {
			try {
				return mBinder.getFeatureEx(token, id, flags);
			}
			catch (RemoteException e) {
				Log.d(TAG, "unpair: RemoteException " + e);
			}
		}

		return -1;
	}

	public boolean setFeature(String token, String id, int value) {
		if (mBinder != null) {
			try {
				return mBinder.setFeature(token, id, value);
			}
			catch (RemoteException e) {
				Log.d(TAG, "unpair: RemoteException " + e);
			}
		}

		return false;
	}

	public boolean setFeatureEx(String token, String id, int value, int flags) {
		if (mBinder != null) {
			try {
				return mBinder.setFeatureEx(token, id, value, flags);
			}
			catch (RemoteException e) {
				Log.d(TAG, "unpair: RemoteException " + e);
			}
		}

		return false;
	}

	public boolean vibrate(String token, int left, int right) {
		if (mBinder != null) {
			try {
				return mBinder.vibrate(token, left, right);
			}
			catch (RemoteException e) {
				Log.d(TAG, "vibrate: RemoteException " + e);
			}
		}

		return false;
	}

	public boolean vibrate(String token, int left, int right, long time_limit) {
		if (mBinder != null) {
			try {
				return mBinder.vibrateTimelimit(token, left, right, time_limit);
			}
			catch (RemoteException e) {
				Log.d(TAG, "vibrate: RemoteException " + e);
			}
		}

		return false;
	}

	/**
	 * Gets the default name for the controller.
	 * @param token
	 * @return
	 */
	public String getDefaultName(String token) {
		if (mBinder != null) {
			try {
				return mBinder.getDefaultName(token);
			}
			catch (RemoteException e) {
				Log.d(TAG, "getDefaultName: RemoteException " + e);
			}
		}

		return null;
	}

	/**
	 * Scans a snapshot, so the accessory list may change during the search. If no accessory
	 * matches, the result is null.
	 */
	public Accessory findAccessoryByInputId(int id) {
		Accessory accessories[] = getAccessories();

		for (Accessory accessory : accessories) {
			if (accessory.getInputDeviceId() == id) {
				return accessory;
			}
		}

		return null;
	}

	/**
	 * Get an OTA updater that can apply OTA firmware updates to the specified controller.
	 * @param token Controller identifier.
	 * @param controllerUpdate Controller update package.
	 * @return
	 */
	public AccessoryUpdater getAccessoryUpdater(String token, ParcelFileDescriptor controllerUpdate) {
		// Returns null when not connected, when the remote call fails, or when the service has no
		// updater for this token and package.
		if (mBinder != null) {
			try {
				IExposedAccessoryUpdater updater = mBinder.getAccessoryUpdater(token, controllerUpdate);
				if (updater != null) {
					return new AccessoryUpdater(updater, token);
				}
			}
			catch (RemoteException e) {
				Log.d(TAG, "getAccessoryUpdater: RemoteException " + e);
			}
		}

		return null;
	}

	/**
	 * Finds the accessory by token.
	 * @param token
	 * @return
	 */
	public Accessory findAccessory(String token) {
		Accessory accessories[] = getAccessories();

		for (Accessory accessory : accessories) {
			// The comparison is called on the stored token, so a null argument matches nothing and
			// returns null.
			if (accessory.getToken().equals(token)) {
				return accessory;
			}
		}
		return null;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Snapshot of the listeners, so callbacks can run without holding the lock.
	 */
	private synchronized Listener[] getListeners() {
		return mListeners.toArray(new Listener[mListeners.size()]);
	}

	private boolean registerForEvents() {
		boolean success = false;

		if (mBinder != null) {
			try {
				mListenerToken = mBinder.setOnDeviceListener(mIExposedControllerManagerListener);
				// A negative token from the service counts as a failed registration.
				success = mListenerToken >= 0;
			}
			catch (RemoteException e) {
				Log.d(TAG, "registerForEvents: RemoteException " + e);
			}
		}

		return success;
	}

	private boolean unregisterForEvents() {
		// Without a connection or a valid listener token there is nothing to remove, and false is
		// returned.
		if (mBinder != null && mListenerToken >= 0) {
			try {
				return mBinder.removeOnDeviceListener(mListenerToken);
			}
			catch (RemoteException e) {
				Log.d(TAG, "unregisterForEvents: RemoteException " + e);
			}
		}

		return false;
	}
}
