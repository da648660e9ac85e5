/*
 * Fetches games through GameList/game_list for the category and sort passed in the intent, lists
 * their names, and opens GameDetailActivity for the clicked game. The games field is replaced by
 * the parsed reply and read by onItemClick, so list positions map straight onto its entries.
 */
package cn.tellanor.client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.GameDetailEntity;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

/**
 * 分类游戏列表（cat_id 为 0 时是全部游戏），点击进入游戏详情
 */
public class GameListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Gson target for the reply; only the games array is read.
	 */
	static class GameList {
		List<GameDetailEntity> games;
	}

	/**
	 * Empty until the reply arrives; until then the list has no adapter, so nothing can be
	 * clicked.
	 */
	private List<GameDetailEntity> games = new ArrayList<GameDetailEntity>();
	private ListView gameListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
		gameListView = (ListView) findViewById(R.id.game_list_view);
		gameListView.setOnItemClickListener(this);

		UserSession userSession = UserSession.getInstance(this);
		AjaxParams params = new AjaxParams();
		params.put("m", "GameList");
		params.put("a", "game_list");
		params.put("deviceid", userSession.getDeviceId());
		params.put("logintoken", userSession.getLoginToken());
		// Missing cat_id or sort extras are sent as "0".
		params.put("cat_id", "" + getIntent().getIntExtra("cat_id", 0));
		params.put("sort", "" + getIntent().getIntExtra("sort", 0));
		new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params,
				true, new IResponseListener() {

					@Override
					public void onSuccess(String result) {
						games = new Gson().fromJson(result, GameList.class).games;
						// Names are added in the same order as games, which keeps positions
						// aligned for onItemClick.
						List<String> names = new ArrayList<String>();
						for (GameDetailEntity game : games) {
							names.add(game.getGame_name());
						}
						gameListView.setAdapter(new ArrayAdapter<String>(
								GameListActivity.this,
								android.R.layout.simple_list_item_1, names));
					}

					@Override
					public void onFail(int errorNo, String strMsg) {
						// On failure the list never gets an adapter and stays empty.
						ToastUtil.makeMessage(GameListActivity.this, strMsg, Toast.LENGTH_LONG).show();
					}
				}).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GameDetailActivity.class);
		// The id travels as a string extra; for example, game 12 gives "12".
		intent.putExtra("gameid", "" + games.get(position).getGame_id());
		startActivity(intent);
	}
}
