/*
 * Thin wrapper around one Toast. The static factories build it from a string resource or a message
 * string, and callers may set gravity before showing it.
 */
package cn.tellanor.client.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	private Toast toast;

	/**
	 * Private, so instances come only from makeText or makeMessage.
	 */
	private ToastUtil(Toast toast) {
		this.toast = toast;
	}

	public static ToastUtil makeText(Context context, int resId, int duration) {
		return new ToastUtil(Toast.makeText(context, resId, duration));
	}

	public static ToastUtil makeMessage(Context context, String message, int duration) {
		return new ToastUtil(Toast.makeText(context, message, duration));
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void show() {
		toast.show();
	}
}
