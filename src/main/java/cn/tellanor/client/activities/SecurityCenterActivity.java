/*
 * Shows the current account's security page and sends each button to the screen that binds,
 * rebinds or sets it. onCreate builds the dialogs and makes this activity the click listener of
 * every button; onResume calls refreshUi, which rereads UserSession and sets texts, icons and
 * visibility. onClick then reads that state, partly through button labels, to choose the next
 * activity. Binding a phone or mail first calls checkVerify, which posts a check_is_verify request
 * with the device id and login token. bindAccount either asks to confirm a value already on the
 * account or opens RegisterActivity.
 */
package cn.tellanor.client.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.tellanor.client.R;
import cn.tellanor.client.utils.AppUtils;
import cn.tellanor.client.utils.ConStantUrl;
import cn.tellanor.client.utils.ConfirmDialog;
import cn.tellanor.client.utils.HttpRequestTask;
import cn.tellanor.client.utils.UserSession;

import net.tsz.afinal.http.AjaxParams;

public class SecurityCenterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Text views filled from UserSession by refreshUi; the labels show masked phone and mail
     * values, never the raw ones.
     */
    private TextView accountLabelTv, nicknameTv, phoneNumTv, mailTv, wxTv;
    private ImageView bindPhoneIcon, bindMailIcon, bindWxIcon;
    /**
     * Loaded once in initViews with fixed bounds, because setCompoundDrawables draws a drawable at
     * its own bounds and shows nothing while they are empty.
     */
    private Drawable vipNameIcon, svipNameIcon;
    /**
     * Package-private; besides being shown or hidden by refreshUi, its label is read by
     * bindAccount to choose which extras go to RegisterActivity.
     */
    Button bindPhoneButton;
    private Button changeBindPhoneButton, bindMailButton, changeBindMailButton, bindWxButton,
            changeBindWxButton, setPwdButton, exitAccountButton, toBindButton, toLoginButton;
    /**
     * bindDialog is created in bindAccount and only while it is still null; the exit and visitor
     * dialogs are built once in initViews and reused.
     */
    ConfirmDialog bindDialog, exitAccountDialog, visitorLoginDialog;
    /**
     * Replaced by UserSession.getInstance on each refreshUi, so it is null until the first
     * onResume; checkVerify and onClick depend on it being set.
     */
    UserSession userInfo;

    /**
     * 功能: 绑定帐号
     * 返回: void
     */
    final void bindAccount(boolean isMailType) {
        // The confirm dialog is used only when none is held yet and the chosen kind already has a
        // value: with isMailType false the phone number must be non-empty, with true the mail.
        // Example: phone "" and isMailType false skips the dialog and opens RegisterActivity.
        if (bindDialog == null
                && ((!isMailType && !"".equals(userInfo.getPhoneNumber())) || (isMailType && !"".equals(userInfo
                .getMail())))) {
            bindDialog = new ConfirmDialog(this);
            // The tips text is filled with the kind label and the masked value; the content
            // listener also receives the kind, the ok listener only this activity.
            bindDialog
                    .setContent(getString(R.string.bind_info_lab), String.format(getString(R.string.bind_account_tips),
                                    getString(isMailType ? R.string.mail : R.string.phone_number),
                                    isMailType ? AppUtils.maskMail(userInfo.getMail()) : AppUtils
                                            .maskPhoneNumber(userInfo.getPhoneNumber())), new BindDialogListener(
                                    this, isMailType), getString(R.string.ok),
                            new BindDialogOkListener(this), getString(R.string.cancel));
            bindDialog.setOnDismissListener(new BindDialogDismissListener(this));
            bindDialog.show();
        } else {
            Intent intent = new Intent(this, RegisterActivity.class);
            // Type 2 means mail and 1 means phone, the same values onClick sends from the change
            // buttons.
            intent.putExtra("type", isMailType ? 2 : 1);
            // The phone button's label picks the mode even for mail: unless it reads the
            // change_bindinfo string, a continue-bind request is sent; otherwise a change request
            // with the phone number as paccount.
            if (!bindPhoneButton.getText().toString().equals(getString(R.string.change_bindinfo))) {
                intent.putExtra("continue_bind_account", true);
                intent.putExtra("Bind", true);
            } else {
                intent.putExtra("change_bind_info", true);
                intent.putExtra("paccount", userInfo.getPhoneNumber());
            }
            startActivity(intent);
        }
    }

    // 初始化子view
    private void initViews() {
        // Dialogs and icons are prepared first; everything found below needs setContentView to
        // have run already, since findViewById searches the inflated layout.
        visitorLoginDialog = new ConfirmDialog(this);
        visitorLoginDialog.setContent(getString(R.string.visitor_to_login_tips),
                new VisitorLoginListener(this), getString(R.string.ok),
                new VisitorLoginOkListener(this), getString(R.string.cancel));
        // Both icons get the same width and height from dimension resources so either can sit
        // beside the nickname at a fixed size.
        vipNameIcon = getResources().getDrawable(R.drawable.vip_name_icon);
        vipNameIcon.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.vip_name_icon_width),
                getResources().getDimensionPixelSize(R.dimen.vip_name_icon_height));
        svipNameIcon = getResources().getDrawable(R.drawable.svip_name_icon);
        svipNameIcon.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.vip_name_icon_width),
                getResources().getDimensionPixelSize(R.dimen.vip_name_icon_height));
        exitAccountDialog = new ConfirmDialog(this);
        exitAccountDialog.setContent(getString(R.string.exit_account_lab),
                getString(R.string.exit_account_tips), new ExitAccountListener(this),
                getString(R.string.ok), new ExitAccountOkListener(this), getString(R.string.cancel));
        // Each button wired here shares this activity as its listener, and onClick tells them
        // apart by view id.
        toLoginButton = (Button) findViewById(R.id.tologin_btn);
        toLoginButton.setOnClickListener(this);
        accountLabelTv = (TextView) findViewById(R.id.account_lab_tv);
        nicknameTv = (TextView) findViewById(R.id.nickname_tv);
        bindPhoneIcon = (ImageView) findViewById(R.id.bind_phone_icon);
        bindMailIcon = (ImageView) findViewById(R.id.bind_mail_icon);
        bindWxIcon = (ImageView) findViewById(R.id.bind_wx_icon);
        phoneNumTv = (TextView) findViewById(R.id.phone_num_tv);
        mailTv = (TextView) findViewById(R.id.mail_tv);
        wxTv = (TextView) findViewById(R.id.wx_tv);
        bindPhoneButton = (Button) findViewById(R.id.bind_phone_btn);
        bindPhoneButton.setOnClickListener(this);
        bindMailButton = (Button) findViewById(R.id.bind_mail_btn);
        bindMailButton.setOnClickListener(this);
        bindWxButton = (Button) findViewById(R.id.bind_wx_btn);
        bindWxButton.setOnClickListener(this);
        changeBindWxButton = (Button) findViewById(R.id.changebind_wx_btn);
        changeBindWxButton.setOnClickListener(this);
        setPwdButton = (Button) findViewById(R.id.setpwd_btn);
        setPwdButton.setOnClickListener(this);
        exitAccountButton = (Button) findViewById(R.id.exit_account_btn);
        exitAccountButton.setOnClickListener(this);
        toBindButton = (Button) findViewById(R.id.tobind_btn);
        toBindButton.setOnClickListener(this);
        changeBindPhoneButton = (Button) findViewById(R.id.changebind_phone_btn);
        changeBindPhoneButton.setOnClickListener(this);
        changeBindMailButton = (Button) findViewById(R.id.changebind_mail_btn);
        changeBindMailButton.setOnClickListener(this);
    }

    // 检测用户已绑定过帐号,是否可以绑定新的帐号
    private void checkVerify(boolean checkPhoneVarify) {
        // The request names module User and action check_is_verify; the session's device id and
        // login token identify the caller, so userInfo must already be set by refreshUi.
        AjaxParams params = new AjaxParams();
        params.put("m", "User");
        params.put("a", "check_is_verify");
        params.put("deviceid", userInfo.getDeviceId());
        params.put("logintoken", userInfo.getLoginToken());
        // HttpRequestTask runs the request and hands the result to VerifyResultCallback along with
        // which kind was asked for, true for phone and false for mail.
        new HttpRequestTask(this, ConStantUrl.getInstance(this).getServerUrl(), params, true,
                new VerifyResultCallback(this, checkPhoneVarify)).execute();
    }

    // 更新ui
    private void refreshUi() {
        // Reread on each call so changes made in the activities opened from here appear when the
        // user comes back.
        userInfo = UserSession.getInstance(this);
        accountLabelTv.setText(String.format(getString(R.string.current_id_lab), userInfo.getAccountId()));
        nicknameTv.setText(String.format(getString(R.string.nickname_level_lab),
                userInfo.getNickname(), userInfo.getLevel()));
        // Users who are not ordinary get the VIP colour and an icon left of the name: vipNameIcon
        // when isVip is true, otherwise svipNameIcon.
        if (!userInfo.isOrdinaryUser()) {
            nicknameTv.setTextColor(getResources().getColor(R.color.topgame_vip_color));
            Drawable icon = userInfo.isVip() ? vipNameIcon : svipNameIcon;
            nicknameTv.setCompoundDrawables(icon, null, null, null);
        } else {
            nicknameTv.setTextColor(getResources().getColor(R.color.White));
            nicknameTv.setCompoundDrawables(null, null, null, null);
        }

        // The label set here is what onClick compares later to choose between setting a first
        // password and changing an existing one.
        if (userInfo.hasPassword()) {
            setPwdButton.setText(R.string.change_password_lab);
        } else {
            setPwdButton.setText(R.string.set_pwd_lab);
        }
        // An empty string means nothing is bound: a bound value is shown masked with its change
        // button, an empty one with its bind button and the unbound icon.
        if (!"".equals(userInfo.getPhoneNumber())) {
            phoneNumTv.setText(AppUtils.maskPhoneNumber(userInfo.getPhoneNumber()));
            phoneNumTv.setVisibility(View.VISIBLE);
            changeBindPhoneButton.setVisibility(View.VISIBLE);
            bindPhoneButton.setVisibility(View.GONE);
            bindPhoneIcon.setImageResource(R.drawable.bined_phone_icon);
        } else {
            phoneNumTv.setVisibility(View.GONE);
            bindPhoneButton.setVisibility(View.VISIBLE);
            changeBindPhoneButton.setVisibility(View.GONE);
            bindPhoneIcon.setImageResource(R.drawable.unbind_phone_icon);
        }
        if (!"".equals(userInfo.getMail())) {
            mailTv.setText(AppUtils.maskMail(userInfo.getMail()));
            mailTv.setVisibility(View.VISIBLE);
            changeBindMailButton.setVisibility(View.VISIBLE);
            bindMailButton.setVisibility(View.GONE);
            bindMailIcon.setImageResource(R.drawable.bined_mail_icon);
        } else {
            mailTv.setVisibility(View.GONE);
            bindMailButton.setVisibility(View.VISIBLE);
            changeBindMailButton.setVisibility(View.GONE);
            bindMailIcon.setImageResource(R.drawable.unbind_mail_icon);
        }
        // The wx row shows only the bound label and wx nickname, not the wx id itself.
        if (!"".equals(userInfo.getWxId())) {
            bindWxIcon.setImageResource(R.drawable.bined_wx_icon);
            wxTv.setVisibility(View.VISIBLE);
            wxTv.setText(getString(R.string.binded_lab) + " " + userInfo.getWxNickname());
            bindWxButton.setVisibility(View.GONE);
            changeBindWxButton.setVisibility(View.VISIBLE);
        } else {
            wxTv.setVisibility(View.GONE);
            bindWxIcon.setImageResource(R.drawable.unbind_wx_icon);
            bindWxButton.setVisibility(View.VISIBLE);
            changeBindWxButton.setVisibility(View.GONE);
        }
        // With neither phone nor mail the account counts as unbound: the three rows, password and
        // exit controls hide, and the bind and login buttons appear. Example: phone "" and mail
        // "a@b" take the else branch, so all three rows show even when wx is empty.
        if ("".equals(userInfo.getPhoneNumber()) && "".equals(userInfo.getMail())) {
            findViewById(R.id.bind_phone_layout).setVisibility(View.GONE);
            findViewById(R.id.bind_mail_layout).setVisibility(View.GONE);
            findViewById(R.id.bind_wx_layout).setVisibility(View.GONE);
            findViewById(R.id.to_bind_tips_tv).setVisibility(View.VISIBLE);
            findViewById(R.id.account_security_tips_tv).setVisibility(View.GONE);
            setPwdButton.setVisibility(View.GONE);
            exitAccountButton.setVisibility(View.GONE);
            toBindButton.setVisibility(View.VISIBLE);
            toLoginButton.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bind_phone_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bind_mail_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.bind_wx_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.to_bind_tips_tv).setVisibility(View.GONE);
            findViewById(R.id.account_security_tips_tv).setVisibility(View.VISIBLE);
            setPwdButton.setVisibility(View.VISIBLE);
            exitAccountButton.setVisibility(View.VISIBLE);
            toBindButton.setVisibility(View.GONE);
            toLoginButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Binding a new phone or mail goes through the server check first instead of opening
            // RegisterActivity directly, unlike the change buttons below.
            case R.id.bind_phone_btn:
                checkVerify(true);
                break;
            case R.id.changebind_phone_btn: {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("change_bind_info", true);
                intent.putExtra("paccount", userInfo.getPhoneNumber());
                startActivity(intent);
                break;
            }
            case R.id.bind_mail_btn:
                checkVerify(false);
                break;
            case R.id.changebind_mail_btn: {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("change_bind_info", true);
                intent.putExtra("paccount", userInfo.getMail());
                startActivity(intent);
                break;
            }
            case R.id.bind_wx_btn:
                startActivity(new Intent(this, BindWxActivity.class));
                break;
            // Only the change button passes postion_flag 1; the bind button opens BindWxActivity
            // with no extras.
            case R.id.changebind_wx_btn: {
                Intent intent = new Intent(this, BindWxActivity.class);
                intent.putExtra("postion_flag", 1);
                startActivity(intent);
                break;
            }
            case R.id.tobind_btn: {
                Intent intent = new Intent(this, RegisterActivity.class);
                intent.putExtra("Bind", true);
                startActivity(intent);
                break;
            }
            case R.id.tologin_btn:
                // Shown only while the activity is not finishing and the dialog is not already
                // open, so repeated presses do not reopen it.
                if (!isFinishing() && visitorLoginDialog != null && !visitorLoginDialog.isShowing()) {
                    visitorLoginDialog.show();
                }
                break;
            case R.id.setpwd_btn:
                // Compares with the label refreshUi chose from hasPassword: set_pwd_lab opens
                // NewAccountSetPwdActivity, any other label opens SetPwdActivity.
                if (setPwdButton.getText().toString().equals(getString(R.string.set_pwd_lab))) {
                    startActivity(new Intent(this, NewAccountSetPwdActivity.class));
                } else {
                    startActivity(new Intent(this, SetPwdActivity.class));
                }
                break;
            case R.id.exit_account_btn:
                exitAccountDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up its views; filling them waits for
        // onResume.
        setContentView(R.layout.activity_security);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing back finishes the activity here, and the code still goes on to the mapping
        // below.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) { // 返回键
            finish();
        }
        int keycode = KeyCodeMapper.mapKeyCode(event, this);
        // A mapped key whose flag is 8192 also finishes and consumes the release; any other flag
        // falls through to the default handling.
        switch (KeyCodeMapper.keyActionMap.get(keycode)) {
            case 8192:
                finish();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // refreshUi runs before super.onResume, so the page is rebuilt from the session each time
        // it returns to the foreground, including right after onCreate.
        refreshUi();
        super.onResume();
    }

}
