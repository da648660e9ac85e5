/*
 * Drives the game detail screen through Robolectric against a local platform server. It checks
 * what the screen shows, which screens and dialogs it opens, and what reaches the server account.
 * Each test gets a fresh server from setUp, then arranges account and session state with own,
 * selectServer, refreshUser or singleGameMode before open builds the activity. Every interaction
 * goes through helpers that end with TestSupport.drain, so background requests and their
 * main-thread results have settled before assertions read the account, the server sessions or the
 * started intents.
 */
package cn.tellanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.tellanor.client.activities.AdvertisementActivity;
import cn.tellanor.client.activities.GalleryListActivity;
import cn.tellanor.client.activities.GameActivity;
import cn.tellanor.client.activities.HistoryRecordsActivity;
import cn.tellanor.client.activities.LineUpActivity;
import cn.tellanor.client.activities.OnLookerListActivity;
import cn.tellanor.client.activities.SaveActivity;
import cn.tellanor.client.activities.SelectServerActivity;
import cn.tellanor.client.activities.SingleGameDetailActivity;
import cn.tellanor.client.activities.WelcomeBaseActivity;
import cn.tellanor.client.entity.UserInfoEntity;
import cn.tellanor.client.utils.ConfirmDialog;
import cn.tellanor.client.utils.DescriptionDialog;
import cn.tellanor.client.utils.GameSessionManager;
import cn.tellanor.client.utils.IGetUserInfoCallback;
import cn.tellanor.client.utils.TipsDialog;
import cn.tellanor.client.utils.UserSession;
import stubs.platform.Account;
import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SingleGameDetailTest {

	private Context context;
	private PlatformServer server;
	/**
	 * The account is this device's record on the server; tests change its fields directly and read
	 * them back after each action.
	 */
	private Account account;
	private UserSession session;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Stores the server URL in the app's preferences before any screen is built, so every
		// request in the test goes to this server.
		server = TestSupport.startServer(context);
		session = UserSession.getInstance(context);
		account = server.account(session.getDeviceId());
		// Wi-Fi by default, so starting a game does not first ask for mobile-data confirmation;
		// onMobileNetworkTheWarningComesFirst switches to mobile.
		network(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void network(int type) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
	}

	private void own(int gameId) {
		// Deadline in epoch seconds, ten days ahead: now plus 10 * 86400 = 864000 seconds, which
		// puts the screen on its owned-game path with start-game focus.
		account.deadline.put(gameId, System.currentTimeMillis() / 1000 + 10 * 86400);
	}

	private void selectServer(int id) {
		// Without a selected server, starting a game opens the server picker instead, as
		// onePressOfAStartsOnceAfterAServerIsSelected shows.
		session.setSelectedServerId(id);
		session.setServerState(2);
	}

	/** Fetches the player as the home screen does before it opens a game. */
	private void refreshUser() {
		GameSessionManager.getInstance().refreshUserInfo(new IGetUserInfoCallback() {
			@Override
			public void onSuccess(UserInfoEntity info) {
			}
		});
		// Waits for the request and its callback, so screens opened afterwards see the fetched
		// nickname.
		TestSupport.drain();
	}

	private SingleGameDetailActivity open(int gameId) {
		// The game id travels as a string extra; setup() runs create, start and resume, and the
		// drain lets the detail request fill the views before the test reads them.
		SingleGameDetailActivity a = Robolectric.buildActivity(SingleGameDetailActivity.class,
				new Intent(context, SingleGameDetailActivity.class).putExtra("gameid", "" + gameId)).setup().get();
		TestSupport.drain();
		return a;
	}

	private void click(View v) {
		// Every click drains afterwards, so any request it starts has answered before the caller
		// asserts.
		v.performClick();
		TestSupport.drain();
	}

	private static <T extends Dialog> T shown(Class<T> type) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Scans from the newest entry, so the latest showing dialog of that type wins; dismissed
		// dialogs stay in the shown list, which is why isShowing is checked, and null means none
		// of that type is showing.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
				return type.cast(dialogs.get(i));
			}
		}
		return null;
	}

	private ListView popupList() {
		// Menus and option lists open as popup windows; the latest one must be showing and hold a
		// ListView, otherwise the assertion or the cast fails.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ListView) popup.getContentView();
	}

	private void pick(ListView list, int position) {
		// Builds a fresh row view from the adapter and passes the position also as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		TestSupport.drain();
	}

	private static String target(Intent intent) {
		// Throws on an implicit intent, since only explicit intents carry a component.
		return intent.getComponent().getClassName();
	}

	private static void key(Activity a, int code) {
		// Sends a full press, down then up, through normal dispatch, so focus and the activity's
		// key handling see it as they would a real one.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	/** The stand-in puts the account in or out of single-game mode, and the session learns it from User/info. */
	private void singleGameMode(boolean on) {
		server.account(session.getDeviceId()).single_game_mode = on;
		// The drain lets the refreshed info reach the session before the next screen opens.
		GameSessionManager.getInstance().refreshUserInfo(info -> { });
		TestSupport.drain();
	}

	@Test
	public void showsGameWithPicturesAndFullDescriptionOnClick() {
		SingleGameDetailActivity a = open(101);
		assertEquals("星际突击", ((TextView) a.findViewById(R.id.game_name)).getText().toString());
		LinearLayout pics = (LinearLayout) a.findViewById(R.id.gamepic_horscrollview);
		// Three picture slots: the first is the promotion entry, with its picture view hidden,
		// followed by the game's own pictures.
		assertEquals(3, pics.getChildCount());
		assertEquals(View.GONE, pics.getChildAt(0).findViewById(R.id.single_activity_item_pic).getVisibility());
		assertEquals(View.VISIBLE, pics.getChildAt(1).findViewById(R.id.single_activity_item_pic).getVisibility());
		TextView desc = (TextView) a.findViewById(R.id.game_detail_tv);
		// On screen the description is clipped to four lines; clicking it opens the full text in a
		// dialog.
		assertEquals(4, desc.getMaxLines());
		click(desc);
		TextView full = (TextView) shown(DescriptionDialog.class).findViewById(R.id.description_tv);
		assertTrue(full.getText().toString().contains("支持双人同屏作战"));
	}

	@Test
	public void promotionPictureOpensItsPageAndOthersOpenTheGalleryAtTheirIndex() {
		SingleGameDetailActivity a = open(101);
		LinearLayout pics = (LinearLayout) a.findViewById(R.id.gamepic_horscrollview);
		// Slot 0 is the promotion and opens its page through AdvertisementActivity.
		click(pics.getChildAt(0).findViewById(R.id.pic_root_layout));
		Intent promo = shadowOf(a).getNextStartedActivity();
		assertEquals(AdvertisementActivity.class.getName(), target(promo));
		assertTrue(promo.getStringExtra("url").endsWith("/promotion?id=7"));

		// Slot 2 is the second game picture, so the gallery opens at index 1 (slot 2 minus the
		// promotion slot) over a list of the two game pictures only.
		click(pics.getChildAt(2).findViewById(R.id.pic_root_layout));
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(1, gallery.getIntExtra("result", -1));
		List<String> picList = gallery.getStringArrayListExtra("picList");
		assertEquals(2, picList.size());
		assertTrue(picList.get(1).contains("g101_small_2"));
		// Building the gallery from the same intent checks that it honours the passed index.
		GalleryListActivity g = Robolectric.buildActivity(GalleryListActivity.class, gallery).setup().get();
		assertEquals(1, ((Gallery) g.findViewById(R.id.gallery_list)).getSelectedItemPosition());
	}

	@Test
	public void menuKeyOpensMenuWhoseItemsOpenRecordsAndRankList() {
		// The first menu row shows the nickname, so the player must be fetched before the screen
		// opens.
		refreshUser();
		SingleGameDetailActivity a = open(101);
		key(a, KeyEvent.KEYCODE_MENU);
		ListView menu = popupList();
		// Five rows here; on a television the same menu has four.
		assertEquals(5, menu.getAdapter().getCount());
		TextView row0 = (TextView) menu.getAdapter().getView(0, null, menu);
		assertEquals("查看更多游戏(" + account.nickname + ")", row0.getText().toString());
		// Rows 1 and 2 open the same records screen, told apart only by IS_RANK_KEY being false or
		// true.
		pick(menu, 1);
		Intent records = shadowOf(a).getNextStartedActivity();
		assertEquals(HistoryRecordsActivity.class.getName(), target(records));
		assertFalse(records.getBooleanExtra(HistoryRecordsActivity.IS_RANK_KEY, false));
		pick(menu, 2);
		Intent rank = shadowOf(a).getNextStartedActivity();
		assertTrue(rank.getBooleanExtra(HistoryRecordsActivity.IS_RANK_KEY, false));
		// The rank screen loads its rows from the server after setup, so it needs its own drain
		// before the four rows are there.
		HistoryRecordsActivity h = Robolectric.buildActivity(HistoryRecordsActivity.class, rank).setup().get();
		TestSupport.drain();
		ListView rows = (ListView) h.findViewById(R.id.history_list);
		assertEquals(4, rows.getAdapter().getCount());
		assertTrue(((String) rows.getAdapter().getItem(0)).contains("星河"));
	}

	@Test
	public void onTvTheShortMenuEndsWithAbout() {
		// The UI mode must be television before open, since the screen builds its menu when
		// created.
		shadowOf((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE))
				.setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		SingleGameDetailActivity a = open(101);
		key(a, KeyEvent.KEYCODE_MENU);
		ListView menu = popupList();
		assertEquals(4, menu.getAdapter().getCount());
		assertEquals("关于", ((TextView) menu.getAdapter().getView(3, null, menu)).getText().toString());
	}

	@Test
	public void onePressOfAStartsOnceAfterAServerIsSelected() {
		// Leaving touch mode gives the start button focus, so a gamepad A press acts on it.
		new Instrumentation().setInTouchMode(false);
		own(101);
		SingleGameDetailActivity a = open(101);
		assertEquals(R.id.start_game_btn, a.getWindow().getDecorView().findFocus().getId());
		// With no server selected, A opens only the server picker: no second screen and no session
		// on the server.
		key(a, KeyEvent.KEYCODE_BUTTON_A);
		assertEquals(SelectServerActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(server.sessions.isEmpty());

		// Once a server is chosen the same press starts the game; the extra drain waits for the
		// start request, after which the server holds one history entry and one report.
		selectServer(1);
		key(a, KeyEvent.KEYCODE_BUTTON_A);
		TestSupport.drain();
		assertEquals(GameActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(1, account.history.size());
		assertEquals(1, account.reports);
	}

	@Test
	public void joinRoomJoinsAnotherPlayersRoomOfThisGame() throws Exception {
		selectServer(1);
		refreshUser();
		own(101);
		// A room opened by this device itself does not count for joining.
		TestSupport.openRoom(server, session.getDeviceId(), 101);
		SingleGameDetailActivity a = open(101);
		click(a.findViewById(R.id.reselect_server_btn));
		// Row 1 of the server popup joins a room; with no other player's room it only toasts the
		// no-room text.
		pick(popupList(), 1);
		assertEquals(context.getString(R.string.session_no_room), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		String room = TestSupport.openRoom(server, "other-device", 101);
		click(a.findViewById(R.id.reselect_server_btn));
		pick(popupList(), 1);
		assertEquals(GameActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));
		// After joining, the server holds only the other device's room, so joining adds no session
		// of its own.
		assertEquals(java.util.Collections.singleton(room), server.sessions.keySet());
	}

	@Test
	public void onMobileNetworkTheWarningComesFirst() {
		network(ConnectivityManager.TYPE_MOBILE);
		own(101);
		selectServer(1);
		SingleGameDetailActivity a = open(101);
		// On mobile data the start button asks first; no session exists until OK is pressed, and
		// then exactly one.
		click(a.findViewById(R.id.start_game_btn));
		assertTrue(server.sessions.isEmpty());
		click(shown(ConfirmDialog.class).findViewById(R.id.confirm_ok_btn));
		assertEquals(1, server.sessions.size());
	}

	@Test
	public void whileQueuedTheSameGameReopensLineUpAndAnotherAsksToSwitch() {
		own(101);
		own(103);
		// Server 2 leads to the queue screen rather than straight into a game.
		selectServer(2);
		SingleGameDetailActivity a = open(101);
		click(a.findViewById(R.id.start_game_btn));
		assertEquals(LineUpActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));
		// Reporting the queue service as running makes the screen treat a queue as active, which
		// decides what the next two starts do.
		ActivityManager.RunningServiceInfo queue = new ActivityManager.RunningServiceInfo();
		queue.service = new ComponentName(context, "cn.tellanor.client.service.LineUpTipsServer");
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(queue));

		click(a.findViewById(R.id.start_game_btn));
		assertEquals(LineUpActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));
		// Starting a different game while queued asks to switch, and the question names the queued
		// game.
		SingleGameDetailActivity other = open(103);
		click(other.findViewById(R.id.start_game_btn));
		assertTrue(((TextView) shown(ConfirmDialog.class).findViewById(R.id.confirm_message_tv)).getText()
				.toString().contains("星际突击"));
		assertEquals(3, account.queue);
	}

	/**
	 * Picks option `point` from the buy popup and confirms the price dialog; each step drains, so
	 * the reply toast is already shown when this returns.
	 */
	private void buy(SingleGameDetailActivity a, int point) {
		click(a.findViewById(R.id.buy_btn));
		pick(popupList(), point);
		click(shown(ConfirmDialog.class).findViewById(R.id.confirm_ok_btn));
	}

	@Test
	public void buyHandlesEachReplyCode() {
		refreshUser();
		SingleGameDetailActivity a = open(101);
		// A first buy succeeds and leaves 70 coins on the account.
		buy(a, 0);
		assertEquals(70, account.coin);
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());

		// With only 10 coins the same buy is refused with the not-enough-coins text.
		account.coin = 10;
		buy(a, 0);
		assertEquals(context.getString(R.string.coin_not_enough_tips), ShadowToast.getTextOfLatestToast());

		account.coin = 100;
		// A deadline more than 366 days ahead (366 * 86400 + 3600 seconds past now) hits the buy
		// limit: the toast is the plain limit text with no unfilled format marker, and the 100
		// coins stay untouched.
		account.deadline.put(101, System.currentTimeMillis() / 1000 + 366 * 86400 + 3600);
		buy(a, 0);
		assertEquals(context.getString(R.string.error_buy_limit), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.getTextOfLatestToast().contains("%"));
		assertEquals(100, account.coin);

		// Game 102 has a free option; taking it twice gets a refusal naming the game.
		SingleGameDetailActivity free = open(102);
		buy(free, 0);
		buy(free, 0);
		assertEquals("已领取过《武侠传说》的免费体验 / free point already taken", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freeTrialStartsOnTrialTimeAndOnLookersListTheSession() {
		selectServer(1);
		SingleGameDetailActivity a = open(101);
		// The free button plays on trial time: the server's trial counter for 101 drops to 0 and a
		// game starts.
		click(a.findViewById(R.id.free_btn));
		assertEquals(Integer.valueOf(0), account.trialLeft.get(101));
		assertEquals(GameActivity.class.getName(), target(shadowOf(a).getNextStartedActivity()));
		click(a.findViewById(R.id.on_looker_btn));
		Intent onLook = shadowOf(a).getNextStartedActivity();
		assertEquals(OnLookerListActivity.class.getName(), target(onLook));
		// The onlooker list built from the next intent loads after setup and shows the one running
		// session.
		OnLookerListActivity o = Robolectric.buildActivity(OnLookerListActivity.class, onLook).setup().get();
		TestSupport.drain();
		ListView rows = (ListView) o.findViewById(R.id.on_looker_list);
		assertEquals(1, rows.getAdapter().getCount());
		assertTrue(((String) rows.getAdapter().getItem(0)).contains("星际突击"));
	}

	@Test
	public void hostPopupStartsAsHostAfterTheHostDialog() {
		own(101);
		selectServer(1);
		SingleGameDetailActivity a = open(101);
		click(a.findViewById(R.id.reselect_server_btn));
		// Row 0 of the server popup hosts; the game starts only once the host dialog is confirmed,
		// and the shared game info then carries game mode 3.
		pick(popupList(), 0);
		assertTrue(server.sessions.isEmpty());
		click(shown(ConfirmDialog.class).findViewById(R.id.confirm_ok_btn));
		assertEquals(1, server.sessions.size());
		assertEquals(3, GameActivity.m_GameInfo.game_mode);
	}

	@Test
	public void saveScreenResultWithoutGameResultClosesDetail() {
		own(107);
		SingleGameDetailActivity a = open(107);
		click(a.findViewById(R.id.save_manager_btn));
		// Save management starts for a result; answering RESULT_OK with an empty intent, so no
		// game result, makes the detail screen finish and pass dark_client_operated back.
		Intent save = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(SaveActivity.class.getName(), target(save));
		assertEquals("107", save.getStringExtra("gameid"));
		shadowOf(a).receiveResult(save, Activity.RESULT_OK, new Intent());
		TestSupport.drain();
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("dark_client_operated", false));
	}

	@Test
	public void backShowsQuitDialogAndYSendsToConversion() {
		new Instrumentation().setInTouchMode(false);
		SingleGameDetailActivity a = open(101);
		// Game 101 is not owned here, so focus lands on the free button instead of start.
		assertEquals(R.id.free_btn, a.getWindow().getDecorView().findFocus().getId());
		// Back asks before quitting and does not finish; the dialog is dismissed so the Y press
		// reaches the activity, which broadcasts the conversion action and finishes.
		key(a, KeyEvent.KEYCODE_BACK);
		assertNotNull(shown(ConfirmDialog.class));
		assertFalse(a.isFinishing());
		shown(ConfirmDialog.class).dismiss();
		key(a, KeyEvent.KEYCODE_BUTTON_Y);
		assertEquals("cn.tellanor.to_conversion", shadowOf(a).getBroadcastIntents().get(0).getAction());
		assertTrue(a.isFinishing());
	}

	@Test
	public void singleGameModeShowsHelpOnFirstVisitOnly() {
		// Single-game mode must reach the session before the screen opens, since the help is
		// decided on creation.
		singleGameMode(true);
		SingleGameDetailActivity a = open(101);
		assertNotNull(shown(TipsDialog.class));
		assertEquals(View.VISIBLE, a.findViewById(R.id.single_game_help_mask).getVisibility());
		shown(TipsDialog.class).dismiss();
		a.finish();
		// The second visit shows neither the tips dialog nor the help mask, so the first visit is
		// remembered across activity instances.
		SingleGameDetailActivity again = open(101);
		assertNull(shown(TipsDialog.class));
		assertEquals(View.GONE, again.findViewById(R.id.single_game_help_mask).getVisibility());
		// Creating the welcome screen with close_all finishes the open detail screen too.
		Robolectric.buildActivity(WelcomeBaseActivity.class,
				new Intent(context, WelcomeBaseActivity.class).putExtra("close_all", true)).create();
		assertTrue(again.isFinishing());
	}
}
