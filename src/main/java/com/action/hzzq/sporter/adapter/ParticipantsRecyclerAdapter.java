/*
 * Drives a RecyclerView of participants that is preceded by one or two header rows.
 * getItemViewType marks position 0 as the head, position 1 as the second head when hasSecondHeader
 * is set, and every other position as a member. onCreateViewHolder inflates a layout for each
 * type, and onBindViewHolder fills only member rows, shifting the position back by the header
 * count to index the list. getItemCount adds that same count, so the three methods must agree on
 * how many headers there are.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.greendao.ParticipantsInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名参加活动的人的列表
 */
public class ParticipantsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<ParticipantsInfo> participants = new ArrayList<ParticipantsInfo>();
    /**
     * Fixed at construction. It decides whether there are one or two headers, and getItemCount,
     * getItemViewType and onBindViewHolder all depend on that.
     */
    private boolean hasSecondHeader;

    /**
     * These view type values are returned by getItemViewType and compared against in
     * onCreateViewHolder.
     */
    int viewTypeHead = 0;
    int viewTypeSecondHead = 1;
    int viewTypeMember = 2;

    public ParticipantsRecyclerAdapter(Context context, List<ParticipantsInfo> participants, boolean hasSecondHeader) {

        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.participants = participants;
        this.hasSecondHeader = hasSecondHeader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == viewTypeHead) {
            return new HeadViewHolder(inflater.inflate(R.layout.act_entrant_list_head_item, parent, false));
        } else if (viewType == viewTypeSecondHead) {
            return new SecondHeadViewHolder(inflater.inflate(R.layout.act_entrant_list_head_second_item, parent, false));
        } else if (viewType == viewTypeMember) {
            return new ParticipantViewHolder(inflater.inflate(R.layout.fra_action_page_member_item_2, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header holders carry no views to fill, so only member rows are bound.
        if (holder instanceof ParticipantViewHolder) {

            ParticipantViewHolder viewHolder = (ParticipantViewHolder) holder;

            // 减去头部条目的数量
            int location;
            // With a second header, adapter position 2 maps to participant 0. Without it, position
            // 1 maps to participant 0.
            if (hasSecondHeader){
                location = position-2;
            }else {
                location = position-1;
            }

            viewHolder.nameView.setText(participants.get(location).getParticipants_nickname());
            viewHolder.locationView.setText(participants.get(location).getParticipants_loaction());
            viewHolder.avatar.setImageURI(Uri.parse(participants.get(location).getParticipants_logo()));
        }
    }

    @Override
    public int getItemCount() {

        if (hasSecondHeader){
            // Each header adds one row. Three participants give five rows with a second header and
            // four rows without it.
            return participants.size() + 2;
        }else {
            return participants.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return viewTypeHead;
        } else if (position == 1 && hasSecondHeader) {
            return viewTypeSecondHead;
        } else {
            return viewTypeMember;
        }
    }

    /**
     * Holds the first header row, which is inflated but never bound.
     */
    public static class HeadViewHolder extends RecyclerView.ViewHolder {

        public HeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SecondHeadViewHolder extends RecyclerView.ViewHolder {

        public SecondHeadViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Caches the avatar, name and location views of one member row for onBindViewHolder.
     */
    public static class ParticipantViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView avatar;
        TextView nameView;
        TextView locationView;

        public ParticipantViewHolder(View itemView) {
            super(itemView);

            this.avatar = (SimpleDraweeView) itemView.findViewById(R.id.imageView_fragment_actionpage_member_head);
            this.nameView = (TextView) itemView.findViewById(R.id.textView_fragment_actionpage_member_name_item);
            this.locationView = (TextView) itemView.findViewById(R.id.textView_fragment_actionpage_member_location);
        }
    }
}
