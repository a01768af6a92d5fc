/*
 * Pages through a fixed list of ready-made views. A view is added to the ViewPager when its page
 * is needed and removed again when the page is dropped. Each page's key object is the view itself,
 * which is what isViewFromObject compares against.
 */
package com.action.hzzq.sporter.adapter;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class SplashViewPagerAdapter extends PagerAdapter {

	private List<View> views;
	private Activity activity;

	public SplashViewPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
		this.activity = activity;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		// A null list counts as zero pages rather than throwing.
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		// The view itself is returned as the page key, so isViewFromObject matches pages by
		// identity.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means no adapter state is kept across a save and restore, which is why
		// restoreState does nothing.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
