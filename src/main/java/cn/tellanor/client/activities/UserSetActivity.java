/*
 * Remote-key driven pager of user pages that opens on index 1 when the toconver extra is true and
 * adds one to a visit counter in the user session on each creation.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import cn.tellanor.client.R;
import cn.tellanor.client.adapters.UserFragmentAdapter;
import cn.tellanor.client.utils.UserSession;

/**
 * 用户中心、我的钱包、设置、帮助中心四页, toconver 为 true 时打开钱包页
 */
public class UserSetActivity extends FragmentActivity {
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_set);
		viewPager = (ViewPager) findViewById(R.id.user_set_pager);
		viewPager.setAdapter(new UserFragmentAdapter(this, getSupportFragmentManager()));
		if (getIntent().getBooleanExtra("toconver", false)) {
			viewPager.setCurrentItem(1);
		}
		UserSession userSession = UserSession.getInstance(this);
		// Counts once per onCreate, so each re-creation of the activity also adds one.
		userSession.setUserSetVisitCount(userSession.getUserSetVisitCount() + 1);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// KeyCodeMapper turns the key into an action code: 256 pages back, 512 pages forward, 8192
		// closes the screen, and any other code gets default handling; ViewPager clamps the index,
		// so back on the first page stays there.
		switch (KeyCodeMapper.keyActionMap.get(KeyCodeMapper.mapKeyCode(event, this))) {
			case 256:
				viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
				return true;
			case 512:
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				return true;
			case 8192:
				finish();
				return true;
			default:
				return super.onKeyUp(keyCode, event);
		}
	}
}
