/*
 * Base launch screen that, when started with close_all true, finishes every tracked activity and
 * then every activity in its own task affinity group.
 */
package cn.tellanor.client.activities;

import android.app.Activity;
import android.os.Bundle;

import cn.tellanor.client.utils.ActivityTracker;

/**
 * 启动页基类；带 close_all=true 启动时关闭应用的全部页面
 */
public class WelcomeBaseActivity extends Activity {

	/**
	 * Process-wide static flags that this class only declares and never reads.
	 */
	public static boolean isSingleGameMode = false;
	public static boolean launchFromWelcome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("close_all", false)) {
			ActivityTracker.getInstance().finishAll();
			finishAffinity();
		}
	}
}
