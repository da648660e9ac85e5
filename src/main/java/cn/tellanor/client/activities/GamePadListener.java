/*
 * Sends on-screen pad presses to the activity's connection as text commands; for example, flag 4
 * pressed sends "key 4 down".
 */
package cn.tellanor.client.activities;

/** Sends each press and release of the on-screen pad to the TV box as "key FLAG down|up". */
public class GamePadListener {

    private final GameHandleActivity activity;

    public GamePadListener(GameHandleActivity activity) {
        this.activity = activity;
    }

    public void onKey(int keyFlag, boolean down) {
        // When there is no live link it first calls connectToServer, then sends through whatever
        // connection is set.
        if (activity.connection == null || !activity.connection.isConnected()) {
            activity.connectToServer();
        }
        activity.connection.send("key " + keyFlag + (down ? " down" : " up"));
    }
}
