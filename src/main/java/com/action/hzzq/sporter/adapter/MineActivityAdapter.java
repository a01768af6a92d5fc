/*
 * Binds a list of MineActivityInfo records to schedule rows that show a name, a start time, team
 * names and scores, or a status title. The activity type "1", "2" or "3" picks a red, blue or
 * yellow set of backgrounds and icons. The match_day flag switches between a score panel and a
 * status panel, and an empty start time hides the clock and the time. Each row's views are looked
 * up once on inflation and kept in a holder in the view's tag.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.model.MineActivityInfo;

import java.util.ArrayList;

public class MineActivityAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * Held by reference, and getCount and getView read it on each call, so it must not be null.
	 */
	private ArrayList<MineActivityInfo> activities;

	private Context context;

	public MineActivityAdapter(Context context,
			ArrayList<MineActivityInfo> activities) {
		this.activities = activities;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids track list order, not records.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MineActivityViewHolder holder = null;
		if (convertView == null) {
			// This holder has no constructor. Every field is filled below before the holder is
			// stored, and a recycled row gets it back from the tag.
			holder = new MineActivityViewHolder();
			// Attach is false, so the row takes the parent's layout params but is added by the
			// list view itself.
			convertView = inflater.inflate(R.layout.mine_activity_list_item,
					parent, false);

			holder.backgroundLayout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_mineactlist_background);
			holder.typeIcon = (ImageView) convertView
					.findViewById(R.id.imageView_mineactlist_act_type);
			holder.noMatchLayout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_mineactlist_nomatch);
			holder.noMatchContent = (TextView) convertView
					.findViewById(R.id.textView_mineactlist_nomatch_content);
			holder.clockIcon = (ImageView) convertView
					.findViewById(R.id.imageView_mineactlist_act_clock);
			holder.actionNameView = (TextView) convertView
					.findViewById(R.id.textView_mineactlist_actionname);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.textView_mineactlist_activity_time);
			holder.matchLayout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_mineactlist_match);
			holder.arrow01Layout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_mineactlist_arrow01);
			holder.arrow02Layout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_mineactlist_arrow02);
			holder.homeScoreView = (TextView) convertView
					.findViewById(R.id.textView_mineactlist_home_score);
			holder.awayScoreView = (TextView) convertView
					.findViewById(R.id.textView_mineactlist_away_score);
			holder.homeNameView = (TextView) convertView
					.findViewById(R.id.textView_mineactlist_home_name);
			holder.awayNameView = (TextView) convertView
					.findViewById(R.id.textView_mineactlist_away_name);
			holder.colorPiece01Layout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_mineactlist_colorpiece01);
			holder.colorPiece02Layout = (RelativeLayout) convertView
					.findViewById(R.id.relativeLayout_mineactlist_colorpiece02);
			holder.homeIconView = (ImageView) convertView
					.findViewById(R.id.imageView_mineactlist_home_icon);

			convertView.setTag(holder);
		} else {
			holder = (MineActivityViewHolder) convertView.getTag();
		}

		// Every text field is set on every bind, even those inside whichever panel is hidden
		// below, so a recycled row shows this record's values when that panel becomes visible.
		holder.actionNameView.setText(activities.get(position)
				.getActivity_name());
		holder.timeView.setText(activities.get(position)
				.getActivity_start_time());
		holder.homeScoreView.setText(activities.get(position).getHome_score());
		holder.awayScoreView.setText(activities.get(position).getAway_score());
		holder.homeNameView.setText(activities.get(position).getHome_team_name());
		holder.awayNameView.setText(activities.get(position).getAway_team_name());
		// The status title only appears in the no-match panel.
		holder.noMatchContent.setText(activities.get(position)
				.getActivity_status_title());

		// Type "1" gets the red set with the launched icon, "2" the blue set with the participate
		// icon, and "3" the yellow set with the focus icon. The type string must not be null,
		// because equals is called on it.
		if (activities.get(position).getActivity_type().equals("1")) {
			holder.backgroundLayout
					.setBackgroundResource(R.drawable.schedulemanagement_name_red);
			holder.typeIcon
					.setImageResource(R.drawable.schedulemanagement_icon_launched);
			// The no-match panel and both color pieces share one colorpiece drawable per color,
			// while each of the two arrows has its own.
			holder.noMatchLayout
					.setBackgroundResource(R.drawable.schedulemanagement_name_red_colorpiece);
			holder.arrow01Layout
					.setBackgroundResource(R.drawable.schedulemanagement_name_red_arrow01);
			holder.arrow02Layout
					.setBackgroundResource(R.drawable.schedulemanagement_name_red_arrow02);
			holder.colorPiece01Layout
					.setBackgroundResource(R.drawable.schedulemanagement_name_red_colorpiece);
			holder.colorPiece02Layout
					.setBackgroundResource(R.drawable.schedulemanagement_name_red_colorpiece);
			holder.homeIconView
					.setImageResource(R.drawable.schedulemanagement_name_red_label);
		} else if (activities.get(position).getActivity_type().equals("2")) {
			holder.backgroundLayout
					.setBackgroundResource(R.drawable.schedulemanagement_name_blue);
			holder.typeIcon
					.setImageResource(R.drawable.schedulemanagement_icon_participate);
			holder.noMatchLayout
					.setBackgroundResource(R.drawable.schedulemanagement_name_blue_colorpiece);
			holder.arrow01Layout
					.setBackgroundResource(R.drawable.schedulemanagement_name_blue_arrow01);
			holder.arrow02Layout
					.setBackgroundResource(R.drawable.schedulemanagement_name_blue_arrow02);
			holder.colorPiece01Layout
					.setBackgroundResource(R.drawable.schedulemanagement_name_blue_colorpiece);
			holder.colorPiece02Layout
					.setBackgroundResource(R.drawable.schedulemanagement_name_blue_colorpiece);
			holder.homeIconView
					.setImageResource(R.drawable.schedulemanagement_name_blue_label);
		} else if (activities.get(position).getActivity_type().equals("3")) {
			holder.backgroundLayout
					.setBackgroundResource(R.drawable.schedulemanagement_name_yellow);
			holder.typeIcon
					.setImageResource(R.drawable.schedulemanagement_icon_focus);
			holder.noMatchLayout
					.setBackgroundResource(R.drawable.schedulemanagement_name_yellow_colorpiece);
			holder.arrow01Layout
					.setBackgroundResource(R.drawable.schedulemanagement_name_yellow_arrow01);
			holder.arrow02Layout
					.setBackgroundResource(R.drawable.schedulemanagement_name_yellow_arrow02);
			holder.colorPiece01Layout
					.setBackgroundResource(R.drawable.schedulemanagement_name_yellow_colorpiece);
			holder.colorPiece02Layout
					.setBackgroundResource(R.drawable.schedulemanagement_name_yellow_colorpiece);
			holder.homeIconView
					.setImageResource(R.drawable.schedulemanagement_name_yellow_label);
		}

		// A match_day of "1" shows the score panel and hides the status panel, and any other value
		// does the reverse. Both visibilities are set every time because a recycled row may arrive
		// with either panel showing.
		if (activities.get(position).getMatch_day().equals("1")) {
			holder.noMatchLayout.setVisibility(View.GONE);
			holder.matchLayout.setVisibility(View.VISIBLE);
		} else {
			holder.noMatchLayout.setVisibility(View.VISIBLE);
			holder.matchLayout.setVisibility(View.GONE);
		}

		// An empty or null start time hides the clock and the time. INVISIBLE rather than GONE
		// keeps their space in the row.
		if (TextUtils.isEmpty(activities.get(position).getActivity_start_time())) {
			holder.clockIcon.setVisibility(View.INVISIBLE);
			holder.timeView.setVisibility(View.INVISIBLE);
		} else {
			holder.clockIcon.setVisibility(View.VISIBLE);
			holder.timeView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Plain holder whose fields getView fills right after inflation.
	 */
	public class MineActivityViewHolder {
		public LinearLayout backgroundLayout;
		public ImageView typeIcon;
		public RelativeLayout noMatchLayout;
		public TextView noMatchContent;
		public ImageView clockIcon;
		public TextView actionNameView;
		public TextView timeView;
		public RelativeLayout matchLayout;
		public RelativeLayout arrow01Layout;
		public RelativeLayout arrow02Layout;
		public TextView homeScoreView;
		public TextView awayScoreView;
		public TextView homeNameView;
		public TextView awayNameView;
		public RelativeLayout colorPiece01Layout;
		public RelativeLayout colorPiece02Layout;
		public ImageView homeIconView;
	}
}
