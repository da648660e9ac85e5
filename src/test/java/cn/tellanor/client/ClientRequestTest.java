/*
 * Drives the client's request layer against the platform server started by TestSupport and checks
 * both the parsed results and their side effects. The side effects covered are the per-user home
 * cache, the UserSession fields, a broadcast, and the server-side account. Each test shares one
 * Application, one UserSession singleton and the server Account keyed by that session's device id.
 * Tests change the account before making requests and inspect it afterwards.
 */
package cn.tellanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alibaba.fastjson.JSON;

import net.tsz.afinal.http.AjaxParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.tellanor.client.activities.ApiResult;
import cn.tellanor.client.activities.RequestCallback;
import cn.tellanor.client.entity.CategoryEntity;
import cn.tellanor.client.entity.PlayedEntity;
import cn.tellanor.client.entity.PlayerInfoEntity;
import cn.tellanor.client.entity.RecommendEntity;
import cn.tellanor.client.utils.AppUtils;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.PreferenceCache;
import cn.tellanor.client.utils.PushHelper;
import cn.tellanor.client.utils.UserSession;
import stubs.platform.Account;
import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ClientRequestTest {
	private Application app;
	private PlatformServer server;
	private UserSession session;
	private Account account;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The server must be running before the session is read, because account() at the next
		// step looks up the record for this device id.
		server = TestSupport.startServer(app);
		session = UserSession.getInstance(app);
		account = server.account(session.getDeviceId());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void homeListsComeBackAndAreCached() {
		// Marking game 103 as played makes the played list non-empty; its name is checked at index
		// 0 below.
		account.played.add(103);
		List<CategoryEntity> categories = AppUtils.getCategories(app);
		List<RecommendEntity> recommends = AppUtils.getRecommendList(app);
		List<PlayedEntity> played = AppUtils.getPlayedGames(app);
		assertEquals(4, categories.size());
		assertEquals(101, recommends.get(0).getGameId());
		assertEquals("极速狂飙", played.get(0).getGame_name());
		// The cache file name is the user id followed by "home_cache_data". Each list sits under
		// its own key as the raw JSON reply, which shows the three getters stored what they
		// fetched.
		PreferenceCache cache = new PreferenceCache(app, session.getUserId() + "home_cache_data");
		assertEquals(4, JSON.parseObject(cache.getString("gamecat_list", "")).getJSONArray("categories").size());
		assertEquals(4, JSON.parseObject(cache.getString("recommend_list", "")).getJSONArray("recommends").size());
		assertEquals(103, JSON.parseObject(cache.getString("played_games", "")).getJSONArray("games")
				.getJSONObject(0).getIntValue("game_id"));
	}

	@Test
	public void userInfoAndUnreadCountFillTheSession() {
		// The callback copies the returned player info into the session, and any error fails the
		// test. The session fields checked below therefore come from this reply.
		AppUtils.requestUserInfo(app, new RequestCallback() {
			@Override
			public void onSuccess(int resultCode, String msg, Object result) {
				session.setPlayerInfo(((ApiResult<PlayerInfoEntity>) result).getData());
			}

			@Override
			public void onError(Exception exception) {
				throw new AssertionError(exception);
			}
		});
		// The unread count of 2 and the refresh broadcast are checked only after drain, so both
		// requests must have finished by then.
		PushHelper.getInstance().register(app);
		TestSupport.drain();
		assertEquals(String.valueOf(account.user_id), session.getUserId());
		assertEquals(account.logintoken, session.getLoginToken());
		assertEquals(100, session.getCoin());
		assertEquals(2, session.getUnreadMessageCount());
		assertEquals("cn.tellanor.client.freshuserdata", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void tooLittleCoinComesBackThroughBothListeners() throws Exception {
		final int[] failCode = { 0 };
		final String[] body = { null };
		// The same purchase of charge point 1013 is sent twice: the first listener reports
		// failures through onFail, and the second only receives the raw body.
		new HttpRequestTask(app, url(), purchase("1013"), true, new IResponseListener() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFail(int errorNo, String strMsg) {
				failCode[0] = errorNo;
			}
		}).execute();
		new HttpRequestTask(app, url(), purchase("1013"), true, result -> body[0] = result).execute();
		TestSupport.drain();
		// Too little coin arrives as errorNo -1001 on the fail path, and the same value appears as
		// field "c" in the body. The account keeps its 100 coins.
		assertEquals(-1001, failCode[0]);
		assertEquals(-1001, JSON.parseObject(body[0]).getIntValue("c"));
		assertEquals(100, account.coin);
	}

	@Test
	public void refusedRequestReachesOnFailWithCodeAndText() {
		final Object[] fail = new Object[2];
		AjaxParams params = new AjaxParams();
		params.put("m", "GameList");
		params.put("a", "game_info");
		params.put("deviceid", session.getDeviceId());
		params.put("gameid", "999");
		// Asking for game 999 is refused with code -3000, and the failure text must mention the
		// requested id.
		new HttpRequestTask(app, url(), params, true, new IResponseListener() {
			@Override
			public void onSuccess(String result) {
			}

			@Override
			public void onFail(int errorNo, String strMsg) {
				fail[0] = errorNo;
				fail[1] = strMsg;
			}
		}).execute();
		TestSupport.drain();
		assertEquals(-3000, fail[0]);
		assertTrue(((String) fail[1]).contains("999"));
	}

	private String url() {
		// Requests go to whatever server URL ConStantUrl holds, which TestSupport.startServer is
		// expected to have pointed at the local server.
		return ConStantUrl.getInstance(app).getServerUrl();
	}

	private AjaxParams purchase(String chargePointId) {
		// Builds a purchase that pays a charge point with coin; deviceid ties it to this test's
		// account.
		AjaxParams params = new AjaxParams();
		params.put("m", "money");
		params.put("a", "purchase");
		params.put("deviceid", session.getDeviceId());
		params.put("chargepointid", chargePointId);
		params.put("money", "coin");
		return params;
	}
}
