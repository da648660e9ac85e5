/*
 * Every message, whatever its content, only tells the assistant's device adapter to redraw. The
 * no-argument Handler runs on the looper of the thread that created it.
 */
package cn.tellanor.client.activities;

import android.os.Handler;
import android.os.Message;

/** Refreshes the assistant's device list when the service data changes. */
public class ServiceHandler extends Handler {

    private final TvAssistantActivity activity;

    public ServiceHandler(TvAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.deviceAdapter.notifyDataSetChanged();
    }
}
