/*
 * Runs when the device-search timer fires and moves its work to the UI thread, since it touches
 * views. It does nothing while a connection is up. Otherwise, an empty service list shows the
 * no-devices tip with state 1, and a nonempty list calls setSearchState(0).
 */
package cn.tellanor.client.activities;

import java.util.TimerTask;

import cn.tellanor.client.R;

/** The search timed out: with nothing found the re-search panel shows, else the list to pick from; a connected box stays. */
public class SearchTimerTask extends TimerTask {

    private final TvAssistantActivity activity;

    public SearchTimerTask(TvAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.connection != null && activity.connection.isConnected()) {
                    return;
                }
                if (activity.serviceList.isEmpty()) {
                    activity.searchTipsText.setText(R.string.tv_search_none);
                    activity.showState(1);
                } else {
                    activity.setSearchState(0);
                }
            }
        });
    }
}
