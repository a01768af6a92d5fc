/*
 * Shows one forum post with its comments and the users who liked it, and lets the viewer like or
 * unlike it, comment, report it, delete their own post or open the author's profile. The post
 * arrives as a serialized intent extra. The cached CirclePageInfo row for the logged-in user and
 * that forum id fills the comment and like lists first. Two signed requests to the forum endpoint
 * then replace those lists and write the fresh JSON back to the row. Each change is sent to the
 * server, mirrored into the cached row and announced by a local broadcast carrying the list
 * position passed in, so the list screen can update the same entry.
 */
package com.action.hzzq.sporter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.LikeListAdapter;
import com.action.hzzq.sporter.adapter.PostFollowAdapter;
import com.action.hzzq.sporter.adapter.PostImageAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.CirclePageInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.CirclePageManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.PostInfoManager;
import com.action.hzzq.sporter.model.AllPostInfo;
import com.action.hzzq.sporter.model.LikeInfo;
import com.action.hzzq.sporter.model.PostDiscussInfo;
import com.action.hzzq.sporter.view.HorizontalListView;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.roger.quickviewpage.ImageDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The comment and like lists are shared in place with their adapters. The Volley listeners are
 * fields, so every request of one kind reports to the same callback.
 */
public class CirclePageDetialsActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Kept so the anonymous listeners and dialogs below have a context without qualifying the
	 * outer class.
	 */
	private Activity activity;
	/**
	 * Read once in onCreate. Its guid keys every cache lookup and is signed into every request
	 * token, so this code assumes a logged-in record exists.
	 */
	private LoginUserInfo loginUser;

	private LinearLayout leftButton;
	private LinearLayout rightButton;

	private ListView listView;
	private View postHeadView;
	private View likeHeadView;
	private LinearLayout userBackgroundLayout;
	private SimpleDraweeView userImage;
	private TextView userNameText;
	private TextView postDateText;
	private TextView postContentText;
	private GridView imageGrid;
	private ImageView likeIcon;
	private HorizontalListView likeUserListView;
	private RelativeLayout likeLayout;

	private PostFollowAdapter discussAdapter;
	private LikeListAdapter likeAdapter;
	/**
	 * Handed to PostFollowAdapter and only cleared and refilled in place, never reassigned, so the
	 * adapter keeps seeing the same instance; notifyDataSetChanged must follow each refill.
	 */
	private List<PostDiscussInfo> discussList = new ArrayList<PostDiscussInfo>();
	/**
	 * Handed to LikeListAdapter under the same in-place rule as discussList.
	 */
	private List<LikeInfo> likeUserList = new ArrayList<LikeInfo>();

	private Button sendButton;
	private EditText contentEdit;

	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Opaque string from the caller; it is only echoed back in the like, comment and delete
	 * broadcasts so the receiver can find its row.
	 */
	private String position;
	private LoadingPopupWindow waitingPopup;

	private PopupWindow reportPopup;

	/**
	 * The post being shown. toggleLike mutates its like flag and count, so later broadcasts and
	 * likes use the updated values.
	 */
	private AllPostInfo postInfo;
	/**
	 * Cached row read while building the views. The listeners and toggleLike query the row again
	 * rather than reuse this reference.
	 */
	private CirclePageInfo pageInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_all_post_detials);

		activity = this;
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);

		Intent intent = getIntent();
		if (intent != null){
			// initViews dereferences postInfo straight away, so the activity must be started with
			// an "info" extra.
			postInfo = (AllPostInfo)intent.getSerializableExtra("info");
			position = intent.getStringExtra("position");
		}

		initViews();
		// Created after initViews has fired its two requests; that order is harmless because the
		// popup is only shown by deletePost, which needs a click.
		createWaitingPopup();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (waitingPopup != null && waitingPopup.isShowing()){
			waitingPopup.dismiss();
		}
		// Nulling the field makes the null checks in the delete listeners skip dismissal when a
		// response arrives after the activity is gone.
		waitingPopup = null;
	}

	private void createWaitingPopup(){
		View popView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		waitingPopup = new LoadingPopupWindow(popView,  activity);
	}

	private void initViews(){
		leftButton = (LinearLayout)findViewById(R.id.ib_allpostdetials_left);
		rightButton = (LinearLayout)findViewById(R.id.ib_allpostdetials_right);

		listView = (ListView)findViewById(R.id.listview_allpostdetials_list);

		postHeadView = getLayoutInflater().inflate(R.layout.act_all_post_detials_itemhead01, null);
		likeHeadView = getLayoutInflater().inflate(R.layout.act_all_post_detials_itemhead02, null);
		userBackgroundLayout = (LinearLayout)postHeadView.findViewById(R.id.linearLayout_post_item_head_user_background);
		userImage = (SimpleDraweeView)postHeadView.findViewById(R.id.imageView_post_item_head_userimage);
		userNameText = (TextView)postHeadView.findViewById(R.id.textView_post_item_head_username);
		postDateText = (TextView)postHeadView.findViewById(R.id.textView_post_item_head_postdate);
		postContentText = (TextView)postHeadView.findViewById(R.id.textView_post_item_head_postcontent);
		imageGrid = (GridView)postHeadView.findViewById(R.id.gridView_post_item_head_postimage);
		likeUserListView = (HorizontalListView)likeHeadView.findViewById(R.id.horizontallistview_post_item_head_likelist);
		likeLayout = (RelativeLayout)likeHeadView.findViewById(R.id.relativeLayout_post_item_head_like);
		likeIcon = (ImageView)likeHeadView.findViewById(R.id.imageView_post_item_head_like);

		sendButton = (Button)findViewById(R.id.button_allpostdetials_send);
		contentEdit = (EditText)findViewById(R.id.editText_allpostdetials_content);

		userImage.setImageURI(Uri.parse(postInfo.getUser_logo()));
		userNameText.setText(postInfo.getNick_name());
		postDateText.setText(postInfo.getForum_dtime());
		postContentText.setText(postInfo.getForum_content());
		if (postInfo.getForum_imgs().size() != 0){
			final PostImageAdapter imageAdapter = new PostImageAdapter(activity, postInfo.getForum_imgs());
			imageGrid.setAdapter(imageAdapter);
			LinearLayout.LayoutParams gridParams = (LinearLayout.LayoutParams)imageGrid.getLayoutParams();
			// Rows of three, rounded up: 4 images give 4 % 3 = 1, so 4 / 3 + 1 = 2 rows and a
			// height of 190 dp; 6 images give exactly 2 rows. The 285 dp width fits three 95 dp
			// cells.
			int imageLines = (postInfo.getForum_imgs().size() % 3 == 0)? postInfo.getForum_imgs().size() / 3 : postInfo.getForum_imgs().size() / 3 + 1;
			gridParams.height = AppUtils.dpToPx(activity, 95 * imageLines);
			gridParams.width = AppUtils.dpToPx(activity, 285);
			imageGrid.setLayoutParams(gridParams);
			imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(activity, ImageDetailActivity.class);
					// The whole image list goes along with the tapped index, so the detail screen
					// can open at that image and page through the rest.
					intent.putExtra("Forum_imgs", postInfo.getForum_imgs());
					intent.putExtra("list_position", position);
					startActivity(intent);
				}
			});
		} else {
			imageGrid.setVisibility(View.GONE);
		}
		// Both headers are added as non-selectable and before the adapter is set below, since
		// older ListView versions reject addHeaderView once an adapter is attached.
		listView.addHeaderView(postHeadView, null, false);
		listView.addHeaderView(likeHeadView, null, false);

		// May return null when no row is cached. The getters then throw inside the two try blocks,
		// which catch Exception, so a missing row or malformed JSON simply leaves a list empty
		// until the server replies.
		pageInfo = CirclePageManager.getInstance(activity).getLatestByUserAndForumId(loginUser.getUser_guid(), postInfo.getForum_id());

		try{
			if (!TextUtils.isEmpty(pageInfo.getFollow_array_all())){
				addDiscussions(new JSONArray(pageInfo.getFollow_array_all()));
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		try{
			if (!TextUtils.isEmpty(pageInfo.getLike_array())){
				addLikeUsers(new JSONArray(pageInfo.getLike_array()));
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// The adapters must exist before the requests below, because their listeners call
		// notifyDataSetChanged on them.
		discussAdapter = new PostFollowAdapter(activity, discussList);
		listView.setAdapter(discussAdapter);
		likeAdapter = new LikeListAdapter(activity, likeUserList);
		likeUserListView.setAdapter(likeAdapter);

		// The server flag is the string "1" for liked; any other value shows the unliked icon.
		if (postInfo.getIs_liked().equals("1")){
			likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
		} else {
			likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
		}

		leftButton.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		userBackgroundLayout.setOnClickListener(this);

		// Both requests run on every open, so cached lists are shown first and then replaced by
		// the responses.
		requestFollowList();
		requestLikeUsers();
	}

	@Override
	public void onClick(View v) {
		// One handler serves both the activity's own views and the clickable areas inside the two
		// list headers, dispatching on view id.
		switch (v.getId()){
			case R.id.ib_allpostdetials_left:
				finish();
				break;
			case R.id.ib_allpostdetials_right:
				showReportPopup();
				break;
			case R.id.relativeLayout_post_item_head_like:
				toggleLike();
				break;
			case R.id.button_allpostdetials_send:
				// The keyboard is hidden before validation, so it closes even when the comment is
				// rejected.
				hideSoftKeyboard();
				sendComment();
				break;
			case R.id.linearLayout_post_item_head_user_background:
				openUserProfile();
				break;
		}
	}

	private void openUserProfile(){
		// Reads the latest login again instead of the loginUser field. An empty guid is treated as
		// not logged in and brings up a dialog whose positive button opens LoginActivity.
		if (TextUtils.isEmpty(LoginUserInfoManager.getInstance(activity).getLatestLogin().getUser_guid())) {
			MessageDialogHelper dialogHelper = new MessageDialogHelper(activity);
			dialogHelper
					.setPositiveListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									activity,
									LoginActivity.class);
							startActivity(intent);
							dialog.cancel();
						}
					});
			dialogHelper
					.show(getResources()
							.getString(
									R.string.dialog_login_text));
		} else {
			// For a logged-in viewer, opens the post author's page keyed by the author's guid, not
			// the viewer's.
			Intent intent = new Intent(
					activity,
					SearchFriendsMessageActivity.class);
			intent.putExtra("user_id",
					postInfo.getUser_guid());
			activity.startActivity(intent);
		}
	}

	@SuppressLint("NewApi")
	private void showReportPopup(){
		View contentView = getLayoutInflater().inflate(R.layout.pop_report_view, null, false);
		// A 5 dp gap between the right button and the dropped-down popup.
		int offsets = AppUtils.dpToPx(activity, 5);
		int delYOffset = AppUtils.dpToPx(activity, 5);

		LinearLayout feedbackLayout = (LinearLayout)contentView.findViewById(R.id.linearLayout_reportview_feedback);
		LinearLayout cancelLayout = (LinearLayout)contentView.findViewById(R.id.linearLayout_reportview_cancel);
		LinearLayout delLayout = (LinearLayout)contentView.findViewById(R.id.linearLayout_reportview_delete);
		View delLine = contentView.findViewById(R.id.delete_line);

		// only the author of the post may delete it
		if (loginUser.getUser_guid().equals(postInfo.getUser_guid())){
			delLayout.setVisibility(View.VISIBLE);
			delLine.setVisibility(View.VISIBLE);
		} else {
			delLayout.setVisibility(View.GONE);
			delLine.setVisibility(View.GONE);
		}
		delLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes right away while the delete request is still pending;
				// deleteListener finishes the activity on success.
				deletePost();
				if (reportPopup != null && reportPopup.isShowing()){
					reportPopup.dismiss();
				}
			}
		});
		feedbackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The report text embeds the forum id, so the feedback names the post being
				// reported.
				submitFeedback("android{forum_id：" + postInfo.getForum_id() + "} 举报帖子");
				if (reportPopup != null && reportPopup.isShowing()){
					reportPopup.dismiss();
				}
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reportPopup != null && reportPopup.isShowing()){
					reportPopup.dismiss();
				}
			}
		});
		// Sized to its content; focusable so it takes input while shown.
		reportPopup = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		reportPopup.setAnimationStyle(R.style.UpdatePopupWindows);
		reportPopup.setBackgroundDrawable(new BitmapDrawable());
		reportPopup.setOutsideTouchable(false);
		reportPopup.setTouchable(true);
		reportPopup.setFocusable(true);
		reportPopup.showAsDropDown(rightButton, 0, offsets);
	}

	/**
	 * The icon, count and flag change at once, without waiting for the server; sendLikeAction only
	 * posts the request.
	 */
	private void toggleLike() {
		if (postInfo.getIs_liked().equals("1")){
			sendLikeAction("cancel",postInfo.getForum_id());
			likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise01);
			// likes_num is kept as a string and parsed for each change, e.g. "5" becomes "4" here.
			// A non-numeric value makes Integer.parseInt throw NumberFormatException.
			postInfo.setLikes_num(String.valueOf(Integer.parseInt(postInfo.getLikes_num()) - 1));
			postInfo.setIs_liked("0");

			// Fetches the current cached row so the list screen reads the new like state on its
			// next load. This assumes the row exists.
			CirclePageInfo pageInfo = CirclePageManager.getInstance(activity).getLatestByUserAndForumId(loginUser.getUser_guid(), postInfo.getForum_id());
			pageInfo.setIs_liked(postInfo.getIs_liked());
			pageInfo.setLikes_num(postInfo.getLikes_num());
			CirclePageManager.getInstance(activity).updateInfo(pageInfo);
		} else {
			sendLikeAction("likes",postInfo.getForum_id());
			likeIcon.setImageResource(R.drawable.teaminterface_calendar_icon_praise02);
			// Same arithmetic upward: "5" becomes "6".
			postInfo.setLikes_num(String.valueOf(Integer.parseInt(postInfo.getLikes_num()) + 1));
			postInfo.setIs_liked("1");

			CirclePageInfo pageInfo = CirclePageManager.getInstance(activity).getLatestByUserAndForumId(loginUser.getUser_guid(), postInfo.getForum_id());
			pageInfo.setIs_liked(postInfo.getIs_liked());
			pageInfo.setLikes_num(postInfo.getLikes_num());
			CirclePageManager.getInstance(activity).updateInfo(pageInfo);
		}
		// Sent for both branches, carrying the new flag and count together with the caller's
		// position.
		Intent intent = new Intent();
		intent.setAction("com.action.hzzq.UPDATE_ALL_POST_LIKE_ACTIVITY");
		intent.putExtra("position",position);
		intent.putExtra("is_liked", postInfo.getIs_liked());
		intent.putExtra("likes_num", postInfo.getLikes_num());
		localBroadcastManager.sendBroadcast(intent);
	}

	Response.Listener<JSONObject> followListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject responseObject) {
			ApiResponse response = new ApiResponse(responseObject);
			if (response.isSuccess()) {
				// Cleared before refilling so a refresh replaces the cached entries instead of
				// appending duplicates.
				discussList.clear();

				JSONArray data = response.getData();
				CirclePageInfo pageInfo = CirclePageManager.getInstance(activity).getLatestByUserAndForumId(loginUser.getUser_guid(), postInfo.getForum_id());
				if (pageInfo != null) { // no cached row if the post was deleted meanwhile
					// The raw array is cached so the next open can show these comments before its
					// own request returns.
					pageInfo.setFollow_array_all(data.toString());
					CirclePageManager.getInstance(activity).updateInfo(pageInfo);
				}

				addDiscussions(data);
				discussAdapter.notifyDataSetChanged();
			} else {
				showErrorMessage(response.getErrorCode(), response.getErrorMessage());
			}
		}
	};

	Response.ErrorListener followErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Transport failures carry no server code, so an empty one is passed.
			showErrorMessage("", error.getMessage());
		}
	};

	private void requestFollowList(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "forum_detail_follow");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("forum_id", postInfo.getForum_id());

		// The timestamp and the token are computed together, so the token matches the timestamp
		// sent in the same request. The same scheme is used for every request here.
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid());
		params.put("token", token);

		RequestManager.getInstance(activity).postJson(params, ApiConstants.FORUM_URL, followListener, followErrorListener);

	}

	Response.Listener<JSONObject> likeUserListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject responseObject) {
			ApiResponse response = new ApiResponse(responseObject);
			if (response.isSuccess()) {
				// Like followListener, this clears first so the fresh data replaces the cached
				// list.
				likeUserList.clear();

				JSONArray data = response.getData();

				CirclePageInfo pageInfo = CirclePageManager.getInstance(activity).getLatestByUserAndForumId(loginUser.getUser_guid(), postInfo.getForum_id());
				if (pageInfo == null) return; // the post was deleted meanwhile
				pageInfo.setLike_array(data.toString());
				CirclePageManager.getInstance(activity).updateInfo(pageInfo);

				addLikeUsers(data);
				likeAdapter.notifyDataSetChanged();
			} else {
				showErrorMessage(response.getErrorCode(), response.getErrorMessage());
			}
		}
	};

	/**
	 * Appends to likeUserList; callers clear it first when they want a replacement. A missing key
	 * makes getString throw JSONException, which stops the loop and keeps the entries parsed so
	 * far.
	 */
	private void addLikeUsers(JSONArray data){
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject infoObject = data.getJSONObject(i);
				LikeInfo info = new LikeInfo();
				info.setUser_guid(infoObject.getString("user_guid"));
				info.setUser_logo(infoObject.getString("user_logo"));
				likeUserList.add(info);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Appends to discussList under the same rules as addLikeUsers. All five keys must be present
	 * in every element for that element to be added.
	 */
	private void addDiscussions(JSONArray data){
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject infoObject = data.getJSONObject(i);
				PostDiscussInfo info = new PostDiscussInfo();
				info.setForum_follow_content(infoObject.getString("forum_follow_content"));
				info.setForum_follow_dtime(infoObject.getString("forum_follow_dtime"));
				info.setNick_name(infoObject.getString("nick_name"));
				info.setForum_follow_id(infoObject.getString("forum_follow_id"));
				info.setUser_guid(infoObject.getString("user_guid"));
				discussList.add(info);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	Response.ErrorListener likeUserErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			showErrorMessage("", error.getMessage());
		}
	};

	private void requestLikeUsers(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "forum_likes_users");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("forum_id", postInfo.getForum_id());

		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid());
		params.put("token", token);

		RequestManager.getInstance(activity).postJson(params, ApiConstants.FORUM_URL, likeUserListener, likeUserErrorListener);
	}

	Response.Listener<JSONObject> likeActionListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject responseObject) {
			ApiResponse response = new ApiResponse(responseObject);
			if (response.isSuccess()) {
				// Once the server accepts a like or cancel, the liker list is fetched again so the
				// avatar row gains or loses the current user.
				requestLikeUsers();
			} else {
				showErrorMessage(response.getErrorCode(), response.getErrorMessage());
			}
		}
	};

	Response.ErrorListener likeActionErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			showErrorMessage("", error.getMessage());
		}
	};

	/**
	 * action is "likes" or "cancel", as chosen by toggleLike from the current flag.
	 */
	private void sendLikeAction(String action,String forum_id){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "forum_likes");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("forum_id", forum_id);
		params.put("todo", action);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid());
		params.put("token", token);

		RequestManager.getInstance(activity).postJson(params, ApiConstants.FORUM_URL, likeActionListener, likeActionErrorListener);
	}

	/**
	 * Shared between sendComment and commentListener. The per-request wrapper in sendComment
	 * writes its own text back into this field just before delegating, so the text appended always
	 * belongs to the response being handled.
	 */
	private String commentContent = "";
	Response.Listener<JSONObject> commentListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject responseObject) {
			ApiResponse response = new ApiResponse(responseObject);
			if (response.isSuccess()) {
				try {
					PostDiscussInfo info = new PostDiscussInfo();
					JSONArray data = response.getData();
					// Only the new comment's id comes from the server, taken from the first
					// element of data. The rest is built locally, with the device's current time
					// as the comment time.
					info.setForum_follow_id(data.getJSONObject(0).getString("forum_follow_id"));
					info.setForum_follow_content(commentContent);
					info.setForum_follow_dtime(AppUtils.getCurrentDateTime());
					info.setNick_name(loginUser.getNickname());
					info.setUser_guid(loginUser.getUser_guid());

					Gson gson = new Gson();
					// The comment is serialized with Gson and spliced into the cached array
					// string, which addDiscussions then parses back.
					String allDiscussInfo = gson.toJson(info);

					CirclePageInfo pageInfo = CirclePageManager.getInstance(activity).getLatestByUserAndForumId(loginUser.getUser_guid(), postInfo.getForum_id());
					// An empty or "[]" cache becomes a one-element array holding just the new
					// comment.
					if (TextUtils.isEmpty(pageInfo.getFollow_array_all()) || pageInfo.getFollow_array_all().equals("[]")) {
						pageInfo.setFollow_array_all("[" + allDiscussInfo + "]");
					} else {
						// append the new comment before the array's closing bracket
						String followArray = pageInfo.getFollow_array_all();
						int arrayEnd = followArray.lastIndexOf("]");
						// Example: "[{a}]" has its last "]" at index 4, giving "[{a}" + "," +
						// "{new}" + "]". When there is no "]" at all, the new object and a closing
						// bracket are appended to the whole string.
						pageInfo.setFollow_array_all((arrayEnd < 0 ? followArray : followArray.substring(0, arrayEnd) + ",") + allDiscussInfo + "]");
					}

					// The list is rebuilt from the merged cache string so its order matches the
					// cache, with the new comment last.
					discussList.clear();
					addDiscussions(new JSONArray(pageInfo.getFollow_array_all()));
					discussAdapter.notifyDataSetChanged();

					// The comment count is the size of the list after the rebuild: three cached
					// comments plus the new one store "4".
					pageInfo.setForum_follows_num(String.valueOf(discussList.size()));
					CirclePageManager.getInstance(activity).updateInfo(pageInfo);

					// Gives the list screen the position, the new count and the comment itself, so
					// it can update that row without reloading.
					Intent intent = new Intent();
					intent.setAction("com.action.hzzq.UPDATE_ALL_POST_DISCUSS_ACTIVITY");
					intent.putExtra("position", position);
					intent.putExtra("forum_follows_num", pageInfo.getForum_follows_num());
					intent.putExtra("info", info);
					localBroadcastManager.sendBroadcast(intent);

					Toast.makeText(activity, R.string.tip_comments_success, Toast.LENGTH_LONG).show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showErrorMessage(response.getErrorCode(), response.getErrorMessage());
			}
		}
	};

	Response.ErrorListener commentErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			showErrorMessage("", error.getMessage());
		}
	};

	private void sendComment(){
		commentContent = contentEdit.getText().toString();
		// Empty input and input over 150 characters are rejected with a toast, and the text stays
		// in the field for editing.
		if (TextUtils.isEmpty(commentContent)){
			Toast.makeText(activity, R.string.tip_post_commont_cannot_be_empty, Toast.LENGTH_LONG).show();
		} else if (commentContent.length() > 150){
			Toast.makeText(activity, R.string.tip_post_content_cannot_be_long, Toast.LENGTH_LONG).show();
		} else {
			// The field is cleared only after validation passes, just before the request is sent.
			contentEdit.setText("");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("actioncode", "forum_follow_new");
			params.put("user_guid", loginUser.getUser_guid());
			params.put("forum_id", postInfo.getForum_id());
			params.put("follow_content", commentContent);
			String timestamp = AppUtils.getCompactDateTime();
			params.put("timestamp", timestamp);
			String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid());
			params.put("token", token);

			// Captured per request, because commentContent can be overwritten by a later send
			// before this response arrives.
			final String sentContent = commentContent;
			RequestManager.getInstance(activity).postJson(params, ApiConstants.FORUM_URL, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject responseObject) {
					commentContent = sentContent;
					commentListener.onResponse(responseObject);
				}
			}, commentErrorListener);
		}
	}

	private void deletePost(){
		// Shown centered over the window while the request is pending; both delete listeners
		// dismiss it before doing anything else.
		waitingPopup.showAtLocation(rightButton, Gravity.CENTER, 0, 0);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "forum_delete");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("forum_id", postInfo.getForum_id());
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid());
		params.put("token", token);

		RequestManager.getInstance(activity).postJson(params, ApiConstants.FORUM_URL, deleteListener, deleteErrorListener);
	}

	Response.Listener<JSONObject> deleteListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject responseObject) {
			ApiResponse response = new ApiResponse(responseObject);
			if (waitingPopup != null && waitingPopup.isShowing()){
				waitingPopup.dismiss();
			}
			if (response.isSuccess()) {
				Intent intent = new Intent();
				// Broadcast before finishing so the list screen can drop the row at the caller's
				// position.
				intent.setAction("com.action.hzzq.DELETE_POST");
				intent.putExtra("position",position);
				localBroadcastManager.sendBroadcast(intent);

				// forum_type "1" maps to the "team" cache and any other value to "activity". The
				// post is removed from both local stores before the screen closes.
				PostInfoManager.getInstance(activity).deleteByForumId(loginUser.getUser_guid(), "1".equals(postInfo.getForum_type()) ? "team" : "activity", postInfo.getForum_id());
				CirclePageManager.getInstance(activity).deleteByUserAndForumId(loginUser.getUser_guid(),postInfo.getForum_id());
				finish();
			} else {
				// Delete failures are shown with AppUtils.showToast rather than showErrorMessage,
				// and the activity stays open.
				AppUtils.showToast(activity, response.getErrorCode(), response.getErrorMessage());
			}
		}
	};

	Response.ErrorListener deleteErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (waitingPopup != null && waitingPopup.isShowing()){
				waitingPopup.dismiss();
			}
			AppUtils.showToast(activity, "", error.getMessage());
		}
	};

	/**
	 * Reports go to the settings endpoint as general feedback with an empty feedback_type, not to
	 * the forum endpoint.
	 */
	private void submitFeedback(String message){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "feedback");
		params.put("user_guid", loginUser.getUser_guid());
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid());
		params.put("token", token);
		params.put("feedback_content", message);
		params.put("feedback_type", "");

		RequestManager.getInstance(activity).postJson(params, ApiConstants.SETTING_URL, reportListener, reportErrorListener);
	}

	Response.Listener<JSONObject> reportListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject responseObject) {
			ApiResponse response = new ApiResponse(responseObject);
			if (response.isSuccess()) {
				// A successful report only shows a toast; the post stays on screen.
				Toast.makeText(activity, R.string.tip_report_successfully, Toast.LENGTH_LONG).show();
			} else {
				showErrorMessage(response.getErrorCode(), response.getErrorMessage());
			}
		}
	};

	Response.ErrorListener reportErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showErrorMessage("", error.getMessage());
		}
	};
}
