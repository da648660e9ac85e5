/*
 * Plays a game video stream. onCreate reads the server address and codec from the intent and marks
 * the session running. surfaceCreated starts a thread that connects, sends the codec name and
 * feeds length-prefixed frames to either the HEVC or the default decoder. surfaceDestroyed and
 * onDestroy stop it by closing the socket and joining the thread. The static m_GameInfo carries
 * shared game settings, and the decoders take their size from it.
 */
package cn.tellanor.client.activities;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import android.content.Context;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;
import cn.tellanor.client.R;
import cn.tellanor.client.utils.DebugLog;
import cn.tellanor.client.utils.GameSessionManager;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;

import com.tellanor.clientcore.media.VideoDecode;
import com.tellanor.clientcore.media.VideoHevcDecode;

/**
 * 游戏画面: 连接会话给出的串流服务器, 解码并显示视频帧
 */
public class GameActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * The numeric values match GameInfo.game_mode; getGameMode maps them back.
	 */
	public enum GameMode {
		NORMAL(2), HOST(3), HOST_WITHOUT_SAVE(4);

		public final int value;

		GameMode(int value) {
			this.value = value;
		}
	}

	public enum ControlMode {
		GAMEPAD(1), TOUCH(2);

		public final int value;

		ControlMode(int value) {
			this.value = value;
		}
	}

	public static class GameInfo {
		public int serial_id = -1;
		public int save_id = -1;
		public int payment_type;
		public int game_id;
		public int gamepack_id;
		public int price;
		public int video_width;
		public int video_height;
		public int low_bitrate;
		public int mid_bitrate;
		public int high_bitrate;
		public int max_player;
		public String gameName;
		public int gameType;
		public String login_token;
		public int game_mode;
		public long left_milliseconds;
		public int control_mode;

		/**
		 * Any unmatched game_mode, including the default 0, falls back to NORMAL.
		 */
		public GameMode getGameMode() {
			for (GameMode mode : GameMode.values()) {
				if (mode.value == game_mode) {
					return mode;
				}
			}
			return GameMode.NORMAL;
		}

		public ControlMode getControlMode() {
			// Only 2 selects TOUCH; every other value, including 0, means GAMEPAD.
			return control_mode == ControlMode.TOUCH.value ? ControlMode.TOUCH : ControlMode.GAMEPAD;
		}
	}

	/**
	 * Shared static state: play sizes both decoders from its video width and height, so those must
	 * be set before the surface is created.
	 */
	public static GameInfo m_GameInfo = new GameInfo();

	/**
	 * 读取串流设置 (操作方式)
	 */
	static void loadConfig(Context context) {
		m_GameInfo.control_mode = UserSession.getInstance(context).getControlMode();
	}

	private String streamIp;
	private int streamPort;
	private String codec;
	private Thread streamThread;
	/**
	 * volatile because stopStream, on the UI thread, closes the socket the play thread opened,
	 * which unblocks that thread's pending read.
	 */
	private volatile Socket socket;
	private volatile boolean stopped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		streamIp = getIntent().getStringExtra("stream_ip");
		streamPort = getIntent().getIntExtra("stream_port", 0);
		codec = getIntent().getStringExtra("codec");
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.game_surface);
		surfaceView.getHolder().addCallback(this);
		GameSessionManager.getInstance().setRunning(true);
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		// Reset so that a surface recreated after being destroyed streams again.
		stopped = false;
		streamThread = new Thread("game-stream") {
			@Override
			public void run() {
				play(holder.getSurface());
			}
		};
		streamThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stopStream();
	}

	@Override
	public void onBackPressed() {
		GameSessionManager.getInstance().setRunning(false);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		stopStream();
		super.onDestroy();
	}

	private void stopStream() {
		// stopped is set first so that play skips its finishing callback; closing the socket
		// breaks the blocking read so join can return.
		stopped = true;
		try {
			if (socket != null) {
				socket.close();
			}
			if (streamThread != null) {
				streamThread.join();
			}
		} catch (Exception e) {
			DebugLog.log("stopStream: " + e);
		}
		streamThread = null;
	}

	private void play(Surface surface) {
		boolean hevc = "hevc".equals(codec);
		VideoDecode decode = hevc ? null : new VideoDecode(surface, m_GameInfo.video_width, m_GameInfo.video_height);
		VideoHevcDecode hevcDecode = hevc ? new VideoHevcDecode(surface, m_GameInfo.video_width,
				m_GameInfo.video_height) : null;
		int error = 0;
		try {
			socket = new Socket(streamIp, streamPort);
			OutputStream out = socket.getOutputStream();
			out.write((codec + "\n").getBytes("UTF-8"));
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (!stopped) {
				// Each frame is a 4-byte big-endian length followed by that many bytes; for
				// example, 00 00 01 00 is followed by 256 bytes.
				byte[] frame = new byte[in.readInt()];
				in.readFully(frame);
				if (hevc) {
					// Only the HEVC decoder is checked for errors; one error ends the loop with a
					// decode-error message.
					if (hevcDecode.Decode(frame) && hevcDecode.DecodeError() != 0) {
						error = R.string.session_decode_error;
						break;
					}
				} else {
					decode.Decode(frame);
				}
			}
		} catch (EOFException e) {
			// The server closing the stream is a normal end: no message is shown and the screen
			// just finishes.
			DebugLog.log("stream ended");
		} catch (IOException e) {
			DebugLog.log("stream error: " + e);
			error = R.string.session_stream_broken;
		} finally {
			// The decoder is stopped on every exit path, including one triggered by stopStream.
			if (hevc) {
				hevcDecode.Stop();
			} else {
				decode.Stop();
			}
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}
		}
		// Only a stream that ended on its own posts a message and a finish; after stopStream
		// nothing is posted.
		if (!stopped) {
			final int message = error;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (message != 0) {
						ToastUtil.makeText(GameActivity.this, message, Toast.LENGTH_LONG).show();
					}
					// The session stays marked running only after a broken stream with
					// auto-reconnect on; decode errors and normal ends clear it.
					if (message != R.string.session_stream_broken
							|| !GameSessionManager.getInstance().isAutoReconnect()) {
						GameSessionManager.getInstance().setRunning(false);
					}
					finish();
				}
			});
		}
	}
}
