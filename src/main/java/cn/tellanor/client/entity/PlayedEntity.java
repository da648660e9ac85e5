/*
 * Plain data holder for one recently played game; PlayedAdapter shows pic and game_name, and
 * treats a game_id of -1 as an empty slot.
 */
package cn.tellanor.client.entity;

public class PlayedEntity {
	private int game_id;
	private String game_name;
	private String pic;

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

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
