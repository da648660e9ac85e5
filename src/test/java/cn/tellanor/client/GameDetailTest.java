/*
 * Exercises the game detail screen end to end against the platform server started by TestSupport.
 * Each test opens GameDetailActivity with a gameid extra and drains, then clicks buttons, popup
 * items and dialog buttons through helpers that drain after every action. It then checks started
 * intents, toasts, the static GameActivity.m_GameInfo and GameDetailActivity fields, and the
 * server-side Account. Static fields and the UserSession singleton carry over between tests, which
 * is why setUp resets them before every case.
 */
package cn.tellanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.tellanor.client.activities.GameActivity;
import cn.tellanor.client.activities.GameDetailActivity;
import cn.tellanor.client.activities.GameListActivity;
import cn.tellanor.client.activities.JoinRoomActivity;
import cn.tellanor.client.activities.MoreGameActivity;
import cn.tellanor.client.activities.RechargeableActivity;
import cn.tellanor.client.activities.SaveActivity;
import cn.tellanor.client.activities.SelectServerActivity;
import cn.tellanor.client.activities.SettingsActivity;
import cn.tellanor.client.activities.TvAssistantActivity;
import cn.tellanor.client.activities.WelcomeBaseActivity;
import cn.tellanor.client.entity.TopRankListEntity;
import cn.tellanor.client.utils.GameSessionManager;
import cn.tellanor.client.utils.NetworkType;
import cn.tellanor.client.utils.UserSession;
import cn.tellanor.client.view.MaskBtn;
import stubs.platform.Account;
import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {

	private Context context;
	private PlatformServer server;
	private UserSession session;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		server = TestSupport.startServer(context);
		session = UserSession.getInstance(context);
		network(ConnectivityManager.TYPE_WIFI);
		GameActivity.m_GameInfo = new GameActivity.GameInfo();
		WelcomeBaseActivity.isSingleGameMode = false;
		GameSessionManager.getInstance().refreshUserInfo(info -> { });
		TestSupport.drain();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void network(int type) {
		// Robolectric's shadow makes a connected network of the given type the active one, which
		// the screen reads as its network type.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(info);
	}

	private GameDetailActivity open(int gameId, boolean toSave) {
		// The game id is passed as a string extra, and to_save asks the screen to open the save
		// manager at once.
		Intent intent = new Intent(context, GameDetailActivity.class).putExtra("gameid", "" + gameId)
				.putExtra("to_save", toSave);
		GameDetailActivity activity = Robolectric.buildActivity(GameDetailActivity.class, intent).setup().get();
		TestSupport.drain();
		return activity;
	}

	private <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.drain();
		return activity;
	}

	private void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Draining after each click lets server replies and posted UI updates land before the next
		// assertion.
		TestSupport.drain();
	}

	private void clickItem(ListView list, String label) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items are compared to the label with equals, so this only finds adapters whose items
			// are the label strings. A missing label fails with AssertionError.
			if (label.equals(adapter.getItem(i))) {
				list.performItemClick(null, i, i);
				TestSupport.drain();
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	private ListView popupList() {
		// Takes the most recent popup window of the application and assumes its content view is
		// the list of options.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private void clickDialogButton(String label) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Only the OK and cancel buttons of the latest dialog are searched, and they are matched
		// by visible text rather than by id.
		for (int id : new int[] { R.id.confirm_ok_btn, R.id.confirm_cancel_btn }) {
			Button button = (Button) dialog.findViewById(id);
			if (label.equals(button.getText().toString())) {
				button.performClick();
				TestSupport.drain();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	private Intent next(Activity activity) {
		// Pops the next started-activity intent from Robolectric's queue; null means nothing was
		// started since the last pop.
		return shadowOf(activity).getNextStartedActivity();
	}

	private Account account() {
		return server.account(session.getDeviceId());
	}

	private void selectServer() {
		// Server 1 in state 2 is what choosing "华北一区" produces in
		// startWithoutServerSelectsOneThenStarts, so tests calling this skip the server picker.
		session.setSelectedServerId(1);
		session.setServerState(2);
	}

	private void assertGameStarted(Activity activity) {
		Intent game = next(activity);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals("127.0.0.1", game.getStringExtra("stream_ip"));
		assertTrue(game.getIntExtra("stream_port", 0) > 0);
	}

	/** The stand-in puts the account in or out of single-game mode, and the session learns it from User/info. */
	private void singleGameMode(boolean on) {
		server.account(session.getDeviceId()).single_game_mode = on;
		GameSessionManager.getInstance().refreshUserInfo(info -> { });
		TestSupport.drain();
	}

	@Test
	public void loadsDetailWithRankPage() {
		// Game 101 has a rank list, so the pager shows two pages, the rank list holds four entries
		// and the free-trial button is visible.
		GameDetailActivity activity = open(101, false);
		assertEquals("星际突击", ((TextView) activity.findViewById(R.id.game_name)).getText().toString());
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.game_detail_pager_view)).getAdapter().getCount());
		assertEquals(4, GameDetailActivity.topRankList.getList().size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.free_btn).getVisibility());
	}

	@Test
	public void lockedGameHidesRankPageAndMasksButtons() {
		// Game 106 is locked for this user. Its rank page is dropped and its buy button masked,
		// and pressing buy only toasts the level tip without opening a purchase popup.
		GameDetailActivity activity = open(106, false);
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.game_detail_pager_view)).getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.game_detail_top_rank).getVisibility());
		assertTrue(((MaskBtn) activity.findViewById(R.id.buy_btn)).isShowMask());
		click(activity, R.id.buy_btn);
		assertEquals(context.getString(R.string.user_less_level_tips), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void emptyRankListGetsThreePlaceholderRows() {
		// When game 107 returns no ranks, the list is padded to three placeholder rows numbered 1,
		// 2 and 3.
		open(107, false);
		assertEquals(3, GameDetailActivity.topRankList.getList().size());
		for (int i = 0; i < 3; i++) {
			TopRankListEntity.RankListItem item = GameDetailActivity.topRankList.getList().get(i);
			assertEquals(context.getString(R.string.game_detail_no_top_rank), item.getNickname());
			assertEquals(i + 1, item.getPosition());
		}
	}

	@Test
	public void startWithoutServerSelectsOneThenStarts() {
		GameDetailActivity activity = open(101, false);
		// With no server chosen, start leads to SelectServerActivity with select_server_after_back
		// set. Picking a server there finishes it, and the second start launches the game.
		click(activity, R.id.start_game_btn);
		Intent select = next(activity);
		assertEquals(SelectServerActivity.class.getName(), select.getComponent().getClassName());
		assertTrue(select.getBooleanExtra("select_server_after_back", false));

		SelectServerActivity selectActivity = start(SelectServerActivity.class, select);
		clickItem((ListView) selectActivity.findViewById(R.id.select_server_list), "华北一区");
		assertEquals(1, session.getSelectedServerId());
		assertEquals(2, session.getServerState());
		assertTrue(selectActivity.isFinishing());

		click(activity, R.id.start_game_btn);
		assertGameStarted(activity);
	}

	@Test
	public void freeTrialDialogOkStartsTrial() {
		selectServer();
		GameDetailActivity activity = open(101, false);
		click(activity, R.id.free_btn);
		// Confirming the trial dialog starts the game with payment_type 0 and uses up the trial
		// time the server held for game 101.
		clickDialogButton(context.getString(R.string.dialog_ok));
		assertGameStarted(activity);
		assertEquals(0, GameActivity.m_GameInfo.payment_type);
		assertEquals(0, (int) account().trialLeft.get(101));
	}

	@Test
	public void buyChargePointWithCoin() {
		GameDetailActivity activity = open(101, false);
		// The buy popup lists day, week and full purchase in that order. Paying one day with coin
		// takes the account from 100 to 70 and shows the start button.
		click(activity, R.id.buy_btn);
		ListView list = popupList();
		assertEquals(context.getString(R.string.buy_game_by_day), list.getAdapter().getItem(0));
		assertEquals(context.getString(R.string.buy_game_by_week), list.getAdapter().getItem(1));
		assertEquals(context.getString(R.string.buy_game), list.getAdapter().getItem(2));

		clickItem(list, context.getString(R.string.buy_game_by_day));
		clickDialogButton(context.getString(R.string.confirm_pay_coin));
		assertEquals(70, account().coin);
		assertEquals(0, GameDetailActivity.gameDetail.getExpired());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.start_game_btn).getVisibility());

		click(activity, R.id.buy_btn);
		// A full purchase costs more than the 70 coins left, so it only toasts
		// coin_not_enough_tips. The balance stays 70 and the single-buy and reselect buttons stay
		// hidden.
		clickItem(popupList(), context.getString(R.string.buy_game));
		clickDialogButton(context.getString(R.string.confirm_pay_coin));
		assertEquals(context.getString(R.string.coin_not_enough_tips), ShadowToast.getTextOfLatestToast());
		assertEquals(70, account().coin);
		assertEquals(View.GONE, activity.findViewById(R.id.buy_single_btn).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.reselect_server_btn).getVisibility());
	}

	@Test
	public void chargePointsThatComeLaterAreOfferedAfterAResume() throws Exception {
		// Reaches into the server's private catalogue field by reflection. It empties the charge
		// points of the third game in the list while game 103's screen opens, then restores them.
		Field catalogue = PlatformServer.class.getDeclaredField("cat");
		catalogue.setAccessible(true);
		JsonObject game = ((JsonObject) catalogue.get(server)).getAsJsonArray("games").get(2).getAsJsonObject();
		JsonElement chargePoints = game.remove("chargepoints");
		game.add("chargepoints", new JsonArray());
		Intent intent = new Intent(context, GameDetailActivity.class).putExtra("gameid", "103");
		ActivityController<GameDetailActivity> controller = Robolectric.buildActivity(GameDetailActivity.class, intent).setup();
		TestSupport.drain();
		game.add("chargepoints", chargePoints);
		// Pausing and resuming must reload the charge points, otherwise the buy popup would still
		// be empty.
		controller.pause().resume();
		TestSupport.drain();
		press(controller.get(), R.id.buy_btn);
		assertEquals(context.getString(R.string.buy_game_by_day), popupList().getAdapter().getItem(0));
	}

	/** Presses a button as a user can: only when it is shown and enabled. */
	private void press(Activity activity, int id) {
		assertTrue(activity.findViewById(id).isShown() && activity.findViewById(id).isEnabled());
		click(activity, id);
	}

	@Test
	public void startsArePaidAsTheScreenSetThem() {
		selectServer();
		// A deadline one day ahead makes game 101 owned, and starting it records payment_type 4.
		account().deadline.put(101, System.currentTimeMillis() / 1000 + 86400);
		GameDetailActivity owned = open(101, false);
		owned.checkAndStartGame(2, false, false, null, null, false);
		TestSupport.drain();
		assertEquals(4, GameActivity.m_GameInfo.payment_type);
		assertGameStarted(owned);

		GameDetailActivity lab = open(105, false);
		// Starting game 105 records payment_type 1 and takes 5 coins, so 100 becomes 95.
		press(lab, R.id.start_game_btn);
		assertEquals(1, GameActivity.m_GameInfo.payment_type);
		assertGameStarted(lab);
		assertEquals(95, account().coin);

		// Game 103 with 900 seconds of trial left still pays with coin. Nothing starts until the
		// OK dialog is confirmed, after which coin goes from 95 to 85 and the trial time is
		// untouched.
		account().trialLeft.put(103, 900);
		GameDetailActivity coin = open(103, false);
		coin.checkAndStartGame(2, false, false, null, null, false);
		TestSupport.drain();
		assertEquals(2, GameActivity.m_GameInfo.payment_type);
		assertNull(next(coin));
		clickDialogButton(context.getString(R.string.ok));
		assertGameStarted(coin);
		assertEquals(85, account().coin);
		assertEquals(900, (int) account().trialLeft.get(103));

		// In single-game mode, game 102 starts from the start popup without any trial record, and
		// the fourth history entry is marked "免费".
		singleGameMode(true);
		GameDetailActivity free = open(102, false);
		press(free, R.id.start_game_btn);
		clickItem(popupList(), context.getString(R.string.startgame));
		assertGameStarted(free);
		assertNull(account().trialLeft.get(102));
		assertEquals("免费", account().history.get(3).get("result").getAsString());
	}

	@Test
	public void saveManagerPicksSaveAndStartsAsHost() {
		selectServer();
		GameDetailActivity activity = open(101, true);
		// With to_save set, the screen opens the save manager for a result at once. The request
		// uses code 9527 and passes the game name, the id as a string, and a save count of 2.
		ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(9527, forResult.requestCode);
		assertEquals("星际突击", forResult.intent.getStringExtra("game_info"));
		assertEquals("101", forResult.intent.getStringExtra("gameid"));
		assertEquals(2, forResult.intent.getIntExtra("sale_save_count", 0));

		// Every save is marked as hosted before the save list loads, so picking the first one
		// returns is_host true along with save 502 and serial 2.
		account().saves.forEach(save -> save.addProperty("is_host", true));
		SaveActivity saveActivity = start(SaveActivity.class, forResult.intent);
		ListView list = (ListView) saveActivity.findViewById(R.id.save_list);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(saveActivity).getResultCode());
		Intent result = shadowOf(saveActivity).getResultIntent();
		assertTrue(result.getBooleanExtra("is_host", false));
		assertEquals(502, GameActivity.m_GameInfo.save_id);
		assertEquals(2, GameActivity.m_GameInfo.serial_id);

		// Feeding the chosen save back to the detail screen sets game_mode 3 and launches the
		// game.
		shadowOf(activity).receiveResult(forResult.intent, Activity.RESULT_OK, result);
		TestSupport.drain();
		assertEquals(3, GameActivity.m_GameInfo.game_mode);
		assertGameStarted(activity);
	}

	@Test
	public void joinRoomByNumberJoinsThatRoomOfThisGame() throws Exception {
		selectServer();
		singleGameMode(true);
		// A room for game 101 is opened from another device. Both 107 and 101 are made owned so
		// that only the room's game decides whether joining works.
		String room = TestSupport.openRoom(server, "host-device", 101);
		JoinRoomActivity join = null;
		for (int gameId : new int[] { 107, 101 }) {
			account().deadline.put(gameId, System.currentTimeMillis() / 1000 + 86400);
			GameDetailActivity activity = open(gameId, false);
			press(activity, R.id.start_game_btn);
			clickItem(popupList(), context.getString(R.string.join_room_lab));
			join = start(JoinRoomActivity.class, next(activity));
			((EditText) join.findViewById(R.id.join_room_edit)).setText(room);
			press(join, R.id.join_room_ok_btn);
			// Entering the room number under game 107 opens nothing and toasts that this game has
			// no such room. The same number under game 101 then joins.
			if (gameId == 107) {
				assertNull(next(join));
				assertTrue(ShadowToast.getTextOfLatestToast().startsWith("本游戏没有这个房间"));
			}
		}
		// The join starts an h264 stream and reuses the single server session, and the newest
		// history entry reads "加入房间".
		assertEquals("h264", next(join).getStringExtra("codec"));
		assertEquals(1, server.sessions.size());
		assertEquals("加入房间", account().history.get(0).get("result").getAsString());
	}

	@Test
	public void singleGamePopupAndMoreGames() {
		singleGameMode(true);
		GameDetailActivity activity = open(101, false);
		// In single-game mode the reselect button opens a popup whose three items lead to
		// settings, the TV assistant and server selection, in that order.
		String[] labels = { context.getString(R.string.advance_set), context.getString(R.string.assistant_title),
				context.getString(R.string.reselect_server) };
		Class<?>[] targets = { SettingsActivity.class, TvAssistantActivity.class, SelectServerActivity.class };
		for (int i = 0; i < labels.length; i++) {
			click(activity, R.id.reselect_server_btn);
			clickItem(popupList(), labels[i]);
			assertEquals(targets[i].getName(), next(activity).getComponent().getClassName());
		}
		// The single-buy button opens the recharge screen for this game, with the id passed as a
		// string.
		press(activity, R.id.buy_single_btn);
		Intent recharge = next(activity);
		assertEquals(RechargeableActivity.class.getName(), recharge.getComponent().getClassName());
		assertEquals("101", recharge.getStringExtra("gameid"));

		click(activity, R.id.more_btn);
		MoreGameActivity more = start(MoreGameActivity.class, next(activity));
		ListView list = (ListView) more.findViewById(R.id.game_list_view);
		// The more-games list holds seven games, and picking "极速狂飙" opens the detail screen for
		// 103.
		assertEquals(7, list.getAdapter().getCount());
		clickItem(list, "极速狂飙");
		Intent detail = next(more);
		assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("103", detail.getStringExtra("gameid"));

		// Category 2 with sort 0 lists two games.
		GameListActivity lab = start(GameListActivity.class,
				new Intent(context, GameListActivity.class).putExtra("cat_id", 2).putExtra("sort", 0));
		assertEquals(2, ((ListView) lab.findViewById(R.id.game_list_view)).getAdapter().getCount());
	}

	@Test
	public void keys() {
		singleGameMode(true);
		GameDetailActivity single = open(101, false);
		// In single-game mode, button Y opens more games and leaves the screen open. Outside it,
		// BACK finishes the screen.
		single.onKeyUp(KeyEvent.KEYCODE_BUTTON_Y, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_Y));
		assertEquals(MoreGameActivity.class.getName(), next(single).getComponent().getClassName());
		assertFalse(single.isFinishing());

		singleGameMode(false);
		GameDetailActivity activity = open(101, false);
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void networkChangeUpdatesType() {
		GameDetailActivity activity = open(101, false);
		assertEquals(NetworkType.WIFI, activity.networkType);
		// After the active network becomes mobile, the connectivity broadcast must change the
		// screen's networkType from WIFI to MOBILE.
		network(ConnectivityManager.TYPE_MOBILE);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.drain();
		assertEquals(NetworkType.MOBILE, activity.networkType);
	}
}
