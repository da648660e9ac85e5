/*
 * Reads the connection state off the UI thread, then posts the result back to it: icon state 1 and
 * panel state 3 when connected, 0 and 2 otherwise.
 */
package cn.tellanor.client.activities;

/** After a device click: on a live link the two-button panel shows, else the failure. */
public class DeviceClickThread extends Thread {

    private final TvAssistantActivity activity;

    public DeviceClickThread(TvAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Held in a final local so the posted Runnable can capture it.
        final boolean connected = activity.connection != null && activity.connection.isConnected();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.updateConnectIcon(connected ? 1 : 0);
                activity.showState(connected ? 3 : 2);
            }
        });
    }
}
