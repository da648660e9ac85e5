/*
 * Feeds a Gallery with screenshot views that setmPicArray builds once: one fixed-size ImageView
 * per picture, loaded through FinalBitmap, plus a trailing 1x1 blank item. getView returns these
 * stored views rather than reusing convertView, and the focus flag switches every picture between
 * a plain look and a padded, coloured frame. getmPicBitmaps reads back whatever the image views
 * hold at that moment, in the same order as getCount.
 */
package cn.tellanor.client.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import cn.tellanor.client.entity.GameDetailPicEntity;

/**
 * 游戏详情截图 Gallery Adapter，最后一项是占焦点用的空白项
 */
public class GameDetailImageAdapter extends BaseAdapter {

	private Context context;
	private FinalBitmap finalBitmap;
	private List<GameDetailPicEntity> mPicArray = new ArrayList<GameDetailPicEntity>();
	/**
	 * Built in the same order as mPicArray, so index i shows mPicArray.get(i).
	 */
	private List<ImageView> picViews = new ArrayList<ImageView>();
	private boolean focus = false;

	public GameDetailImageAdapter(Context context) {
		this.context = context;
		finalBitmap = FinalBitmap.create(context);
	}

	public List<GameDetailPicEntity> getmPicArray() {
		return mPicArray;
	}

	public void setmPicArray(List<GameDetailPicEntity> picArray) {
		// A null list becomes empty, so getCount is then 1, the blank item alone.
		mPicArray = picArray != null ? picArray : new ArrayList<GameDetailPicEntity>();
		picViews.clear();
		// Sizes are in dp, so at density 2.0 each view is 400 by 224 pixels.
		float density = context.getResources().getDisplayMetrics().density;
		for (GameDetailPicEntity pic : mPicArray) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					(int) (200 * density), (int) (112 * density)));
			finalBitmap.display(imageView, pic.getPic_file());
			picViews.add(imageView);
		}
		notifyDataSetChanged();
	}

	public List<Bitmap> getmPicBitmaps() {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (ImageView imageView : picViews) {
			Drawable drawable = imageView.getDrawable();
			// A view with no drawable, or one that is not a BitmapDrawable, adds null so positions
			// stay aligned with the views.
			bitmaps.add(drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable)
					.getBitmap() : null);
		}
		// The extra null stands for the blank last item, so the list size matches getCount.
		bitmaps.add(null);
		return bitmaps;
	}

	public void setFoucse(boolean focus) {
		this.focus = focus;
		notifyDataSetChanged();
	}

	public void showFoucse() {
		setFoucse(true);
	}

	@Override
	public int getCount() {
		return mPicArray.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < mPicArray.size() ? mPicArray.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The blank item sits at index mPicArray.size(); with three pictures, position 3 gets the
		// 1x1 view.
		if (position == mPicArray.size()) {
			View holder = new View(context);
			holder.setLayoutParams(new Gallery.LayoutParams(1, 1));
			return holder;
		}
		// Returns the same stored view every time and ignores convertView.
		ImageView imageView = picViews.get(position);
		// With focus on, 4 pixels of padding show the opaque background colour as a frame; with
		// focus off, the background is fully transparent.
		int padding = focus ? 4 : 0;
		imageView.setPadding(padding, padding, padding, padding);
		imageView.setBackgroundColor(focus ? 0xFFFFA500 : 0x00000000);
		return imageView;
	}
}
