/*
 * Supplies one avatar image per team member. getView inflates a row holding a single image view,
 * or reuses one whose tag holds the AvatarViewHolder, then loads the member's logo URI into it.
 * Count and items come straight from the member list given to the constructor.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.model.TeamMenbersInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TeamMembersAvatarAdapter extends BaseAdapter {
	private Context context;

	private LayoutInflater inflater;
	/**
	 * The empty default is replaced by the constructor's argument, so the adapter always reads the
	 * caller's list.
	 */
	private List<TeamMenbersInfo> teamMembers = new ArrayList<TeamMenbersInfo>();

	public TeamMembersAvatarAdapter(Context context,
			List<TeamMenbersInfo> teamMembers) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.teamMembers = teamMembers;
	}

	@Override
	public int getCount() {
		return teamMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return teamMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across reordering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvatarViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.act_teamsmessage_show_member_item, null);
			holder = new AvatarViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (AvatarViewHolder) convertView.getTag();
		}

		// The URI is set on every bind, so a reused view drops the previous member's avatar. The
		// logo must not be null for Uri.parse.
		holder.avatar.setImageURI(Uri.parse(teamMembers.get(position)
				.getUser_logo()));

		return convertView;
	}

	class AvatarViewHolder {
		SimpleDraweeView avatar;

		public AvatarViewHolder(View view) {
			avatar = (SimpleDraweeView) view
					.findViewById(R.id.imageView_teamsmessage_showmenber_item);
		}
	}

}
