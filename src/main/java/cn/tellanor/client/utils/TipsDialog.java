/*
 * Plain dialog whose content is one fixed layout, set in the constructor.
 */
package cn.tellanor.client.utils;

import android.app.Dialog;
import android.content.Context;

import cn.tellanor.client.R;

/**
 * 单机游戏的操作帮助
 */
public class TipsDialog extends Dialog {

	public TipsDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_single_tips);
	}
}
