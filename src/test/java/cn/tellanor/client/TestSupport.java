package cn.tellanor.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import stubs.platform.PlatformServer;

/** Shared test set-up: the platform stand-in on an ephemeral port, and waiting for AsyncTasks. */
public class TestSupport {

	public static PlatformServer startServer(Context context) {
		PlatformServer server = PlatformServer.start(0);
		context.getSharedPreferences("set_xml_20150730", Context.MODE_PRIVATE).edit()
				.putString("server_url", server.url()).commit();
		return server;
	}

	/** Waits until the AsyncTasks started so far (and those their results start) are done, idling the main looper. */
	public static void drain() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int round = 0; round < 50; round++) {
			long tasks = pool.getTaskCount();
			CountDownLatch latch = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
			try {
				latch.await(20, TimeUnit.SECONDS);
				for (int i = 0; i < 500 && pool.getActiveCount() > 0; i++) {
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
			if (pool.getTaskCount() == tasks + 1) {
				return;
			}
		}
	}
}
