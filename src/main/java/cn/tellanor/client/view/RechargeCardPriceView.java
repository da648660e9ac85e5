/*
 * One row of a price list. An inflated item layout shows the price or duration, the gold amount
 * and a check image, with a hidden tips line below it. The row is highlighted only when it is both
 * selected and marked focused. Tips text shows or hides the extra line.
 */
package cn.tellanor.client.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tellanor.client.R;

/**
 * 价格卡片(列表的一行): 左边价格或时长, 右边金币, 选中时显示勾, 列表有焦点时选中行高亮
 */
public class RechargeCardPriceView extends LinearLayout {
	private LayoutVipinfoItemHolder holder;
	private TextView tipsTv;
	private boolean selectFlag;

	public RechargeCardPriceView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Inflating with this as root attaches the item layout to the row before tipsTv is added
		// below it.
		holder = new LayoutVipinfoItemHolder(View.inflate(context, R.layout.layout_vipinfo_item, this));
		tipsTv = new TextView(context);
		tipsTv.setVisibility(GONE);
		addView(tipsTv);
	}

	public void SetRmbTv(String text) {
		holder.getTimeTv().setText(text);
	}

	public void setGoldTv(String text) {
		holder.getMoneyTv().setText(text);
	}

	public void setSelectFlag(boolean select) {
		selectFlag = select;
		holder.getVipItemSelectImg().setVisibility(select ? VISIBLE : INVISIBLE);
	}

	public void setFocuseState(boolean focuse) {
		// Reads selectFlag, so setSelectFlag must be called first; a focused but unselected row
		// keeps the normal colour.
		holder.getVipInfoLayout().setBackgroundResource(focuse && selectFlag ? R.color.recharge_row_focused
				: R.color.recharge_row_normal);
	}

	public void setTips(String tips) {
		tipsTv.setText(tips);
		// Only null hides the line; an empty string still leaves an empty line visible.
		tipsTv.setVisibility(tips == null ? GONE : VISIBLE);
	}
}
