/*
 * Adapter for a TellanorGallery1 of recommended games that seems endless: when it has data it
 * reports Integer.MAX_VALUE items and maps each position onto the list by remainder. Each view
 * shows a title and a picture loaded through FinalBitmap, and the slot at mSelect is highlighted
 * while the focus flag is set.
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

import net.tsz.afinal.FinalBitmap;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.RecommendEntity;
import cn.tellanor.client.view.TellanorGallery1;

/**
 * 推荐游戏轮播，首尾相接循环
 */
public class HotGameAdapter extends BaseAdapter {

	private Context mContext;
	private TellanorGallery1 mGallery;
	private FinalBitmap bitmapLoader;
	private List<RecommendEntity> mData = new ArrayList<RecommendEntity>();
	private boolean mFoucse = false;
	/**
	 * Raw gallery position, not a list index; -1 highlights nothing.
	 */
	private int mSelect = -1;

	public HotGameAdapter(Context context, TellanorGallery1 gallery) {
		mContext = context;
		mGallery = gallery;
		bitmapLoader = FinalBitmap.create(context);
	}

	public List<RecommendEntity> getmData() {
		return mData;
	}

	public void setmData(List<RecommendEntity> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public void setFoucse(boolean foucse) {
		mFoucse = foucse;
		notifyDataSetChanged();
	}

	public void setSelect(int position) {
		mSelect = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reporting 0 for an empty list also keeps getItem's remainder from dividing by zero.
		return mData.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public RecommendEntity getItem(int position) {
		// With 5 items, position 12 maps to index 2.
		return mData.get(position % mData.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the gallery without attaching gives the view the gallery's layout
			// parameters.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_game, mGallery, false);
		}
		RecommendEntity entity = getItem(position);
		((TextView) convertView.findViewById(R.id.hot_game_title_tv)).setText(entity.getTitle());
		bitmapLoader.display(convertView.findViewById(R.id.hot_game_pic), entity.getPic());
		// Compares raw positions, so only the one slot passed to setSelect lights up, not every
		// repeat of the same item.
		convertView.setBackgroundResource(mFoucse && position == mSelect
				? R.color.home_item_focused : R.color.home_item_normal);
		return convertView;
	}
}
