/*
 * Draws a row of VIP type icons. The icon count is set from outside through setmVipTypeCount
 * rather than taken from a data list. getView inflates layout_viptype_item_ingame and caches its
 * ImageView in a ViewHolder tag. initializeViews picks the icon by position and greys out every
 * icon except the selected one. Both setters call notifyDataSetChanged, so the grey tint follows
 * the selection.
 */
package cn.tellanor.client.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.tellanor.client.R;

public class VipTypeAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	
	/**
	 * Starts at zero, so the list shows nothing until setmVipTypeCount is called.
	 */
	private int mVipTypeCount=0;
	private int mVipTypeSelectorPostion=0;
	
	private Context mContext;
	
	public VipTypeAdapter(Context pContext) {
		super();
		this.mContext  = pContext;
		this.layoutInflater = LayoutInflater.from(pContext);
	}

	@Override
	public int getCount() {
		return mVipTypeCount;
	}

	@Override
	public Object getItem(int position) {
		// Items are identified only by index, so the position itself is returned.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initializeViews(int position,VipTypeAdapter.ViewHolder holder) {
		mContext.getResources();

		// Position 1 uses the update icon; every other position uses the buy icon.
		int bgId = position == 1 ? R.drawable.ingame_update_svip : R.drawable.ingame_buysvip_icon;
		
		holder.vipTypeLayout.setImageResource(bgId);
		// Clearing first matters because a recycled view may still carry the grey filter from
		// another position; without this step the selected icon could stay grey.
		holder.vipTypeLayout.clearColorFilter();
		if (position != mVipTypeSelectorPostion)
		{
			// MULTIPLY with grey darkens the icon's colours to mark it as not selected.
			holder.vipTypeLayout.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);  
		}

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		  ViewHolder viewHolder;
		  if(convertView ==null){
			  convertView = layoutInflater.inflate(R.layout.layout_viptype_item_ingame, null);
			  viewHolder=new ViewHolder();	
			  viewHolder.vipTypeLayout = (ImageView) convertView.findViewById(R.id.vip_tip_root_layout);
			  convertView.setTag(viewHolder);
		  } 
		  initializeViews(position, (ViewHolder) convertView.getTag());
		
		  
	return convertView;
	}
	
	protected class ViewHolder {
		private ImageView vipTypeLayout;
	}


	// getter and setter
	public int getmVipTypeCount()
	{
		return mVipTypeCount;
	}
	public void setmVipTypeCount(int pVipTypeCount)
	{
		this.mVipTypeCount = pVipTypeCount;
		notifyDataSetChanged();
	}
	public int getmVipTypeSelectorPostion()
	{
		return mVipTypeSelectorPostion;
	}
	public void setmVipTypeSelectorPostion(int pVipTypeSelectorPostion)
	{
		this.mVipTypeSelectorPostion = pVipTypeSelectorPostion;
		notifyDataSetChanged();
	}
}
