/*
 * List adapter for game categories: each row shows a category name, and the row at mSelectPostion
 * is highlighted only while the parent list is marked selected.
 */
package cn.tellanor.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.CategoryEntity;

/**
 * 游戏分类
 */
public class GameTypeAdapter extends BaseAdapter {

	private Context mContext;
	private List<CategoryEntity> mData = new ArrayList<CategoryEntity>();
	/**
	 * Setting it does not refresh the list; the new highlight appears on the next getView, for
	 * example after setParentIsSelect.
	 */
	private int mSelectPostion = 0;
	private boolean parentIsSelect = false;

	public GameTypeAdapter(Context context) {
		mContext = context;
	}

	public List<CategoryEntity> getmData() {
		return mData;
	}

	public void setmData(List<CategoryEntity> data) {
		// Stores the caller's list as is, so later changes to it show up on the next refresh.
		mData = data;
		notifyDataSetChanged();
	}

	public void setmSelectPostion(int position) {
		mSelectPostion = position;
	}

	public void setParentIsSelect(boolean isSelect) {
		parentIsSelect = isSelect;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public CategoryEntity getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_game_type, parent, false);
		}
		TextView nameText = (TextView) convertView.findViewById(R.id.game_type_name_tv);
		nameText.setText(mData.get(position).getCat_name());
		// Both checks must pass: while parentIsSelect is false no row is highlighted, whatever the
		// selected position.
		convertView.setBackgroundResource(parentIsSelect && position == mSelectPostion
				? R.color.home_item_focused : R.color.home_item_normal);
		return convertView;
	}
}
