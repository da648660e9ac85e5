/*
 * Handles a tap in the host popup by comparing the tapped label text with two string resources.
 * The start-with-host label asks the detail activity to make sure a server is selected, with true
 * passed. The join-room label replays a click on the activity's join-room button.
 */
package cn.tellanor.client.activities;

import cn.tellanor.client.R;
import cn.tellanor.client.adapters.SingleGameBtnAdapter;
import cn.tellanor.client.utils.ButtonListPopup;

/**
 * 单机详情页房主弹框的点击：房主开始游戏或加入房间
 */
public class HostItemClickListener implements ButtonListPopup.OnItemClickListener {
	private SingleGameDetailActivity activity;

	public HostItemClickListener(SingleGameDetailActivity activity, SingleGameBtnAdapter adapter) {
		this.activity = activity;
	}

	@Override
	public void onGameItemClick(int position, String data) {
		// Matching is by displayed text, so a label that equals neither resource does nothing.
		if (data.equals(activity.getString(R.string.start_game_with_host))) {
			activity.ensureServerSelected(true);
		} else if (data.equals(activity.getString(R.string.join_room_lab))) {
			activity.onClick(activity.joinRoomBtn);
		}
	}
}
