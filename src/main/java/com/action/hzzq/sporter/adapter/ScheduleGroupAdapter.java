/*
 * Binds one row per RoundDataInfo: time, place, both sides' logos and names, and a score pair
 * whose placement and colour follow which guid won. Tapping a logo goes through openSide. That
 * method ignores a side without a guid and asks a guest to log in. Otherwise it opens a player
 * page or a team page, depending on the arguments Bundle. The match list and the Bundle are the
 * caller's objects, kept by reference.
 */
package com.action.hzzq.sporter.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.SearchTeamsMessageActivity;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.model.RoundDataInfo;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 赛程列表：一行一场比赛，主客队、时间、地点和比分。
 * The arguments are the action details' fragment arguments: a "match_type" of "1" means the sides
 * are players, otherwise teams, which decides where a tap on a side's logo leads.
 */
public class ScheduleGroupAdapter extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private ArrayList<RoundDataInfo> matches;
	/**
	 * May be null; openSide then treats both sides as teams.
	 */
	private Bundle arguments;

	public ScheduleGroupAdapter(Activity activity, ArrayList<RoundDataInfo> matches, Bundle arguments) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		this.matches = matches;
		this.arguments = arguments;
	}

	@Override
	public int getCount() {
		return matches.size();
	}

	@Override
	public Object getItem(int position) {
		return matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleViewHolder holder;
		// The holder pattern: the findViewById lookups run once per inflated row, and recycled
		// rows fetch the holder from the tag.
		if (convertView == null) {
			holder = new ScheduleViewHolder();
			convertView = inflater.inflate(R.layout.schedulegroup_list_item, parent, false);
			holder.timeText = (TextView) convertView.findViewById(R.id.textView_schedulegroup_item_time);
			holder.addressText = (TextView) convertView.findViewById(R.id.textView_schedulegroup_item_address);
			holder.homeLogo = (SimpleDraweeView) convertView.findViewById(R.id.imageView_schedulegroup_item_home);
			holder.awayLogo = (SimpleDraweeView) convertView.findViewById(R.id.imageView_schedulegroup_item_away);
			holder.homeNameText = (TextView) convertView.findViewById(R.id.textView_schedulegroup_item_homename);
			holder.awayNameText = (TextView) convertView.findViewById(R.id.textView_schedulegroup_item_awayname);
			holder.homeScoreText = (TextView) convertView.findViewById(R.id.textView_schedulegroup_item_home_score);
			holder.awayScoreText = (TextView) convertView.findViewById(R.id.textView_schedulegroup_item_away_score);
			convertView.setTag(holder);
		} else {
			holder = (ScheduleViewHolder) convertView.getTag();
		}

		// Final so the click listeners below capture this row's match rather than whatever the row
		// shows later.
		final RoundDataInfo match = matches.get(position);
		holder.timeText.setText(match.getMatch_time());
		holder.addressText.setText(match.getMatch_address());
		holder.homeLogo.setImageURI(Uri.parse(match.getMatch_home_logo()));
		holder.awayLogo.setImageURI(Uri.parse(match.getMatch_away_logo()));
		holder.homeNameText.setText(match.getMatch_home_name());
		holder.awayNameText.setText(match.getMatch_away_name());

		// Looked up on each bind; the winning score gets the first colour, and pending or losing
		// scores get the gray.
		int winColor = activity.getResources().getColor(R.color.act_text_colors);
		int grayColor = activity.getResources().getColor(R.color.text_gray);
		// An empty or null winner_guid means no result yet, so both sides read 暂无 in gray.
		if (TextUtils.isEmpty(match.getWinner_guid())) {
			holder.homeScoreText.setText("暂无");
			holder.awayScoreText.setText("暂无");
			holder.homeScoreText.setTextColor(grayColor);
			holder.awayScoreText.setTextColor(grayColor);
		} else if (match.getWinner_guid().equals(match.getMatch_home_guid())) {
			// The stored scores are winner and loser, not home and away, so they are put in place
			// by comparing the winner with the home guid. Example: home guid h1, winner h1, winner
			// score 3 and loser score 1 give home 3 in the win colour and away 1 in gray.
			holder.homeScoreText.setText(match.getWinner_score());
			holder.awayScoreText.setText(match.getLoser_score());
			holder.homeScoreText.setTextColor(winColor);
			holder.awayScoreText.setTextColor(grayColor);
		} else {
			// Any other non-empty winner puts the winner score on the away side.
			holder.homeScoreText.setText(match.getLoser_score());
			holder.awayScoreText.setText(match.getWinner_score());
			holder.homeScoreText.setTextColor(grayColor);
			holder.awayScoreText.setTextColor(winColor);
		}

		// Listeners are set on every bind, replacing those left by the match this recycled row
		// showed before.
		holder.homeLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSide(match.getMatch_home_guid());
			}
		});
		holder.awayLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSide(match.getMatch_away_guid());
			}
		});
		return convertView;
	}

	/**
	 * The empty-guid check comes first, so a side without a guid returns before any login dialog
	 * can appear.
	 */
	private void openSide(String guid) {
		if (TextUtils.isEmpty(guid)) {
			return;
		}
		// A guest, whose newest login row has an empty user_guid, gets a dialog whose positive
		// button opens LoginActivity; no profile page is started.
		if (TextUtils.isEmpty(LoginUserInfoManager.getInstance(activity).getLatestLogin().getUser_guid())) {
			MessageDialogHelper builder = new MessageDialogHelper(activity);
			builder.setPositiveListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					activity.startActivity(new Intent(activity, LoginActivity.class));
					dialog.cancel();
				}
			});
			builder.show(activity.getResources().getString(R.string.dialog_login_text));
			return;
		}
		Intent intent;
		// A match_type of "1" sends the guid as user_id to the friend page. Any other value, a
		// missing key or a null Bundle sends it as team_id to the team page.
		if (arguments != null && "1".equals(arguments.getString("match_type"))) {
			intent = new Intent(activity, SearchFriendsMessageActivity.class);
			intent.putExtra("user_id", guid);
		} else {
			intent = new Intent(activity, SearchTeamsMessageActivity.class);
			intent.putExtra("team_id", guid);
		}
		activity.startActivity(intent);
	}

	public class ScheduleViewHolder {
		public TextView timeText;
		public TextView addressText;
		public SimpleDraweeView homeLogo;
		public SimpleDraweeView awayLogo;
		public TextView homeNameText;
		public TextView awayNameText;
		public TextView homeScoreText;
		public TextView awayScoreText;
	}
}
