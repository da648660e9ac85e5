/*
 * Root of the plain activities; onNetworkChanged is an empty hook that subclasses override.
 */
package cn.tellanor.client.activities;

import android.app.Activity;

public class BaseActivity extends Activity {

	/**
	 * 网络状态改变（由 NetworkChangeReceiver 调用）
	 */
	public void onNetworkChanged() {
	}
}
