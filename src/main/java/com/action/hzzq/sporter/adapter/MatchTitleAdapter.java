/*
 * Feeds a list of match-title entries to a list widget, one row per entry showing that entry's
 * title. Rows are recycled: a row view is inflated only when none is offered for reuse. Its text
 * view is then cached in a holder stored as the view's tag, so reused rows skip the view lookup
 * and only have their text replaced.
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

/**
 * 赛程选择项列表
 * 
 */
public class MatchTitleAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so the row count and titles track whatever the caller's list contains at
	 * the time of each call.
	 */
	private ArrayList<MatchTitleInfo> matchTitles;

	public MatchTitleAdapter(Context context, ArrayList<MatchTitleInfo> matchTitles) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.matchTitles = matchTitles;
	}

	@Override
	public int getCount() {
		return matchTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return matchTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the index, so ids change whenever entries are inserted or removed
		// ahead of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MatchTitleViewHolder noticeViewHolder = null;
		if (convertView == null) {
			noticeViewHolder = new MatchTitleViewHolder();
			convertView = inflater.inflate(R.layout.schedulebottom_list_item,
					parent, false);
			noticeViewHolder.titleView = (TextView)convertView.findViewById(R.id.textView_schedulebottom_list_item);
			convertView.setTag(noticeViewHolder);
		} else {
			// A reused row always carries the holder set when it was inflated here, so the cast
			// holds as long as rows come from this adapter.
			noticeViewHolder = (MatchTitleViewHolder) convertView.getTag();
		}
		noticeViewHolder.titleView.setText(matchTitles.get(position).getMatch_title());
		return convertView;
	}

	public class MatchTitleViewHolder{
		public TextView titleView;
	}
}
