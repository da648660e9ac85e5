/*
 * Fetches the server list once, when created. Each server is shown by name, and a server whose
 * state is 1 gets the server_break_lab label. Tapping a server stores its id and state in the user
 * session and clears the ip-changed flag. The stored id is what JoinRoomActivity later reads as
 * the selected server.
 */
package cn.tellanor.client.activities;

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
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

/**
 * 选择游戏服务器
 */
public class SelectServerActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Filled by Gson by field name from each entry of the reply's servers array.
	 */
	static class Server {
		int server_id;
		String name;
		int state;
	}

	static class ServerList {
		List<Server> servers;
	}

	/**
	 * Replaced by the parsed list. Its order matches the adapter rows, so a tapped position picks
	 * the same server.
	 */
	private List<Server> servers = new ArrayList<Server>();
	private ListView serverListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_server);
		serverListView = (ListView) findViewById(R.id.select_server_list);
		serverListView.setOnItemClickListener(this);

		UserSession userSession = UserSession.getInstance(this);
		AjaxParams params = new AjaxParams();
		params.put("m", "Server");
		params.put("a", "list");
		params.put("deviceid", userSession.getDeviceId());
		params.put("logintoken", userSession.getLoginToken());
		new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params,
				true, new IResponseListener() {

					@Override
					public void onSuccess(String result) {
						servers = new Gson().fromJson(result, ServerList.class).servers;
						List<String> names = new ArrayList<String>();
						for (Server server : servers) {
							// Example: a server named S1 with state 1 is shown through
							// server_break_lab with S1 filled in; any other state shows the plain
							// name.
							names.add(server.state == 1 ? String.format(
									getString(R.string.server_break_lab), server.name)
									: server.name);
						}
						serverListView.setAdapter(new ArrayAdapter<String>(
								SelectServerActivity.this,
								android.R.layout.simple_list_item_1, names));
					}

					@Override
					public void onFail(int errorNo, String strMsg) {
						ToastUtil.makeMessage(SelectServerActivity.this, strMsg, Toast.LENGTH_LONG)
								.show();
					}
				}).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Server server = servers.get(position);
		UserSession userSession = UserSession.getInstance(this);
		userSession.setSelectedServerId(server.server_id);
		userSession.setServerState(server.state);
		// Cleared on every pick, whichever server was chosen.
		userSession.setIpChanged(false);
		// Without this extra the screen stays open after a pick: the choice is saved and the list
		// remains for another pick.
		if (getIntent().getBooleanExtra("select_server_after_back", false)) {
			finish();
		}
	}
}
