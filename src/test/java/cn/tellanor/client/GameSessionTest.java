/*
 * Runs whole game sessions from the detail screen of free game 104 through to the game screen
 * decoding a real stream. Server 1 starts directly, server 2 queues the player first, and server 3
 * refuses. setUp gives the app a WiFi network and clears the shared static game state. It also
 * registers Robolectric decoders for AVC and HEVC whose callback counts every buffer it passes
 * through, so play() can report how many frames were decoded. GameSessionManager's auto-reconnect
 * setting is a singleton switch and is reset in tearDown.
 */
package cn.tellanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.tellanor.client.activities.GameActivity;
import cn.tellanor.client.activities.GameDetailActivity;
import cn.tellanor.client.activities.LineUpActivity;
import cn.tellanor.client.activities.MainActivityN;
import cn.tellanor.client.activities.WelcomeBaseActivity;
import cn.tellanor.client.service.LineUpTipsServer;
import cn.tellanor.client.utils.GameSessionManager;
import cn.tellanor.client.utils.UserSession;
import stubs.platform.PlatformServer;
import stubs.stream.StreamServer;

@RunWith(RobolectricTestRunner.class)
public class GameSessionTest {
	private Application app;
	private PlatformServer server;
	private UserSession session;
	/**
	 * Shared by the decoder callbacks, which run off the test thread, hence the atomic counter.
	 */
	private final AtomicInteger decoded = new AtomicInteger();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.startServer(app);
		session = UserSession.getInstance(app);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		GameActivity.m_GameInfo = new GameActivity.GameInfo();
		WelcomeBaseActivity.isSingleGameMode = false;
		GameSessionManager.getInstance().refreshUserInfo(info -> { });
		TestSupport.drain();
		for (String mime : new String[] { "video/avc", "video/hevc" }) {
			// Each decoder copies its input buffer to its output unchanged and counts one frame
			// per buffer.
			ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> {
				decoded.incrementAndGet();
				out.put(in);
			}));
		}
	}

	@After
	public void tearDown() {
		// Turning auto-reconnect off keeps one test's resume behaviour from reaching the next.
		GameSessionManager.getInstance().setAutoReconnect(false);
		server.stop();
	}

	private GameDetailActivity openDetail(int serverId) {
		session.setSelectedServerId(serverId);
		session.setServerState(2);
		Intent intent = new Intent(app, GameDetailActivity.class).putExtra("gameid", "104");
		GameDetailActivity detail = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
		TestSupport.drain();
		return detail;
	}

	/** Starts the free game 104 from its detail screen on the given server, returns the screen opened. */
	private Intent startFromDetail(int serverId) {
		GameDetailActivity detail = openDetail(serverId);
		assertTrue(detail.findViewById(R.id.start_game_btn).isEnabled());
		detail.findViewById(R.id.start_game_btn).performClick();
		TestSupport.drain();
		return shadowOf(detail).getNextStartedActivity();
	}

	/** Plays the stream the intent names until the screen closes; returns the frames the codec took. */
	private int play(Intent intent) throws InterruptedException {
		// The counter is cleared so that only this playback's frames are counted.
		decoded.set(0);
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		// The surface callback is invoked by hand so the game screen gets its holder and begins
		// playing.
		game.surfaceCreated(((SurfaceView) game.findViewById(R.id.game_surface)).getHolder());
		// Polls for up to 200 × 50 ms, which is 10 seconds, idling the main looper each time so
		// the screen's posted work can run until it finishes.
		for (int i = 0; i < 200 && !game.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(game.isFinishing());
		return decoded.get();
	}

	@Test
	public void startedSessionOpensGameScreenThatDecodesTheStream() throws Exception {
		Intent game = startFromDetail(1);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("h264", game.getStringExtra("codec"));
		// The whole stream must reach the decoder, StreamServer.FRAMES frames, and the finished
		// game must no longer count as running. The same stream is then replayed as HEVC.
		assertEquals(StreamServer.FRAMES, play(game));
		assertFalse(session.hasRunningGame());

		assertEquals(StreamServer.FRAMES, play(new Intent(game).putExtra("codec", "hevc")));
	}

	@Test
	public void refusedSessionIsToastedOnTheDetailScreen() {
		// Server 3 opens no screen and toasts the maintenance message on the detail screen.
		assertNull(startFromDetail(3));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("服务器维护中"));
	}

	@Test
	public void brokenStreamIsResumedByTheDetailScreenAndOnTheNextStart() throws Exception {
		Intent game = startFromDetail(1);
		// Binding to port 0 picks a free port, and closing the socket right away leaves a port
		// where connecting fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Intent broken = new Intent(game).putExtra("stream_port", closed.getLocalPort());
		// Without auto-reconnect, a broken stream toasts session_stream_broken and the game is
		// forgotten.
		play(broken);
		assertEquals(app.getString(R.string.session_stream_broken), ShadowToast.getTextOfLatestToast());
		assertFalse(session.hasRunningGame());

		// With auto-reconnect on, the broken game stays running. The next detail screen resumes it
		// on the original port and clears the flag.
		GameSessionManager.getInstance().setAutoReconnect(true);
		play(broken);
		assertTrue(session.hasRunningGame());
		Intent resumed = shadowOf(openDetail(1)).getNextStartedActivity();
		assertFalse(session.hasRunningGame());
		assertEquals(game.getIntExtra("stream_port", 0), resumed.getIntExtra("stream_port", -1));

		game = startFromDetail(1);
		play(new Intent(game).putExtra("stream_port", closed.getLocalPort()));
		// The home screen also resumes a running game on its original port when it is created.
		MainActivityN home = Robolectric.buildActivity(MainActivityN.class).setup().get();
		assertFalse(session.hasRunningGame());
		assertEquals(game.getIntExtra("stream_port", 0),
				shadowOf(home).getNextStartedActivity().getIntExtra("stream_port", -1));
	}

	@Test
	public void queuedSessionWaitsInLineThenOpensGameScreen() {
		// Server 2 queues the player. It opens the line-up screen for game 104 at position 3 and
		// starts the tips service.
		Intent lineUp = startFromDetail(2);
		assertEquals(LineUpActivity.class.getName(), lineUp.getComponent().getClassName());
		assertEquals(LineUpTipsServer.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(104, LineUpActivity.lineUpGameId);
		LineUpActivity screen = Robolectric.buildActivity(LineUpActivity.class, lineUp).setup().get();
		assertEquals("像素方块", ((TextView) screen.findViewById(R.id.lineup_game_name)).getText().toString());
		TextView position = (TextView) screen.findViewById(R.id.lineup_position);
		assertEquals(app.getString(R.string.session_lineup_position, 3), position.getText().toString());

		// Once the service starts, the position drops to 2. Two 3-second idles later the game
		// screen opens, the line-up screen finishes, and the service stops itself.
		ServiceController<LineUpTipsServer> service = Robolectric.buildService(LineUpTipsServer.class).create()
				.startCommand(0, 1);
		TestSupport.drain();
		assertEquals(app.getString(R.string.session_lineup_position, 2), position.getText().toString());
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			TestSupport.drain();
		}
		Intent game = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}
