package cn.tellanor.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.tellanor.client.activities.ApiResult;
import cn.tellanor.client.activities.BindWxActivity;
import cn.tellanor.client.activities.MainActivityN;
import cn.tellanor.client.activities.NewAccountSetPwdActivity;
import cn.tellanor.client.activities.RegisterActivity;
import cn.tellanor.client.activities.RequestCallback;
import cn.tellanor.client.activities.SecurityCenterActivity;
import cn.tellanor.client.activities.SetPwdActivity;
import cn.tellanor.client.entity.PlayerInfoEntity;
import cn.tellanor.client.util.Util;
import cn.tellanor.client.utils.AppUtils;
import cn.tellanor.client.utils.UserSession;
import stubs.platform.Account;
import stubs.platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SecurityCenterTest {
	private static final String PHONE = "13912345678", MAIL = "player@example.com";
	private Context context;
	private PlatformServer server;
	private UserSession session;
	private Account account;
	private ActivityController<SecurityCenterActivity> controller;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		server = TestSupport.startServer(context);
		session = UserSession.getInstance(context);
		account = server.account(session.getDeviceId());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void sync() {
		AppUtils.requestUserInfo(context, new RequestCallback() {
			@Override
			public void onSuccess(int resultCode, String msg, Object result) {
				session.setPlayerInfo(((ApiResult<PlayerInfoEntity>) result).getData());
			}

			@Override
			public void onError(Exception exception) {
				throw new AssertionError(exception);
			}
		});
		TestSupport.drain();
	}

	private SecurityCenterActivity open() {
		sync();
		controller = Robolectric.buildActivity(SecurityCenterActivity.class,
				new Intent(context, SecurityCenterActivity.class)).setup();
		return controller.get();
	}

	private void resume() {
		sync();
		controller.pause().resume();
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		TestSupport.drain();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private Intent next(Activity a, Class<?> cls) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void showsBoundAccountMaskedAndRefreshesOnResume() {
		account.phone = PHONE;
		account.mail = MAIL;
		account.wx_id = "wx_1";
		account.wx_nickname = "微信昵称";
		account.vip_level = 1;
		account.password = "secret1";
		SecurityCenterActivity a = open();
		assertEquals(context.getString(R.string.current_id_lab, session.getAccountId()), text(a, R.id.account_lab_tv));
		TextView nickname = (TextView) a.findViewById(R.id.nickname_tv);
		assertTrue(nickname.getText().toString().startsWith(account.nickname));
		assertEquals(context.getResources().getColor(R.color.topgame_vip_color), nickname.getCurrentTextColor());
		assertNotNull(nickname.getCompoundDrawables()[0]);
		assertEquals("139****5678", text(a, R.id.phone_num_tv));
		assertEquals("pl***@example.com", text(a, R.id.mail_tv));
		assertTrue(text(a, R.id.wx_tv).endsWith("微信昵称"));
		assertEquals(context.getString(R.string.change_password_lab), text(a, R.id.setpwd_btn));
		for (int id : new int[] { R.id.changebind_phone_btn, R.id.changebind_mail_btn, R.id.changebind_wx_btn,
				R.id.exit_account_btn }) {
			assertEquals(View.VISIBLE, shown(a, id));
		}
		assertEquals(View.GONE, shown(a, R.id.bind_phone_btn));
		assertEquals(View.GONE, shown(a, R.id.tologin_btn));

		account.vip_level = 0;
		account.password = "";
		account.mail = "";
		resume();
		assertEquals(context.getResources().getColor(R.color.White), nickname.getCurrentTextColor());
		assertEquals(context.getString(R.string.set_pwd_lab), text(a, R.id.setpwd_btn));
		assertEquals(View.VISIBLE, shown(a, R.id.bind_mail_btn));
		assertEquals(View.GONE, shown(a, R.id.changebind_mail_btn));
	}

	@Test
	public void unboundPhoneOnlyAndMailOnlyLayouts() {
		SecurityCenterActivity a = open();
		for (int id : new int[] { R.id.bind_phone_layout, R.id.bind_mail_layout, R.id.bind_wx_layout,
				R.id.setpwd_btn, R.id.exit_account_btn }) {
			assertEquals(View.GONE, shown(a, id));
		}
		assertEquals(View.VISIBLE, shown(a, R.id.tobind_btn));
		assertEquals(View.VISIBLE, shown(a, R.id.tologin_btn));

		account.phone = PHONE;
		resume();
		assertEquals(View.VISIBLE, shown(a, R.id.changebind_phone_btn));
		assertEquals(View.VISIBLE, shown(a, R.id.bind_mail_btn));
		assertEquals(View.GONE, shown(a, R.id.mail_tv));
		assertEquals(View.GONE, shown(a, R.id.tobind_btn));

		account.phone = "";
		account.mail = MAIL;
		resume();
		assertEquals(View.VISIBLE, shown(a, R.id.bind_phone_btn));
		assertEquals(View.GONE, shown(a, R.id.changebind_phone_btn));
		assertEquals(View.VISIBLE, shown(a, R.id.changebind_mail_btn));
		assertEquals(View.VISIBLE, shown(a, R.id.bind_wx_layout));
	}

	@Test
	public void bindMailWithCodeThenChangePhone() {
		account.phone = PHONE;
		account.password = "secret1";
		SecurityCenterActivity a = open();
		click(a, R.id.bind_mail_btn);
		Intent intent = next(a, RegisterActivity.class);
		assertEquals(2, intent.getIntExtra("type", 0));
		assertTrue(intent.getBooleanExtra("Bind", false));
		RegisterActivity register = start(RegisterActivity.class, intent);
		type(register, R.id.register_account_et, MAIL);
		click(register, R.id.register_send_code_btn);
		type(register, R.id.register_code_et, account.lastCode);
		click(register, R.id.register_ok_btn);
		assertEquals(MAIL, account.mail);
		assertEquals(MAIL, session.getMail());
		assertTrue(register.isFinishing());

		click(a, R.id.changebind_phone_btn);
		intent = next(a, RegisterActivity.class);
		assertTrue(intent.getBooleanExtra("change_bind_info", false));
		register = start(RegisterActivity.class, intent);
		assertTrue(text(register, R.id.register_tips_tv).contains("139****5678"));
		type(register, R.id.register_account_et, "13700000001");
		click(register, R.id.register_send_code_btn);
		type(register, R.id.register_code_et, account.lastCode);
		click(register, R.id.register_ok_btn);
		assertEquals("13700000001", account.phone);
	}

	@Test
	public void bindingABoundKindAsksFirst() {
		account.mail = MAIL;
		account.password = "secret1";
		SecurityCenterActivity a = open();
		account.phone = PHONE;
		sync(); // bound since the screen showed its bind button
		click(a, R.id.bind_phone_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.confirm_message_tv)).getText().toString().contains("139****5678"));
		dialog.findViewById(R.id.confirm_ok_btn).performClick();
		TestSupport.drain();
		assertFalse(dialog.isShowing());
		assertEquals(1, next(a, RegisterActivity.class).getIntExtra("type", 0));

		click(a, R.id.bind_phone_btn);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.confirm_cancel_btn).performClick();
		TestSupport.drain();
		assertFalse(dialog.isShowing());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void rebindWeChat() {
		account.phone = PHONE;
		account.wx_id = "wx_old";
		SecurityCenterActivity a = open();
		click(a, R.id.changebind_wx_btn);
		BindWxActivity wx = start(BindWxActivity.class, next(a, BindWxActivity.class));
		assertEquals(context.getString(R.string.bind_wx_change_title), text(wx, R.id.bind_wx_title_tv));
		assertTrue(text(wx, R.id.wx_app_id_tv).contains(Util.GetWxid(context)));
		type(wx, R.id.wx_id_et, "wx_new");
		type(wx, R.id.wx_nickname_et, "新昵称");
		click(wx, R.id.bind_wx_ok_btn);
		assertEquals("wx_new", account.wx_id);
		assertEquals("新昵称", session.getWxNickname());
		assertTrue(wx.isFinishing());
	}

	@Test
	public void setPasswordTwiceThenButtonChanges() {
		account.phone = PHONE;
		SecurityCenterActivity a = open();
		click(a, R.id.setpwd_btn);
		NewAccountSetPwdActivity set = start(NewAccountSetPwdActivity.class, next(a, NewAccountSetPwdActivity.class));
		assertEquals(View.GONE, shown(set, R.id.old_pwd_et));
		type(set, R.id.new_pwd_et, "secret1");
		type(set, R.id.confirm_pwd_et, "secret2");
		click(set, R.id.set_pwd_ok_btn);
		assertEquals("", account.password);
		type(set, R.id.confirm_pwd_et, "secret1");
		click(set, R.id.set_pwd_ok_btn);
		assertEquals("secret1", account.password);
		assertTrue(session.hasPassword());
		controller.pause().resume();
		assertEquals(context.getString(R.string.change_password_lab), text(a, R.id.setpwd_btn));
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		account.phone = PHONE;
		account.password = "secret1";
		SecurityCenterActivity a = open();
		click(a, R.id.setpwd_btn);
		SetPwdActivity set = start(SetPwdActivity.class, next(a, SetPwdActivity.class));
		type(set, R.id.old_pwd_et, "wrong11");
		type(set, R.id.new_pwd_et, "secret2");
		click(set, R.id.set_pwd_ok_btn);
		assertEquals("secret1", account.password);
		assertFalse(set.isFinishing());
		type(set, R.id.old_pwd_et, "secret1");
		click(set, R.id.set_pwd_ok_btn);
		assertEquals("secret2", account.password);
	}

	@Test
	public void exitAccountBecomesNewVisitor() {
		account.phone = PHONE;
		SecurityCenterActivity a = open();
		String oldId = session.getUserId();
		click(a, R.id.exit_account_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok_btn).performClick();
		TestSupport.drain();
		assertNotEquals(oldId, session.getUserId());
		assertEquals("", session.getPhoneNumber());
		assertEquals(String.valueOf(server.account(session.getDeviceId()).user_id), session.getUserId());
		next(a, MainActivityN.class);
		assertTrue(a.isFinishing());
	}

	@Test
	public void visitorLogsInWithBoundAccount() {
		SecurityCenterActivity a = open();
		click(a, R.id.tologin_btn);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok_btn).performClick();
		RegisterActivity login = start(RegisterActivity.class, next(a, RegisterActivity.class));
		assertEquals(View.GONE, shown(login, R.id.register_code_et));
		type(login, R.id.register_account_et, server.registered().phone);
		type(login, R.id.register_pwd_et, server.registered().password);
		click(login, R.id.register_ok_btn);
		assertEquals(server.registered().phone, session.getPhoneNumber());
		assertTrue(login.isFinishing());
		controller.pause().resume();
		assertEquals(View.GONE, shown(a, R.id.tologin_btn));
	}

	@Test
	public void backAndBKeysFinish() {
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BUTTON_B }) {
			SecurityCenterActivity a = open();
			a.onKeyUp(key, new KeyEvent(KeyEvent.ACTION_UP, key));
			assertTrue(a.isFinishing());
		}
	}
}
