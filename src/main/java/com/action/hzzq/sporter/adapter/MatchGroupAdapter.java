/*
 * List adapter that shows one row per MatchGroupInfo, holding only the group's name. It reads the
 * caller's list through the kept reference, so changes to that list appear after
 * notifyDataSetChanged.
 */
package com.action.hzzq.sporter.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.model.MatchGroupInfo;

import java.util.ArrayList;

/**
 * 赛程组别列表
 */
public class MatchGroupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<MatchGroupInfo> groups;

	public MatchGroupAdapter(Activity activity, ArrayList<MatchGroupInfo> groups) {
		this.inflater = LayoutInflater.from(activity);
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MatchGroupViewHolder holder;
		// A row is inflated and its TextView looked up only once; recycled rows reuse the holder
		// stored in the view's tag.
		if (convertView == null) {
			holder = new MatchGroupViewHolder();
			convertView = inflater.inflate(R.layout.act_action_schedule_group_item, parent, false);
			holder.groupName = (TextView) convertView.findViewById(R.id.textView_schedulegroup_list_item);
			convertView.setTag(holder);
		} else {
			holder = (MatchGroupViewHolder) convertView.getTag();
		}
		// Set on every call, because a recycled row still shows the name of the group it displayed
		// before.
		holder.groupName.setText(groups.get(position).getGroup_name());
		return convertView;
	}

	public class MatchGroupViewHolder {
		public TextView groupName;
	}
}
