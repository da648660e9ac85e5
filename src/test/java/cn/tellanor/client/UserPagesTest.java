/*
 * Checks the user pages against the local platform server: the user-center pager and its key
 * navigation, the settings check boxes, the SMS recharge adapter rows and a recharge flow with
 * billing unpaid and then paid. setUp stores player info in the session with coins and levels set
 * here and gold and login token copied from the server account. Session and server therefore agree
 * before any page reads them.
 */
package cn.tellanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.tellanor.client.activities.RechargeableActivity;
import cn.tellanor.client.activities.SettingsActivity;
import cn.tellanor.client.activities.UserSetActivity;
import cn.tellanor.client.adapters.SmsRechargeAdapter;
import cn.tellanor.client.entity.BonusGoldEntity;
import cn.tellanor.client.entity.PlayerInfoEntity;
import cn.tellanor.client.utils.UserSession;
import stubs.billing.SmsBilling;
import stubs.platform.Account;
import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
	private Context context;
	private PlatformServer server;
	private UserSession session;
	private Account account;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		server = TestSupport.startServer(context);
		session = UserSession.getInstance(context);
		account = server.account(session.getDeviceId());
		PlayerInfoEntity info = new PlayerInfoEntity();
		info.setUser_id("100123");
		info.setNickname("阿强");
		// With level 7 and VIP level 2, the user center is expected to show the level text and the
		// SVIP label.
		info.setLevel(7);
		info.setVip_level(2);
		info.setCoin(150);
		info.setGold(account.gold);
		info.setLogintoken(account.logintoken);
		session.setPlayerInfo(info);
	}

	@After
	public void tearDown() {
		// Billing is a static switch, so it is reset here or a paid state would carry into later
		// tests.
		SmsBilling.setPaidForTest(false);
		server.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void key(Activity a, int code) {
		// Calls onKeyUp directly, with no down event; idling the main looper lets page changes run
		// before the caller checks.
		a.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void userSetOpensWalletAndKeysMovePages() {
		// toconver opens the pager on page 1, the wallet, and this opening counts as one visit.
		UserSetActivity a = Robolectric.buildActivity(UserSetActivity.class,
				new Intent(context, UserSetActivity.class).putExtra("toconver", true)).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.user_set_pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("我的钱包", pager.getAdapter().getPageTitle(1));
		assertEquals(1, session.getUserSetVisitCount());
		assertEquals(context.getString(R.string.wallet_coin_lab, 150), text(a, R.id.wallet_coin_tv));
		assertEquals(context.getString(R.string.wallet_gold_lab, account.gold), text(a, R.id.wallet_gold_tv));
		// L1 moves one page left to the user center; three R1 presses then reach page 3, the help
		// page with two ten-item grids; B closes the screen.
		key(a, KeyEvent.KEYCODE_BUTTON_L1);
		assertEquals(0, pager.getCurrentItem());
		assertEquals("阿强", text(a, R.id.user_center_name_tv));
		assertEquals(context.getString(R.string.user_id_lable, "100123"), text(a, R.id.user_center_id_tv));
		assertEquals(context.getString(R.string.user_center_level, 7), text(a, R.id.user_center_level_tv));
		assertEquals(context.getString(R.string.user_center_svip), text(a, R.id.user_center_vip_tv));
		key(a, KeyEvent.KEYCODE_BUTTON_R1);
		key(a, KeyEvent.KEYCODE_BUTTON_R1);
		key(a, KeyEvent.KEYCODE_BUTTON_R1);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(10, ((GridView) a.findViewById(R.id.help_gamepad_grid)).getAdapter().getCount());
		assertEquals(10, ((GridView) a.findViewById(R.id.help_device_grid)).getAdapter().getCount());
		key(a, KeyEvent.KEYCODE_BUTTON_B);
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsPageKeepsSessionSettings() {
		Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBox reconnect = (CheckBox) a.findViewById(R.id.set_auto_reconnect_cb);
		CheckBox touch = (CheckBox) a.findViewById(R.id.set_touch_mode_cb);
		// The reconnect box starts unchecked; the touch box switches control mode to 2 and back to
		// 1.
		assertFalse(reconnect.isChecked());
		reconnect.performClick();
		touch.performClick();
		assertTrue(session.isAutoReconnect());
		assertEquals(2, session.getControlMode());
		touch.performClick();
		assertEquals(1, session.getControlMode());
	}

	@Test
	public void rechargeAdapterShowsYuanAndSelection() {
		SmsRechargeAdapter adapter = new SmsRechargeAdapter(context);
		BonusGoldEntity offer = new BonusGoldEntity();
		// rmb 3000 shows as "30元", so the price is divided by 100 for display.
		offer.setRmb(3000);
		offer.setGold(320);
		adapter.setmData(Arrays.asList(offer, new BonusGoldEntity()));
		View row = adapter.getView(0, null, null);
		assertEquals("30元", ((TextView) row.findViewById(R.id.time_tv)).getText().toString());
		assertEquals("320", ((TextView) row.findViewById(R.id.money_tv)).getText().toString());
		// Row 0 is selected by default and shows the tick.
		assertEquals(View.VISIBLE, row.findViewById(R.id.vip_item_select_img).getVisibility());
		// After row 1 is selected with focus, the reused row 0 view must lose the tick and get a
		// background colour different from row 1's.
		adapter.setmPriceSelectPostion(1);
		adapter.setmIsFocuse(true);
		row = adapter.getView(0, row, null);
		View other = adapter.getView(1, null, null);
		assertNotEquals(View.VISIBLE, row.findViewById(R.id.vip_item_select_img).getVisibility());
		assertEquals(View.VISIBLE, other.findViewById(R.id.vip_item_select_img).getVisibility());
		assertNotEquals(((ColorDrawable) row.findViewById(R.id.vip_info_layout).getBackground()).getColor(),
				((ColorDrawable) other.findViewById(R.id.vip_info_layout).getBackground()).getColor());
	}

	@Test
	public void unpaidRechargeAddsNoGold() {
		int gold = account.gold;
		RechargeableActivity a = Robolectric.buildActivity(RechargeableActivity.class,
				new Intent(context, RechargeableActivity.class).putExtra("is_Single", true).putExtra("gameid", "101")
						.putExtra("game_info", "2030-01-01")).setup().get();
		// The drain waits for the offer list to load; three offers come back.
		TestSupport.drain();
		assertEquals(context.getString(R.string.dead_time, "2030-01-01"), text(a, R.id.recharge_deadline_tv));
		ListView list = (ListView) a.findViewById(R.id.recharge_list);
		assertEquals(3, list.getAdapter().getCount());
		// No row view is passed, so the click works from the position alone; unpaid, the page
		// reports it and neither server nor session gains gold.
		list.performItemClick(null, 1, 1);
		TestSupport.drain();
		assertEquals(context.getString(R.string.recharge_unpaid), text(a, R.id.recharge_result_tv));
		assertEquals(gold, account.gold);
		assertEquals(gold, session.getGold());

		// Once paid, the same offer adds 320 gold on the server and the page shows the new total.
		SmsBilling.setPaidForTest(true);
		list.performItemClick(null, 1, 1);
		TestSupport.drain();
		assertEquals(gold + 320, account.gold);
		assertEquals(context.getString(R.string.wallet_gold_lab, gold + 320), text(a, R.id.recharge_gold_tv));
	}
}
