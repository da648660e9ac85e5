/*
 * Click handler that only closes SecurityCenterActivity's visitor-login dialog and does nothing
 * else.
 */
package cn.tellanor.client.activities;

import android.view.View;

public class VisitorLoginOkListener implements View.OnClickListener {
	private SecurityCenterActivity activity;

	public VisitorLoginOkListener(SecurityCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The activity's dialog must already be set when this runs.
		activity.visitorLoginDialog.dismiss();
	}
}
