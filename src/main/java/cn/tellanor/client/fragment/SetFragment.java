/*
 * Binds two settings check boxes to UserSession. Their starting states are read from the session,
 * then the fragment listens to both boxes and writes each change straight back to the session.
 */
package cn.tellanor.client.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.tellanor.client.R;
import cn.tellanor.client.utils.UserSession;

/**
 * 设置: 断线自动重连, 操控方式(2 为触屏)
 */
public class SetFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
	private CheckBox autoReconnectCb, touchModeCb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set, container, false);
		UserSession userSession = UserSession.getInstance(getActivity());
		autoReconnectCb = (CheckBox) view.findViewById(R.id.set_auto_reconnect_cb);
		touchModeCb = (CheckBox) view.findViewById(R.id.set_touch_mode_cb);
		autoReconnectCb.setChecked(userSession.isAutoReconnect());
		// Touch mode shows as on only when the stored control mode equals 2; any other value
		// leaves the box unchecked.
		touchModeCb.setChecked(userSession.getControlMode() == 2);
		// Listeners are attached after setChecked so that the starting state is not written back
		// to the session as if the user had changed it.
		autoReconnectCb.setOnCheckedChangeListener(this);
		touchModeCb.setOnCheckedChangeListener(this);
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		UserSession userSession = UserSession.getInstance(getActivity());
		// Only the two boxes share this listener, so anything that is not the reconnect box is the
		// touch-mode box.
		if (buttonView == autoReconnectCb) {
			userSession.setAutoReconnect(isChecked);
		} else {
			// Unchecking always stores mode 1, so an earlier stored value other than 1 or 2 is not
			// kept.
			userSession.setControlMode(isChecked ? 2 : 1);
		}
	}
}
