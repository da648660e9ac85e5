/*
 * Keeps one process-wide instance that owns at most one DeviceScanner at a time. start creates the
 * instance on first use, then begins a fresh search. onConnected stops the scan, and
 * onDisconnected starts a new one.
 */
package cn.tellanor.client.utils;

import android.content.Context;

import cn.tellanor.client.activities.DeviceScanner;

/** Runs the background search for TV boxes; TvAssistantActivity tells it when a box is connected. */
public class ServiceController {

    public static ServiceController instance;
    private final Context context;
    private DeviceScanner scanner;

    private ServiceController(Context context) {
        // The application context is stored so the singleton holds no Activity reference.
        this.context = context.getApplicationContext();
    }

    /**
     * Calling start again restarts the search: any running scanner is cancelled and replaced.
     */
    public static void start(Context context) {
        if (instance == null) {
            instance = new ServiceController(context);
        }
        instance.search();
    }

    private void search() {
        // Cancelling the old scanner first ensures only one scan runs at a time.
        if (scanner != null) {
            scanner.cancel();
        }
        scanner = new DeviceScanner(context);
        scanner.start();
    }

    public void onConnected() {
        if (scanner != null) {
            scanner.cancel();
        }
    }

    public void onDisconnected() {
        search();
    }
}
