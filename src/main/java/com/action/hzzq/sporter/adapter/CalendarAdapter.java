/*
 * Fills a grid of calendar day cells from a list of day records and a parallel list of schedule
 * flags, both indexed by grid position. Each cell shows the date and weekday text, a marker for
 * the current day, and a schedule dot when the matching flag is "1".
 */
package com.action.hzzq.sporter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.model.ClandarInfo;

import java.util.ArrayList;

public class CalendarAdapter extends BaseAdapter {

	private ArrayList<ClandarInfo> calendarDays;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Parallel to calendarDays: entry i is the flag for day i, and it is read only when both lists
	 * are the same size.
	 */
	private ArrayList<String> flags;

	public CalendarAdapter(Context context, ArrayList<ClandarInfo> list, ArrayList<String> flagList) {
		this.calendarDays = list;
		this.context = context;
		this.flags = flagList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return calendarDays.size();
	}

	@Override
	public Object getItem(int position) {
		return calendarDays.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The annotation silences the lint warning about not reusing convertView: every call inflates
	 * a fresh cell and builds a new holder that is never tagged.
	 */
	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarDayHolder holder = new CalendarDayHolder();
		convertView = inflater.inflate(R.layout.clander_item, parent, false);

		holder.dateText = (TextView) convertView.findViewById(R.id.textView_clander_item_date);
		holder.weekText = (TextView) convertView.findViewById(R.id.textView_clander_item_week);
		holder.todayMarker = (ImageView) convertView.findViewById(R.id.imageView_clander_item_click);
		holder.scheduleMarker = (ImageView) convertView.findViewById(R.id.imageView_clander_item_schedulelabel02);

		holder.dateText.setText(calendarDays.get(position).getDate());
		holder.weekText.setText(calendarDays.get(position).getWeek());

		if (calendarDays.get(position).isToDayFlag()) {
			holder.todayMarker.setVisibility(View.VISIBLE);
		} else {
			// GONE removes the today marker from layout, while the schedule dot below uses
			// INVISIBLE so it keeps its space.
			holder.todayMarker.setVisibility(View.GONE);
		}
		// If the list sizes differ, every dot is hidden instead of risking a bad index; for
		// example, 7 days with 6 flags shows no dots at all.
		if (flags.size() == calendarDays.size()) {
			if (flags.get(position).equals("1")) {// 有比赛显示标记
				holder.scheduleMarker.setVisibility(View.VISIBLE);
			} else {// 无比赛小点隐藏，但是占位
				holder.scheduleMarker.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.scheduleMarker.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public class CalendarDayHolder {
		public ImageView secondaryIcon;
		public ImageView tertiaryIcon;
		public TextView dateText;
		public TextView weekText;
		public ImageView todayMarker;
		public ImageView scheduleMarker;
	}
}
