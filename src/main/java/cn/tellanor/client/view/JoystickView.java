/*
 * View with no drawing or touch handling; it only declares a listener type for angle, power and
 * direction values.
 */
package cn.tellanor.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class JoystickView extends View {

	public interface OnJoystickMoveListener {
		void onValueChanged(int angle, int power, int direction);
	}

	public JoystickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
