/*
 * Builds the fragment pages of the sign-in flow once, in the constructor. A sign-in page is added
 * first only when no user is logged in, followed by the secret-name and secret-image pages. When
 * logged in, the list has two pages and the secret-name page sits at index 0, so the PAGER_INDEX
 * constants match positions only when the sign-in page is present.
 */
package com.melmevel.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melmevel.fragments.SecretImageFragment;
import com.melmevel.fragments.SecretNameFragment;
import com.melmevel.fragments.SignInFragment;
import com.melmevel.utils.UserAccount;

import java.util.ArrayList;

public class SignInPagerAdapter  extends FragmentPagerAdapter {
	public static final int PAGER_INDEX_SIGN_IN = 0;
	public static final int PAGER_INDEX_SECRET_NAME = 1;
	public static final int PAGER_INDEX_SECRET_IMAGE = 2;
	
	/**
	 * Null when the user was already logged in at construction.
	 */
	public SignInFragment signInFragment;
	
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	public SignInPagerAdapter(FragmentManager fm, Bundle bundle) {
		super(fm);
		
		boolean isSignIn = UserAccount.getInstance().checkUserLogin();
		if (!isSignIn) {
			signInFragment = new SignInFragment();
			if (bundle != null) {
				signInFragment.setArguments(bundle);
			}
			fragments.add(signInFragment);
		}
		
		fragments.add(new SecretNameFragment());
		fragments.add(new SecretImageFragment());
	}
	
	/**
	 * Returning POSITION_NONE makes ViewPager drop and re-create every page on
	 * notifyDataSetChanged.
	 */
	@Override
	public int getItemPosition(Object object) {
	    return POSITION_NONE;
	}
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}
}
