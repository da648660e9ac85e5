/*
 * Handles the reply to a last-save request. On result code 0 it copies the latest save and serial
 * ids into the shared GameActivity game info. It then resumes the detail activity's start sequence
 * with the flags and ids it was built with. Any other code shows the server's message and stops.
 */
package cn.tellanor.client.activities;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.ToastUtil;

/**
 * last_save 的回复：记下最近的存档后继续开始游戏
 */
public class LastSaveResponseListener implements HttpRequestTask.HttpResponseListener {
	private SingleGameDetailActivity activity;
	private boolean free, joinRoom, isHost;
	private String saveId, serialId;

	public LastSaveResponseListener(SingleGameDetailActivity activity, boolean free,
			boolean joinRoom, String saveId, String serialId, boolean isHost) {
		this.activity = activity;
		this.free = free;
		this.joinRoom = joinRoom;
		this.saveId = saveId;
		this.serialId = serialId;
		this.isHost = isHost;
	}

	@Override
	public void onSucceed(String result) {
		try {
			JSONObject object = new JSONObject(result);
			// Only a code of exactly 0 continues; "exp" carries the text to show otherwise.
			if (object.getInt("c") != 0) {
				ToastUtil.makeMessage(activity, object.optString("exp"), Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject data = object.optJSONObject("data");
			// A missing data object or key stores -1, so a reply with no save overwrites any
			// earlier id instead of keeping it.
			GameActivity.m_GameInfo.save_id = data == null ? -1 : data.optInt("save_id", -1);
			GameActivity.m_GameInfo.serial_id = data == null ? -1 : data.optInt("serial_id", -1);
			activity.checkAndStartGame(2, free, joinRoom, saveId, serialId, isHost);
		} catch (JSONException e) {
		}
	}
}
