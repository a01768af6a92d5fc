/*
 * Binds a list of ActivityInfo records to list rows, reusing each inflated row through a holder
 * kept in the view's tag. Each row gets the activity name, two images loaded from URI strings, the
 * time, the address and a count with a text suffix. The record's status string picks the title
 * color and four decorations. Tapping the poster's avatar shows a login dialog when the latest
 * login has no user guid, and otherwise opens SearchFriendsMessageActivity for the poster.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.greendao.ActivityInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class HotEventsAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	/**
	 * Kept by reference, not copied, and read on every getCount and getView call, so it must not
	 * be null.
	 */
	private List<ActivityInfo> activities;

	private Context context;

	// 线框最上边线框index：0-进行中、1-报名中、2-已结束
	private int[] wireframeIcons = {
			R.drawable.nearactivity_wireframe_conduct,
			R.drawable.nearactivity_wireframe_enroll,
			R.drawable.nearactivity_wireframe_over };

	// 活动类型icon
	private int[] typeIcons = { R.drawable.type_basketball_ongoing,
			R.drawable.type_basketball_registration,
			R.drawable.type_basketball_end };

	// 活动状态icon
	private int[] stateIcons = { R.drawable.nearactivity_state_conduct,
			R.drawable.nearactivity_state_enroll,
			R.drawable.nearactivity_state_over };

	/**
	 * Title text colors. This array and every other status array here are indexed by the status
	 * number minus one, so all five must keep the same three-entry order.
	 */
	private int[] stateColors = { R.color.act_text_colors, R.color.orange,
			R.color.text_gray };

	/**
	 * Backgrounds for the avatar frame, in the same index order as the arrays above.
	 */
	private int[] headBackgrounds = { R.drawable.nearactivity_head_conduct,
			R.drawable.nearactivity_head_enroll,
			R.drawable.nearactivity_head_over };

	public HotEventsAdapter(Context context, List<ActivityInfo> info) {
		this.activities = info;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return activities.size();
	}

	@Override
	public Object getItem(int position) {
		return activities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than identifying a
		// record.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HotEventsViewHolder holder = null;
		if (convertView == null) {
			// Inflating against the parent with attach set to false gives the row the parent's
			// layout params while leaving it to the list view to add the row.
			convertView = inflater.inflate(R.layout.act_hotevents_item, parent,
					false);
			// The holder is built before any data is bound, so the defaults it records come
			// straight from the layout.
			holder = new HotEventsViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (HotEventsViewHolder) convertView.getTag();
		}

		holder.titleView.setText(activities.get(position).getActivity_name());
		// 跑马灯效果
		holder.titleView.setSelected(true);
		
		// Both images are parsed from strings on the record, so those strings must be present for
		// every row.
		holder.userHeadView.setImageURI(Uri.parse(activities.get(position)
				.getActivity_user_logo()));
		holder.iconView.setImageURI(Uri.parse(activities.get(position)
				.getActivity_logo()));
		holder.timeView.setText(activities.get(position).getActivity_dtime());
		holder.locationView.setText(activities.get(position)
				.getActivity_address());
		holder.locationView.setSelected(true);
		// The count is joined with a string resource, so a count of 12 becomes "12" followed by
		// that suffix.
		holder.temperatureView.setText(activities.get(position)
				.getActivity_fav_num()
				+ context.getResources().getString(
						R.string.activity_hotsevents_nearbylist_temperature));

		// A status of "2" parses to 2 and gives index 1 in every array, so the row gets the orange
		// title and the enroll head, wireframe, type and state images. The status must therefore
		// be "1", "2" or "3".
		if (!TextUtils.isEmpty(activities.get(position).getActivity_status())) {
			holder.titleView.setTextColor(context.getResources().getColor(
					stateColors[Integer.parseInt(activities.get(position)
							.getActivity_status()) - 1]));

			holder.userHeadBackground
					.setBackgroundResource(headBackgrounds[Integer
							.parseInt(activities.get(position)
									.getActivity_status()) - 1]);

			holder.backgroundView.setImageResource(wireframeIcons[Integer
					.parseInt(activities.get(position).getActivity_status()) - 1]);

			holder.typeView.setImageResource(typeIcons[Integer
					.parseInt(activities.get(position).getActivity_status()) - 1]);

			holder.stateView.setImageResource(stateIcons[Integer
					.parseInt(activities.get(position).getActivity_status()) - 1]);
		} else {
			// Without a status the row falls back to the layout's own look. This also clears
			// styling left by a record bound earlier to this recycled view.
			holder.titleView.setTextColor(holder.defaultTitleColors);
			holder.userHeadBackground.setBackgroundDrawable(holder.defaultHeadBackground);
			holder.backgroundView.setImageDrawable(holder.defaultBackground);
			holder.typeView.setImageDrawable(holder.defaultType);
			holder.stateView.setImageDrawable(holder.defaultState);
		}

		// A new listener is set on every bind so it captures this call's position, not the one the
		// recycled view was first built for.
		holder.userHeadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty guid on the latest login stands for no signed-in user.
				if (TextUtils.isEmpty(LoginUserInfoManager
						.getInstance(context).getLatestLogin().getUser_guid())) {
					
					MessageDialogHelper mdh = new MessageDialogHelper(context);
					mdh.setPositiveListener(new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming the dialog opens the login screen and then cancels the
							// dialog.
							Intent i = new Intent(context, LoginActivity.class);
							context.startActivity(i);
							dialog.cancel();
						}
						
					});
					mdh.show(context.getResources().getString(R.string.dialog_login_text));

				} else {
					Intent intent = new Intent(context,
							SearchFriendsMessageActivity.class);
					// The receiving screen gets the poster's guid under the "user_id" key.
					intent.putExtra("user_id", activities.get(position)
							.getActivity_user_guid());
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	public class HotEventsViewHolder {
		public TextView timeView;
		public SimpleDraweeView iconView;
		public TextView titleView;
		public LinearLayout userHeadBackground;
		public TextView locationView;
		public TextView temperatureView;
		public SimpleDraweeView userHeadView;
		public ImageView typeView;
		public ImageView stateView;
		public ImageView backgroundView;
		/**
		 * Snapshot of the layout's title colors and drawables, used to reset rows whose record has
		 * an empty status.
		 */
		private ColorStateList defaultTitleColors;
		private Drawable defaultHeadBackground;
		private Drawable defaultBackground;
		private Drawable defaultType;
		private Drawable defaultState;

		public HotEventsViewHolder(View view) {
			timeView = (TextView) view
					.findViewById(R.id.textView_hotevents_item_time);
			iconView = (SimpleDraweeView) view
					.findViewById(R.id.imageView_hotevents_item_icon);
			titleView = (TextView) view
					.findViewById(R.id.textView_hotevents_item_tite);
			userHeadBackground = (LinearLayout) view
					.findViewById(R.id.linearLayout_hotevents_item_userhead_background);
			locationView = (TextView) view
					.findViewById(R.id.textView_hotevents_item_location);
			temperatureView = (TextView) view
					.findViewById(R.id.textview_hotevents_item_temperature);
			userHeadView = (SimpleDraweeView) view
					.findViewById(R.id.imageView_hotevents_item_userhead);
			typeView = (ImageView) view
					.findViewById(R.id.imageView_hotevents_item_activity_type);
			stateView = (ImageView) view
					.findViewById(R.id.imageView_hotevents_item_activitystate);
			backgroundView = (ImageView) view
					.findViewById(R.id.imageview_hotevents_item_background);
			defaultTitleColors = titleView.getTextColors();
			defaultHeadBackground = userHeadBackground.getBackground();
			defaultBackground = backgroundView.getDrawable();
			defaultType = typeView.getDrawable();
			defaultState = stateView.getDrawable();
		}
	}
}
