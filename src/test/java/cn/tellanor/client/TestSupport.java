/*
 * Shared helpers: startServer brings up the platform server and records its URL where the app
 * reads it, openRoom posts a game start for any device, and drain settles background work between
 * steps.
 */
package cn.tellanor.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

import net.tsz.afinal.http.AjaxParams;

import cn.tellanor.client.utils.HttpRequestTask;
import stubs.platform.PlatformServer;

/** Shared test set-up: the platform stand-in on an ephemeral port, and waiting for AsyncTasks. */
public class TestSupport {

	public static PlatformServer startServer(Context context) {
		PlatformServer server = PlatformServer.start(0);
		// commit() writes the URL synchronously, so a screen built right after reads it.
		context.getSharedPreferences("set_xml_20150730", Context.MODE_PRIVATE).edit()
				.putString("server_url", server.url()).commit();
		return server;
	}

	/** Another player (or this device) opens a room of the game on server 1 on its trial time; returns the room. */
	public static String openRoom(PlatformServer server, String deviceId, int gameId) throws Exception {
		AjaxParams host = new AjaxParams();
		host.put("m", "Game");
		host.put("a", "start");
		host.put("deviceid", deviceId);
		host.put("gameid", "" + gameId);
		host.put("server_id", "1");
		host.put("mode", "3");
		host.put("payment_type", "0");
		// Posts directly, without any screen, and reads the room id from data.room of the JSON
		// reply; a reply without data throws here.
		return com.alibaba.fastjson.JSON.parseObject(HttpRequestTask.post(server.url(), host)).getJSONObject("data")
				.getString("room");
	}

	/**
	 * Waits until the AsyncTasks started so far (and those their results start) are done, idling the main looper.
	 * AsyncTask.execute() runs tasks one by one and posts each result before the next task starts, so once a
	 * marker queued behind them has run, their results wait in the main looper; an idle looper then means none
	 * is left.
	 */
	public static void drain() {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// At most 50 rounds; if work keeps posting more, drain returns anyway without failing.
		for (int round = 0; round < 50; round++) {
			CountDownLatch latch = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
			try {
				// A timeout is not reported; the round goes on to check the looper.
				latch.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			if (looper.isIdle()) {
				return;
			}
			// Running the posted results may start further tasks, which the next round waits for.
			looper.idle();
		}
	}
}
