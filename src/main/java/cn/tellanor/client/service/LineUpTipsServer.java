/*
 * Polls the server while the user waits in a game queue. Each start cancels any pending poll and
 * asks at once. While the reply carries a queue position, it updates LineUpActivity and asks again
 * 3 seconds later. A reply without a position means a slot is ready: the queue screen is closed,
 * the game screen is opened from the reply, and the service stops. A failed request shows the
 * message, closes the queue screen and stops the service.
 */
package cn.tellanor.client.service;

import net.tsz.afinal.http.AjaxParams;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;
import cn.tellanor.client.activities.LineUpActivity;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.GameSessionManager;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 排队服务: 定时查询排队位置, 轮到时打开游戏画面并停止
 */
public class LineUpTipsServer extends Service {
	/**
	 * Milliseconds between queue polls.
	 */
	private static final int POLL_INTERVAL = 3000;

	/**
	 * Created while the service object is built on the main thread, so delayed polls are posted to
	 * and run on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			requestQueue();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Dropping a pending poll first keeps a repeated start from running two poll chains side
		// by side.
		handler.removeCallbacks(pollTask);
		requestQueue();
		// Not sticky: if the process is killed, the system does not restart the service, so
		// polling ends with the process.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Removes the queued poll so that no new request is scheduled after the service is
		// destroyed.
		handler.removeCallbacks(pollTask);
		super.onDestroy();
	}

	private void requestQueue() {
		UserSession session = UserSession.getInstance(this);
		AjaxParams params = new AjaxParams();
		params.put("m", "Game");
		params.put("a", "queue");
		params.put("deviceid", session.getDeviceId());
		params.put("logintoken", session.getLoginToken());
		// The game ID is read from LineUpActivity's static field, which GameSessionManager sets
		// before it starts this service.
		params.put("gameid", "" + LineUpActivity.lineUpGameId);
		new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params, false,
				new IResponseListener() {

					@Override
					public void onSuccess(String data) {
						JSONObject reply = JSON.parseObject(data);
						if (reply.containsKey("queue")) {
							LineUpActivity.setPosition(reply.getIntValue("queue"));
							handler.postDelayed(pollTask, POLL_INTERVAL);
						} else {
							LineUpActivity.close();
							Intent game = GameSessionManager.getInstance().gameIntent(LineUpTipsServer.this, reply);
							// Needed because the activity is started from a service context, which
							// has no task of its own.
							game.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(game);
							stopSelf();
						}
					}

					@Override
					public void onFail(int errorNo, String msg) {
						ToastUtil.makeMessage(LineUpTipsServer.this, msg, Toast.LENGTH_LONG).show();
						LineUpActivity.close();
						stopSelf();
					}
				}).execute();
	}
}
