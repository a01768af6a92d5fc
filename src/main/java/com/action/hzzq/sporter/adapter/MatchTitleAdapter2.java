/*
 * Backs a plain ListView of match titles: each row inflates one layout and shows only the title of
 * the MatchTitleInfo at that position. The adapter keeps the caller's list object itself, so
 * changes to it show once the owner calls notifyDataSetChanged.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.model.MatchTitleInfo;

import java.util.ArrayList;

public class MatchTitleAdapter2 extends BaseAdapter {
    private ArrayList<MatchTitleInfo> titles;
    private LayoutInflater inflater;
    private Context context;

    public MatchTitleAdapter2(Context context, ArrayList<MatchTitleInfo> data) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        titles = data;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        MatchTitleViewHolder holder;
        // A null view means no recycled row is available, so the holder is built once and stored
        // as the tag. Recycled rows then skip the findViewById lookup.
        if (view == null) {
            holder = new MatchTitleViewHolder();
            view = inflater.inflate(R.layout.pager_agenda_bottom_list_item, viewGroup, false);
            holder.titleView = (TextView) view.findViewById(R.id.textView_pager_agenda_bottom_list_item);
            view.setTag(holder);
        } else {
            holder = (MatchTitleViewHolder) view.getTag();
        }
        holder.titleView.setText(titles.get(position).getMatch_title());
        return view;
    }

    public class MatchTitleViewHolder {
        public TextView titleView;
    }
}
