/*
 * Builds the onboarding pages once, in the constructor: edition, language and gender pages are
 * added only on first launch, and otherwise the pager has no pages at all. The gender page is told
 * through its arguments that the referrer is a new user.
 */
package com.melmevel.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melmevel.fragments.EditionFragment;
import com.melmevel.fragments.GenderFragment;
import com.melmevel.fragments.LanguageFragment;
import com.melmevel.utils.UsageStatsUtils;

import java.util.ArrayList;

public class WelcomePagerAdapter extends FragmentPagerAdapter {
	/**
	 * The list holds at most three fragments, so only indexes 0 to 2 correspond to pages this
	 * adapter creates.
	 */
	public static final int PAGER_INDEX_EDITION = 0;
	public static final int PAGER_INDEX_LANGUAGE = 1;
	public static final int PAGER_INDEX_GENDER = 2;
	public static final int PAGER_INDEX_SECTION = 3;
	public static final int PAGER_INDEX_MORE_SECTION = 4;
	public static final int PAGER_INDEX_SIGN_IN = 5;
	
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	public WelcomePagerAdapter(FragmentManager fm) {
		super(fm);
		
		boolean isFirstLaunch = UsageStatsUtils.getInstance().getFirstLaunch(false);
		if (isFirstLaunch) {
			fragments.add(new EditionFragment());
			fragments.add(new LanguageFragment());
			GenderFragment genderFragment = new GenderFragment();
			Bundle args = new Bundle();
			args.putString("ARGS_REFERRER", "new user");
			genderFragment.setArguments(args);
			fragments.add(genderFragment);
		}
	}
	
	/**
	 * Returning POSITION_NONE makes ViewPager re-create every page whenever notifyDataSetChanged
	 * is called.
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
