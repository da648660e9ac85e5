/*
 * Hosts a preference fragment and turns gamepad buttons into keys the preference screen
 * understands. Both key-down and key-up go through handleKey. handleKey maps the raw code with
 * KeyCodeMapper, looks up its action flag and sends a new ENTER or BACK event with the same
 * action. The input method manager is stored in a static field.
 */
package cn.tellanor.client.activities;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import cn.tellanor.client.utils.DebugLog;

public class SecretSettingsActivity extends PreferenceActivity {
	// 用户输入管理器
	public static InputMethodManager inputMethodManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Replacing into android.R.id.content lets the fragment fill the whole content area
		// without a layout of its own.
		getFragmentManager()
				.beginTransaction()
				.replace(android.R.id.content, new SecretSettingsFragment())
				.commit();
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When handleKey claims the event it is consumed, so the default handling never sees the
		// raw gamepad key.
		if (handleKey(event)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (handleKey(event)) {
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	// 将手柄按键转换为确认/返回键
	private boolean handleKey(KeyEvent event) {
		int keycode = KeyCodeMapper.mapKeyCode(event,this);
		boolean bHandle = false;
		int action = event.getAction();
		DebugLog.log("SettingsActivity.handleKey", "onKey. keycode: " + event.getKeyCode()
				+ " scancode: " + event.getScanCode());

		// Only codes in the BUTTON_A to BUTTON_MODE or BUTTON_1 to BUTTON_16 ranges are claimed;
		// such a button returns true even when its flag is neither 4096 nor 8192, so it is
		// swallowed with no effect.
		if ((keycode >= KeyEvent.KEYCODE_BUTTON_A && keycode <= KeyEvent.KEYCODE_BUTTON_MODE)
				|| (keycode >= KeyEvent.KEYCODE_BUTTON_1 && keycode <= KeyEvent.KEYCODE_BUTTON_16)) {
			bHandle = true;
			int keyFlag = KeyCodeMapper.keyActionMap.get(keycode);
			
			// Flag 4096 becomes ENTER and 8192 becomes BACK, each keeping the original action, so
			// one press gives a matching down and up pair.
			switch (keyFlag) {
			case 4096:
				if (action == KeyEvent.ACTION_DOWN) {
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_ENTER));
				} else if (action == KeyEvent.ACTION_UP) {
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_ENTER));
				}
				break;
			case 8192:
				if (action == KeyEvent.ACTION_DOWN) {
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_BACK));
				} else if (action == KeyEvent.ACTION_UP) {
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
							KeyEvent.KEYCODE_BACK));
				}
				break;
		 	}
		}
		return bHandle;
	}
	

}
