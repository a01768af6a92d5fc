/*
 * Binds one match per list row, showing the time, venue, both team logos and names, and a score
 * area. The winner guid decides the look of the row. An empty guid shows placeholder scores in
 * hint colour. A guid equal to the home team's puts the winner score on the home side and the
 * loser score on the away side, and any other value puts the winner score on the away side. The
 * colours and the result icon are set on every branch, so a recycled row never keeps the last
 * match's styling.
 */
package com.action.hzzq.sporter.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.model.RoundDataInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class MatchScheduleAdapter extends BaseAdapter {

    private static final int REQUEST_CODE = 101;
    /**
     * Held by reference, so changes the caller makes to this list show after the adapter is
     * notified.
     */
    private ArrayList<RoundDataInfo> matches;

    private Context context;
    private LayoutInflater inflater;
    private boolean highlightWinner = false;
    private String teamGuid;
    private int selectedIndex = -1;
    private Handler handler;
    private Activity activity;

    public MatchScheduleAdapter(Activity act, Context context, ArrayList<RoundDataInfo> objects, String teamId, Handler handler) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.matches = objects;
        this.activity = act;
        this.teamGuid = teamId;
        this.handler = handler;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MatchRowHolder holder;
        // Rows are recycled through the view tag, so every field below is rewritten on each bind.
        if (convertView == null) {
            holder = new MatchRowHolder();
            convertView = inflater.inflate(R.layout.schedule_edit_score_list_item,
                    parent, false);
            holder.timeText = (TextView) convertView
                    .findViewById(R.id.textView_schedulegroup_item_time);
            holder.homeLogo = (SimpleDraweeView) convertView.findViewById(R.id.imageView_schedulegroup_item_home);
            holder.awayLogo = (SimpleDraweeView) convertView
                    .findViewById(R.id.imageView_schedulegroup_item_away);
            holder.homeNameText = (TextView) convertView
                    .findViewById(R.id.textView_schedulegroup_item_homename);
            holder.awayNameText = (TextView) convertView
                    .findViewById(R.id.textView_schedulegroup_item_awayname);
            holder.homeScoreText = (TextView) convertView
                    .findViewById(R.id.textView_schedulegroup_item_home_score);
            holder.awayScoreText = (TextView) convertView
                    .findViewById(R.id.textView_schedulegroup_item_away_score);
            holder.winIcon = (ImageView) convertView.findViewById(R.id.imageView_schedulegroup_item_win_icon);
            holder.scoreLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_schedulegroup_item_score_layout);
            holder.addressText = (TextView) convertView.findViewById(R.id.textView_schedulegroup_item_address);

            convertView.setTag(holder);
        } else {
            holder = (MatchRowHolder) convertView.getTag();
        }
        holder.addressText.setText(matches.get(position).getMatch_address());
        // Every space becomes a newline, so a date part and a time part joined by one space are
        // stacked on two lines.
        holder.timeText.setText(matches.get(position).getMatch_time().replace(" ", "\n"));
        // Logo strings are parsed straight to URIs for the drawee views.
        holder.homeLogo.setImageURI(Uri.parse(matches.get(position).getMatch_home_logo()));
        holder.awayLogo.setImageURI(Uri.parse(matches.get(position).getMatch_away_logo()));
        holder.homeNameText.setText(matches.get(position).getMatch_home_name());
        holder.awayNameText.setText(matches.get(position).getMatch_away_name());

        // An empty or null winner guid means the match has no result yet.
        if (TextUtils.isEmpty(matches.get(position).getWinner_guid())) {
            holder.scoreLayout.setVisibility(View.VISIBLE);
            holder.homeScoreText.setText("暂无");
            holder.awayScoreText.setText("暂无");

            // All four text colours are reset here as well, because a recycled row may still carry
            // the winner and loser colours of another match.
            holder.homeScoreText.setTextColor(context.getResources().getColor(R.color.activity_publicaction_hint));
            holder.awayScoreText.setTextColor(context.getResources().getColor(R.color.activity_publicaction_hint));
            holder.homeNameText.setTextColor(context.getResources().getColor(R.color.activity_publicaction_hint));
            holder.awayNameText.setTextColor(context.getResources().getColor(R.color.activity_publicaction_hint));

            holder.winIcon.setImageResource(R.drawable.competitionactivities_lineargraph03);

        } else {
            // The score area is made visible in both branches, so the rows always keep the same
            // layout.
            holder.scoreLayout.setVisibility(View.VISIBLE);
            // Only an exact string match with the home guid counts as a home win.
            if (matches.get(position).getWinner_guid().equals(matches.get(position).getMatch_home_guid())) { //主队胜利
                holder.homeScoreText.setText(matches.get(position).getWinner_score());
                holder.awayScoreText.setText(matches.get(position).getLoser_score());

                holder.homeScoreText.setTextColor(context.getResources().getColor(R.color.textView_color));
                holder.awayScoreText.setTextColor(context.getResources().getColor(R.color.text_gray));
                holder.homeNameText.setTextColor(context.getResources().getColor(R.color.textView_color));
                holder.awayNameText.setTextColor(context.getResources().getColor(R.color.text_gray));

                holder.winIcon.setImageResource(R.drawable.competitionactivities_lineargraph02);
            } else {
                // Any non-empty winner guid that is not the home guid is shown as an away win,
                // even one that matches neither team.
                holder.homeScoreText.setText(matches.get(position).getLoser_score());
                holder.awayScoreText.setText(matches.get(position).getWinner_score());

                holder.homeScoreText.setTextColor(context.getResources().getColor(R.color.text_gray));
                holder.awayScoreText.setTextColor(context.getResources().getColor(R.color.textView_color));
                holder.homeNameText.setTextColor(context.getResources().getColor(R.color.text_gray));
                holder.awayNameText.setTextColor(context.getResources().getColor(R.color.textView_color));

                holder.winIcon.setImageResource(R.drawable.competitionactivities_lineargraph01);

            }
        }

        return convertView;
    }

    /**
     * Holds the row's views in the view tag, so a recycled row is filled without calling
     * findViewById again.
     */
    public class MatchRowHolder {
        public TextView timeText;
        public TextView addressText;
        public SimpleDraweeView homeLogo;
        public SimpleDraweeView awayLogo;
        public TextView homeNameText;
        public TextView awayNameText;
        public TextView homeScoreText;
        public TextView awayScoreText;
        public ImageView winIcon;
        public LinearLayout scoreLayout;
    }
}
