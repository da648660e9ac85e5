/*
 * Shows the signed-in user's nickname, ID, level and membership tier from UserSession. The views
 * are found once when the view is created, and they are refilled on every onResume, so changes
 * made on other screens appear on return.
 */
package cn.tellanor.client.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.tellanor.client.R;
import cn.tellanor.client.utils.UserSession;

/**
 * 用户中心: 昵称、ID、等级、VIP
 */
public class UserCenterFragment extends Fragment {
	private TextView nameTv, idTv, levelTv, vipTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_center, container, false);
		nameTv = (TextView) view.findViewById(R.id.user_center_name_tv);
		idTv = (TextView) view.findViewById(R.id.user_center_id_tv);
		levelTv = (TextView) view.findViewById(R.id.user_center_level_tv);
		vipTv = (TextView) view.findViewById(R.id.user_center_vip_tv);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		UserSession userSession = UserSession.getInstance(getActivity());
		nameTv.setText(userSession.getNickname());
		// The user ID is put into the user_id_lable format pattern.
		idTv.setText(String.format(getString(R.string.user_id_lable), userSession.getUserId()));
		levelTv.setText(String.format(getString(R.string.user_center_level), userSession.getLevel()));
		// There are three tiers: ordinary if isOrdinaryUser, else VIP if isVip, else SVIP, so a
		// user who is neither ordinary nor VIP is shown as SVIP. This int overload of setText
		// takes a string resource ID.
		vipTv.setText(userSession.isOrdinaryUser() ? R.string.user_center_ordinary
				: (userSession.isVip() ? R.string.user_center_vip : R.string.user_center_svip));
	}
}
