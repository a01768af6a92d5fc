/*
 * Shows replies to a post from a list of PostDiscussInfo, one row per reply with the author name,
 * reply text and time. Only the first row shows a logo. Tapping a row checks the latest login
 * record. Without a user guid, a dialog offers to open LoginActivity; otherwise
 * SearchFriendsMessageActivity opens for the reply's author.
 */
package com.action.hzzq.sporter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.model.PostDiscussInfo;
import com.action.hzzq.sporter.view.MessageDialogHelper;

import java.util.List;

public class PostFollowAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Holds the caller's list reference; no method here changes it.
     */
    private List<PostDiscussInfo> posts;

    public PostFollowAdapter(Context context, List<PostDiscussInfo> posts) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.posts = posts;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PostFollowViewHolder holder;
        // Recycled rows carry their holder as a tag, so the view lookups run once per inflated
        // row.
        if (convertView == null){
            convertView = this.inflater.inflate(R.layout.act_all_post_detials_item,
                    null);
            holder = new PostFollowViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (PostFollowViewHolder) convertView.getTag();
        }

        // INVISIBLE keeps the logo's layout space on the other rows; the explicit else is needed
        // because a recycled first row would otherwise keep its visible logo.
        if (position == 0) {
            holder.logoView.setVisibility(View.VISIBLE);
        } else {
            holder.logoView.setVisibility(View.INVISIBLE);
        }
        // A full-width colon is appended so the name reads as a prefix to the reply text.
        holder.nameText.setText(posts.get(position).getNick_name() + "："); //用户名
        holder.contentText.setText(posts.get(position).getForum_follow_content()); // 用户评论
        holder.dateText.setText(posts.get(position).getForum_follow_dtime()); // 评论时间

        holder.itemLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The login record is read at tap time, not at bind time, so a login finished
                // through the dialog applies on the next tap.
                final LoginUserInfo loginUser = LoginUserInfoManager
                        .getInstance(context).getLatestLogin();// 登陆用户的个人基本信息
                // TextUtils.isEmpty treats both a null and an empty guid as logged out.
                if (TextUtils.isEmpty(loginUser.getUser_guid())) {
                    MessageDialogHelper messageDialogHelper = new MessageDialogHelper(context);
                    messageDialogHelper
                            .setPositiveListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    context.startActivity(intent);
                                    // Closes the dialog after starting the login screen.
                                    dialog.cancel();
                                }
                            });
                    messageDialogHelper.show(context.getResources().getString(R.string.dialog_login_text));
                } else {
                    Intent intent = new Intent(context, SearchFriendsMessageActivity.class);
                    // The author's guid is passed under the extra key "user_id".
                    intent.putExtra("user_id",posts.get(position).getUser_guid());
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Public fields, filled once per inflated row, let getView set text and visibility without
     * more lookups.
     */
    public class PostFollowViewHolder {
        public LinearLayout itemLayout;
        public ImageView logoView;
        public TextView nameText;
        public TextView contentText;
        public TextView dateText;

        public PostFollowViewHolder(View root) {
            itemLayout = (LinearLayout) root.findViewById(R.id.linearLayout_post_item_follow_layout);
            logoView = (ImageView) root.findViewById(R.id.imageView_post_item_follow_logo);
            nameText = (TextView) root.findViewById(R.id.textView_post_item_follow_username);
            contentText = (TextView) root.findViewById(R.id.textView_post_item_follow_content);
            dateText = (TextView) root.findViewById(R.id.textView_post_item_follow_date);
        }
    }

}
