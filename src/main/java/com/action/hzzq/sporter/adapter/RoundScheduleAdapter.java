/*
 * Shows a round's fixtures in a RecyclerView, one row per RoundDataInfo, grouped under a date
 * header that appears only where the date changes from the row above. Each row splits the match
 * time into date and clock parts, loads both team logos with Glide, and places the scores by which
 * side the winner guid matches. Row clicks reach PostListAdapter2.OnItemActionListener through the
 * holder, which copies the listener when it is created. So setOnItemClickListener has to come
 * before holders are created.
 */
package com.action.hzzq.sporter.adapter;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.model.RoundDataInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RoundScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LoginUserInfo loginUser;
    private ArrayList<RoundDataInfo> rounds;
    private LayoutInflater inflater;
    private Activity activity;
    private PostListAdapter2.OnItemActionListener clickListener;

    public RoundScheduleAdapter(Activity context, ArrayList<RoundDataInfo> roundDatas) {
        inflater = LayoutInflater.from(context);
        activity = context;
        rounds = roundDatas;
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScheduleViewHolder(inflater.inflate(R.layout.new_schedulegroup_list_item, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ScheduleViewHolder) {
            ScheduleViewHolder scheduleHolder = (ScheduleViewHolder) holder;
            // Match time is expected as a date of three slash-separated fields, a space, then the
            // clock time; "A/B/C T" splits into "A/B/C" and "T", and index 1 is read below.
            String[] currentTime = rounds.get(position).getMatch_time().split(" ");
            String[] previousTime = null;
            // The first row has no predecessor, so previousTime stays null and its header is
            // always shown.
            if (position != 0) {
                previousTime = rounds.get(position - 1).getMatch_time().split(" ");
            }
            // the date header is shown only when the date differs from the previous item
            if (previousTime == null || !currentTime[0].equals(previousTime[0])) {
                scheduleHolder.dateTitle.setVisibility(View.VISIBLE);
            } else {
                scheduleHolder.dateTitle.setVisibility(View.GONE);
            }
            String currentDate = formatDate(currentTime[0]);
            scheduleHolder.dateTitle.setText(currentDate);
            scheduleHolder.timeView.setText(currentTime[1]);
            // Glide decodes each logo as a bitmap cropped to fill the view, and shows the default
            // head image while loading and on failure.
            Glide.with(activity).load(Uri.parse(rounds.get(position).getMatch_home_logo())).asBitmap().placeholder(R.drawable.comm_head_68x68).error(R.drawable.comm_head_68x68).centerCrop().into(scheduleHolder.homeLogo);
            Glide.with(activity).load(Uri.parse(rounds.get(position).getMatch_away_logo())).asBitmap().placeholder(R.drawable.comm_head_68x68).error(R.drawable.comm_head_68x68).centerCrop().into(scheduleHolder.awayLogo);
            scheduleHolder.homeName.setText(rounds.get(position).getMatch_home_name());
            scheduleHolder.awayName.setText(rounds.get(position).getMatch_away_name());
            // An empty winner guid means no result yet, so both scores show a fixed placeholder
            // text in grey.
            if (TextUtils.isEmpty(rounds.get(position).getWinner_guid())) {
                scheduleHolder.homeScore.setText("\u6682\u65e0");
                scheduleHolder.awayScore.setText("\u6682\u65e0");
                scheduleHolder.homeScore.setTextColor(activity.getResources().getColor(R.color.text_gray));
                scheduleHolder.awayScore.setTextColor(activity.getResources().getColor(R.color.text_gray));
            } else {
                // When the home guid matches the winner, the home side shows the winner score
                // highlighted. Otherwise the away side takes it, including when the winner guid
                // matches neither team.
                if (rounds.get(position).getWinner_guid().equals(rounds.get(position).getMatch_home_guid())) {
                    scheduleHolder.homeScore.setText(rounds.get(position).getWinner_score());
                    scheduleHolder.awayScore.setText(rounds.get(position).getLoser_score());
                    scheduleHolder.homeScore.setTextColor(activity.getResources().getColor(R.color.act_text_colors));
                    scheduleHolder.awayScore.setTextColor(activity.getResources().getColor(R.color.text_gray));
                } else {
                    scheduleHolder.homeScore.setText(rounds.get(position).getLoser_score());
                    scheduleHolder.awayScore.setText(rounds.get(position).getWinner_score());
                    scheduleHolder.homeScore.setTextColor(activity.getResources().getColor(R.color.text_gray));
                    scheduleHolder.awayScore.setTextColor(activity.getResources().getColor(R.color.act_text_colors));
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return rounds != null ? rounds.size() : 0;
    }

    public void setOnItemClickListener(PostListAdapter2.OnItemActionListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Splits a slash-separated date into three parts and appends a fixed character after each, so
     * "A/B/C" becomes A, B and C, each followed by its suffix. The parts are not reformatted or
     * zero-padded.
     */
    public String formatDate(String date) {
        String[] time = date.split("/");
        return (time[0] + "\u5e74" +
                time[1] + "\u6708" +
                time[2] + "\u65e5");
    }

    /**
     * Declared static so it holds no reference to the adapter; the click listener it needs is
     * passed in instead.
     */
    public static class ScheduleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout container;
        private TextView dateTitle;
        private TextView timeView;
        private ImageView homeLogo;
        private TextView homeName;
        private TextView homeScore;
        private ImageView awayLogo;
        private TextView awayName;
        private TextView awayScore;

        private PostListAdapter2.OnItemActionListener clickListener;

        public ScheduleViewHolder(View itemView, PostListAdapter2.OnItemActionListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            container = (LinearLayout) itemView.findViewById(R.id.linearLayout_pager_agenda_item_view);
            container.setOnClickListener(this);
            dateTitle = (TextView) itemView.findViewById(R.id.textView_pager_agenda_item_time_title);
            timeView = (TextView) itemView.findViewById(R.id.textView_pager_agenda_item_time_content);
            homeLogo = (ImageView) itemView.findViewById(R.id.imageView_pager_agenda_item_hometeam_avatar);
            homeName = (TextView) itemView.findViewById(R.id.textView_pager_agenda_item_hometeam_teamname);
            homeScore = (TextView) itemView.findViewById(R.id.textView_pager_agenda_item_hometeam_score);
            awayLogo = (ImageView) itemView.findViewById(R.id.imageView_pager_agenda_item_awayteam_avatar);
            awayName = (TextView) itemView.findViewById(R.id.textView_pager_agenda_item_awayteam_teamname);
            awayScore = (TextView) itemView.findViewById(R.id.textView_pager_agenda_item_awayteam_score);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.linearLayout_pager_agenda_item_view:
                    if (clickListener != null) {
                        // The reported position is the holder's current adapter position, and
                        // nothing is sent when no listener was set.
                        clickListener.onItemClick(view, getAdapterPosition());
                    }
                    break;
            }
        }
    }
}
