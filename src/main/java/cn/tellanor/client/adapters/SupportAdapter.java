/*
 * Fills a list of supported-hardware pictures. The constructor flag picks either the game pad
 * drawable array or the device drawable array, and getView shows the entry at each position in the
 * support_icon ImageView. Items carry no data beyond their position.
 */
package cn.tellanor.client.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tellanor.client.R;

public class SupportAdapter extends BaseAdapter{

	
	private int[] deviceArray = {R.drawable.box_1, R.drawable.box_2, R.drawable.box_3, R.drawable.box_4, R.drawable.box_5, R.drawable.box_01, R.drawable.box_6, R.drawable.box_7,
			R.drawable.tv_1, R.drawable.tv_2};
	private int[] gamePadArray = {R.drawable.game_pad1, R.drawable.game_pad2, R.drawable.game_pad3, R.drawable.game_pad4, R.drawable.game_pad5, R.drawable.game_pad6,
			R.drawable.game_pad7, R.drawable.game_pad8,R.drawable.game_pad9, R.drawable.game_pad10};
	
	private Context mContext;
	private int[] mData;
	
	/**
	 * Read only in the constructor, so changing the arrays later does not change which set is
	 * shown.
	 */
	private boolean isGamePad = true;
	
	
	public SupportAdapter(Context context, boolean isGamePad) {
		this.mContext = context;
		this.isGamePad = isGamePad;
		if(this.isGamePad) {
			mData = gamePadArray;
		} else {
			mData = deviceArray;
		}
	}
	
	@Override
	public int getCount() {
		return mData.length;
	}

	public int[] getDeviceArray() {
		return deviceArray;
	}

	public int[] getGamePadArray() {
		return gamePadArray;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = View.inflate(mContext, R.layout.layout_support_item, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.support_icon);
		imageView.setImageResource(mData[position]);
		return view;
	}

	public void setDeviceArray(int[] deviceArray) {
		// Replaces only this field. mData keeps pointing at the array picked in the constructor,
		// so the count and images shown stay the same.
		this.deviceArray = deviceArray;
	}

	public void setGamePadArray(int[] gamePadArray) {
		this.gamePadArray = gamePadArray;
	}

}
