/*
 * Binds a list of NavigationInfo entries to rows with a title, a select icon and a background. A
 * row whose entry reports isSelectItem gets the act_text_colors title and a visible icon. Other
 * rows get a gray title with the icon gone, and backgrounds alternate between two colors by
 * position.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.model.NavigationInfo;

import java.util.ArrayList;

/**
 * Side menu list (LeftMenuFragment). Items flagged by isSelectItem are highlighted and show the select icon.
 */
public class ScheduleGroupAdapter3 extends BaseAdapter {
	private LayoutInflater inflater;

	private ArrayList<NavigationInfo> items;

	private Context context;

	public ScheduleGroupAdapter3(Context context, ArrayList<NavigationInfo> items) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleGroupViewHolder holder;
		if (convertView == null) {
			// Attach is false, so the row takes the parent's layout params while the list view
			// adds it.
			convertView = inflater.inflate(
					R.layout.scheduleselect_group_item, parent, false);
			holder = new ScheduleGroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ScheduleGroupViewHolder) convertView.getTag();
		}

		holder.titleView.setText(items.get(position).getTitleName());
		// Both branches set the color and the visibility, since a recycled row may have been bound
		// to the selected entry earlier.
		if (items.get(position).isSelectItem()) {
			holder.titleView.setTextColor(context.getResources().getColor(
					R.color.act_text_colors));
			holder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			holder.titleView.setTextColor(context.getResources().getColor(
					R.color.text_gray));
			holder.selectIcon.setVisibility(View.GONE);
		}

		// Alternate row background colors
		if (position % 2 == 0) {
			// Positions 0, 2 and 4 take the item01 color and 1, 3 and 5 take item02. For example,
			// position 3 leaves remainder 1 and gets item02.
			holder.backgroundLayout
					.setBackgroundColor(context
							.getResources()
							.getColor(
									R.color.navigation_drawer_fragment_listview_item01));
		} else {
			holder.backgroundLayout
					.setBackgroundColor(context
							.getResources()
							.getColor(
									R.color.navigation_drawer_fragment_listview_item02));
		}

		return convertView;
	}

	public class ScheduleGroupViewHolder {
		public TextView titleView;
		public ImageView selectIcon;
		public RelativeLayout backgroundLayout;

		/**
		 * Looks up the three views once per inflated row so later binds skip findViewById.
		 */
		public ScheduleGroupViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.textview_fragment_list_item);
			selectIcon = (ImageView) view.findViewById(R.id.imageView_fragment_list_selectitem);
			backgroundLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_fragment_background);
		}
	}
}
