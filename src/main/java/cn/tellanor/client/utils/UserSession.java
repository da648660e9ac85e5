/*
 * Process-wide store for device identity, the signed-in account and local settings, kept in
 * SharedPreferences. A random device id is created once and saved in a separate settings file.
 * That id names the per-device file that holds everything else. Account fields are written
 * together by setPlayerInfo, read back by getters with empty or zero defaults, and removed by
 * clear. Every setter commits synchronously.
 */
package cn.tellanor.client.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

import cn.tellanor.client.entity.PlayerInfoEntity;

/**
 * 用户会话: 设备标识, 帐号信息和本地设置, 保存在以设备标识命名的 SharedPreferences 中
 */
public class UserSession {
	/**
	 * Must list every key that setPlayerInfo writes so that clear removes the whole account;
	 * settings such as server_id or control_mode are left in place.
	 */
	private static final String[] ACCOUNT_KEYS = { "user_id", "nickname", "level", "coin", "gold", "vip_level",
			"avatar", "logintoken", "account_id", "phone", "mail", "wx_id", "wx_nickname", "has_password", "unread", "single_game_mode" };
	private static UserSession instance;
	private Context context;
	private String deviceId;
	private SharedPreferences prefs;

	private UserSession(Context context) {
		this.context = context;
		// The device id lives in its own file, so clearing the account never changes it.
		SharedPreferences settings = context.getSharedPreferences("set_xml_20150730", Context.MODE_PRIVATE);
		deviceId = settings.getString("device_id", null);
		if (deviceId == null) {
			// A UUID's 36 characters minus its 4 dashes leave a 32-character hex id.
			deviceId = UUID.randomUUID().toString().replace("-", "");
			settings.edit().putString("device_id", deviceId).commit();
		}
		// All session data is keyed by device id, so a new id starts with an empty session.
		prefs = context.getSharedPreferences("user_session_" + deviceId, Context.MODE_PRIVATE);
	}

	public static synchronized UserSession getInstance(Context ctx) {
		// Rebuilt whenever the stored application context differs from the caller's, for example
		// after a process restart.
		if (instance == null || instance.context != ctx.getApplicationContext()) {
			instance = new UserSession(ctx.getApplicationContext());
		}
		return instance;
	}

	public void setPlayerInfo(PlayerInfoEntity info) {
		if (info == null) {
			return;
		}
		// All fields go into one editor and one commit, so readers never see a half-written
		// account.
		prefs.edit().putString("user_id", info.getUser_id())
				.putString("nickname", info.getNickname())
				.putInt("level", info.getLevel())
				.putInt("coin", info.getCoin())
				.putInt("gold", info.getGold())
				.putInt("vip_level", info.getVip_level())
				.putString("avatar", info.getAvatar())
				.putString("logintoken", info.getLogintoken())
				.putString("account_id", info.getAccount_id())
				.putString("phone", info.getPhone())
				.putString("mail", info.getMail())
				.putString("wx_id", info.getWx_id())
				.putString("wx_nickname", info.getWx_nickname())
				.putBoolean("has_password", info.isHas_password())
				.putInt("unread", info.getUnread())
				.putBoolean("single_game_mode", info.isSingle_game_mode()).commit();
		// The broadcast comes after the commit, so receivers already read the new values; a null
		// info returns early and sends nothing.
		context.sendBroadcast(new Intent("cn.tellanor.client.freshuserdata"));
	}

	/** 退出帐号: 清除帐号信息 */
	public void clear() {
		// Unlike setPlayerInfo, clear sends no refresh broadcast.
		SharedPreferences.Editor editor = prefs.edit();
		for (String key : ACCOUNT_KEYS) {
			editor.remove(key);
		}
		editor.commit();
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getLoginToken() {
		// An empty string means no login token is stored.
		return prefs.getString("logintoken", "");
	}

	public String getUserId() {
		return prefs.getString("user_id", "");
	}

	public String getAccountId() {
		return prefs.getString("account_id", "");
	}

	public String getNickname() {
		return prefs.getString("nickname", "");
	}

	public int getLevel() {
		return prefs.getInt("level", 0);
	}

	public int getCoin() {
		return prefs.getInt("coin", 0);
	}

	public int getGold() {
		return prefs.getInt("gold", 0);
	}

	public int getVipLevel() {
		return prefs.getInt("vip_level", 0);
	}

	/**
	 * VIP tiers: 0 is ordinary, 1 is VIP and 2 or more is SVIP; a negative level matches none of
	 * the three.
	 */
	public boolean isOrdinaryUser() {
		return getVipLevel() == 0;
	}

	public boolean isVip() {
		return getVipLevel() == 1;
	}

	public boolean isSvip() {
		return getVipLevel() >= 2;
	}

	public String getAvatarUrl() {
		return prefs.getString("avatar", "");
	}

	public String getPhoneNumber() {
		return prefs.getString("phone", "");
	}

	public String getMail() {
		return prefs.getString("mail", "");
	}

	public String getWxId() {
		return prefs.getString("wx_id", "");
	}

	public String getWxNickname() {
		return prefs.getString("wx_nickname", "");
	}

	public boolean hasPassword() {
		return prefs.getBoolean("has_password", false);
	}

	public int getUnreadMessageCount() {
		return prefs.getInt("unread", 0);
	}

	public void setUnreadMessageCount(int count) {
		prefs.edit().putInt("unread", count).commit();
	}

	public int getSelectedServerId() {
		// When no server has been saved, the getInt default of -999 is returned.
		return prefs.getInt("server_id", -999);
	}

	public void setSelectedServerId(int serverId) {
		prefs.edit().putInt("server_id", serverId).commit();
	}

	public int getServerState() {
		return prefs.getInt("server_state", 0);
	}

	public void setServerState(int state) {
		prefs.edit().putInt("server_state", state).commit();
	}

	public boolean isIpChanged() {
		return prefs.getBoolean("ip_changed", false);
	}

	public void setIpChanged(boolean changed) {
		prefs.edit().putBoolean("ip_changed", changed).commit();
	}

	public void setNetworkSwitched(boolean switched) {
		prefs.edit().putBoolean("network_switched", switched).commit();
	}

	public int getControlMode() {
		// Defaults to 1 until a mode is saved.
		return prefs.getInt("control_mode", 1);
	}

	public void setControlMode(int mode) {
		prefs.edit().putInt("control_mode", mode).commit();
	}

	public boolean isAutoReconnect() {
		return prefs.getBoolean("auto_reconnect", false);
	}

	public void setAutoReconnect(boolean autoReconnect) {
		prefs.edit().putBoolean("auto_reconnect", autoReconnect).commit();
	}

	public boolean isFirstSingleHelp() {
		// Stays true until setFirstSingleHelp(false) is stored.
		return prefs.getBoolean("first_single_help", true);
	}

	public void setFirstSingleHelp(boolean first) {
		prefs.edit().putBoolean("first_single_help", first).commit();
	}

	public boolean hasShownTouchTip() {
		return prefs.getBoolean("touch_tip_shown", false);
	}

	public void setTouchTipShown(boolean shown) {
		prefs.edit().putBoolean("touch_tip_shown", shown).commit();
	}

	public int getUserSetVisitCount() {
		return prefs.getInt("userset_visit_count", 0);
	}

	public void setUserSetVisitCount(int count) {
		prefs.edit().putInt("userset_visit_count", count).commit();
	}

	public boolean hasRunningGame() {
		return prefs.getBoolean("running_game", false);
	}

	public void setRunningGame(boolean running) {
		prefs.edit().putBoolean("running_game", running).commit();
	}

	public String getLastGame() {
		// Returns null, not "", when no game has been recorded.
		return prefs.getString("last_game", null);
	}

	public void setLastGame(String uri) {
		prefs.edit().putString("last_game", uri).commit();
	}

	public boolean isSingleGameMode() {
		return prefs.getBoolean("single_game_mode", false);
	}
}
