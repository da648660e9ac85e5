package cn.tellanor.client.utils;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import cn.tellanor.client.R;
import cn.tellanor.client.activities.ApiResult;
import cn.tellanor.client.activities.MainActivityN;
import cn.tellanor.client.activities.RequestCallback;
import cn.tellanor.client.activities.TellanorApplication;
import cn.tellanor.client.entity.CategoryEntity;
import cn.tellanor.client.entity.PlayedEntity;
import cn.tellanor.client.entity.PlayerInfoEntity;
import cn.tellanor.client.entity.RecommendEntity;
import cn.tellanor.client.view.RoundImageView;
import net.tsz.afinal.http.AjaxParams;

/**
 * Static helpers shared across the client. Server calls all post to the URL from ConStantUrl with
 * parameters built by createParams. Some run on the calling thread and return parsed data or null;
 * others run through HttpRequestTask or an AsyncTask and report to a callback. The rest covers
 * network and device checks, toasts, error texts, masking of contact details, avatar borders and
 * screen scaling.
 */
public class AppUtils {

	/** 本进程是否已检查过移动网络流量 */
	public static boolean mobileFlowChecked = false;

	public interface NetworkCallbackListener extends HttpRequestTask.HttpResponseListener {
	}

	/**
	 * Every request carries the module m and the action a, plus the device ID and login token
	 * taken from UserSession.
	 */
	private static AjaxParams createParams(Context context, String m, String a) {
		AjaxParams params = new AjaxParams();
		params.put("m", m);
		params.put("a", a);
		params.put("deviceid", UserSession.getInstance(context).getDeviceId());
		params.put("logintoken", UserSession.getInstance(context).getLoginToken());
		return params;
	}

	/** 同步请求, 返回 data 的 JSON 文本; 失败时为 null */
	private static String requestData(Context context, String m, String a) {
		// Blocks until the request ends. A reply whose c field is not 0 gives null, and so does
		// any exception, including a parse failure. The exception is only written to the debug
		// log.
		try {
			String body = HttpRequestTask.post(ConStantUrl.getInstance(context).getServerUrl(), createParams(context, m, a));
			JSONObject object = JSON.parseObject(body);
			return object.getIntValue("c") == 0 ? object.getString("data") : null;
		} catch (Exception e) {
			DebugLog.log(m + "/" + a + " failed: " + e);
			return null;
		}
	}

	/** 请求首页列表, 把应答存入用户的首页缓存并解析出列表; 首次启动时先取得用户信息 */
	private static <T> List<T> requestHomeList(Context context, String a, String cacheKey, String listKey, Class<T> clazz) {
		String data = requestData(context, "GameList", a);
		if (data == null) {
			// A failed request ends here, before anything is cached.
			return null;
		}
		// An empty user ID means no player info is stored yet. It is fetched with a second
		// blocking request so that the cache file name below contains a real user ID.
		if (UserSession.getInstance(context).getUserId().length() == 0) {
			UserSession.getInstance(context).setPlayerInfo(
					JSON.parseObject(requestData(context, "User", "info"), PlayerInfoEntity.class));
		}
		// The raw data text is stored per user: the preference file name is the user ID followed
		// by home_cache_data, and cacheKey picks the entry inside it.
		new PreferenceCache(context, UserSession.getInstance(context).getUserId() + "home_cache_data").putString(cacheKey, data);
		// data is parsed again to take the array under listKey. For example, getRecommendList
		// stores the text under recommend_list and returns the items in recommends.
		return JSON.parseArray(JSON.parseObject(data).getString(listKey), clazz);
	}

	public static List<CategoryEntity> getCategories(Context context) {
		return requestHomeList(context, "categories", "gamecat_list", "categories", CategoryEntity.class);
	}

	public static List<RecommendEntity> getRecommendList(Context context) {
		return requestHomeList(context, "recommend", "recommend_list", "recommends", RecommendEntity.class);
	}

	public static List<PlayedEntity> getPlayedGames(Context context) {
		return requestHomeList(context, "played", "played_games", "games", PlayedEntity.class);
	}

	/**
	 * Runs User/info on a background AsyncTask and delivers the outcome on the main thread. A
	 * thrown exception goes to onError. Otherwise, the code, the exp text and an ApiResult go to
	 * onSuccess, and the data is parsed only when the code is 0.
	 */
	public static void requestUserInfo(final Context context, final RequestCallback callback) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... args) {
				try {
					String body = HttpRequestTask.post(ConStantUrl.getInstance(context).getServerUrl(),
							createParams(context, "User", "info"));
					JSONObject object = JSON.parseObject(body);
					int code = object.getIntValue("c");
					return new ApiResult<PlayerInfoEntity>(code, object.getString("exp"),
							code == 0 ? object.getObject("data", PlayerInfoEntity.class) : null);
				} catch (Exception e) {
					// Returning the exception instead of throwing it lets onPostExecute tell
					// failure from success by type.
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Exception) {
					callback.onError((Exception) result);
				} else {
					ApiResult<?> apiResult = (ApiResult<?>) result;
					callback.onSuccess(apiResult.getCode(), apiResult.getExp(), apiResult);
				}
			}
		}.execute();
	}

	/** 移动网络提示语, 完整应答交给 listener */
	public static void requestMobileTips(Context context, NetworkCallbackListener listener) {
		new HttpRequestTask(context, ConStantUrl.getInstance(context).getServerUrl(),
				createParams(context, "Anony", "mobile_tips"), false, listener).execute();
	}

	/**
	 * Asks the server whether mobile data is enough and passes the enough flag to checker; a
	 * missing flag reads as false. A failed request calls nothing, so the checker is never told.
	 */
	public static void checkMobileFlow(Context context, final IFlowChecker checker) {
		new HttpRequestTask(context, ConStantUrl.getInstance(context).getServerUrl(),
				createParams(context, "Anony", "mobile_flow"), false, new IResponseListener() {
					@Override
					public void onSuccess(String result) {
						checker.onResult(JSON.parseObject(result).getBooleanValue("enough"));
					}

					@Override
					public void onFail(int errorNo, String strMsg) {
					}
				}).execute();
	}

	public static void showMobileNetworkTip(Context context) {
		ToastUtil.makeText(context, R.string.mobile_network_tips, Toast.LENGTH_LONG).show();
	}

	/**
	 * Maps the active connection to a NetworkType. No active network, or one not yet connected,
	 * gives NONE. Types other than Wi-Fi, mobile and Ethernet give OTHER.
	 */
	public static NetworkType getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetworkType.NONE;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NetworkType.WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NetworkType.MOBILE;
		case ConnectivityManager.TYPE_ETHERNET:
			return NetworkType.ETHERNET;
		default:
			return NetworkType.OTHER;
		}
	}

	public static boolean isWifi() {
		// Uses the application instance, so it can be called without a Context at hand.
		return getNetworkType(TellanorApplication.getInstance()) == NetworkType.WIFI;
	}

	public static boolean isTvDevice(Context context) {
		UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		// True only when the system UI mode is television.
		return manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	/** 本应用的启动入口是 MainActivityN 时, 可以回到主界面 */
	public static boolean canGoTellanorMain(Context context) {
		// getLaunchIntentForPackage returns null when the package has no launcher entry, and the
		// null check covers that case.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return launch != null && MainActivityN.class.getName().equals(launch.getComponent().getClassName());
	}

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Scans every running service that ActivityManager reports and compares full class names,
		// so className must be the fully qualified name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (className.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static void showNotEnoughMoneyTips(Context context, boolean coin) {
		ToastUtil.makeText(context, coin ? R.string.coin_not_enough_tips : R.string.gold_not_enough_tips,
				Toast.LENGTH_SHORT).show();
	}

	public static String getErrorMessage(Context context, int code) {
		// Maps server error codes to text. -1001 and -1002 reuse the coin and gold shortage tips,
		// the other listed codes have their own strings, and any unknown code is put into
		// error_unknown.
		switch (code) {
		case -1001:
			return context.getString(R.string.coin_not_enough_tips);
		case -1002:
			return context.getString(R.string.gold_not_enough_tips);
		case -1110:
			return context.getString(R.string.error_buy_limit);
		case -1111:
			return context.getString(R.string.error_buy_closed);
		case -5540:
			return context.getString(R.string.error_server);
		case -3001:
			return context.getString(R.string.error_not_owned);
		default:
			return context.getString(R.string.error_unknown, code);
		}
	}

	public static String maskPhoneNumber(String phone) {
		// Keeps the first three and the last four characters: 12345678901 becomes 123****8901.
		// Null, or text shorter than 7 characters, is returned unchanged.
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	public static String maskMail(String mail) {
		// Keeps up to two characters before the at sign and everything from it on: user@host
		// becomes us***@host, and a@host becomes a***@host. Null, or text without an at sign, is
		// returned unchanged.
		int at = mail == null ? -1 : mail.indexOf('@');
		if (at < 0) {
			return mail;
		}
		return mail.substring(0, Math.min(2, at)) + "***" + mail.substring(at);
	}

	public static void setAvatarBorder(boolean svip, boolean vip, RoundImageView view) {
		// Plain users get no ring and no padding. Otherwise, an oval stroke is drawn as the
		// background: gold for svip, which is checked first and so wins when both flags are true,
		// and the VIP colour otherwise. Padding of the same width keeps the image inside the ring.
		if (!svip && !vip) {
			view.setBackgroundDrawable(null);
			view.setPadding(0, 0, 0, 0);
			return;
		}
		// 2 dp in pixels, truncated: at density 1.5 this is 3 px.
		int border = (int) (2 * view.getResources().getDisplayMetrics().density);
		GradientDrawable ring = new GradientDrawable();
		ring.setShape(GradientDrawable.OVAL);
		ring.setStroke(border, view.getResources().getColor(svip ? R.color.gold_coin_color : R.color.topgame_vip_color));
		view.setBackgroundDrawable(ring);
		view.setPadding(border, border, border, border);
	}

	public static void showDefaultAvatar(Context context, RoundImageView view) {
		view.setImageResource(R.drawable.user_defalut_icon);
	}

	/** 屏幕宽度按 value 等分的长度: scaleByWidth(1280) 为 1280 宽设计稿的缩放系数 */
	public static float scaleByWidth(float value) {
		return TellanorApplication.screenWidth / value;
	}

	public static float scaleByHeight(float value) {
		// Works like scaleByWidth but for height: the screen height divided by the design height.
		return TellanorApplication.screenHeight / value;
	}

	/** 像素转为 setTextSize 的 sp 值 */
	public static float toTextSize(Context context, float px) {
		// At scaledDensity 2, a size of 30 px gives 15.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
