/*
 * Turns session outcomes into UI on the given activity: a ready game intent is launched, a queue
 * result opens the line-up screen, and an error is toasted.
 */
package cn.tellanor.client.activities;

import android.content.Intent;
import android.widget.Toast;
import cn.tellanor.client.utils.ToastUtil;

/**
 * 游戏会话的结果, 在详情界面上报告
 */
public class SessionCallback {
	private BaseActivity activity;

	public SessionCallback(BaseActivity activity) {
		this.activity = activity;
	}

	public void onStarted(Intent gameIntent) {
		activity.startActivity(gameIntent);
	}

	/**
	 * The position is not passed to the screen here; it shows whatever LineUpActivity.setPosition
	 * last stored.
	 */
	public void onQueued(int position) {
		activity.startActivity(new Intent(activity, LineUpActivity.class));
	}

	public void onError(String message) {
		ToastUtil.makeMessage(activity, message, Toast.LENGTH_LONG).show();
	}
}
