/*
 * Backs a three-page ViewPager where page 0 is the focus list, page 1 the fans list and page 2 the
 * team list. Each fragment is built the first time its page is requested, then kept in its field
 * and returned again on later calls.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.action.hzzq.sporter.fragment.FansListFragment;
import com.action.hzzq.sporter.fragment.FocusListFragment;
import com.action.hzzq.sporter.fragment.TeamListFragment;

public class ContactsAdapter extends FragmentPagerAdapter{

	private FansListFragment fansListFragment;
	private FocusListFragment focusListFragment;
	private TeamListFragment teamListFragment;
	private Context context;
	
	public ContactsAdapter(FragmentManager fm,Context context) {
		super(fm);
		this.context=context;
	}

	@Override
	public Fragment getItem(int position) {
		// Positions outside 0 to 2 match no case and return null; getCount keeps the pager inside
		// that range.
		Fragment fragment = null;
		switch (position) {
		case 0:
			// Built only on first request, so a page's fragment does not exist until the pager
			// first shows or preloads it; after that the same instance is always returned.
			if (focusListFragment == null) {

				focusListFragment = new FocusListFragment();
			}
			fragment = focusListFragment;
			break;
		case 1:
			if (fansListFragment == null) {

				fansListFragment = new FansListFragment();
			}
			fragment = fansListFragment;
			break;
		case 2:
			if (teamListFragment == null) {
				teamListFragment = new TeamListFragment();
			}
			fragment = teamListFragment;
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 3;
	}

}
