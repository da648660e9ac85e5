/*
 * Lazily created singleton that asks the server for the unread-message count. The session's device
 * id and login token go in the request. On success it stores the count in UserSession and
 * broadcasts the refresh action. Failures are only logged.
 */
package cn.tellanor.client.utils;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import net.tsz.afinal.http.AjaxParams;

/**
 * 消息推送: 向服务器取未读消息数, 存入 UserSession 后通知界面刷新用户数据
 */
public class PushHelper {
	private static PushHelper instance;

	public static synchronized PushHelper getInstance() {
		if (instance == null) {
			instance = new PushHelper();
		}
		return instance;
	}

	public void register(Context context) {
		// The application context is kept so the async callback holds no reference to an Activity.
		final Context appContext = context.getApplicationContext();
		final UserSession session = UserSession.getInstance(appContext);
		AjaxParams params = new AjaxParams();
		params.put("m", "Message");
		params.put("a", "unread");
		params.put("deviceid", session.getDeviceId());
		params.put("logintoken", session.getLoginToken());
		new HttpRequestTask(appContext, ConStantUrl.getInstance(appContext).getServerUrl(), params, false,
				new IResponseListener() {
					@Override
					public void onSuccess(String result) {
						// result is the envelope's data text, for example {"count":5}; a missing
						// count key gives 0.
						session.setUnreadMessageCount(JSON.parseObject(result).getIntValue("count"));
						// The broadcast goes out after the count is committed, so receivers read
						// the new value.
						appContext.sendBroadcast(new Intent("cn.tellanor.client.freshuserdata"));
					}

					@Override
					public void onFail(int errorNo, String strMsg) {
						DebugLog.log("unread failed: " + errorNo + " " + strMsg);
					}
				}).execute();
	}
}
