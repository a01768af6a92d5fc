/*
 * Lists the match-schedule groups of one activity. It takes them from the newest cached match-list
 * JSON or, when there is none, from the server, and shows them under a header row that opens
 * schedule setup. parseGroups turns the JSON array into groups, each holding rounds, each holding
 * matches, and that groups list is what the adapter shows. A long press picks rename or delete;
 * the handler then opens the follow-up dialog and sends the matching request. A successful rename
 * or delete broadcasts UPDATE_ACTION_MATCH_LIST, which this activity's own receiver turns into a
 * fresh list request. The waiting popup is shown before each of these requests and dismissed in
 * the response listeners.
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
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.MatchGroupAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.ActionMatchListInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.ActionMatchListInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.model.MatchGroupInfo;
import com.action.hzzq.sporter.model.RoundDataInfo;
import com.action.hzzq.sporter.model.RoundInfo;
import com.action.hzzq.sporter.view.ConfirmDialogHelper;
import com.action.hzzq.sporter.view.InputDialogHelper;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionScheduleGroupActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private Activity activity;
	private LoginUserInfo loginUser;
	private String activityId;
	private LocalBroadcastManager broadcastManager;
	private LinearLayout backButton;
	private TextView titleView;
	private String creatorLogo;
	private String activityName;
	private ListView groupList;
	private SimpleDraweeView headImage;
	private LinearLayout headerItem;
	private SimpleDraweeView backgroundImage;
	private String activityLogo;
	private ArrayList<MatchGroupInfo> groups = new ArrayList<MatchGroupInfo>();
	private MatchGroupAdapter groupAdapter;
	private Bundle extras;
	/**
	 * Adapter index of the long-pressed group: the list position minus one, because the header
	 * view takes position 0.
	 */
	private View selectedView;
	private int selectedIndex;
	private InputDialogHelper inputDialog;
	/**
	 * Builds the second dialog of a long press. Message 1 opens the rename input and message 2
	 * opens the delete confirmation. Both act on selectedIndex as it is when their button is
	 * pressed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:// 创建重命名对话框
				inputDialog = new InputDialogHelper(activity);
				inputDialog.setPositiveListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						waitingPopup.showAtLocation(new View(activity), Gravity.CENTER, 0, 0);
						renameGroup(selectedIndex, inputDialog.getText());
					}
				});
				inputDialog.setNegativeListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// The input is filled in beforehand with the group's current name.
				inputDialog.setText(groups.get(selectedIndex).getGroup_name());
				inputDialog.show("输入内容", "确定", "取消");
				break;
			case 2:// 创建删除对话框
				ConfirmDialogHelper confirmDialog = new ConfirmDialogHelper(activity);
				confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						waitingPopup.showAtLocation(new View(activity), Gravity.CENTER, 0, 0);
						deleteGroup(selectedIndex);
					}
				});
				confirmDialog.setNegativeListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				confirmDialog.show("\t\t 删除组别将无法恢复\n(组别里有比分将不能删除)", "确定", "取消");
				break;
			}
		};
	};
	/**
	 * Triggered both by other screens and by this activity's own delete and rename listeners. It
	 * shows the waiting popup again, and matchListListener dismisses it when the refetch ends.
	 */
	private BroadcastReceiver matchListReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.action.hzzq.UPDATE_ACTION_MATCH_LIST")) {
				waitingPopup.showAtLocation(new View(activity), Gravity.CENTER, 0, 0);
				requestMatchList();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_action_schedule_group);
		activity = this;
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		extras = getIntent().getExtras();
		if (extras != null) {
			activityId = extras.getString("activity_id");
			creatorLogo = extras.getString("creator_logo");
			activityName = extras.getString("activity_name");
			activityLogo = extras.getString("activity_logo");
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.hzzq.UPDATE_ACTION_MATCH_LIST");
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		broadcastManager.registerReceiver(matchListReceiver, filter);
		// The popup must exist before initViews, because a request sent from there ends in
		// listeners that call waitingPopup.dismiss().
		createWaitingPopup();
		initViews();
	}

	private void createWaitingPopup() {
		View contentView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		waitingPopup = new LoadingPopupWindow(contentView, activity);
	}

	private LoadingPopupWindow waitingPopup;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		broadcastManager.unregisterReceiver(matchListReceiver);
	}

	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.ib_actionschedule_left);
		backgroundImage = (SimpleDraweeView) findViewById(R.id.imageView_selectgrounpschedule_background);
		headImage = (SimpleDraweeView) findViewById(R.id.imageView_selectgrounpschedule_userhead_logo);
		titleView = (TextView) findViewById(R.id.textView_selectgrounpschedule_tite);
		groupList = (ListView) findViewById(R.id.listView_selectgrounpschedule_list);
		groupAdapter = new MatchGroupAdapter(activity, groups);
		View header = getLayoutInflater().inflate(R.layout.act_actionschedules_head_item, null);
		headerItem = (LinearLayout) header.findViewById(R.id.linearLayout_schedulegroup_list_item);
		// The header is added before setAdapter, so every adapter row is shifted down by one
		// position in the ListView.
		groupList.addHeaderView(header);
		groupList.setAdapter(groupAdapter);

		groupList.setOnItemClickListener(this);
		groupList.setOnItemLongClickListener(this);
		headImage.setImageURI(Uri.parse(creatorLogo));
		backgroundImage.setImageURI(Uri.parse(activityLogo));
		titleView.setText(activityName);
		headerItem.setOnClickListener(this);
		backButton.setOnClickListener(this);
		ActionMatchListInfo info = ActionMatchListInfoManager.getInstance(activity).getLatestByUserAndActivity(
				loginUser.getUser_guid(), activityId);
		try {
			// With cached JSON the list is built from it and no request is sent; the list
			// refreshes only through the broadcast. If the cached text is not a valid JSON array,
			// neither path runs and the list stays empty.
			if (info != null) {
				JSONArray data = new JSONArray(info.getJson());
				parseGroups(data);
			} else {
				requestMatchList();
			}
		} catch (JSONException e) {
			// 忽略出错
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_actionschedule_left:
			finish();
			break;
		case R.id.linearLayout_schedulegroup_list_item:
			openSetupSchedule();
			break;
		}
	}

	private void openSetupSchedule() {
		Intent intent = new Intent(activity, ActionSetupScheduleActivity.class);
		// Passes on all the extras this screen received.
		intent.putExtras(extras);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, EditScheduleDetailsActivity.class);
		// Subtracts one for the header row, so list position 1 opens group 0.
		intent.putExtra("group_list", groups.get(position - 1));
		intent.putExtras(extras);
		startActivity(intent);
	}

	Response.Listener<JSONObject> matchListListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObject) {
			ApiResponse response = new ApiResponse(jsonObject);
			if (response.isSuccess()) {
				// The list is cleared before parsing because parseGroups only appends.
				groups.clear();
				try {
					JSONArray data = response.getData();
					// The newest cached row for this user and activity (a new row when there is none) gets the raw
					// data array, which initViews parses on the next start. Any exception from the
					// cache update is only printed, and parseGroups is then not reached.
					ActionMatchListInfo candidate = ActionMatchListInfoManager.getInstance(activity)
							.getLatestByUserAndActivity(loginUser.getUser_guid(), activityId);
					if (candidate == null) {
						ActionMatchListInfoManager.getInstance(activity).insertInfo(new ActionMatchListInfo(AppUtils.buildShortUniqueId(),
								loginUser.getUser_guid(), activityId, data.toString(), AppUtils.getCurrentDateTime()));
					} else {
					candidate.setJson(data.toString());
					ActionMatchListInfoManager.getInstance(activity).updateInfo(candidate);
					}
					parseGroups(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showErrorMessage(response.getErrorCode(), response.getErrorMessage());
			}
			// Dismissed after success and after server errors alike, including when parsing threw.
			waitingPopup.dismiss();
		}
	};
	Response.ErrorListener matchListErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			showErrorMessage("", error.getMessage());
			waitingPopup.dismiss();
		}
	};

	/**
	 * Unlike requestMatchList's callers in the receiver and the dialogs, the call from initViews
	 * does not show the waiting popup first.
	 */
	private void requestMatchList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "activity_match_list");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("activity_id", activityId);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL,
				matchListListener, matchListErrorListener);
	}

	/**
	 * The nested catches limit how much a malformed entry loses. A group without round_data is
	 * still added, with no rounds. A round without list is added empty. A match item missing a
	 * field ends that round's list but keeps the matches before it. A group missing group_id or
	 * group_name ends the whole loop and skips the adapter refresh, while the groups parsed
	 * earlier stay in the list.
	 */
	private void parseGroups(JSONArray data) {
		try {
			for (int i = 0; i < data.length(); i++) {
				JSONObject jsonGroup = data.getJSONObject(i);
				MatchGroupInfo group = new MatchGroupInfo();
				group.setGroup_id(jsonGroup.getString("group_id"));
				group.setGroup_name(jsonGroup.getString("group_name"));
				try {
					JSONArray jsonMatchData = jsonGroup.getJSONArray("round_data");
					for (int j = 0; j < jsonMatchData.length(); j++) {
						JSONObject jsonRound = jsonMatchData.getJSONObject(j);
						RoundInfo round = new RoundInfo();
						round.setRound(jsonRound.getString("round"));
						try {
							JSONArray jsonMatchDataList = jsonRound.getJSONArray("list");
							for (int k = 0; k < jsonMatchDataList.length(); k++) {
								AppUtils.getCurrentDateTime();
								JSONObject jsonMatchItem = jsonMatchDataList.getJSONObject(k);
								RoundDataInfo data1 = new RoundDataInfo();
								data1.setMatch_id(jsonMatchItem.getString("match_id"));
								data1.setMatch_home_guid(jsonMatchItem.getString("match_home_guid"));
								data1.setMatch_home_name(jsonMatchItem.getString("match_home_name"));
								data1.setMatch_home_logo(jsonMatchItem.getString("match_home_logo"));
								data1.setMatch_url(jsonMatchItem.getString("match_url"));
								data1.setMatch_away_guid(jsonMatchItem.getString("match_away_guid"));
								data1.setMatch_away_name(jsonMatchItem.getString("match_away_name"));
								data1.setMatch_away_logo(jsonMatchItem.getString("match_away_logo"));
								// Slashes in the time become dashes, so for example "a/b c" is
								// stored as "a-b c".
								data1.setMatch_time(jsonMatchItem.getString("match_time").replace("/", "-"));
								data1.setMatch_address(jsonMatchItem.getString("match_address"));
								data1.setWinner_guid(jsonMatchItem.getString("winner_guid"));
								data1.setLoser_guid(jsonMatchItem.getString("loser_guid"));
								data1.setIs_tie(jsonMatchItem.getString("is_tie"));
								data1.setWinner_score(jsonMatchItem.getString("winner_score"));
								data1.setLoser_score(jsonMatchItem.getString("loser_score"));
								round.getList().add(data1);
							}
						} catch (JSONException e) {
							// 忽略出错
						}
						group.getRound_data().add(round);
					}
				} catch (JSONException e) {
					// 忽略出错
				}
				groups.add(group);
			}
			groupAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			// 忽略出错
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The first dialog only chooses the action. Its positive button leads to deletion and its
		// negative button to renaming.
		ConfirmDialogHelper dialog = new ConfirmDialogHelper(activity);
		selectedView = view;
		selectedIndex = position - 1;
		dialog.setNegativeListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Posts after 50 ms, so the rename dialog is built once this dialog has been
				// dismissed.
				handler.sendEmptyMessageDelayed(1, 50);
			}
		});
		dialog.setPositiveListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.sendEmptyMessageDelayed(2, 50);
			}
		});
		dialog.show("选择操作", "删除", "重命名");
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	/**
	 * position indexes groups directly, already without the header offset.
	 */
	private void deleteGroup(int position) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "activity_delete_group");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("group_id", groups.get(position).getGroup_id());
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL,
				deleteListener, deleteErrorListener);
	}

	Response.ErrorListener deleteErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			waitingPopup.dismiss();
			showErrorMessage("", error.getMessage());
		}
	};

	Response.Listener<JSONObject> deleteListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObject) {
			ApiResponse response = new ApiResponse(jsonObject);
			// On success the popup stays up: the broadcast makes this activity refetch the list,
			// and matchListListener dismisses the popup. The second broadcast tells the agenda
			// list elsewhere to update.
			if (response.isSuccess()) {
				Intent updateList = new Intent("com.action.hzzq.UPDATE_ACTION_MATCH_LIST");
				broadcastManager.sendBroadcast(updateList);
				broadcastManager.sendBroadcast(new Intent("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST"));
			} else {
				waitingPopup.dismiss();
				showErrorMessage(response.getErrorCode(), response.getErrorMessage());
			}
		}
	};

	/**
	 * Sends the new group name exactly as typed. The local list changes only through the refetch
	 * that modifyListener triggers on success.
	 */
	private void renameGroup(int position, String name) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("actioncode", "activity_modify_group");
		params.put("user_guid", loginUser.getUser_guid());
		params.put("group_id", groups.get(position).getGroup_id());
		params.put("group_name", name);
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL,
				modifyListener, modifyErrorListener);
	}

	Response.ErrorListener modifyErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			waitingPopup.dismiss();
			showErrorMessage("", error.getMessage());
		}
	};

	Response.Listener<JSONObject> modifyListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObject) {
			ApiResponse response = new ApiResponse(jsonObject);
			// On success this works like deleteListener: the popup stays up until the refetch
			// started by the broadcast finishes.
			if (response.isSuccess()) {
				Intent updateList = new Intent("com.action.hzzq.UPDATE_ACTION_MATCH_LIST");
				broadcastManager.sendBroadcast(updateList);
				broadcastManager.sendBroadcast(new Intent("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST"));
			} else {
				waitingPopup.dismiss();
				showErrorMessage(response.getErrorCode(), response.getErrorMessage());
			}
		}
	};
}
