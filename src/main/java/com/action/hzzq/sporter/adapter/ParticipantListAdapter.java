/*
 * Shows participants as rows, each with a logo loaded from a URI and a nickname.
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

import java.util.List;

public class ParticipantListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ParticipantsInfo> participants;
    private Context context;

    public ParticipantListAdapter(Context context, List<ParticipantsInfo> participants) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.participants = participants;
    }

    @Override
    public int getCount() {
        return this.participants.size();
    }

    @Override
    public Object getItem(int i) {
        return this.participants.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The holder's fields are filled only when a row is inflated. A recycled row uses the
        // holder stored in its tag instead.
        ParticipantViewHolder viewHolder = new ParticipantViewHolder();
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_select_schedule_team, null);
            viewHolder.logoView = (SimpleDraweeView)view.findViewById(R.id.imageView_selectteam_logo);
            viewHolder.nameView = (TextView)view.findViewById(R.id.textView_selectteam_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ParticipantViewHolder) view.getTag();
        }
        // The logo string is parsed as a URI and loaded by the SimpleDraweeView. Both views are
        // set on every bind so a recycled row does not keep another participant's data.
        viewHolder.logoView.setImageURI(Uri.parse(this.participants.get(i).getParticipants_logo()));
        viewHolder.nameView.setText(this.participants.get(i).getParticipants_nickname());

        return view;
    }

    /**
     * Plain holder whose two views are assigned by getView.
     */
    public class ParticipantViewHolder {
        public TextView nameView;
        public SimpleDraweeView logoView;
    }
}
