/*
 * Feeds a list view of activity participants. The caller's list backs getCount and getItem, and
 * getView binds each participant's nickname, location and logo URI into a row. Rows are inflated
 * only when none can be recycled, and their child views are cached in a holder stored in the row's
 * tag, so scrolling reuses both.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.greendao.ParticipantsInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 报名参加活动的人的列表
 */
public class ParticipantsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with its argument, so the adapter reads the
     * caller's own list. That list must not be null, since getCount calls size on it.
     */
    private List<ParticipantsInfo> participants = new ArrayList<ParticipantsInfo>();

    public ParticipantsAdapter(Context context,List<ParticipantsInfo> participants) {

        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.participants = participants;
    }

    @Override
    public int getCount() {
        return this.participants.size();
    }

    @Override
    public Object getItem(int position) {
        return this.participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row's place in the list rather than
        // the participant.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ParticipantItemViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder is attached as the tag. The else branch later reads that tag back.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.fra_action_page_member_item, null);

            viewHolder = new ParticipantItemViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ParticipantItemViewHolder) convertView.getTag();
        }

        viewHolder.nameView.setText(participants.get(position).getParticipants_nickname());
        viewHolder.locationView.setText(participants.get(position).getParticipants_loaction());
        // The logo string is parsed as it is into a URI for the drawee view.
        viewHolder.avatar.setImageURI(Uri.parse(participants.get(position).getParticipants_logo()));

        return convertView;
    }

    /**
     * Looks up the three child views once per inflated row, so getView does not search the layout
     * on every bind.
     */
    class ParticipantItemViewHolder {
        SimpleDraweeView avatar;
        TextView nameView;
        TextView locationView;

        public ParticipantItemViewHolder(View rootView) {

            this.avatar = (SimpleDraweeView) rootView.findViewById(R.id.imageView_fragment_actionpage_member_head);
            this.nameView = (TextView) rootView.findViewById(R.id.textView_fragment_actionpage_member_name_item);
            this.locationView = (TextView) rootView.findViewById(R.id.textView_fragment_actionpage_member_location);
        }
    }
}
