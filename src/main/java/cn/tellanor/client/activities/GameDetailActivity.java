/*
 * Shows one game's detail page (pictures, description, top-rank list, purchase and trial state)
 * and drives every path from that page into a running game. onResume fetches the game record and
 * the rank list. refreshGameInfo stores the record in the static gameDetail, and showGameDetail
 * rebuilds the buttons, popups and dialogs from it. Clicks and popup items go through
 * ensureServerSelected or checkFreeTrial, then startGameFlow, checkAndStartGame and
 * prepareGameStart. These fill the static GameActivity.m_GameInfo before launchGame hands off to
 * GameSessionManager. The start methods read gameDetail directly, so they can only run once a
 * record has been loaded.
 */
package cn.tellanor.client.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.tellanor.client.R;
import cn.tellanor.client.adapters.GameDetailImageAdapter;
import cn.tellanor.client.adapters.SingleGameBtnAdapter;
import cn.tellanor.client.entity.ChargePointsEntity;
import cn.tellanor.client.entity.GameDetailEntity;
import cn.tellanor.client.entity.TopRankListEntity;
import cn.tellanor.client.entity.UserInfoEntity;
import cn.tellanor.client.utils.AppUtils;
import cn.tellanor.client.utils.ButtonListPopup;
import cn.tellanor.client.utils.CommonUtils;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.ConfirmDialog;
import cn.tellanor.client.utils.DebugLog;
import cn.tellanor.client.utils.GameSessionManager;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.IFlowChecker;
import cn.tellanor.client.utils.IGetUserInfoCallback;
import cn.tellanor.client.utils.IResponseListener;
import cn.tellanor.client.utils.NetworkType;
import cn.tellanor.client.utils.PushHelper;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;
import cn.tellanor.client.view.MaskBtn;
import cn.tellanor.client.view.RoundImageView;

import com.google.gson.Gson;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

/**
 * The activity is its own click, focus and touch listener, so one onClick switch, one
 * onFocusChange and one onTouch serve every MaskBtn that initViews wires up.
 */
public class GameDetailActivity extends BaseActivity implements
		OnClickListener, OnFocusChangeListener, OnTouchListener {

	/**
	 * Static, so the last loaded record is shared by all instances and outlives the activity. It
	 * is replaced only when a game_info response parses to a non-null entity.
	 */
	public static GameDetailEntity gameDetail;
	/**
	 * Static as well. loadTopRank sets it and showTopRank reads it; showTopRank may also append
	 * placeholder items to its list.
	 */
	public static TopRankListEntity topRankList;
	/**
	 * Start menu popup, built once on the first showGameDetail and reused; its item list is
	 * swapped on every call.
	 */
	ButtonListPopup gamePopup;
	SingleGameBtnAdapter singleMenuAdapter;
	SingleGameBtnAdapter startMenuAdapter;
	GameDetailImageAdapter imageAdapter;

	TextView topRankTab;


	MaskBtn freeBtn;
	MaskBtn joinRoomBtn;

	private MaskBtn saveManagerBtn;
	private MaskBtn startGameBtn;
	MaskBtn reselectServerBtn;
	private MaskBtn buySingleBtn;
	private MaskBtn moreBtn;
	/**
	 * Taken from the "mode" extra or from saved state. -1 means no override; any other value
	 * replaces the mode argument in checkAndStartGame.
	 */
	private int mode = -1;
	/**
	 * Comes from the "is_host" extra, saved state or a save-screen result. onCreate forces it true
	 * when mode is 3 or 4.
	 */
	boolean isHost = false;
	private TextView buyTv;
	private TextView descriptionText;
	/**
	 * Bit set of flags from KeyCodeMapper.keyActionMap. A key-down ORs its flag in; a key-up
	 * clears it only while bit 0x100 or 0x200 is set.
	 */
	private int keyFlags = 0;
	private GameDetailPagerAdapter pagerAdapter;
	ViewPager pager;
	View descriptionView;
	View topRankView;
	private ConfirmDialog vipDialog;
	private ConfirmDialog svipDialog;
	private TextView categoryText;
	private TextView saveEnableText;
	private TextView maxPlayerText;
	private ImageView titlePic;
	private FinalBitmap bitmapLoader;
	private Gallery imageGallery;
	private TextView deadTimeText;
	private TextView coinText;
	private LinearLayout buttonLayout;
	private TextView gameNameText;
	ConfirmDialog quitDialog;
	ConfirmDialog freeDialog;
	private ImageView overlayImage;
	private Drawable vipIcon;
	private Drawable svipIcon;
	ConfirmDialog chargeDialog;
	ButtonListPopup chargePointPopup;
	ButtonListPopup singleGamePopup;
	private HttpRequestTask reportTask;
	private Drawable vipNameIcon;
	private Drawable svipNameIcon;
	private LinearLayout topRankContainer;
	private Drawable buyTimeDrawable;
	MaskBtn buyBtn;
	ConfirmDialog tipDialog;
	private Drawable pointDrawable;
	/**
	 * Written on key-downs whose mapped flag is 4096, and sent as "gamepad" by reportGameStart.
	 */
	private boolean gamepadConnected = false;

	private Drawable onsaleDrawable = null;
	private Drawable onsaleTranDrawable = null;

	/**
	 * One rank badge per ranking position. Position p uses index p - 1, and positions above 12
	 * reuse the last badge.
	 */
	private int[] rankIcons = { R.drawable.game_detail_top_rank_1,
			R.drawable.game_detail_top_rank_2,
			R.drawable.game_detail_top_rank_3,
			R.drawable.game_detail_top_rank_4,
			R.drawable.game_detail_top_rank_5,
			R.drawable.game_detail_top_rank_6,
			R.drawable.game_detail_top_rank_7,
			R.drawable.game_detail_top_rank_8,
			R.drawable.game_detail_top_rank_9,
			R.drawable.game_detail_top_rank_10,
			R.drawable.game_detail_top_rank_11,
			R.drawable.game_detail_top_rank_12 };
	UserSession userSession;
	private String gameId;
	private SessionCallback payLauncher;
	/**
	 * Becomes true on any touch of the activity or of a button that uses this touch listener. Once
	 * true, prepareGameStart no longer stops for the mobile-network warning.
	 */
	private boolean touched = false;
	/**
	 * Copied from the "to_save" extra and cleared on first use, so showGameDetail opens the save
	 * screen at most once per launch.
	 */
	private boolean toSave = false;
	/**
	 * The last condition of the network-warning gate in prepareGameStart; no shown code sets it to
	 * false.
	 */
	boolean canShowWarning = true;
	private ConfirmDialog networkDialog;
	private SessionCallback sessionCallback;
	private NetworkChangeReceiver connectivityReceiver;
	public NetworkType networkType;
	/**
	 * Refreshed by checkMobileNetwork at start-up and on every connectivity change.
	 */
	boolean isMobileNetwork = false;

	/**
	 * Validates the server, trial rights and payment, and sets
	 * GameActivity.m_GameInfo.payment_type before prepareGameStart. Each failing check shows a
	 * toast and returns, and later rules overwrite earlier ones. Single-game mode picks its
	 * payment type and starts without the purchase checks. Otherwise, payment type 2 goes through
	 * a confirm dialog first.
	 */
	public void checkAndStartGame(final int mode, boolean isTrial, boolean isHost,
			String isVip, String isCoin, boolean isGold) {
		// Redirects to SelectServerActivity when the selected server id is -999, the server state
		// is not 2, or the session reports an IP change. The toast tells these cases apart.
		if (UserSession.getInstance(this).getSelectedServerId() == -999
				|| UserSession.getInstance(this).getServerState() != 2
				|| UserSession.getInstance(this).isIpChanged()) {
			if (UserSession.getInstance(this).isIpChanged()) {
				ToastUtil
						.makeText(this, R.string.ip_change_reselect_server, Toast.LENGTH_LONG).show();
			} else {
				ToastUtil
						.makeText(this,
								UserSession.getInstance(this).getServerState() == 1 ? R.string.select_server_break
										: R.string.not_select_server_tips, Toast.LENGTH_LONG)
						.show();
			}
			Intent intent = new Intent(GameDetailActivity.this,
					SelectServerActivity.class);
			intent.putExtra("select_server_after_back", true);
			startActivity(intent);
			return;
		}

		// A trial start is refused for a non-VIP user whose VIP level is below the game's
		// vip_level.
		if (isTrial && gameDetail.getVip_level() > userSession.getVipLevel()
				&& !userSession.isVip()) {
			ToastUtil.makeText(this, R.string.startgame_tips, Toast.LENGTH_LONG)
					.show();
			return;
		}

		// Without save support, the save and serial ids are set to -1; launchGame passes them on
		// as they stand.
		if (gameDetail.getSave_enabled() != 1) {
			GameActivity.m_GameInfo.serial_id = -1;
			GameActivity.m_GameInfo.save_id = -1;
		}

		// Example: mode argument 2 with this.mode -1 stays 2, and isGold then raises it to 3. With
		// this.mode 4 the result is 4, and isGold leaves it unchanged.
		int m_iGameMode = mode;
		if (this.mode != -1) {
			m_iGameMode = this.mode;
		}

		if (isGold && m_iGameMode < 3) {
			m_iGameMode = 3;
		}

		// The first matching rule wins: a free charge point gives 2, a bought game gives 4,
		// remaining trial time gives 0. If none matches, payment_type keeps whatever value the
		// static object already held.
		if (WelcomeBaseActivity.isSingleGameMode) {
			if (hasFreeChargePoint()) {
				GameActivity.m_GameInfo.payment_type = 2;
			} else if (gameDetail != null && gameDetail.getExpired() == 0) {
				GameActivity.m_GameInfo.payment_type = 4;
			} else if (gameDetail != null
					&& gameDetail.getLeft_trial_time() > 0) {
				GameActivity.m_GameInfo.payment_type = 0;
			}

			prepareGameStart(m_iGameMode, isHost, isVip, isCoin, isGold);
			return;
		}

		// A start is allowed when the game is bought (expired 0), has trial time left, is category
		// 2, or has a nonzero coin price. Otherwise the page and any PackageActivity are closed
		// after the broadcast.
		if ((gameDetail != null && gameDetail.getExpired() == 0)
				|| gameDetail.getLeft_trial_time() > 0
				|| gameDetail.getCategory() == 2 || gameDetail.getCoin() != 0) {

		} else {
			ToastUtil
					.makeText(this, R.string.not_buy_game, Toast.LENGTH_LONG)
					.show();
			sendBroadcast(new Intent("cn.tellanor.to_conversion"));
			if (PackageActivity.instance != null) {
				PackageActivity.instance.finish();
			}
			finish();

			return;
		}

		// Example: expired 1, price 50, user coins 80 gives 2. With user coins exactly 50 the
		// strict comparison fails, and payment_type keeps its earlier value.
		if (gameDetail.getExpired() == 0) {
			GameActivity.m_GameInfo.payment_type = 4;
		} else if ((gameDetail.getCoin() != 0 && userSession.getCoin() > gameDetail
				.getCoin()) || gameDetail.getCategory() == 2) {
			GameActivity.m_GameInfo.payment_type = 2;
		}
		// A trial start always ends as payment 0, but only while trial time remains.
		if (isTrial) {
			if (gameDetail.getLeft_trial_time() <= 0) {
				ToastUtil.makeText(this, R.string.un_start_game,
						Toast.LENGTH_LONG).show();
				return;
			}
			GameActivity.m_GameInfo.payment_type = 0;
		}
		// Category 2 always ends as payment 1, whatever was chosen above. Payment 0 with exactly
		// zero trial time left is refused.
		if (gameDetail.getCategory() == 2) {
			GameActivity.m_GameInfo.payment_type = 1;
		} else if (GameActivity.m_GameInfo.payment_type == 0
				&& gameDetail.getLeft_trial_time() == 0) {
			ToastUtil.makeText(this, R.string.not_free_lab,
					Toast.LENGTH_LONG).show();
			return;
		}
		if (GameActivity.m_GameInfo.payment_type == 2) {
			// Final copies are needed because the anonymous confirm listener captures them. The
			// game starts only from the dialog's OK button.
			final int m_iGameModeTemp = m_iGameMode;
			final boolean isHostTemp = isHost;
			final String isVipTemp = isVip;
			final String isCoinTemp = isCoin;
			final boolean isGoldTemp = isGold;

			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setContent(
					getString(R.string.coin_dialog_title), String
							.format(getString(R.string.coin_tips),
									gameDetail.getCoin(), userSession.getCoin()),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							prepareGameStart(m_iGameModeTemp, isHostTemp,
									isVipTemp, isCoinTemp, isGoldTemp);
						}
					}, getString(R.string.ok), new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					}, getString(R.string.dialog_cancel));
			dialog.show();

			return;

		}
		prepareGameStart(m_iGameMode, isHost, isVip, isCoin, isGold);
	}

	/**
	 * Returns true as soon as one charge point has type 3 and coin 0. It returns false for a null
	 * or empty list.
	 */
	private boolean hasFreeChargePoint() {
		boolean hasFreeChargePoint = false;
		if (gameDetail.getChargepoints() == null) {
			return hasFreeChargePoint;
		}
		for (int i = 0; i < gameDetail.getChargepoints().size(); i++) {
			ChargePointsEntity entity = gameDetail.getChargepoints().get(i);

			if (entity.getType() == 3 && entity.getCoin() == 0) {
				hasFreeChargePoint = true;
				break;
			}
		}

		return hasFreeChargePoint;
	}

	/**
	 * Reports the start, applies the network warning, copies the record into m_GameInfo, fixes the
	 * final game mode, and then either launches or resolves a running queue service.
	 */
	private void prepareGameStart(int m_iGameModeTemp, final boolean isHostTemp,
			final String isVipTemp, final String isCoinTemp, boolean isGoldTemp) {
		// The report goes out before the warning gate, so the first attempt is reported even when
		// the warning stops it; reportGameStart sends only once per instance.
		reportGameStart();
		if (!AppUtils.isTvDevice(this)) {
			DebugLog.log("show==>"
					+ (!AppUtils.isWifi() && !touched
							&& networkDialog != null
							&& !networkDialog.isShowing() && canShowWarning));
			// Off Wi-Fi on a non-TV device, an untouched page shows the warning once and abandons
			// this start. The user must trigger the start again, and after any touch the gate is
			// skipped.
			if (!AppUtils.isWifi()
					&& !touched
					&& networkDialog != null
					&& !networkDialog.isShowing()
					&& canShowWarning) {
				networkDialog.show();
				return;
			}
		}
		if (isGoldTemp && m_iGameModeTemp < 3) {
			m_iGameModeTemp = 3;
		}
		GameActivity.m_GameInfo.game_id = gameDetail.getGame_id();
		GameActivity.m_GameInfo.gamepack_id = gameDetail.getSingle_pack_id();
		GameActivity.m_GameInfo.price = gameDetail.getCoin();
		GameActivity.m_GameInfo.video_width = gameDetail.getDef_video_width();
		GameActivity.m_GameInfo.video_height = gameDetail.getDef_video_height();
		GameActivity.m_GameInfo.low_bitrate = gameDetail.getLow_bitrate();
		GameActivity.m_GameInfo.mid_bitrate = gameDetail.getMid_bitrate();
		GameActivity.m_GameInfo.high_bitrate = gameDetail.getHigh_bitrate();
		GameActivity.m_GameInfo.max_player = gameDetail.getMax_player();
		GameActivity.m_GameInfo.gameName = gameDetail.getGame_name();
		GameActivity.m_GameInfo.gameType = gameDetail.getCategory();
		GameActivity.m_GameInfo.login_token = userSession.getLoginToken();

		// Without save support the mode becomes 4 for gold and 2 otherwise, overriding everything
		// earlier. Examples: gold mode 3 gives 4; non-gold mode 1 gives 2.
		if (gameDetail.getSave_enabled() != 1) {
			if (isGoldTemp) {
				m_iGameModeTemp = 4;
			} else {
				m_iGameModeTemp = 2;
			}
		}

		GameActivity.loadConfig(this);
		// game_mode is written after loadConfig, so it is the last value set before launchGame
		// reads it.
		GameActivity.m_GameInfo.game_mode = m_iGameModeTemp;

		DebugLog.log("GameActivity.m_GameInfo.game_mode==>"
				+ GameActivity.m_GameInfo.game_mode);

		// While the queue service runs, the same game reopens LineUpActivity without a new launch.
		// A different game asks first, and only the dialog's first button launches.
		if (AppUtils.isServiceRunning(this,
				"cn.tellanor.client.service.LineUpTipsServer")) {
			if (LineUpActivity.lineUpGameId == gameDetail.getGame_id()) {
				Intent lineupIntent = new Intent(this, LineUpActivity.class);
				startActivity(lineupIntent);
			} else {
				final ConfirmDialog dialog = new ConfirmDialog(this);
				String content = String.format(
						getString(R.string.change_game_dialog_content),
						LineUpActivity.lineUpGameName);
				dialog.setContent(
						getString(R.string.change_game),
						content,
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								launchGame(isHostTemp, isVipTemp, isCoinTemp);
							}
						}, getString(R.string.relineup_btn),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}, getString(R.string.cancel));
				dialog.show();
			}

		} else {
			launchGame(isHostTemp, isVipTemp, isCoinTemp);
		}
	}

	/**
	 * Builds the confirm dialog for one charge point. Its two buttons buy with coin or with gold
	 * through purchaseChargePoint. The dialog object is created in showGameDetail, which must have
	 * run first.
	 */
	private void showBuyDialog(final ChargePointsEntity entity) {
		if (gameDetail.getChargepoints() == null) {
			return;
		}
		// Duration to days: 86400 gives 1, 604800 gives 7, 2678400 gives 31. Any other value keeps
		// the default of 1.
		int buy_day = 1;

		if (entity.getDeadline_time_increase() == 86400) {
			buy_day = 1;
		} else if (entity.getDeadline_time_increase() == 604800) {
			buy_day = 7;
		} else if (entity.getDeadline_time_increase() == 2678400) {
			buy_day = 31;
		}

		String message = String
				.format(getString(R.string.buy_game_dialog_tips), buy_day,
						entity.getCoin(), userSession.getCoin());

		// One-day points (or unmatched durations) use the hours message instead. For example,
		// buy_day 1 is formatted as 24.
		if (buy_day <= 3) {
			message = String
					.format(getString(R.string.buy_game_dialog_tips2),
							buy_day * 24, entity.getCoin(), userSession.getCoin());
		}

		// The final two flags are true when the game's svip_level or vip_level is above zero.
		chargeDialog.setupChargeDialog(gameDetail.getGame_name(),
				gameDetail.getDeadline_time(), gameDetail.getExpired() == 1, entity,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						purchaseChargePoint(entity, true);
						chargeDialog.dismiss();
					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {
						purchaseChargePoint(entity, false);
						chargeDialog.dismiss();
					}
				}, gameDetail.getBuy_ratio(),
				gameDetail.getSvip_level() > 0 ? true : false, gameDetail
						.getVip_level() > 0 ? true : false);

		chargeDialog.show();
	}

	/**
	 * Checks the local balance before any request: coins for payWithCoin, gold otherwise. A
	 * shortfall shows the not-enough-money tips and sends nothing. On success the response body is
	 * not read; refreshGameInfo reloads the record so the deadline and buttons reflect the
	 * purchase.
	 */
	private void purchaseChargePoint(final ChargePointsEntity config,
			boolean payWithCoin) {
		int coinNum = userSession.getCoin();

		if (gameDetail == null || config == null) {
			return;
		}

		if (payWithCoin) {
			if (coinNum < config.getCoin()) {
				AppUtils.showNotEnoughMoneyTips(this, payWithCoin);
				return;
			}
		} else {
			if (userSession.getGold() < config.getGold()) {
				AppUtils.showNotEnoughMoneyTips(this, payWithCoin);
				return;
			}
		}

		AjaxParams params = new AjaxParams();

		params.put("a", "purchase");
		params.put("m", "money");
		params.put("logintoken", userSession.getLoginToken());
		params.put("deviceid", userSession.getDeviceId());
		params.put("chargepointid", "" + config.getChargepoint_id());
		params.put("money", payWithCoin ? "coin" : "gold");

		HttpRequestTask task = new HttpRequestTask(this,
				ConStantUrl.getInstance(this).getServerUrl(), params, true, new IResponseListener() {

					@Override
					public void onSuccess(String result) {
						refreshGameInfo();
					}

					@Override
					public void onFail(int errorNo, String strMsg) {
						ToastUtil.makeText(GameDetailActivity.this,
								R.string.network_unaviable, Toast.LENGTH_SHORT).show();
					}
				});
		task.execute();
	}

	/**
	 * Same server conditions as checkAndStartGame but inverted. With a valid server it refreshes
	 * user info and continues to showTipOrStart only from the onSuccess callback. Otherwise it
	 * shows the matching toast and opens SelectServerActivity.
	 */
	private void ensureServerSelected(final boolean isHosttemp) {
		if (UserSession.getInstance(this).getServerState() == 2
				&& UserSession.getInstance(this).getSelectedServerId() != -999
				&& !UserSession.getInstance(this).isIpChanged()) {
			GameSessionManager.getInstance().refreshUserInfo(
					new IGetUserInfoCallback() {

						@Override
						public void onSuccess(UserInfoEntity userInfoEntity) {
							showTipOrStart(isHosttemp);
						}
					});
		} else {
			if (UserSession.getInstance(this).isIpChanged()) {
				ToastUtil
						.makeText(this, R.string.ip_change_reselect_server, Toast.LENGTH_LONG).show();
			} else {
				ToastUtil
						.makeText(this,
								UserSession.getInstance(this).getServerState() == 1 ? R.string.select_server_break
										: R.string.not_select_server_tips, Toast.LENGTH_LONG)
						.show();
			}
			Intent intent = new Intent(GameDetailActivity.this,
					SelectServerActivity.class);
			intent.putExtra("select_server_after_back", true);
			startActivity(intent);
		}

	}

	/**
	 * Reads mode, control mode, save id and serial id from m_GameInfo, so prepareGameStart must
	 * have filled them first. gameId goes through Integer.parseInt, so it must be a decimal
	 * integer string or a NumberFormatException is thrown.
	 */
	final void launchGame(boolean isHosttemp, String isVipTemp, String isCoinTemp) {
		int netmode = CommonUtils.getNetMode(this);
		// A one-element array holding only the currently selected server id.
		int[] license_ids = { userSession.getSelectedServerId() };
		DebugLog.log("GameActivity.m_GameInfo.getGameMode()==>"
				+ GameActivity.m_GameInfo.getGameMode().toString() + "--"
				+ GameActivity.m_GameInfo.game_mode);
		GameSessionManager.getInstance()
				.startGame(gameDetail.getGame_name(),
						license_ids,
						Integer.parseInt(gameId),
						gameDetail.getGamepack_id(),
						GameActivity.m_GameInfo.getGameMode(),
						GameActivity.m_GameInfo.getControlMode(),
						netmode,
						GameActivity.m_GameInfo.save_id,
						GameActivity.m_GameInfo.serial_id,
						userSession,
						sessionCallback, this, isHosttemp, isVipTemp, isCoinTemp);
	}

	/**
	 * With saves enabled, the last save is fetched first, and its success callback calls
	 * checkAndStartGame. Without saves it calls checkAndStartGame with mode 2 directly. Nothing
	 * happens while gameDetail is null.
	 */
	final void startGameFlow(final boolean asHost, final String isVip,
			final String isCoin, final boolean isGold) {
		if (gameDetail != null) {
			if (gameDetail.getSave_enabled() == 1) {
				loadLastSave(false, asHost, isVip, isCoin, isGold);
			} else {

				checkAndStartGame(2, false, asHost, isVip, isCoin, isGold);

			}

		}
	}


	/**
	 * Returns true when the event is consumed, and false to let onKeyDown/onKeyUp fall back to the
	 * default handling. While the picture overlay is visible, any key event just hides it and is
	 * consumed.
	 */
	private boolean handleKeyEvent(int keyCode, KeyEvent event) {

		boolean isHandled = true;
		int mappedKeyCode = KeyCodeMapper.mapKeyCode(event, GameDetailActivity.this);
		int keyFlag = KeyCodeMapper.keyActionMap.get(mappedKeyCode);
		int action = event.getAction();
		if (overlayImage != null && overlayImage.getVisibility() == View.VISIBLE) {
			overlayImage.setVisibility(View.GONE);
		} else {
			// On key-up, Back and the 32768 flag are consumed. Back in single-game mode goes to
			// MainActivityN when allowed, or else shows the quit dialog; outside single-game mode
			// it finishes the page.
			if (action == KeyEvent.ACTION_UP) {
				if ((keyFlags & 0x100) != 0
						|| (keyFlags & 0x200) != 0) {
					keyFlags &= (~keyFlag);
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (WelcomeActivity.isSingleGameMode
							&& AppUtils.canGoTellanorMain(GameDetailActivity.this)) {
						startActivity(new Intent(GameDetailActivity.this,
								MainActivityN.class));
						finish();
						return isHandled;
					}
					if (WelcomeActivity.isSingleGameMode) {
						if (!quitDialog.isShowing() && !isFinishing()) {
							quitDialog.show();
						}
						return isHandled;
					}
					GameDetailActivity.this.finish();

					return isHandled;
				}
				// Key-up with flag 32768 opens MoreGameActivity in single-game mode. Otherwise it
				// sends the conversion broadcast and finishes.
				if (keyFlag == 32768) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (WelcomeBaseActivity.isSingleGameMode) {

							startActivity(new Intent(GameDetailActivity.this,
									MoreGameActivity.class));
							return isHandled;
						}
						sendBroadcast(new Intent("cn.tellanor.to_conversion"));

						GameDetailActivity.this.finish();
					}
					return isHandled;
				}
			} else {
				// Key-down with flag 32768 is consumed without touching keyFlags; any other
				// key-down records its flag.
				if (keyFlag == 32768) {
					return isHandled;
				}
				keyFlags |= keyFlag;
				// The device id is offset by 12345. An offset id from 0 to 3 with no InputDevice
				// clears gamepadConnected; any other device sets it. Only events with flag 4096
				// change it.
				int deviceId = event.getDeviceId() - 12345;
				if (keyFlag == 4096) {
					if (event.getDevice() == null && deviceId >= 0
							&& deviceId < 4) {
						gamepadConnected = false;
					} else {
						gamepadConnected = true;
					}
				}
			}
			// Every key that reaches here is left to the default handling.
			isHandled = false;
		}
		return isHandled;
	}


	/**
	 * The host path shows a confirm tip first, and the non-host path starts at once. The host flag
	 * goes into startGameFlow's isGold parameter, so in checkAndStartGame and prepareGameStart
	 * hosting lifts a mode below 3 to 3, or to 4 when saves are off.
	 */
	final void showTipOrStart(final boolean isHost) {
		if (isHost) {
			// The dialog is built lazily and reused. It is only built on the host path, so the
			// flag its listener captures is always true.
			if (tipDialog == null) {
				tipDialog = new ConfirmDialog(this);
				tipDialog.setConfirmListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tipDialog.dismiss();
						startGameFlow(false, null, null, isHost);
					}
				});
			}

			if (!tipDialog.isShowing() && !isFinishing()) {
				tipDialog.show();
			}
		} else {
			startGameFlow(false, null, null, isHost);
		}
	}

	/**
	 * Builds, but does not show, the trial dialog; checkFreeTrial shows it. Trial time is divided
	 * by 60 in integer arithmetic, so 900 becomes "15" and 59 becomes "0".
	 */
	private void showFreeTrialDialog() {
		String freeTime = "" + (gameDetail.getLeft_trial_time() / 60);
		freeDialog = new ConfirmDialog(this);
		String message = getString(R.string.free_dialog_msg);
		// A non-SVIP user gets the SVIP text, an SVIP user without VIP gets the VIP text, and a
		// user with both gets the plain free text.
		if (!userSession.isSvip()) {
			message = getString(R.string.svip_try_game_tips);
		} else if (!userSession.isVip()) {
			message = getString(R.string.vip_try_game_tips);
		}
		freeDialog.setContent(getString(R.string.free_play),
				String.format(message, freeTime),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						freeDialog.dismiss();
						// Confirming starts as a trial with mode 2, not hosting and not gold.
						checkAndStartGame(2, true, false, null, null, false);
					}
				}, getString(R.string.dialog_ok), new OnClickListener() {

					@Override
					public void onClick(View v) {
						freeDialog.dismiss();
					}
				}, getString(R.string.dialog_cancel));
	}

	/**
	 * Finds views and wires listeners. onCreate must already have created pagerAdapter and bounded
	 * pointDrawable and buyTimeDrawable, because both are used here.
	 */
	private void initViews() {
		if (networkDialog == null) {
			networkDialog = new ConfirmDialog(this);
			networkDialog.setConfirmListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					networkDialog.dismiss();
				}
			});
		}
		buttonLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		joinRoomBtn = (MaskBtn) findViewById(R.id.join_room_btn);
		joinRoomBtn.setOnClickListener(this);
		joinRoomBtn.setOnFocusChangeListener(this);

		buySingleBtn = (MaskBtn) findViewById(R.id.buy_single_btn);
		buySingleBtn.setOnClickListener(this);
		buySingleBtn.setOnFocusChangeListener(this);

		saveManagerBtn = (MaskBtn) findViewById(R.id.save_manager_btn);
		saveManagerBtn.setOnClickListener(this);
		saveManagerBtn.setOnFocusChangeListener(this);
		saveManagerBtn.setOnTouchListener(this);
		reselectServerBtn = (MaskBtn) findViewById(R.id.reselect_server_btn);
		reselectServerBtn.setOnFocusChangeListener(this);
		reselectServerBtn.setOnClickListener(this);

		moreBtn = (MaskBtn) findViewById(R.id.more_btn);
		moreBtn.setOnClickListener(this);
		moreBtn.setOnFocusChangeListener(this);
		// Single-game mode reveals the more button and the content provider text; on TV the button
		// is relabelled as about.
		if (WelcomeBaseActivity.isSingleGameMode) {
			moreBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.content_provide_tv).setVisibility(View.VISIBLE);

			if (AppUtils.isTvDevice(this)) {
				moreBtn.setText(R.string.about);
			}
		}

		bitmapLoader = FinalBitmap.create(this);
		imageGallery = (Gallery) this.findViewById(R.id.game_image_list_gallery);
		imageAdapter = new GameDetailImageAdapter(this);

		imageGallery.setFadingEdgeLength(0);

		buyTv = (TextView) findViewById(R.id.buy_tv);
		imageGallery.setAdapter(imageAdapter);
		// Selecting the position equal to the picture count, one past the last picture index,
		// turns on the adapter's focus display.
		imageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(
					AdapterView<?> parentView, View childView,
					int pos, long id) {
				if (pos == imageAdapter.getmPicArray().size()) {

					imageAdapter.showFoucse();
				}
			}

			@Override
			public void onNothingSelected(
					AdapterView<?> parentView) {
			}
		});

		// Tapping a picture shows its bitmap in the full-screen overlay; a missing bitmap keeps
		// the overlay hidden. The next click or key hides it again.
		imageGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter,
					View child, int pos, long id) {
				if (overlayImage == null) {
					overlayImage = (ImageView) findViewById(R.id.overlay_image);
				}
				Bitmap bmp = imageAdapter.getmPicBitmaps().get(pos);
				if (bmp != null) {
					overlayImage.setImageBitmap(bmp);
					overlayImage.setVisibility(View.VISIBLE);
				} else {
					overlayImage.setVisibility(View.GONE);
				}
			}
		});

		coinText = (TextView) findViewById(R.id.coin_tv);
		deadTimeText = (TextView) findViewById(R.id.dead_time_tv);
		startGameBtn = (MaskBtn) this.findViewById(R.id.start_game_btn);

		// A host launch relabels the start button and shows the join-room button.
		if (isHost) {
			startGameBtn.setText(R.string.start_game_with_host);
			joinRoomBtn.setVisibility(View.VISIBLE);
		} else {
			joinRoomBtn.setVisibility(View.GONE);
		}
		freeBtn = (MaskBtn) this.findViewById(R.id.free_btn);
		freeBtn.setOnFocusChangeListener(this);
		freeBtn.setOnClickListener(this);
		// In single-game mode these buttons get the point drawable on the left and the buy-time
		// arrow on the right.
		if (WelcomeBaseActivity.isSingleGameMode) {
			reselectServerBtn.setCompoundDrawables(pointDrawable, null,
					buyTimeDrawable, null);
			joinRoomBtn.setVisibility(View.GONE);
			joinRoomBtn.setCompoundDrawables(pointDrawable, null,
					buyTimeDrawable, null);

			startGameBtn.setCompoundDrawables(pointDrawable, null,
					buyTimeDrawable, null);

			freeBtn.setCompoundDrawables(pointDrawable, null, buyTimeDrawable,
					null);

		}

		startGameBtn.setOnClickListener(this);
		// The start button stays hidden until showGameDetail decides its state from the loaded
		// record.
		startGameBtn.setVisibility(View.GONE);
		startGameBtn.setOnFocusChangeListener(this);

		buyBtn = (MaskBtn) this.findViewById(R.id.buy_btn);
		buyBtn.setOnFocusChangeListener(this);
		buyBtn.setOnClickListener(this);

		buyBtn.setCompoundDrawables(pointDrawable, null, buyTimeDrawable, null);

		titlePic = (ImageView) findViewById(R.id.title_pic);
		categoryText = (TextView) findViewById(R.id.game_cats_tv);
		saveEnableText = (TextView) findViewById(R.id.save_enable_tv);
		maxPlayerText = (TextView) findViewById(R.id.max_player_tv);

		final TextView gameDetailTxt = (TextView) findViewById(R.id.game_detail_description);
		topRankTab = (TextView) findViewById(R.id.game_detail_top_rank);

		// The two tab labels switch the pager to page 0 (description) and page 1 (top rank).
		gameDetailTxt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.requestFocus();
				pager.setCurrentItem(0, true);
			}
		});
		topRankTab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.requestFocus();
				pager.setCurrentItem(1, true);
			}
		});

		gameNameText = (TextView) findViewById(R.id.game_name);

		descriptionView = getLayoutInflater().inflate(
				R.layout.activity_game_detail_description, null);
		// Touching a page forwards focus and a click to its tab. Returning false lets the page
		// still receive the touch.
		descriptionView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View touchedView, MotionEvent touchEvent) {
				gameDetailTxt.requestFocus();
				gameDetailTxt.performClick();

				return false;
			}
		});
		descriptionText = (TextView) descriptionView
				.findViewById(R.id.game_detail);

		topRankView = getLayoutInflater().inflate(
				R.layout.activity_game_detail_top_rank, null);
		topRankView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View touchedView, MotionEvent touchEvent) {
				topRankTab.requestFocus();
				topRankTab.performClick();
				return false;
			}
		});
		topRankContainer = (LinearLayout) topRankView
				.findViewById(R.id.game_detail_top_rank_content);

		pager = (ViewPager) findViewById(R.id.game_detail_pager_view);


		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
			}
		});

		pager.setAdapter(pagerAdapter);

		quitDialog = new ConfirmDialog(this);
		// The "no" button only dismisses. "yes" goes to MainActivityN when allowed, or else to
		// WelcomeBaseActivity with "close_all".
		quitDialog.setContent(getString(R.string.quit),
				(AppUtils.canGoTellanorMain(GameDetailActivity.this)) ? getString(R.string.go_tellanor_main_tips) : getString(R.string.exit_app),

				new OnClickListener() {

					@Override
					public void onClick(View v) {
						quitDialog.dismiss();
					}
				}, getString(R.string.no), new OnClickListener() {

					@Override
					public void onClick(View v) {
						quitDialog.dismiss();
						if (AppUtils.canGoTellanorMain(GameDetailActivity.this)) {
							startActivity(new Intent(GameDetailActivity.this,
									MainActivityN.class));

							GameDetailActivity.this.finish();

						} else {
							Intent intent = new Intent(GameDetailActivity.this,
									WelcomeBaseActivity.class);
							intent.putExtra("close_all", true);
							startActivity(intent);
							GameDetailActivity.this.finish();
						}
					}
				}, getString(R.string.yes));



		checkMobileNetwork();

		// The flow check runs at most once per process on mobile data, because the static
		// mobileFlowChecked flag is set once a result arrives.
		if (isMobileNetwork && !AppUtils.mobileFlowChecked) {
			AppUtils.checkMobileFlow(this, new IFlowChecker() {

				@Override
				public void onResult(boolean enoughFlow) {
					AppUtils.mobileFlowChecked = true;
				}
			});
		}

	}

	/**
	 * Syncs the single-game flag from the session first, because showGameDetail branches on it. It
	 * then fetches game_info. A non-null parsed entity replaces gameDetail and rebuilds the pager
	 * and page. A failure shows the server message and finishes the activity. A null gameId sends
	 * nothing.
	 */
	final void refreshGameInfo() {
		WelcomeBaseActivity.isSingleGameMode = UserSession.getInstance(this).isSingleGameMode();
		if (gameId != null) {
			AjaxParams params = new AjaxParams();
			params.put("m", "GameList");
			params.put("a", "game_info");
			params.put("deviceid", userSession.getDeviceId());
			params.put("logintoken", userSession.getLoginToken());
			params.put("gameid", gameId);

			new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params,
					true, new IResponseListener() {

						@Override
						public void onSuccess(String result) {
							GameDetailEntity entity = new Gson().fromJson(result,
									GameDetailEntity.class);
							if (entity != null) {
								gameDetail = entity;
								pagerAdapter.notifyDataSetChanged();
								showGameDetail();
							}
						}

						@Override
						public void onFail(int errorNo, String strMsg) {
							ToastUtil.makeMessage(GameDetailActivity.this,
									strMsg, Toast.LENGTH_LONG).show();
							finish();
						}
					}).execute();
		}
		// This runs right away, before any response, so it acts on the start button's current
		// visibility.
		if (startGameBtn.getVisibility() == View.VISIBLE) {
			startGameBtn.setSelected(true);
		}
	}

	/**
	 * Fetches the ranking for gameId and redraws it on success. A failure is ignored, so the rank
	 * page keeps its previous rows.
	 */
	private void loadTopRank() {
		if (gameId != null) {
			AjaxParams params = new AjaxParams();
			params.put("m", "RankList");
			params.put("a", "get_ranklist_by_game_id");
			params.put("deviceid", userSession.getDeviceId());
			params.put("logintoken", userSession.getLoginToken());
			params.put("game_id", gameId);

			new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params,
					true, new IResponseListener() {

						@Override
						public void onSuccess(String result) {
							TopRankListEntity entity = new Gson().fromJson(
									result, TopRankListEntity.class);
							if (entity != null) {
								topRankList = entity;
								showTopRank();
							}
						}

						@Override
						public void onFail(int errorNo, String strMsg) {
						}
					}).execute();
		}
		if (startGameBtn.getVisibility() == View.VISIBLE) {
			startGameBtn.setSelected(true);
		}
	}

	/**
	 * Rebuilds the whole page from gameDetail and runs after every successful refresh, including
	 * after purchases and on each resume. Base button states are set first, then single-game
	 * overrides, then category and masks, and finally focus. Later steps rely on the visibility
	 * set by earlier ones.
	 */
	protected void showGameDetail() {
		if (chargeDialog == null) {
			chargeDialog = new ConfirmDialog(this);
		}
		imageAdapter.setmPicArray(gameDetail.getPics());
		// For a locked game (user level below the game's level, or action below 3), only the
		// description page and its tab remain.
		if (gameDetail.getLevel() > userSession.getLevel()
				|| gameDetail.getAction() < 3) {
			pagerAdapter.setCount(1);
			topRankTab.setVisibility(View.GONE);
		}

		// A fresh list is built each call and handed to the reused adapter through setmData.
		List<String> menuTexts = new ArrayList<String>();
		if (gamePopup == null) {
			gamePopup = new ButtonListPopup(this);

			startMenuAdapter = new SingleGameBtnAdapter(this,
					menuTexts);
		}
		menuTexts.add(getString(R.string.startgame));
		startMenuAdapter.setmGameDetailEntity(gameDetail);

		// Multiplayer entries are offered only when max_player is above 1 and the game is bought.
		if (gameDetail.getMax_player() > 1
				&& gameDetail.getExpired() == 0) {
			menuTexts.add(getString(R.string.start_game_with_host));
			menuTexts.add(getString(R.string.join_room_lab));
		}

		menuTexts.add(getString(R.string.gamedetail_onlook_lab));

		startMenuAdapter.setmData(menuTexts);
		gamePopup.setup(new ButtonListPopup.OnItemClickListener() {

			@Override
			public void onGameItemClick(int position, String data) {
				// Items are matched by their displayed text against string resources, so these
				// labels must stay distinct.
				if (data.equals(getString(R.string.startgame))) {
					ensureServerSelected(false);
				} else if (data.equals(getString(R.string.start_game_with_host))) {
					ensureServerSelected(true);
				} else if (data.equals(getString(R.string.join_room_lab))) {
					onClick(joinRoomBtn);
				}
			}
		}, startMenuAdapter);

		gameNameText.setText(gameDetail.getGame_name());
		if (gameDetail.getSvip_level() > 0) {

			gameNameText.setCompoundDrawables(svipIcon, null, null, null);
		} else if (gameDetail.getVip_level() > 0) {
			gameNameText.setCompoundDrawables(vipIcon, null, null, null);
		}
		// Each category name is prefixed with a space; for example, two categories A and B give "
		// A B".
		String cats = "";
		if (gameDetail.getCats() != null) {
			for (int i = 0; i < gameDetail.getCats().size(); i++) {
				cats += " " + gameDetail.getCats().get(i).getCat_name();
			}
			categoryText.setText(String.format(
					getString(R.string.game_detail_game_type), cats));
		}
		ImageView controlImage = (ImageView) findViewById(R.id.control_img);
		bitmapLoader.display(controlImage, gameDetail.getControl_pic());
		maxPlayerText.setText(String.format(
				getString(R.string.game_detail_max_player),
				gameDetail.getMax_player()));
		saveEnableText.setText(String.format(
				getString(R.string.game_detail_save_enable),
				(gameDetail.getSave_enabled() == 1) ? getString(R.string.save_enable)
						: getString(R.string.save_disenable)));
		bitmapLoader.display(titlePic, gameDetail.getTitle_pic());

		if (gameDetail.getDesc() != null) {
			descriptionText.setText(Html.fromHtml(gameDetail.getDesc()));
		}

		if (gameDetail.getCoin() != 0 && !WelcomeBaseActivity.isSingleGameMode) {
			if (gameDetail.getCategory() == 2) {
				coinText.setText(String.format(
						getString(R.string.coin_in_lab),
						gameDetail.getCoin()));
			}
			coinText.setVisibility(View.GONE);
		} else {
			coinText.setVisibility(View.GONE);
		}


		deadTimeText.setVisibility(View.VISIBLE);

		// A nonzero deadline is multiplied by 1000 before formatting. Zero shows the not-bought
		// text, which is hidden in single-game mode.
		if (0 != gameDetail.getDeadline_time()) {
			deadTimeText.setText(String.format(
					getString(R.string.dead_time),
					CommonUtils.formatDate(gameDetail.getDeadline_time() * 1000)));
		} else {
			deadTimeText.setText(R.string.not_buy_dead_time);
			if (WelcomeBaseActivity.isSingleGameMode) {
				deadTimeText.setVisibility(View.GONE);
			}
		}

		saveManagerBtn
				.setVisibility(gameDetail.getSave_enabled() == 1 ? View.VISIBLE
						: View.GONE);
		buyTv.setVisibility(View.GONE);

		// Rebuilt on every refresh so the trial minutes match the newest record.
		showFreeTrialDialog();

		updateBuyButton();

		// Bought: start enabled, free hidden. Otherwise: trial left above 300 shows free and hides
		// start; 1 to 300 shows a disabled free button; no trial left with trial_time 0 shows a
		// disabled start; no trial left otherwise shows a disabled free button.
		if (gameDetail.getExpired() == 0) {
			buyBtn.setVisibility(View.VISIBLE);
			freeBtn.setVisibility(View.GONE);
			startGameBtn.setVisibility(View.VISIBLE);
			startGameBtn.setFocusable(true);
			startGameBtn.setClickable(true);
			startGameBtn.setEnabled(true);

		} else {

			if (gameDetail.getLeft_trial_time() > 0) {
				if (gameDetail.getLeft_trial_time() > 3 * 100) {
					DebugLog.log("可以试玩。。。。。。。。。。。。。");
					GameActivity.m_GameInfo.left_milliseconds = gameDetail.getLeft_trial_time();
					freeBtn.setVisibility(View.VISIBLE);
					startGameBtn.setVisibility(View.GONE);
				} else {
					DebugLog.log("时间太短了，不能试玩。。。。。。。。。。。。。");
					freeBtn.setEnabled(false);
					freeBtn.setVisibility(View.VISIBLE);
					freeBtn.setClickable(false);
				}
			} else {
				if (gameDetail.getTrial_time() == 0) {
					startGameBtn.setVisibility(View.VISIBLE);
					startGameBtn.setClickable(false);
					startGameBtn.setEnabled(false);

					startGameBtn.setFocusable(false);
					freeBtn.setVisibility(View.GONE);
					buyBtn.setFocusable(true);
				} else {
					DebugLog.log("变成灰色。。。。。。。。。。。。。"
							+ WelcomeBaseActivity.isSingleGameMode);
					freeBtn.setVisibility(View.VISIBLE);
					freeBtn.setEnabled(false);
					freeBtn.setClickable(false);
					startGameBtn.setVisibility(View.GONE);
					buyBtn.setFocusable(true);
				}
			}

			// A host launch of an unbought game shows the start button disabled instead of the
			// free button.
			if (isHost) {
				startGameBtn.setVisibility(View.VISIBLE);
				startGameBtn.setEnabled(false);
				freeBtn.setVisibility(View.GONE);
			}

		}

		// Single-game overrides: start enabled, the reselect button becomes the menu opener, buy
		// and save manager hidden. The menu lists save manager (only with saves), reselect server,
		// advanced settings and, off TV, the assistant.
		if (WelcomeBaseActivity.isSingleGameMode) {
			startGameBtn.setVisibility(View.VISIBLE);
			startGameBtn.setEnabled(true);
			startGameBtn.setFocusable(true);
			startGameBtn.setFocusable(true);
			startGameBtn.setClickable(true);

			reselectServerBtn.setVisibility(View.VISIBLE);
			reselectServerBtn.setText(R.string.singlegame_btn_text);
			startGameBtn.setEnabled(true);
			buyBtn.setVisibility(View.GONE);
			saveManagerBtn.setVisibility(View.GONE);

			singleGamePopup = new ButtonListPopup(this);
			List<String> singleMenuTexts = new ArrayList<String>();

			if (gameDetail.getSave_enabled() == 1) {
				singleMenuTexts.add(getString(R.string.save_manager));
			}

			singleMenuTexts.add(getString(R.string.reselect_server));
			singleMenuTexts.add( getString(R.string.advance_set));
			if (!AppUtils.isTvDevice(this)) {
				singleMenuTexts .add( getString(R.string.assistant_title));
			}


			singleMenuAdapter = new SingleGameBtnAdapter(this,
					singleMenuTexts);
			singleGamePopup.setup(
					new ButtonListPopup.OnItemClickListener() {

						@Override
						public void onGameItemClick(int position, String data) {

							if (data.equals(getString(R.string.reselect_server))) {
								Intent intent = new Intent(GameDetailActivity.this,
										SelectServerActivity.class);
								intent.putExtra("select_server_after_back", true);
								startActivity(intent);

							} else if (data.equals(getString(R.string.save_manager))) {
								if (gameDetail.getSave_enabled() == 1) {
									Intent intent = new Intent(GameDetailActivity.this,
											SaveActivity.class);
									intent.putExtra("game_info",
											gameDetail.getGame_name());
									intent.putExtra("gameid",
											"" + gameDetail.getGame_id());
									intent.putExtra("sale_save_count",
											gameDetail.getOnsale_save_count());

									// Request code 9527 is the one onActivityResult answers by
									// starting the game.
									startActivityForResult(intent, 9527);
								}
							} else if (data.equals(getString(R.string.assistant_title))) {
								startActivity(new Intent(GameDetailActivity.this,
										TvAssistantActivity.class));
							} else if (data.equals(getString(R.string.advance_set))) {
								startActivity(new Intent(GameDetailActivity.this,
										SettingsActivity.class));
							}
						}
					}, singleMenuAdapter);

			singleGamePopup
					.getPopupWindow().setOnDismissListener(new OnDismissListener() {

						@Override
						public void onDismiss() {
							if (buttonLayout != null) {
								buttonLayout.invalidate();
							}
						}

					});
			// A free charge point hides both buy buttons. Otherwise buy-single is shown and start
			// stays disabled unless the game is bought; with trial time left, free replaces start.
			if (hasFreeChargePoint()) {
				freeBtn.setVisibility(View.GONE);
				buySingleBtn.setVisibility(View.GONE);
			} else {
				buySingleBtn.setVisibility(View.VISIBLE);

				startGameBtn.setEnabled(false);
				freeBtn.setVisibility(View.GONE);

				if (gameDetail.getExpired() == 0) {
					startGameBtn.setVisibility(View.VISIBLE);
					startGameBtn.setEnabled(true);
				} else {
					if (gameDetail.getLeft_trial_time() > 0) {
						startGameBtn.setVisibility(View.GONE);
						freeBtn.setVisibility(View.VISIBLE);
						freeBtn.setEnabled(true);
					}
				}
			}

		}

		// Category 2 hides the buy button in both modes.
		if (gameDetail.getCategory() == 2) {
			buyBtn.setVisibility(View.GONE);
		}

		// The on-sale badge marks save manager while any saves are on sale.
		if (gameDetail.getOnsale_save_count() > 0) {
			saveManagerBtn.setCompoundDrawables(onsaleTranDrawable, null,
					onsaleDrawable, null);
		} else {
			saveManagerBtn.setCompoundDrawables(null, null, null, null);
		}

		if (buttonLayout != null) {
			imageGallery.clearFocus();
			buttonLayout.requestFocus();
			// Masks every visible MaskBtn when the game is locked by level or action. The second
			// loop then gives selection and focus to the first visible enabled one, so D-pad
			// navigation starts there.
			for (int i = 0; i < buttonLayout.getChildCount(); i++) {
				View view = buttonLayout.getChildAt(i);
				if (view.getVisibility() == View.VISIBLE
						&& view instanceof MaskBtn) {
					((MaskBtn) view)
							.showMask(gameDetail.getLevel() > userSession
									.getLevel()
									|| gameDetail.getAction() < 3);
				}
			}

			for (int i = 0; i < buttonLayout.getChildCount(); i++) {
				View view = buttonLayout.getChildAt(i);
				if (view.getVisibility() == View.VISIBLE
						&& view instanceof MaskBtn) {
					MaskBtn mask = (MaskBtn) view;
					if (mask.isEnabled()) {
						mask.setSelected(true);
						mask.requestFocus();
						break;
					}
				}
			}
		}
		// These run after the mask loop. Action 2 masks buy, while a bought game unmasks start and
		// save manager even when the lock rule masked them.
		if (gameDetail.getAction() == 2) {
			buyBtn.showMask(true);
		}
		if (gameDetail.getExpired() == 0) {
			startGameBtn.showMask(false);
			saveManagerBtn.showMask(false);
		}
		if (WelcomeBaseActivity.isSingleGameMode) {
			if (reselectServerBtn.getVisibility() == View.VISIBLE) {
				reselectServerBtn.showMask(false);
			}
			if (moreBtn.getVisibility() == View.VISIBLE) {
				moreBtn.showMask(false);
			}

		}
		startGameBtn.setOnTouchListener(this);
		freeBtn.setOnTouchListener(this);

		// The save screen opens here rather than in onCreate because it needs the loaded record's
		// name, id and on-sale count.
		if (toSave) {
			toSave = false;
			if (gameDetail.getSave_enabled() == 1) {
				Intent intent = new Intent(GameDetailActivity.this,
						SaveActivity.class);
				intent.putExtra("game_info", gameDetail.getGame_name());
				intent.putExtra("gameid", "" + gameDetail.getGame_id());
				intent.putExtra("sale_save_count",
						gameDetail.getOnsale_save_count());

				intent.putExtra("to_save_market", getIntent().getBooleanExtra("to_save_market", false));
				startActivityForResult(intent, 9527);
			}
		}
	}

	/**
	 * Clears and redraws the ranking. An empty list gets three placeholder items, positions 1 to
	 * 3, added to the list itself, so later calls see a non-empty list.
	 */
	protected void showTopRank() {
		topRankContainer.removeAllViews();
		if (topRankList.getList().size() == 0) {
			// show placeholder rows when nobody is ranked yet
			List<TopRankListEntity.RankListItem> list = topRankList.getList();
			for (int i = 0; i < 3; i++) {
				TopRankListEntity.RankListItem item = new TopRankListEntity.RankListItem();
				item.setAll_total_play_time(0L);
				item.setLevel(0);
				item.setNickname(getString(R.string.game_detail_no_top_rank));
				item.setPosition(i + 1);
				list.add(item);
			}
		}
		int size = topRankList.getList().size();
		View row = null;
		// Items fill rows of three. A row is added when the next one starts and once after the
		// loop. Example: 7 items make rows at i = 0, 3 and 6; the last row shows one item, and its
		// other slots are not made visible here.
		for (int i = 0; i < size; i++) {
			// three items per row
			if (i % 3 == 0) {
				if (row != null) {
					topRankContainer.addView(row);
				}
				row = getLayoutInflater().inflate(
						R.layout.activity_game_detail_top_rank_row, null);
			}
			View itemView;
			if (i % 3 == 0) {
				itemView = row.findViewById(R.id.game_detail_top_rank_item_0);
			} else if (i % 3 == 1) {
				itemView = row.findViewById(R.id.game_detail_top_rank_item_1);
			} else {
				itemView = row.findViewById(R.id.game_detail_top_rank_item_2);
			}
			itemView.setVisibility(View.VISIBLE);
			TopRankListEntity.RankListItem item = topRankList.getList().get(i);
			ImageView rankImage = (ImageView) itemView
					.findViewById(R.id.game_detail_top_rank_item_rank);
			// Position 1 uses index 0; any position above 12 uses the last badge.
			if (item.getPosition() <= rankIcons.length) {
				rankImage.setImageResource(rankIcons[item.getPosition() - 1]);
			} else {
				rankImage.setImageResource(R.drawable.game_detail_top_rank_12);
			}
			RoundImageView userIcon = (RoundImageView) itemView
					.findViewById(R.id.game_detail_top_rank_item_user_icon_img);
			// Border style comes from the item's SVIP and VIP flags; a null avatar gets the
			// default icon.
			AppUtils.setAvatarBorder(item.isSvip(), item.isVip(), userIcon);
			if (item.getAvatar() == null) {
				userIcon.setImageResource(R.drawable.user_defalut_icon);
			} else {
				bitmapLoader = FinalBitmap.create(this);
				bitmapLoader.display(userIcon, item.getAvatar());
			}
			TextView userInfo = (TextView) itemView
					.findViewById(R.id.game_detail_top_rank_item_user_info);
			userInfo.setText(item.getNickname());
			if (item.isSvip()) {
				userInfo.setCompoundDrawables(svipNameIcon, null, null, null);
				userInfo.setTextColor(getResources().getColor(
						R.color.gold_coin_color));
			} else if (item.isVip()) {
				userInfo.setCompoundDrawables(vipNameIcon, null, null, null);
				userInfo.setTextColor(getResources().getColor(
						R.color.gold_coin_color));
			}
			TextView userLevel = (TextView) itemView
					.findViewById(R.id.game_detail_top_rank_item_user_level);
			if (item.isVip()) {
				userLevel.setTextColor(getResources().getColor(
						R.color.gold_coin_color));
			}
			userLevel.setText("" + item.getLevel());
			TextView userTime = (TextView) itemView
					.findViewById(R.id.game_detail_top_rank_item_user_time);
			// Total play time is divided by 3600 in integer division, so 7199 gives 1 and 3600
			// gives 1.
			int hours = (int) (item.getAll_total_play_time() / 3600L);
			userTime.setText(String.format(
					getString(R.string.game_detail_top_rank_item_total_time),
					hours));
		}
		if (row != null) {
			topRankContainer.addView(row);
		}
	}

	/**
	 * Outside single-game mode only. It shows buy when charge points exist, labels a single charge
	 * point by its duration, and binds the charge-point popup to the list.
	 */
	private void updateBuyButton() {
		if (!WelcomeBaseActivity.isSingleGameMode) {
			if (gameDetail.getChargepoints() != null) {
				buyBtn.setVisibility(View.VISIBLE);
			}
			if (gameDetail.getChargepoints() != null) {
				if (gameDetail.getChargepoints().size() == 1) {
					ChargePointsEntity entity = gameDetail.getChargepoints()
							.get(0);

					if (entity.getDeadline_time_increase() == 86400) {
						buyBtn.setText(R.string.buy_game_by_day);
					} else if (entity.getDeadline_time_increase() == 2678400) {
						buyBtn.setText(R.string.buy_game);
					} else if (entity.getDeadline_time_increase() == 604800) {
						buyBtn.setText(R.string.buy_game_by_week);
					}

				}
				if (gameDetail.getChargepoints() != null
						&& gameDetail.getChargepoints().size() > 0) {
					if (chargePointPopup == null) {
						chargePointPopup = new ButtonListPopup(this);
					}
					chargePointPopup.setChargePoints(gameDetail.getChargepoints(),
							new ButtonListPopup.OnItemClickListener() {

								@Override
								public void onGameItemClick(int position,
										String chargePointId) {
									// The popup position indexes gameDetail's current charge-point
									// list, so it must be the same list passed to setChargePoints.
									showBuyDialog(gameDetail.getChargepoints()
											.get(position));
								}
							});

					chargePointPopup.getPopupWindow().setOnDismissListener(
							new OnDismissListener() {

								@Override
								public void onDismiss() {
									if (buttonLayout != null) {
										buttonLayout.invalidate();
									}
								}

							});
				} else {
					// An empty list drops the popup, so the buy button's click shows
					// not_chargepoint_tips instead.
					chargePointPopup = null;
				}
			} else {
				buyBtn.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Refreshes user info and then shows the dialog built by showFreeTrialDialog, unless it is
	 * already showing. Nothing is shown before showGameDetail has run.
	 */
	final void checkFreeTrial() {
		GameSessionManager.getInstance().refreshUserInfo(new IGetUserInfoCallback() {

			@Override
			public void onSuccess(UserInfoEntity userInfoEntity) {
				if (freeDialog != null && !freeDialog.isShowing()) {
					freeDialog.show();
				}
			}
		});
	}


	/**
	 * Sends at most one report per activity instance, because reportTask is cached and never
	 * cleared. It includes the gamepad flag, and both responses are ignored.
	 */
	private void reportGameStart() {
		if (reportTask == null) {
			AjaxParams params = new AjaxParams();
			params.put("m", "Anony");
			params.put("a", "report");
			params.put("deviceid", userSession.getDeviceId());
			params.put("type",
					"game");
			params.put("gamepad", gamepadConnected ? "1" : "0");
			reportTask = new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params,
					false, new IResponseListener() {
						@Override
						public void onSuccess(String result) {
						}

						@Override
						public void onFail(int errorNo, String strMsg) {
						}
					});
			reportTask.execute();
		}
	}

	/**
	 * Re-evaluates the mobile-data flag on each connectivity change.
	 */
	@Override
	public void onNetworkChanged() {
		checkMobileNetwork();
	}

	final void checkMobileNetwork() {
		networkType = AppUtils.getNetworkType(this);

		if (networkType == NetworkType.MOBILE) {

			isMobileNetwork = true;
		} else {
			isMobileNetwork = false;
		}
	}

	/**
	 * The response body is not parsed; success only continues to checkAndStartGame with mode 2.
	 * fromStart is passed as its isTrial argument, and a failure shows the server message.
	 */
	protected void loadLastSave(final boolean fromStart, final boolean asHost,
			final String isVip, final String isCoin, final boolean isGold) {
		AjaxParams params = new AjaxParams();
		params.put("m", "GameSave");
		params.put("a", "last_save");
		params.put("deviceid", userSession.getDeviceId());
		params.put("logintoken", userSession.getLoginToken());
		params.put("gameid", "" + gameDetail.getGame_id());

		HttpRequestTask task = new HttpRequestTask(this,
				ConStantUrl.getInstance(this).getServerUrl(), params, true,
				new IResponseListener() {

					@Override
					public void onSuccess(String result) {
						checkAndStartGame(2, fromStart, asHost, isVip, isCoin,
								isGold);
					}

					@Override
					public void onFail(int errorNo, String strMsg) {
						ToastUtil.makeMessage(GameDetailActivity.this, strMsg,
								Toast.LENGTH_LONG).show();
					}
				});
		task.execute();
	}

	/**
	 * A visible overlay eats the click. A masked button shows the level-too-low toast when the
	 * user level is below the game's, and the not-open toast otherwise. The switch is reached only
	 * after both checks.
	 */
	@Override
	public void onClick(View view) {
		DebugLog.log("点击了。。。。。。。。。。。。。。。。。。。");
		if (overlayImage != null
				&& overlayImage.getVisibility() == View.VISIBLE) {
			overlayImage.setVisibility(View.GONE);
			return;
		}
		if (view instanceof MaskBtn && ((MaskBtn) view).isShowMask()) {

			if (gameDetail != null && gameDetail.getLevel() > userSession.getLevel()) {

				ToastUtil.makeText(GameDetailActivity.this,
						R.string.user_less_level_tips, Toast.LENGTH_LONG).show();
			} else {
				ToastUtil.makeText(GameDetailActivity.this,
						R.string.game_not_open_tips, Toast.LENGTH_LONG).show();
			}
			return;
		}

		switch (view.getId()) {
		case R.id.start_game_btn:
			// Outside single-game mode, action below 2 is refused and anything else goes through
			// ensureServerSelected with the current host flag. In single-game mode the start menu
			// popup opens.
			if (!WelcomeBaseActivity.isSingleGameMode) {
				if (gameDetail != null && gameDetail.getAction() < 2) {

					ToastUtil.makeMessage(GameDetailActivity.this,
							String.format(
									getString(R.string.can_not_start_game_tips),
									gameDetail.getGame_name()),
							Toast.LENGTH_LONG).show();

				} else {
					ensureServerSelected(isHost);


				}

			} else {
				gamePopup.showListAsDownCenter(startGameBtn);

			}
			break;

		case R.id.free_btn:
			if (!WelcomeBaseActivity.isSingleGameMode) {
				checkFreeTrial();
			} else {
				gamePopup.showListAsDownCenter(freeBtn);
			}
			break;
		// Opens recharge for this game. The formatted deadline is passed only when the game is
		// bought, and null otherwise.
		case R.id.buy_single_btn:

			if (gameDetail != null && gameDetail.getAction() < 3) {

				ToastUtil
						.makeMessage(GameDetailActivity.this,
								String.format(
										getString(R.string.can_not_buy_game_tips),
										gameDetail.getGame_name()),
								Toast.LENGTH_LONG)
						.show();

			} else {
				Intent intent = new Intent(GameDetailActivity.this,
						RechargeableActivity.class);
				intent.putExtra("is_Single", true);
				intent.putExtra("gameid", gameId);
				intent.putExtra(
						"game_info",
						gameDetail.getExpired() == 0 ? CommonUtils
								.formatDate(gameDetail.getDeadline_time() * 1000)
								: null);
				startActivity(intent);

			}

			break;
		case R.id.buy_btn:

			if (gameDetail != null && gameDetail.getAction() < 3) {

				ToastUtil
						.makeMessage(GameDetailActivity.this,
								String.format(
										getString(R.string.can_not_buy_game_tips),
										gameDetail.getGame_name()),
								Toast.LENGTH_LONG)
						.show();

			} else {

				// chargePointPopup is null when updateBuyButton found an empty charge-point list.
				if (chargePointPopup != null) {
					Log.e("ZQ", "showListAsDownCenter");
					chargePointPopup.showListAsDownCenter(buyBtn);
				} else {
					ToastUtil.makeText(this, R.string.not_chargepoint_tips, Toast.LENGTH_LONG)
							.show();
				}



			}

			break;
		case R.id.save_manager_btn:
			if (gameDetail.getSave_enabled() == 1) {
				Intent intent = new Intent(GameDetailActivity.this,
						SaveActivity.class);
				intent.putExtra("game_info", gameDetail.getGame_name());
				intent.putExtra("gameid", "" + gameDetail.getGame_id());
				intent.putExtra("sale_save_count",
						gameDetail.getOnsale_save_count());

				startActivityForResult(intent, 9527);
			}
			break;
		// Opens JoinRoomActivity only from the refresh callback's onSuccess.
		case R.id.join_room_btn:
			GameSessionManager.getInstance().refreshUserInfo(new IGetUserInfoCallback() {

				@Override
				public void onSuccess(UserInfoEntity userInfoEntity) {
					Intent intent = new Intent(GameDetailActivity.this,
							JoinRoomActivity.class);
					startActivity(intent);
				}
			});

			break;

		case R.id.reselect_server_btn:
			if (singleGamePopup != null) {
				singleGamePopup.showListAsDownCenter(reselectServerBtn);
			}
			break;
		case R.id.more_btn:
			startActivity(new Intent(GameDetailActivity.this,
					MoreGameActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

		// An OK result from the save screen (9527) refreshes user info, reads "is_host", and
		// starts with mode 1. That host flag is again passed as isGold, and mode 1 can still be
		// replaced by this.mode, the gold rule or the no-save rule.
		if (requestCode == 9527 && resultCode == Activity.RESULT_OK) {
			GameSessionManager.getInstance().refreshUserInfo(
					new IGetUserInfoCallback() {

						@Override
						public void onSuccess(
								UserInfoEntity userInfoEntity) {

							GameDetailActivity.this.isHost = data
									.getBooleanExtra("is_host", false);

							checkAndStartGame(1, false, false, null, null, isHost);

						}
					});

		}

	}


	/**
	 * Order matters here. The session and single-game flag, drawable bounds and pagerAdapter must
	 * all exist before initViews uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Analytics level opened here and closed in onDestroy.
		UMGameAgent.startLevel("6-GameDetail");

		userSession = UserSession.getInstance(this);
		WelcomeBaseActivity.isSingleGameMode = userSession.isSingleGameMode();
		sessionCallback = new SessionCallback(this);

		setContentView(R.layout.activity_game_detail);



		// setCompoundDrawables draws with the bounds already set, so every compound drawable is
		// bounded before use.
		vipIcon = getResources().getDrawable(R.drawable.vip_icon);
		vipIcon.setBounds(
				0,
				0,
				getResources().getDimensionPixelSize(R.dimen.vip_icon_width),
				getResources().getDimensionPixelSize(R.dimen.vip_icon_height));

		svipIcon = getResources().getDrawable(R.drawable.svip_icon);
		svipIcon.setBounds(
				0,
				0,
				getResources().getDimensionPixelSize(R.dimen.vip_icon_width),
				getResources().getDimensionPixelSize(R.dimen.vip_icon_height));

		vipNameIcon = getResources().getDrawable(R.drawable.vip_name_icon);
		vipNameIcon.setBounds(
				0,
				0,
				getResources().getDimensionPixelSize(
						R.dimen.vip_name_icon_width),
				getResources().getDimensionPixelSize(
						R.dimen.vip_name_icon_height));

		svipNameIcon = getResources().getDrawable(R.drawable.svip_name_icon);
		svipNameIcon.setBounds(
				0,
				0,
				getResources().getDimensionPixelSize(
						R.dimen.vip_name_icon_width),
				getResources().getDimensionPixelSize(
						R.dimen.vip_name_icon_height));

		buyTimeDrawable = getResources().getDrawable(
				R.drawable.buy_game_time_btn_drawright);
		buyTimeDrawable.setBounds(
				0,
				0,
				getResources().getDimensionPixelSize(R.dimen.dp16),
				getResources().getDimensionPixelSize(R.dimen.dp9));

		pointDrawable = getResources().getDrawable(
				R.drawable.new_msg_tran_point);
		pointDrawable.setBounds(
				0,
				0,
				getResources().getDimensionPixelSize(R.dimen.dp16),
				getResources().getDimensionPixelSize(R.dimen.dp9));

		vipDialog = new ConfirmDialog(this);
		vipDialog.setMessage(getString(R.string.buy_vip_dilaog_content2));

		svipDialog = new ConfirmDialog(this);
		svipDialog.setMessage(getString(R.string.buy_vip_dilaog_content1));

		// Intent extras are read first; saved state, when present, overrides gameid, mode and
		// is_host.
		gameId = getIntent().getStringExtra("gameid");
		mode = getIntent().getIntExtra("mode", -1);
		isHost = getIntent().getBooleanExtra("is_host", false);
		toSave = getIntent().getBooleanExtra("to_save", false);

		pagerAdapter = new GameDetailPagerAdapter(this);
		if (savedInstanceState != null) {
			gameId = savedInstanceState.getString("gameid");
			mode = savedInstanceState.getInt("mode", -1);
			isHost = savedInstanceState.getBoolean("is_host", false);
		}

		// Created up front. updateBuyButton may later null chargePointPopup, and showGameDetail
		// replaces singleGamePopup in single-game mode.
		chargePointPopup = new ButtonListPopup(this);
		singleGamePopup = new ButtonListPopup(this);

		// Separate host/join menu; its items route to ensureServerSelected(true) or to the
		// join-room click.
		final List<String> menuTexts = new ArrayList<String>();
		menuTexts.add(getString(R.string.start_game_with_host));
		menuTexts.add(getString(R.string.join_room_lab));

		final SingleGameBtnAdapter adapter = new SingleGameBtnAdapter(
				this, menuTexts);

		startPopup = new ButtonListPopup(this);
		startPopup.setup(new ButtonListPopup.OnItemClickListener() {

			@Override
			public void onGameItemClick(int position, String data) {
				if (data.equals(getString(R.string.start_game_with_host))) {
					ensureServerSelected(true);
				} else if (data.equals(getString(R.string.join_room_lab))) {
					onClick(joinRoomBtn);
				}
			}
		}, adapter);
		startPopup.getPopupWindow().setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (buttonLayout != null) {
					buttonLayout.invalidate();
				}
			}

		});

		// Modes 3 and 4 always mean hosting, whatever "is_host" said.
		if (mode == 4 || mode == 3) {
			isHost = true;
		}

		onsaleDrawable = getResources().getDrawable(R.drawable.new_msg_point);
		onsaleDrawable.setBounds(
				0,
				0,
				getResources().getDimensionPixelSize(R.dimen.dp22),
				getResources().getDimensionPixelSize(R.dimen.dp43));

		onsaleTranDrawable = getResources().getDrawable(
				R.drawable.new_msg_tran_point);
		onsaleTranDrawable.setBounds(
				0,
				0,
				getResources().getDimensionPixelSize(R.dimen.dp22),
				getResources().getDimensionPixelSize(R.dimen.dp43));

		DebugLog.log("isHost===>" + isHost);
		payLauncher = new SessionCallback(this);
		initViews();

		// Registered for connectivity changes here and unregistered in onDestroy; the two calls
		// must stay paired.
		connectivityReceiver = new NetworkChangeReceiver(this);
		IntentFilter connectivityFilter = new IntentFilter();
		connectivityFilter
				.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, connectivityFilter);

		// Push registration happens only in single-game mode.
		if (WelcomeActivity.isSingleGameMode) {
			PushHelper.getInstance().register(this);
		}


	}


	@Override
	protected void onDestroy() {
		UMGameAgent.finishLevel("6-GameDetail");

		unregisterReceiver(connectivityReceiver);

		super.onDestroy();

	}

	/**
	 * Any listened view gaining focus turns off the gallery's focus display. When focus is lost
	 * and no button or the pager holds it, the display is turned back on. Tab backgrounds then
	 * follow which pager page holds focus.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {

		if (hasFocus) {
			imageAdapter.setFoucse(false);

		} else if (!pager.hasFocus() && !startGameBtn.hasFocus()
				&& !freeBtn.hasFocus() && !buyBtn.hasFocus()
				&& !saveManagerBtn.hasFocus()
				&& !moreBtn.hasFocus()
				&& !reselectServerBtn.hasFocus()
				&& (buySingleBtn.getVisibility() != View.VISIBLE || !buySingleBtn
						.hasFocus())
				&& (joinRoomBtn.getVisibility() != View.VISIBLE || !joinRoomBtn
						.hasFocus())) {
			imageAdapter.setFoucse(true);
		}

		TextView gameDetailTxt = (TextView) findViewById(R.id.game_detail_description);
		TextView topRankTxt = (TextView) findViewById(R.id.game_detail_top_rank);
		if (descriptionView.hasFocus() || topRankView.hasFocus()) {

			pager.setBackgroundResource(R.drawable.game_detail_bk_select);

			int currentIndex = pager.getCurrentItem();

			// The focused page is re-requested so focus stays on the page that matches the
			// highlighted tab.
			if (currentIndex == 0) {
				descriptionView.requestFocus();
				gameDetailTxt
						.setBackgroundResource(R.drawable.game_detail_tab_selected);
				topRankTxt
						.setBackgroundResource(R.drawable.game_detail_tab_normal);
			} else if (currentIndex == 1) {
				topRankView.requestFocus();
				gameDetailTxt
						.setBackgroundResource(R.drawable.game_detail_tab_normal);
				topRankTxt
						.setBackgroundResource(R.drawable.game_detail_tab_selected);
			}
		} else {
			gameDetailTxt
					.setBackgroundResource(R.drawable.game_detail_tab_default);
			topRankTxt
					.setBackgroundResource(R.drawable.game_detail_tab_default);
			pager.setBackgroundResource(R.drawable.game_detail_bk);
		}

	}

	/**
	 * Down and up events both go through handleKeyEvent; only unconsumed ones reach the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return handleKeyEvent(keyCode, event) ? true : super.onKeyDown(keyCode,
				event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return handleKeyEvent(keyCode, event) ? true : super.onKeyUp(keyCode,
				event);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the same three values, under the same keys, that onSaveInstanceState writes and
		// onCreate reads.
		if (savedInstanceState != null) {
			gameId = savedInstanceState.getString("gameid");
			mode = savedInstanceState.getInt("mode", -1);
			isHost = savedInstanceState.getBoolean("is_host", false);
		}
	}

	/**
	 * Reloads the record and ranking on every resume, so purchases made elsewhere show up. A game
	 * the session still marks as running is cleared and resumed.
	 */
	@Override
	protected void onResume() {
		refreshGameInfo();
		loadTopRank();
		if (UserSession.getInstance(this).hasRunningGame()) {
			GameSessionManager.getInstance().clearGame();
			GameSessionManager.getInstance().resumeGame(this);
		}


		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// gameDetail is not saved; it is static and is reloaded in onResume.
		outState.putString("gameid", gameId);
		outState.putInt("mode", mode);
		outState.putBoolean("is_host", isHost);
		super.onSaveInstanceState(outState);
	}

	ButtonListPopup startPopup;

	/**
	 * Any touch on the activity disables the mobile-network warning gate for later starts.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touched = true;
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touched button still handles the event normally.
		touched = true;
		return false;
	}
}
