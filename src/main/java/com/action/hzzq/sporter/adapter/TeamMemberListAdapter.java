/*
 * Binds team members to rows that show an avatar, a nickname, a city and a tag. The tag is the
 * captain label with a badge for role "1", "我" on the current user's row, and empty otherwise.
 * getView reuses the MemberViewHolder stored in a recycled row's tag, or inflates a new row, then
 * sets every field so nothing carries over from an earlier member.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.model.TeamMenbersInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TeamMemberListAdapter extends BaseAdapter {
	private Context context;

	private LayoutInflater inflater;
	private List<TeamMenbersInfo> members;
	/**
	 * Compared with each non-captain member's guid to find the current user's row. If it is null,
	 * String.equals returns false and no row is tagged.
	 */
	private String currentUserGuid;

	public TeamMemberListAdapter(Context context,
			List<TeamMenbersInfo> members, String currentUserGuid) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.members = members;
		this.currentUserGuid = currentUserGuid;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.act_teammemberlist_item,
					null);
			holder = new MemberViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (MemberViewHolder) convertView.getTag();
		}

		holder.userLogo
				.setImageURI(Uri.parse(members.get(position).getUser_logo()));
		holder.nameView.setText(members.get(position).getUser_nickname());
		holder.cityView.setText(members.get(position).getCity_name());

		// The captain test comes first, so a captain who is also the current user shows "队长", not
		// "我". The role must not be null, or equals throws.
		if (members.get(position).getUser_role().equals("1")) {
			holder.logoBackground.setVisibility(View.VISIBLE);
			holder.signView.setText("队长");
		} else {
			holder.logoBackground.setVisibility(View.GONE);
			// The member's guid is the receiver, so a member with a null guid makes this throw.
			if (members.get(position).getUser_guid().equals(currentUserGuid)) {
				holder.signView.setText("我");
			} else {
				// Clearing the text is needed because a recycled row may still hold "我" or "队长"
				// from another member.
				holder.signView.setText("");
			}
		}

		return convertView;
	}

	class MemberViewHolder {
		SimpleDraweeView userLogo;
		ImageView logoBackground;
		TextView nameView, cityView, signView;

		public MemberViewHolder(View view) {
			logoBackground =  (ImageView) view
					.findViewById(R.id.imageView_teammemberlist_logobackground);
			userLogo = (SimpleDraweeView) view
					.findViewById(R.id.imageView_teammemberlist_userlogo);
			nameView = (TextView) view
					.findViewById(R.id.textView_teammemberlist_name);
			cityView = (TextView) view
					.findViewById(R.id.textView_teammemberlist_city);
			signView = (TextView) view
					.findViewById(R.id.textView_teammemberlist_sign);
		}
	}

}
