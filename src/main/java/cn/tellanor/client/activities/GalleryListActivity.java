/*
 * Full-screen picture viewer. It reads a title, a list of image URIs and a start index from the
 * intent. A Gallery adapter hands each URI to one shared FinalBitmap loader, and the start index
 * is selected after the adapter is set.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import cn.tellanor.client.R;

/**
 * 游戏截图大图浏览，从点击的那一张开始
 */
public class GalleryListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_list);
		((TextView) findViewById(R.id.gallery_title_tv)).setText(getIntent().getStringExtra("title"));
		final ArrayList<String> picList = getIntent().getStringArrayListExtra("picList");
		final FinalBitmap imageLoader = FinalBitmap.create(this);
		Gallery gallery = (Gallery) findViewById(R.id.gallery_list);
		gallery.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return picList.size();
			}

			@Override
			public String getItem(int position) {
				return picList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are ImageViews this adapter built earlier, so the cast holds. New
				// rows fill the gallery and scale with FIT_CENTER, so the whole picture shows
				// without cropping.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(GalleryListActivity.this);
					imageView.setLayoutParams(new Gallery.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				imageLoader.display(imageView, getItem(position));
				return imageView;
			}
		});
		// Selection has to follow setAdapter; the index comes from the result extra and defaults
		// to 0, the first picture.
		gallery.setSelection(getIntent().getIntExtra("result", 0));
	}
}
