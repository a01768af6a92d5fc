/*
 * Feeds a RecyclerView of event participants, binding each ParticipantsInfo's nickname, location
 * and logo into a row with a Fresco SimpleDraweeView avatar. Clicks on a row's outer layout are
 * reported through PostListAdapter2.OnItemActionListener with the row's current adapter position.
 * The listener passes from the adapter into each holder when the holder is created. So
 * setOnItemClickListener must be called before the RecyclerView creates holders if clicks are to
 * reach every row.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.greendao.ParticipantsInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list, which may
     * be null; getItemCount treats null as zero rows.
     */
    private List<ParticipantsInfo> participants = new ArrayList<>();
    private PostListAdapter2.OnItemActionListener clickListener;

    public MemberAdapter(Context context, List<ParticipantsInfo> participantsInfos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        participants = participantsInfos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.fra_action_page_member_item, parent, false);
        return new MemberViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MemberViewHolder) {
            MemberViewHolder memberHolder = (MemberViewHolder) holder;
            memberHolder.nameView.setText(participants.get(position).getParticipants_nickname());
            memberHolder.locationView.setText(participants.get(position).getParticipants_loaction());
            // Each field is read from the same list entry by position, and the logo string is
            // parsed into a Uri for the drawee view to load.
            memberHolder.avatar.setImageURI(Uri.parse(participants.get(position).getParticipants_logo()));
        }
    }

    @Override
    public int getItemCount() {
        return participants != null ? participants.size() : 0;
    }

    /**
     * Each holder keeps its own copy of the listener, so only holders created after this call
     * receive it.
     */
    public void setOnItemClickListener(PostListAdapter2.OnItemActionListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout itemLayout;
        public SimpleDraweeView avatar;
        public TextView nameView;
        public TextView locationView;

        private PostListAdapter2.OnItemActionListener clickListener;

        public MemberViewHolder(View itemView, PostListAdapter2.OnItemActionListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            itemLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_fragment_actionpage_member_item_view);
            itemLayout.setOnClickListener(this);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.imageView_fragment_actionpage_member_head);
            nameView = (TextView) itemView.findViewById(R.id.textView_fragment_actionpage_member_name_item);
            locationView = (TextView) itemView.findViewById(R.id.textView_fragment_actionpage_member_location);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.linearLayout_fragment_actionpage_member_item_view:
                    if (clickListener != null) {
                        // getAdapterPosition gives the row's current place in the adapter rather
                        // than the one it was bound with. The null check covers a listener that
                        // was never set.
                        clickListener.onItemClick(view, getAdapterPosition());
                    }
                    break;
            }
        }
    }
}
