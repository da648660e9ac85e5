/*
 * Loads the player's saves for the game named by the gameid extra and lists each by name and save
 * time. Tapping one writes its save and serial ids into the shared GameActivity game info. It then
 * returns RESULT_OK with an is_host extra, so the caller reads the choice from both places. The
 * title text and the on-sale count line come from intent extras.
 */
package cn.tellanor.client.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import cn.tellanor.client.R;
import cn.tellanor.client.utils.CommonUtils;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

/**
 * 存档管理：选择一个存档开始游戏
 */
public class SaveActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Filled by Gson by field name, so the field names must match the reply's JSON keys.
	 */
	static class Save {
		int save_id;
		int serial_id;
		String name;
		/**
		 * Multiplied by 1000 before formatting, so it is taken as seconds.
		 */
		long time;
		boolean is_host;
	}

	static class SaveList {
		List<Save> saves;
	}

	/**
	 * Replaced by the parsed list. Its order matches the adapter rows, so a tapped position picks
	 * the same save.
	 */
	private List<Save> saves = new ArrayList<Save>();
	private ListView saveListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save);
		Intent intent = getIntent();
		int saleSaveCount = intent.getIntExtra("sale_save_count", 0);
		((TextView) findViewById(R.id.save_title_tv)).setText(String.format(
				getString(R.string.save_title), intent.getStringExtra("game_info")));
		TextView saleText = (TextView) findViewById(R.id.save_sale_tv);
		saleText.setText(String.format(getString(R.string.save_onsale_lab), saleSaveCount));
		// Made visible when at least one save is on sale or to_save_market is set; otherwise it
		// keeps the visibility set in the layout.
		if (saleSaveCount > 0 || intent.getBooleanExtra("to_save_market", false)) {
			saleText.setVisibility(View.VISIBLE);
		}
		saveListView = (ListView) findViewById(R.id.save_list);
		saveListView.setOnItemClickListener(this);

		UserSession userSession = UserSession.getInstance(this);
		AjaxParams params = new AjaxParams();
		params.put("m", "GameSave");
		params.put("a", "list");
		params.put("deviceid", userSession.getDeviceId());
		params.put("logintoken", userSession.getLoginToken());
		params.put("gameid", intent.getStringExtra("gameid"));
		new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params,
				true, new IResponseListener() {

					@Override
					public void onSuccess(String result) {
						saves = new Gson().fromJson(result, SaveList.class).saves;
						List<String> names = new ArrayList<String>();
						for (Save save : saves) {
							// Example: a save named A with time 60 is shown as A, two spaces, then
							// the date for 60000 ms.
							names.add(save.name + "  " + CommonUtils.formatDate(save.time * 1000L));
						}
						saveListView.setAdapter(new ArrayAdapter<String>(
								SaveActivity.this,
								android.R.layout.simple_list_item_1, names));
					}

					@Override
					public void onFail(int errorNo, String strMsg) {
						ToastUtil.makeMessage(SaveActivity.this, strMsg, Toast.LENGTH_LONG).show();
					}
				}).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Save save = saves.get(position);
		GameActivity.m_GameInfo.save_id = save.save_id;
		GameActivity.m_GameInfo.serial_id = save.serial_id;
		// is_host travels in the result intent, while the ids travel through the shared game info
		// set above.
		setResult(RESULT_OK, new Intent().putExtra("is_host", save.is_host));
		finish();
	}
}
