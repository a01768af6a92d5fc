/*
 * Binds a list of InviteInfo records to rows that show a logo loaded from a URI string, a name and
 * a location. A check mark appears only when the record's check flag is "1". Rows are recycled
 * through a holder stored in the view's tag.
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
import com.action.hzzq.sporter.model.InviteInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class InviteListAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private List<InviteInfo> invites;

	private Context context;

	public InviteListAdapter(Context context, List<InviteInfo> invites) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.invites = invites;
	}

	@Override
	public int getCount() {
		return invites.size();
	}

	@Override
	public Object getItem(int position) {
		return invites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InviteViewHolder holder = null;
		if (convertView == null) {
			// Inflating with a null root drops any layout params set on the item layout's root, so
			// the list view applies its own defaults.
			convertView = inflater.inflate(R.layout.act_invite_list_item, null);
			holder = new InviteViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (InviteViewHolder) convertView.getTag();
		}

		holder.nameView.setText(invites.get(position).getName());
		holder.cityView.setText(invites.get(position).getLocation());
		holder.logoView.setImageURI(Uri.parse(invites.get(position).getLogo()));

		// Any value other than "1" hides the check. Both branches set visibility so a recycled row
		// never keeps the previous record's mark. The flag must not be null, since equals is
		// called on it.
		if (invites.get(position).getCheak().equals("1"))
			holder.checkView.setVisibility(View.VISIBLE);
		else
			holder.checkView.setVisibility(View.GONE);

		return convertView;
	}

	public class InviteViewHolder {
		public SimpleDraweeView logoView;
		public TextView nameView;
		public TextView cityView;
		public ImageView checkView;

		public InviteViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.textView_inviteitem_name);
			cityView = (TextView) view.findViewById(R.id.textView_inviteitem_city);
			logoView = (SimpleDraweeView) view
					.findViewById(R.id.imageView_inviteitem_logo);
			checkView = (ImageView) view.findViewById(R.id.imageView_inviteitem_cheak);
		}
	}

}
