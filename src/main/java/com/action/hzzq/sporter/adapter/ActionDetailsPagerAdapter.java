/*
 * Serves a caller-supplied list of fragments as ViewPager pages, so the page count and page order
 * follow that list as it stands whenever the pager asks.
 */
package com.action.hzzq.sporter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.action.hzzq.sporter.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * 约战详情
 * 
 */
public class ActionDetailsPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference and not copied: page i is always fragments.get(i), so changes the caller
	 * makes to the list show up on the next getCount or getItem call.
	 */
	private ArrayList<BaseFragment> fragments;

	public ActionDetailsPagerAdapter(FragmentManager fm, ArrayList<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public ActionDetailsPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	/* 当 ViewPager 内部的 PagerAdapter 更新时，系统会调用
	 * PagerAdapter.notifyDataSetChanged(),进而调用
	 * FragmentPagerAdapter.getItemPosition()来获取单个View页面的位置索引
	 */
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment for the position is already
		// attached to the FragmentManager, so this is not asked again for pages it already holds.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
