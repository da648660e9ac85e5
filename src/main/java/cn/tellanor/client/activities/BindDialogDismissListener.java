/*
 * Sets SecurityCenterActivity.bindDialog back to null when the dialog closes, so a null test on
 * that field sees the dialog as gone.
 */
package cn.tellanor.client.activities;

import android.content.DialogInterface;

/**
 * 对话框关闭后下次绑定重新询问
 */
public class BindDialogDismissListener implements DialogInterface.OnDismissListener {
	private SecurityCenterActivity activity;

	public BindDialogDismissListener(SecurityCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.bindDialog = null;
	}
}
