package com.jalnozo.shieldtech.accessories;

import android.os.RemoteException;
import android.util.Log;

import com.jalnozo.blakepairing.IExposedAccessoryUpdater;
import com.jalnozo.blakepairing.IExposedUpdaterCallback;

import java.util.List;

/**
 * Wraps one remote updater bound to a single accessory token and one update package, and converts
 * the service's int codes into enums.
 */
public class AccessoryUpdater {
	private static String TAG = "AccessoryUpdater";

	private IExposedAccessoryUpdater mBinder;
	private String mToken;

	public enum OtaStatus {
		UNKNOWN, 						// Status unknown or invalid value returned from controller.
		SUCCESS, 						// Operation successful
		ERROR, 							// Undefined error
		NOT_REQUIRED,						// Update not required
		INVALID_ARGUMENT, 					// API called with an invalid argument
		REMOTE_ERROR,						// Remote pairing service call failed.
		HOST_BATTERY_LOW,					// Host battery too low to allow updates.
		ACCESSORY_BATTERY_LOW,				// Accessory battery too low to allow updates.
		ACCESSORY_DISCONNECTED,				// Accessory disconnected.
		ACCESSORY_WIRED_UNSUPPORTED,		// Wired accessories are not supported.
		UPDATE_FAILED,					// Controller update failed (see OtaState for when failure occurred, or check controller state from controller manager).
		UPDATER_NOT_AVAILABLE,			// Accessory updater not available.
		DEVICE_UNSUPPORTED,				// Device unsupported.
		EXCEPTION,						// Exception thrown
		FILE_IO_ERROR,					// Unable to access update parcel
		UPDATER_BUSY,					// Updater is busy handling another request
		UPDATE_TIMEOUT,					// Update timeout reached while waiting for accessory to change state.
		UPDATE_NOT_APPLIED,				// Reboot failed to complete so update changes are not active.
		;

		/**
		 * The ordinals must match the service's integer status codes. An out-of-range value throws
		 * ArrayIndexOutOfBoundsException and has no UNKNOWN fallback.
		 */
		private static OtaStatus[] sValues = values();
		public static OtaStatus fromInt(int representation) { return sValues[representation]; }
	}

	public enum OtaState {
		NOT_REQUIRED, 					// The controller update is not required
		DISCONNECTED,					// The controller is disconnected from the host
		PENDING,        					// The controller update is waiting for user input to continue
		PREPARING,      					// The controller update has initiated
		ERASING,        					// The new controller firmware is being erased to make space
		UPLOADING,      					// The new controller firmware is being uploaded to the controller
		VERIFYING,      					// The new controller firmware is being checked
		FLASHING,       					// The new controller firmware is being flashed
		RESTARTING,     					// The controller is rebooting into the new image
		FINISHED;							// The controller update version check is complete

		/**
		 * Ordinals follow the order of the update steps and must match the service's state codes.
		 * An out-of-range value throws.
		 */
		private static OtaState[] sValues = values();
		public static OtaState fromInt(int representation) { return sValues[representation]; }
	}

	public interface UpdaterCallback {
		/** Indicates estimated amount of time remaining for flash */
		void notifyEstimatedTimeRemaining(int msRemaining);

		/** Indicates which screen to show */
		void notifyState(OtaState currentState);

		/** Indicates success or failure */
		void notifyStatus(OtaStatus status);
	}

	/**
	 * Package-private constructor. AccessoryManager.getAccessoryUpdater creates it only with a
	 * non-null remote updater.
	 */
	AccessoryUpdater(IExposedAccessoryUpdater binder, String token) {
		mBinder = binder;
		mToken = token;
	}

	/**
	 * Get the accessory token associated with this updater object.
	 * @return accessory token
	 */
	public String getToken() {
		return mToken;
	}

	/**
	 * Get a list of parsed/detected firmware subversion protocols.
	 * @return List of canonical protocol strings
	 */
	public List<String> getSubversions() {
		// Stays null if the remote call fails, so callers must handle null as well as an empty
		// list.
		List<String> list = null;

		try {
			list = mBinder.getSubversions();
		} catch (RemoteException e) {
			Log.d(TAG, "getAccessoryUpdater: RemoteException " + e);
		}

		return list;
	}

	/**
	 * Get recommended firmware version.
	 * @return Canonical version string, or null if unknown or error.
	 */
	public String getRecommendedVersion() {
		String version = null;

		try {
			version = mBinder.getRecommendedVersion();
		} catch (RemoteException e) {
			Log.d(TAG, "getAccessoryUpdater: RemoteException " + e);
		}

		return version;
	}

	/**
	 * Returns a value from {@link OtaStatus} indicating if an OTA is already in
	 * progress, would occur if apply were called now, or if an error prevents apply.
	 * @param subversion the associated subversion of the update
	 * @return Value from {@link OtaStatus}. Anything other than {@link OtaStatus#SUCCESS} indicates
	 * that an update would not be attempted on apply because something went wrong.
	 */
	public OtaStatus getApplyStatus(String subversion) {
		// Starts as REMOTE_ERROR, so a failed call reports that status instead of null.
		OtaStatus status = OtaStatus.REMOTE_ERROR;
		try {
			status = OtaStatus.fromInt(mBinder.getApplyStatus(subversion));
		} catch (RemoteException e) {
			Log.d(TAG, "getAccessoryUpdater: RemoteException " + e);
		}

		return status;
	}

	/**
	 * Get the running firmware version of a controller.
	 * @param subversion the associated subversion
	 * @return Canonical version or null if remote service throws RemoteException.
	 */
	public String getAppliedVersionStr(String subversion) {
		String version = null;

		try {
			version = mBinder.getAppliedVersionStr(subversion);
		} catch (RemoteException e) {
			Log.d(TAG, "getAccessoryUpdater: RemoteException " + e);
		}

		return version;
	}

	/**
	 * Apply a controller update using the firmware parcel used to construct this object.
	 * @return Status of the update, or {@link OtaStatus#REMOTE_ERROR} if the remote call fails.
	 * @param subversion the associated subversion for this update
	 * @param callback Interface through which the remote service can provide UI updates
	 * @param flags Combination of FLAGS_* values defined in {@link AccessoryManager}.
	 */
	public OtaStatus apply(String subversion, final UpdaterCallback callback, int flags) {

		OtaStatus status;

		try {
			// Converts the service's int callbacks into enum callbacks. When the service is in
			// another process, these arrive on a binder thread, not the caller's thread.
			IExposedUpdaterCallback callbackWrapper = new IExposedUpdaterCallback.Stub() {
				public void notifyEstimatedTimeRemaining(int msRemaining) {callback.notifyEstimatedTimeRemaining(msRemaining);};
				public void notifyState(int currentState) {callback.notifyState(OtaState.fromInt(currentState));};
				public void notifyStatus(int status) {callback.notifyStatus(OtaStatus.fromInt(status));};
			};

			// Returns the immediate result of the request. Progress and the final outcome come
			// later through the callback.
			status = OtaStatus.fromInt(mBinder.apply(subversion, callbackWrapper, flags));
		} catch (RemoteException e) {
			Log.d(TAG, "getAccessoryUpdater: RemoteException " + e);
			// This maps only a failed remote call. Other status codes come from the service
			// itself.
			status = OtaStatus.REMOTE_ERROR;
		}

		return status;
	}
}
