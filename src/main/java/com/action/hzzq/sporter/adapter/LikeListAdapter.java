/*
 * Binds a list of LikeInfo records to rows that show only a user avatar loaded from a URI string,
 * recycling rows through a holder in the view's tag. Tapping an avatar shows a login dialog when
 * the latest login has no user guid, and otherwise opens SearchFriendsMessageActivity for that
 * user.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.model.LikeInfo;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class LikeListAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private List<LikeInfo> likes;

	private Context context;

	public LikeListAdapter(Context context, List<LikeInfo> likes) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.likes = likes;
	}

	@Override
	public int getCount() {
		return likes.size();
	}

	@Override
	public Object getItem(int position) {
		return likes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LikeViewHolder holder = null;
		if (convertView == null) {
			// A null root means the item layout's root layout params are dropped and the list view
			// supplies its own.
			convertView = inflater.inflate(R.layout.item_like,
					null);
			holder = new LikeViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (LikeViewHolder) convertView.getTag();
		}

		holder.userImageView.setImageURI(Uri.parse(likes.get(position)
				.getUser_logo()));

		// Set again on each bind so the click uses this call's position, not the one the recycled
		// view was built for.
		holder.userImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty guid on the latest login means nobody is signed in, so the dialog
				// offers the login screen instead.
				if (TextUtils.isEmpty(LoginUserInfoManager
						.getInstance(context).getLatestLogin().getUser_guid())) {
					
					MessageDialogHelper mdh = new MessageDialogHelper(context);
					mdh.setPositiveListener(new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(context, LoginActivity.class);
							context.startActivity(i);
							dialog.cancel();
						}
						
					});
					mdh.show(context.getResources().getString(R.string.dialog_login_text));

				} else {
					Intent intent = new Intent(context,
							SearchFriendsMessageActivity.class);
					// Passes the liker's guid, not the current user's, under the "user_id" key.
					intent.putExtra("user_id", likes.get(position).getUser_guid());
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	public class LikeViewHolder {
		public SimpleDraweeView userImageView;

		public LikeViewHolder(View view) {
			userImageView = (SimpleDraweeView) view.findViewById(R.id.imageView_like_item_userimage);
		}
	}
}
