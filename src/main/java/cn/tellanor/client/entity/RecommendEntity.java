/*
 * Plain data holder for one recommended item; HotGameAdapter shows its title and pic, while type,
 * url, gameId and show_title travel with it.
 */
package cn.tellanor.client.entity;

public class RecommendEntity {
	private int type;
	private String title;
	private String url;
	private boolean show_title;
	private int gameId;
	private String pic;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * A boolean getter with the get prefix; bean conventions still treat it as the show_title
	 * property.
	 */
	public boolean getShow_title() {
		return show_title;
	}

	public void setShow_title(boolean show_title) {
		this.show_title = show_title;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
