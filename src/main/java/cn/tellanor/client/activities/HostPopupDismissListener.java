/*
 * When the host popup closes, forces the detail activity's button bar to redraw, and skips this
 * while that layout is still null.
 */
package cn.tellanor.client.activities;

import android.widget.PopupWindow;

/**
 * 房主弹框关闭后重绘按钮栏
 */
public class HostPopupDismissListener implements PopupWindow.OnDismissListener {
	private SingleGameDetailActivity activity;

	public HostPopupDismissListener(SingleGameDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		if (activity.buttonLayout != null) {
			activity.buttonLayout.invalidate();
		}
	}
}
