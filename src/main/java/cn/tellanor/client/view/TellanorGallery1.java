/*
 * Horizontal carousel that extends the platform Gallery widget and only forwards the two usual
 * constructors to it.
 */
package cn.tellanor.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页横向轮播
 */
@SuppressWarnings("deprecation")
public class TellanorGallery1 extends Gallery {

	public TellanorGallery1(Context context) {
		super(context);
	}

	public TellanorGallery1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
