/*
 * One screen for two lists. isRank picks the ranking request or the history request; they differ
 * in action name and in the name of the game id parameter. rankRows (Gson) or historyRows
 * (org.json) turns the reply into display strings, and showRows lists them. A failed request or a
 * JSONException shows the empty text instead.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.TopRankListEntity;
import cn.tellanor.client.utils.CommonUtils;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

/**
 * 玩家战绩，或（IS_RANK_KEY 为 true 时）游戏排行榜
 */
public class HistoryRecordsActivity extends BaseActivity {
	/**
	 * Boolean intent extra that switches the screen into ranking mode.
	 */
	public static String IS_RANK_KEY = "is_rank";

	private TextView titleText, emptyText;
	private ListView listView;
	private boolean isRank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_records);
		titleText = (TextView) findViewById(R.id.history_title_tv);
		emptyText = (TextView) findViewById(R.id.history_empty_tv);
		listView = (ListView) findViewById(R.id.history_list);
		isRank = getIntent().getBooleanExtra(IS_RANK_KEY, false);
		String gameName = getIntent().getStringExtra("game_name");
		// Ranking uses a fixed title; history appends the game name after a space when one is
		// passed.
		titleText.setText(isRank ? getString(R.string.phb_sort)
				: getString(R.string.player_battle_record) + (gameName == null ? "" : " " + gameName));
		UserSession session = UserSession.getInstance(this);
		AjaxParams params = new AjaxParams();
		params.put("m", "RankList");
		params.put("a", isRank ? "get_ranklist_by_game_id" : "history");
		params.put("deviceid", session.getDeviceId());
		params.put("logintoken", session.getLoginToken());
		// Both modes read the gameId extra, but send it as game_id for ranking and gameid for
		// history.
		params.put(isRank ? "game_id" : "gameid", getIntent().getStringExtra("gameId"));
		new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params, true,
				new IResponseListener() {

					@Override
					public void onSuccess(String result) {
						try {
							// Only JSONException is caught; historyRows can throw it, while
							// rankRows parses with Gson.
							showRows(isRank ? rankRows(result) : historyRows(result));
						} catch (JSONException e) {
							showRows(new ArrayList<String>());
						}
					}

					@Override
					public void onFail(int errorNo, String strMsg) {
						ToastUtil.makeMessage(HistoryRecordsActivity.this, strMsg,
								Toast.LENGTH_SHORT).show();
						showRows(new ArrayList<String>());
					}
				}).execute();
	}

	private List<String> rankRows(String result) {
		List<String> rows = new ArrayList<String>();
		TopRankListEntity entity = new Gson().fromJson(result, TopRankListEntity.class);
		for (TopRankListEntity.RankListItem item : entity.getList()) {
			// Total play time is divided by 3600 and truncated; for example, 7199 gives 1 and 7200
			// gives 2.
			rows.add(getString(R.string.rank_row, item.getPosition(), item.getNickname(),
					item.getLevel(), (int) (item.getAll_total_play_time() / 3600)));
		}
		return rows;
	}

	private List<String> historyRows(String result) throws JSONException {
		List<String> rows = new ArrayList<String>();
		JSONArray list = new JSONObject(result).getJSONArray("list");
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			// Missing fields do not throw, because optString and optLong supply defaults; time is
			// multiplied by 1000 before formatting, so 1500 becomes 1500000.
			rows.add(getString(R.string.history_row, item.optString("game_name"),
					CommonUtils.formatDate(item.optLong("time") * 1000L), item.optString("result")));
		}
		return rows;
	}

	private void showRows(List<String> rows) {
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_list_row, rows));
		// The empty view makes the list show emptyText whenever rows is empty, such as after any
		// failure.
		listView.setEmptyView(emptyText);
	}
}
