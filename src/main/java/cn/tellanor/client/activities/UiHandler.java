/*
 * Main-thread handler that applies device lookup results to a TvAssistantActivity by changing its
 * list, adapter and shown state; message codes other than 0 and 1 are ignored.
 */
package cn.tellanor.client.activities;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import cn.tellanor.client.entity.ServiceTypeEntity;

/** Shows what run() read: what 0, the saved devices in obj, listed with the re-search panel; what 1, none, so the search goes on. */
public class UiHandler extends Handler {

    private final TvAssistantActivity activity;

    public UiHandler(TvAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            // The cast is unchecked, so obj must hold ServiceTypeEntity items; they are appended
            // after any rows already in the list before the adapter is notified.
            activity.serviceList.addAll((List<ServiceTypeEntity>) msg.obj);
            activity.deviceAdapter.notifyDataSetChanged();
            activity.showState(1);
        } else if (msg.what == 1) {
            activity.showState(0);
        }
    }
}
