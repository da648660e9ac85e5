/*
 * Loads the secret_settings preference screen. The preference manager is pointed at a named
 * preferences file first, so that values are read from and written to that file rather than the
 * default one.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import cn.tellanor.client.R;

/**
 * 隐藏设置：调试开关与服务器地址，存于 set_xml_20150730
 */
public class SecretSettingsFragment extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPreferenceManager().setSharedPreferencesName("set_xml_20150730");
		addPreferencesFromResource(R.xml.secret_settings);
	}
}
