/*
 * Process-wide helper for cloud game sessions. All requests carry the module, action, device ID
 * and login token and go through HttpRequestTask to the server from ConStantUrl, with replies
 * parsed by fastjson. startGame either queues, handing the wait to LineUpTipsServer, or builds the
 * game screen intent with gameIntent, which also saves it in UserSession for resumeGame. Joining a
 * room takes two steps: joinRoom keeps the room code, and a later startGame with joinRoom true
 * sends it.
 */
package cn.tellanor.client.utils;

import net.tsz.afinal.http.AjaxParams;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.net.URISyntaxException;

import cn.tellanor.client.R;
import cn.tellanor.client.activities.GameActivity;
import cn.tellanor.client.activities.LineUpActivity;
import cn.tellanor.client.activities.MainActivityN;
import cn.tellanor.client.activities.SessionCallback;
import cn.tellanor.client.activities.SingleGameDetailActivity;
import cn.tellanor.client.activities.TellanorApplication;
import cn.tellanor.client.entity.UserInfoEntity;
import cn.tellanor.client.service.LineUpTipsServer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 云游戏会话: 向平台申请会话, 排队, 打开游戏画面; 以及开始前的各项检查
 */
public class GameSessionManager {

	public interface OnServerReadyListener {
		void onServerReady(boolean suc);
	}

	public interface OnFreeTrialListener {
		void onFreeTrial(boolean suc);
	}

	public interface OnSaveResultListener {
		void onResult(boolean suc);
	}

	public interface OnJoinRoomListener {
		void onJoinRoom(String serverIp, int serverPort, String pass2, String serial_id, String save_id);
	}

	private static GameSessionManager instance;

	/**
	 * Kept in memory only; nothing here reads or writes the auto-reconnect value in UserSession.
	 */
	private boolean autoReconnect;
	/**
	 * Room code from the last successful joinRoom; startGame sends it only when joinRoom is true.
	 */
	private String room;

	public static synchronized GameSessionManager getInstance() {
		if (instance == null) {
			instance = new GameSessionManager();
		}
		return instance;
	}

	private static Context context() {
		// Uses the application instance, so these calls need no caller context.
		return TellanorApplication.getInstance();
	}

	private static AjaxParams params(String m, String a) {
		UserSession session = UserSession.getInstance(context());
		AjaxParams params = new AjaxParams();
		params.put("m", m);
		params.put("a", a);
		params.put("deviceid", session.getDeviceId());
		params.put("logintoken", session.getLoginToken());
		return params;
	}

	private static void request(Context ctx, AjaxParams params, boolean showProgress, IResponseListener listener) {
		// showProgress is passed on to HttpRequestTask; only startGame asks for it.
		new HttpRequestTask(ctx, ConStantUrl.getInstance(ctx).getServerUrl(), params, showProgress, listener).execute();
	}

	private static void showError(String msg) {
		ToastUtil.makeMessage(context(), msg, Toast.LENGTH_LONG).show();
	}

	public void startGame(final String gameName, int[] serverIds, final int gameId, int packId,
			GameActivity.GameMode gameMode, GameActivity.ControlMode controlMode, int netMode, int saveId,
			int serialId, UserSession session, final SessionCallback callback, final Activity activity,
			boolean joinRoom, String roomSaveId, String roomSerialId) {
		AjaxParams params = params("Game", "start");
		params.put("gameid", "" + gameId);
		// Only the first entry of serverIds is sent, so the array must hold at least one element.
		params.put("server_id", "" + serverIds[0]);
		params.put("mode", "" + gameMode.value);
		// When joining, the room's save and serial IDs replace the caller's own unless they are
		// null. For example, joinRoom true with roomSaveId "17" sends 17, while a null roomSaveId
		// falls back to saveId.
		params.put("save_id", joinRoom && roomSaveId != null ? roomSaveId : "" + saveId);
		params.put("serial_id", joinRoom && roomSerialId != null ? roomSerialId : "" + serialId);
		params.put("join", joinRoom ? "1" : "0");
		params.put("room", joinRoom ? room : "");
		// Reads the payment type from GameActivity's static game info, which must be set before
		// this call.
		params.put("payment_type", "" + GameActivity.m_GameInfo.payment_type);
		request(activity, params, true, new IResponseListener() {

			@Override
			public void onSuccess(String data) {
				JSONObject reply = JSON.parseObject(data);
				// Both main-screen flags are raised for either outcome, so the played list and
				// user data reload.
				MainActivityN.needReloadPlayed = true;
				MainActivityN.needRefreshUser = true;
				// A queue key means there is no slot yet. The game ID, name and position go into
				// LineUpActivity's static fields, LineUpTipsServer starts polling, and the caller
				// learns the position. Without the key, the reply already holds the stream
				// details.
				if (reply.containsKey("queue")) {
					LineUpActivity.lineUpGameId = gameId;
					LineUpActivity.lineUpGameName = gameName;
					LineUpActivity.setPosition(reply.getIntValue("queue"));
					activity.startService(new Intent(activity, LineUpTipsServer.class));
					callback.onQueued(reply.getIntValue("queue"));
				} else {
					callback.onStarted(gameIntent(activity, reply));
				}
			}

			@Override
			public void onFail(int errorNo, String msg) {
				callback.onError(msg);
			}
		});
	}

	/**
	 * 由会话的应答 (串流服务器地址和编码) 得到游戏画面的 Intent
	 */
	public Intent gameIntent(Context ctx, JSONObject reply) {
		// Reads ip, port and codec from the reply; a missing port becomes 0.
		Intent intent = new Intent(ctx, GameActivity.class);
		intent.putExtra("stream_ip", reply.getString("ip"));
		intent.putExtra("stream_port", reply.getIntValue("port"));
		intent.putExtra("codec", reply.getString("codec"));
		// The intent is saved as a URI string so that resumeGame can reopen the same stream later.
		UserSession.getInstance(ctx).setLastGame(intent.toUri(0));
		return intent;
	}

	public void startGame(int gameId, Activity activity, boolean isHost) {
		// Only opens SingleGameDetailActivity with the game ID as a string and the host flag; no
		// server request is made here.
		Intent intent = new Intent(activity, SingleGameDetailActivity.class);
		intent.putExtra("gameid", "" + gameId);
		intent.putExtra("is_host", isHost);
		activity.startActivity(intent);
	}

	public void refreshUserInfo(final IGetUserInfoCallback callback) {
		// On success, the reply replaces the player info in UserSession before the callback runs.
		// On failure, only a toast is shown and the callback is not called.
		request(context(), params("User", "info"), false, new IResponseListener() {

			@Override
			public void onSuccess(String data) {
				UserInfoEntity info = JSON.parseObject(data, UserInfoEntity.class);
				UserSession.getInstance(context()).setPlayerInfo(info);
				callback.onSuccess(info);
			}

			@Override
			public void onFail(int errorNo, String msg) {
				showError(msg);
			}
		});
	}

	public void checkServer(final OnServerReadyListener listener) {
		// Asks about the server chosen in UserSession. The state number is stored back in the
		// session, and only state 2 counts as ready. A failed request reports false.
		AjaxParams params = params("Game", "check_server");
		params.put("server_id", "" + UserSession.getInstance(context()).getSelectedServerId());
		request(context(), params, false, new IResponseListener() {

			@Override
			public void onSuccess(String data) {
				int state = JSON.parseObject(data).getIntValue("state");
				UserSession.getInstance(context()).setServerState(state);
				listener.onServerReady(state == 2);
			}

			@Override
			public void onFail(int errorNo, String msg) {
				showError(msg);
				listener.onServerReady(false);
			}
		});
	}

	public void checkFreeTrial(final OnFreeTrialListener listener) {
		// Uses the game from SingleGameDetailActivity's static gameDetail, which must already be
		// set. A missing ok flag counts as false, and so does a failed request.
		AjaxParams params = params("Game", "free_trial");
		params.put("gameid", "" + SingleGameDetailActivity.gameDetail.getGame_id());
		request(context(), params, false, new IResponseListener() {

			@Override
			public void onSuccess(String data) {
				listener.onFreeTrial(JSON.parseObject(data).getBooleanValue("ok"));
			}

			@Override
			public void onFail(int errorNo, String msg) {
				showError(msg);
				listener.onFreeTrial(false);
			}
		});
	}

	public void checkSaveResult(final OnSaveResultListener listener) {
		// Same pattern for the save result of the game in gameDetail: a missing result flag or a
		// failed request reports false.
		AjaxParams params = params("GameSave", "check_result");
		params.put("gameid", "" + SingleGameDetailActivity.gameDetail.getGame_id());
		request(context(), params, false, new IResponseListener() {

			@Override
			public void onSuccess(String data) {
				listener.onResult(JSON.parseObject(data).getBooleanValue("result"));
			}

			@Override
			public void onFail(int errorNo, String msg) {
				showError(msg);
				listener.onResult(false);
			}
		});
	}

	/**
	 * 加入其他玩家正在进行的本游戏房间
	 */
	public void joinRoom(final OnJoinRoomListener listener) {
		// Lists running sessions and joins the first one for the same game name that belongs to
		// another user, so the caller never joins their own session. If none matches, a toast says
		// so and the listener is not called.
		final String gameName = SingleGameDetailActivity.gameDetail.getGame_name();
		final String userId = UserSession.getInstance(context()).getUserId();
		request(context(), params("Game", "sessions"), false, new IResponseListener() {

			@Override
			public void onSuccess(String data) {
				JSONArray sessions = JSON.parseObject(data).getJSONArray("sessions");
				for (int i = 0; i < sessions.size(); i++) {
					if (gameName.equals(sessions.getJSONObject(i).getString("game_name"))
							&& !userId.equals(sessions.getJSONObject(i).getString("user_id"))) {
						joinRoom(sessions.getJSONObject(i).getString("room"), listener);
						return;
					}
				}
				ToastUtil.makeText(context(), R.string.session_no_room, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFail(int errorNo, String msg) {
				showError(msg);
			}
		});
	}

	/**
	 * 加入房间: 取得房间的存档, 之后以加入方式开始的会话加入这个房间
	 */
	public void joinRoom(final String room, final OnJoinRoomListener listener) {
		AjaxParams params = params("Game", "join_room");
		params.put("room", room);
		request(context(), params, false, new IResponseListener() {

			@Override
			public void onSuccess(String data) {
				JSONObject reply = JSON.parseObject(data);
				// The room is remembered only on success, and it is the requested room code, not
				// anything from the reply.
				GameSessionManager.this.room = room;
				// Passes the server address, pass2 and the room's serial and save IDs, which the
				// caller can hand back to startGame as roomSerialId and roomSaveId.
				listener.onJoinRoom(reply.getString("ip"), reply.getIntValue("port"), reply.getString("pass2"),
						reply.getString("serial_id"), reply.getString("save_id"));
			}

			@Override
			public void onFail(int errorNo, String msg) {
				showError(msg);
			}
		});
	}

	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	public boolean isAutoReconnect() {
		return autoReconnect;
	}

	public void setRunning(boolean running) {
		// The running flag lives in UserSession, not in this object.
		UserSession.getInstance(context()).setRunningGame(running);
	}

	/**
	 * 清除中断游戏的标记
	 */
	public void clearGame() {
		setRunning(false);
	}

	/**
	 * 重新打开中断的游戏 (每次中断一次)
	 */
	public void resumeGame(Activity activity) {
		// The stored intent URI is cleared even when parsing fails, so each saved game is resumed
		// at most once.
		UserSession session = UserSession.getInstance(activity);
		if (session.getLastGame() != null) {
			try {
				// parseUri rebuilds the GameActivity intent saved by gameIntent, extras included.
				activity.startActivity(Intent.parseUri(session.getLastGame(), 0));
			} catch (URISyntaxException e) {
				DebugLog.log("resumeGame: " + e);
			}
			session.setLastGame(null);
		}
	}
}
