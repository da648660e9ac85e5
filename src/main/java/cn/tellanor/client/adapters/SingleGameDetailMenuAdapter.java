/*
 * Supplies the rows of a text menu list from a string array. Each row's layout is inflated only
 * when no recycled view is given, and its TextView is cached in a ViewHolder kept as the row's
 * tag. getView passes each label to initializeViews, which adds the session nickname to the first
 * row and, on TV devices, replaces the last row's text with the about string. setObjects swaps in
 * a new array and refreshes the list.
 */
package cn.tellanor.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.tellanor.client.R;
import cn.tellanor.client.utils.AppUtils;
import cn.tellanor.client.utils.UserSession;

/**
 * 
 *	图菜单ListView 子项 Adapter
 *
 */
public class SingleGameDetailMenuAdapter extends BaseAdapter{

	private Context context;
	private LayoutInflater layoutInflater;
	private String[] objects = new String[0];
	
	public SingleGameDetailMenuAdapter(Context context,String[] objects){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		this.objects = objects;
	}
	
	@Override
	public int getCount() {
		return objects.length;
	}
	
	public String[] getObjects() {
		return objects;
	}

	@Override
	public String getItem(int position) {
		return objects[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		  if(convertView ==null){
			  convertView = layoutInflater.inflate(R.layout.layout_single_gamedetail_menu_item, null);
			  // The holder is stored as the tag so a recycled convertView skips findViewById;
			  // getView always casts the tag back, so every inflated row needs one here.
			  convertView.setTag(new ViewHolder(this, convertView));
		  }
		  initializeViews(getItem(position), (ViewHolder) convertView.getTag(),position);
		  
		  return convertView;
	}

	public void setObjects(String[] objects) {
		this.objects = objects;
		notifyDataSetChanged();
	}

	/**
	 * For example, first label "Start" with nickname "abc" becomes "Start(abc)", and an empty
	 * nickname leaves it as is. With a single item, position 0 takes the first branch, so the
	 * about text is never applied.
	 */
	private void initializeViews(String object, ViewHolder holder,int position) {
		  if (position == 0) {
			  String uname = UserSession.getInstance(context).getNickname();
			  object += "".equals(uname) ? "" : ("(" + uname + ")");
		  }else if (position == objects.length - 1 && AppUtils.isTvDevice(context)) {
			  object = context.getString(R.string.about);
		  }
		  holder.menuItemTv.setText(object);
	}

	protected class ViewHolder {
	    final SingleGameDetailMenuAdapter adapter;
	    TextView menuItemTv;
	  public ViewHolder(SingleGameDetailMenuAdapter adapter, View view) {
	      this.adapter = adapter;
	      menuItemTv = (TextView) view.findViewById(R.id.menu_item_tv);
	      
	    }
	}
}
