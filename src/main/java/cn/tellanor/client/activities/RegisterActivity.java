/*
 * One screen for three flows chosen by intent extras: binding an account, changing the bound
 * account, or logging in with an existing one. Bind and change show the code field and the
 * send-code button, while login shows the password field. Each press builds one User request whose
 * action is send_code, login or bind. A successful login or bind stores the returned player info
 * and closes the screen.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.PlayerInfoEntity;
import cn.tellanor.client.utils.AppUtils;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

import com.alibaba.fastjson.JSON;

import net.tsz.afinal.http.AjaxParams;

/**
 * 绑定、更换绑定(帐号+验证码)或用已绑定的帐号登录(帐号+密码)
 * type: 1 手机, 2 邮箱, 未给出时按帐号是否含 @ 判断
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private EditText accountEt, codeEt, pwdEt;
	private boolean isLogin;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Either extra selects bind mode.
		boolean isBind = getIntent().getBooleanExtra("Bind", false)
				|| getIntent().getBooleanExtra("continue_bind_account", false);
		boolean isChange = getIntent().getBooleanExtra("change_bind_info", false);
		// Login mode is used only when neither bind extra nor change_bind_info is set.
		isLogin = !isBind && !isChange;
		// 0 when no type extra is given; typeName then decides from the typed account.
		type = getIntent().getIntExtra("type", 0);
		accountEt = (EditText) findViewById(R.id.register_account_et);
		codeEt = (EditText) findViewById(R.id.register_code_et);
		pwdEt = (EditText) findViewById(R.id.register_pwd_et);
		Button sendCodeBtn = (Button) findViewById(R.id.register_send_code_btn);
		sendCodeBtn.setOnClickListener(this);
		findViewById(R.id.register_ok_btn).setOnClickListener(this);
		TextView titleTv = (TextView) findViewById(R.id.register_title_tv);
		TextView tipsTv = (TextView) findViewById(R.id.register_tips_tv);
		titleTv.setText(isLogin ? R.string.register_login_title
				: (isChange ? R.string.register_change_title : R.string.register_bind_title));
		if (isChange) {
			// The current account is masked as a mail address when type is 2, and as a phone
			// number for any other type, including 0.
			String paccount = getIntent().getStringExtra("paccount");
			tipsTv.setText(String.format(getString(R.string.register_current_account),
					type == 2 ? AppUtils.maskMail(paccount) : AppUtils.maskPhoneNumber(paccount)));
		} else {
			tipsTv.setVisibility(View.GONE);
		}
		// The hint follows type: 2 gives mail, 1 gives phone, anything else gives the generic
		// account hint.
		accountEt.setHint(type == 2 ? R.string.mail : (type == 1 ? R.string.phone_number : R.string.register_account_hint));
		codeEt.setVisibility(isLogin ? View.GONE : View.VISIBLE);
		sendCodeBtn.setVisibility(isLogin ? View.GONE : View.VISIBLE);
		pwdEt.setVisibility(isLogin ? View.VISIBLE : View.GONE);
	}

	private String typeName() {
		return type == 2 || (type == 0 && accountEt.getText().toString().contains("@")) ? "mail" : "phone";
	}

	@Override
	public void onClick(View v) {
		UserSession userInfo = UserSession.getInstance(this);
		String account = accountEt.getText().toString().trim();
		// Checked for every button, so a code cannot be requested without an account.
		if ("".equals(account)) {
			ToastUtil.makeText(this, R.string.register_account_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		AjaxParams params = new AjaxParams();
		params.put("m", "User");
		params.put("deviceid", userInfo.getDeviceId());
		params.put("logintoken", userInfo.getLoginToken());
		params.put("account", account);
		// Decided by which view was clicked. Any other button falls through to login or bind,
		// depending on the mode.
		final boolean sendCode = v.getId() == R.id.register_send_code_btn;
		if (sendCode) {
			params.put("a", "send_code");
			params.put("type", typeName());
		} else if (isLogin) {
			params.put("a", "login");
			// The password is sent as typed, untrimmed, unlike the account and the code.
			params.put("pwd", pwdEt.getText().toString());
		} else {
			// Change mode also sends bind, since only login mode uses a different action.
			params.put("a", "bind");
			params.put("type", typeName());
			params.put("code", codeEt.getText().toString().trim());
		}
		new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params, true, new IResponseListener() {
			@Override
			public void onSuccess(String dataJson) {
				// The send-code reply only confirms sending, so the screen stays open for the code
				// to be typed.
				if (sendCode) {
					ToastUtil.makeText(RegisterActivity.this, R.string.register_code_sent, Toast.LENGTH_SHORT).show();
					return;
				}
				// Login and bind both return player info, which replaces the cached session data
				// before the screen closes.
				UserSession.getInstance(RegisterActivity.this).setPlayerInfo(JSON.parseObject(dataJson, PlayerInfoEntity.class));
				finish();
			}

			@Override
			public void onFail(int errorNo, String msg) {
				ToastUtil.makeMessage(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}).execute();
	}
}
