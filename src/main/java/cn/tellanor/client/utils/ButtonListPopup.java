/*
 * Pop-up list of buttons shown under an anchor view. The constructor builds one ListView inside a
 * focusable PopupWindow. setup attaches an adapter and a click handler that closes the pop-up
 * before reporting the row. The setChargePoints overloads turn a list of charge points into labels
 * by duration, then either pass on the row index and label or map the row back to its
 * ChargePointsEntity.
 */
package cn.tellanor.client.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import cn.tellanor.client.R;
import cn.tellanor.client.adapters.SingleGameBtnAdapter;
import cn.tellanor.client.entity.ChargePointsEntity;

/**
 * 在按钮下方居中弹出的按钮列表
 */
public class ButtonListPopup {

	public interface OnItemClickListener {
		void onGameItemClick(int position, String data);
	}

	public interface ChargePopupItemClickListener {
		void onItemClick(ChargePointsEntity entity, boolean isCoinBuy);
	}

	private Context context;
	private ListView listView;
	private PopupWindow popupWindow;

	public ButtonListPopup(Context context) {
		this.context = context;
		listView = new ListView(context);
		listView.setBackgroundColor(0xEE1E2A38);
		// The final true makes the window focusable, so it takes key and touch input while it is
		// open.
		popupWindow = new PopupWindow(listView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background, together with setOutsideTouchable, lets a touch outside the
		// pop-up close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(true);
	}

	public void setup(final OnItemClickListener listener,
			final SingleGameBtnAdapter adapter) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismissed before the listener runs, so a listener that opens another window does
				// not find the pop-up still on top.
				popupWindow.dismiss();
				// The label text from the adapter is passed as data.
				listener.onGameItemClick(position, adapter.getItem(position));
			}
		});
	}

	public void setChargePoints(List<ChargePointsEntity> chargePoints,
			OnItemClickListener listener) {
		setup(listener, new SingleGameBtnAdapter(context, getLabels(chargePoints)));
	}

	public void setChargePoints(final List<ChargePointsEntity> chargePoints,
			final ChargePopupItemClickListener listener) {
		setup(new OnItemClickListener() {

			@Override
			public void onGameItemClick(int position, String data) {
				// The row index equals the list index because the labels were built in the same
				// order as chargePoints.
				ChargePointsEntity entity = chargePoints.get(position);
				// A non-zero coin price marks the choice as a coin purchase; otherwise it is
				// reported as gold.
				listener.onItemClick(entity, entity.getCoin() != 0);
			}
		}, new SingleGameBtnAdapter(context, getLabels(chargePoints)));
	}

	private List<String> getLabels(List<ChargePointsEntity> chargePoints) {
		List<String> labels = new ArrayList<String>();
		for (ChargePointsEntity entity : chargePoints) {
			// Duration in seconds. 86400 (one day) and 604800 (one week) get their own labels, and
			// 2678400 (31 × 86400) gets the plain buy label. Any other value is shown in whole
			// hours: 7200 becomes 2, while 5400 becomes 1 because the division drops the
			// remainder.
			long increase = entity.getDeadline_time_increase();
			if (increase == 86400) {
				labels.add(context.getString(R.string.buy_game_by_day));
			} else if (increase == 604800) {
				labels.add(context.getString(R.string.buy_game_by_week));
			} else if (increase == 2678400) {
				labels.add(context.getString(R.string.buy_game));
			} else {
				labels.add(String.format(context.getString(R.string.buy_game_by_hours),
						increase / 3600));
			}
		}
		return labels;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void showListAsDownCenter(View anchor) {
		// The pop-up is made as wide as the anchor and dropped below the anchor's lower-left
		// corner, so it lines up directly under it.
		popupWindow.setWidth(anchor.getWidth());
		popupWindow.showAsDropDown(anchor);
	}
}
