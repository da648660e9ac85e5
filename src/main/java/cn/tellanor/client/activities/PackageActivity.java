/*
 * Keeps a static reference to itself from onCreate until onDestroy, so other screens can reach and
 * finish it while it is shown.
 */
package cn.tellanor.client.activities;

import android.app.Activity;
import android.os.Bundle;

/**
 * 会员套餐页的占位：打开期间持有 instance，未购买游戏时由详情页关闭
 */
public class PackageActivity extends BaseActivity {

	public static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
