/*
 * Caches the views of one VIP option row, found once from the row's view, so callers can set its
 * period text, price text and selection image without searching again.
 */
package cn.tellanor.client.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tellanor.client.R;

public class LayoutVipinfoItemHolder {
	private TextView timeTv;//月份，比如1个月
	private TextView moneyTv;//价格
	private ImageView vipItemSelectImg;//选中状态
	private LinearLayout vipInfoLayout;
	
	public LayoutVipinfoItemHolder(View view) {
		vipInfoLayout=(LinearLayout) view.findViewById(R.id.vip_info_layout);
		// The period and price text views are searched inside vip_info_layout, so the row must
		// contain that layout.
		timeTv=(TextView) vipInfoLayout.findViewById(R.id.time_tv);
		moneyTv=(TextView) vipInfoLayout.findViewById(R.id.money_tv);
		// The selection image is searched from the whole row view, so it may sit outside
		// vip_info_layout.
		vipItemSelectImg=(ImageView) view.findViewById(R.id.vip_item_select_img);
	}
	
	public TextView getMoneyTv() {
		return moneyTv;
	}
	public TextView getTimeTv() {
		return timeTv;
	}
	public LinearLayout getVipInfoLayout() {
		return vipInfoLayout;
	}
	public ImageView getVipItemSelectImg() {
		return vipItemSelectImg;
	}
}
