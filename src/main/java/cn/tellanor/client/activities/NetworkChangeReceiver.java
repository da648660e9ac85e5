/*
 * Forwards every broadcast it receives to the owning activity's onNetworkChanged without reading
 * the intent. Which broadcasts arrive therefore depends on the filter it is registered with.
 */
package cn.tellanor.client.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {

	private BaseActivity activity;

	public NetworkChangeReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.onNetworkChanged();
	}
}
