/*
 * Shows one game's details and runs the purchase, trial, save and start flows for it, handing the
 * actual session off to GameSessionManager. Each resume sends a game-info request through
 * loadGameInfo, and populateViews rebuilds pictures, description and button states from the static
 * gameDetail. A start press goes ensureServerSelected → showStartDialog → startGameRequest →
 * requestLastSave or checkAndStartGame → launchGame → startSession. launchGame copies gameDetail
 * and the chosen mode into the static GameActivity.m_GameInfo, which startSession then reads, so
 * that copy must come first. Key, touch and click handlers share flags such as touched, keyState
 * and canShowNetworkDialog that steer these flows.
 */
package cn.tellanor.client.activities;

import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tellanor.client.R;
import cn.tellanor.client.adapters.SingleGameBtnAdapter;
import cn.tellanor.client.adapters.SingleGameDetailMenuAdapter;
import cn.tellanor.client.entity.ChargePointsEntity;
import cn.tellanor.client.entity.GameDetailEntity;
import cn.tellanor.client.entity.GameDetailPicEntity;
import cn.tellanor.client.utils.ActivityTracker;
import cn.tellanor.client.utils.AppUtils;
import cn.tellanor.client.utils.ButtonListPopup;
import cn.tellanor.client.utils.CommonUtils;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.ConfirmDialog;
import cn.tellanor.client.utils.DebugLog;
import cn.tellanor.client.utils.DescriptionDialog;
import cn.tellanor.client.utils.GameSessionManager;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.HttpRequestTask.HttpResponseListener;
import cn.tellanor.client.utils.MenuPopup;
import cn.tellanor.client.utils.NetworkType;
import cn.tellanor.client.utils.TipsDialog;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;
import cn.tellanor.client.view.MaskBtn;

import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click and touch listener for its own buttons; onTouch and onTouchEvent only record
 * that the screen was touched.
 */
public class SingleGameDetailActivity extends BaseActivity implements
		OnClickListener, OnTouchListener {
	/**
	 * Bit set of key masks from KeyCodeMapper.keyActionMap. Key-downs OR their mask in; key-ups
	 * clear it only while bit 0x100 or 0x200 is set.
	 */
	private int keyState = 0;
	boolean isHost = false;
	/**
	 * Launch mode from the "mode" extra, -1 when absent. When it is not -1, checkAndStartGame uses
	 * it in place of its own mode argument, and a value of 3 or 4 makes onCreate treat the user as
	 * host.
	 */
	private int mode = -1;// 单机游戏启动模式
	/**
	 * Written only by key-downs whose mask is 4096, and sent by reportGamepad as "1" or "0".
	 */
	private boolean gamepadConnected = false;
	private TextView gameNameText;
	TextView descText;
	private Drawable vipIcon, svipIcon, vipNameIcon, svipNameIcon,
			buyTimeArrow, trailPointIcon;
	MaskBtn buyBtn, freeBtn;
	private MaskBtn reselectServerBtn, startGameBtn,
			buySingleBtn, onLookerBtn;
	private ImageView titlePic;
	private FinalBitmap imageLoader;
	private String gameId;
	private LinearLayout picLayout;
	private SessionCallback sessionCallback;
	private NetworkChangeReceiver connectivityReceiver;
	private Drawable saleIcon = null, saleTrailIcon = null;
	MaskBtn joinRoomBtn;
	private SessionCallback gameCallback;

	/**
	 * Static, so it outlives this instance and is read from callbacks. populateViews,
	 * showFreeDialog, isFreeChargePoint and updateBuyButton read it without a null check, so they
	 * need it loaded first.
	 */
	public static GameDetailEntity gameDetail;
	private cn.tellanor.client.utils.ConfirmDialog networkDialog;
	cn.tellanor.client.utils.ConfirmDialog freeDialog, buyDialog, quitDialog;
	private cn.tellanor.client.utils.ConfirmDialog buyVipDialog, buySvipDialog;
	cn.tellanor.client.utils.MenuPopup menuPopup;
	SingleGameDetailMenuAdapter menuAdapter;

	cn.tellanor.client.utils.DescriptionDialog descDialog;
	/**
	 * Set by any touch on the activity or on the buttons wired to onTouch. Once true, launchGame
	 * no longer shows the non-Wi-Fi warning.
	 */
	private boolean touched = false;
	private MaskBtn saveManagerBtn;
	/**
	 * Taken from the "to_save" extra and used once by populateViews to open the save screen. It is
	 * not written to the saved instance state.
	 */
	private boolean pendingSaveOpen = false;
	/**
	 * Cleared when the user picks continue in the network dialog, so that dialog is not offered
	 * again for this instance.
	 */
	boolean canShowNetworkDialog = true;

	/**
	 * Maps the file of each type-999 picture to its order among type-999 pictures only. For types
	 * [1, 999, 2, 999], the second picture maps to 0 and the fourth to 1.
	 */
	HashMap<String, Integer> picIndexMap = new HashMap<String, Integer>();

	ImageView moreImg, singleHelpMask;
	TextView flagText;
	boolean isMobile = false;

	cn.tellanor.client.utils.ButtonListPopup chargePopup, hostPopup;

	cn.tellanor.client.utils.ConfirmDialog startGameDialog;
	LinearLayout buttonLayout;

	public cn.tellanor.client.utils.NetworkType networkType;

	cn.tellanor.client.utils.UserSession userSettings;

	cn.tellanor.client.utils.TipsDialog helpDialog;

	/**
	 * Non-null while a gamepad report is in flight; reportGamepad sends a new one only when it is
	 * null.
	 */
	private HttpRequestTask reportTask;

	private Bitmap loadingBitmap;

	private Bitmap failBitmap;

	/**
	 * Reports the gamepad, may stop to show the mobile-network warning, then fixes the final mode
	 * and fills GameActivity.m_GameInfo. After that it either deals with a running line-up or
	 * calls startSession. The mode passed in can be changed twice here: first raised for hosts,
	 * then replaced when the game has no saves.
	 */
	private void launchGame(int mode, boolean joinRoom, String saveId, String serialId,
			boolean isHost) {
		reportGamepad();
		// TV devices skip the network warning entirely.
		if (!AppUtils.isTvDevice(this)) {
			DebugLog.log("show==>"
					+ (!(AppUtils.isWifi() || touched
							|| networkDialog == null
							|| networkDialog.isShowing() || !canShowNetworkDialog)));
			// All five conditions must hold: not on Wi-Fi, no touch seen, dialog built, dialog not
			// showing, and not yet dismissed by continue. Returning drops this launch. Continue
			// restarts from startGameRequest(false, null, null, isHost), so the joinRoom, saveId
			// and serialId given here are not carried over.
			if (!AppUtils.isWifi() && !touched && networkDialog != null
					&& !networkDialog.isShowing() && canShowNetworkDialog) {
				networkDialog.show();
				return;
			}
		}
		// A host always gets at least mode 3. For example, mode 2 becomes 3, while mode 4 is left
		// alone.
		if (isHost && mode < 3) {
			mode = 3;
		}
		// These fields must be written before startSession, which reads the game mode, control
		// mode, save id and serial id back from m_GameInfo.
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
		GameActivity.m_GameInfo.login_token = userSettings.getLoginToken();

		// Without saves the mode is overwritten whatever it was: 4 for a host, otherwise 2. For
		// example, a host at mode 3 ends at 4.
		if (gameDetail.getSave_enabled() != 1) {
			if (isHost) {
				mode = 4;
			} else {
				mode = 2;
			}
		}
		// game_mode is assigned after loadConfig, so it ends up as the mode computed here whatever
		// loadConfig sets.
		GameActivity.loadConfig(this);
		GameActivity.m_GameInfo.game_mode = mode;
		DebugLog.log("GameActivity.m_GameInfo.game_mode==>"
				+ GameActivity.m_GameInfo.game_mode);
		// While the line-up service runs, the game does not start here. The same game opens
		// LineUpActivity; a different game asks whether to switch.
		if (AppUtils.isServiceRunning(SingleGameDetailActivity.this,
				"cn.tellanor.client.service.LineUpTipsServer")) {
			if (LineUpActivity.lineUpGameId == gameDetail.getGame_id()) {
				startActivity(new Intent(SingleGameDetailActivity.this,
						LineUpActivity.class));
			} else {
				final ConfirmDialog changeGameDialog = new ConfirmDialog(
						SingleGameDetailActivity.this);
				String content = String.format(
						getString(R.string.change_game_dialog_content),
						LineUpActivity.lineUpGameName);
				changeGameDialog.setContent(
						getString(R.string.change_game),
						content,
						new ConfirmDialog.OkButtonClickListener() {
							// The dismiss listener is removed before dismissing, then the flow
							// restarts from ensureServerSelected using the activity's isHost field
							// rather than this method's parameter.
							@Override
							public void onClick(boolean stop) {
								changeGameDialog.setOnDismissListener(null);
								changeGameDialog.dismiss();
								ensureServerSelected(SingleGameDetailActivity.this.isHost);
							}
						}, getString(R.string.relineup_btn),
						new ConfirmDialog.NavButtonClickListener() {
							// This button, labelled with the cancel string, returns to
							// LineUpActivity with no transition animation.
							@Override
							public void onClick(boolean stop) {
								changeGameDialog.dismiss();
								startActivity(new Intent(
										SingleGameDetailActivity.this,
										LineUpActivity.class));
								overridePendingTransition(0, 0);
							}
						}, getString(R.string.cancel));
				changeGameDialog.show();
			}
		} else {
			startSession(joinRoom, saveId, serialId);
		}
	}

	// 购买游戏
	private void showBuyDialog(final ChargePointsEntity entity) {
		if (gameDetail.getChargepoints() != null) {
			int timeType = 1;
			if (entity.getDeadline_time_increase() == 24 * 60 * 60) {
				timeType = 1;
			} else if (entity.getDeadline_time_increase() == 7 * 24 * 60 * 60) {
				timeType = 7;
			} else if (entity.getDeadline_time_increase() == 31 * 24 * 60 * 60) {
				timeType = 31;
			}

			String tips = String.format(getString(R.string.buy_game_dialog_tips),
					timeType, entity.getCoin(), userSettings
							.getCoin());
			// Only the one-day case reaches this branch, and it is phrased in hours: 1 × 24 = 24.
			if (timeType <= 3) {
				tips = String.format(
						getString(R.string.buy_game_dialog_tips2), timeType * 24,
						entity.getCoin(), userSettings
								.getCoin());
			}
			// The OK button pays with coin and the navigation button pays with gold, both for this
			// same entity.
			buyDialog.setupChargeDialog(gameDetail.getGame_name(), gameDetail.getDeadline_time(),
					gameDetail.getExpired() == 1,
					entity, new OkButtonListener(entity),
					new NaviButtonListener(entity), gameDetail.getBuy_ratio(),
					gameDetail.getSvip_level() > 0,
					gameDetail.getVip_level() > 0);
			buyDialog.show();
		}
	}

	/**
	 * Checks the balance locally, then sends a purchase request for the charge point in the chosen
	 * currency. On success the game info is reloaded so the button states follow the new
	 * ownership. Does nothing if gameDetail or the entity is null.
	 */
	private void buy(final ChargePointsEntity chargePointsEntity, boolean coin) {
		int coinCount = userSettings
				.getCoin();
		if (gameDetail != null && chargePointsEntity != null) {
			if (coin) {
				// The local check stops the request early. For example, a balance of 50 against a
				// price of 80 shows the not-enough-money tip and sends nothing.
				if (coinCount < chargePointsEntity.getCoin()) {
					AppUtils.showNotEnoughMoneyTips(this, coin);
					return;
				}
			} else {
				if (userSettings.getGold() < chargePointsEntity
						.getGold()) {
					AppUtils.showNotEnoughMoneyTips(this, coin);
					return;
				}
			}
			AjaxParams params = new AjaxParams();
			params.put("a", "purchase");
			params.put("m", "money");
			params.put("logintoken", userSettings.getLoginToken());
			params.put("deviceid", userSettings
					.getDeviceId());
			params.put("chargepointid",
					"" + chargePointsEntity.getChargepoint_id());
			// The money field is "coin" or "gold", and it follows the same flag as the balance
			// check above.
			params.put("money", coin ? "coin" : "gold");
			HttpRequestTask mBuyGameTask = new HttpRequestTask(this,
					ConStantUrl.getInstance(this).getServerUrl(), params, true,
					new HttpResponseListener() {

						@Override
						public void onSucceed(String result) {
							int code = -1;
							String message = null;
							try {
								JSONObject object = new JSONObject(result);
								code = object.getInt("c");
								message = object.getString("exp");
								if (code == 0) {
									loadGameInfo();
									ToastUtil.makeMessage(SingleGameDetailActivity.this,
											getString(R.string.buy_success),
											Toast.LENGTH_SHORT).show();
								} else {
									// Server code -1001 always shows the coin variant of the tip,
									// because it passes true whichever currency was used.
									if (code == -1001) {
										AppUtils.showNotEnoughMoneyTips(
												SingleGameDetailActivity.this,
												true);
										return;
									}
									// Codes -1110 and -1111 reload the game info and fall through
									// to the generic toast. For -1110 with a "data" field, that
									// integer is first formatted into a long toast; for example,
									// data 3 goes into the message template.
									if (code == -1110 || code == -1111) {
										if(code == -1110 && object.has("data")){
											ToastUtil.makeMessage(SingleGameDetailActivity.this,
													String.format(AppUtils.getErrorMessage(SingleGameDetailActivity.this,
															code), object
															.getInt("data")), Toast.LENGTH_LONG).show();
										}
										loadGameInfo();
										message = AppUtils.getErrorMessage(
												SingleGameDetailActivity.this, code);
									}else if (code == -5540){
										message  = String.format(AppUtils.getErrorMessage(
												SingleGameDetailActivity.this, code), message);
										ToastUtil.makeMessage(SingleGameDetailActivity.this,
												message, Toast.LENGTH_SHORT)
												.show();
										return;
									}else {
										message = AppUtils.getErrorMessage(
												SingleGameDetailActivity.this, code);
									}
									ToastUtil
											.makeMessage(SingleGameDetailActivity.this,
													message, Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								// A parse error after "c" was read as non-zero still shows
								// whatever message had been read so far.
								if (code != 0) {
									ToastUtil
											.makeMessage(SingleGameDetailActivity.this,
													message, Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					});
			mBuyGameTask.execute();
		}
	}

	/**
	 * 确保已选择服务器
	 */
	void ensureServerSelected(final boolean isHost) {
		if (UserSession.getInstance(this).getServerState() != 2
				|| UserSession.getInstance(this).getSelectedServerId() == -999
				|| UserSession.getInstance(this).isIpChanged()) {
			// The IP-change message wins over the state message. State 1 shows
			// select_server_break; any other state or a missing server shows
			// not_select_server_tips.
			if (UserSession.getInstance(this).isIpChanged()) {
				ToastUtil
						.makeText(this, R.string.ip_change_reselect_server,
								Toast.LENGTH_LONG).show();
			} else {
				ToastUtil.makeText(
						this,
						UserSession.getInstance(this)
								.getServerState() == 1 ? R.string.select_server_break
								: R.string.not_select_server_tips,
						Toast.LENGTH_LONG).show();
			}
			Intent intent = new Intent(this, SelectServerActivity.class);
			intent.putExtra("select_server_after_back", true);
			startActivity(intent);
		} else {
			GameSessionManager.getInstance()
					.checkServer(new GameSessionManager.OnServerReadyListener() {
						@Override
						public void onServerReady(boolean suc) {
							if (suc) {
								showStartDialog(isHost);
							}
						}
					});
		}
	}

	/**
	 * Passes the prepared m_GameInfo values to GameSessionManager.startGame with a single-element
	 * server array holding the selected server id.
	 */
	final void startSession(boolean joinRoom, String saveId, String serialId) {
		int netMode = CommonUtils.getNetMode(this);
		int[] serverIds = new int[1];
		serverIds[0] = userSettings.getSelectedServerId();

		DebugLog
				.log("GameActivity.m_GameInfo.getGameMode()==>"
						+ GameActivity.m_GameInfo.getGameMode()
								.toString() + "--"
						+ GameActivity.m_GameInfo.game_mode);
		GameSessionManager
				.getInstance()
				.startGame(SingleGameDetailActivity.gameDetail.getGame_name(),
						serverIds,
						Integer.parseInt(gameId),
						SingleGameDetailActivity.gameDetail
								.getGamepack_id(),
						GameActivity.m_GameInfo.getGameMode(),
						GameActivity.m_GameInfo.getControlMode(),
						netMode, GameActivity.m_GameInfo.save_id,
						GameActivity.m_GameInfo.serial_id, userSettings,
						sessionCallback, SingleGameDetailActivity.this,
						joinRoom, saveId, serialId);
	}

	/**
	 * Does nothing when gameDetail is null. Save-enabled games first fetch the last save, and
	 * LastSaveResponseListener continues the flow; others go straight to checkAndStartGame with
	 * mode 2 and no trial.
	 */
	final void startGameRequest(boolean joinRoom, String saveId, String serialId,
			boolean isHost) {
		if (gameDetail != null) {
			if (gameDetail.getSave_enabled() == 1) {
				requestLastSave(false, joinRoom, saveId, serialId, isHost);
			} else {
				checkAndStartGame(2, false, joinRoom, saveId,
						serialId, isHost);
			}
		}
	}

	/**
	 * 处理按键事件
	 */
	private boolean handleKeyEvent(int keyCode, KeyEvent event) {
		final int mappedKeyCode = KeyCodeMapper.mapKeyCode(event, this);
		final int keyMask = KeyCodeMapper.keyActionMap.get(mappedKeyCode);

		int action = event.getAction();
		if (singleHelpMask != null && singleHelpMask.getVisibility() == View.VISIBLE) {
			singleHelpMask.setVisibility(View.GONE);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				|| (keyMask == 16 && WelcomeBaseActivity.isSingleGameMode)) {
			if (menuPopup != null && !menuPopup.isShowing()) {
				menuPopup.showMenu();
			}
			return true;
		} else {
			if (action == KeyEvent.ACTION_UP) {
				// Example: with keyState 0x104, releasing the key with mask 4 leaves 0x100. With
				// keyState 0x4 alone, the bit is not cleared.
				if (((keyState & 0x100) != 0)
						|| ((keyState & 0x200) != 0)) {
					keyState &= ~keyMask;
				}
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The first back press opens the quit dialog. A back press while it is already
					// showing, or while the activity is finishing, finishes directly.
					if (!quitDialog.isShowing() && !this.isFinishing()) {
						quitDialog.show();
					} else {
						finish();
					}
					return true;
				} else if (keyMask == 32768) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (WelcomeBaseActivity.isSingleGameMode) {
							Intent intent = new Intent(this,
									MoreGameActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(
									"cn.tellanor.to_conversion");
							sendBroadcast(intent);
							finish();
						}
					}
					return true;
				}
			} else if (keyMask == 32768) {
				return true;
			} else {

				keyState |= keyMask;
				// Example: device id 12347 gives 2. gamepadConnected becomes false only when
				// getDevice() is null and the result is 0 to 3; otherwise it becomes true.
				int controlerId = event.getDeviceId()
						- 12345;
				if (keyMask == 4096) {
					if (event.getDevice() != null
							|| controlerId < 0
							|| controlerId >= 4) {
						gamepadConnected = true;
					} else {
						gamepadConnected = false;
					}
				}

			}

		}

		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UMGameAgent.startLevel("6-GameDetail");
		userSettings = UserSession.getInstance(this);
		WelcomeBaseActivity.isSingleGameMode = userSettings.isSingleGameMode();
		sessionCallback = new SessionCallback(this);
		setContentView(R.layout.activity_singlegame_detail);
		vipIcon = getResources().getDrawable(R.drawable.vip_icon);
		vipIcon.setBounds(0, 0,
				getResources().getDimensionPixelSize(R.dimen.vip_icon_width),
				getResources().getDimensionPixelSize(R.dimen.vip_icon_height));
		svipIcon = getResources().getDrawable(R.drawable.svip_icon);
		svipIcon.setBounds(0, 0,
				getResources().getDimensionPixelSize(R.dimen.vip_icon_width),
				getResources().getDimensionPixelSize(R.dimen.vip_icon_height));
		vipNameIcon = getResources().getDrawable(R.drawable.vip_name_icon);
		vipNameIcon.setBounds(0, 0,
				getResources().getDimensionPixelSize(R.dimen.vip_name_icon_width),
				getResources().getDimensionPixelSize(R.dimen.vip_name_icon_height));
		svipNameIcon = getResources().getDrawable(R.drawable.svip_name_icon);
		svipNameIcon.setBounds(0, 0,
				getResources().getDimensionPixelSize(R.dimen.vip_name_icon_width),
				getResources().getDimensionPixelSize(R.dimen.vip_name_icon_height));
		buyTimeArrow = getResources().getDrawable(R.drawable.buy_game_time_btn_drawright);
		buyTimeArrow.setBounds(0, 0,
				getResources().getDimensionPixelSize(R.dimen.dp16),
				getResources().getDimensionPixelSize(R.dimen.dp9));
		trailPointIcon = getResources().getDrawable(R.drawable.new_msg_tran_point);
		trailPointIcon.setBounds(0, 0,
				getResources().getDimensionPixelSize(R.dimen.dp16),
				getResources().getDimensionPixelSize(R.dimen.dp9));
		buyVipDialog = new ConfirmDialog(this);
		buyVipDialog.setMessage(getString(R.string.buy_vip_dilaog_content2));
		buySvipDialog = new ConfirmDialog(this);
		buySvipDialog.setMessage(getString(R.string.buy_vip_dilaog_content1));
		gameId = getIntent().getStringExtra("gameid");
		mode = getIntent().getIntExtra("mode", -1);
		isHost = getIntent().getBooleanExtra("is_host", false);
		pendingSaveOpen = getIntent().getBooleanExtra("to_save", false);
		// After recreation, saved values replace the intent's values for these three fields.
		if (savedInstanceState != null) {
			gameId = savedInstanceState.getString("gameid");
			mode = savedInstanceState.getInt("mode", -1);
			isHost = savedInstanceState.getBoolean("is_host", false);
		}
		chargePopup = new ButtonListPopup(this);
		List<String> list = new ArrayList<>();
		list.add(getString(R.string.start_game_with_host));
		list.add(getString(R.string.join_room_lab));
		SingleGameBtnAdapter adapter = new SingleGameBtnAdapter(this, list);
		hostPopup = new ButtonListPopup(this);
		hostPopup.setup(new HostItemClickListener(this, adapter), adapter);
		hostPopup.getPopupWindow().setOnDismissListener(new HostPopupDismissListener(this));
		// Modes 3 and 4 imply hosting even when the "is_host" extra was false.
		if (mode == 4 || mode == 3) {
			isHost = true;
		}
		saleIcon = getResources().getDrawable(R.drawable.new_msg_point);
		saleIcon.setBounds(0, 0,
				getResources().getDimensionPixelSize(R.dimen.dp22),
				getResources().getDimensionPixelSize(R.dimen.dp43));
		saleTrailIcon = getResources().getDrawable(R.drawable.new_msg_tran_point);
		saleTrailIcon.setBounds(0, 0,
				getResources().getDimensionPixelSize(R.dimen.dp22),
				getResources().getDimensionPixelSize(R.dimen.dp43));
		DebugLog.log("isHost===>" + isHost);
		gameCallback = new SessionCallback(this);
		// Must follow the isHost resolution above, because initViews picks the start button's
		// label and the join button's visibility from it.
		initViews();
		connectivityReceiver = new NetworkChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		// Matched by unregisterReceiver in onDestroy. The receiver is built with this activity,
		// and onNetworkChanged refreshes isMobile.
		registerReceiver(connectivityReceiver, filter);
		if (WelcomeActivity.isSingleGameMode) {
			ActivityTracker.getInstance().add(this);
		}
		GameSessionManager.getInstance().setRunning(false);
	}

	@Override
	protected void onDestroy() {
		UMGameAgent.finishLevel("6-GameDetail");
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!handleKeyEvent(keyCode, event)) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!handleKeyEvent(keyCode, event)) {
			return super.onKeyUp(keyCode, event);
		} else {
			return true;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			gameId = savedInstanceState.getString("gameid");
			mode = savedInstanceState.getInt("mode", -1);
			isHost = savedInstanceState.getBoolean("is_host", false);
		}
	}

	@Override
	protected void onResume() {
		loadGameInfo();

		if (UserSession.getInstance(this).hasRunningGame()) {
			GameSessionManager.getInstance().clearGame();
			GameSessionManager.getInstance().resumeGame(this);
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("gameid", gameId);
		outState.putInt("mode", mode);
		outState.putBoolean("is_host", isHost);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touched = true;
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touched = true;
		return super.onTouchEvent(event);
	}

	/**
	 * 游戏开始前显示选择房主对话框
	 */

	final void showStartDialog(final boolean isHost) {
		if (isHost) {
			if (startGameDialog == null) {
				startGameDialog = new cn.tellanor.client.utils.ConfirmDialog(this);
				startGameDialog.setHostStartCallback(new cn.tellanor.client.utils.ConfirmDialog.HostStartCallback() {

					@Override
					public void onStartGame(boolean queue, boolean host) {
						startGameDialog.dismiss();
						startGameDialog = null;
						startGameRequest(false, null, null, isHost);
					}

					@Override
					public void onCancel() {
						startGameDialog.dismiss();
					}
				});
			}
			if (!startGameDialog.isShowing() && !this.isFinishing()) {
				startGameDialog.show();
			}
		} else {
			startGameRequest(false, null, null, isHost);
		}
	}

	private void showFreeDialog() {
		// Integer minutes from seconds: 450 seconds gives 7.
		long freeTime = gameDetail.getLeft_trial_time() / 60;
		String freeMinuteText = freeTime + "";
		// A new freeDialog replaces the old one on every call; this method builds it but does not
		// show it.
		freeDialog = new ConfirmDialog(this);
		String freeDialogMsg = getString(R.string.free_dialog_msg);
		// A non-SVIP user gets the SVIP text, an SVIP user who is not VIP gets the VIP text, and a
		// user who is both gets free_dialog_msg.
		if (!userSettings.isSvip()) {
			freeDialogMsg = getString(R.string.svip_try_game_tips);
		} else if (!userSettings.isVip()) {
			freeDialogMsg = getString(R.string.vip_try_game_tips);
		}
		String content = String.format(freeDialogMsg, freeMinuteText);
		freeDialog.setContent(getString(R.string.free_play), content,
				new ConfirmDialog.OkButtonClickListener() {
					@Override
					public void onClick(boolean stop) {
						requestFreeTrial();
						freeDialog.dismiss();
					}
				}, getString(R.string.dialog_ok),
				new ConfirmDialog.NavButtonClickListener() {
					@Override
					public void onClick(boolean stop) {
						freeDialog.dismiss();
					}
				}, getString(R.string.dialog_cancel));
	}

	/**
	 * Finds and wires the buttons and builds the menu popup, the network, quit and help dialogs,
	 * and the single-game help mask. It may also request the mobile-data tip once per process.
	 * Button visibility set here is provisional; populateViews decides it after the game info
	 * arrives.
	 */
	private void initViews() {
		onLookerBtn = (MaskBtn) findViewById(R.id.on_looker_btn);
		onLookerBtn.setOnClickListener(this);
		onLookerBtn.setVisibility(View.VISIBLE);
		flagText = (TextView) findViewById(R.id.game_detailflag_tv);
		moreImg = (ImageView) findViewById(R.id.more_img);
		menuPopup = new MenuPopup(this);
		final String[] menus = getResources().getStringArray(
				R.array.single_gamedetail_menu_datas);
		String[] defaultMenus = getResources().getStringArray(
				R.array.single_gamedetail_menu_datas);// 默认互动游戏menuAdapter

		// On TV the adapter shows a different array, but item clicks still read titles by position
		// from menus, the non-TV array.
		if (AppUtils.isTvDevice(this)) {
			defaultMenus = getResources().getStringArray(
					R.array.single_gamedetail_menu_datas1);
		}
		menuAdapter = new SingleGameDetailMenuAdapter(this, defaultMenus);
		menuPopup.getListView().setAdapter(menuAdapter);
		menuPopup.getListView()
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String menuTitle = "";
						// A position past the end of menus leaves an empty title that matches no
						// branch, so the click does nothing.
						if (position < menus.length) {
							menuTitle = menus[position];
						}
						if (menuTitle.equals(getString(R.string.check_more_game))
								&& gameDetail != null) {
							startActivity(new Intent(
									SingleGameDetailActivity.this,
									GameListActivity.class)
									.putExtra("cat_id", gameDetail.getCategory())
									.putExtra("sort", 0));
							finish();
						} else if (menuTitle.equals(getString(R.string.help))
								&& gameDetail != null) {
							if (helpDialog == null) {
								helpDialog = new TipsDialog(
										SingleGameDetailActivity.this);
							}
							menuPopup.dismissMenu();
							if (!helpDialog.isShowing()) {
								helpDialog.show();
							}
						} else if (menuTitle.equals(getString(R.string.help1))
								&& gameDetail != null) {
							if (helpDialog == null) {
								helpDialog = new TipsDialog(
										SingleGameDetailActivity.this);
							}
							menuPopup.dismissMenu();
							if (!helpDialog.isShowing()) {
								helpDialog.show();
							}
						} else if (menuTitle
								.equals(getString(R.string.player_battle_record))) {
							// 查看玩家战绩
							Intent intent = new Intent(
									SingleGameDetailActivity.this,
									HistoryRecordsActivity.class);
							intent.putExtra("game_name",
									gameDetail.getGame_name());
							intent.putExtra("gameId",
									String.valueOf(gameDetail.getGame_id()));
							startActivity(intent);
							menuPopup.dismissMenu();
						} else if (menuTitle
								.equals(getString(R.string.phb_sort))) {
							// 游戏排行榜
							startActivity(new Intent(
									SingleGameDetailActivity.this,
									HistoryRecordsActivity.class)
									.putExtra(HistoryRecordsActivity.IS_RANK_KEY,
											true)
									.putExtra("gameId",
											String.valueOf(gameDetail
													.getGame_id())));
							menuPopup.dismissMenu();
						}
					}
				});

		// Decoded once and reused as the loading and failure placeholders for every picture in
		// populateViews.
		loadingBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.loading);
		failBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.load_fail);

		// Continue disables further warnings and restarts from startGameRequest with the isHost
		// field. Cancel only dismisses, and the download callback does nothing.
		if (networkDialog == null) {
			networkDialog = new ConfirmDialog(this);
			networkDialog
					.setNetworkCallback(new cn.tellanor.client.utils.ConfirmDialog.NetworkDialogCallback() {

						@Override
						public void onContinue() {
							canShowNetworkDialog = false;
							networkDialog.dismiss();
							startGameRequest(false, null, null, isHost);
						}

						@Override
						public void onCancel() {
							networkDialog.dismiss();
						}

						@Override
						public void onDownload() {
						}
					});
		}
		descText = (TextView) findViewById(R.id.game_detail_tv);
		buttonLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		joinRoomBtn = (MaskBtn) findViewById(R.id.join_room_btn);
		joinRoomBtn.setOnClickListener(this);
		buySingleBtn = (MaskBtn) findViewById(R.id.buy_single_btn);
		buySingleBtn.setOnClickListener(this);
		saveManagerBtn = (MaskBtn) findViewById(R.id.save_manager_btn);
		saveManagerBtn.setOnClickListener(this);
		saveManagerBtn.setOnTouchListener(this);
		reselectServerBtn = (MaskBtn) findViewById(R.id.reselect_server_btn);
		picLayout = (LinearLayout) findViewById(R.id.gamepic_horscrollview);
		reselectServerBtn.setOnClickListener(this);

		imageLoader = FinalBitmap.create(this);
		startGameBtn = (MaskBtn) findViewById(R.id.start_game_btn);
		if (isHost) {
			startGameBtn.setText(R.string.start_game_with_host);
			joinRoomBtn.setVisibility(View.VISIBLE);
		} else {
			joinRoomBtn.setVisibility(View.GONE);
		}
		freeBtn = (MaskBtn) findViewById(R.id.free_btn);
		freeBtn.setOnClickListener(this);

		// Single-game mode always hides the join button, overriding the host case above.
		if (WelcomeBaseActivity.isSingleGameMode) {
			reselectServerBtn.setCompoundDrawables(trailPointIcon, null,
					buyTimeArrow, null);
			joinRoomBtn.setVisibility(View.GONE);
			joinRoomBtn.setCompoundDrawables(trailPointIcon, null,
					buyTimeArrow, null);
		}
		startGameBtn.setOnClickListener(this);
		// Hidden until populateViews decides its state from the loaded game.
		startGameBtn.setVisibility(View.GONE);

		buyBtn = (MaskBtn) findViewById(R.id.buy_btn);
		buyBtn.setOnClickListener(this);
		buyBtn.setCompoundDrawables(trailPointIcon, null, buyTimeArrow, null);
		titlePic = (ImageView) findViewById(R.id.title_pic);
		gameNameText = (TextView) findViewById(R.id.game_name);
		quitDialog = new ConfirmDialog(this);
		String title = AppUtils.canGoTellanorMain(this) ? getString(R.string.go_tellanor_main_tips)
				: getString(R.string.exit_app);
		// The positive button, labelled no, only closes the dialog. The negative button, labelled
		// yes, closes it and finishes the activity.
		quitDialog
				.setContent(getString(R.string.quit), title,
						new ConfirmDialog.OkButtonClickListener() {
							@Override
							public void onClick(boolean stop) {
								quitDialog.dismiss();
							}
						}, getString(R.string.no),
						new ConfirmDialog.NavButtonClickListener() {
							@Override
							public void onClick(boolean stop) {
								quitDialog.dismiss();
								finish();
							}
						}, getString(R.string.yes));

		helpDialog = new TipsDialog(SingleGameDetailActivity.this);
		if (WelcomeBaseActivity.isSingleGameMode) {
			findViewById(R.id.single_tips_layout).setVisibility(View.VISIBLE);
			// Both branches show the dialog, so a tap always calls show on it.
			findViewById(R.id.single_game_help_icon).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (helpDialog != null) {
						if (helpDialog.isShowing()) {
							helpDialog.show();
						} else {
							helpDialog.show();
						}
					}
				}
			});
			singleHelpMask = (ImageView) findViewById(R.id.single_game_help_mask);
			singleHelpMask.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					singleHelpMask.setVisibility(View.GONE);
					return false;
				}
			});

			// The flag is cleared before showing, so the help dialog and mask appear automatically
			// only on the first visit the session records.
			if (UserSession.getInstance(SingleGameDetailActivity.this).isFirstSingleHelp()) {
				UserSession.getInstance(SingleGameDetailActivity.this).setFirstSingleHelp(false);
				if (helpDialog != null && !helpDialog.isShowing()) {
					helpDialog.show();
				}
				singleHelpMask.setVisibility(View.VISIBLE);
			}
		}
		updateNetworkType();

		// The static mobileFlowChecked is set as soon as a response arrives, even an empty one, so
		// this request runs at most once per process after any reply. A dialog appears only for c
		// == 0 with data.tipmessage; JSON errors are ignored.
		if (isMobile && !AppUtils.mobileFlowChecked) {
			AppUtils.requestMobileTips(this,
					new AppUtils.NetworkCallbackListener() {

						@Override
						public void onSucceed(String result) {
							try {
								AppUtils.mobileFlowChecked = true;
								if (TextUtils.isEmpty(result)) {
									return;
								}
								JSONObject object = new JSONObject(result);
								int code = object.getInt("c");
								if (code == 0
										&& object.has("data")
										&& object
												.getJSONObject("data").has(
														"tipmessage")) {
									String message = object
											.getJSONObject("data").getString(
													"tipmessage");
									ConfirmDialog message_info_dialog = new ConfirmDialog(
											SingleGameDetailActivity.this);
									message_info_dialog
											.setMessage(message);
									message_info_dialog.show();
									return;
								}
							} catch (JSONException e) {
							}
						}
					});
		}
	}

	/**
	 * Also refreshes isSingleGameMode. No request is sent when gameId is null.
	 */
	final void loadGameInfo() {
		WelcomeBaseActivity.isSingleGameMode = UserSession.getInstance(this).isSingleGameMode();
		if (gameId != null) {
			AjaxParams gameDetailParams = new AjaxParams();
			gameDetailParams.put("m", "GameList");
			gameDetailParams.put("a", "game_info_ex");
			gameDetailParams.put("deviceid", userSettings
					.getDeviceId());
			gameDetailParams.put("logintoken", userSettings
					.getLoginToken());
			gameDetailParams.put("gameid", gameId);
			HttpRequestTask gameDetailTask = new HttpRequestTask(this,
					ConStantUrl.getInstance(this).getServerUrl(), gameDetailParams, true,
					new GameInfoResponseListener(this));
			gameDetailTask.execute();
		}
		// This runs even when no request was sent, and keeps a visible start button in the
		// selected state.
		if (startGameBtn.getVisibility() == View.VISIBLE) {
			startGameBtn.setSelected(true);
		}
	}

	/**
	 * True as soon as any charge point has type 3 and coin 0; an empty list gives false. Needs
	 * gameDetail and its charge point list to be non-null.
	 */
	private boolean isFreeChargePoint() {
		boolean hasFreeChargePoint = false;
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
	 * 更新充值购买按钮
	 */
	private void updateBuyButton() {
		if (!WelcomeBaseActivity.isSingleGameMode) {
			if (gameDetail.getChargepoints() != null) {
				buyBtn.setVisibility(View.VISIBLE);
			}
			if (gameDetail.getChargepoints() != null) {
				if (gameDetail.getChargepoints().size() == 1) {
					ChargePointsEntity chargePointsEntity = gameDetail
							.getChargepoints().get(0);
					// Durations of 86400, 2678400 and 604800 seconds pick the day, month and week
					// labels; any other duration keeps the current label.
					if (chargePointsEntity.getDeadline_time_increase() == 24 * 60 * 60) {
						buyBtn.setText(R.string.buy_game_by_day);
					} else if (chargePointsEntity.getDeadline_time_increase() == 31*24 * 60 * 60) {
						buyBtn.setText(R.string.buy_game);
					} else if (chargePointsEntity.getDeadline_time_increase() == 7*24 * 60 * 60) {
						buyBtn.setText(R.string.buy_game_by_week);
					}
				}
				// buyBtn中添加弹框
				if (gameDetail.getChargepoints()!=null&&gameDetail.getChargepoints().size() > 0) {
					chargePopup.setChargePoints(gameDetail.getChargepoints(),new ButtonListPopup.ChargePopupItemClickListener() {
                        @Override
                        public void onItemClick(ChargePointsEntity chargePointsEntity, boolean isCoinBuy) {
                            // Picking a charge point opens the buy dialog. The isCoinBuy flag is
                            // not used, since the dialog's own buttons choose the currency.
                            if (chargePointsEntity != null){
                                showBuyDialog(chargePointsEntity);
                            }
                        }

                    });
					chargePopup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							// Brings the window back from 0.5 to full opacity over 300 ms. The
							// animated value is a Float, converted through its string form.
							ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.5f, 1f).setDuration(300);
							alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								public void onAnimationUpdate(ValueAnimator animation) {
									float f = Float.parseFloat(String.valueOf(animation.getAnimatedValue()));
									getWindow().getAttributes().alpha = f;
									getWindow().setAttributes(getWindow().getAttributes());
								}
							});
							alphaAnimator.start();
						}
					});
				}else{
                    // chargePopup is created only in onCreate, so once nulled here it stays null
                    // for this instance, and buy_btn then shows the no-charge-point toast.
                    chargePopup = null;
                }
			} else {
				buyBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 请求试玩
	 */
	private void requestFreeTrial() {
		GameSessionManager.getInstance().checkFreeTrial(new GameSessionManager.OnFreeTrialListener() {
			@Override
			public void onFreeTrial(boolean suc) {
				if (suc) {
					GameActivity.m_GameInfo.payment_type = 0;
					startGameRequest(false, null, null, false);
				}
			}
		});
	}

	/**
	 * At most one report at a time: a new one is sent only when no report is held, and the
	 * reference is released when a result arrives.
	 */
	private void reportGamepad() {
		if (reportTask == null) {
			AjaxParams paras = new AjaxParams();
			paras.put("m", "Anony");
			paras.put("a", "report");
			paras.put("deviceid", userSettings
					.getDeviceId());
			paras.put("type", "game");
			paras.put("gamepad", gamepadConnected ? "1" : "0");

			reportTask = new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(),
					paras, false, new HttpResponseListener() {
						@Override
						public void onSucceed(String result) {
							reportTask = null;
							DebugLog.log("REPORT_RESULT==>" + result);
						}
					});

			reportTask.execute();
		}
	}

	@Override
	public void onNetworkChanged() {
		updateNetworkType();
	}

	/**
	 * isMobile is true only for NetworkType.MOBILE; every other type, including none, gives false.
	 */
	final void updateNetworkType() {
		networkType = AppUtils.getNetworkType(this);
		if (networkType == NetworkType.MOBILE) {
			isMobile = true;
		} else {
			isMobile = false;
		}
	}

	/**
	 * Checks the server the same way ensureServerSelected does, then blocks a trial on a VIP game
	 * for a user without the level and not VIP. It then fixes the mode and picks
	 * GameActivity.m_GameInfo.payment_type before launching. Single-game mode picks the payment
	 * type and launches directly. Otherwise the game must be owned, have trial time, be category
	 * 2, or have a non-zero coin price; if none holds, the user is sent away and this screen
	 * finishes.
	 */
	public void checkAndStartGame(int mode, boolean free, boolean joinRoom,
			String saveId, String serialId, boolean isHost) {
		if (UserSession.getInstance(this)
				.getSelectedServerId() == -999
				|| UserSession.getInstance(this)
						.getServerState() != 2
				|| UserSession.getInstance(this).isIpChanged()) {
			if (UserSession.getInstance(this).isIpChanged()) {
				ToastUtil
						.makeText(this, R.string.ip_change_reselect_server,
								Toast.LENGTH_LONG).show();
			} else {
				ToastUtil.makeText(
						this,
						UserSession.getInstance(this)
								.getServerState() == 1 ? R.string.select_server_break
								: R.string.not_select_server_tips,
						Toast.LENGTH_LONG).show();
			}
			Intent intent = new Intent(this, SelectServerActivity.class);
			intent.putExtra("select_server_after_back", true);
			startActivity(intent);
		} else if (free
				&& gameDetail.getVip_level() > userSettings.getVipLevel()
				&& !userSettings.isVip()) {
			ToastUtil.makeText(this, R.string.startgame_tips, Toast
					.LENGTH_LONG).show();
		} else {
			// Without saves, both ids are reset to -1 so no earlier save leaks into this session.
			if (gameDetail.getSave_enabled() != 1) {
				GameActivity.m_GameInfo.serial_id = -1;
				GameActivity.m_GameInfo.save_id = -1;
			}
			// Example: with an intent mode of 3, any mode passed in is replaced by 3, and the host
			// rule below then leaves it at 3.
			if (this.mode != -1) {
				mode = this.mode;
			}
			if (isHost && mode < 3) {
				mode = 3;
			}
			if (WelcomeBaseActivity.isSingleGameMode) {
				// The first matching case wins: a free charge point gives 2, owned gives 4, trial
				// time left gives 0, and otherwise the earlier value stays.
				if (isFreeChargePoint()) {
					GameActivity.m_GameInfo.payment_type = 2;
				} else if (gameDetail != null && gameDetail.getExpired() == 0) {
					GameActivity.m_GameInfo.payment_type = 4;
				} else if (gameDetail != null
						&& gameDetail.getLeft_trial_time() > 0) {
					// 试玩（免费）
					GameActivity.m_GameInfo.payment_type = 0;
				}
				launchGame(mode, joinRoom, saveId, serialId, isHost);
			} else {
				if ((gameDetail != null && gameDetail.getExpired() == 0)
						|| gameDetail.getLeft_trial_time() > 0
						|| gameDetail.getCategory() == 2
						|| gameDetail.getCoin() != 0) {
					// payment_type is not reset here. When none of the branches below assigns it,
					// it keeps the value set before: 0 (trial) from the free button.
					if (gameDetail.getExpired() == 0) {
						GameActivity.m_GameInfo.payment_type = 4;
					} else if ((gameDetail.getCoin() != 0 && (userSettings
							.getCoin() > gameDetail
							.getCoin()))
							|| gameDetail.getCategory() == 2) {
						GameActivity.m_GameInfo.payment_type = 2;
					}
					// 试玩
					if (free) {
						if (gameDetail.getLeft_trial_time() > 0) {
							GameActivity.m_GameInfo.payment_type = 0;
						} else {
							ToastUtil.makeText(this, R.string.un_start_game,
									Toast.LENGTH_LONG).show();
							return;
						}
					}
					// Category 2 forces type 1 even after a trial chose 0. A type 0 with no trial
					// time left stops here with a toast.
					if (gameDetail.getCategory() == 2) {
						// 实验室游戏
						GameActivity.m_GameInfo.payment_type = 1;
					} else if (GameActivity.m_GameInfo.payment_type == 0
							&& gameDetail.getLeft_trial_time() == 0) {
						ToastUtil.makeText(this, R.string.not_free_lab,
								Toast.LENGTH_LONG).show();
						return;
					}
					if (GameActivity.m_GameInfo.payment_type == 2) {
						// mode is reassigned above, so the anonymous listener captures these final
						// copies instead.
						final int mode2 = mode;
						final boolean joinRoom2 = joinRoom;
						final String saveId2 = saveId;
						final String serialId2 = serialId;
						final boolean isHost2 = isHost;
						final cn.tellanor.client.utils.ConfirmDialog buyGameDialog = new ConfirmDialog(
								this);
						// Formats the game's coin price and the user's balance into the
						// confirmation text; launching happens only from its OK button.
						String content = String.format(
								getString(R.string.coin_tips),
								gameDetail.getCoin(),
								userSettings.getCoin());
						buyGameDialog.setContent(
								getString(R.string.coin_dialog_title),
								content,
								new ConfirmDialog.OkButtonClickListener() {
									@Override
									public void onClick(boolean stop) {
										buyGameDialog.dismiss();
										launchGame(mode2,
												joinRoom2, saveId2, serialId2,
												isHost2);
									}
								},
								getString(R.string.ok),
								new ConfirmDialog.NavButtonClickListener() {
									@Override
									public void onClick(boolean stop) {
										buyGameDialog.dismiss();
									}
								}, getString(R.string.dialog_cancel));

						buyGameDialog.show();
					} else {
						launchGame(mode, joinRoom, saveId, serialId, isHost);
					}
				} else {
					ToastUtil.makeText(this, R.string.not_buy_game, Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent("cn.tellanor.to_conversion");
					sendBroadcast(intent);
					// PackageActivity.instance is also finished when set, before this screen
					// finishes.
					if (PackageActivity.instance != null) {
						// 如果之前从套餐页面跳转过来则finish掉套餐页
						PackageActivity.instance.finish();
					}
					finish();
				}
			}
		}
	}

	/**
	 * Fetches the last save for this game. LastSaveResponseListener receives every flag so it can
	 * carry on the start flow once the reply arrives.
	 */
	protected void requestLastSave(final boolean free, final boolean joinRoom,
			final String saveId, final String serialId, final boolean isHost) {
		AjaxParams params = new AjaxParams();
		params.put("m", "GameSave");
		params.put("a", "last_save");
		params.put("deviceid", userSettings
				.getDeviceId());
		params.put("logintoken", userSettings
				.getLoginToken());
		params.put("gameid", gameDetail.getGame_id()
				+ "");
		HttpRequestTask task = new HttpRequestTask(this,
				ConStantUrl.getInstance(this).getServerUrl(), params,
				true, new LastSaveResponseListener(this, free, joinRoom,
						saveId, serialId, isHost));
		task.execute();
	}

	/**
	 * Rebuilds the screen from gameDetail on each load. It fills pictures, the description, the
	 * host button and the save button. It then sets button visibility and enablement in layered
	 * passes, where later passes override earlier ones. Finally it applies masks, gives focus to
	 * one button, and may open the save screen once. Needs gameDetail with a non-null picture
	 * list.
	 */
	protected void populateViews() {
		if (buyDialog == null) {
			buyDialog = new ConfirmDialog(this);
		}

		// Example: picture types [1, 999, 2, 999] put the second file at 0 and the fourth at 1.
		int promotionIndex = 0;
		for (int i = 0; i < gameDetail.getPics().size(); i++) {
			GameDetailPicEntity picEntity = gameDetail.getPics().get(i);
			if (picEntity.getType() == 999) {
				picIndexMap.put(picEntity.getPic_file(), promotionIndex);
				promotionIndex++;
			}
		}
		// Cleared first so a reload does not add the pictures twice.
		picLayout.removeAllViews();
		for (int i = 0; i < gameDetail.getPics().size(); i++) {
			View item = View.inflate(this,
					R.layout.layout_single_pic_item, null);

			RelativeLayout layout = (RelativeLayout) item
					.findViewById(R.id.pic_root_layout);
			View pic = item
					.findViewById(R.id.single_gamedetail_item_pic);
			ImageView activityFlagPic = (ImageView) item
					.findViewById(R.id.single_activity_item_pic);
			GameDetailPicEntity picEntity = gameDetail.getPics().get(i);
			String url = picEntity.getPic_file();

			if (!picEntity.getPic_file().contains("small")
					&& picEntity.getPic_type() == 2) {

				if (picEntity.getPic_file().contains("@")) {
					url = picEntity.getPic_file().substring(
							0,
							picEntity.getPic_file().lastIndexOf("@"));
				}
				url += "@448w_90Q_1x.jpg";
			}
			activityFlagPic
					.setVisibility(picEntity.getType() == 999
							? View.GONE : View.VISIBLE);
			imageLoader.display(pic, url, loadingBitmap, failBitmap);
			layout.setOnClickListener(new PicClickListener(picEntity));
			picLayout.addView(item);
		}
		// Built once with the first description, so later reloads keep that text in the dialog.
		// Showing it fades the window from 1 to 0.5 over 500 ms, and dismissing it fades back.
		if (descDialog == null) {
			descDialog = new DescriptionDialog(this,
					gameDetail.getDesc());
			descDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1f,
							0.5f).setDuration(500);
					alphaAnimator
							.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								public void onAnimationUpdate(
										ValueAnimator animation) {
									float f = Float
											.parseFloat(String.valueOf(animation
													.getAnimatedValue()));
									getWindow().getAttributes().alpha = f;
									getWindow().setAttributes(
											getWindow().getAttributes());
								}
							});
					alphaAnimator.start();
				}
			});
			descDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.5f,
							1f).setDuration(500);
					alphaAnimator
							.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								public void onAnimationUpdate(
										ValueAnimator animation) {
									float f = Float
											.parseFloat(String.valueOf(animation
													.getAnimatedValue()));
									getWindow().getAttributes().alpha = f;
									getWindow().setAttributes(
											getWindow().getAttributes());
								}
							});
					alphaAnimator.start();
				}
			});
		}
		descText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (descDialog != null) {
					descDialog.show();
				}
			}
		});
		// The host button appears only for owned games with more than one player.
		if (gameDetail.getMax_player() > 1
				&& gameDetail.getExpired() == 0) {
			reselectServerBtn.setText(R.string.player_host_game_lab);
			reselectServerBtn.setVisibility(View.VISIBLE);
		} else {
			reselectServerBtn.setVisibility(View.GONE);
		}
		gameNameText.setText(gameDetail.getGame_name());
		ImageView controlPic = (ImageView) findViewById(R.id.control_img);
		imageLoader.display(controlPic, gameDetail.getControl_pic());

		imageLoader.display(titlePic,
				gameDetail.getTitle_pic());
		if (gameDetail.getDesc() != null) {
			descText.setText(Html.fromHtml(gameDetail.getDesc()));
			// The full text is set first, moreImg is shown if it reports more than four lines, and
			// then the view is capped at four.
			if (descText.getLineCount() > 4) {
				moreImg.setVisibility(View.VISIBLE);
			}
			descText.setMaxLines(4);
		}
		if (gameDetail.getSave_enabled() == 1) {
			saveManagerBtn.setVisibility(View.VISIBLE);
		} else {
			saveManagerBtn.setVisibility(View.GONE);
		}
		// showFreeDialog rebuilds freeDialog with the current trial minutes on each load, before
		// updateBuyButton refreshes the buy button.
		showFreeDialog();
		updateBuyButton();

		// Owned games show buy and start. Otherwise: more than 300 seconds of trial shows an
		// active free button; 1 to 300 seconds shows it disabled; no trial left shows either a
		// disabled start, when trial_time is 0, or a disabled free button. A host then gets a
		// visible but disabled start and no free button.
		if (gameDetail.getExpired() == 0) {
			buyBtn.setVisibility(View.VISIBLE);
			freeBtn.setVisibility(View.GONE);

			startGameBtn.setVisibility(View.VISIBLE);
			startGameBtn.setFocusable(true);
			startGameBtn.setClickable(true);
			startGameBtn.setEnabled(true);
		} else {
			if (gameDetail.getLeft_trial_time() > 0) {
				if(gameDetail.getLeft_trial_time() > 5*60){
					DebugLog.log("可以试玩。。。。。。。。。。。。。");
					// The remaining trial time is copied unchanged into left_milliseconds.
					GameActivity.m_GameInfo.left_milliseconds = gameDetail
							.getLeft_trial_time();
					freeBtn.setVisibility(View.VISIBLE);
					startGameBtn.setVisibility(View.GONE);
				}else{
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
					DebugLog.log("变成灰色。。。。。。。。。。。。。" + WelcomeBaseActivity.isSingleGameMode);
					freeBtn.setVisibility(View.VISIBLE);
					freeBtn.setEnabled(false);
					freeBtn.setClickable(false);
					startGameBtn.setVisibility(View.GONE);
					buyBtn.setFocusable(true);
				}
			}

			if (isHost) {
				startGameBtn.setVisibility(View.VISIBLE);
				startGameBtn.setEnabled(false);
				freeBtn.setVisibility(View.GONE);
			}
		}

		// 一代用户
		if (WelcomeBaseActivity.isSingleGameMode) {
			startGameBtn.setVisibility(View.VISIBLE);
			startGameBtn.setEnabled(true);
			startGameBtn.setFocusable(true);
			startGameBtn.setFocusable(true);
			startGameBtn.setClickable(true);
			startGameBtn.setEnabled(true);
			buyBtn.setVisibility(View.GONE);
			saveManagerBtn.setVisibility(View.GONE);
			if (isFreeChargePoint()) {
				// 当前套餐为免费挑战使用
				freeBtn.setVisibility(View.GONE);
				buySingleBtn.setVisibility(View.GONE);
			} else {
				// 当前套餐为付费套餐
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
		// Category 2 hides the buy button in every mode.
		if (gameDetail.getCategory() == 2) {
			// 实验室游戏
			buyBtn.setVisibility(View.GONE);
		}

		if (gameDetail.getOnsale_save_count() > 0) {
			// 有打折的存档
			saveManagerBtn.setCompoundDrawables(saleTrailIcon, null, saleIcon,
					null);
		} else {
			saveManagerBtn.setCompoundDrawables(null, null, null, null);
		}

		// Every visible MaskBtn is masked when the game level is above the user's or the game's
		// action is below 3. Then the first visible, enabled one takes selection and focus and
		// gets the controller key listener, and the loop stops there.
		if (buttonLayout != null) {
			buttonLayout.requestFocus();
			for (int i = 0; i < buttonLayout.getChildCount(); i++) {
				View view = buttonLayout.getChildAt(i);
				if (view.getVisibility() == View.VISIBLE
						&& view instanceof MaskBtn) {
					MaskBtn maskBtn = (MaskBtn) view;
					maskBtn.showMask(gameDetail.getLevel() > userSettings
							.getLevel()
							|| gameDetail.getAction() < 3);
				}
			}

			for (int i = 0; i < buttonLayout.getChildCount(); i++) {
				View view = buttonLayout.getChildAt(i);
				if (view.getVisibility() == View.VISIBLE
						&& view instanceof MaskBtn) {
					MaskBtn maskBtn = (MaskBtn) view;
					if (maskBtn.isEnabled()) {
						maskBtn.setSelected(true);
						maskBtn.requestFocus();
						// Handles a few controller keys on the focused button. After an A press,
						// the next non-A key-down is swallowed. Any key-up clears that flag. An A
						// press clicks once, on its down event.
						maskBtn.setOnKeyListener(new OnKeyListener() {
							boolean isKeyRepeat = false;

							@Override
							public boolean onKey(View v, int keyCode,
									KeyEvent event) {

								final int mappedKeyCode = KeyCodeMapper.mapKeyCode(event, SingleGameDetailActivity.this);
								int action = event.getAction();
								if (action == KeyEvent.ACTION_UP
										|| mappedKeyCode == KeyEvent.KEYCODE_BUTTON_A) {
									isKeyRepeat = false;
								}

								if (isKeyRepeat) {
									return true;
								}
								if (isKeyRepeat = mappedKeyCode == KeyEvent.KEYCODE_BUTTON_A) {
									if (action == KeyEvent.ACTION_DOWN) {
										v.performClick();
									}
									return true;
								}

								int nextFocusId = -1;
								if (mappedKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
									nextFocusId = v.getNextFocusLeftId();
									DebugLog.log("Left");
								} else if (mappedKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
									nextFocusId = v.getNextFocusRightId();
									DebugLog.log("right");
								} else if (mappedKeyCode == KeyEvent.KEYCODE_DPAD_UP) {
									nextFocusId = v.getNextFocusUpId();
									DebugLog.log("Up");
								} else if (mappedKeyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
									nextFocusId = v.getNextFocusDownId();
									DebugLog.log("down");
								} else {
									return false;
								}
								// A direction with no next-focus id set gives -1 (View.NO_ID) and
								// finds no view, so it is consumed here. Focus only moves when the
								// target is visible and enabled.
								View nextFocuseView = findViewById(nextFocusId);
								if (nextFocuseView == null
										|| nextFocuseView.getVisibility() != View.VISIBLE
										|| !nextFocuseView.isEnabled()) {
									return true;
								}
								return false;
							}
						});
						break;
					}
				}
			}
		}

		if (gameDetail.getAction() == 2) {
			buyBtn.showMask(true);
		}

		// Ownership lifts the mask on start and save even when the level or action rule set it.
		// For example, action 1 on an owned game leaves start unmasked.
		if (gameDetail.getExpired() == 0) {
			startGameBtn.showMask(false);
			saveManagerBtn.showMask(false);
		}

		if (WelcomeBaseActivity.isSingleGameMode
				&& reselectServerBtn.getVisibility() == View.VISIBLE) {
			reselectServerBtn.showMask(false);
		}
		// Touching start or free sets touched, which suppresses the network warning in launchGame.
		startGameBtn.setOnTouchListener(this);
		freeBtn.setOnTouchListener(this);

		// One-shot: cleared before use, so later reloads do not reopen the save screen.
		if (pendingSaveOpen) {
			pendingSaveOpen = false;
			if (gameDetail.getSave_enabled() == 1) {
				Intent intent = new Intent(SingleGameDetailActivity.this,
						SaveActivity.class);
				intent.putExtra("game_info", gameDetail.getGame_name());
				intent.putExtra("gameid", gameDetail.getGame_id() + "");
				intent.putExtra("sale_save_count",
						gameDetail.getOnsale_save_count());
				startActivityForResult(intent, 0x2537);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0x2537) {
			if (resultCode == RESULT_OK) {
				final Intent fintent = data;
				GameSessionManager.getInstance().checkSaveResult(new GameSessionManager.OnSaveResultListener(){
					@Override
					public void onResult(boolean suc) {
						if(suc){
							return;
						}
						ToastUtil
								.makeText(SingleGameDetailActivity.this,
										R.string.no_detected_game_result_tips,
										Toast.LENGTH_SHORT)
								.show();
						fintent.putExtra("dark_client_operated", true);
						setResult(RESULT_OK, fintent);
						finish();
					}
		        });
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (singleHelpMask != null && singleHelpMask.getVisibility() == View.VISIBLE) {
			singleHelpMask.setVisibility(View.GONE);
		} else if (v instanceof MaskBtn && ((MaskBtn) v).isShowMask()) {
			if (gameDetail != null
					&& gameDetail.getLevel() > userSettings
							.getLevel()) {
				ToastUtil.makeText(this, R.string.user_less_level_tips,
						Toast.LENGTH_LONG).show();
			} else {
				ToastUtil
						.makeText(this, R.string.game_not_open_tips, Toast.LENGTH_LONG)
						.show();
			}
		} else {
			switch (v.getId()) {
				case R.id.buy_single_btn:
					// Buying needs action 3 or more, while starting needs only 2, so action 2
					// allows play but not purchase.
					if (gameDetail != null && gameDetail.getAction() < 3) {
						ToastUtil.makeMessage(this, String.format(
								getString(R.string.can_not_buy_game_tips),
								GameDetailActivity.gameDetail.getGame_name()),
								Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, RechargeableActivity.class);
					intent.putExtra("is_Single", true);
					intent.putExtra("gameid", gameId);
					// Passes the deadline date only for owned games: seconds times 1000L gives
					// milliseconds, so 1 becomes 1000. Otherwise it passes null.
					intent.putExtra(
							"game_info",
							gameDetail.getExpired() == 0
									? CommonUtils
											.formatDate(gameDetail
													.getDeadline_time() * 1000L)
									: null);
					startActivity(intent);
					break;
				case R.id.start_game_btn:
					if (gameDetail != null && gameDetail.getAction() < 2) {
						ToastUtil
								.makeMessage(
										this,
										String
												.format(
														getString(R.string.can_not_start_game_tips),
														gameDetail.getGame_name()),
										Toast.LENGTH_LONG).show();
						return;
					}
					ensureServerSelected(isHost);
					break;
				case R.id.buy_btn:
					if (gameDetail != null && gameDetail.getAction() < 3) {
						ToastUtil.makeMessage(this, String.format(
								getString(R.string.can_not_buy_game_tips),
								GameDetailActivity.gameDetail.getGame_name()),
								Toast.LENGTH_LONG).show();
						return;
					}
					// Null when the last load had an empty charge point list.
					if (chargePopup != null){
						Log.e("ZQ", "showListAsDownCenter");
						chargePopup.showListAsDownCenter(buyBtn);
					}
					else {
						ToastUtil
								.makeText(this, R.string.not_chargepoint_tips,
										Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.free_btn:
					// 试玩
					requestFreeTrial();
					break;
				case R.id.save_manager_btn:
					if (gameDetail.getSave_enabled() == 1) {
						Intent loadIntent = new Intent(
								SingleGameDetailActivity.this,
								SaveActivity.class);
						loadIntent.putExtra("game_info",
								gameDetail.getGame_name());
						loadIntent.putExtra("gameid",
								gameDetail.getGame_id() + "");
						loadIntent.putExtra("sale_save_count",
								gameDetail.getOnsale_save_count());
						startActivityForResult(loadIntent, 0x2537);
					}
					break;
				case R.id.reselect_server_btn:
					if (hostPopup != null) {
						hostPopup.showListAsDownCenter(reselectServerBtn);
					}
					break;
				case R.id.join_room_btn:
					// Join room
					GameSessionManager.getInstance().joinRoom(new GameSessionManager.OnJoinRoomListener() {
						@Override
						public void onJoinRoom(String serverIp, int serverPort, String pass2, String serial_id, String save_id) {
							launchGame(isHost ? 4 : 2, true,
									save_id, serial_id, isHost);
						}
					});
					break;
				case R.id.on_looker_btn:
					startActivity(new Intent(SingleGameDetailActivity.this,OnLookerListActivity.class));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Type-999 pictures open the promotion page built from the promotion URL plus the link id.
	 * Other pictures open the gallery with every non-999 file and the clicked file's index in that
	 * list.
	 */
	private class PicClickListener implements OnClickListener {
		GameDetailPicEntity picEntity;

		public PicClickListener(GameDetailPicEntity picEntity2) {
			picEntity = picEntity2;
		}

		@Override
		public void onClick(View v) {
			if (picEntity.getType() == 999) {
				Intent intent = new Intent(SingleGameDetailActivity.this,
						AdvertisementActivity.class);
				intent.putExtra(
						"url",
						ConStantUrl.getInstance(SingleGameDetailActivity.this)
								.getPromotionUrl()
								+ picEntity.getLink_id());
				startActivity(intent);
			} else {
				Intent intent = new Intent(SingleGameDetailActivity.this,
						GalleryListActivity.class);
				intent.putExtra("title", gameDetail.getGame_name() + "");
				intent.putExtra("activityList", picEntity);
				ArrayList<String> picList = new ArrayList<>();
				int index = 0;
				int result = -1;
				for (int i = 0; i < gameDetail.getPics().size(); i++) {
					if (gameDetail.getPics().get(i).getType() == 999) {
						continue;
					}
					// Matched by reference. Example: for types [999, 1, 2], clicking the third
					// picture gives result 1 in a two-entry list.
					if (picEntity == gameDetail.getPics().get(i)) {
						result = index;
					}
					picList.add(gameDetail.getPics().get(i).getPic_file());
					index++;
				}
				intent.putExtra("result", result);
				intent.putStringArrayListExtra("picList", picList);
				startActivity(intent);
			}
		}
	}

	/**
	 * Dismisses the buy dialog and buys the bound charge point with coin.
	 */
	private class OkButtonListener implements ConfirmDialog.OkButtonClickListener {
		ChargePointsEntity chargePointsEntity;

		public OkButtonListener(ChargePointsEntity chargePointsEntity2) {
			chargePointsEntity = chargePointsEntity2;
		}

		@Override
		public void onClick(boolean stop) {
			buyDialog.dismiss();
			buy(chargePointsEntity, true);
		}
	}

	/**
	 * Dismisses the buy dialog and buys the bound charge point with gold.
	 */
	private class NaviButtonListener implements ConfirmDialog.NavButtonClickListener {
		ChargePointsEntity chargePointsEntity;

		public NaviButtonListener(
				ChargePointsEntity mChargePointsEntity) {
			this.chargePointsEntity = mChargePointsEntity;
		}

		@Override
		public void onClick(boolean stop) {
			buyDialog.dismiss();
			buy(chargePointsEntity, false);
		}
	}

}
