/*
 * Shows match groups as single rows of text, one per group name.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.model.MatchGroupInfo;

import java.util.ArrayList;

public class ScheduleGroupAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<MatchGroupInfo> groups;

    public ScheduleGroupAdapter2(Context context, ArrayList<MatchGroupInfo> groupList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.groups = groupList;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return this.groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GroupViewHolder holder = null;
        if (view == null) {
            holder = new GroupViewHolder();
            // Passing the parent with attachToRoot false lets the row take its layout params from
            // the list, while the list itself attaches the row.
            view = this.inflater.inflate(R.layout.act_action_schedule_group_item, viewGroup, false);
            holder.groupName = (TextView) view.findViewById(R.id.textView_schedulegroup_list_item);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        // The name is set on every bind because a recycled row still holds the previous group's
        // name.
        holder.groupName.setText(this.groups.get(i).getGroup_name());

        return view;
    }

    public class GroupViewHolder {
        public TextView groupName;
    }
}
