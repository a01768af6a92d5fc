/*
 * Backs a two-page ViewPager where page 0 shows the personal power fragment and page 1 the
 * schedule management fragment. Each is created the first time its page is requested and kept in
 * its field for later calls.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.action.hzzq.sporter.fragment.PersonalPowerFragment;
import com.action.hzzq.sporter.fragment.ScheduleManagementFragment;

public class PersonalCenterAdapter extends FragmentPagerAdapter{

	private PersonalPowerFragment personalPowerFragment;
	private Context context;
	private ScheduleManagementFragment scheduleManagementFragment;
	
	public PersonalCenterAdapter(FragmentManager fm,Context context) {
		super(fm);
		this.context=context;
	}

	@Override
	public Fragment getItem(int position) {
		// Any position other than 0 or 1 matches no case and returns null; getCount limits the
		// pager to those two positions.
		Fragment fragment = null;
		switch (position) {
		case 0:
			// Built lazily, so the fragment exists only once the pager first asks for this page;
			// after that the same instance is always returned.
			if (personalPowerFragment == null) {

				personalPowerFragment = new PersonalPowerFragment();
			}
			fragment = personalPowerFragment;
			break;
		case 1:
			if (scheduleManagementFragment == null) {
				scheduleManagementFragment = new ScheduleManagementFragment();
			}
			fragment = scheduleManagementFragment;
			break;
		
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
