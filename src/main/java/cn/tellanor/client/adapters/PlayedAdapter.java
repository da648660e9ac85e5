/*
 * Endless-looking gallery adapter for recently played games; the highlighted view is whatever the
 * gallery itself reports as selected while the focus flag is on. Entries whose game_id is -1 are
 * drawn as empty slots, with a placeholder colour and text in place of a loaded picture.
 */
package cn.tellanor.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.PlayedEntity;
import cn.tellanor.client.view.TellanorGallery1;

/**
 * 最近玩过的游戏轮播；game_id 为 -1 的是空位
 */
public class PlayedAdapter extends BaseAdapter {

	private Context mContext;
	private TellanorGallery1 mGallery;
	private FinalBitmap bitmapLoader;
	private List<PlayedEntity> mData = new ArrayList<PlayedEntity>();
	private boolean mFoucse = false;

	public PlayedAdapter(Context context, TellanorGallery1 gallery) {
		mContext = context;
		mGallery = gallery;
		bitmapLoader = FinalBitmap.create(context);
	}

	public void setmData(List<PlayedEntity> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public void setFoucse(boolean foucse) {
		mFoucse = foucse;
		notifyDataSetChanged();
	}

	public void setFocuseIndex(int index) {
		// A negative index only refreshes the views and leaves the gallery where it is.
		if (index >= 0) {
			mGallery.setSelection(index);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Positions repeat the list, so with 3 entries position 7 shows index 1; reporting 0 when
		// empty keeps getItem from dividing by zero.
		return mData.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public PlayedEntity getItem(int position) {
		return mData.get(position % mData.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_played_game, mGallery, false);
		}
		PlayedEntity entity = getItem(position);
		ImageView picImage = (ImageView) convertView.findViewById(R.id.played_game_pic);
		TextView nameText = (TextView) convertView.findViewById(R.id.played_game_name_tv);
		// Views are reused, so the placeholder branch must also replace any picture or name left
		// over from an earlier entry.
		if (entity.getGame_id() == -1) {
			picImage.setImageResource(R.color.home_item_empty);
			nameText.setText(R.string.home_played_empty);
		} else {
			bitmapLoader.display(picImage, entity.getPic());
			nameText.setText(entity.getGame_name());
		}
		// The highlight follows the gallery's current selection, so the views need a refresh after
		// the selection moves, which setFocuseIndex does.
		convertView.setBackgroundResource(mFoucse && position == mGallery.getSelectedItemPosition()
				? R.color.home_item_focused : R.color.home_item_normal);
		return convertView;
	}
}
