/*
 * Plain data holder for the signed-in player's profile and account state, with every field exposed
 * through a getter and setter and no checks. It groups identity (user_id, account_id, nickname,
 * avatar), balances and rank (coin, gold, level, vip_level), linked contacts (phone, mail, and
 * wx_id with wx_nickname), and has_password, the unread count and single_game_mode.
 */
package cn.tellanor.client.entity;

public class PlayerInfoEntity {
	private String user_id;
	private String nickname;
	private int level;
	private int coin;
	private int gold;
	private int vip_level;
	private String avatar;
	private String logintoken;
	private String account_id;
	/**
	 * String fields stay null until set, so callers must check them before use.
	 */
	private String phone;
	private String mail;
	private String wx_id;
	private String wx_nickname;
	/**
	 * The boolean getters use the is prefix (isHas_password, isSingle_game_mode), so bean-style
	 * tools see properties named has_password and single_game_mode.
	 */
	private boolean has_password;
	private int unread;
	private boolean single_game_mode;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getVip_level() {
		return vip_level;
	}

	public void setVip_level(int vip_level) {
		this.vip_level = vip_level;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getLogintoken() {
		return logintoken;
	}

	public void setLogintoken(String logintoken) {
		this.logintoken = logintoken;
	}

	public String getAccount_id() {
		return account_id;
	}

	public void setAccount_id(String account_id) {
		this.account_id = account_id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getWx_id() {
		return wx_id;
	}

	public void setWx_id(String wx_id) {
		this.wx_id = wx_id;
	}

	public String getWx_nickname() {
		return wx_nickname;
	}

	public void setWx_nickname(String wx_nickname) {
		this.wx_nickname = wx_nickname;
	}

	public boolean isHas_password() {
		return has_password;
	}

	public void setHas_password(boolean has_password) {
		this.has_password = has_password;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public boolean isSingle_game_mode() {
		return single_game_mode;
	}

	public void setSingle_game_mode(boolean single_game_mode) {
		this.single_game_mode = single_game_mode;
	}
}
