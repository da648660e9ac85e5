/*
 * Plain data holder for one game's detail, exposing each field through a getter and setter with no
 * checks or derived values. Besides scalar fields for ids, coin price, default video size, three
 * bitrate tiers, player count, levels and trial times, it nests lists: chargepoints of
 * ChargePointsEntity, pics of GameDetailPicEntity, and cats of CategoryEntity.
 * SingleGameBtnAdapter can store one of these.
 */
package cn.tellanor.client.entity;

import java.util.List;

public class GameDetailEntity {
	private int game_id;
	private String game_name;
	private int single_pack_id;
	private int gamepack_id;
	private int coin;
	private int def_video_width;
	private int def_video_height;
	private int low_bitrate;
	private int mid_bitrate;
	private int high_bitrate;
	private int max_player;
	private int category;
	/**
	 * Held as an int, not a boolean, so callers compare it with specific values.
	 */
	private int save_enabled;
	private int vip_level;
	private int svip_level;
	private int expired;
	/**
	 * A long, unlike trial_time, which is an int; keep the types apart when copying values between
	 * them.
	 */
	private long left_trial_time;
	private int trial_time;
	/**
	 * Null until set, like every object field in this class, so readers must check.
	 */
	private List<ChargePointsEntity> chargepoints;
	private long deadline_time;
	/**
	 * The only fractional field here.
	 */
	private float buy_ratio;
	private int level;
	private int action;
	/**
	 * Null until set; GameDetailImageAdapter.setmPicArray treats a null list as empty.
	 */
	private List<GameDetailPicEntity> pics;
	private List<CategoryEntity> cats;
	private String control_pic;
	private String title_pic;
	private String desc;
	private int onsale_save_count;

	public int getGame_id() {
		return game_id;
	}

	public void setGame_id(int game_id) {
		this.game_id = game_id;
	}

	public String getGame_name() {
		return game_name;
	}

	public void setGame_name(String game_name) {
		this.game_name = game_name;
	}

	public int getSingle_pack_id() {
		return single_pack_id;
	}

	public void setSingle_pack_id(int single_pack_id) {
		this.single_pack_id = single_pack_id;
	}

	public int getGamepack_id() {
		return gamepack_id;
	}

	public void setGamepack_id(int gamepack_id) {
		this.gamepack_id = gamepack_id;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getDef_video_width() {
		return def_video_width;
	}

	public void setDef_video_width(int def_video_width) {
		this.def_video_width = def_video_width;
	}

	public int getDef_video_height() {
		return def_video_height;
	}

	public void setDef_video_height(int def_video_height) {
		this.def_video_height = def_video_height;
	}

	public int getLow_bitrate() {
		return low_bitrate;
	}

	public void setLow_bitrate(int low_bitrate) {
		this.low_bitrate = low_bitrate;
	}

	public int getMid_bitrate() {
		return mid_bitrate;
	}

	public void setMid_bitrate(int mid_bitrate) {
		this.mid_bitrate = mid_bitrate;
	}

	public int getHigh_bitrate() {
		return high_bitrate;
	}

	public void setHigh_bitrate(int high_bitrate) {
		this.high_bitrate = high_bitrate;
	}

	public int getMax_player() {
		return max_player;
	}

	public void setMax_player(int max_player) {
		this.max_player = max_player;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getSave_enabled() {
		return save_enabled;
	}

	public void setSave_enabled(int save_enabled) {
		this.save_enabled = save_enabled;
	}

	public int getVip_level() {
		return vip_level;
	}

	public void setVip_level(int vip_level) {
		this.vip_level = vip_level;
	}

	public int getSvip_level() {
		return svip_level;
	}

	public void setSvip_level(int svip_level) {
		this.svip_level = svip_level;
	}

	public int getExpired() {
		return expired;
	}

	public void setExpired(int expired) {
		this.expired = expired;
	}

	public long getLeft_trial_time() {
		return left_trial_time;
	}

	public void setLeft_trial_time(long left_trial_time) {
		this.left_trial_time = left_trial_time;
	}

	public int getTrial_time() {
		return trial_time;
	}

	public void setTrial_time(int trial_time) {
		this.trial_time = trial_time;
	}

	public List<ChargePointsEntity> getChargepoints() {
		return chargepoints;
	}

	public void setChargepoints(List<ChargePointsEntity> chargepoints) {
		// Stores the caller's list itself, so later changes to that list are visible through
		// getChargepoints.
		this.chargepoints = chargepoints;
	}

	public long getDeadline_time() {
		return deadline_time;
	}

	public void setDeadline_time(long deadline_time) {
		this.deadline_time = deadline_time;
	}

	public float getBuy_ratio() {
		return buy_ratio;
	}

	public void setBuy_ratio(float buy_ratio) {
		this.buy_ratio = buy_ratio;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public List<GameDetailPicEntity> getPics() {
		return pics;
	}

	public void setPics(List<GameDetailPicEntity> pics) {
		this.pics = pics;
	}

	public List<CategoryEntity> getCats() {
		return cats;
	}

	public void setCats(List<CategoryEntity> cats) {
		this.cats = cats;
	}

	public String getControl_pic() {
		return control_pic;
	}

	public void setControl_pic(String control_pic) {
		this.control_pic = control_pic;
	}

	public String getTitle_pic() {
		return title_pic;
	}

	public void setTitle_pic(String title_pic) {
		this.title_pic = title_pic;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getOnsale_save_count() {
		return onsale_save_count;
	}

	public void setOnsale_save_count(int onsale_save_count) {
		this.onsale_save_count = onsale_save_count;
	}
}
