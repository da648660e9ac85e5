/*
 * Plain data holder for a bonus offer that pairs an id with an rmb amount and a gold amount.
 */
package cn.tellanor.client.entity;

public class BonusGoldEntity {
	private int id;
	private int rmb;
	private int gold;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRmb() {
		return rmb;
	}

	public void setRmb(int rmb) {
		this.rmb = rmb;
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}
}
