package cn.tellanor.client.activities;

import android.content.Intent;
import android.os.Bundle;

public class WelcomeActivity extends WelcomeBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isFinishing()) {
			launchFromWelcome = true;
			startActivity(new Intent(this, MainActivityN.class));
			finish();
		}
	}
}
