/*
 * Shows the match schedule of one activity as a list of rounds. The user steps through the rounds
 * with previous and next buttons or a bottom popup picker, and tapping a row opens that match's
 * web page. Schedule JSON is read first from a local cache kept per user and per activity, then
 * fetched from the server; a successful response replaces the cache and is parsed into three
 * shared lists: groups, a flat list of round titles, and the matches of the selected round that
 * back the list view. selectedIndex points into the flat title list, and each way of navigating
 * turns it into a group index and a round index to refill the visible matches. Broadcasts trigger
 * a refetch, a cache reload or a full rebuild with new arguments, and a separate flow checks for
 * an external recording app, installs a bundled package when needed and launches the app with the
 * activity's member list.
 */
package com.action.hzzq.sporter.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.WebActivity;
import com.action.hzzq.sporter.adapter.MatchTitleAdapter;
import com.action.hzzq.sporter.adapter.ScheduleGroupAdapter;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.manager.ActionMatchListInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.ActionMatchListInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.ParticipantsInfo;
import com.action.hzzq.sporter.model.MatchGroupInfo;
import com.action.hzzq.sporter.model.MatchTitleInfo;
import com.action.hzzq.sporter.model.RoundDataInfo;
import com.action.hzzq.sporter.model.RoundInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from its own navigation bar and from the picker popup's layouts, and handles row
 * taps on the schedule list; rows in the picker popup use a separate listener.
 */
public class ActionPagerAgendaFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private Activity activity;
	private View rootView;
	
	private RelativeLayout networkErrorLayout, recordLayout;
	private RelativeLayout loadingLayout;
	private LinearLayout prevLayout, centerLayout, nextLayout;
	private ListView agendaListView;
	private ScheduleGroupAdapter agendaAdapter;
	
	private TextView titleText, contentText;
	
	private SimpleDraweeView loadingImage;
	
	/**
	 * Matches of the currently selected round. This is the list handed to the schedule adapter,
	 * and it is only ever cleared and refilled in place, never reassigned.
	 */
	private ArrayList<RoundDataInfo> roundDataList = new ArrayList<RoundDataInfo>();
	/**
	 * One entry per parsed group, in JSON order; the group index of a title points into this list.
	 */
	private ArrayList<MatchGroupInfo> groupList = new ArrayList<MatchGroupInfo>();
	/**
	 * Flat picker entries: one per round of every group, plus one with round index -1 for a group
	 * whose round_data could not be read. For example, group A with 3 rounds followed by group B
	 * without round_data gives 4 entries, and index 3 is B's placeholder. A group whose round_data
	 * is an empty array adds no entry at all.
	 */
	private ArrayList<MatchTitleInfo> titleList = new ArrayList<MatchTitleInfo>();
	
	/**
	 * Set once a network request has been issued; later initViews calls skip the request until a
	 * login change or the details broadcast resets this flag.
	 */
	private boolean hasLoaded = false;
	private Bundle arguments;
	private String activityId;
	private String matchType;
	private boolean isLeader;
	private boolean isMember;
	/**
	 * Captured only in onCreate and never updated, so initViews always compares the current login
	 * against the account seen at creation.
	 */
	private String userGuid = "";
	private LocalBroadcastManager localBroadcastManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = getActivity();
		
		// getLatestLogin must return a login here, since its guid is read directly.
		userGuid = LoginUserInfoManager.getInstance(activity).getLatestLogin().getUser_guid();
		
		// Built before any view exists because the members request and its listeners show and
		// dismiss this popup.
		initLoadingDialog();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.fra_action_page_agenda, null);
		
		// These are only the initial arguments; the receivers can later replace them with
		// broadcast extras.
		arguments = getArguments();
		initViews();
		
		// Registration happens once per view creation and is undone in onDestroyView, so the two
		// calls must stay paired.
		registerReceivers();
		
		return rootView;
	}

	
	/**
	 * Rebuilds the whole view state and is called again by the receivers, so it clears the three
	 * lists and creates a fresh adapter each time. Cached JSON is parsed before the match-type
	 * branch, so cached rounds appear at once and a later network result replaces them.
	 */
	private void initViews() {
		
		readArguments();
		
		LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		// A different account than the one seen in onCreate forces the request below to run again.
		if(!userGuid.equals(loginUserInfo.getUser_guid())) {
			hasLoaded = false;
		}
		
		// parseMatchList only appends to groups and titles, so these must be empty before it runs.
		roundDataList.clear();
		groupList.clear();
		titleList.clear();
		
		prevLayout = (LinearLayout)rootView.findViewById(R.id.linearLayout_actionpager_agenda_last);
		centerLayout = (LinearLayout)rootView.findViewById(R.id.linearLayout_actionpager_agenda_center);
		nextLayout = (LinearLayout)rootView.findViewById(R.id.linearLayout_actionpager_agenda_next);
		titleText = (TextView)rootView.findViewById(R.id.textView_actionpager_agenda_center);
		
		networkErrorLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_actionpager_agenda_fragment_networkerror);
		recordLayout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout_actionpager_agenda_fragment_record);
		
		agendaListView = (ListView)rootView.findViewById(R.id.listview_actionpager_agenda_fragment_list);
		loadingImage = (SimpleDraweeView)rootView.findViewById(R.id.imageView_actionpager_agenda_fragment_loading);
		loadingLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_actionpager_agenda_fragment_loading);
		
		contentText = (TextView)rootView.findViewById(R.id.textView_actionpager_agenda_content);
		// This is the default empty-state text; the branches below and the navigation methods swap
		// in other tips.
		contentText.setText(R.string.no_schedule_tip);
		
        networkErrorLayout.setVisibility(View.GONE);
        
		agendaAdapter = new ScheduleGroupAdapter(activity, roundDataList, arguments);
		agendaListView.setAdapter(agendaAdapter);
		agendaListView.setOnItemClickListener(this);
		
		prevLayout.setOnClickListener(this);
		centerLayout.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		
		recordLayout.setOnClickListener(this);
		
		// The cache key is the current user's guid together with the activity id.
		ActionMatchListInfo matchListInfo = ActionMatchListInfoManager.getInstance(activity).getLatestByUserAndActivity(loginUserInfo.getUser_guid(), activityId);
		
		try {
			if (matchListInfo != null) parseMatchList(new JSONArray(matchListInfo.getJson()));
			
			// matchType must be non-null here, since equals is called on it. For type "1", the
			// schedule list and navigation are hidden and no request is made; only a viewer who is
			// neither leader nor member gets the no-join notice.
			if (matchType.equals("1")) {
				if (isLeader) {//领队
					recordLayout.setVisibility(View.GONE);
				} else {
					if (isMember) {
						
						recordLayout.setVisibility(View.GONE);
						
					} else {//非领队/成员
						recordLayout.setVisibility(View.GONE);
						networkErrorLayout.setVisibility(View.VISIBLE);
						
						contentText.setText(R.string.no_join_tip);
					}
				}
				
				agendaListView.setVisibility(View.GONE);
				prevLayout.setVisibility(View.GONE);
				centerLayout.setVisibility(View.GONE);
				nextLayout.setVisibility(View.GONE);
				
			} else {
				recordLayout.setVisibility(View.GONE);
				
				// Without this guard every rebuild from a broadcast would fire another request.
				if (!hasLoaded) {
					hasLoaded = true;
					//没有缓存时显示Loading界面
					if (matchListInfo == null) {
						// The animation comes from a resource URI built from the drawable id, and
						// Fresco plays it automatically.
						ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.loading_animation))
								.build();
						
						AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
								.setImageRequest(request)
								.setAutoPlayAnimations(true)
								.build();
						
						loadingImage.setController(controller);
						loadingImage.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
					}
					
					// The reply arrives in matchListListener or matchListErrorListener, and both
					// hide the overlay.
					requestMatchList();
				}
				
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Expects an array of groups, each with group_id, group_name and a round_data array; each
	 * round holds a round label and a list of matches. It appends to groupList and titleList, then
	 * clamps selectedIndex and refills roundDataList. A missing group field jumps to the outer
	 * catch, which silently ends all parsing before the adapter is notified.
	 */
	private void parseMatchList(JSONArray data) {
		try {
			
			for(int i = 0; i < data.length(); i++) {
				JSONObject groupObj = data.getJSONObject(i);
				
				MatchGroupInfo groupInfo = new MatchGroupInfo();
				groupInfo.setGroup_id(groupObj.getString("group_id"));
				groupInfo.setGroup_name(groupObj.getString("group_name"));
				
				try {
					JSONArray roundDataArray = groupObj.getJSONArray("round_data");
					
					for(int j = 0; j < roundDataArray.length(); j++) {
						JSONObject roundObj = roundDataArray.getJSONObject(j);
						
						RoundInfo roundInfo = new RoundInfo();
						roundInfo.setRound(roundObj.getString("round"));
						
						// If a round's list is missing, or a match lacks a field, the matches
						// parsed so far are kept and the round is still added with its title.
						try {
							JSONArray listArray = roundObj.getJSONArray("list");
							
							for(int k = 0; k < listArray.length(); k++) {
								JSONObject listObj = listArray.getJSONObject(k);
								
								RoundDataInfo roundDataInfo = new RoundDataInfo();
								roundDataInfo.setMatch_id(listObj.getString("match_id"));
								roundDataInfo.setMatch_home_guid(listObj.getString("match_home_guid"));
								roundDataInfo.setMatch_home_name(listObj.getString("match_home_name"));
								roundDataInfo.setMatch_home_logo(listObj.getString("match_home_logo"));
								
								roundDataInfo.setMatch_url(listObj.getString("match_url"));

								roundDataInfo.setMatch_away_guid(listObj.getString("match_away_guid"));
								roundDataInfo.setMatch_away_name(listObj.getString("match_away_name"));
								roundDataInfo.setMatch_away_logo(listObj.getString("match_away_logo"));
								roundDataInfo.setMatch_time(listObj.getString("match_time"));
								roundDataInfo.setMatch_address(listObj.getString("match_address"));
								roundDataInfo.setWinner_guid(listObj.getString("winner_guid"));
								roundDataInfo.setLoser_guid(listObj.getString("loser_guid"));
								roundDataInfo.setIs_tie(listObj.getString("is_tie"));
								roundDataInfo.setWinner_score(listObj.getString("winner_score"));
								roundDataInfo.setLoser_score(listObj.getString("loser_score"));
								
								roundInfo.getList().add(roundDataInfo);
							}
									
						} catch (JSONException e) {
						}
						
						// The two indexes let a flat title map back into groupList. The round
						// number is one-based, so j = 0 yields 第1轮.
						MatchTitleInfo titleInfo = new MatchTitleInfo();
						titleInfo.setGroup_index(i);
						titleInfo.setRound_index(j);
						
						titleInfo.setMatch_title(groupInfo.getGroup_name() + " " + "第" + (j + 1) + "轮");
						
						groupInfo.getRound_data().add(roundInfo);
						
						// If the outer catch ends parsing early, the last title set here stays
						// shown; otherwise the selection code below overwrites it.
						titleText.setText(titleInfo.getMatch_title());
						
						titleList.add(titleInfo);
					}
				
				} catch (JSONException e) {
					// Reached when round_data is missing or a round has no label. A title with
					// round index -1 marks the group as having no schedule, and any rounds added
					// before the failure keep their own titles.
					MatchTitleInfo titleInfo = new MatchTitleInfo();
					titleInfo.setGroup_index(i);
					titleInfo.setRound_index(-1);
					
					titleInfo.setMatch_title(groupInfo.getGroup_name() + "暂无安排");
					titleText.setText(titleInfo.getMatch_title());
					
					titleList.add(titleInfo);
				}
				
				groupList.add(groupInfo);
			}
			

			roundDataList.clear();
			
			int len = titleList.size();
			// Also taken when every group has an empty round_data array, because such groups add
			// no titles.
			if (len == 0) {//没有赛程
				titleText.setText("无赛程");
				networkErrorLayout.setVisibility(View.VISIBLE);
				agendaListView.setVisibility(View.GONE);
				
			} else {//有赛程
				
				networkErrorLayout.setVisibility(View.GONE);
				agendaListView.setVisibility(View.VISIBLE);
				
				// A value of -1 means nothing has been chosen yet, so the first title is used. An
				// index left over from a longer list is clamped; for example, 6 with 4 titles
				// becomes 3.
				if (selectedIndex == -1) selectedIndex = 0;
				if(selectedIndex >= len) selectedIndex = len - 1;
				int group_index = titleList.get(selectedIndex).getGroup_index();
				int round_index = titleList.get(selectedIndex).getRound_index();
				
				titleText.setText(titleList.get(selectedIndex).getMatch_title());
				
				// A placeholder title (round index -1) leaves the match list empty.
				if(round_index != -1) roundDataList.addAll(groupList.get(group_index).getRound_data().get(round_index).getList());
			}

			agendaAdapter.notifyDataSetChanged();
			
		} catch (Exception e) {}
	}
	
	/**
	 * Re-parses the cached JSON without touching the network and does nothing when no cache row
	 * exists. Only groups and titles are cleared here because parseMatchList clears roundDataList
	 * itself. selectedIndex is kept, so the same round stays chosen if it still exists.
	 */
	private void reloadFromCache() {
		try {
		LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
			ActionMatchListInfo matchListInfo = ActionMatchListInfoManager.getInstance(activity).getLatestByUserAndActivity(loginUserInfo.getUser_guid(), activityId);
			
			if (matchListInfo != null) {
				titleList.clear();
				groupList.clear();
				parseMatchList(new JSONArray(matchListInfo.getJson()));
			}
		} catch (JSONException e) {
			
		}
	}
	
	/**
	 * The token is derived from the timestamp and the user guid, so the timestamp is read once and
	 * the same value is both sent and signed.
	 */
	private void requestMatchList() {
		LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		
		HashMap<String,String> params = new HashMap<String,String>(); 
		params.put("actioncode", "activity_match_list");
		params.put("user_guid", loginUserInfo.getUser_guid());
		params.put("activity_id", activityId);
		
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUserInfo.getUser_guid()));
		// Success and failure are handled by matchListListener and matchListErrorListener.
		RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL, matchListListener, matchListErrorListener);
	}
	
	private LoadingPopupWindow loadingPopup;
	
	private void initLoadingDialog() {
		View popupView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
		loadingPopup = new LoadingPopupWindow(popupView, activity);
	}
	
	/**
	 * position indexes roundDataList, which holds only the selected round's matches.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(activity, WebActivity.class);
		
		intent.putExtra("url", roundDataList.get(position).getMatch_url());

		intent.putExtra("title", "比赛数据");
		startActivity(intent);
	}
	

	@Override
	public void onClick(View view) {
		switch(view.getId()) {

		case R.id.linearLayout_actionpager_agenda_last:
			showPreviousRound();
			break;
		case R.id.linearLayout_actionpager_agenda_center:
			showRoundPicker();
			break;
		case R.id.linearLayout_actionpager_agenda_next:
			showNextRound();
			break;
		// These two ids belong to the picker popup's layout, so pickerPopup has already been
		// assigned whenever they can be clicked.
		case R.id.linearLayout_select_agendabottom_layout00:
			pickerPopup.dismiss();
			break;
		case R.id.linearLayout_select_agendabottom_layout01:
			pickerPopup.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * With zero or one title there is nowhere to move. Otherwise it advances selectedIndex by one
	 * and refills roundDataList from the mapped group and round, showing the no-match tip for a
	 * placeholder title.
	 */
	private void showNextRound() {
		if(titleList.size() == 0 || titleList.size() == 1) Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG).show();
		else {
			// For example, with 4 titles and selectedIndex 3 the check 4 < 4 fails and only the
			// toast appears.
			if(selectedIndex + 1 < titleList.size()) {
				selectedIndex++;
				int group_index = titleList.get(selectedIndex).getGroup_index();
				int round_index = titleList.get(selectedIndex).getRound_index();
				
				titleText.setText(titleList.get(selectedIndex).getMatch_title());

				roundDataList.clear();
				if(round_index != -1) {
					roundDataList.addAll(groupList.get(group_index).getRound_data().get(round_index).getList());
					networkErrorLayout.setVisibility(View.GONE);
				} else {
					networkErrorLayout.setVisibility(View.VISIBLE);
					contentText.setText(R.string.no_schedule_match_tip);
				}
				agendaAdapter.notifyDataSetChanged();
			} else
				Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Mirror of showNextRound, moving selectedIndex back by one with the same placeholder
	 * handling.
	 */
	private void showPreviousRound() {
		if(titleList.size() == 0 || titleList.size() == 1) Toast.makeText(activity, "已经到最前啦！", Toast.LENGTH_LONG).show();
		else {
			// At index 0 the check fails and only the toast appears.
			if(selectedIndex - 1 >= 0) {
				selectedIndex--;
				int group_index = titleList.get(selectedIndex).getGroup_index();
				int round_index = titleList.get(selectedIndex).getRound_index();
				
				titleText.setText(titleList.get(selectedIndex).getMatch_title());

				roundDataList.clear();
				if(round_index != -1) {
					roundDataList.addAll(groupList.get(group_index).getRound_data().get(round_index).getList());
					networkErrorLayout.setVisibility(View.GONE);
				} else {
					networkErrorLayout.setVisibility(View.VISIBLE);
					contentText.setText(R.string.no_schedule_match_tip);
				}
				agendaAdapter.notifyDataSetChanged();
			} else
				Toast.makeText(activity, "已经到最前啦！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Position in titleList of the shown round, shared by the arrows, the picker and
	 * parseMatchList; it stays -1 until a non-empty parse picks 0.
	 */
	private int selectedIndex = -1;
	/**
	 * Created on the first picker opening and reused by later ones.
	 */
	private MatchTitleAdapter pickerAdapter;
	private PopupWindow pickerPopup;
	private View pickerView = null;
	private ListView pickerListView;
	private LinearLayout pickerTopLayout, pickerBottomLayout;
	
	/**
	 * Inflates a new view and builds a new popup on every call, while the title adapter is reused.
	 */
	@SuppressLint("InflateParams")
	private void showRoundPicker() {
		
		if(pickerAdapter == null) pickerAdapter = new MatchTitleAdapter(activity, titleList);
		
		pickerView = activity.getLayoutInflater().inflate(R.layout.select_agenda_bottom_view, null, false);
		
		pickerListView = (ListView)pickerView.findViewById(R.id.listView_select_agendabottom_list);
		pickerListView.setAdapter(pickerAdapter);
		pickerListView.setOnItemClickListener(pickerItemClickListener);
		
		pickerTopLayout = (LinearLayout)pickerView.findViewById(R.id.linearLayout_select_agendabottom_layout00);
		pickerBottomLayout = (LinearLayout)pickerView.findViewById(R.id.linearLayout_select_agendabottom_layout01);
		
		pickerTopLayout.setOnClickListener(this);
		pickerBottomLayout.setOnClickListener(this);
		
		// Uses 35dp per title, capped at five rows: 3 titles give 105dp, 8 titles give 175dp with
		// the list scrolling, and 0 titles give a zero height.
		int popupHeight;
		if(titleList.size() <= 5) {
			popupHeight = AppUtils.dpToPx(activity, titleList.size() * 35);
		} else popupHeight = AppUtils.dpToPx(activity, 175.0F);
		
		pickerPopup = new PopupWindow(pickerView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, popupHeight);
		// A background drawable combined with outside-touchable and focusable lets a touch outside
		// the popup, or the back key, close it.
		pickerPopup.setBackgroundDrawable(new BitmapDrawable());
		pickerPopup.setOutsideTouchable(true);
		pickerPopup.setFocusable(true);
		
		// Placed at the bottom of the window that holds centerLayout, 42dp above the bottom edge.
		pickerPopup.showAtLocation(centerLayout, Gravity.BOTTOM, 0, AppUtils.dpToPx(activity, 42.0F));
	}
	
	/**
	 * position indexes titleList, because the picker adapter was built over that list.
	 */
	private AdapterView.OnItemClickListener pickerItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedIndex = position;
			titleText.setText(titleList.get(position).getMatch_title());
			pickerPopup.dismiss();
			
			int group_index = titleList.get(position).getGroup_index();
			int round_index = titleList.get(position).getRound_index();
			
			roundDataList.clear();
			if(round_index != -1) {
				roundDataList.addAll(groupList.get(group_index).getRound_data().get(round_index).getList());
				networkErrorLayout.setVisibility(View.GONE);
			} else {
				networkErrorLayout.setVisibility(View.VISIBLE);
				contentText.setText(R.string.no_schedule_match_tip);
			}
			agendaAdapter.notifyDataSetChanged();
		}
	};
 
	/**
	 * Leaves every field unchanged when arguments is null, which happens when a broadcast carries
	 * no extras. is_member must be present as a string, since equals is called on it; "1" means
	 * member.
	 */
	private void readArguments() {
		if(arguments != null) {
			activityId = arguments.getString("activity_id");
			matchType = arguments.getString("match_type");
			isLeader = arguments.getBoolean("is_leader");
			isMember = arguments.getString("is_member").equals("1");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Start and end use the same page name so the analytics library can pair them.
		StatService.onPageStart(activity, ActionPagerAgendaFragment.class.getName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(activity, ActionPagerAgendaFragment.class.getName());
	}
	
	@Override
	public void onDestroyView() {
		// Undoes the one registration of each receiver made in onCreateView.
		super.onDestroyView();
		
		activity.unregisterReceiver(agendaListReceiver);
		localBroadcastManager.unregisterReceiver(agendaUpdateReceiver);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * The local manager receives all four actions. The list-update action is also registered on
	 * the activity for global broadcasts, so a refetch can be triggered through either route.
	 */
	private void registerReceivers() {
		IntentFilter infilter = new IntentFilter();
		infilter.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST");
		infilter.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_DB_LIST");
		infilter.addAction("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT");
		infilter.addAction("com.action.hzzq.UPDATE_VIEW_ACTION_DATA_FRAGMENT");
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		localBroadcastManager.registerReceiver(agendaUpdateReceiver, infilter);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST");
		activity.registerReceiver(agendaListReceiver, filter);
	}
	
	/**
	 * Maps each action to a level of refresh: a network refetch, a reload from cache, or a full
	 * view rebuild with new arguments.
	 */
	private BroadcastReceiver agendaUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if(action.equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST")) {
				requestMatchList();
			} 
			else if (action.equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_DB_LIST")) {
				reloadFromCache();
			}
			else if (action.equals("com.action.hzzq.UPDATE_VIEW_ACTION_DETAILS_FRAGMENT")) {
				// Clearing hasLoaded makes the rebuild issue a fresh request for match types other
				// than "1".
				arguments = intent.getExtras();
				hasLoaded = false;
				initViews();
			} else if (action.equals("com.action.hzzq.UPDATE_VIEW_ACTION_DATA_FRAGMENT")) {
				// hasLoaded is kept, so this rebuild redraws from the cache and the new arguments
				// without a new request unless one is still due.
				arguments = intent.getExtras();
				initViews();
			}
		}
	};
	
	private BroadcastReceiver agendaListReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST")) {
				requestMatchList();
			}
		}
	};

	/**
	 * On success, groups and titles are cleared first because parseMatchList only appends. The old
	 * cache row for this user and activity is deleted, and the raw data array is stored as a new
	 * row before parsing, so the cache holds the server's JSON even if parsing stops partway.
	 */
	Response.Listener<JSONObject> matchListListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiResponse = new ApiResponse(response);
			if(apiResponse.isSuccess()) {
				groupList.clear();
				titleList.clear();
				
				try {
					JSONArray data = apiResponse.getData();
					
					LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin(); 
					ActionMatchListInfoManager.getInstance(activity).deleteByUserAndActivity(loginUserInfo.getUser_guid(), activityId); // 删除原有缓存
					
					ActionMatchListInfo matchListInfo = new ActionMatchListInfo();
					matchListInfo.setActionMatchList_id(AppUtils.buildShortUniqueId());
					matchListInfo.setFrom_activity_id(activityId);
					matchListInfo.setJson(data.toString());
					matchListInfo.setLogin_user_guid(loginUserInfo.getUser_guid());
					matchListInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());

					ActionMatchListInfoManager.getInstance(activity).insertInfo(matchListInfo);
					
					parseMatchList(data);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			
			// Runs after both a successful response and an API error.
			loadingImage.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}
	};
	
	Response.ErrorListener matchListErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// An empty error code is passed because a transport failure has none.
			AppUtils.showToast(activity, "", error.getMessage());
			
			loadingImage.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
		}
	};
	

	/**
	 * Reads the first data element and its list of people, maps id, logo, name and city_name into
	 * participants, and passes them as Gson JSON in the extras of an explicit launch of the
	 * recording app. The waiting popup is dismissed after the launch or on an API error.
	 */
	Response.Listener<JSONObject> membersListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			ApiResponse apiResponse = new ApiResponse(response);
			if(apiResponse.isSuccess()) {
				try {
					JSONArray data = apiResponse.getData();
					// Only the first data element is read; an empty array throws, and the
					// exception is only logged.
					JSONObject dataObject = data.getJSONObject(0);
					LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
					
					ArrayList<ParticipantsInfo> selectedPersonList = new ArrayList<ParticipantsInfo>();
					JSONArray personArray = dataObject.getJSONArray("list");
					for(int i = 0; i < personArray.length(); i++) {
						JSONObject personObject = personArray.getJSONObject(i);
						
						ParticipantsInfo selectPerson = new ParticipantsInfo();
						// Every participant carries this fragment's matchType as its activity
						// type.
						selectPerson.setActivity_type(matchType);
						selectPerson.setParticipants_guid(personObject.getString("id"));
						selectPerson.setParticipants_logo(personObject.getString("logo"));
						selectPerson.setParticipants_nickname(personObject.getString("name"));
						selectPerson.setParticipants_loaction(personObject.getString("city_name"));
						
						selectedPersonList.add(selectPerson);
					}
					
					String selectedPersonListJsonString = new Gson().toJson(selectedPersonList);
					
					// The explicit package and class name start that app's screen directly,
					// without intent resolution.
					ComponentName componentName = new ComponentName("com.hzzq.basketballrecordlite", "com.hzzq.basketballrecordlite.activity.RecordScoreActivity");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					bundle.putString("members_json", selectedPersonListJsonString);
					bundle.putString("user_guid", loginUserInfo.getUser_guid());
					bundle.putString("user_name", loginUserInfo.getNickname());
					intent.putExtras(bundle);
					intent.putExtra("from_sporterman", true);
					intent.putExtra("is_team_action", false);
					intent.setComponent(componentName);
					activity.startActivity(intent);

					loadingPopup.dismiss();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				loadingPopup.dismiss();
				AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
		}
	};

	/**
	 * Looks up the recording app's package. If it is missing or its versionCode is below 9, the
	 * bundled package is copied and installed; otherwise a confirmation dialog starts the members
	 * request from its positive button.
	 */
	private void checkBasketballRecordApp(){

		PackageInfo info;
		try {
			info = activity.getPackageManager().getPackageInfo("com.hzzq.basketballrecordlite", PackageManager.GET_ACTIVITIES);
			
			int valid_version = 9;
			if( info.versionCode < valid_version )
			{
			    Toast.makeText(activity, "BasketBallRecordLite版本需要更新！", Toast.LENGTH_LONG).show();
			    
			    installBundledApk();
			    
			} else {
				// The dialog is not cancelable, so the back key does not close it and one of the
				// two buttons must be pressed.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullScreenDialog);
				builder.setMessage(R.string.basketballrecordlite_dialog_person_record_text).setCancelable(false)
						.setPositiveButton(R.string.basketballrecordlite_dialog_person_yes_text, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								requestMembersAndLaunch();
					        }
					     })
					    .setNegativeButton(R.string.basketballrecordlite_dialog_person_no_text, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
					        }});
					builder.create();
					
					builder.show();
			}

		} catch (PackageManager.NameNotFoundException e) {
		    Toast.makeText(activity, "尚未安装BasketBallRecordLite记录软件！", Toast.LENGTH_LONG).show();
		    
		    installBundledApk();
		    
		}
	}
	

	/**
	 * Dismisses the waiting popup shown by requestMembersAndLaunch before reporting the failure.
	 */
	Response.ErrorListener membersErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			loadingPopup.dismiss();
			AppUtils.showToast(activity, "", error.getMessage());
		}
	};
	
	/**
	 * Shows the waiting popup centered over recordLayout's window before posting; membersListener
	 * or membersErrorListener dismiss it. Parameters and token are built as in requestMatchList,
	 * with a different actioncode.
	 */
	private void requestMembersAndLaunch() {
		loadingPopup.showAtLocation(recordLayout, Gravity.CENTER, 0, 0);

		LoginUserInfo loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		
		HashMap<String,String> params = new HashMap<String,String>(); 
		params.put("actioncode", "activity_members_list");
		params.put("user_guid", loginUserInfo.getUser_guid());
		params.put("activity_id", activityId);
		
		String timestamp = AppUtils.getCompactDateTime();
		params.put("timestamp", timestamp);
		params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUserInfo.getUser_guid()));
		RequestManager.getInstance(activity).postJson(params, ApiConstants.ACTIVITY_URL, membersListener, membersErrorListener);
	}
	
	/**
	 * Used both as the asset name and as the name of the copied file.
	 */
	private final static String fileName = "BasketBallRecordLite.apk";
	private void installBundledApk() {
		// The trailing slash is required because this method and copyAssetFile both append the
		// file name directly to this path.
		String filePath = AppConstants.SPORTER_MAN_DIR + "/BasketBallRecordLiteFile/";
		
		if(copyAssetFile(activity, fileName, filePath)) {
	        Toast.makeText(activity, "本地拷贝成功！正在自动安装。", Toast.LENGTH_LONG).show();

			Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         
	        // The installer is given a file URI to the copied package together with the
	        // package-archive MIME type.
	        Uri fileAddress = Uri.parse("file://" + filePath + fileName);
	        intent.setDataAndType(fileAddress, "application/vnd.android.package-archive");
	        
	        startActivity(intent);
		} else Toast.makeText(activity, "本地拷贝出现异常！", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Copies an asset to savePath + assetName, creating directories as needed, and returns true
	 * only if the whole copy completes without an IOException; savePath must end with a separator.
	 */
	public boolean copyAssetFile(Context context, String assetName, String savePath) {
		boolean result = false;
		try {
			InputStream in = context.getAssets().open(assetName);
			
			File destDir = new File(savePath);
			if(!destDir.exists()) destDir.mkdirs();
			
			File destFile = new File(savePath + assetName);
			destFile.createNewFile();
			
			// An existing file at this path is truncated and overwritten by FileOutputStream.
			FileOutputStream out = new FileOutputStream(destFile);
			
			// Copies in chunks of up to 1024 bytes until read returns no more data; a 2500-byte
			// asset could, for instance, take reads of 1024, 1024 and 452.
			byte[] buffer = new byte[1024];
			int i;
			while((i = in.read(buffer)) > 0) out.write(buffer, 0, i);
			out.close();
			in.close();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
