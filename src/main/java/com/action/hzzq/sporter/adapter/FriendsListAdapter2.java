/*
 * Turns a list of teams into list rows that are grouped by first letter. getView reuses a recycled
 * row and its FriendViewHolder, or it inflates a new row. It then asks getSectionForPosition for
 * the row's letter code and getPositionForSection for the first row with that code. The letter
 * header is shown only when the two positions match. Headers mark whole groups only when the list
 * is already ordered by sort letter; a later run of a letter that has already appeared gets no
 * header.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.greendao.TeamsInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 按首字母分组的球队列表
 */
public class FriendsListAdapter2 extends BaseAdapter implements SectionIndexer {
	private Context context;
	/**
	 * The caller's list is kept, not copied, and every adapter method reads it directly.
	 */
	private List<TeamsInfo> teams = null;
	private LayoutInflater inflater;

	public FriendsListAdapter2(Context mContext, List<TeamsInfo> list) {
		context = mContext;
		teams = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return teams.size();
	}

	@Override
	public Object getItem(int position) {
		return teams.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id does not follow a team if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is kept in the row's tag, so the findViewById lookups happen once per
		// inflated row and not on each bind.
		FriendViewHolder holder = null;
		if (convertView != null) {
			holder = (FriendViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.fra_friendslist_list_item,
					null);
			holder = new FriendViewHolder(convertView);
			convertView.setTag(holder);// 通过对convertView的setTag()方法来存储一个Object对象；其中Object
										// holder存储的是一组View对象组成的“容器”对象
		}

		// 根据position获取首字母的assiC值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的position，则显示分类背景和首字母的TextView
		if (position == getPositionForSection(section)) {
			// Visibility is set in both branches because a recycled row still carries the header
			// state of the team it showed before.
			holder.catalogBackground.setVisibility(View.VISIBLE);
			holder.catalogView.setText(teams.get(position).getSortLetters());
		} else {
			holder.catalogBackground.setVisibility(View.GONE);
		}
		// 球队不显示性别图标
		holder.genderView.setVisibility(View.GONE);

		holder.nameView.setText(teams.get(position).getTeam_name());
		holder.cityView.setText(teams.get(position).getTeam_city());
		holder.headView
				.setImageURI(Uri.parse(teams.get(position).getTeam_logo()));

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// This is a linear scan on every getView call, so each bind costs time proportional to the
		// list length. If no team's letter matches, it returns -1, and then no row shows a header
		// for that section.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = teams.get(i).getSortLetters();
			// Each team needs a non-empty sort letters string, otherwise charAt(0) throws.
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section code is the char value of the first letter, so "A" gives 65. For the letters
		// "A", "A", "B", positions 0 and 1 both give 65, and getPositionForSection(65) is 0. Only
		// position 0 shows the "A" header, and position 2 shows "B".
		return teams.get(position).getSortLetters().charAt(0);
	}

	public class FriendViewHolder {
		private TextView catalogView, nameView, cityView;
		private ImageView genderView;
		private SimpleDraweeView headView;
		private LinearLayout catalogBackground;

		public FriendViewHolder(View view) {
			catalogView = (TextView) view
					.findViewById(R.id.textView_fragment_main_friends_list_catalog);
			headView = (SimpleDraweeView) view
					.findViewById(R.id.imageView_fragment_main_friends_list_friendsHead);
			genderView = (ImageView) view
					.findViewById(R.id.image_fragment_main_friends_list_logo_gender);
			nameView = (TextView) view
					.findViewById(R.id.textView_fragment_main_friends_list_friendsname);
			cityView = (TextView) view
					.findViewById(R.id.textView_fragment_main_friends_list_friendscity);
			catalogBackground = (LinearLayout) view
					.findViewById(R.id.linearlayout_fragment_main_friends_list_catalogbackground);
		}
	}

}
