/*
 * Shows one team's profile and lets the user join, quit or dissolve the team. Fields are first
 * filled from intent extras and drawn, then replaced by a signed team_detail request; its raw
 * reply is cached in browsing history, written to the local teams row and drawn again. Clicks
 * either open other screens with the team id and the membership flags, or send join, quit or
 * dissolve requests signed with a timestamp-based token. A local broadcast receiver reloads name,
 * city and logo from the teams row. If anything changed, onDestroy sends a global broadcast naming
 * the team.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.TeamMembersAvatarAdapter;
import com.action.hzzq.sporter.alphabeticalorder.CharacterParser;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.BrowsingHistoryManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.TeamsManager;
import com.action.hzzq.sporter.greendao.BrowsingHistoryInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.TeamsInfo;
import com.action.hzzq.sporter.model.TeamMenbersInfo;
import com.action.hzzq.sporter.view.GrapeGridView;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.roger.quickviewpage.ImageDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球队信息
 *
 */
public class TeamsMessageActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout backLayout;
	
	// 球队信息控件----------------
	private TextView teamNameView;//球队名称
	private TextView typeNameView;//体育种类
	private TextView addressView;//城市
	private TextView numberView;//球员数量
	private SimpleDraweeView teamImage;
	
	private LinearLayout membersLayout;// 球员布局
	private LinearLayout joinLayout;// 加入球队布局
	private LinearLayout boardLayout;// 公告布局
	private LinearLayout scheduleLayout;// 赛程布局
	private LinearLayout detailLayout;// 详情布局
	private LinearLayout pkLayout;//约战布局
	private LinearLayout reportLayout;//球队报表布局
	
	/**解散球队*/
	private Button dissolutionButton;
	
	/**
	 * Holds this activity so anonymous listeners, where this means the listener, can pass it as a
	 * Context.
	 */
	private Activity activity;
	
	/**
	 * The team state below starts as intent extras and is overwritten by a successful team_detail
	 * reply; views, the local row and child screens all read these fields.
	 */
	private String teamId;
	private String creatorGuid;
	private String city;
	private String logo;
	private String teamName;
	private String sportName;
	/**
	 * isCreator and isMembers are compared with the string "1"; any other value counts as not
	 * creator or not member.
	 */
	private String isCreator;
	private String isMembers;
	private String membersCount;
	/**
	 * Members as JSON array text; refreshViews parses it into members each time it runs.
	 */
	private String membersJson;
	private String needCheck;
	private String intro;
	private String reportUrl;
	
	private GrapeGridView membersGrid;
	private LinearLayout membersShowLayout;
	private TeamMembersAvatarAdapter adapter;
	/**
	 * The adapter is given this same list, so parseMembers clears and refills it in place rather
	 * than replacing it, and notifyDataSetChanged then redraws the grid.
	 */
	private List<TeamMenbersInfo> members = new ArrayList<TeamMenbersInfo>();
	private RelativeLayout loadingLayout;
	
	/**
	 * Set by the update receiver and by a successful quit or dissolve; onDestroy reads it to
	 * decide whether to broadcast.
	 */
	private boolean dataChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_teams_message);
		activity = this;
		// Must be loaded before requestTeamDetail and the receiver, which both read the user guid
		// from it.
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		Intent aIntent = getIntent();
		if (aIntent != null) {
			teamId = aIntent.getStringExtra("team_id");
			creatorGuid = aIntent.getStringExtra("team_creator_guid");
			city = aIntent.getStringExtra("team_city");
			logo = aIntent.getStringExtra("team_logo");
			teamName = aIntent.getStringExtra("team_name");
			sportName = aIntent.getStringExtra("team_sport_name");
			isCreator = aIntent.getStringExtra("is_creator");
			isMembers = aIntent.getStringExtra("is_members");
			membersCount = aIntent.getStringExtra("team_members_count");
			membersJson = aIntent.getStringExtra("team_members");
			intro = aIntent.getStringExtra("team_intro");
			needCheck = aIntent.getStringExtra("team_is_need2check");
			reportUrl = aIntent.getStringExtra("team_report_url");
		}
		
		// Registered on the local manager, so only broadcasts sent inside this app reach it;
		// onDestroy unregisters it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.hzzq.UPDATE_TEAMS_MESSAGE_ACTIVITY");
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		localBroadcastManager.registerReceiver(updateReceiver, filter);
		
		// bindViews must run first because it creates the views and the adapter that refreshViews
		// uses; refreshViews shows the extras at once, and requestTeamDetail later replaces them
		// with server data.
		bindViews();
		refreshViews();
		requestTeamDetail();
		
		// The waiting popup is only used by quit and dissolve, which need a click and a dialog
		// confirmation, so creating it after the request is sent still leaves it ready in time.
		initWaitingDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This uses the global sendBroadcast, not localBroadcastManager, and carries team_id so a
		// listener can refresh that one team.
		if (dataChanged) {
			Intent intent = new Intent("com.action.hzzq.sporter.update_browsing_team_message");
			intent.putExtra("team_id", teamId);
			sendBroadcast(intent);
		}
		localBroadcastManager.unregisterReceiver(updateReceiver);
	}
	
	/**
	 * Reloads the stored row for this user and team, the row saveTeamToDb writes, copies five
	 * fields from it and updates three views; the logo is set without the size query that
	 * refreshViews adds.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent it) {
	       	String action = it.getAction();
	   		if (action.equals("com.action.hzzq.UPDATE_TEAMS_MESSAGE_ACTIVITY")) {
	   			TeamsInfo teamsInfo = TeamsManager.getInstance(activity).findByUserAndTeam(loginUser.getUser_guid(), teamId);
	   			teamName = teamsInfo.getTeam_name();
	   			city = teamsInfo.getTeam_city();
	   			logo = teamsInfo.getTeam_logo();
	   			intro = teamsInfo.getTeam_intro();
	   			needCheck = teamsInfo.getTeam_is_need2check();
	   			teamNameView.setText(teamName);
	   			addressView.setText(city);
	   			teamImage.setImageURI(Uri.parse(logo));
	   			
	   			// Marks the data as changed so onDestroy tells other screens.
	   			dataChanged = true;
	   		}
		}
	};
	
	private LocalBroadcastManager localBroadcastManager;
	private LoginUserInfo loginUser;
	
	private LoadingPopupWindow waitingDialog;
	/**
	 * Inflates the waiting layout and wraps it in a LoadingPopupWindow; quit and dissolve show it,
	 * and their listeners dismiss it.
	 */
	private void initWaitingDialog() {
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.pop_waitting_for, null, false);
		waitingDialog = new LoadingPopupWindow(view, activity);
	}
	
	@SuppressWarnings("deprecation")
	private void refreshViews() {
		teamNameView.setText(teamName);
		// Appends a query string with 250 width and height parameters to the logo URL, e.g.
		// "a.jpg" becomes "a.jpg?imageView2/2/w/250/h/250"; the full-size viewer uses the bare
		// URL.
		teamImage.setImageURI(Uri.parse(logo+"?imageView2/2/w/250/h/250"));

		typeNameView.setText(sportName);
		addressView.setText(city);
		// Appends the people suffix, e.g. "12" becomes "12人".
		numberView.setText(membersCount + "人");

		// The join row is shown for every value except "1".
		if (isMembers.equals("1")) {
			joinLayout.setVisibility(View.GONE);
		} else {
			joinLayout.setVisibility(View.VISIBLE);
		}

		// The same flag chooses the action in onDissolutionClick, so the label and the action
		// always match.
		if (isCreator.equals("1")) {
			dissolutionButton.setText(getResources().getString(R.string.textview_teamdetial_new_dissolutionteam));
		}else {
			dissolutionButton.setText(getResources().getString(R.string.textview_teamdetial_new_exitteam));
		}
		
		// If the JSON text fails to parse, the catch leaves the previous list and grid as they
		// were, because parseMembers is never reached.
		try {
			JSONArray jsonArray = new JSONArray(membersJson);
			parseMembers(jsonArray);
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
		}
	}
	
	private void bindViews() {
		backLayout = (LinearLayout) findViewById(R.id.ib_teamsmessage_left);

		teamNameView = (TextView) findViewById(R.id.textview_teamsmessage_teamname);
		typeNameView = (TextView) findViewById(R.id.textView_teamsmessage_type_name);
		addressView = (TextView) findViewById(R.id.textView_teamsmessage_address);
		numberView = (TextView) findViewById(R.id.textview_teamsmessage_number);
		
		membersLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_teamsmembers);
		joinLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_join_team);
		pkLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_pk);
		boardLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_board);
		scheduleLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_schedule);
		detailLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessag_teamdetial);
		reportLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_report);
		

		dissolutionButton = (Button) findViewById(R.id.button_teamsmessage_dissolution);
		teamImage = (SimpleDraweeView) findViewById(R.id.imageView_teamsmessage_teamsiamge);
		
		membersGrid = (GrapeGridView) findViewById(R.id.gridView_teamsmessage_showmembers);
		membersShowLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_showmembers);
		loadingLayout = (RelativeLayout) findViewById(R.id.relativeLayout_teamsmessage_loading);
		loadingLayout.setVisibility(View.GONE);
		
		// The column count is the screen width in pixels passed through AppUtils.pxToDp and
		// integer-divided by 55; e.g. a result of 360 gives 6 columns, since 360 / 55 is 6 with 30
		// left over.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int unit = AppUtils.pxToDp(activity, width) / 55;
		adapter = new TeamMembersAvatarAdapter(activity, members);
		membersGrid.setAdapter(adapter);
		membersGrid.setNumColumns(unit);
		
		// Every clickable view routes to this activity's onClick, which dispatches on the view id.
		membersLayout.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		joinLayout.setOnClickListener(this);
		boardLayout.setOnClickListener(this);
		scheduleLayout.setOnClickListener(this);
		detailLayout.setOnClickListener(this);
		dissolutionButton.setOnClickListener(this);
		pkLayout.setOnClickListener(this);
		reportLayout.setOnClickListener(this);
		membersShowLayout.setOnClickListener(this);
		teamImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_teamsmessage_left:
			finish();
			break;
		case R.id.imageView_teamsmessage_teamsiamge:
			openImageDetail();
			break;
		case R.id.linearLayout_teamsmessage_teamsmembers:
			openMembers();
			break;
		case R.id.linearLayout_teamsmessage_showmembers:
			openMembers();
			break;
		case R.id.linearLayout_teamsmessage_report:
			openReport();
			break;
		case R.id.linearLayout_teamsmessage_join_team:
			requestJoin();
			break;
		case R.id.linearLayout_teamsmessag_teamdetial:
			openTeamDetail();
			break;
		case R.id.linearLayout_teamsmessage_pk:
			// This screen always opens the publish page in pk mode.
			openPkPost(true);
			break;
		case R.id.linearLayout_teamsmessage_board:
			openPosts();
			break;
		case R.id.linearLayout_teamsmessage_schedule:
			openSchedule();
			break;
		case R.id.button_teamsmessage_dissolution:
			onDissolutionClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the image viewer with a one-item list holding the unsized logo URL, starting at
	 * position 0.
	 */
	private void openImageDetail() {
		ArrayList<String> imgs = new ArrayList<String>();
		imgs.add(logo);
		Intent intent = new Intent(activity, ImageDetailActivity.class);
		intent.putExtra("Forum_imgs", imgs);
		intent.putExtra("list_position", 0);
		startActivity(intent);
	}
	
	/**
	 * Hands the report URL from the latest detail data to WebActivity with a localized title.
	 */
	private void openReport() {
		Intent aIntent = new Intent(activity, WebActivity.class);
		String title = getResources().getString(R.string.textview_teamdetial_new_report);
		aIntent.putExtra("title", title);
		aIntent.putExtra("url", reportUrl);
		startActivity(aIntent);
	}
	
	/**
	 * The schedule, detail and posts screens all receive the team id plus the member and creator
	 * flags as is_member and is_leader.
	 */
	private void openSchedule() {
		Intent aIntent = new Intent(activity, TeamsScheduleActivity.class);
		aIntent.putExtra("team_id", teamId);
		aIntent.putExtra("is_member", isMembers);
		aIntent.putExtra("is_leader", isCreator);
		startActivity(aIntent);
	}
	
	/**
	 * Creators get the dissolve confirmation; everyone else gets the quit confirmation.
	 */
	private void onDissolutionClick() {
		if (isCreator.equals("1")) {
			showDissolveDialog();
		} else {
			// 退出球队
			showQuitDialog();
		}
	}

	/**
	 * Only the positive button sends the request; the dialog is cancelled right after, because the
	 * request runs asynchronously and reports through quitResponseListener.
	 */
	private void showQuitDialog() {
		MessageDialogHelper dlg = new MessageDialogHelper(activity);
		dlg.setPositiveListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestQuit();
				dialog.cancel();
			}
		});
		dlg.show("确定退出球队？");
	}

	/**
	 * Same pattern as showQuitDialog, but confirming sends team_delete.
	 */
	private void showDissolveDialog() {
		MessageDialogHelper dlg = new MessageDialogHelper(activity);
		dlg.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestDissolve();
				dialog.cancel();
			}
		});
		dlg.show("确定解散球队？");
	}

	private void openTeamDetail() {
		// 跳转到球队详情
		Intent aIntent = new Intent(activity, TeamsDetialActivity.class);
		aIntent.putExtra("team_id", teamId);
		aIntent.putExtra("is_member", isMembers);
		aIntent.putExtra("is_leader", isCreator);
		startActivity(aIntent);
	}

	private void openPosts() {
		// 跳转到帖子列表
		Intent aIntent = new Intent(activity, AllPostActivity.class);
		aIntent.putExtra("team_id", teamId);
		aIntent.putExtra("is_member", isMembers);
		aIntent.putExtra("is_leader", isCreator);
		startActivity(aIntent);
	}
	
	/**
	 * The boolean becomes the string extra "1" or "0", matching the string flags used elsewhere.
	 */
	private void openPkPost(boolean isPkPost) {
		// 跳转到约战
		Intent aIntent = new Intent(activity, PublishPostingActivity.class);
		aIntent.putExtra("team_id", teamId);
		aIntent.putExtra("is_pk_post", isPkPost ? "1" : "0");
		aIntent.putExtra("is_member", isMembers);
		aIntent.putExtra("is_leader", isCreator);
		String title = getResources().getString(
				R.string.app_postingActivity_pk);
		aIntent.putExtra("title", title);
		startActivity(aIntent);
	}
	
	/**
	 * Passes the creator guid, which may have been updated by the detail reply, together with the
	 * team id.
	 */
	private void openMembers() {
		// 跳转到球队成员
		Intent aIntent = new Intent(activity, TeamsMembersAcitivity.class);
		aIntent.putExtra("team_creator_guid", creatorGuid);
		aIntent.putExtra("team_id", teamId);
		startActivity(aIntent);
	}
	
	/**
	 * Every team request here posts to TEAM_URL with actioncode, user_guid, team_id, timestamp and
	 * token; only the actioncode and the listeners differ.
	 */
	private void requestTeamDetail() {
		// 球队详情接口,team_detail
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "team_detail");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("team_id", teamId);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);

		// The token is derived from this same timestamp and then salted with the user guid, so
		// both values must be built together for each request.
		String tmpKey = SignUtil.scrambleKey(timestamp);

		String token = SignUtil
				.signWithSalt(tmpKey, loginUser.getUser_guid());
		params.put("token", token);
		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.TEAM_URL, detailResponseListener, detailErrorListener);
	}
	
	/**
	 * The raw reply is cached before its success flag is checked, so error replies are stored as
	 * the latest browsing entry too.
	 */
	Response.Listener<JSONObject> detailResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			
			// Deleting before inserting keeps at most one history row per user, command and team
			// id, each with a fresh timestamp.
			if (BrowsingHistoryManager.getInstance(activity).existsByUserCommandAndId(loginUser.getUser_guid(), "team_detail", teamId)) {
				BrowsingHistoryManager.getInstance(activity).deleteByUserCommandAndId(loginUser.getUser_guid(), "team_detail", teamId);
			}
			BrowsingHistoryInfo info = new BrowsingHistoryInfo();
			info.setLogin_user_guid(loginUser.getUser_guid());
			info.setFrom_command("team_detail");
			info.setBrowsing_history_id(teamId);
			info.setJson(response.toString());
			info.setAdd_timestamp(AppUtils.getCurrentDateTime());
			BrowsingHistoryManager.getInstance(activity).insertInfo(info);
			
			ApiResponse apiResponse = new ApiResponse(response);
			if (apiResponse.isSuccess()) {
				try {
					JSONArray jsonArray = apiResponse.getData();
					// Only the first object in the data array is read.
					JSONObject jsonObject = jsonArray.getJSONObject(0);

					// getString throws JSONException on a missing key; the catch then leaves the
					// earlier fields updated and the later ones unchanged, and skips both the
					// database save and the redraw.
					teamName = jsonObject.getString("team_name");
					creatorGuid = jsonObject.getString("creator_guid");
					city = jsonObject.getString("team_city");
					logo = jsonObject.getString("team_logo");
					sportName = jsonObject.getString("team_sport_name");
					isCreator = jsonObject.getString("is_creator");
					isMembers = jsonObject.getString("is_members");
					membersCount = jsonObject.getString("team_members_count");
					intro = jsonObject.getString("team_intro");
					needCheck = jsonObject.getString("team_is_need2check");
					reportUrl = jsonObject.getString("team_report_url");
					
					JSONArray membersjsonArray = jsonObject.getJSONArray("team_members");
					
					membersJson = membersjsonArray.toString();

					// Saved before redrawing, so the stored row and the screen show the same data.
					saveTeamToDb();
					
					refreshViews();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// API-level failures go to the inherited error display with the server's code and
				// message.
				showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}

		}
	};

	Response.ErrorListener detailErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};
	
	/**
	 * A JSONException partway through keeps the members added so far, e.g. if element 2 of 3 lacks
	 * "logo", the list holds only the first member.
	 */
	private void parseMembers(JSONArray jsonArray) {
		try {
			members.clear();
			int length = jsonArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				TeamMenbersInfo teamMenbersInfo = new TeamMenbersInfo();
				teamMenbersInfo.setUser_guid(jsonObject.getString("user_guid"));
				teamMenbersInfo.setUser_logo(jsonObject.getString("logo"));
				members.add(teamMenbersInfo);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the existing row for this user and team and overwrites its fields with the current
	 * values before updating it.
	 */
	private void saveTeamToDb() {
		CharacterParser characterParser = CharacterParser.getInstance();
		TeamsInfo info = TeamsManager.getInstance(activity).findByUserAndTeam(
				loginUser.getUser_guid(), teamId);
		info.setTeam_city(city);
		info.setTeam_logo(logo);
		info.setTeam_name(teamName);
		info.setTeam_creator_guid(creatorGuid);
		info.setTeam_sport_name(sportName);
		info.setTeam_members_count(membersCount);
		info.setTeam_members(membersJson);
		info.setTeam_is_need2check(needCheck);
		info.setTeam_intro(intro);
		info.setTeam_report_url(reportUrl);
		// The sort letter is the upper-cased first character of characterParser.convert(name); an
		// A–Z character is used as is, anything else becomes "#", e.g. a result starting with "7"
		// sorts under "#".
		String teamsNamePinyin = characterParser.convert(
				info.getTeam_name()).substring(0, 1).toUpperCase();
		if (teamsNamePinyin.matches("[A-Z]")) {
			info.setSortLetters(teamsNamePinyin.toUpperCase());
		} else {
			info.setSortLetters("#");
		}
		// Every save refreshes the stored timestamp.
		info.setAdd_timestamp(AppUtils.getCurrentDateTime());
		TeamsManager.getInstance(activity).update(info);
	}
	
	/**
	 * Builds the same signed parameters as requestTeamDetail, inline, with actioncode
	 * team_member_application.
	 */
	private void requestJoin() {
		// 申请加入球队接口,team_member_application
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "team_member_application");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("team_id", teamId);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.TEAM_URL, joinResponseListener, joinErrorListener);
	}

	/**
	 * apply_return "1" means the user joined at once, so details are reloaded to set isMembers to
	 * "1" and hide the join row; "2" means the request is pending review, so nothing is reloaded;
	 * other values do nothing.
	 */
	Response.Listener<JSONObject> joinResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiResponse = new ApiResponse(response);
			if (apiResponse.isSuccess()) {
				try {
					String applyReturn = apiResponse.getData().getJSONObject(0).getString("apply_return");
					if (applyReturn.equals("1")) {
						Toast.makeText(activity, R.string.tip_the_through, Toast.LENGTH_LONG).show();
						// 重新读取球队详情，加入布局随成员身份隐藏
						requestTeamDetail();
					} else if (applyReturn.equals("2")) {
						Toast.makeText(activity, R.string.tip_the_reviewing, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
		}
	};

	/**
	 * Network failures have no API code, so an empty code is passed with the Volley message.
	 */
	Response.ErrorListener joinErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showErrorMessage("", error.getMessage());
		}
	};
	
	/**
	 * The waiting popup is centered over the button before sending, and both dissolve listeners
	 * dismiss it.
	 */
	private void requestDissolve() {
		waitingDialog.showAtLocation(dissolutionButton, Gravity.CENTER, 0, 0);
		// 解散球队接口,team_delete
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "team_delete");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("team_id", teamId);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);

		String tmpKey = SignUtil.scrambleKey(timestamp);

		String token = SignUtil
				.signWithSalt(tmpKey, loginUser.getUser_guid());
		params.put("token", token);
		RequestManager.getInstance(activity).postJson(params,
				ApiConstants.TEAM_URL, dissolveResponseListener, dissolveErrorListener);
	}
	
	/**
	 * On success the stored team row is removed, the team list is told to refresh through a local
	 * broadcast, and dataChanged is set before finish so onDestroy also sends the global
	 * broadcast.
	 */
	Response.Listener<JSONObject> dissolveResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			
			final ApiResponse apiResponse = new ApiResponse(response);

			// Dismissed before branching, so the popup closes on both success and API failure.
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			if (apiResponse.isSuccess()) {
				Toast.makeText(
						activity,
						R.string.tip_dissolution_of_team_success,
						Toast.LENGTH_LONG).show();
				// 更新球队列表
				TeamsManager.getInstance(activity)
						.deleteByUserAndTeam(
								loginUser.getUser_guid(),
								teamId);

				Intent aIntent = new Intent();
				aIntent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST");
				localBroadcastManager.sendBroadcast(aIntent);
				
				// 更新球队详情
				dataChanged = true;

				// Finishing leads to onDestroy, which reads dataChanged and unregisters the
				// receiver.
				finish();
			} else {
				showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
		}
	};

	/**
	 * Clears the popup before showing the network error, so it does not stay over the screen.
	 */
	Response.ErrorListener dissolveErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// 显示网络错误
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			showErrorMessage("", error.getMessage());
		}
	};

	
	/**
	 * Mirrors requestDissolve but sends team_member_leave; the popup is dismissed by the quit
	 * listeners.
	 */
	private void requestQuit() {
		waitingDialog.showAtLocation(dissolutionButton, Gravity.CENTER, 0, 0);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "team_member_leave");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("team_id", teamId);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);

		String tmpKey = SignUtil.scrambleKey(timestamp);

		String token = SignUtil.signWithSalt(tmpKey, loginUser.getUser_guid());
		params.put("token", token);
		RequestManager.getInstance(activity).postJson(params,ApiConstants.TEAM_URL, quitResponseListener, quitErrorListener);
	}
	
	/**
	 * Same flow as the dissolve reply: close the popup, then on success drop the local row,
	 * refresh the list, set dataChanged and finish.
	 */
	Response.Listener<JSONObject> quitResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			
			ApiResponse apiResponse = new ApiResponse(response);

			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			if (apiResponse.isSuccess()) {
				
				Toast.makeText(activity, R.string.tip_get_our_team_success, Toast.LENGTH_LONG).show();

				// 更新球队列表
				TeamsManager.getInstance(activity)
						.deleteByUserAndTeam(
								loginUser.getUser_guid(),
								teamId);

				Intent aIntent = new Intent();
				aIntent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST");
				localBroadcastManager.sendBroadcast(aIntent);
				
				// 更新球队详情
				dataChanged = true;

				finish();
			} else {
				showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
			
		}
	};

	/**
	 * Network failure handling identical to dissolveErrorListener.
	 */
	Response.ErrorListener quitErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// 显示网络错误
			if (waitingDialog != null && waitingDialog.isShowing()) {
				waitingDialog.dismiss();
			}
			showErrorMessage("", error.getMessage());
		}
	};
	
}
