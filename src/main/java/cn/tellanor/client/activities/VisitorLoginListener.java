/*
 * Click handler that closes the activity's visitor-login dialog, then opens RegisterActivity.
 */
package cn.tellanor.client.activities;

import android.content.Intent;
import android.view.View;

/**
 * 游客用已绑定的帐号登录
 */
public class VisitorLoginListener implements View.OnClickListener {
	private SecurityCenterActivity activity;

	public VisitorLoginListener(SecurityCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Dismissed first so the dialog is not still showing when the user returns.
		activity.visitorLoginDialog.dismiss();
		activity.startActivity(new Intent(activity, RegisterActivity.class));
	}
}
