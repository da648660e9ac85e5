/*
 * Shows the game being queued for and the current queue position. The position is kept statically,
 * so setPosition works whether or not the screen exists. A live screen is refreshed at once, and
 * one created later reads the stored value in onCreate.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.widget.TextView;
import cn.tellanor.client.R;

/**
 * 排队界面: 显示排队的游戏和当前位置, 排队由 LineUpTipsServer 在后台进行
 */
public class LineUpActivity extends BaseActivity {
	public static int lineUpGameId;
	/**
	 * Read only in onCreate, so a change made after the screen opens is not shown.
	 */
	public static String lineUpGameName;
	private static int lineUpPosition;
	private static LineUpActivity instance;

	private TextView positionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_line_up);
		((TextView) findViewById(R.id.lineup_game_name)).setText(lineUpGameName);
		positionText = (TextView) findViewById(R.id.lineup_position);
		instance = this;
		showPosition();
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points here, so a newer screen that already
		// replaced it stays reachable.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void showPosition() {
		positionText.setText(getString(R.string.session_lineup_position, lineUpPosition));
	}

	public static void setPosition(int position) {
		lineUpPosition = position;
		if (instance != null) {
			instance.showPosition();
		}
	}

	/**
	 * Does nothing when no queue screen is alive.
	 */
	public static void close() {
		if (instance != null) {
			instance.finish();
		}
	}
}
