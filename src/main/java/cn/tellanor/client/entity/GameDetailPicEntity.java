/*
 * Serializable data holder for one detail picture; GameDetailImageAdapter hands pic_file to
 * FinalBitmap for display, and type, pic_type and link_id travel with it as ints.
 */
package cn.tellanor.client.entity;

import java.io.Serializable;

public class GameDetailPicEntity implements Serializable {
	private int type;
	private String pic_file;
	private int pic_type;
	private int link_id;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPic_file() {
		return pic_file;
	}

	public void setPic_file(String pic_file) {
		this.pic_file = pic_file;
	}

	public int getPic_type() {
		return pic_type;
	}

	public void setPic_type(int pic_type) {
		this.pic_type = pic_type;
	}

	public int getLink_id() {
		return link_id;
	}

	public void setLink_id(int link_id) {
		this.link_id = link_id;
	}
}
