/*
 * List of game names for one category, fetched from the server as soon as the view is constructed.
 * The request uses the session's device id and token plus the chosen category id, and shows a
 * progress dialog. On success the games are kept in a list that runs parallel to the adapter rows.
 * A tap on row i opens the detail screen for game i, and failures appear as a toast.
 */
package cn.tellanor.client.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import cn.tellanor.client.activities.GameDetailActivity;
import cn.tellanor.client.entity.CategoryEntity;
import cn.tellanor.client.entity.GameDetailEntity;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

/**
 * 某一分类的游戏列表，点击打开游戏详情
 */
public class GameListView extends ListView {

	/**
	 * Index-aligned with the adapter's rows; both are filled only in onSuccess.
	 */
	private final List<GameDetailEntity> games = new ArrayList<GameDetailEntity>();
	private final ArrayAdapter<String> adapter;

	public GameListView(final Context context, List<CategoryEntity> categories, int position) {
		super(context);
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		setAdapter(adapter);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Intent intent = new Intent(context, GameDetailActivity.class);
				// The row index looks up the entity directly; the id is passed as a string extra
				// named gameid.
				intent.putExtra("gameid", String.valueOf(games.get(index).getGame_id()));
				context.startActivity(intent);
			}
		});

		UserSession session = UserSession.getInstance(context);
		AjaxParams params = new AjaxParams();
		params.put("m", "GameList");
		params.put("a", "game_list");
		params.put("deviceid", session.getDeviceId());
		params.put("logintoken", session.getLoginToken());
		// position must be a valid index into categories, or get throws before any request is
		// sent.
		params.put("cat_id", String.valueOf(categories.get(position).getCat_id()));
		new HttpRequestTask(context, ConStantUrl.getInstance(context).getServerUrl(), params, true,
				new IResponseListener() {
					@Override
					public void onSuccess(String data) {
						// data is the envelope's data text, an object whose "games" array is
						// parsed into entities.
						games.addAll(JSON.parseArray(JSON.parseObject(data).getString("games"), GameDetailEntity.class));
						for (GameDetailEntity game : games) {
							adapter.add(game.getGame_name());
						}
					}

					@Override
					public void onFail(int errorNo, String msg) {
						// msg is the server's exp text, or the exception text for network and
						// parse failures.
						ToastUtil.makeMessage(context, msg, Toast.LENGTH_SHORT).show();
					}
				}).execute();
	}
}
