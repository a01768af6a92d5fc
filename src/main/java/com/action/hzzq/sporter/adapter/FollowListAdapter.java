/*
 * Backs a list of FriendsInfo rows with a follow button whose behaviour depends on friends_type.
 * Rows of type "2" use a two-tap arm-then-confirm flow that unfollows. A tap on a type "3" row
 * clears any armed row and sends a follow request straight away. Both requests record the row in
 * clickedPosition and show a shared loading popup. Their success listeners rewrite the row's type,
 * delete or insert records through FriendsInfoManager, broadcast a refresh for the focus list and
 * redraw. Rows stay in the list after either action; only their type and button image change.
 */
package com.action.hzzq.sporter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.manager.FriendsInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.FriendsInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list reference; the success listeners change friends_type on its entries
     * in place.
     */
    private List<FriendsInfo> friends = null;
    private Context context;
    private Activity activity;
    private LoadingPopupWindow waitingDialog;
    private LayoutInflater inflater;
    private LocalBroadcastManager broadcastManager;
    /**
     * Captured once at construction; both requests send and sign with this user's guid.
     */
    private LoginUserInfo loginUser;
    /**
     * Row whose follow button currently shows the cancel image; -1 means no row is armed.
     */
    private int selectedPosition = -1;// 初始值为-1
    /**
     * Reset to -1 on both branches of the confirm step, so it is -1 whenever a new tap arrives.
     */
    private int pendingPosition = -1;
    /**
     * Row of the request in flight, set just before followUser or unfollowUser and read by the
     * matching success listener.
     */
    private int clickedPosition = -1;

    public FollowListAdapter(Activity activity, List<FriendsInfo> friends) {
        this.context = activity;
        this.friends = friends;
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        this.loginUser = LoginUserInfoManager.getInstance(context).getLatestLogin();
        // Only builds the loading popup; it is shown when a follow or confirmed unfollow starts.
        showWaitingDialog();
    }

    private void showWaitingDialog() {
        View popupWindow_view = activity.getLayoutInflater().inflate(
                R.layout.pop_waitting_for, null, false);

        waitingDialog = new LoadingPopupWindow(popupWindow_view, activity);
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FollowViewHolder followViewHolder;
        if (convertView == null) {
            // Recycled rows carry their FollowViewHolder as a tag, so the view lookups run once
            // per inflated row.
            convertView = inflater.inflate(R.layout.fra_fanslist_list_item, null);
            followViewHolder = new FollowViewHolder(convertView);
            convertView.setTag(followViewHolder);
        } else {
            followViewHolder = (FollowViewHolder) convertView.getTag();
        }

        // Any sex value other than "1" gets the woman icon.
        if (friends.get(position).getFriends_sex().equals("1")) {
            followViewHolder.genderIcon
                    .setImageResource(R.drawable.personalpower_head_man);
        } else {
            followViewHolder.genderIcon
                    .setImageResource(R.drawable.personalpower_head_woman);
        }

        followViewHolder.nameText.setText(friends.get(position).getNickname());
        followViewHolder.cityText
                .setText(friends.get(position).getFriends_city());
        followViewHolder.avatar.setImageURI(Uri.parse(friends.get(position).getLogo()));

        // The button image follows friends_type and is set before the selection check, so the
        // cancel image below can replace it.
        if (friends.get(position).getFriends_type().equals("1")) {
            followViewHolder.followButton
                    .setImageResource(R.drawable.btn_foucs_selector);
        } else if (friends.get(position).getFriends_type().equals("2")) {
            followViewHolder.followButton
                    .setImageResource(R.drawable.btn_hufen_selector);
        } else if (friends.get(position).getFriends_type().equals("3")) {
            followViewHolder.followButton
                    .setImageResource(R.drawable.btn_add_foucs_selector);
        }

        // Overrides the type image for the armed row, so after a redraw only the row in
        // selectedPosition shows cancel.
        if (selectedPosition != -1 && selectedPosition == position) {
            followViewHolder.followButton
                    .setImageResource(R.drawable.btn_cancel_foucs_selector);
        }

        // A new listener is attached on every bind, capturing this row's position and holder.
        followViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only types "2" and "3" react to taps; any other type falls through both branches
                // and does nothing.
                if (friends.get(position).getFriends_type().equals("2")) {
                    // first tap shows the cancel button, a second tap on the same item asks for confirmation
                    if (selectedPosition == -1) {
                        selectedPosition = position;
                        followViewHolder.followButton
                                .setImageResource(R.drawable.btn_cancel_foucs_selector);
                    } else {
                        // pendingPosition is always -1 here, so this block runs on every tap after
                        // the first.
                        if (pendingPosition == -1) {
                            pendingPosition = position;

                            // Example: tapping row 1 arms it; tapping row 4 moves the arm to 4
                            // through the else branch; tapping row 4 again matches here and opens
                            // the dialog.
                            if (selectedPosition == pendingPosition) {
                                // The list redraws on a later layout pass, after both markers are
                                // reset, so the row returns to its type image while the dialog is
                                // open.
                                notifyDataSetChanged();
                                selectedPosition = -1;
                                pendingPosition = -1;

                                MessageDialogHelper messageDialogHelper = new MessageDialogHelper(
                                        context);
                                messageDialogHelper
                                        .setPositiveListener(new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Shows the loading popup and records the row before
                                                // sending, since unfollowSuccessListener finds the
                                                // row only through clickedPosition.
                                                waitingDialog.showAtLocation(followViewHolder.followButton, Gravity.CENTER, 0, 0);
                                                clickedPosition = position;
                                                unfollowUser(friends.get(position).getFriends_user_guid());
                                                dialog.cancel();
                                            }
                                        });
                                messageDialogHelper.show("确定取消关注？");
                            } else {
                                // A tap on a different type "2" row moves the arm there; the
                                // redraw moves the cancel image with it.
                                selectedPosition = position;
                                pendingPosition = -1;
                                notifyDataSetChanged();
                            }
                        }
                    }
                } else if (friends.get(position).getFriends_type().equals("3")) {
                    // Following drops any armed row first, so no cancel image is left on another
                    // row while this request runs.
                    if (selectedPosition != -1) {
                        selectedPosition = -1;
                        notifyDataSetChanged();
                    }
                    // Unlike the unfollow path, there is no confirmation step here.
                    waitingDialog.showAtLocation(followViewHolder.followButton, Gravity.CENTER, 0, 0);
                    clickedPosition = position;
                    followUser(friends.get(position).getFriends_user_guid());
                }
            }
        });

        return convertView;
    }

    /**
     * Builds the follow request for USER_URL, signed the same way as unfollowUser: the token comes
     * from this call's timestamp and the login user's guid.
     */
    private void followUser(String safe_user_guid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("actioncode", "follow_user");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("target_user_guid", safe_user_guid);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String sign = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(sign, loginUser.getUser_guid());
        params.put("token", token);
        // The reply goes to followSuccessListener, while failures go to the shared errorListener.
        RequestManager.getInstance(context).postJson(params, ApiConstants.USER_URL, followSuccessListener, errorListener);
    }

    /**
     * Handles the follow reply; relies on clickedPosition still pointing at the tapped row.
     */
    Response.Listener<JSONObject> followSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                try {
                    // The server returns the new friends_id in the first data element; it becomes
                    // the id of the inserted record. If this read fails, control jumps to the
                    // catch before any change is made.
                    String friend_id = apiResponse.getData().getJSONObject(0)
                            .getString("friends_id");

                    // The row flips to type "2" and is saved, so the redraw below shows the type
                    // "2" image and a later tap unfollows.
                    friends.get(clickedPosition).setFriends_type("2"); // 改变关注状态
                    // 更新粉丝里的对应状态
                    FriendsInfoManager.getInstance(context).update(friends.get(clickedPosition));

                    // 写入到关注表里
                    FriendsInfo friendsInfo = new FriendsInfo();
                    // Profile fields for the new record are copied from the stored record with
                    // this row's friends_id, which is looked up after the update above.
                    FriendsInfo fansFriendsInfo = FriendsInfoManager.getInstance(context)
                            .findByUserGuidAndFriendsId(loginUser.getUser_guid(),
                                    friends.get(clickedPosition).getFriends_id());
                    friendsInfo.setFriends_id(Long.parseLong(friend_id));
                    // The new record goes into list type "1" under the login user, with tags,
                    // level and attack set to fixed starting values rather than copied.
                    friendsInfo.setList_type("1");
                    friendsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
                    friendsInfo.setUser_guid(loginUser.getUser_guid());
                    friendsInfo.setNickname(fansFriendsInfo.getNickname());
                    friendsInfo.setLogo(fansFriendsInfo.getLogo());
                    friendsInfo.setFriends_user_guid(fansFriendsInfo
                            .getFriends_user_guid());
                    friendsInfo.setFriends_city(fansFriendsInfo
                            .getFriends_city());
                    friendsInfo.setFriends_sex(fansFriendsInfo.getFriends_sex());
                    friendsInfo.setFriends_age(fansFriendsInfo.getFriends_age());
                    friendsInfo.setFriends_height(fansFriendsInfo
                            .getFriends_height());
                    friendsInfo.setFriends_weight(fansFriendsInfo
                            .getFriends_weight());
                    friendsInfo.setFriends_tags("");
                    friendsInfo.setFriends_level("1");
                    friendsInfo.setFriends_attack("0,0,0,0,0,0");
                    friendsInfo.setFriends_type(fansFriendsInfo
                            .getFriends_type());
                    // Inserted before the broadcast, so a list that reloads on the broadcast can
                    // see the new record.
                    FriendsInfoManager.getInstance(context).insert(friendsInfo);

                    Intent intent = new Intent();
                    intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE");
                    broadcastManager.sendBroadcast(intent);

                    notifyDataSetChanged();

                } catch (JSONException e) {
                    // Only the data read above throws JSONException, so in that case the row and
                    // the store are left as they were, and the popup is still closed below.
                    e.printStackTrace();
                }
            } else {
                AppUtils.showToast(context, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }

            // Runs for both success and failure, so the popup is closed after any server reply.
            if (waitingDialog != null && waitingDialog.isShowing()){
                waitingDialog.dismiss();
            }
        }
    };

    /**
     * Shared by both requests: shows the error message with an empty code and closes the popup,
     * leaving the row's type unchanged.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            AppUtils.showToast(context, "", error.getMessage());

            if (waitingDialog != null && waitingDialog.isShowing()){
                waitingDialog.dismiss();
            }
        }
    };

    /**
     * Uses the same parameters and signing as FocusListAdapter.unfollowUser, but the reply goes to
     * unfollowSuccessListener.
     */
    private void unfollowUser(String safe_user_guid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("actioncode", "mine_follow_delete");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("del_user_guid", safe_user_guid);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String sign = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(sign, loginUser.getUser_guid());
        params.put("token", token);
        RequestManager.getInstance(context).postJson(params, ApiConstants.MINE_URL, unfollowSuccessListener, errorListener);
    }

    /**
     * Handles the unfollow reply; relies on clickedPosition still pointing at the confirmed row.
     */
    Response.Listener<JSONObject> unfollowSuccessListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                // The row flips to type "3" and is saved, so it shows the add image and its next
                // tap follows again.
                friends.get(clickedPosition).setFriends_type("3"); //改变关注状态
                FriendsInfoManager.getInstance(context).update(friends.get(clickedPosition));

                // Looks up the matching list type "1" record by friend guid; only if one exists is
                // it deleted and the focus list asked to update.
                FriendsInfo friendsInfo = FriendsInfoManager.getInstance(context).findByUserGuidFriendsUserGuidAndListType(
                        loginUser.getUser_guid(), friends.get(clickedPosition).getFriends_user_guid(), "1");

                if (friendsInfo != null) {
                    FriendsInfoManager.getInstance(context).deleteByFriendsId(friendsInfo.getFriends_id());

                    Intent intent = new Intent();
                    intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE");
                    broadcastManager.sendBroadcast(intent);
                }

                // The row stays in the list; the redraw picks up its new type.
                notifyDataSetChanged();
            } else {
                // On a server-side failure the row keeps type "2" and nothing is deleted.
                AppUtils.showToast(context, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }

            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
    };

    /**
     * Caches the row's child views; the click listeners capture the holder so they can change the
     * button image directly.
     */
    public class FollowViewHolder {
        private SimpleDraweeView avatar;
        private ImageView genderIcon;
        private ImageView followButton;
        private TextView nameText;
        private TextView cityText;

        public FollowViewHolder(View root) {
            avatar = (SimpleDraweeView) root.findViewById(R.id.imageView_fragment_main_friends_list_friendsHead);
            genderIcon = (ImageView) root.findViewById(R.id.image_fragment_main_friends_list_logo_gender);
            nameText = (TextView) root.findViewById(R.id.textView_fragment_main_friends_list_friendsname);
            cityText = (TextView) root.findViewById(R.id.textView_fragment_main_friends_list_friendscity);
            followButton = (ImageView) root.findViewById(R.id.imageView_fragment_main_friends_list_add);
        }
    }
}
