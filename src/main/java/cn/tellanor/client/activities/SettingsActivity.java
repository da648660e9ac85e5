/*
 * Puts a SetFragment over the activity's content view, but only on first creation.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.tellanor.client.fragment.SetFragment;

/**
 * 设置页
 */
public class SettingsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SetFragment()).commit();
		}
	}
}
