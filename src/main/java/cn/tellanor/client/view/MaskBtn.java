/*
 * Button that can paint a translucent dark overlay over itself. showMask sets a flag and requests
 * a redraw, and onDraw paints the overlay across the full bounds after the normal button drawing.
 */
package cn.tellanor.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 带锁定遮罩的按钮：遮罩显示时按钮上覆盖一层半透明深灰色。
 */
public class MaskBtn extends Button {

	private boolean showMask = false;
	private Paint maskPaint = new Paint();

	{
		// An alpha of 0xAA is 170 of 255, about 67% opaque.
		maskPaint.setColor(0xAA333333);
	}

	public MaskBtn(Context context) {
		super(context);
	}

	public MaskBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaskBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void showMask(boolean show) {
		showMask = show;
		invalidate();
	}

	public boolean isShowMask() {
		return showMask;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The button is drawn first so the mask covers both its text and its background.
		super.onDraw(canvas);
		if (showMask) {
			canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
		}
	}
}
