/*
 * Backs a list of followed users held in a FriendsInfo list, drawing each row and handling a
 * two-tap unfollow. getView fills recycled rows through FocusViewHolder and picks the
 * follow-button image from friends_type. The row in selectedPosition gets a cancel image instead.
 * The click listener moves selectedPosition and pendingPosition so that a second tap on the same
 * row opens a confirmation dialog. Confirming stores the row in clickedPosition and calls
 * unfollowUser. The Volley success listener then reads clickedPosition to update the local friend
 * store, remove the row, and either redraw or broadcast a list refresh.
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

import org.json.JSONObject;

public class FocusListAdapter extends BaseAdapter {
    /**
     * Holds the caller's list reference; the success listener removes rows from this same list, so
     * getCount and getView see the removal.
     */
    private List<FriendsInfo> focusList = null;
    private Context context;
    private Activity activity;
    /**
     * Built once in the constructor and shown only while an unfollow request is in flight; both
     * Volley listeners dismiss it.
     */
    private LoadingPopupWindow waitingDialog;
    private LayoutInflater inflater;

    private LocalBroadcastManager broadcastManager;
    /**
     * Captured once at construction; every request sends and signs with this user's guid, so a
     * later change of login is not seen by this adapter.
     */
    private LoginUserInfo loginUser;

    /**
     * Row whose follow button currently shows the cancel image; -1 means no row is armed.
     */
    private int selectedPosition = -1;// 初始值为-1
    /**
     * Set only inside the click handler and reset to -1 on both branches there, so it is -1 again
     * whenever the next tap arrives.
     */
    private int pendingPosition = -1;
    /**
     * Row confirmed for unfollowing; written just before unfollowUser and read by successListener
     * to find the row once the reply arrives.
     */
    private int clickedPosition = -1;

    public FocusListAdapter(Activity activity, List<FriendsInfo> friends) {
        this.context = activity;
        this.focusList = friends;
        this.inflater = LayoutInflater.from(context);
        this.activity = activity;
        this.broadcastManager = LocalBroadcastManager.getInstance(context);
        this.loginUser = LoginUserInfoManager.getInstance(context).getLatestLogin();
        // Only builds the loading popup; nothing is shown until an unfollow is confirmed.
        showWaitingDialog();
    }

    private void showWaitingDialog() {
        View popupWindow_view = activity.getLayoutInflater().inflate(
                R.layout.pop_waitting_for, null, false);

        waitingDialog = new LoadingPopupWindow(popupWindow_view, activity);
    }

    @Override
    public int getCount() {
        return focusList.size();
    }

    @Override
    public Object getItem(int position) {
        return focusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when a row is removed after an unfollow.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FocusViewHolder focusViewHolder;
        // Recycled rows carry their FocusViewHolder as a tag, so the findViewById lookups run once
        // per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fra_focuslist_list_item, null);
            focusViewHolder = new FocusViewHolder(convertView);
            convertView.setTag(focusViewHolder);
        } else {
            focusViewHolder = (FocusViewHolder) convertView.getTag();
        }

        // Any sex value other than "1" gets the woman icon.
        if (focusList.get(position).getFriends_sex().equals("1")) {
            focusViewHolder.genderIcon
                    .setImageResource(R.drawable.personalpower_head_man);
        } else {
            focusViewHolder.genderIcon
                    .setImageResource(R.drawable.personalpower_head_woman);
        }

        focusViewHolder.nameText.setText(focusList.get(position).getNickname());
        focusViewHolder.cityText.setText(focusList.get(position)
                .getFriends_city());
        focusViewHolder.avatar.setImageURI(Uri.parse(focusList.get(position).getLogo()));

        // The button image follows friends_type; these checks run before the selection check so
        // that the cancel image below can replace them.
        if (focusList.get(position).getFriends_type().equals("1")) {
            focusViewHolder.followButton
                    .setImageResource(R.drawable.btn_foucs_selector);
        } else if (focusList.get(position).getFriends_type().equals("2")) {
            focusViewHolder.followButton
                    .setImageResource(R.drawable.btn_hufen_selector);
        } else if (focusList.get(position).getFriends_type().equals("3")) {
            focusViewHolder.followButton
                    .setImageResource(R.drawable.btn_add_foucs_selector);
        }

        // Overrides the type image for the armed row, so a recycled view redrawn after
        // notifyDataSetChanged shows cancel only where selectedPosition points.
        if (selectedPosition != -1 && selectedPosition == position) {
            focusViewHolder.followButton
                    .setImageResource(R.drawable.btn_cancel_foucs_selector);
        }

        // A new listener is attached on every bind, capturing this row's position and holder.
        focusViewHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // first tap shows the cancel button, a second tap on the same item asks for confirmation
                if (selectedPosition == -1) {
                    selectedPosition = position;
                    focusViewHolder.followButton
                            .setImageResource(R.drawable.btn_cancel_foucs_selector);
                } else {
                    // pendingPosition is always -1 at this point, so this block runs on every tap
                    // after the first.
                    if (pendingPosition == -1) {
                        pendingPosition = position;

                        // Example: tapping row 2 arms it (selected 2); tapping row 5 goes to the
                        // else branch and moves the arm to 5; tapping row 5 again matches here and
                        // opens the dialog.
                        if (selectedPosition == pendingPosition) {
                            // The list redraws on a later layout pass, after both markers below
                            // are reset, so the row goes back to its type image while the dialog
                            // is up.
                            notifyDataSetChanged();
                            selectedPosition = -1;
                            pendingPosition = -1;

                            MessageDialogHelper messageDialogHelper = new MessageDialogHelper(
                                    context);
                            messageDialogHelper
                                    .setPositiveListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            // Shows the loading popup centered, then records the
                                            // row before sending, because the reply handler has no
                                            // other way to know which row was confirmed.
                                            waitingDialog.showAtLocation(focusViewHolder.followButton, Gravity.CENTER, 0, 0);
                                            clickedPosition = position;
                                            unfollowUser(focusList.get(position).getFriends_user_guid());
                                            dialog.cancel();
                                        }
                                    });
                            messageDialogHelper.show("确定取消关注？");
                        } else {
                            // A tap on a different row moves the arm there; the redraw clears the
                            // cancel image from the old row and draws it on the new one.
                            selectedPosition = position;
                            pendingPosition = -1;
                            notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Builds the delete request; the token is derived from the same timestamp sent in the params
     * and then combined with the login user's guid, so both carry one timestamp value.
     */
    private void unfollowUser(String userGuid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("actioncode", "mine_follow_delete");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("del_user_guid", userGuid);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String sign = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(sign, loginUser.getUser_guid());
        params.put("token", token);
        // The reply arrives asynchronously on successListener or errorListener, and both of them
        // close the popup.
        RequestManager.getInstance(context).postJson(params, ApiConstants.MINE_URL, successListener, errorListener);
    }

    /**
     * Handles the delete reply; relies on clickedPosition still pointing at the confirmed row.
     */
    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                // For a friend of type "2", the matching record with list type "2" is switched to
                // type "3", and a broadcast asks the fans list to update.
                if (focusList.get(clickedPosition).getFriends_type().equals("2")) {
                    FriendsInfo friendsInfo = FriendsInfoManager.getInstance(context).findByUserGuidFriendsUserGuidAndListType(
                            loginUser.getUser_guid(),
                            focusList.get(clickedPosition).getFriends_user_guid(), "2");

                    if (friendsInfo != null) {
                        friendsInfo.setFriends_type("3");
                        FriendsInfoManager.getInstance(context).update(friendsInfo);

                        Intent intent = new Intent();
                        intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE");
                        broadcastManager.sendBroadcast(intent);
                    }
                }

                // The local record is deleted before the row is removed, because this lookup reads
                // friends_id from the row at clickedPosition.
                FriendsInfoManager.getInstance(context).deleteByUserGuidAndFriendsId(loginUser.getUser_guid(),
                        focusList.get(clickedPosition).getFriends_id()); // 删除取消关注人的信息
                focusList.remove(clickedPosition);

                // An emptied list is not redrawn here; a broadcast with the focus-list update
                // action is sent instead.
                if (focusList.size() != 0){
                    notifyDataSetChanged();
                }else{
                    Intent intent = new Intent();
                    intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE");
                    broadcastManager.sendBroadcast(intent);
                }
            } else {
                // On a server-side failure the list and the local store are left unchanged.
                AppUtils.showToast(context, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }

            // Runs for both success and failure, so the popup is closed after any server reply.
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
    };

    /**
     * Network or Volley failure: shows the error message with an empty code and closes the popup;
     * the selection markers are already -1 from the click handler.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            AppUtils.showToast(context, "", error.getMessage());

            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
    };

    /**
     * Caches the row's child views; the click listeners capture the holder so they can change the
     * button image without another lookup.
     */
    public class FocusViewHolder {
        private SimpleDraweeView avatar;
        private ImageView genderIcon;
        private ImageView followButton;
        private TextView nameText;
        private TextView cityText;

        public FocusViewHolder(View root) {
            avatar = (SimpleDraweeView) root.findViewById(R.id.imageView_fragment_main_friends_list_friendsHead);
            genderIcon = (ImageView) root.findViewById(R.id.image_fragment_main_friends_list_logo_gender);
            nameText = (TextView) root.findViewById(R.id.textView_fragment_main_friends_list_friendsname);
            cityText = (TextView) root.findViewById(R.id.textView_fragment_main_friends_list_friendscity);
            followButton = (ImageView) root.findViewById(R.id.imageView_fragment_main_friends_list_add);
        }
    }
}
