/*
 * Handles the raw reply to the game info request. When c is 0, data is mapped into the static
 * SingleGameDetailActivity.gameDetail and the activity fills its views; otherwise exp is toasted
 * and the screen closes.
 */
package cn.tellanor.client.activities;

import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import cn.tellanor.client.entity.GameDetailEntity;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.ToastUtil;

/**
 * game_info_ex 的回复：解析游戏详情并刷新单机详情页，失败时提示并关闭
 */
public class GameInfoResponseListener implements HttpRequestTask.HttpResponseListener {
	private SingleGameDetailActivity activity;

	public GameInfoResponseListener(SingleGameDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSucceed(String result) {
		try {
			JSONObject object = new JSONObject(result);
			if (object.getInt("c") == 0) {
				// The static field is assigned before populateViews runs.
				SingleGameDetailActivity.gameDetail = new Gson().fromJson(
						object.getJSONObject("data").toString(), GameDetailEntity.class);
				activity.populateViews();
			} else {
				ToastUtil.makeMessage(activity, object.optString("exp"), Toast.LENGTH_LONG).show();
				activity.finish();
			}
		} catch (JSONException e) {
			// A reply that is not JSON, or that lacks c or data, closes the screen with no
			// message.
			activity.finish();
		}
	}
}
