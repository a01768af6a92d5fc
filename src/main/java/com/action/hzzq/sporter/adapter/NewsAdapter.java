/*
 * Lists inbox messages and lets the user approve or reject pending applications straight from a
 * row. getView picks the icon and title from the message code's first digit, and shows the review
 * area only for codes 101, 201, 301 and 306, according to the stored status. Pressing refuse or
 * pass updates the NewsInfo locally, saves it through NewsInfoManager and redraws at once;
 * submitApplyCheck then posts the decision. A failed or rejected request resets the message to
 * pending, and a successful reply goes to friendsResponseListener, which stores each returned
 * friend through FriendsInfoManager.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.FriendsInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.NewsInfo;
import com.action.hzzq.sporter.manager.FriendsInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.NewsInfoManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<NewsInfo> news;
    /**
     * Holds "0" for refuse or "1" for pass. Each click handler sets it just before calling
     * submitApplyCheck, which reads it when building the request.
     */
    private String applyResult;
    private int clickedPosition;
    /**
     * Taken once in the constructor, so requests use whichever user was the latest login when the
     * adapter was built.
     */
    private LoginUserInfo loginUser;

    public NewsAdapter(Context context, List<NewsInfo> news) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.news = news;
        loginUser = LoginUserInfoManager.getInstance(context).getLatestLogin();
    }

    public int getCount() {
        return news.size();
    }

    public Object getItem(int position) {
        return news.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        NewsViewHolder holder;
        if (convertView == null) {
            // Rows are inflated with no parent, so the root element's layout attributes are not
            // turned into layout parameters.
            convertView = inflater.inflate(R.layout.act_news_item, null);
            holder = new NewsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }
        holder.titleView.setText(news.get(position).getMessage_title());
        // Read messages (flag "1") use one title colour; any other value uses the highlight
        // colour.
        if (news.get(position).getMessage_is_read().equals("1")) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.textView_color));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.act_text_colors));
        }
        holder.contentView.setText(news.get(position).getMessage_content());
        // the first digit of the message code selects the message category
        String messageCode = news.get(position).getMessage_code().substring(0, 1);
        // Category "1" rows show the sender's avatar and replace the message title with the
        // sender's nickname. Categories "2" and "3" show their own fixed logos, and any other
        // leading digit shows the default logo.
        if (messageCode.equals("1")) {
            holder.avatar.setVisibility(View.VISIBLE);
            holder.logo.setVisibility(View.GONE);
            holder.avatar.setImageURI(Uri.parse(news.get(position).getFrom_user_logo()));
            holder.titleView.setText(news.get(position).getFrom_user_nickname());
        } else if (messageCode.equals("2")) {
            holder.avatar.setVisibility(View.GONE);
            holder.logo.setVisibility(View.VISIBLE);
            holder.logo.setImageResource(R.drawable.team_message_logo);
        } else if (messageCode.equals("3")) {
            holder.avatar.setVisibility(View.GONE);
            holder.logo.setVisibility(View.VISIBLE);
            holder.logo.setImageResource(R.drawable.activity_message_logo);
        } else {
            holder.avatar.setVisibility(View.GONE);
            holder.logo.setVisibility(View.VISIBLE);
            holder.logo.setImageResource(R.drawable.login_tyk_logo);
        }
        // Only these four codes carry a review outcome. Status "0" shows the refused text and
        // icon, "1" shows the passed ones, and "2" hides the result and shows the refuse and pass
        // buttons instead.
        if (news.get(position).getMessage_code().equals("101") ||
                news.get(position).getMessage_code().equals("201") ||
                news.get(position).getMessage_code().equals("301") ||
                news.get(position).getMessage_code().equals("306")) {
            holder.examineLayout.setVisibility(View.VISIBLE);
            holder.needExamineLayout.setVisibility(View.GONE);
            if (news.get(position).getMessage_status().equals("0")) {
                holder.resultView.setText(context.getResources().getString(R.string.textView_newslist_item_result_refuse));
                holder.examineLogo.setImageResource(R.drawable.message_uncheck);
            } else if (news.get(position).getMessage_status().equals("1")) {
                holder.resultView.setText(context.getResources().getString(R.string.textView_newslist_item_result_pass));
                holder.examineLogo.setImageResource(R.drawable.checked);
            } else if (news.get(position).getMessage_status().equals("2")) {
                holder.needExamineLayout.setVisibility(View.VISIBLE);
                holder.examineLayout.setVisibility(View.GONE);
            }
        } else {
            // Both review areas are hidden for every other code, which also clears whatever a
            // recycled row showed before.
            holder.examineLayout.setVisibility(View.GONE);
            holder.needExamineLayout.setVisibility(View.GONE);
        }
        // Both handlers apply the change before the server answers: they set the status and read
        // flag, save them and redraw, and only then send the request. submitApplyCheck reverts the
        // status if the request fails.
        holder.refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position is copied into a shared field, and the request also receives
                // it as an argument.
                clickedPosition = position;
                applyResult = "0";
                news.get(clickedPosition).setMessage_status("0");
                news.get(clickedPosition).setMessage_is_read("1");
                NewsInfoManager.getInstance(context).update(news.get(clickedPosition));
                notifyDataSetChanged();
                submitApplyCheck(clickedPosition);
            }
        });
        holder.passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedPosition = position;
                applyResult = "1";
                news.get(clickedPosition).setMessage_status("1");
                news.get(clickedPosition).setMessage_is_read("1");
                NewsInfoManager.getInstance(context).update(news.get(clickedPosition));
                notifyDataSetChanged();
                submitApplyCheck(clickedPosition);
            }
        });
        return convertView;
    }

    private void submitApplyCheck(int position){
        // The request carries the action code, user, message id, decision and a compact timestamp.
        // SignUtil builds the token from a key scrambled from that same timestamp plus the user
        // guid, so the timestamp and token must come from this one call.
        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "message_apply_check");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("message_id", news.get(position).getMessage_id());
        params.put("apply_return", applyResult);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String key = SignUtil.scrambleKey(timestamp);
        params.put("token", SignUtil.signWithSalt(key, loginUser.getUser_guid()));
        // The NewsInfo object itself is captured, so the callbacks revert the same message even if
        // positions have moved by the time the reply arrives.
        final NewsInfo checked = news.get(position);
        RequestManager.getInstance(context).postJson(params, ApiConstants.MESSAGE_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A reply that is not a success reverts the message. It is still handed to
                // friendsResponseListener, which then shows the error toast.
                if (!new ApiResponse(response).isSuccess()) {
                    undoApplyCheck(checked);
                }
                friendsResponseListener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors revert the message and then show the error through
                // errorListener.
                undoApplyCheck(checked);
                errorListener.onErrorResponse(error);
            }
        });
    }

    /**
     * Resets the message to status "2" so the pass and refuse buttons appear again. The read flag
     * set by the click stays "1".
     */
    private void undoApplyCheck(NewsInfo checked) {
        checked.setMessage_status("2");
        NewsInfoManager.getInstance(context).update(checked);
        notifyDataSetChanged();
    }
    /**
     * Turns each entry of a successful reply's data array into a FriendsInfo owned by the
     * logged-in user, marked list type "1" and friends type "2" and stamped with the current time,
     * then inserts it.
     */
    Response.Listener<JSONObject> friendsResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                try {
                    JSONArray arr = apiResponse.getData();
                    // A JSONException on a required field ends the loop at that entry, and friends
                    // already inserted stay stored.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject friends = arr.getJSONObject(i);
                        FriendsInfo friendsInfo = new FriendsInfo();
                        friendsInfo.setUser_guid(loginUser.getUser_guid());
                        friendsInfo.setNickname(friends.getString("nickname"));
                        friendsInfo.setLogo(friends.getString("logo"));
                        friendsInfo.setFriends_user_guid(friends.getString("friends_user_guid"));
                        friendsInfo.setFriends_id(Long.parseLong(friends.getString("friends_id")));
                        friendsInfo.setFriends_city(friends.getString("friends_city"));
                        friendsInfo.setFriends_sex(friends.getString("friends_sex"));
                        friendsInfo.setFriends_age(friends.getString("age"));
                        friendsInfo.setFriends_height(friends.getString("height"));
                        friendsInfo.setFriends_weight(friends.getString("weight"));
                        friendsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
                        friendsInfo.setList_type("1");
                        friendsInfo.setFriends_type("2");
                        // tags, level and attributes are optional; the friend is stored without them
                        try {
                            // Fields set earlier in this block are kept if a later one is missing;
                            // for example, tags and level are kept when friends_attribute is
                            // absent.
                            friendsInfo.setFriends_tags(friends.getString("friends_tags"));
                            friendsInfo.setFriends_level(friends.getString("friends_level"));
                            JSONObject attribute = friends.getJSONArray("friends_attribute").getJSONObject(0).getJSONArray("sport").getJSONObject(0);
                            // Six attribute strings are joined in the fixed order attr_atk,
                            // attr_def, attr_in, attr_out, attr_pow, attr_tec, so values 5, 3, 4,
                            // 2, 6, 7 give "5,3,4,2,6,7". Only the first sport of the first
                            // attribute entry is read.
                            String attack = attribute.getString("attr_atk") + "," + attribute.getString("attr_def") + "," + attribute.getString("attr_in") + "," + attribute.getString("attr_out") + "," + attribute.getString("attr_pow") + "," + attribute.getString("attr_tec");
                            friendsInfo.setFriends_attack(attack);
                        } catch (JSONException e) {
                        }
                        FriendsInfoManager.getInstance(context).insert(friendsInfo);
                    }
                } catch (JSONException e) {
                }
            } else {
                AppUtils.showToast(context, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The error toast gets an empty code and the Volley error's message.
            AppUtils.showToast(context, "", error.getMessage());
        }
    };

    public class NewsViewHolder {
        SimpleDraweeView avatar;
        ImageView logo;
        ImageView examineLogo;
        TextView titleView;
        TextView contentView;
        TextView resultView;
        LinearLayout needExamineLayout;
        LinearLayout examineLayout;
        RelativeLayout refuseButton;
        RelativeLayout passButton;

        public NewsViewHolder(View itemView) {
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.imageView_newslist_item_friends_head);
            logo = (ImageView) itemView.findViewById(R.id.imageView_newslist_item_logo);
            examineLogo = (ImageView) itemView.findViewById(R.id.imageView_newslist_item_examine_logo);
            titleView = (TextView) itemView.findViewById(R.id.textView_newslist_item_title);
            contentView = (TextView) itemView.findViewById(R.id.textView_newslist_item_content);
            resultView = (TextView) itemView.findViewById(R.id.textView_newslist_item_result);
            needExamineLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_newslist_item_need_examine_background);
            examineLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout_newslist_item_examine_background);
            refuseButton = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_newslist_item_refuse_button);
            passButton = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_newslist_item_pass_button);
        }
    }
}
