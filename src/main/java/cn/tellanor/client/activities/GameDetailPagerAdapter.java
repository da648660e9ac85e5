/*
 * Pages the detail activity's two prebuilt views: description at 0 and ranking at 1. Calling
 * setCount(1) drops the ranking page.
 */
package cn.tellanor.client.activities;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class GameDetailPagerAdapter extends PagerAdapter {

	private GameDetailActivity activity;
	private int count = 2;

	public GameDetailPagerAdapter(GameDetailActivity activity) {
		this.activity = activity;
	}

	public void setCount(int count) {
		this.count = count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = position == 0 ? activity.descriptionView : activity.topRankView;
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE for the ranking view when count falls below 2 makes notifyDataSetChanged
		// remove that page; every other page is kept in place.
		return object == activity.topRankView && count < 2 ? POSITION_NONE : POSITION_UNCHANGED;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The pages are the views themselves, so identity is the match.
		return view == object;
	}
}
