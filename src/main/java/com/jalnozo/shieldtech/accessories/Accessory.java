package com.jalnozo.shieldtech.accessories;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 *
 * Represents an Accessory, such as a controller or a remote, identified by
 * its token.
 */
public class Accessory
{
    private static String TAG = "Accessory";

    private String mToken;
    private AccessoryManager mManager;
    private Type mType = Type.UNKNOWN;
    private Category mCategory = Category.UNKNOWN;
    private String mNickname;
    private String mFirmwareVersionStr;
    private String mAvailableFirmwareVersionStr;
    /**
     * -1 means no seat index has been assigned.
     */
    private int mIndex = -1;
    private BatteryLevel mBatteryLevel = BatteryLevel.UNKNOWN;
    private BatteryState mBatteryState = new BatteryState();
    private ChargingState mChargingState = ChargingState.UNKNOWN;
    private ConnectionState mConnectionState = ConnectionState.UNKNOWN;
    private ConnectionType mConnectionType = ConnectionType.UNKNOWN;
    private FirmwareUpgradeStatus mFirmwareUpgradeStatus = FirmwareUpgradeStatus.UNKNOWN;
    private int mInputDeviceId;

    private ArrayList<Listener> mListeners = new ArrayList<Listener>();

    public enum Type
    {
        UNKNOWN,
        BLAKE,
        JARVIS,
        THUNDERSTRIKE,
        PEPPER,
        FRIDAY;

        /**
         * values() is cached so that fromInt does not allocate a new array on every call. The int
         * is used as the ordinal, so the declaration order must match the numbers the manager
         * sends, and an out-of-range value throws ArrayIndexOutOfBoundsException.
         */
        private static Type[] sValues = Type.values();
        public static Type fromInt(int representation)
        {
            return sValues[representation];
        }
    };

    public enum Category
    {
        UNKNOWN,
        CONTROLLER,
        REMOTE;

        private static Category[] sValues = Category.values();
        public static Category fromInt(int representation)
        {
            return sValues[representation];
        }
    }

    public enum ChangeType
    {
        UNKNOWN,
        FIRMWARE,
        BATTERY_LEVEL,
        CHARGE_STATE,
        CONNECTION_STATE,
        CONNECTION_TYPE,
        FIRMWARE_UPDATE_STATE,
        INPUT_DEVICE_ID,
        NICKNAME,
        INDEX,
        FEATURE;

        private static ChangeType[] sValues = ChangeType.values();
        public static ChangeType fromInt(int representation)
        {
            return sValues[representation];
        }
    }

    public enum BatteryLevel
    {
        UNKNOWN,
        EMPTY,
        LOW,
        GOOD_40,
        GOOD_60,
        GOOD_80,
        FULL;

        private static BatteryLevel[] sValues = BatteryLevel.values();
        /**
         * This is the only fromInt that tolerates out-of-range input, negatives included. It logs
         * the value and maps it to UNKNOWN instead of throwing.
         */
        public static BatteryLevel fromInt(int representation)
        {
            BatteryLevel level;
            try {
                level = sValues[representation];
            } catch (java.lang.ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "Mismatch between enums, value " + representation + " not found");
                level = UNKNOWN;
            }
            return level;
        }
    }

    public static class BatteryState
    {
        /**
         * -1 means unknown. It stays -1 when no string is given or when parsing fails.
         */
        private int mPercent = -1;

        public int getPercent()
        {
            return mPercent;
        }

        public boolean isUnknown()
        {
            return (mPercent == -1);
        }

        /**
         * The ranges overlap: 0 counts as reserve, empty and low together, 5 counts as empty and
         * low, and 20 counts only as low. -1 matches none of them.
         */
        public boolean isReserve()
        {
            return (mPercent == 0);
        }

        public boolean isEmpty()
        {
            return (mPercent >= 0) && (mPercent <= 5);
        }

        public boolean isLow()
        {
            return (mPercent >= 0) && (mPercent <= 20);
        }

        public BatteryState()
        {
        }

        /**
         * Only the first ';'-separated field is parsed. For example, "85;x" gives 85, while a null
         * string, "abc" or an empty first field as in ";50" leaves -1.
         */
        public BatteryState(String representation)
        {
            if(representation != null)
            {
                try {
                    String[] keys = representation.split(";");
                    if(keys != null && keys.length >= 1)
                    {
                        mPercent = Integer.parseInt(keys[0]);
                    }
                } catch (NumberFormatException e) {
                    /* do Nothing */
                }
            }
        }

        @Override
        public String toString()
        {
            // An unknown battery prints as "-1%".
            return Integer.toString(mPercent) + "%";
        }
    }

    public enum ChargingState {
        UNKNOWN,
        NOT_CHARGING,
        CHARGING;

        private static ChargingState[] sValues = ChargingState.values();
        public static ChargingState fromInt(int representation) {
            return sValues[representation];
        }
    }

    public enum ConnectionState {
        UNKNOWN,
        DISCONNECTED,
        CONNECTED;

        private static ConnectionState[] sValues = ConnectionState.values();
        public static ConnectionState fromInt(int representation) {
            return sValues[representation];
        }
    }

    public enum ConnectionType {
        UNKNOWN,
        WIRED,
        WIRELESS,
        BOTH;

        private static ConnectionType[] sValues = ConnectionType.values();
        public static ConnectionType fromInt(int representation) {
            return sValues[representation];
        }
    }

    public enum FirmwareUpgradeStatus {
        UNKNOWN,
        UP_TO_DATE,
        AVAILABLE,
        BATTERY_LOW,
        DISCONNECTED,
        UNSUPPORTED;

        private static FirmwareUpgradeStatus[] sValues = FirmwareUpgradeStatus.values();
        public static FirmwareUpgradeStatus fromInt(int representation) {
            return sValues[representation];
        }
    }

    /**
     * @return String token
     */
    public String getToken()
    {
        return mToken;
    }

    /**
     * @return {@link Type} object
     */
    public Type getType()
    {
        return mType;
    }

    /**
     * @return {@link Category} of the Accessory
     */
    public Category getCategory()
    {
        return mCategory;
    }

    /**
     * @return User created nickname or null if a default name should be used
     */
    public String getNickname()
    {
        return mNickname;
    }

    /**
     * Goes straight to the manager. The cached mNickname changes only when a NICKNAME change is
     * notified.
     */
    boolean setNickname(String nickname)
    {
        return (mToken == null) ? false : mManager.setNickname(mToken, nickname);
    }

    /**
     * Returns either the nickname set by the user, or the default name
     * provided by the manager
     * @return String device name
     */
    public String getName()
    {
        return (mNickname == null) ? ((mToken == null) ? null : mManager.getDefaultName(mToken)) : mNickname;
    }

    /**
     * Index which defines a permanent seat for a device as part of a grouping
     *
     * Has a value of -1 if no index is set.
     *
     * @return Numeric index value
     */
    public int getIndex()
    {
        return mIndex;
    }

    /**
     * @return String firmware version
     */
    public String getFirmwareVersion()
    {
        return mFirmwareVersionStr;
    }

    /**
     * @return Version String of the latest update available
     */
    public String getAvailableFirmwareVersion()
    {
        return mAvailableFirmwareVersionStr;
    }

    /**
     * @return {@link BatteryLevel}
     */
    public BatteryLevel getBatteryLevel()
    {
        return mBatteryLevel;
    }

    /**
     * @return {@link BatteryState}
     */
    public BatteryState getBatteryState()
    {
        return mBatteryState;
    }

    /**
     * @return {@link ChargingState}
     */
    public ChargingState getChargingState()
    {
        return mChargingState;
    }

    /**
     * @return {@link ConnectionState}
     */
    public ConnectionState getConnectionState()
    {
        return mConnectionState;
    }

    /**
     * @return {@link ConnectionType}
     */
    public ConnectionType getConnectionType()
    {
        return mConnectionType;
    }

    /**
     * @return {@link FirmwareUpgradeStatus}
     */
    public FirmwareUpgradeStatus getFirmwareUpgradeStatus()
    {
        return mFirmwareUpgradeStatus;
    }

    /**
     * @return integer input device id value for this accessory
     */
    public int getInputDeviceId()
    {
        return mInputDeviceId;
    }

    /**
     * Register a listener for this accessory's state change.
     * Listeners are dropped when this Accessory is removed.
     * @param listener listener instance to call back on state change
     * @return true if listener was set, false if this Accessory is no longer valid
     */
    public boolean registerListener(Listener listener)
    {
        // The token is null after notifyRemoved, so a removed accessory accepts no new listeners.
        if(mToken == null)
        {
            return false;
        }

        synchronized (mListeners) {
            // An ArrayList allows duplicates. A listener registered twice is called twice per
            // event, and one removeListener call drops only one entry.
            return mListeners.add(listener);
        }
    }

    /**
     * Attempt to remove this listener from the device
     * @param listener listener instance to remove from the device
     * @return true if this listener was removed from the device
     */
    public boolean removeListener(Listener listener)
    {
        synchronized (mListeners) {
            return mListeners.remove(listener);
        }
    }

    public interface Listener
    {
        public void onDeviceChanged(ChangeType changeType);
        public void onDeviceRemoved();
    }

    /**
     * Attempt to trigger accessory light(s) to identify this device
     * @return true if identify message was sent successfully
     */
    public boolean identify()
    {
        return (mToken == null) ? false : mManager.identify(mToken);
    }

    /**
     * Attempt to unpair this accessory
     * @return true if unpairing message was sent successfully
     */
    public boolean unpair()
    {
        return (mToken == null) ? false : mManager.unpair(mToken);
    }

    /**
     * Returns the status of a feature.
     *
     * @param featureName feature string identifier, see {@link FEATURES}
     * @return -1 if this Accessory is no longer valid, otherwise the feature value reported by
     * the manager; negative values are described in {@link FEATURES}.
     */
    public int getFeature(String featureName)
    {
        // The invalid-accessory result equals FEATURES.FEATURE_NOT_AVAILABLE, so callers cannot
        // tell the two cases apart.
        return (mToken == null) ? -1 : mManager.getFeature(mToken, featureName);
    }

    /**
     * Returns the status of a feature. Application can specify control flags when querying feature
     * status.
     *
     * @param featureName feature string identifier, see {@link FEATURES}
     * @param flags flags to pass to the getFeature call
     * @return -1 if this Accessory is no longer valid, otherwise the feature value reported by
     * the manager; negative values are described in {@link FEATURES}.
     */
    public int getFeatureEx(String featureName, int flags)
    {
        return (mToken == null) ? -1 : mManager.getFeatureEx(mToken, featureName, flags);
    }

    /**
     * Sets the status of a feature
     * @param featureName feature string identifier, see {@link FEATURES}
     * @param settings feature status to be set
     * @return true if the call was successfully transmitted to the Accessory
     */
    public boolean setFeature(String featureName, int settings)
    {
        return (mToken == null) ? false : mManager.setFeature(mToken, featureName, settings);
    }

    /**
     * Sets the status of a feature. Application can specify set_feature flags.
     * @param featureName feature string identifier, see {@link FEATURES}
     * @param settings feature status to be set
     * @param flags flags to pass to the set_feature call
     * @return true if the call was successfully transmitted to the Accessory
     */
    public boolean setFeatureEx(String featureName, int settings, int flags)
    {
        return (mToken == null) ? false : mManager.setFeatureEx(mToken, featureName, settings, flags);
    }

    /**
     * Attempt to initialize accessory firmware update process
     * @return true if firmware update process was started
     */
    public boolean startFirmwareUpgrade()
    {
        return (mToken == null) ? false : mManager.startFirmwareUpgrade(mToken);
    }

    /**
     * Construct an AccessoryUpdater instance for this Accessory
     * @return AccessoryUpdater instance or null if Accessory is no longer valid
     */
    public AccessoryUpdater getAccessoryUpdater()
    {
        // Passes null as the firmware descriptor.
        return getAccessoryUpdater(null);
    }

    /**
     * Construct an AccessoryUpdater instance for this Accessory
     * @param firmware A file descriptor which contains firmware that will be sent to the
     *                 Accessory, or null
     * @return AccessoryUpdater instance or null if Accessory is no longer valid
     */
    public AccessoryUpdater getAccessoryUpdater(ParcelFileDescriptor firmware)
    {
        return (mToken == null) ? null : mManager.getAccessoryUpdater(mToken, firmware);
    }

    /**
     * Construct an Accessory object
     * @param manager accessory manager
     * @param token unique identifier for device on this system
     */
    public Accessory(AccessoryManager manager, String token)
    {
        mToken = token;
        mManager = manager;
        // State is fetched from the manager during construction, so the manager must already
        // answer queries for this token.
        loadFromServer();
    }


    /**
     * Start vibrating the accessory with no expectation of an end to the vibrations
     * @param leftAmount vibration amount of the left motor
     * @param rightAmount vibration amount of the right motor
     * @return true if the vibration request was sent successfully
     */
    public boolean vibrate(int leftAmount, int rightAmount)
    {
        return (mToken == null) ? false : mManager.vibrate(mToken, leftAmount, rightAmount);
    }

    /**
     * Start vibrating the accessory for an estimated duration
     * @param leftAmount vibration amount of the left motor
     * @param rightAmount vibration amount of the right motor
     * @param milliseconds an estimate of how long to vibrate
     * @return true if the vibration request was sent successfully
     */
    public boolean vibrate(int leftAmount, int rightAmount, int milliseconds)
    {
        return (mToken == null) ? false : mManager.vibrate(mToken, leftAmount, rightAmount, milliseconds);
    }

    /**
     * Load the current accessory state from the server
     */
    private void loadFromServer()
    {
        mType = mManager.getType(mToken);
        mCategory = mManager.getCategory(mToken);
        mNickname = mManager.getNickname(mToken);
        mIndex = mManager.getIndex(mToken);
        mFirmwareVersionStr = mManager.getFirmwareVersionStr(mToken);
        mAvailableFirmwareVersionStr = mManager.getAvailableFirmwareVersionStr(mToken);
        mBatteryLevel = mManager.getBatteryLevel(mToken);
        mBatteryState = mManager.getBatteryState(mToken);
        mChargingState = mManager.getChargingState(mToken);
        mConnectionState = mManager.getConnectionState(mToken);
        mConnectionType = mManager.getConnectionType(mToken);
        mFirmwareUpgradeStatus = mManager.getFirmwareUpgradeStatus(mToken);
        mInputDeviceId = mManager.getInputDeviceId(mToken);
    }


    /**
     * Updates internal state information about the Accessory then passes
     * the notification to any listeners.  Should not be directly called
     * by the user.
     * @param change type of change occurrence
     */
    public void notifyChange(ChangeType change) {
        // Only the fields tied to the change type are refetched. CONNECTION_STATE reloads every
        // field, and FEATURE refreshes nothing but still notifies the listeners.
        switch (change) {
            case FIRMWARE:
                mFirmwareVersionStr = mManager.getFirmwareVersionStr(mToken);
                break;
            case BATTERY_LEVEL:
                mBatteryLevel = mManager.getBatteryLevel(mToken);
                mBatteryState = mManager.getBatteryState(mToken);
                break;
            case CHARGE_STATE:
                mChargingState = mManager.getChargingState(mToken);
                break;
            case CONNECTION_STATE:
                loadFromServer();
                break;
            case CONNECTION_TYPE:
                mConnectionType = mManager.getConnectionType(mToken);
                break;
            case FIRMWARE_UPDATE_STATE:
                mFirmwareUpgradeStatus = mManager.getFirmwareUpgradeStatus(mToken);
                mAvailableFirmwareVersionStr = mManager.getAvailableFirmwareVersionStr(mToken);
                break;
            case INPUT_DEVICE_ID:
                mInputDeviceId = mManager.getInputDeviceId(mToken);
                break;
            case NICKNAME:
                mNickname = mManager.getNickname(mToken);
                break;
            case INDEX:
                //check if index really changed
                int newindex = mManager.getIndex(mToken);
                // INDEX is the only change that is compared before notifying.
                if (newindex == mIndex)
                    return; // unchanged, so listeners are not notified
                mIndex = newindex;
                break;
            case FEATURE:
            default:
                break;
        }

        // safely get a copy of the listeners
        ArrayList<Listener> listeners;
        synchronized (mListeners) {
            // The listeners are copied under the lock and called outside it. Callbacks can then
            // register or remove listeners without a ConcurrentModificationException, and no lock
            // is held while foreign code runs.
            listeners = new ArrayList<Listener>(mListeners);
        }

        // for each listener of the stored list
        for(Iterator<Listener> i = listeners.iterator(); i.hasNext(); ) {
            i.next().onDeviceChanged(change);
        }
    }

    /**
     * Disconnects and removes listeners from this Accessory. Used to tell the instance of an
     * Accessory that it's no longer valid.
     */
    public void notifyRemoved() {

        // safely get a copy of the listeners
        ArrayList<Listener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<Listener>(mListeners);
            // Copying and clearing happen in one locked step, so each listener gets
            // onDeviceRemoved exactly once.
            mListeners.clear();
        }

        // for each listener of the stored list
        for(Iterator<Listener> i = listeners.iterator(); i.hasNext(); ) {
            i.next().onDeviceRemoved();
        }

        // Scrub accessory state
        mToken = null;
        // Category, nickname, index, connection fields, upgrade status and input device id keep
        // their last values.
        mType = Type.UNKNOWN;
        mFirmwareVersionStr = null;
        mBatteryLevel = BatteryLevel.UNKNOWN;
        mBatteryState = new BatteryState();
        mChargingState = ChargingState.UNKNOWN;
        mManager = null;
    }

    /**
     * Overrides class toString method to return current state of Accessory object
     * including token, manager, type, firmware, battery, and connection information
     *
     * @return String containing pertinent details describing the Accessory
     */
    @Override
    public String toString() {

        return "Accessory{"
                + " token=" + getToken()
                + " hasAccessoryManager=" + (mManager != null)
                + " type=" + getType().name() + " category=" + getCategory().name()
                + " index=" + getIndex()
                + " firmware=" + getFirmwareVersion()
                + " battery=" + getBatteryLevel().name()
                + " batteryState=" + getBatteryState()
                + " charging=" + getChargingState().name()
                + " connection=" + getConnectionState().name()
                + " upgrade=" + getFirmwareUpgradeStatus().name()
                + " listenerCount=" + mListeners.size()
                + " }";
    }

    /**
     * Helper class to inspect return values on the various get / set FEATURE methods
     */
    public class FEATURES {
        /**
         * Negative results from getFeature. -1 is also returned by the Accessory itself when it is
         * no longer valid.
         */
        public static final int FEATURE_NOT_AVAILABLE = -1;
        public static final int FEATURE_REQUIRED_UPDATE = -2;
        public static final int FEATURE_REQUIRES_CONNECTION = -3;
        public static final int FEATURE_DISABLED = -4;

        /**
         * These share their strings with HOTWORD and KEYSWAP below, so either constant queries the
         * same feature.
         */
        public static final String TS_HOTWORD_FEATURE = "hotword";
        public static final String TS_KEYSWAP_FEATURE = "keyswap";

        public static final String ACCESSORY_LED = "accessory_led";
        public static final String VOLUME_SLIDER = "volume_slider";
        public static final String NICKNAME = "nickname";
        public static final String HOTWORD = "hotword";
        public static final String HOTWORD_LED = "hotword_led";
        public static final String RECHARGABLE = "rechargable";
        public static final String KEYSWAP = "keyswap";


    }
}
