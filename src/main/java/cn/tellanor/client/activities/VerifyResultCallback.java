/*
 * Handles the reply to a verify check started from SecurityCenterActivity: a verify value of 1
 * lets the activity bind, and any other value or a failure shows a toast.
 */
package cn.tellanor.client.activities;

import android.widget.Toast;

import cn.tellanor.client.R;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;

import com.alibaba.fastjson.JSON;

/**
 * check_is_verify 的结果: verify 为 1 时绑定所点的手机或邮箱
 */
public class VerifyResultCallback implements IResponseListener {
	private SecurityCenterActivity activity;
	private boolean checkPhoneVarify;

	public VerifyResultCallback(SecurityCenterActivity activity, boolean checkPhoneVarify) {
		this.activity = activity;
		this.checkPhoneVarify = checkPhoneVarify;
	}

	@Override
	public void onSuccess(String dataJson) {
		// fastjson's getIntValue gives 0 for a missing key, which takes the cannot-bind branch.
		if (JSON.parseObject(dataJson).getIntValue("verify") == 1) {
			// Passes the inverse of the flag, so a true checkPhoneVarify calls bindAccount(false).
			activity.bindAccount(!checkPhoneVarify);
		} else {
			ToastUtil.makeText(activity, R.string.account_can_not_bind, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onFail(int errorNo, String msg) {
		// Shows the server's message text as given.
		ToastUtil.makeMessage(activity, msg, Toast.LENGTH_SHORT).show();
	}
}
