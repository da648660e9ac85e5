/*
 * Handles each device announcement. A broadcast whose ip and port pair is already listed is
 * skipped. Otherwise a ServiceTypeEntity is built from the extras and appended, the list is
 * redrawn, and setSearchState(0) is called.
 */
package cn.tellanor.client.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.tellanor.client.entity.ServiceTypeEntity;

/** Adds each box that the background search announces to the assistant's list. */
public class ConnectionReceiver extends BroadcastReceiver {

    private final TvAssistantActivity activity;

    public ConnectionReceiver(TvAssistantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String ip = intent.getStringExtra("ip");
        // A missing port reads as 0 and still takes part in the duplicate check.
        int port = intent.getIntExtra("port", 0);
        for (ServiceTypeEntity service : activity.serviceList) {
            // The same ip with a different port counts as a new device.
            if (ip.equals(service.getIpAddress()) && port == service.getPort()) {
                return;
            }
        }
        ServiceTypeEntity service = new ServiceTypeEntity();
        service.setDeviceName(intent.getStringExtra("name"));
        service.setIpAddress(ip);
        service.setPort(port);
        service.setUserId(intent.getStringExtra("userid"));
        activity.serviceList.add(service);
        activity.deviceAdapter.notifyDataSetChanged();
        activity.setSearchState(0);
    }
}
