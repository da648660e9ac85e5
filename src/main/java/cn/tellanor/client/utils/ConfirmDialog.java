/*
 * Reusable confirmation dialog built from one layout: a title, a message, an optional custom view
 * and two buttons. Every setContent variant ends in the six-argument version, which shows or hides
 * the title and message by null and sets the text and handler of both buttons. The
 * listener-interface overloads adapt their callbacks through wrap. The charge, host-start and
 * network helpers compose their own texts and call setContent, and setCustomView swaps the message
 * and button row for any view.
 */
package cn.tellanor.client.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.tellanor.client.R;
import cn.tellanor.client.entity.ChargePointsEntity;

/**
 * 带标题、内容、可选自定义视图和两个按钮的确认框
 */
public class ConfirmDialog extends Dialog {

	public interface OkButtonClickListener {
		void onClick(boolean stop);
	}

	public interface NavButtonClickListener {
		void onClick(boolean stop);
	}

	public interface HostStartCallback {
		void onStartGame(boolean queue, boolean host);

		void onCancel();
	}

	public interface NetworkDialogCallback {
		void onContinue();

		void onCancel();

		void onDownload();
	}

	private TextView titleText, messageText;
	private FrameLayout customLayout;
	private Button okButton, cancelButton;

	public ConfirmDialog(Context context) {
		super(context);
		// Must come before setContentView, because window features can no longer be requested once
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm);
		titleText = (TextView) findViewById(R.id.confirm_title_tv);
		messageText = (TextView) findViewById(R.id.confirm_message_tv);
		customLayout = (FrameLayout) findViewById(R.id.confirm_custom_layout);
		okButton = (Button) findViewById(R.id.confirm_ok_btn);
		cancelButton = (Button) findViewById(R.id.confirm_cancel_btn);
		// These default handlers only close the dialog. setContent replaces them, and the
		// replacements do not dismiss on their own.
		View.OnClickListener dismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		okButton.setOnClickListener(dismiss);
		cancelButton.setOnClickListener(dismiss);
	}

	public void setContent(String title, String msg, View.OnClickListener ok, String okText,
			View.OnClickListener cancel, String cancelText) {
		titleText.setText(title);
		// A null title hides the view rather than leaving an empty line.
		titleText.setVisibility(title == null ? View.GONE : View.VISIBLE);
		setMessage(msg);
		okButton.setText(okText);
		// Replaces the default dismiss handler; a null listener leaves the button doing nothing
		// when clicked.
		okButton.setOnClickListener(ok);
		cancelButton.setText(cancelText);
		cancelButton.setOnClickListener(cancel);
	}

	public void setContent(String msg, View.OnClickListener ok, String okText,
			View.OnClickListener cancel, String cancelText) {
		setContent(null, msg, ok, okText, cancel, cancelText);
	}

	public void setContent(String title, String msg, OkButtonClickListener ok, String okText,
			NavButtonClickListener cancel, String cancelText) {
		setContent(title, msg, wrap(ok), okText, wrap(cancel), cancelText);
	}

	/**
	 * 购买时长对话框：确认键用金币购买，另一键用G币购买
	 */
	public void setupChargeDialog(String gameName, long deadlineTime, boolean expired,
			ChargePointsEntity chargePoint, View.OnClickListener payCoin, View.OnClickListener payGold,
			float buyRatio, boolean svipGame, boolean vipGame) {
		Context context = getContext();
		// The message starts with the duration in whole days, the coin price and the gold price. A
		// 172800-second point reads as 2 days, and anything under a day reads as 0.
		StringBuilder msg = new StringBuilder(context.getString(R.string.confirm_charge_msg,
				chargePoint.getDeadline_time_increase() / 86400, chargePoint.getCoin(), chargePoint.getGold()));
		// The current expiry is added only while the game has not expired and a deadline is set.
		// deadlineTime is in seconds, hence the multiplication by 1000 to get the milliseconds
		// that formatDate takes.
		if (!expired && deadlineTime > 0) {
			msg.append('\n').append(context.getString(R.string.confirm_charge_deadline,
					CommonUtils.formatDate(deadlineTime * 1000L)));
		}
		// SVIP is checked first, so a game marked both ways only gets the SVIP line.
		if (svipGame) {
			msg.append('\n').append(context.getString(R.string.confirm_svip_game));
		} else if (vipGame) {
			msg.append('\n').append(context.getString(R.string.confirm_vip_game));
		}
		// The coin payment goes on the confirm button and the gold payment on the other.
		setContent(gameName, msg.toString(), payCoin, context.getString(R.string.confirm_pay_coin),
				payGold, context.getString(R.string.confirm_pay_gold));
	}

	public void setupChargeDialog(String gameName, long deadlineTime, boolean expired,
			ChargePointsEntity chargePoint, OkButtonClickListener payCoin, NavButtonClickListener payGold,
			float buyRatio, boolean svipGame, boolean vipGame) {
		// The listener forms are adapted by wrap, so each payment callback receives false.
		setupChargeDialog(gameName, deadlineTime, expired, chargePoint, wrap(payCoin), wrap(payGold),
				buyRatio, svipGame, vipGame);
	}

	public void setConfirmListener(View.OnClickListener listener) {
		// Replaces only the confirm handler, dropping whatever setContent or the constructor put
		// there.
		okButton.setOnClickListener(listener);
	}

	/**
	 * 房主开始游戏提示
	 */
	public void setHostStartCallback(final HostStartCallback callback) {
		Context context = getContext();
		// Start reports queue false and host true, and cancel only calls onCancel; neither button
		// closes the dialog by itself.
		setContent(null, context.getString(R.string.confirm_host_tips), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onStartGame(false, true);
			}
		}, context.getString(R.string.confirm_start), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCancel();
			}
		}, context.getString(R.string.confirm_cancel));
	}

	/**
	 * 移动网络提示
	 */
	public void setNetworkCallback(final NetworkDialogCallback callback) {
		Context context = getContext();
		// Continue and cancel map to onContinue and onCancel; onDownload is not wired to either
		// button.
		setContent(null, context.getString(R.string.confirm_mobile_tips), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onContinue();
			}
		}, context.getString(R.string.confirm_continue), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCancel();
			}
		}, context.getString(R.string.confirm_cancel));
	}

	public void setMessage(String msg) {
		messageText.setText(msg);
		// A null message hides the text view.
		messageText.setVisibility(msg == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * 以自定义视图代替内容和按钮
	 */
	public void setCustomView(View view) {
		// Clearing first means only the latest custom view is shown.
		customLayout.removeAllViews();
		customLayout.addView(view);
		customLayout.setVisibility(View.VISIBLE);
		messageText.setVisibility(View.GONE);
		// Hides the whole button row, so the dialog can then only be closed by the custom view's
		// own controls or by cancelling it.
		findViewById(R.id.confirm_button_layout).setVisibility(View.GONE);
	}

	private static View.OnClickListener wrap(final OkButtonClickListener listener) {
		// Adapts the confirm listener to a click handler; it always passes false as stop.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(false);
			}
		};
	}

	private static View.OnClickListener wrap(final NavButtonClickListener listener) {
		// Adapts the other button's listener the same way, also always passing false.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(false);
			}
		};
	}
}
