/*
 * Button listener that only closes the activity's bind dialog; bindDialog must be set when it is
 * clicked.
 */
package cn.tellanor.client.activities;

import android.view.View;

public class BindDialogOkListener implements View.OnClickListener {
	private SecurityCenterActivity activity;

	public BindDialogOkListener(SecurityCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.bindDialog.dismiss();
	}
}
