/*
 * Base for controller-aware screens. A connectivity receiver is registered in onCreate and removed
 * in onDestroy; it keeps networkType current. Every key down and key up goes through handleKey.
 * Joystick motion is turned into angle, power and direction for listeners that subclasses supply.
 * The listener factories are called once, in onCreate, so a listener a subclass creates later is
 * never picked up.
 */
package cn.tellanor.client.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import cn.tellanor.client.utils.AppUtils;
import cn.tellanor.client.utils.NetworkType;
import cn.tellanor.client.utils.iSwitchNetwork;
import cn.tellanor.client.view.JoystickView;

/**
 * 手柄按键、摇杆与网络状态的基类
 */
public class BaseFragmentActivity extends FragmentActivity implements iSwitchNetwork {

	/**
	 * Last network type seen; refreshed on every connectivity broadcast.
	 */
	protected NetworkType networkType;
	private JoystickView.OnJoystickMoveListener leftJoystick, rightJoystick;

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkType oldType = networkType;
			networkType = AppUtils.getNetworkType(BaseFragmentActivity.this);
			// onNetworkChanged runs on every broadcast, but onSwitch runs only when the type
			// differs from the previous value.
			onNetworkChanged();
			if (oldType != networkType) {
				onSwitch();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		networkType = AppUtils.getNetworkType(this);
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Listeners are fetched for player 0 only; a null from a factory makes moveJoystick ignore
		// that stick.
		leftJoystick = LeftJoyStickListener(0);
		rightJoystick = RightJoyStickListener(0);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(networkReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handleKey runs for both presses and releases; when it returns true, the framework's
		// default handling is skipped.
		return handleKey(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return handleKey(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	/**
	 * 按键派发器，子类重写
	 */
	public boolean handleKey(int keyCode, KeyEvent event) {
		int code = KeyCodeMapper.mapKeyCode(event, this);
		onKeyCode(code);
		onKeyAction(code, event.getAction());
		// Only a release whose mapped action is 32768 calls onYUp and is consumed; every other key
		// falls through after the hooks run.
		if (event.getAction() == KeyEvent.ACTION_UP && KeyCodeMapper.keyActionMap.get(code) == 32768) {
			onYUp(32768);
			return true;
		}
		return false;
	}

	public void onKeyCode(int keyCode) {
	}

	public void onKeyAction(int keyCode, int keyAction) {
	}

	public void onYUp(int keyState) {
	}

	@Override
	public void onNetworkChanged() {
	}

	@Override
	public void onSwitch() {
	}

	/**
	 * 回到设备主屏幕
	 */
	public void goHome() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public JoystickView.OnJoystickMoveListener LeftJoyStickListener(int playerIndex) {
		return null;
	}

	public JoystickView.OnJoystickMoveListener RightJoyStickListener(int playerIndex) {
		return null;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		// Only joystick-source moves are consumed: the left stick reads AXIS_X/AXIS_Y and the
		// right stick reads AXIS_Z/AXIS_RZ.
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
				&& event.getAction() == MotionEvent.ACTION_MOVE) {
			moveJoystick(leftJoystick, event.getAxisValue(MotionEvent.AXIS_X), event.getAxisValue(MotionEvent.AXIS_Y));
			moveJoystick(rightJoystick, event.getAxisValue(MotionEvent.AXIS_Z), event.getAxisValue(MotionEvent.AXIS_RZ));
			return true;
		}
		return super.onGenericMotionEvent(event);
	}

	// 角度以正上方为 0 度顺时针计算，力度 0..100，方向 0 为居中，1..8 从上方顺时针
	private void moveJoystick(JoystickView.OnJoystickMoveListener listener, float x, float y) {
		if (listener == null) {
			return;
		}
		// Magnitude is scaled to 0..100 and capped, because a full diagonal reaches hypot(1, 1) ≈
		// 1.41, i.e. 141.
		int power = (int) Math.min(100, Math.round(Math.hypot(x, y) * 100));
		// Y is negated because the axis grows downward, so angles run clockwise from up: up (0,
		// -1) gives 0, right gives 90, down gives 180, left gives -90, which is wrapped to 270.
		int angle = (int) Math.round(Math.toDegrees(Math.atan2(x, -y)));
		if (angle < 0) {
			angle += 360;
		}
		// Each direction covers 45 degrees centred on its axis: 0..22 gives 1, 23..67 gives 2, 90
		// gives 3, 337 gives 8, and 338 gives (360/45)%8 = 0, so 1 again.
		int direction = power == 0 ? 0 : 1 + ((angle + 22) / 45) % 8;
		listener.onValueChanged(angle, power, direction);
	}
}
