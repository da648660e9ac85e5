/*
 * Confirm button of the log-out dialog. It closes the dialog and posts User/logout with the
 * session's device id and token. On success it wipes the session, stores the player info the
 * server returns and goes back to MainActivityN. On failure it toasts the message and stays.
 */
package cn.tellanor.client.activities;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.tellanor.client.entity.PlayerInfoEntity;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.ToastUtil;

import com.alibaba.fastjson.JSON;

import net.tsz.afinal.http.AjaxParams;

/**
 * 退出帐号: 设备换成新的游客帐号, 回到主页
 */
public class ExitAccountListener implements View.OnClickListener {
	private SecurityCenterActivity activity;

	public ExitAccountListener(SecurityCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.exitAccountDialog.dismiss();
		AjaxParams params = new AjaxParams();
		params.put("m", "User");
		params.put("a", "logout");
		params.put("deviceid", activity.userInfo.getDeviceId());
		params.put("logintoken", activity.userInfo.getLoginToken());
		new HttpRequestTask(activity, ConStantUrl.getInstance(activity).getServerUrl(), params, true,
				new IResponseListener() {
					@Override
					public void onSuccess(String dataJson) {
						// clear must come before setPlayerInfo, or the returned account's info
						// would be wiped with the old session.
						activity.userInfo.clear();
						activity.userInfo.setPlayerInfo(JSON.parseObject(dataJson, PlayerInfoEntity.class));
						Intent intent = new Intent(activity, MainActivityN.class);
						// CLEAR_TOP removes the activities above an existing MainActivityN in the
						// task instead of stacking another copy on top.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
						activity.finish();
					}

					@Override
					public void onFail(int errorNo, String msg) {
						ToastUtil.makeMessage(activity, msg, Toast.LENGTH_SHORT).show();
					}
				}).execute();
	}
}
