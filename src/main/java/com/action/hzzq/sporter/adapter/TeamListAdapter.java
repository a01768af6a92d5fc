/*
 * Shows teams as rows with a logo, a name and a city, reusing the friends list row layout. The
 * row's catalog header and gender icon are hidden because team entries fill neither. Recycled rows
 * keep their TeamViewHolder in the view tag.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.greendao.TeamsInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TeamListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<TeamsInfo> teams = null;

    private Context context;

    public TeamListAdapter(Context context, List<TeamsInfo> teams) {
        this.context = context;
        this.teams = teams;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.teams.size();
    }

    @Override
    public Object getItem(int i) {
        return this.teams.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TeamViewHolder viewHolder;
        if (view == null) {
            // The row layout is shared with the friends list, so its view ids carry the friends
            // list names.
            view = this.inflater.inflate(R.layout.fra_friendslist_list_item, null);
            viewHolder = new TeamViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TeamViewHolder) view.getTag();
        }
        // Both views are hidden on every bind as well as on inflate, so any recycled row shows
        // neither.
        viewHolder.catalogBackground.setVisibility(View.GONE);
        viewHolder.genderIcon.setVisibility(View.GONE);

        viewHolder.nameView.setText(this.teams.get(i).getTeam_name());
        viewHolder.cityView.setText(this.teams.get(i).getTeam_city());
        // The team logo string is parsed as a URI and loaded by the SimpleDraweeView.
        viewHolder.avatarView.setImageURI(Uri.parse(this.teams.get(i).getTeam_logo()));

        return view;
    }

    /**
     * Looks up the child views of the shared row layout once per inflated row.
     */
    public class TeamViewHolder {
        private TextView catalogView;
        private SimpleDraweeView avatarView;
        private ImageView genderIcon;
        private TextView nameView;
        private TextView cityView;
        private LinearLayout catalogBackground;

        public TeamViewHolder(View view) {
            this.catalogView = (TextView) view.findViewById(R.id.textView_fragment_main_friends_list_catalog);
            this.avatarView = (SimpleDraweeView) view.findViewById(R.id.imageView_fragment_main_friends_list_friendsHead);
            this.genderIcon = (ImageView) view.findViewById(R.id.image_fragment_main_friends_list_logo_gender);
            this.nameView = (TextView) view.findViewById(R.id.textView_fragment_main_friends_list_friendsname);
            this.cityView = (TextView) view.findViewById(R.id.textView_fragment_main_friends_list_friendscity);
            this.catalogBackground = (LinearLayout)view.findViewById(R.id.linearlayout_fragment_main_friends_list_catalogbackground);
        }
    }
}
