/*
 * Holds a static table from Android key codes to gamepad flag bits, each a distinct power of two
 * so several pressed buttons can be ORed into one mask. mapKeyCode returns the event's own key
 * code, which is what this table is keyed by.
 */
package cn.tellanor.client.activities;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * 手柄按键映射：按键事件 -> 按键码，按键码 -> 按键标志位
 */
public class KeyCodeMapper {

	/**
	 * Filled once when the class loads. Codes not in the table read as 0 through
	 * SparseIntArray.get.
	 */
	public static final SparseIntArray keyActionMap = new SparseIntArray();

	static {
		// Example: up and A held together give 1 | 4096 = 4097.
		keyActionMap.put(KeyEvent.KEYCODE_DPAD_UP, 1);
		keyActionMap.put(KeyEvent.KEYCODE_DPAD_DOWN, 2);
		keyActionMap.put(KeyEvent.KEYCODE_DPAD_LEFT, 4);
		keyActionMap.put(KeyEvent.KEYCODE_DPAD_RIGHT, 8);
		keyActionMap.put(KeyEvent.KEYCODE_BUTTON_START, 16);
		// MENU shares bit 16 with START, so either key gives the same flag.
		keyActionMap.put(KeyEvent.KEYCODE_MENU, 16);
		keyActionMap.put(KeyEvent.KEYCODE_BUTTON_SELECT, 32);
		keyActionMap.put(KeyEvent.KEYCODE_BUTTON_L1, 256);
		keyActionMap.put(KeyEvent.KEYCODE_BUTTON_R1, 512);
		keyActionMap.put(KeyEvent.KEYCODE_BUTTON_A, 4096);
		keyActionMap.put(KeyEvent.KEYCODE_BUTTON_B, 8192);
		keyActionMap.put(KeyEvent.KEYCODE_BUTTON_X, 16384);
		keyActionMap.put(KeyEvent.KEYCODE_BUTTON_Y, 32768);
	}

	public static int mapKeyCode(KeyEvent event, Context context) {
		return event.getKeyCode();
	}
}
