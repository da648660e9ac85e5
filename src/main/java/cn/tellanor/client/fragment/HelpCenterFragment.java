/*
 * Shows the help screen: one layout holding two grids, each filled by its own SupportAdapter. The
 * gamepad grid gets true and the device grid gets false.
 */
package cn.tellanor.client.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.tellanor.client.R;
import cn.tellanor.client.adapters.SupportAdapter;

/**
 * 帮助中心: 支持的手柄, 支持的盒子和电视
 */
public class HelpCenterFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.fragment_help_center, container, false);
		((GridView) view.findViewById(R.id.help_gamepad_grid)).setAdapter(new SupportAdapter(getActivity(), true));
		((GridView) view.findViewById(R.id.help_device_grid)).setAdapter(new SupportAdapter(getActivity(), false));
		return view;
	}
}
