/*
 * Reuses the password form, but after the parent's onCreate it hides the old-password field and
 * shows the confirm field. A visible confirm field turns on the parent's match check.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.view.View;

/**
 * 设置密码: 新密码输入两次, 没有旧密码
 */
public class NewAccountSetPwdActivity extends SetPwdActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		oldPwdEt.setVisibility(View.GONE);
		confirmPwdEt.setVisibility(View.VISIBLE);
	}
}
