/*
 * Renders nearby activities in a ListView, styles each row by the activity's status, and lets the
 * user open the creator's profile from the avatar. Five parallel resource arrays, each ordered by
 * status 1 to 3, supply the title colour, row frame, state icon, avatar backing and sport-type
 * icon. A row with no status falls back to the look its layout had when first inflated, which the
 * view holder records. Tapping the avatar checks the latest login: with no user guid it offers a
 * login dialog, otherwise it starts SearchFriendsMessageActivity for the creator.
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

public class NearbyActivityAdapter extends BaseAdapter{
    private List<ActivityInfo> activities;
    private LayoutInflater inflater;
    private Context context;
    /**
     * These five arrays must keep the same order and hold one entry per status value, because the
     * same index picks from all of them.
     */
    private int[] wireframeDrawables = {R.drawable.nearactivity_wireframe_conduct, R.drawable.nearactivity_wireframe_enroll, R.drawable.nearactivity_wireframe_over};
    private int[] sportTypeIcons = {R.drawable.type_basketball_ongoing, R.drawable.type_basketball_registration, R.drawable.type_basketball_end};
    private int[] stateIcons = {R.drawable.nearactivity_state_conduct, R.drawable.nearactivity_state_enroll, R.drawable.nearactivity_state_over};
    private int[] statusColors = {R.color.act_text_colors, R.color.orange, R.color.text_gray};
    private int[] headBackgrounds = {R.drawable.nearactivity_head_conduct, R.drawable.nearactivity_head_enroll, R.drawable.nearactivity_head_over};

    public NearbyActivityAdapter(Context context, List<ActivityInfo> activities) {
        super();
        this.activities = activities;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return activities.size();
    }

    public Object getItem(int position) {
        return activities.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        NearbyActivityViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.act_nearbylist_item, parent, false);
            holder = new NearbyActivityViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NearbyActivityViewHolder) convertView.getTag();
        }
        holder.nameView.setText(activities.get(position).getActivity_name());
        // Selecting the title is what makes marquee ellipsizing run for a long activity name.
        holder.nameView.setSelected(true);
        holder.timeView.setText(activities.get(position).getActivity_dtime());
        holder.locationView.setText(activities.get(position).getActivity_address());
        // The favourite count is shown with a string resource appended as a suffix; a count of 12
        // shows as "12" followed by that suffix.
        holder.temperatureView.setText(activities.get(position).getActivity_fav_num() + context.getResources().getString(R.string.activity_hotsevents_nearbylist_temperature));
        // the status is a 1-based index into the style arrays
        if (!TextUtils.isEmpty(activities.get(position).getActivity_status())) {
            // Status "2" gives index 1, so the row takes the second colour, frame, state icon,
            // avatar backing and sport icon. The status string is parsed again for each array
            // lookup.
            holder.nameView.setTextColor(context.getResources().getColor(statusColors[Integer.parseInt(activities.get(position).getActivity_status()) - 1]));
            holder.backgroundLayout.setBackgroundResource(wireframeDrawables[Integer.parseInt(activities.get(position).getActivity_status()) - 1]);
            holder.stateImage.setImageResource(stateIcons[Integer.parseInt(activities.get(position).getActivity_status()) - 1]);
            holder.creatorLayout.setBackgroundResource(headBackgrounds[Integer.parseInt(activities.get(position).getActivity_status()) - 1]);
            holder.sportTypeImage.setImageResource(sportTypeIcons[Integer.parseInt(activities.get(position).getActivity_status()) - 1]);
        } else {
            // Rows are recycled, so this branch must actively restore the defaults saved in the
            // holder. Otherwise a reused row would keep the styling of whatever activity it showed
            // before.
            holder.nameView.setTextColor(holder.defaultNameColors);
            holder.backgroundLayout.setBackgroundDrawable(holder.defaultBackground);
            holder.stateImage.setImageDrawable(holder.defaultState);
            holder.creatorLayout.setBackgroundDrawable(holder.defaultCreatorBackground);
            holder.sportTypeImage.setImageDrawable(holder.defaultSportType);
        }
        holder.creatorAvatar.setImageURI(Uri.parse(activities.get(position).getActivity_user_logo()));
        // Each bind sets a new listener, replacing the one from the row's previous use. The
        // listener captures this call's final position to look up the creator's guid.
        holder.creatorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is read at click time, so a user who signs in later gets the profile
                // screen on the next tap without a rebind.
                if (TextUtils.isEmpty(LoginUserInfoManager.getInstance(context).getLatestLogin().getUser_guid())) {
                    MessageDialogHelper dialog = new MessageDialogHelper(context);
                    dialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                            dialog.cancel();
                        }
                    });
                    dialog.show(context.getResources().getString(R.string.dialog_login_text));
                } else {
                    Intent intent = new Intent(context, SearchFriendsMessageActivity.class);
                    // The creator's guid, not the viewer's, is passed under the "user_id" key.
                    intent.putExtra("user_id", activities.get(position).getActivity_user_guid());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    public class NearbyActivityViewHolder {
        public SimpleDraweeView creatorAvatar;
        public ImageView stateImage;
        public ImageView sportTypeImage;
        public TextView nameView;
        public TextView timeView;
        public TextView locationView;
        public TextView temperatureView;
        public LinearLayout backgroundLayout;
        public LinearLayout creatorLayout;
        private ColorStateList defaultNameColors;
        private Drawable defaultBackground;
        private Drawable defaultState;
        private Drawable defaultCreatorBackground;
        private Drawable defaultSportType;

        /**
         * Besides finding the row's views, the constructor records their initial text colours and
         * drawables. It runs once per inflated layout, before any status styling, so the saved
         * values are the layout's own defaults.
         */
        public NearbyActivityViewHolder(View itemView) {
            timeView = (TextView) itemView.findViewById(R.id.textview_nearbylist_item_activitytime);
            locationView = (TextView) itemView.findViewById(R.id.textview_nearbylist_item_location);
            nameView = (TextView) itemView.findViewById(R.id.textview_nearbylist_item_activityname);
            creatorAvatar = (SimpleDraweeView) itemView.findViewById(R.id.imageView_nearbylist_item_creater_imge);
            temperatureView = (TextView) itemView.findViewById(R.id.textview_nearbylist_item_temperature);
            stateImage = (ImageView) itemView.findViewById(R.id.imageView_nearbylist_item_activity_state);
            sportTypeImage = (ImageView) itemView.findViewById(R.id.imageView_nearbylist_item_sport_type);
            creatorLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_nearbylist_item_creater_imge);
            backgroundLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_nearbylist_item_background);
            defaultNameColors = nameView.getTextColors();
            defaultBackground = backgroundLayout.getBackground();
            defaultState = stateImage.getDrawable();
            defaultCreatorBackground = creatorLayout.getBackground();
            defaultSportType = sportTypeImage.getDrawable();
        }
    }
}
