/*
 * Runs the home screen of a controller-driven game client: a category grid, a looping gallery of
 * recommended items, a looping gallery of played games and a profile strip. The static focusArea
 * picks the active section (0 category, 1 recommended, 2 played). Key, joystick and touch input
 * change it and then call updateFocusState, which turns that section on and the others off.
 * onCreate builds the views, then loadCachedData shows cached JSON at once and refreshes each list
 * through an AsyncTask. onKeyDown and onKeyUp both go through handleKey, which tracks held keys as
 * a bitmask and routes combos, exit, home and confirm.
 */
package cn.tellanor.client.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tellanor.client.R;
import cn.tellanor.client.adapters.GameTypeAdapter;
import cn.tellanor.client.adapters.HotGameAdapter;
import cn.tellanor.client.adapters.PlayedAdapter;
import cn.tellanor.client.entity.CategoryEntity;
import cn.tellanor.client.entity.PlayedEntity;
import cn.tellanor.client.entity.PlayerInfoEntity;
import cn.tellanor.client.entity.RecommendEntity;
import cn.tellanor.client.utils.AppUtils;
import cn.tellanor.client.utils.ConfirmDialog;
import cn.tellanor.client.utils.DebugLog;
import cn.tellanor.client.utils.GameSessionManager;
import cn.tellanor.client.utils.NetworkType;
import cn.tellanor.client.utils.PreferenceCache;
import cn.tellanor.client.utils.PushHelper;
import cn.tellanor.client.utils.ToastUtil;
import cn.tellanor.client.utils.UserSession;
import cn.tellanor.client.utils.iSwitchNetwork;
import cn.tellanor.client.view.GameListView;
import cn.tellanor.client.view.TellanorGallery1;
import cn.tellanor.client.view.JoystickView;
import cn.tellanor.client.view.RoundImageView;

import com.tellanor.clientcore.util.MyLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the touch listener of both galleries and as the network-switch callback, through onTouch
 * and onSwitch.
 */
@SuppressLint("HandlerLeak")
@TargetApi(16)
public class MainActivityN extends BaseFragmentActivity implements View.OnTouchListener, iSwitchNetwork {
	
	String tag;

	// 游戏分类
	GridView gameTypeGrid;
	GameTypeAdapter gameTypeAdapter;
	// 最近玩过
	TellanorGallery1 historyGallery;
	PlayedAdapter playedAdapter;
	// 推荐游戏
	private TellanorGallery1 recommendGallery;
	HotGameAdapter hotGameAdapter;

	/**
	 * exitDialog is built by initExitDialog and rebuilt in handleKey only when null;
	 * gameListDialog is replaced by a new dialog on each showGameList call.
	 */
	ConfirmDialog exitDialog,  gameListDialog;

	TextView recommendTitleText, recommendContentText,recommendSelectFlag;

	private UserSession userSession;
	private TextView userIdText;
	private LinearLayout recommendTipsLayout;

	ImageView messageUnreadFlag;

	private TextView userLevelText;
	private Drawable vipIcon, svipIcon;
	private TextView recommendTipsText, historyTipsText;
	private Animation userInfoTipsAnim;
	private ImageView userInfoTipsImg, toUserSetTipsImg;
	private RoundImageView userIcon;
	private Animation toUserSetRotateAnim;
	private FinalBitmap bitmapLoader;
	private ImageView netStatusIcon;
	/**
	 * Per-user preference store, named from the user id, holding the cached JSON for categories,
	 * recommendations and played games that the load methods read.
	 */
	private PreferenceCache cache;

	/**
	 * Unregisters the receivers from registerReceivers without a null check, so initViews must
	 * have run during onCreate; only userDataReceiver is guarded.
	 */
	@Override
	protected void onDestroy() {
		UMGameAgent.finishLevel("5-Main");
		unregisterReceiver(changeGameTypeReceiver);
		unregisterReceiver(conversionReceiver);
		if (userDataReceiver != null) {
			unregisterReceiver(userDataReceiver);
		}
		super.onDestroy();
	};

	/**
	 * Finds, sizes and wires the views and adapters, registers the category and conversion
	 * receivers, and applies the starting focus state; it reads userSession, so onCreate must
	 * assign that first.
	 */
	private void initViews() {
		messageUnreadFlag = (ImageView) findViewById(R.id.message_unread_flag);
		initExitDialog();
		registerReceivers();
		findViewById(R.id.key_tips_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSecretSettings();
			}
		});
		recommendTipsLayout = (LinearLayout) findViewById(R.id.recommendgallery_tips);

		int tipsHolderWidth = (int) AppUtils.scaleByWidth(2.860f);
		android.widget.RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) recommendTipsLayout.getLayoutParams();
		lp.width = tipsHolderWidth;
		recommendTipsLayout.setLayoutParams(lp);

		recommendTitleText = (TextView) findViewById(R.id.recommend_item_title_tv);
		recommendContentText = (TextView) findViewById(R.id.recommend_item_content_tv);
		userLevelText = (TextView) findViewById(R.id.userlevel_tv);
		// Label sizes here are 16 or 20 times the AppUtils width scale, passed through toTextSize,
		// so the text follows the screen width.
		userLevelText.setTextSize(AppUtils.toTextSize(this, 16 * AppUtils.scaleByWidth(1280)));
		userIdText = (TextView) findViewById(R.id.user_id_tv);
		userIdText.setText(String.format(getString(R.string.user_id_lable), userSession.getUserId()));
		netStatusIcon = (ImageView) findViewById(R.id.netstatus_icon);
		updateNetworkIcon();

		userInfoTipsAnim = AnimationUtils.loadAnimation(this, R.anim.to_userset_tips_anim);
		userInfoTipsImg = (ImageView) findViewById(R.id.user_info_tips_img);
		toUserSetTipsImg = (ImageView) findViewById(R.id.to_userset_tips);
		toUserSetRotateAnim = AnimationUtils.loadAnimation(this, R.anim.touserset_rote_anim);

		findViewById(R.id.user_info_layout).setOnClickListener(new View.OnClickListener() {
			// 点击进入用户设置界面
			@Override
			public void onClick(View v) {
				openUserSettings(false);
			}
		});

		// Both list sections stay hidden until setRecommendList or setPlayedList receives data and
		// makes them visible.
		findViewById(R.id.recommand).setVisibility(View.GONE);
		findViewById(R.id.history).setVisibility(View.GONE);

		userIcon = (RoundImageView) findViewById(R.id.user_icon);
		bitmapLoader = FinalBitmap.create(this);
		// The default avatar is set first so the icon is not blank while FinalBitmap loads the
		// session's avatar URL.
		AppUtils.showDefaultAvatar(this, userIcon);
		bitmapLoader.display(userIcon, userSession.getAvatarUrl());
		recommendSelectFlag = (TextView) findViewById(R.id.recommend_select_flag_tv);
		gameTypeAdapter = new GameTypeAdapter(this);

		userNameText = (TextView) findViewById(R.id.user_name_tv);
		coinText = (TextView) findViewById(R.id.user_coin_tv);
		coinText.setTextSize(AppUtils.toTextSize(this, 16 * AppUtils.scaleByWidth(1280)));
		gcoinText = (TextView) findViewById(R.id.user_gcoin_tv);
		gcoinText.setTextSize(AppUtils.toTextSize(this, 16 * AppUtils.scaleByWidth(1280)));
		recommendTipsText = (TextView) findViewById(R.id.recommend_tips_tv);
		recommendTipsText.setTextSize(AppUtils.toTextSize(this, 20 * AppUtils.scaleByWidth(1280)));
		historyTipsText = (TextView) findViewById(R.id.history_tips_tv);
		historyTipsText.setTextSize(AppUtils.toTextSize(this, 20 * AppUtils.scaleByWidth(1280)));
		refreshUserInfo();

		// *** 游戏类别列表 ***
		gameTypeGrid = (GridView) findViewById(R.id.game_type_gridview);
		// Negative horizontal spacing makes neighbouring category tiles overlap by the
		// height-scaled amount.
		gameTypeGrid.setHorizontalSpacing((int) (0 - AppUtils.scaleByHeight(24)));
		gameTypeGrid.setOnItemClickListener(gameTypeClickListener);
		gameTypeGrid.setAdapter(gameTypeAdapter);
		// The grid starts unfocusable; updateFocusState makes it focusable only while focusArea is
		// 0.
		gameTypeGrid.setFocusable(false);
		gameTypeGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Moving the grid selection stores the position in the adapter and redraws it so
				// the highlighted tile follows the selection.
				gameTypeAdapter.setmSelectPostion(position);
				gameTypeAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// *** 推荐游戏列表 ***
		recommendGallery = (TellanorGallery1) findViewById(R.id.recommandgallery);
		recommendGallery.setCameraDistance(90);
		recommendGallery.setClipChildren(true);
		recommendGallery.setOnTouchListener(this);
		hotGameAdapter = new HotGameAdapter(this, recommendGallery);
		recommendGallery.setOnItemClickListener(recommendClickListener);
		hotGameAdapter.setFoucse(true);
		recommendGallery.setAdapter(hotGameAdapter);
		recommendGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Gallery positions run far past the list size, so the label uses position modulo
				// the size. For example, position 1073741822 with 5 items gives index 2 and the
				// text 3/5. The raw position is stored in recommendIndex, so a later
				// setRecommendList snaps from where the user is.
				hotGameAdapter.setSelect(position);
				if (!hotGameAdapter.getmData().isEmpty()
						&& hotGameAdapter.getmData() != null) {
					int index = position % hotGameAdapter.getmData().size();
					recommendSelectFlag.setText((index + 1) + "/"
							+ recommendCount);
					recommendIndex = position;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		recommendGallery.setOnTouchListener(this);

		// *** 玩过的游戏列表 ***
		historyGallery = (TellanorGallery1) findViewById(R.id.historygallery);
		playedAdapter = new PlayedAdapter(this, historyGallery);
		// The played gallery starts without highlight; updateFocusState turns it on only in area
		// 2.
		playedAdapter.setFoucse(false);
		historyGallery.setAdapter(playedAdapter);
		historyGallery.setOnItemClickListener(playedClickListener);
		historyGallery.setOnTouchListener(this);
		// Applies the current focusArea, which is static: it starts at 1 but keeps its value
		// across instances of this activity.
		updateFocusState();

	}

	/**
	 * Chooses the icon from networkType and recomputes the static isMobileNetwork, which is true
	 * only for a mobile connection; that case also shows the mobile data tip each time this runs.
	 */
	private void updateNetworkIcon() {
		isMobileNetwork = false;
		if (networkType == NetworkType.ETHERNET) {
			netStatusIcon.setImageResource(R.drawable.network_eth_icon);
		} else if (networkType == NetworkType.MOBILE) {
			isMobileNetwork = true;
			AppUtils.showMobileNetworkTip(this);
			netStatusIcon.setImageResource(R.drawable.network_3g_icon);
		} else if (networkType == NetworkType.WIFI) {
			netStatusIcon.setImageResource(R.drawable.network_wifi_icon);
		} else {
			netStatusIcon.setImageResource(R.drawable.network_disconnect_icon);
		}
	}

	/**
	 * Shows cached categories at once, then starts the network loads. The null checks keep this
	 * method from starting a second recommend, category or played load while a task object exists.
	 * The cached JSON must be an object with a categories array; a parse error is printed and only
	 * the cached step is skipped.
	 */
	private void loadCachedData() {
		String categoryListJson = cache.getString("gamecat_list", "");
		if (!"".equals(categoryListJson)) {
			try {
				JSONObject categoryListObject = new JSONObject(categoryListJson);
				JSONArray jsonArray = categoryListObject.getJSONArray("categories");
				List<CategoryEntity> categoryList = com.alibaba.fastjson.JSON.parseArray(jsonArray.toString(),CategoryEntity.class);
				setCategories(categoryList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (recommendTask == null) {
			loadRecommendList();
		}
		if (categoryTask == null) {
			categoryTask = new AsyncTask<String, Integer, List<CategoryEntity>>() {
				@Override
				protected List<CategoryEntity> doInBackground(String... params) {
					return AppUtils.getCategories(MainActivityN.this);
				}

				protected void onPostExecute(List<CategoryEntity> result) {
					// A null result from AppUtils.getCategories leaves the cached categories on
					// screen.
					if (result != null) {
						setCategories(result);
						if (playedTask == null) {
							loadPlayedGames();
						}
					}
				};
			};
			categoryTask.execute();
		}

		if (playedTask == null) {
			loadPlayedGames();
		}

	}

	/**
	 * Stores the list in the static categoryList and fills the grid only when it is non-empty, so
	 * an empty result keeps the previous tiles. Focus is requested on the recommend gallery before
	 * and after the update so it ends there.
	 */
	protected void setCategories(List<CategoryEntity> categories) {
		recommendGallery.requestFocus();
		categoryList = categories;
		updateFocusState();
		if (categories != null && categories.size() > 0) {
			gameTypeAdapter.setmData(categories);
		}
		clearTypeSelection();
		recommendGallery.requestFocus();

	}

	/**
	 * Confirm finishes the activity and cancel only dismisses. This dialog is the only way out,
	 * since handleKey consumes BACK.
	 */
	private void initExitDialog() {
		this.exitDialog = new ConfirmDialog(this);
		this.exitDialog.setContent(getString(R.string.exit_app), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		}, getString(R.string.dialog_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				exitDialog.dismiss();
			}
		}, getString(R.string.dialog_cancel));
	}

	/**
	 * 注册广播接收器
	 */
	private void registerReceivers() {
		// Two receivers, one for category changes and one for the conversion request; onDestroy
		// unregisters both unguarded, so this must run exactly once per instance.
		changeGameTypeReceiver = new ChangeGameTypeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.tellanor.change_game_type");
		registerReceiver(changeGameTypeReceiver, intentFilter);

		// *** 注册转换类型改变广播接收器
		conversionReceiver = new ConversionReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction("cn.tellanor.to_conversion");
		registerReceiver(conversionReceiver, intentFilter);
	}

	@Override
	public void onKeyCode(int keyCode) {
	}

	@Override
	public void onKeyAction(int keyCode, int keyAction) {
	}

	@Override
	public void onNetworkChanged() {
		// Re-applies the session's auto-reconnect setting, which onCreate and showGameList can
		// switch off, before refreshing the network icon.
		GameSessionManager.getInstance().setAutoReconnect(UserSession.getInstance(this).isAutoReconnect());
		updateNetworkIcon();
	}

	@Override
	public void onYUp(int keyState) {
		// Y-up sends the conversion broadcast instead of calling openUserSettings itself, so
		// ConversionReceiver opens user settings with the conversion flag set.
		sendBroadcast(new Intent("cn.tellanor.to_conversion"));
		super.onYUp(keyState);
	}

	@Override
	public void onSwitch() {
		// Clears the session's network-switched flag once the switch callback arrives.
		UserSession.getInstance(this).setNetworkSwitched(false);
	}

	/**
	 * A press ORs the key's mapped flag in and any other action clears it, so the value is the set
	 * of keys now held. For example, holding flags 256 and 512 gives 768.
	 */
	private int keyState = 0; // 记录叠加的无序多键并发按键
	int pageIndex = 0;

	/**
	 * 按键派发器
	 */
	@Override
	public boolean handleKey(int keyCode, KeyEvent event) {

		try {
			// Raw key codes are mapped to this client's flag values. Any exception here or later
			// is caught below and printed, and the key still counts as handled.
			final int localKeyCode = KeyCodeMapper.mapKeyCode(event, this);
			final int keyFlag = KeyCodeMapper.keyActionMap.get(localKeyCode);

			final int action = event.getAction();
			if (action == KeyEvent.ACTION_DOWN) {
				keyState |= keyFlag;
			} else {
				keyState &= ~keyFlag;
			}

			// Combo of flags 0x100, 0x200, 0x4000 and 0x2000 held together. Each event arriving
			// while all four are held adds one to comboCount, and the second such event opens
			// settings, which resets the count. While the combo is held no other routing runs.
			if ((keyState & 0x100) != 0 && (keyState & 0x200) != 0
					&& (keyState & 0x4000) != 0 && (keyState & 0x2000) != 0) {

				comboCount++;
				if (comboCount == 2) {
					openSettings();
				}

			} else {
				// Only releases reach the menu shortcut and the sequence buffer. MENU or flag 16
				// opens user settings and ends routing for that event.
				if (action == KeyEvent.ACTION_UP) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
							|| keyFlag == 16) {
						openUserSettings(false);
						return true;
					}

					// The sequence check runs when the buffer holds exactly 11 flags; the buffer
					// is emptied only in the 16384 branch below.
					keyCodes.add(keyFlag);
					if (keyCodes.size() == 11) {
						checkSecretCode();
					}

				}
				// Flag 4096 acts as confirm on release, through a synthetic ENTER event.
				if (keyFlag == 4096) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						dispatchConfirmKey(new KeyEvent(event.getAction(),
								KeyEvent.KEYCODE_ENTER));
					}
				} else if (keyFlag == 32) {
					// *** 退出确认框
					if (exitDialog == null) {
						initExitDialog();
					}
					// Flag 32 shows the exit dialog on its press and again on its release.
					exitDialog.show();
				} else {
					// Flag 32768 sends the conversion broadcast only on a press with no other key
					// held. On release its bit is already cleared, so keyState cannot equal 32768
					// then.
					if (keyFlag == 32768) {
						if (keyState == 32768) {
							// *** 发送转换类型广播
							sendBroadcast(new Intent("cn.tellanor.to_conversion"));
						}
					} else if (keyFlag == 16384) {
						// Flag 16384 calls goHome on release and empties the sequence buffer on
						// both press and release.
						if (event.getAction() == KeyEvent.ACTION_UP) {
							goHome();

						}
						keyCodes.clear();
						keyCodes = new ArrayList<Integer>();
					}

					// 主页面左右键单独处理
					if (keyFlag == 256) {
						// In the category area, flags 256 and 512 become left and right presses on
						// the grid with the original action. In other areas they fall through to
						// the raw key code switch.
						if (focusArea == 0) {
							// 向左选择类别
							dispatchGalleryKey(new KeyEvent(event.getAction(),
									KeyEvent.KEYCODE_DPAD_LEFT));
							return true;
						}
					} else if (keyFlag == 512) {
						if (focusArea == 0) {
							// 向右选择类别
							dispatchGalleryKey(new KeyEvent(event.getAction(),
									KeyEvent.KEYCODE_DPAD_RIGHT));
							return true;
						}
					}

					// dispatch key event
					switch (keyCode) {
					// BACK is consumed here, so the system back action never finishes the
					// activity; the exit dialog appears on release.
					case KeyEvent.KEYCODE_BACK:
						if (this.exitDialog == null) {
							initExitDialog();
						}
						if (event.getAction() == KeyEvent.ACTION_UP) {
							this.exitDialog.show();
						}
						break;
					case KeyEvent.KEYCODE_DPAD_LEFT:
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						dispatchGalleryKey(event);
						break;
					// Down from area 1 moves to area 2 on the press. The release then finds area 2
					// and does nothing more. Down from area 0 moves to area 1 only on release, and
					// area 2 has no lower area.
					case KeyEvent.KEYCODE_DPAD_DOWN:
						if (focusArea == 1) {
							// Both branches end in area 2 with the played gallery asked for focus;
							// they differ only in whether that request comes before or after the
							// state update.
							if (historyGallery.requestFocus()) {
								focusArea = 2;
								updateFocusState();
							} else {
								focusArea = 2;
								updateFocusState();
								historyGallery.requestFocus();
							}
							recommendHandler.sendEmptyMessageDelayed(1, 100);
						}
						if (event.getAction() == KeyEvent.ACTION_UP && focusArea == 0) {
							focusArea = 1;
							updateFocusState();
							gameTypeGrid.clearFocus();
						}
						break;
					// On release, up from area 0 opens user settings, from area 1 moves to the
					// category grid and from area 2 moves to the recommend gallery.
					case KeyEvent.KEYCODE_DPAD_UP:
						if (event.getAction() == KeyEvent.ACTION_UP) {
							if (focusArea == 0) {
								openUserSettings(false);
							} else if (focusArea == 1) {

								if (gameTypeGrid.requestFocus()) {
									focusArea = 0;
									updateFocusState();
								} else {
									gameTypeAdapter.setParentIsSelect(true);
									gameTypeGrid.requestFocus();
									focusArea = 0;
									updateFocusState();
									gameTypeGrid.requestFocus();
								}
							

							} else if (focusArea == 2) {
								focusArea = 1;
								updateFocusState();
							}
						}
						break;
					// Confirm keys act only on release; the press is consumed with nothing done.
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DPAD_CENTER:
						if (event.getAction() == KeyEvent.ACTION_UP) {
							dispatchConfirmKey(event);
						}
						return true;
					default:
						break;
					}
				}

			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		// Every key that reaches here reports handled, including keys no branch used.
		return true;
	}


	/**
	 * Makes the widget of the current focusArea focusable, enabled and highlighted, and takes
	 * focus, enablement and highlight from the others. The profile tips animate only in area 0;
	 * any other area value just stops them.
	 */
	final void updateFocusState() {
		if (focusArea == 0) {
			gameTypeAdapter.setParentIsSelect(true);
			gameTypeGrid.setFocusable(true);
			recommendGallery.clearFocus();
			hotGameAdapter.setFoucse(false);
			recommendGallery.setFocusable(false);
			recommendGallery.setEnabled(false);
			historyGallery.clearFocus();
			playedAdapter.setFoucse(false);
			historyGallery.setFocusable(false);
			historyGallery.setEnabled(false);
			if (userInfoTipsImg.getAnimation() == null) {
				userInfoTipsImg.startAnimation(userInfoTipsAnim);
			}
			// The rotating settings tip is shown while the user settings visit count is below 4.
			// It starts only when hidden, so repeated calls do not restart the animation.
			if (userSession.getUserSetVisitCount() < 4) {
				if (toUserSetTipsImg.getVisibility() == View.GONE) {
					toUserSetTipsImg.setVisibility(View.VISIBLE);
					toUserSetTipsImg.startAnimation(toUserSetRotateAnim);
				}
			} else {
				toUserSetTipsImg.clearAnimation();
				toUserSetTipsImg.setVisibility(View.GONE);
			}
		} else if (focusArea == 1) {
			clearTypeSelection();
			historyGallery.setEnabled(false);
			historyGallery.setFocusable(false);
			historyGallery.clearFocus();
			playedAdapter.setFoucse(false);
			gameTypeAdapter.setParentIsSelect(false);
			gameTypeGrid.clearFocus();
			gameTypeGrid.setFocusable(false);
			recommendGallery.setEnabled(true);
			hotGameAdapter.setFoucse(true);
			recommendGallery.setFocusable(true);
			recommendGallery.requestFocus();
			userInfoTipsImg.clearAnimation();
			toUserSetTipsImg.clearAnimation();
			toUserSetTipsImg.setVisibility(View.GONE);
		} else if (focusArea == 2) {
			clearTypeSelection();
			historyGallery.setEnabled(true);
			historyGallery.setFocusable(true);
			historyGallery.requestFocus();
			playedAdapter.setFoucse(true);
			userInfoTipsImg.clearAnimation();
			toUserSetTipsImg.clearAnimation();
			toUserSetTipsImg.setVisibility(View.GONE);
			gameTypeGrid.clearFocus();
			gameTypeGrid.setFocusable(false);
			recommendGallery.clearFocus();
			recommendGallery.setFocusable(false);
			recommendGallery.setEnabled(false);
			hotGameAdapter.setFoucse(false);
		} else {
			userInfoTipsImg.clearAnimation();
			toUserSetTipsImg.clearAnimation();
			toUserSetTipsImg.setVisibility(View.GONE);
		}
	}

	private void clearTypeSelection() {
		gameTypeAdapter.setParentIsSelect(false);
	}

	/**
	 * Sends a key to the widget of the current area after asking it for focus; area 0 also
	 * reapplies the focus state afterwards. It always returns false.
	 */
	private boolean dispatchGalleryKey(KeyEvent event) {
		switch (focusArea) {
		case 0:
			if (!gameTypeGrid.hasFocus()) {
				gameTypeGrid.requestFocus();
			}
			gameTypeGrid.dispatchKeyEvent(event);
			focusArea = 0;
			updateFocusState();

			break;
		case 1:
			if (!recommendGallery.hasFocus()) {
				recommendGallery.requestFocus();
			}
			recommendGallery.dispatchKeyEvent(event);
			break;
		case 2:
			if (!historyGallery.hasFocus()) {
				historyGallery.requestFocus();
			}
			historyGallery.dispatchKeyEvent(event);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * In area 0, a synthetic ENTER press and release go to the grid. If a tile is selected and the
	 * grid did not consume both events, the game list opens directly; with no selection (-1) the
	 * grid is only asked for focus. Areas 1 and 2 get a DPAD_CENTER press and release to handle as
	 * their own centre key.
	 */
	private void dispatchConfirmKey(KeyEvent event) {
		if (focusArea == 0) {
			if (!gameTypeGrid.hasFocus()) {
				gameTypeGrid.requestFocus();
			}
			boolean downConsumed = gameTypeGrid.dispatchKeyEvent(new KeyEvent(
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			boolean upConsumed = gameTypeGrid.dispatchKeyEvent(new KeyEvent(
					KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			int selectIndex = gameTypeGrid.getSelectedItemPosition();

			if (-1 == selectIndex) {
				gameTypeGrid.requestFocus();
			}
			if ((!downConsumed || !upConsumed) && -1 != selectIndex) {
				showGameList(selectIndex);
			}
		} else if (focusArea == 1) {
			recommendGallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
			recommendGallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		} else if (focusArea == 2) {
			historyGallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
			historyGallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		}
	}

	/**
	 * Opens a new game list dialog for the category unless one is already showing. Category 0 also
	 * turns auto-reconnect off. The view receives the grid's whole category list plus the chosen
	 * position.
	 */
	protected void showGameList(int position) {

		if (gameListDialog == null || !gameListDialog.isShowing()) {
			if (position == 0) {
				GameSessionManager.getInstance().setAutoReconnect(false);
			}
			gameTypeAdapter.setmSelectPostion(position);
			gameListDialog = new ConfirmDialog(this);
			GameListView gameListView = new GameListView(this, gameTypeAdapter.getmData(), position);
			gameListDialog.setCustomView(gameListView);
			if (!gameListDialog.isShowing()) {
				gameListDialog.show();
			}
		}
	}

	/**
	 * Released key flags in order, matched by checkSecretCode.
	 */
	private List<Integer> keyCodes = new ArrayList<Integer>();

	private void openUserSettings(boolean openToConversion) {
		Intent intent = new Intent(this, UserSetActivity.class);
		intent.putExtra("toconver", openToConversion);
		startActivity(intent);
		overridePendingTransition(R.anim.override_up_to_down1,R.anim.override_down_to_up);
	}

	/**
	 * Opens the secret settings when the 11 flags match the fixed sequence tested here: entries 0
	 * to 2 are 4, 2, 8 and repeat at 3 to 5, followed by three 8192s, then 256, then 512.
	 */
	private void checkSecretCode() {
		if (keyCodes != null && keyCodes.size() == 11
				&& keyCodes.get(0) == 4 && keyCodes.get(3) == 4
				&& keyCodes.get(1) == 2 && keyCodes.get(4) == 2
				&& keyCodes.get(2) == 8 && keyCodes.get(5) == 8
				&& keyCodes.get(6) == 8192 && keyCodes.get(7) == 8192
				&& keyCodes.get(8) == 8192 && keyCodes.get(9) == 256
				&& keyCodes.get(10) == 512) {
			openSecretSettings();
		}
	}

	private void openSecretSettings() {
		Intent settingIntent = new Intent(this, SecretSettingsActivity.class);
		startActivity(settingIntent);
	}

	/**
	 * Static fields are shared by all instances. categoryList keeps the last list given to
	 * setCategories, and onResume reads the two need flags.
	 */
	public static List<CategoryEntity> categoryList;
	private int comboCount = 0;

	/**
	 * Minimum entry count of the played gallery; setPlayedList pads shorter lists with
	 * placeholders.
	 */
	private final int playedSlots = 9;
	public static boolean needReloadPlayed = false;
	public static boolean needRefreshUser = false;
	public static boolean isMobileNetwork = false;

	// 0：游戏类别，1：推荐游戏，2：玩过的游戏
	public static int focusArea = 1;
	private ConversionReceiver conversionReceiver;
	private ChangeGameTypeReceiver changeGameTypeReceiver;
	private UserDataReceiver userDataReceiver;

	@Override
	public JoystickView.OnJoystickMoveListener LeftJoyStickListener(
			int playerIndex) {
		return new JoystickView.OnJoystickMoveListener() {
			// Only angles strictly between 45 and 135 (right) or 225 and 315 (left) with nonzero
			// power move the focused row. Each reading sends a single ACTION_DOWN. Example: angle 90
			// moves right, while angle 45 or power 0 does nothing.
			@Override
			public void onValueChanged(int angle, int power, int direction) {
				if (power > 0 && angle < 135 && angle > 45) {
					dispatchGalleryKey(new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DPAD_RIGHT));
				} else if (power > 0 && angle < 315 && angle > 225) {
					dispatchGalleryKey(new KeyEvent(KeyEvent.ACTION_DOWN,
							KeyEvent.KEYCODE_DPAD_LEFT));
				}
			}
		};
	}

	@Override
	public JoystickView.OnJoystickMoveListener RightJoyStickListener(
			int playerIndex) {
		// The right stick does nothing on this screen.
		return new JoystickView.OnJoystickMoveListener() {
			@Override
			public void onValueChanged(int angle, int power, int direction) {
			}
		};
	}

	private TextView gcoinText;
	private TextView coinText;
	private TextView userNameText;
	Handler recommendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		};
	};
	/**
	 * Posted by setPlayedList, this clears the played gallery's focus index and highlight 200 ms
	 * after data arrives, whatever area is focused then.
	 */
	Handler playedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			playedAdapter.setFocuseIndex(-1);
			playedAdapter.setFoucse(false);
		};
	};

	/**
	 * game type choose listener
	 */
	AdapterView.OnItemClickListener gameTypeClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			showGameList(position);
		}
	};

	private AsyncTask<String, Integer, List<RecommendEntity>> recommendTask;
	private AsyncTask<String, Integer, List<CategoryEntity>> categoryTask;

	/**
	 * recommend game item click listener
	 */
	AdapterView.OnItemClickListener recommendClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The highlight is cleared even for a negative position, which then returns. Type 1
			// starts the game by id; any other type opens AdvertisementActivity with the item's
			// type, title, url and show_title.
			hotGameAdapter.setFoucse(false);
			recommendHandler.sendEmptyMessageDelayed(1, 100);
			if (position < 0) {
				return;
			}

			if (hotGameAdapter.getItem(position).getType() != 1) {
				Intent recommendintent = new Intent(MainActivityN.this,
						AdvertisementActivity.class);
				recommendintent.putExtra("type", hotGameAdapter
						.getItem(position).getType());
				recommendintent.putExtra("title", hotGameAdapter
						.getItem(position).getTitle());
				recommendintent.putExtra("url", hotGameAdapter.getItem(position)
						.getUrl());
				recommendintent.putExtra("show_title", hotGameAdapter.getItem(
						position).getShow_title());
				startActivity(recommendintent);
			} else {
				GameSessionManager.getInstance().startGame(
						hotGameAdapter.getItem(position).getGameId(),
						MainActivityN.this, false);
			}

		}
	};

	/**
	 * Shows cached recommendations (an object with a recommends array), then always starts a new
	 * fetch that replaces recommendTask; a null fetch result keeps the cached list.
	 */
	public void loadRecommendList() {
		String recommendListJson = cache.getString("recommend_list", "");
		if (!"".equals(recommendListJson)) {
			try {
				JSONArray recommendListArray = new JSONObject(recommendListJson).getJSONArray("recommends");
				List<RecommendEntity> recommendList = com.alibaba.fastjson.JSON.parseArray(recommendListArray.toString(),RecommendEntity.class);
				setRecommendList(recommendList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		recommendTask = new AsyncTask<String, Integer, List<RecommendEntity>>() {
			@Override
			protected List<RecommendEntity> doInBackground(String... params) {
				return AppUtils.getRecommendList(MainActivityN.this);
			}

			protected void onPostExecute(List<RecommendEntity> result) {
				if (result != null) {
					setRecommendList(result);
				}
			};

		};

		recommendTask.execute();

	}

	/**
	 * recommendCount is the size shown after the slash. recommendIndex starts mid-range so the
	 * looping gallery can scroll far in either direction.
	 */
	int recommendCount = 0;
	int recommendIndex = Integer.MAX_VALUE / 2;

	/**
	 * Expects a non-null list. Each arrival of recommendations, cached or fetched, shows the
	 * section, resets the label to 1/N and forces focusArea back to 1.
	 */
	private void setRecommendList(List<RecommendEntity> result) {

		findViewById(R.id.recommand).setVisibility(View.VISIBLE);

		recommendCount = result.size();

		recommendSelectFlag.setText("1" + "/" + recommendCount);
		// Snaps the start index down to a multiple of the list size, so the gallery lands on item
		// 0 with room to scroll either way. Example: 1073741823 with 5 items gives 1073741823 - 3
		// = 1073741820. An empty list leaves the index as it is.
		if (!result.isEmpty()) {
			recommendIndex = recommendIndex - recommendIndex % result.size();
		}

		hotGameAdapter.setmData(result);
		recommendGallery.setSelection(recommendIndex);
		hotGameAdapter.setSelect(recommendIndex);
		focusArea = 1;
		updateFocusState();
	}

	int playedIndex = Integer.MAX_VALUE / 2;

	/**
	 * Wraps refreshUserInfo and swallows any exception, so a failure while filling the profile
	 * strip does not reach onResume.
	 */
	public void refreshUserData() {
		try {
			refreshUserInfo();
		} catch (Exception e) {
		}
	}

	/**
	 * onCreate 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here. The cache is opened per user id, userSession is assigned before
		// initViews reads it, and loadCachedData runs after initViews because it fills the
		// adapters created there.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (TellanorApplication.showBindWx) {
			Intent wxApp = new Intent(this, BindWxActivity.class);
			wxApp.putExtra("show_wx_app_icon", false);
			startActivity(wxApp);
		}

		// *** 获取屏幕宽度,高度,像素密度 ***
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		TellanorApplication.screenWidth = dm.widthPixels;
		TellanorApplication.screenHeight = dm.heightPixels;
		TellanorApplication.density = dm.density;

		// *** 标识非启动页面跳转至此了 ***
		WelcomeBaseActivity.launchFromWelcome = false;
		UMGameAgent.startLevel("5-Main");
		// Both badges take one size from the dimension resources. Bounds are needed because
		// refreshUserInfo attaches them with setCompoundDrawables, which uses the bounds as they
		// stand.
		vipIcon = getResources().getDrawable(R.drawable.vip_name_icon);
		vipIcon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.vip_name_icon_width), getResources().getDimensionPixelSize(R.dimen.vip_name_icon_height));

		svipIcon = getResources().getDrawable(R.drawable.svip_name_icon);
		svipIcon.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.vip_name_icon_width), getResources().getDimensionPixelSize(R.dimen.vip_name_icon_height));
		
		cache = new PreferenceCache(this, UserSession.getInstance(this).getUserId() + "home_cache_data");

		userDataReceiver = new UserDataReceiver();
		IntentFilter freshDataIntentFilter = new IntentFilter();
		freshDataIntentFilter.addAction("cn.tellanor.client.freshuserdata");
		registerReceiver(userDataReceiver, freshDataIntentFilter);

		userSession = UserSession.getInstance(this);
		initViews();
		loadCachedData();
		
		if (Build.VERSION.SDK_INT < 16) {
			ToastUtil toast = ToastUtil.makeText(this, R.string.dialog_android_update_prompt, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		PushHelper.getInstance().register(this);
		// Auto-reconnect starts off on this screen; onNetworkChanged later restores the session's
		// setting.
		GameSessionManager.getInstance().setAutoReconnect(false);

		// The fetched player info is only stored in the session; this callback does not redraw the
		// profile strip.
		AppUtils.requestUserInfo(this, new RequestCallback() {
			@Override
			public void onSuccess(int resultCode, String msg, Object result) {
				ApiResult<PlayerInfoEntity> entityResult = (ApiResult<PlayerInfoEntity>) result;
				if (entityResult != null && entityResult.isSuccess()) {
					PlayerInfoEntity entity = entityResult.getData();
					UserSession.getInstance(MainActivityN.this).setPlayerInfo(entity);
				}
			}

			@Override
			public void onError(Exception exception) {
			}
		});

		// An unfinished game recorded in the session is cleared and then resumed.
		if (UserSession.getInstance(this).hasRunningGame()) {
			GameSessionManager.getInstance().clearGame();
			GameSessionManager.getInstance().resumeGame(this);
		}
	}

	@Override
	protected void onPause() {
		UMGameAgent.onPause(this);
		super.onPause();
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		// Hides the settings tip once the visit count is above 4; updateFocusState already hides
		// it from 4 upward in area 0.
		if (userSession.getUserSetVisitCount() > 4) {
			toUserSetTipsImg.clearAnimation();
			toUserSetTipsImg.setVisibility(View.GONE);
		}
		refreshUserData();
		// Reloads played games when needReloadPlayed is set; setPlayedList clears the flag again.
		if (needReloadPlayed) {
			loadPlayedGames();
		}

		// needRefreshUser is not cleared here, so while it stays set each resume requests the user
		// info again.
		if (needRefreshUser) {
			AppUtils.requestUserInfo(MainActivityN.this, new RequestCallback() {
				@Override
				public void onSuccess(int resultCode, String msg, Object result) {
					ApiResult<PlayerInfoEntity> entity = (ApiResult<PlayerInfoEntity>) result;
					if (entity != null && entity.isSuccess()) {
						UserSession.getInstance(MainActivityN.this).setPlayerInfo(entity.getData());
					}
				}

				@Override
				public void onError(Exception exception) {
				}
			});
		}
		refreshUserInfo();
		UMGameAgent.onResume(this);
		AppUtils.showDefaultAvatar(this, userIcon);
		bitmapLoader.display(userIcon, userSession.getAvatarUrl());
		// The debug switch is read from shared preferences on every resume and applied to
		// DebugLog, MyLog and the analytics agent.
		SharedPreferences sharedPreferences = getSharedPreferences("set_xml_20150730", Context.MODE_PRIVATE);
		DebugLog.isDebug = sharedPreferences.getBoolean("is_dubug", false);
		MyLog.setEnable(DebugLog.isDebug);
		MobclickAgent.setDebugMode(DebugLog.isDebug);
		super.onResume();
	}

	/**
	 * Fills the profile strip from userSession. Non-ordinary users get the VIP badge if isVip,
	 * otherwise the SVIP badge, and a gold name; ordinary users get no badge and a white name. The
	 * unread flag shows for any count above zero.
	 */
	private void refreshUserInfo() {
		gcoinText.setText("     " + userSession.getGold() + "     ");
		coinText.setText("   " + userSession.getCoin() + "   ");
		userLevelText.setText("" + userSession.getLevel());
		userNameText.setText(userSession.getNickname());

		userIdText.setText(String.format(getString(R.string.user_id_lable), userSession.getUserId()));
		if (!userSession.isOrdinaryUser()) {
			userNameText.setCompoundDrawables((userSession.isVip() ? vipIcon : svipIcon), null, null, null);
			userNameText.setTextColor(getResources().getColor(R.color.gold_coin_color));
		} else {
			userNameText.setCompoundDrawables(null, null, null, null);
			userNameText.setTextColor(getResources().getColor(R.color.White));
		}
		userNameText.setSelected(true);
		messageUnreadFlag.setVisibility(UserSession.getInstance(this).getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 加载玩过的游戏列表
	 */
	private void loadPlayedGames() {
		// Shows cached played games (an object with a games array), then always starts a new fetch
		// that replaces playedTask; a null fetch result keeps the cached list.
		String playedGameJson = cache.getString("played_games", "");
		if (!"".equals(playedGameJson)) {
			try {
				JSONArray playedArray = new JSONObject(playedGameJson).getJSONArray("games");
				List<PlayedEntity> playedList = com.alibaba.fastjson.JSON.parseArray(playedArray.toString(), PlayedEntity.class);
				setPlayedList(playedList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		playedTask = new AsyncTask<String, Integer, List<PlayedEntity>>() {
			@Override
			protected List<PlayedEntity> doInBackground(String... params) {
				return AppUtils.getPlayedGames(MainActivityN.this);
			}

			protected void onPostExecute(List<PlayedEntity> result) {
				if (result != null) {
					setPlayedList(result);
				}
			};
		};
		playedTask.execute();
	}

	/**
	 * A null or empty list becomes one placeholder with game id -1, and any list shorter than
	 * playedSlots is padded with more placeholders, so 3 games become 9 entries. playedIndex then
	 * snaps down to a multiple of the size: 1073741823 with 12 entries drops by 3 to 1073741820,
	 * so the gallery starts on the first entry.
	 */
	final void setPlayedList(List<PlayedEntity> result) {
		if (result == null || result.size()==0) {
			result = new ArrayList<PlayedEntity>();
			PlayedEntity playedEntity = new PlayedEntity();
			playedEntity.setGame_id(-1);
			result.add(playedEntity);
		}
		findViewById(R.id.history).setVisibility(View.VISIBLE);

		if (result != null && result.size() != 0) {
			int resultSize = result.size();
			if (resultSize < playedSlots) {
				int fillCount = playedSlots - resultSize;
				for (int i = 0; i < fillCount; i++) {
					PlayedEntity playedEntity = new PlayedEntity();
					playedEntity.setGame_id(-1);
					result.add(playedEntity);
				}
			}

			playedIndex = playedIndex - playedIndex % result.size();

			playedAdapter.setmData(result);
			needReloadPlayed = false;
			historyGallery.setSelection(playedIndex);
			// The played highlight stays off unless the played area is focused.
			if (focusArea != 2) {
				playedAdapter.setFoucse(false);
			}

			playedHandler.sendEmptyMessageDelayed(1, 200);

		}

	}

	private AsyncTask<String, Integer, List<PlayedEntity>> playedTask;

	/**
	 * Resets comboCount so the four-key combo counts from zero again.
	 */
	private void openSettings() {
		comboCount = 0;
		startActivity(new Intent(this, SettingsActivity.class));
	}

	/**
	 * 捕捉屏幕触摸事件
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Touching a section moves focusArea there and reapplies the focus state. A touch on a
		// gallery that is already focused returns false without further handling. Otherwise the
		// event goes to the base class's onTouchEvent, skipping the override below.
		boolean result = false;
		switch (view.getId()) {
		case R.id.game_type_gridview:

			focusArea = 0;

			hotGameAdapter.setFoucse(false);
			gameTypeGrid.setFocusable(true);
			if (gameTypeGrid.requestFocus()) {
				gameTypeAdapter.setParentIsSelect(true);
				focusArea = 0;
				updateFocusState();
			} else {
				gameTypeAdapter.setParentIsSelect(true);
				gameTypeGrid.requestFocus();
				gameTypeAdapter.setParentIsSelect(true);
				focusArea = 0;
				updateFocusState();
				gameTypeGrid.requestFocus();
				gameTypeGrid.setSelection(0);
			}
			break;
		case R.id.recommandgallery:
			if (focusArea != 1) {
				gameTypeGrid.setFocusable(false);
				focusArea = 1;
				gameTypeAdapter.setParentIsSelect(false);
				hotGameAdapter.setFoucse(true);
				recommendGallery.requestFocus();
				updateFocusState();
				gameTypeGrid.clearFocus();
			} else {
				return result;
			}
			break;
		case R.id.historygallery:
			if (focusArea != 2) {
				gameTypeGrid.setFocusable(false);
				focusArea = 2;
				historyGallery.requestFocus();
				hotGameAdapter.setFoucse(false);
				playedAdapter.setFoucse(true);
				updateFocusState();
			} else {
				return result;
			}
			break;
		default:
			break;
		}
		result = super.onTouchEvent(event);
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// In control mode 2 this marks the touch tip as shown; once set, the flag is left alone.
		if (userSession.getControlMode() == 2) {
			// *** 只提示一次 ***
			if (!userSession.hasShownTouchTip()) {
				userSession.setTouchTipShown(true);
			}
		}
		return super.onTouchEvent(evt);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both key directions go to handleKey, whose held-key bitmask needs the press and the
		// release.
		return handleKey(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return handleKey(keyCode, event);
	}

	/**
	 * game type change broadcast receiver
	 */
	class ChangeGameTypeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each category-change broadcast replaces categoryTask with a new fetch; unlike
			// loadCachedData, it does not reload played games.
			categoryTask = new AsyncTask<String, Integer, List<CategoryEntity>>() {
				@Override
				protected List<CategoryEntity> doInBackground(String... params) {
					return AppUtils.getCategories(MainActivityN.this);
				}

				protected void onPostExecute(List<CategoryEntity> result) {
					if (result != null) {
						setCategories(result);
					}
				};
			};
			categoryTask.execute();
		}

	}

	/**
	 * played game item click listener
	 */
	AdapterView.OnItemClickListener playedClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Entries with game id -1 are placeholders from setPlayedList and do nothing when
			// clicked.
			final int gameId = playedAdapter.getItem(position).getGame_id();
			
			if (gameId != -1) {
				GameSessionManager.getInstance().startGame(gameId, MainActivityN.this, false);
			}
		}

	};

	/**
	 * 转换类型改变广播
	 */
	class ConversionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Opens user settings with the conversion flag set; onYUp and the 32768 key flag both
			// reach this through the broadcast.
			openUserSettings(true);
		}
	}

	class UserDataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Redraws the profile strip when the fresh user data broadcast arrives, swallowing
				// errors the same way refreshUserData does.
				refreshUserInfo();
			} catch (Exception e) {
			}
		}
	}

}
