/*
 * Shows the player's gold and a list of gold bundles loaded by the bonus_gold action. Tapping a
 * bundle runs the SMS payment for its price, then asks the server to credit it with the recharge
 * action. Both calls go through request, whose success handler branches on the action name. A
 * successful recharge replaces the cached player info and redraws the gold. Intent extras pick the
 * title, an optional deadline line and an optional game id sent with the recharge.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.tellanor.client.R;
import cn.tellanor.client.adapters.SmsRechargeAdapter;
import cn.tellanor.client.entity.BonusGoldEntity;
import cn.tellanor.client.entity.PlayerInfoEntity;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

import com.alibaba.fastjson.JSON;

import net.tsz.afinal.http.AjaxParams;

import stubs.billing.SmsBilling;

/**
 * 短信充值金币, is_Single 时为购买单款游戏前的充值, game_info 为游戏的到期日期
 */
public class RechargeableActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {
	private SmsRechargeAdapter adapter;
	private TextView goldTv, resultTv;
	/**
	 * Taken from the gameid extra and null when absent, in which case the recharge request leaves
	 * it out.
	 */
	private String gameId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rechargeable);
		gameId = getIntent().getStringExtra("gameid");
		((TextView) findViewById(R.id.recharge_title_tv)).setText(getIntent().getBooleanExtra("is_Single", false)
				? R.string.recharge_single_title : R.string.recharge_title);
		TextView deadlineTv = (TextView) findViewById(R.id.recharge_deadline_tv);
		String deadline = getIntent().getStringExtra("game_info");
		// Without a game_info extra the deadline line is hidden rather than shown with no date.
		if (deadline != null) {
			deadlineTv.setText(String.format(getString(R.string.dead_time), deadline));
		} else {
			deadlineTv.setVisibility(View.GONE);
		}
		goldTv = (TextView) findViewById(R.id.recharge_gold_tv);
		resultTv = (TextView) findViewById(R.id.recharge_result_tv);
		ListView listView = (ListView) findViewById(R.id.recharge_list);
		adapter = new SmsRechargeAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemSelectedListener(this);
		listView.setOnFocusChangeListener(this);
		// Shows the cached gold at once; the bundle list fills in when bonus_gold replies.
		showGold();
		request("bonus_gold", new AjaxParams());
	}

	private void showGold() {
		goldTv.setText(String.format(getString(R.string.wallet_gold_lab), UserSession.getInstance(this).getGold()));
	}

	/**
	 * Adds the module, the action and the credential fields into the given params, so callers pass
	 * only the fields specific to their action.
	 */
	private void request(final String action, AjaxParams params) {
		UserSession userInfo = UserSession.getInstance(this);
		params.put("m", "money");
		params.put("a", action);
		params.put("deviceid", userInfo.getDeviceId());
		params.put("logintoken", userInfo.getLoginToken());
		new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params, true, new IResponseListener() {
			@Override
			public void onSuccess(String dataJson) {
				// Any action other than bonus_gold is treated as a recharge reply that carries the
				// updated player info.
				if ("bonus_gold".equals(action)) {
					// The reply's list field is parsed into bundle entities that replace the
					// adapter's data, and the position stored on a tap indexes this list.
					adapter.setmData(JSON.parseArray(JSON.parseObject(dataJson).getString("list"), BonusGoldEntity.class));
					adapter.notifyDataSetChanged();
				} else {
					UserSession.getInstance(RechargeableActivity.this).setPlayerInfo(
							JSON.parseObject(dataJson, PlayerInfoEntity.class));
					showGold();
					resultTv.setText(R.string.recharge_success);
				}
			}

			@Override
			public void onFail(int errorNo, String msg) {
				ToastUtil.makeMessage(RechargeableActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}).execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Marks the tapped row before paying, the same way keyboard selection does in
		// onItemSelected.
		adapter.setmPriceSelectPostion(position);
		BonusGoldEntity entity = (BonusGoldEntity) adapter.getItem(position);
		// If SmsBilling.pay returns false, no server request is made and the unpaid message shows
		// instead.
		if (!SmsBilling.pay(this, entity.getRmb())) {
			resultTv.setText(R.string.recharge_unpaid);
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("bonus_id", String.valueOf(entity.getId()));
		// Always 1, because this point is reached only after pay returned true.
		params.put("paid", "1");
		if (gameId != null) {
			params.put("gameid", gameId);
		}
		request("recharge", params);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		adapter.setmPriceSelectPostion(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Passes the list's focus state to the adapter, alongside the selected position it already
		// tracks.
		adapter.setmIsFocuse(hasFocus);
	}
}
