/*
 * Confirm button of the bind dialog: it starts binding for the chosen account kind, then closes
 * the dialog.
 */
package cn.tellanor.client.activities;

import android.view.View;

/**
 * 确认绑定新帐号: bindDialog 仍在时 bindAccount 直接打开 RegisterActivity
 */
public class BindDialogListener implements View.OnClickListener {
	private SecurityCenterActivity activity;
	private boolean isMailType;

	public BindDialogListener(SecurityCenterActivity activity, boolean isMailType) {
		this.activity = activity;
		this.isMailType = isMailType;
	}

	@Override
	public void onClick(View v) {
		// bindAccount is called before dismiss so that it still sees bindDialog set.
		activity.bindAccount(isMailType);
		activity.bindDialog.dismiss();
	}
}
