/*
 * Adapter for the button labels of the game-detail popup menu; each row is a reused menu item view
 * whose text is set from the label at that position.
 */
package cn.tellanor.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.GameDetailEntity;

/**
 * 游戏详情弹出按钮列表 Adapter
 */
public class SingleGameBtnAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private List<String> mData;
	private GameDetailEntity mGameDetailEntity;

	/**
	 * The list is kept as given and must not be null, since getCount calls size on it.
	 */
	public SingleGameBtnAdapter(Context context, List<String> data) {
		layoutInflater = LayoutInflater.from(context);
		mData = data;
	}

	public void setmData(List<String> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public void setmGameDetailEntity(GameDetailEntity entity) {
		mGameDetailEntity = entity;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout_ attributes on the layout's root are not
			// applied and the list supplies default parameters.
			convertView = layoutInflater.inflate(
					R.layout.layout_single_gamedetail_menu_item, null);
		}
		((TextView) convertView.findViewById(R.id.menu_item_tv))
				.setText(getItem(position));
		return convertView;
	}
}
