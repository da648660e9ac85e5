/*
 * Reads a typed room number and asks the session manager to join that room. When the join is
 * reported, it starts the game described by the static GameDetailActivity.gameDetail. The video
 * size comes from that detail's defaults and is written into the shared GameActivity game info
 * before startGame reads it. The server id comes from the user session's current selection. The
 * outcome of the start is reported through a SessionCallback bound to this screen.
 */
package cn.tellanor.client.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.GameDetailEntity;
import cn.tellanor.client.utils.CommonUtils;
import cn.tellanor.client.utils.GameSessionManager;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

/**
 * 加入房间：输入房间号，加入当前游戏详情页游戏的房间
 */
public class JoinRoomActivity extends BaseActivity implements OnClickListener {

	private EditText roomEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_room);
		roomEdit = (EditText) findViewById(R.id.join_room_edit);
		findViewById(R.id.join_room_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		String room = roomEdit.getText().toString().trim();
		// Input that is only whitespace trims to empty, so it shows the hint and sends nothing.
		if (room.length() == 0) {
			ToastUtil.makeText(this, R.string.join_room_hint, Toast.LENGTH_LONG).show();
			return;
		}
		GameSessionManager.getInstance().joinRoom(room,
				new GameSessionManager.OnJoinRoomListener() {

					@Override
					public void onJoinRoom(String serverIp, int serverPort,
							String pass2, String serial_id, String save_id) {
						// Read from a static field rather than passed in, so it must already hold
						// the game being joined.
						GameDetailEntity gameDetail = GameDetailActivity.gameDetail;
						UserSession userSession = UserSession
								.getInstance(JoinRoomActivity.this);
						// Set before startGame so the shared game info carries the game's default
						// resolution.
						GameActivity.m_GameInfo.video_width = gameDetail.getDef_video_width();
						GameActivity.m_GameInfo.video_height = gameDetail.getDef_video_height();
						// Passes the shared info's save and serial ids, and also, in the last two
						// arguments, the ones the join callback reported.
						GameSessionManager.getInstance().startGame(
								gameDetail.getGame_name(),
								new int[] { userSession.getSelectedServerId() },
								gameDetail.getGame_id(),
								gameDetail.getGamepack_id(),
								GameActivity.m_GameInfo.getGameMode(),
								GameActivity.m_GameInfo.getControlMode(),
								CommonUtils.getNetMode(JoinRoomActivity.this),
								GameActivity.m_GameInfo.save_id,
								GameActivity.m_GameInfo.serial_id, userSession,
								new SessionCallback(JoinRoomActivity.this),
								JoinRoomActivity.this, true, save_id, serial_id);
					}
				});
	}
}
