/*
 * Data holder for a ranking: an outer object holding one list of RankListItem rows, each carrying
 * a rank position, nickname, level, avatar, total play time and vip and svip flags.
 */
package cn.tellanor.client.entity;

import java.util.ArrayList;
import java.util.List;

public class TopRankListEntity {
	/**
	 * Starts as an empty list, so getList returns null only if setList was given null.
	 */
	private List<RankListItem> list = new ArrayList<RankListItem>();

	public List<RankListItem> getList() {
		return list;
	}

	public void setList(List<RankListItem> list) {
		this.list = list;
	}

	/**
	 * Static, so rows can be built without an outer TopRankListEntity instance.
	 */
	public static class RankListItem {
		private int position;
		private String nickname;
		private int level;
		private String avatar;
		/**
		 * Held as a long, unlike the int fields around it.
		 */
		private long all_total_play_time;
		private boolean vip;
		private boolean svip;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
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

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public long getAll_total_play_time() {
			return all_total_play_time;
		}

		public void setAll_total_play_time(long all_total_play_time) {
			this.all_total_play_time = all_total_play_time;
		}

		public boolean isVip() {
			return vip;
		}

		public void setVip(boolean vip) {
			this.vip = vip;
		}

		public boolean isSvip() {
			return svip;
		}

		public void setSvip(boolean svip) {
			this.svip = svip;
		}
	}
}
