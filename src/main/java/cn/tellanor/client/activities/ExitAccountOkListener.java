/*
 * Button listener that closes the log-out dialog without logging out; exitAccountDialog must be
 * set when it is clicked.
 */
package cn.tellanor.client.activities;

import android.view.View;

public class ExitAccountOkListener implements View.OnClickListener {
	private SecurityCenterActivity activity;

	public ExitAccountOkListener(SecurityCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.exitAccountDialog.dismiss();
	}
}
