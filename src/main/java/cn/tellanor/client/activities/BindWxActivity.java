/*
 * Form that links a WeChat id and nickname to the logged-in user. onCreate picks the title and
 * decides whether the app id line shows. The OK button posts User/bind_wx with the session's
 * device id and login token. On success, the reply replaces the stored player info, the global
 * showBindWx flag is cleared and the screen closes. On failure, the server message is toasted and
 * the form stays open so the user can try again.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.PlayerInfoEntity;
import cn.tellanor.client.util.Util;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

import com.alibaba.fastjson.JSON;

import net.tsz.afinal.http.AjaxParams;

/**
 * 绑定微信, postion_flag 为 1 时更换绑定
 */
public class BindWxActivity extends BaseActivity implements View.OnClickListener {
	private EditText wxIdEt, wxNicknameEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_wx);
		((TextView) findViewById(R.id.bind_wx_title_tv)).setText(getIntent().getIntExtra("postion_flag", 0) == 1
				? R.string.bind_wx_change_title : R.string.bind_wx_title);
		// The app id line shows unless the caller passes show_wx_app_icon as false; when the extra
		// is absent it defaults to visible.
		TextView appIdTv = (TextView) findViewById(R.id.wx_app_id_tv);
		appIdTv.setText(String.format(getString(R.string.wx_app_id_lab), Util.GetWxid(this)));
		appIdTv.setVisibility(getIntent().getBooleanExtra("show_wx_app_icon", true) ? View.VISIBLE : View.GONE);
		wxIdEt = (EditText) findViewById(R.id.wx_id_et);
		wxNicknameEt = (EditText) findViewById(R.id.wx_nickname_et);
		findViewById(R.id.bind_wx_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		UserSession userInfo = UserSession.getInstance(this);
		AjaxParams params = new AjaxParams();
		params.put("m", "User");
		params.put("a", "bind_wx");
		params.put("deviceid", userInfo.getDeviceId());
		params.put("logintoken", userInfo.getLoginToken());
		// Both fields are trimmed, but nothing is checked here, so blank values are posted as they
		// are.
		params.put("wx_id", wxIdEt.getText().toString().trim());
		params.put("wx_nickname", wxNicknameEt.getText().toString().trim());
		new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params, true, new IResponseListener() {
			@Override
			public void onSuccess(String dataJson) {
				// Player info is replaced before finish, so the session already holds the bound
				// account when the screen closes.
				UserSession.getInstance(BindWxActivity.this).setPlayerInfo(JSON.parseObject(dataJson, PlayerInfoEntity.class));
				TellanorApplication.showBindWx = false;
				finish();
			}

			@Override
			public void onFail(int errorNo, String msg) {
				ToastUtil.makeMessage(BindWxActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}).execute();
	}
}
