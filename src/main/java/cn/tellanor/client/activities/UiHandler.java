package cn.tellanor.client.activities;

import android.os.Handler;
import android.os.Message;

/** Shows what run() read: what 0, saved devices to pick from; what 1, none, so the search goes on. */
public class UiHandler extends Handler {

    private final TvAssistantActivity activity;

    public UiHandler(TvAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.deviceAdapter.notifyDataSetChanged();
            activity.showState(2);
        } else if (msg.what == 1) {
            activity.showState(0);
        }
    }
}
