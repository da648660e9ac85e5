/*
 * Shows the user's two balances from UserSession in formatted labels. The views are looked up once
 * in onCreateView, and the text is filled in onResume, so the numbers refresh each time the screen
 * comes back into view.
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
 * 我的钱包: G币和金币
 */
public class MyWalletFragment extends Fragment {
	/**
	 * Set in onCreateView and read in onResume; the fragment lifecycle always runs the first
	 * before the second.
	 */
	private TextView coinTv, goldTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_my_wallet, container, false);
		coinTv = (TextView) view.findViewById(R.id.wallet_coin_tv);
		goldTv = (TextView) view.findViewById(R.id.wallet_gold_tv);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		UserSession userSession = UserSession.getInstance(getActivity());
		// wallet_coin_lab is a format pattern; the coin count from the session is put into it, and
		// the gold line below works the same way.
		coinTv.setText(String.format(getString(R.string.wallet_coin_lab), userSession.getCoin()));
		goldTv.setText(String.format(getString(R.string.wallet_gold_lab), userSession.getGold()));
	}
}
