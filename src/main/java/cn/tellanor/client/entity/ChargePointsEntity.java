/*
 * Plain data holder for one charge point of a game: its id, type, coin and gold amounts, and a
 * deadline_time_increase held as a long. GameDetailEntity carries a list of these in chargepoints.
 */
package cn.tellanor.client.entity;

public class ChargePointsEntity {
	private int chargepoint_id;
	private int type;
	private int coin;
	private int gold;
	private long deadline_time_increase;

	public int getChargepoint_id() {
		return chargepoint_id;
	}

	public void setChargepoint_id(int chargepoint_id) {
		this.chargepoint_id = chargepoint_id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public long getDeadline_time_increase() {
		return deadline_time_increase;
	}

	public void setDeadline_time_increase(long deadline_time_increase) {
		this.deadline_time_increase = deadline_time_increase;
	}
}
