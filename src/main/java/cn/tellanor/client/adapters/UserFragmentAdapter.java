/*
 * Backs a tabbed pager of user pages. The page count and titles come from the
 * user_other_function_array string resource. The four fragments are created once in the
 * constructor and handed out by getItem according to position. FragmentStatePagerAdapter calls
 * getItem only when it builds a page, so the fragment setters affect only pages built after the
 * call.
 */
package cn.tellanor.client.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;

import cn.tellanor.client.R;
import cn.tellanor.client.fragment.HelpCenterFragment;
import cn.tellanor.client.fragment.MyWalletFragment;
import cn.tellanor.client.fragment.SetFragment;
import cn.tellanor.client.fragment.UserCenterFragment;

public class UserFragmentAdapter extends FragmentStatePagerAdapter{

	private UserCenterFragment mUserCenterFragment;
	private MyWalletFragment mMyWalletFragment;
	private SetFragment mSetFragment;
	private HelpCenterFragment mHelpCenterFragment;
	
	private String[] mTitleArray;
	private Context mContext;
	
	public UserFragmentAdapter(Context context,
			FragmentManager fm) {
		super(fm);
		this.mContext = context;
		mTitleArray = this.mContext.getResources().getStringArray(R.array.user_other_function_array);
		mUserCenterFragment = new UserCenterFragment();
		mSetFragment = new SetFragment();
		mHelpCenterFragment = new HelpCenterFragment();
		mMyWalletFragment = new MyWalletFragment();
	}

	@Override
	public int getCount() {
		return mTitleArray.length;
	}

	@Override
	public Fragment getItem(int position) {
		// Index 0 maps to the user center, 1 to the wallet and 2 to settings. Any other index maps
		// to the help center, so if the title array has more than four entries, every extra page
		// gets the same help center instance.
		return position == 0 ? mUserCenterFragment : (position == 1 ? mMyWalletFragment : (position == 2 ? mSetFragment : mHelpCenterFragment));
	}
	
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Titles come straight from the resource array, so the page count and title order both
		// follow it.
		return mTitleArray[position];
	}

	public UserCenterFragment getmUserCenterFragment() {
		return mUserCenterFragment;
	}

	public MyWalletFragment getmMyWalletFragment() {
		return mMyWalletFragment;
	}

	public SetFragment getmSetFragment() {
		return mSetFragment;
	}

	public void setmUserCenterFragment(UserCenterFragment mUserCenterFragment) {
		this.mUserCenterFragment = mUserCenterFragment;
	}

	public void setmMyWalletFragment(MyWalletFragment mMyWalletFragment) {
		this.mMyWalletFragment = mMyWalletFragment;
	}

	public void setmSetFragment(SetFragment mSetFragment) {
		this.mSetFragment = mSetFragment;
	}

	@Override
	public Object instantiateItem(View container, int position)
	{
		// Passes straight to the superclass; the ViewGroup-based overload is inherited unchanged.
		return super.instantiateItem(container, position);
	}
	
	
}
