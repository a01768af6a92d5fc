/*
 * Lists the teams of the signed-in user, sorted by the pinyin initial of each team name, with a
 * header row that opens team creation and an A–Z side bar for jumping. It first fills the list
 * from the local TeamsManager store. It then asks the server for the team list, inserts any team
 * the store lacks, and reloads from the store. A local broadcast and a return from the
 * team-details screen each trigger the same reload from the store, so the store, not the server
 * reply, is what the list shows.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.CreateTeamLogoActivity;
import com.action.hzzq.sporter.activity.TeamsMessageActivity;
import com.action.hzzq.sporter.adapter.FriendsListAdapter2;
import com.action.hzzq.sporter.alphabeticalorder.CharacterParser;
import com.action.hzzq.sporter.alphabeticalorder.SideBar;
import com.action.hzzq.sporter.alphabeticalorder.TeamSortComparator;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.TeamsManager;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.TeamsInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{

	private View rootView;
	private ListView listView;

	private TextView dialogText;
	private SideBar sideBar;

	/**
	 * Converts team names to pinyin to derive the sort letter for teams received from the server.
	 */
	private CharacterParser pinyinHelper;

	private TeamSortComparator pinyinComparator;

	private Activity activity;

	private LoginUserInfo loginUser;
	/**
	 * Identifies returns from TeamsMessageActivity in onActivityResult.
	 */
	private static final int teamMessageRequestCode = 1002;

	private LocalBroadcastManager broadcastManager;
	private RelativeLayout emptyView;
	
	/**
	 * Shared with the adapter; every refresh clears and refills this list in place rather than
	 * replacing it.
	 */
	private List<TeamsInfo>teams=new ArrayList<TeamsInfo>();
	
	private FriendsListAdapter2 teamAdapter;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		activity = getActivity();

		// Read once here; every store lookup and request in this fragment uses this user's guid.
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{

		rootView = inflater.inflate(R.layout.fra_teamlist, null);

		listView = (ListView) rootView.findViewById(R.id.listview_teamfragment_teamlist);

		sideBar = (SideBar) rootView.findViewById(R.id.sidrbar_teamlist_dialog);
		dialogText = (TextView) rootView.findViewById(R.id.textView_teamlist_dialog);
		
		emptyView = (RelativeLayout) rootView.findViewById(R.id.relativeLayout_teams_list_nodata);

		// Hidden by default; onActivityCreated decides whether to show it once the store has been
		// checked.
		emptyView.setVisibility(View.GONE);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Cleared so that a recreated view does not append the stored teams a second time.
		teams.clear();

		pinyinHelper = CharacterParser.getInstance();
		pinyinComparator = new TeamSortComparator();


		sideBar.setTextView(dialogText);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener()
		{
			@Override
			public void onTouchingLetterChanged(String s)
			{
				// 该字母首次出现的位置
				int position = teamAdapter.getPositionForSection(s.charAt(0));
				// The adapter's position excludes the header row, so one is added to select the
				// matching list row.
				if (position != -1)
				{
					listView.setSelection(position+1);
				}
			}
		});
		
		// Shows locally stored teams at once, before the network reply arrives.
		if(TeamsManager.getInstance(activity).existsByUserGuid(loginUser.getUser_guid()))
		{
			teams.addAll(TeamsManager.getInstance(activity).findByUserGuid(loginUser.getUser_guid()));
			sortTeams();
			emptyView.setVisibility(View.GONE);
		}
		else
		{
			emptyView.setVisibility(View.VISIBLE);
		}

		View headView = activity.getLayoutInflater().inflate(R.layout.fra_teams_list_head, null);

		teamAdapter = new FriendsListAdapter2(activity, teams);
		// The header is added before setAdapter; it takes list position 0, which onItemClick
		// relies on.
		listView.addHeaderView(headView, null, true);
		listView.setAdapter(teamAdapter);

		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// Runs after the adapter exists, because the reply path ends in reloadTeams, which
		// notifies teamAdapter.
		requestTeamList();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST");
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		// Registered here and unregistered in onDestroyView, so it is active only while the view
		// exists.
		broadcastManager.registerReceiver(updateReceiver, intentFilter);
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST"))
			{
				reloadTeams();
			}
		}
	};

	Response.Listener<JSONObject> teamListListener = new Response.Listener<JSONObject>()
	{
		@Override
		public void onResponse(JSONObject jsonObject)
		{
			// Set only when at least one team is inserted, so a reply with nothing new causes no
			// reload.
			boolean hasNewTeam = false;
			ApiResponse apiResponse = new ApiResponse(jsonObject);
			if (apiResponse.isSuccess())
			{
				JSONArray jsonArray = apiResponse.getData();
				for (int i = 0; i < jsonArray.length(); i++)
				{
					try
					{
						// Each entry has its own try block, so a malformed entry is logged and
						// skipped while the others are still processed.
						JSONObject teamObject = jsonArray.getJSONObject(i);
						// 只保存本地还没有的球队
						if (!TeamsManager.getInstance(activity)
								.existsByUserAndTeam(loginUser.getUser_guid(), teamObject.getString("team_id")))
						{
							// Only teams not yet stored for this user are inserted; existing rows
							// are not updated from the reply.
							TeamsInfo teamsInfo = new TeamsInfo();
							teamsInfo.setUser_guid(loginUser.getUser_guid());
							teamsInfo.setTeam_city(teamObject.getString("team_city"));
							teamsInfo.setTeam_id(teamObject.getString("team_id"));
							teamsInfo.setTeam_logo(teamObject.getString("team_logo"));
							teamsInfo.setTeam_name(teamObject.getString("team_name"));
							teamsInfo.setTeam_creator_guid(teamObject.getString("team_creator_guid"));
							// Fields the reply does not carry get fixed defaults: the sport name,
							// membership "1", a member count of "0", empty members and intro, and
							// a check flag of "-1".
							teamsInfo.setTeam_sport_name("篮球");
							teamsInfo.setIs_creator(teamsInfo.getTeam_creator_guid()
									.equals(loginUser.getUser_guid()) ? "1" : "0");
							teamsInfo.setIs_members("1");
							teamsInfo.setTeam_members_count("0");
							teamsInfo.setTeam_members("");
							teamsInfo.setTeam_is_need2check("-1");
							teamsInfo.setTeam_intro("");

							// 按球队名拼音首字母分组
							String sortString = pinyinHelper.convert(teamsInfo.getTeam_name()).substring(0, 1).toUpperCase();
							if (sortString.matches("[A-Z]"))
							{
								teamsInfo.setSortLetters(sortString.toUpperCase());
							}
							else
							{
								teamsInfo.setSortLetters("#");
							}
							teamsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
							TeamsManager.getInstance(activity).insert(teamsInfo);
							hasNewTeam = true;
						}
					}
					catch (JSONException e)
					{
						Log.w("TeamListFragment", "skip malformed team entry at " + i, e);
					}
				}

				if (hasNewTeam)
				{
					// Reloads from the store rather than from the reply, so the new rows are
					// sorted in with the existing ones.
					reloadTeams();
					if (teams.size() != 0)
					{
						emptyView.setVisibility(View.GONE);
					}
					else
					{
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
			else
			{
				AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
			}
		}
	};

	/**
	 * Network failures are ignored; the list keeps whatever the store supplied.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener()
	{
		@Override
		public void onErrorResponse(VolleyError error)
		{
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		broadcastManager.unregisterReceiver(updateReceiver);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private void requestTeamList()
	{
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("actioncode", "team_list");
		hashMap.put("user_guid", loginUser.getUser_guid());
		String timestamp = AppUtils.getCompactDateTime();
		hashMap.put("timestamp", timestamp);
		String token = SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid());
		hashMap.put("token", token);
		// Sent as "1" on every team-list request.
		hashMap.put("recommend", "1");

		RequestManager.getInstance(activity).postJson(hashMap, ApiConstants.TEAM_URL, teamListListener, errorListener);
	}

	private void sortTeams()
	{
		// Orders by TeamSortComparator; applied after every refill so that the side-bar lookups
		// match the list order.
		Collections.sort(teams, pinyinComparator);
	}

	/**
	 * 打开添加球队
	 */
	private void openCreateTeam()
	{

		Intent intent = new Intent(activity, CreateTeamLogoActivity.class);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{

		// Position 0 is the header row. Any other position is shifted down by one to index teams,
		// so list position 3 opens teams.get(2).
		switch (position)
		{

			case 0:// 创建球队
				openCreateTeam();
				break;

			default:
				
				position--;
				
				Intent intent = new Intent(activity, TeamsMessageActivity.class);
				intent.putExtra("team_id", teams.get(position).getTeam_id());
				intent.putExtra("team_creator_guid",teams.get(position).getTeam_creator_guid());
				intent.putExtra("team_city", teams.get(position).getTeam_city());
				intent.putExtra("team_logo", teams.get(position).getTeam_logo());
				intent.putExtra("team_name", teams.get(position).getTeam_name());
				intent.putExtra("team_sport_name", teams.get(position).getTeam_sport_name());
				intent.putExtra("is_creator", teams.get(position).getIs_creator());
				intent.putExtra("is_members", teams.get(position).getIs_members());
				intent.putExtra("team_members", teams.get(position).getTeam_members());
				intent.putExtra("team_members_count", teams.get(position).getTeam_members_count());
				intent.putExtra("team_is_need2check", teams.get(position).getTeam_is_need2check());
				intent.putExtra("team_intro", teams.get(position).getTeam_intro());
				intent.putExtra("team_report_url", teams.get(position).getTeam_report_url());

				// Started for a result so that the return path reloads the list.
				startActivityForResult(intent, teamMessageRequestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{

			case teamMessageRequestCode:
				// Reloads for any result code, picking up changes made in the details screen.
				reloadTeams();
				break;

			default:
				break;
		}

	}

	private void reloadTeams()
	{
		teams.clear();
		List<TeamsInfo> dataList = TeamsManager.getInstance(activity).findByUserGuid(loginUser.getUser_guid());
		// The empty view is shown only when the store returns null; a non-null list, even an empty
		// one, hides it.
		if(dataList != null)
		{
			teams.addAll(dataList);
			sortTeams();
			emptyView.setVisibility(View.GONE);
		}
		else
		{
			emptyView.setVisibility(View.VISIBLE);
		}

		teamAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view,
			int position, long id)
	{

		// Returning true consumes the long press, so it has no further effect.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		StatService.onPageStart(activity, TeamListFragment.class.getName());
	}

	@Override
	public void onPause() {
		super.onPause();

		StatService.onPageEnd(activity, TeamListFragment.class.getName());
	}
}
