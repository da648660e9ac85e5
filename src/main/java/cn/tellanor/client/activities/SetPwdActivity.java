/*
 * Changes the password with the set_pwd action, sending both the old and the new password. The
 * confirm field is hidden here and is checked only when a subclass makes it visible, so both
 * variants share one submit path. After success the player info is fetched again and cached, and
 * the screen closes whether or not that fetch succeeds.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.PlayerInfoEntity;
import cn.tellanor.client.utils.AppUtils;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

import net.tsz.afinal.http.AjaxParams;

/**
 * 修改密码: 旧密码 + 新密码
 */
public class SetPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Protected so subclasses can change which fields show after this onCreate runs.
	 */
	protected EditText oldPwdEt, newPwdEt, confirmPwdEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pwd);
		oldPwdEt = (EditText) findViewById(R.id.old_pwd_et);
		newPwdEt = (EditText) findViewById(R.id.new_pwd_et);
		confirmPwdEt = (EditText) findViewById(R.id.confirm_pwd_et);
		// Hidden by default; its visibility is the switch for the match check in onClick.
		confirmPwdEt.setVisibility(View.GONE);
		findViewById(R.id.set_pwd_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String newPwd = newPwdEt.getText().toString();
		// Only emptiness is checked, so a password made of spaces is accepted.
		if ("".equals(newPwd)) {
			ToastUtil.makeText(this, R.string.pwd_empty_tips, Toast.LENGTH_SHORT).show();
			return;
		}
		// Example: new "abc" and confirm "abd" with the field visible stops here; with the field
		// hidden, the confirm text is ignored.
		if (confirmPwdEt.getVisibility() == View.VISIBLE && !newPwd.equals(confirmPwdEt.getText().toString())) {
			ToastUtil.makeText(this, R.string.pwd_not_same_tips, Toast.LENGTH_SHORT).show();
			return;
		}
		final UserSession userInfo = UserSession.getInstance(this);
		AjaxParams params = new AjaxParams();
		params.put("m", "User");
		params.put("a", "set_pwd");
		params.put("deviceid", userInfo.getDeviceId());
		params.put("logintoken", userInfo.getLoginToken());
		// Sent in every mode, including when the old-password field is hidden.
		params.put("old_pwd", oldPwdEt.getText().toString());
		params.put("new_pwd", newPwd);
		new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params, true, new IResponseListener() {
			@Override
			public void onSuccess(String dataJson) {
				ToastUtil.makeText(SetPwdActivity.this, R.string.set_pwd_success, Toast.LENGTH_SHORT).show();
				// The refresh runs only after set_pwd succeeds, and both of its outcomes call
				// finish.
				AppUtils.requestUserInfo(SetPwdActivity.this, new RequestCallback() {
					@Override
					public void onSuccess(int resultCode, String msg, Object result) {
						ApiResult<PlayerInfoEntity> entityResult = (ApiResult<PlayerInfoEntity>) result;
						// A null or unsuccessful result leaves the cached player info unchanged.
						if (entityResult != null && entityResult.isSuccess()) {
							userInfo.setPlayerInfo(entityResult.getData());
						}
						finish();
					}

					@Override
					public void onError(Exception e) {
						finish();
					}
				});
			}

			@Override
			public void onFail(int errorNo, String msg) {
				ToastUtil.makeMessage(SetPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}).execute();
	}
}
