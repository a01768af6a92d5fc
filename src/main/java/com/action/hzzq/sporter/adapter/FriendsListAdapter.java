/*
 * Shows a list of users, each with an avatar, a gender icon, a name, a city and a follow button,
 * and lets the signed-in user follow or unfollow them from the row. The button runs a small state
 * machine over row indexes. A row that is not followed sends a follow request at once. A followed
 * row needs a first tap to show a cancel image, then a second tap and a dialog confirmation before
 * the unfollow request goes out. Requests are posted through RequestManager. Their listeners find
 * the row through selectedPosition, update local FriendsInfo records, change the row's status,
 * send two local broadcasts and redraw. One loading popup is shown before each request and
 * dismissed on every listener path.
 */
package com.action.hzzq.sporter.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.content.LocalBroadcastManager;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.FriendsInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.FriendsInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Held by reference, not copied. The response listeners change statuses in place, so the owner
     * of the list sees the new values.
     */
    private List<FriendsInfo> friendsList = null;

    private Context context;
    /**
     * This is the same object as context. It is kept as an Activity because the loading popup
     * needs the activity's layout inflater and window.
     */
    private Activity activity;

    /**
     * Row index that shows the cancel-follow image after a first tap on a followed row, or -1 when
     * no row has focus.
     */
    private int focusedPosition = -1;
    /**
     * Row index of the second tap on a followed row. Both branches that set it reset it to -1
     * within the same click, so it reads -1 between clicks.
     */
    private int pendingPosition = -1;
    /**
     * Row index whose follow or unfollow request is in flight. The listeners read it, so it must
     * be set before the request is posted. Only one index is kept, so the listeners act on the row
     * of the most recent request.
     */
    private int selectedPosition = -1;

    private LocalBroadcastManager broadcastManager;
    /**
     * Signed-in user, read once at construction. Its guid is sent and signed in every request and
     * stored as the owner of new local records.
     */
    private LoginUserInfo loginUser;
    /**
     * A single popup reused for every request. It is built in the constructor so it exists before
     * any click.
     */
    private LoadingPopupWindow progressDialog;

    public FriendsListAdapter(Activity context, List<FriendsInfo> friendsList) {
        this.context = context;
        this.friendsList = friendsList;
        this.inflater = LayoutInflater.from(this.context);
        this.activity = context;
        this.broadcastManager = LocalBroadcastManager.getInstance(this.context);
        loginUser = LoginUserInfoManager.getInstance(context).getLatestLogin();
        initWaitingPopup();
    }

    /**
     * Inflated without a parent root. The popup is later shown centred over the window of the
     * tapped button.
     */
    private void initWaitingPopup() {
        View popView = this.activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        progressDialog = new LoadingPopupWindow(popView, this.activity);
    }

    @Override
    public int getCount() {
        return this.friendsList.size();
    }

    @Override
    public Object getItem(int i) {
        return this.friendsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself is the id, so ids shift when the list changes.
        return i;
    }

    /**
     * All three fields are list indexes, so they point at the wrong rows once friendsList is
     * reordered or replaced. Clearing them also removes any cancel highlight on the next redraw.
     */
    public void resetSelection() {
        this.focusedPosition = -1;
        this.pendingPosition = -1;
        this.selectedPosition = -1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Declared final because the click listener below changes this row's button image
        // directly.
        final FriendsViewHolder viewHolder;
        // A recycled row keeps its holder in the view tag, so the child views are looked up only
        // once per inflated row.
        if (view == null) {
            view = this.inflater.inflate(R.layout.fra_fanslist_list_item, null);
            viewHolder = new FriendsViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FriendsViewHolder) view.getTag();
        }

        // Any sex value other than "1", including an empty one, shows the woman icon.
        if (this.friendsList.get(position).getFriends_sex().equals("1")) {
            viewHolder.genderIcon.setImageResource(R.drawable.personalpower_head_man);
        } else {
            viewHolder.genderIcon.setImageResource(R.drawable.personalpower_head_woman);
        }
        // The status picks the button image. "1" and "2" each get their own image; "0", "3" and
        // "4" share the add-follow image.
        if (this.friendsList.get(position).getFriends_status().equals("0")) { //未关注
            viewHolder.addButton.setImageResource(R.drawable.btn_add_foucs_selector);
        } else if (this.friendsList.get(position).getFriends_status().equals("1")) { //互粉
            viewHolder.addButton.setImageResource(R.drawable.btn_hufen_selector);
        } else if (this.friendsList.get(position).getFriends_status().equals("2")) { //关注
            viewHolder.addButton.setImageResource(R.drawable.btn_foucs_selector);
        } else if (this.friendsList.get(position).getFriends_status().equals("3")) { //被关注
            viewHolder.addButton.setImageResource(R.drawable.btn_add_foucs_selector);
        } else if (this.friendsList.get(position).getFriends_status().equals("4")) { //本人
            viewHolder.addButton.setImageResource(R.drawable.btn_add_foucs_selector);
        }

        viewHolder.nameView.setText(this.friendsList.get(position).getNickname());
        viewHolder.cityView.setText(this.friendsList.get(position).getFriends_city());
        viewHolder.avatarView.setImageURI(Uri.parse(this.friendsList.get(position).getLogo()));

        // This runs after the status image, so a focused row shows the cancel image instead. Rows
        // are recycled and the image is recomputed on every bind, which is how clearing
        // focusedPosition and redrawing removes the highlight.
        if (this.focusedPosition != -1 && this.focusedPosition == position) {
            viewHolder.addButton.setImageResource(R.drawable.btn_cancel_foucs_selector);
        }

        // A new listener is set on every bind so that it captures this row's current position and
        // holder, not those of the row the view last showed.
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //1-互粉状态 2-关注状态
                if (friendsList.get(position).getFriends_status().equals("1") || friendsList.get(position).getFriends_status().equals("2")) { //互粉或者关注
                    // Example: with no focus, tapping row 4 (status "2") makes row 4 focused and
                    // switches its image at once, without a redraw.
                    if (focusedPosition == -1) { //还没有选中焦点
                        focusedPosition = position;
                        viewHolder.addButton.setImageResource(R.drawable.btn_cancel_foucs_selector);
                    } else { //已经有了选中焦点
                        if (pendingPosition == -1) {
                            pendingPosition = position;
                            // Example: with row 4 focused, tapping row 4 again lands here. Both
                            // indexes are cleared so the redraw restores the status image, and the
                            // dialog then decides whether to unfollow.
                            if (focusedPosition == pendingPosition) { //等待状态
                                notifyDataSetChanged();
                                focusedPosition = -1;
                                pendingPosition = -1;
                                MessageDialogHelper dialogHelper = new MessageDialogHelper(context);
                                dialogHelper.setPositiveListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The popup is shown and selectedPosition is set before
                                        // the request, because the response listeners need that
                                        // index.
                                        progressDialog.showAtLocation(viewHolder.addButton, Gravity.CENTER, 0, 0);
                                        selectedPosition = position;
                                        // The target's user guid is sent to the server as
                                        // del_user_guid.
                                        requestUnfollow(friendsList.get(position).getFriends_user_guid());
                                        dialog.cancel();
                                    }
                                });
                                dialogHelper.show("确定取消关注？");
                            } else { //不相等
                                // Example: with row 4 focused, tapping followed row 7 moves focus
                                // to row 7. The redraw drops the cancel image from row 4 and shows
                                // it on row 7.
                                focusedPosition = position;
                                pendingPosition = -1;
                                notifyDataSetChanged();
                            }
                        }
                    }
                } else { //未关注或者被关注
                    if (friendsList.get(position).getFriends_status().equals("0") || friendsList.get(position).getFriends_status().equals("3")) {
                        //取消焦点状态
                        if (focusedPosition != -1) {
                            focusedPosition = -1;
                            notifyDataSetChanged();
                        }
                        // Follow needs no confirmation, unlike unfollow.
                        progressDialog.showAtLocation(viewHolder.addButton, Gravity.CENTER, 0, 0);
                        selectedPosition = position;
                        requestFollow(friendsList.get(position).getFriends_user_guid());
                    } else if (friendsList.get(position).getFriends_status().equals("4")) {
                        Toast.makeText(context,"无法关注自己！",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Holds the five child views of one row, looked up once when the row is inflated.
     */
    public class FriendsViewHolder {
        private SimpleDraweeView avatarView;
        private ImageView genderIcon;
        private TextView nameView;
        private TextView cityView;
        private ImageView addButton;

        public FriendsViewHolder(View view) {
            this.avatarView = (SimpleDraweeView) view.findViewById(R.id.imageView_fragment_main_friends_list_friendsHead);
            this.genderIcon = (ImageView) view.findViewById(R.id.image_fragment_main_friends_list_logo_gender);
            this.nameView = (TextView) view.findViewById(R.id.textView_fragment_main_friends_list_friendsname);
            this.cityView = (TextView) view.findViewById(R.id.textView_fragment_main_friends_list_friendscity);
            this.addButton = (ImageView) view.findViewById(R.id.imageView_fragment_main_friends_list_add);
        }
    }

    /**
     * Handles the follow result for the row at selectedPosition.
     */
    Response.Listener<JSONObject> followResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            ApiResponse response = new ApiResponse(jsonObject);
            if (response.isSuccess()) {
                try {
                    // The first element of the response data array carries the new friends_id,
                    // which becomes the local record's id.
                    String friendsId = response.getData().getJSONObject(0).getString("friends_id");
                    // Example for status "0": a record with list_type "1" and friends_type "1" is
                    // inserted, copying the profile fields from the row, and the row becomes "2".
                    if (friendsList.get(selectedPosition).getFriends_status().equals("0")) { //未关注
                        FriendsInfo friendsInfo = new FriendsInfo();
                        friendsInfo.setFriends_id(Long.parseLong(friendsId));
                        friendsInfo.setList_type("1");
                        friendsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
                        friendsInfo.setUser_guid(loginUser.getUser_guid());
                        friendsInfo.setNickname(friendsList.get(selectedPosition).getNickname());
                        friendsInfo.setLogo(friendsList.get(selectedPosition).getLogo());
                        friendsInfo.setFriends_user_guid(friendsList.get(selectedPosition).getFriends_user_guid());
                        friendsInfo.setFriends_city(friendsList.get(selectedPosition).getFriends_city());
                        friendsInfo.setFriends_sex(friendsList.get(selectedPosition).getFriends_sex());
                        friendsInfo.setFriends_age(friendsList.get(selectedPosition).getFriends_age());
                        friendsInfo.setFriends_height(friendsList.get(selectedPosition).getFriends_height());
                        friendsInfo.setFriends_weight(friendsList.get(selectedPosition).getFriends_weight());
                        friendsInfo.setFriends_tags(friendsList.get(selectedPosition).getFriends_tags());
                        friendsInfo.setFriends_level(friendsList.get(selectedPosition).getFriends_level());
                        friendsInfo.setFriends_attack(friendsList.get(selectedPosition).getFriends_attack());
                        friendsInfo.setFriends_type("1");
                        FriendsInfoManager.getInstance(context).insert(friendsInfo);
                        friendsList.get(selectedPosition).setFriends_status("2");
                    } else if (friendsList.get(selectedPosition).getFriends_status().equals("3")) { //被关注
                        FriendsInfo foucsFriends = FriendsInfoManager.getInstance(context).findByUserGuidFriendsUserGuidAndListType(loginUser.getUser_guid(),friendsList.get(selectedPosition).getFriends_user_guid(),"2");
                        if(foucsFriends != null){
                            foucsFriends.setFriends_type("2");
                            FriendsInfoManager.getInstance(context).update(foucsFriends);
                        }
                        FriendsInfo friendsInfo = new FriendsInfo();
                        friendsInfo.setFriends_id(Long.parseLong(friendsId));
                        friendsInfo.setList_type("1");
                        friendsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
                        friendsInfo.setUser_guid(loginUser.getUser_guid());
                        friendsInfo.setNickname(friendsList.get(selectedPosition).getNickname());
                        friendsInfo.setLogo(friendsList.get(selectedPosition).getLogo());
                        friendsInfo.setFriends_user_guid(friendsList.get(selectedPosition).getFriends_user_guid());
                        friendsInfo.setFriends_city(friendsList.get(selectedPosition).getFriends_city());
                        friendsInfo.setFriends_sex(friendsList.get(selectedPosition).getFriends_sex());
                        friendsInfo.setFriends_age(friendsList.get(selectedPosition).getFriends_age());
                        friendsInfo.setFriends_height(friendsList.get(selectedPosition).getFriends_height());
                        friendsInfo.setFriends_weight(friendsList.get(selectedPosition).getFriends_weight());
                        friendsInfo.setFriends_tags(friendsList.get(selectedPosition).getFriends_tags());
                        friendsInfo.setFriends_level(friendsList.get(selectedPosition).getFriends_level());
                        friendsInfo.setFriends_attack(friendsList.get(selectedPosition).getFriends_attack());
                        friendsInfo.setFriends_type("2");
                        FriendsInfoManager.getInstance(context).insert(friendsInfo);
                        friendsList.get(selectedPosition).setFriends_status("1");
                    }

                    // These two local broadcasts are sent only on a successful response that
                    // parsed without a JSON error. Receivers registered for these actions can then
                    // reload.
                    Intent intentFocus = new Intent();
                    intentFocus.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE");
                    broadcastManager.sendBroadcast(intentFocus);

                    Intent intentNotify = new Intent();
                    intentNotify.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE");
                    broadcastManager.sendBroadcast(intentNotify);

                    notifyDataSetChanged();

                } catch (JSONException e) {
                    // On a JSON error the local update, the broadcasts and the redraw are skipped,
                    // but the popup is still closed below.
                    e.printStackTrace();
                }
            } else {
                AppUtils.showToast(context, response.getErrorCode(), response.getErrorMessage());
            }
            // Runs after both success and failure, so the popup closes whatever the server
            // answered.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Shared by both requests. A transport error shows its message with an empty code and leaves
     * every row status and local record unchanged.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError VolleyError) {
            AppUtils.showToast(context, "", VolleyError.getMessage());
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Handles the unfollow result for the row at selectedPosition, reversing what a follow stored.
     */
    Response.Listener<JSONObject> unfollowResponseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            ApiResponse response = new ApiResponse(jsonObject);
            if (response.isSuccess()) {
                // The list_type "2" record for this pair, if one exists, gets friends_type "3".
                FriendsInfo foucsFriends = FriendsInfoManager.getInstance(context).findByUserGuidFriendsUserGuidAndListType(loginUser.getUser_guid(),friendsList.get(selectedPosition).getFriends_user_guid(),"2");
                if(foucsFriends != null){
                    foucsFriends.setFriends_type("3");
                    FriendsInfoManager.getInstance(context).update(foucsFriends);
                }
                // The list_type "1" record for this pair, if one exists, is deleted by its
                // friends_id.
                FriendsInfo friendsInfo = FriendsInfoManager.getInstance(context).findByUserGuidFriendsUserGuidAndListType(loginUser.getUser_guid(),friendsList.get(selectedPosition).getFriends_user_guid(),"1");
                if(friendsInfo != null){
                    FriendsInfoManager.getInstance(context).deleteByFriendsId(friendsInfo.getFriends_id());
                }
                // Status "1" becomes "3" and "2" becomes "0"; any other status is left as it is.
                if (friendsList.get(selectedPosition).getFriends_status().equals("1")) { //取消关注
                    friendsList.get(selectedPosition).setFriends_status("3");
                } else if (friendsList.get(selectedPosition).getFriends_status().equals("2")) {
                    friendsList.get(selectedPosition).setFriends_status("0");
                }
                Intent intentFocus = new Intent();
                intentFocus.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE");
                broadcastManager.sendBroadcast(intentFocus);
                Intent intentNotify = new Intent();
                intentNotify.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE");
                broadcastManager.sendBroadcast(intentNotify);
                notifyDataSetChanged();
            } else {
                AppUtils.showToast(context, response.getErrorCode(), response.getErrorMessage());
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    //关注
    private void requestFollow(String targetUserGuid) {
        // Posts a follow_user action to USER_URL. The token is computed by SignUtil from the same
        // timestamp string that is sent, together with the user guid.
        HashMap<String, String> map = new HashMap<>();
        map.put("actioncode", "follow_user");
        map.put("user_guid", this.loginUser.getUser_guid());
        map.put("target_user_guid", targetUserGuid);
        String timestamp = AppUtils.getCompactDateTime();
        map.put("timestamp", timestamp);
        String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), this.loginUser.getUser_guid());
        map.put("token", token);
        RequestManager.getInstance(this.context).postJson(map, ApiConstants.USER_URL, followResponseListener, errorListener);
    }

    //取消关注
    private void requestUnfollow(String fansId) {
        // Posts a mine_follow_delete action to MINE_URL with the same timestamp and token scheme
        // as requestFollow. The caller passes the target's user guid as fansId.
        HashMap<String, String> map = new HashMap<>();
        map.put("actioncode", "mine_follow_delete");
        map.put("user_guid", this.loginUser.getUser_guid());
        map.put("del_user_guid", fansId);
        String timestamp = AppUtils.getCompactDateTime();
        map.put("timestamp", timestamp);
        String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), this.loginUser.getUser_guid());
        map.put("token", token);
        RequestManager.getInstance(this.context).postJson(map, ApiConstants.MINE_URL, unfollowResponseListener, errorListener);
    }
}
