/*
 * Requests the running game sessions from the server once, when created. Each session is shown as
 * one formatted text row with the game name, nickname and room.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import cn.tellanor.client.R;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

/**
 * 围观：正在进行的游戏房间列表
 */
public class OnLookerListActivity extends BaseActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_looker_list);
		listView = (ListView) findViewById(R.id.on_looker_list);
		// Set before the request, so the empty view shows while the reply is pending and stays if
		// no rows come back.
		listView.setEmptyView(findViewById(R.id.on_looker_empty_tv));
		UserSession session = UserSession.getInstance(this);
		AjaxParams params = new AjaxParams();
		params.put("m", "Game");
		params.put("a", "sessions");
		params.put("deviceid", session.getDeviceId());
		params.put("logintoken", session.getLoginToken());
		// Runs only from onCreate, so the list is not refreshed while the screen stays open.
		new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params, true,
				new IResponseListener() {

					@Override
					public void onSuccess(String result) {
						List<String> rows = new ArrayList<String>();
						try {
							// A parse error stops the loop but keeps the rows already collected.
							// The adapter is still set below, so a reply with no readable sessions
							// shows the empty view.
							JSONArray sessions = new JSONObject(result).getJSONArray("sessions");
							for (int i = 0; i < sessions.length(); i++) {
								JSONObject item = sessions.getJSONObject(i);
								// optString yields an empty string for a missing field, so the row
								// is still added.
								rows.add(getString(R.string.on_looker_row, item.optString("game_name"),
										item.optString("nickname"), item.optString("room")));
							}
						} catch (JSONException e) {
						}
						listView.setAdapter(new ArrayAdapter<String>(OnLookerListActivity.this,
								R.layout.layout_list_row, rows));
					}

					@Override
					public void onFail(int errorNo, String strMsg) {
						// A failed request leaves the list without an adapter, showing only the
						// empty view and this message.
						ToastUtil.makeMessage(OnLookerListActivity.this, strMsg,
								Toast.LENGTH_SHORT).show();
					}
				}).execute();
	}
}
