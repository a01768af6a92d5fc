/*
 * Shows the teams the logged-in user created so that one can be returned to the caller under
 * result code 21, with its id, logo, name and city. A user with no created teams sees an empty
 * layout instead, and tapping it opens team creation. The list is filled from TeamsManager in
 * initViews and rebuilt whenever a local broadcast with the teams-list update action arrives while
 * the screen is open.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.TeamListAdapter;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.TeamsManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.TeamsInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectTeamJoinActionActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The result code the caller gets together with the team extras when a row is tapped.
	 */
	private static final int RESULT_TEAM_SELECTED = 21;

	private Activity activity;

	private LoginUserInfo loginUser;
	private LinearLayout backButton;
	private RelativeLayout emptyLayout;
	private ListView listView;
	private LocalBroadcastManager localBroadcastManager;

	private String sportName;

	private TeamListAdapter adapter;

	private List<TeamsInfo> teams = new ArrayList<TeamsInfo>();

	/**
	 * Reloads created teams from TeamsManager on the update action, so changes announced that way
	 * appear while this screen stays open. It swaps between the list and the empty layout
	 * according to isTeamCreator.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST")) {
				if (TeamsManager.getInstance(activity).isTeamCreator(loginUser.getUser_guid())) {
					teams.clear();
					teams.addAll(TeamsManager.getInstance(activity).findCreatedTeams(loginUser.getUser_guid()));
					adapter.notifyDataSetChanged();
					emptyLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				else {
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_action_selectteam);
		activity = this;
		loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();
		Intent intent = getIntent();
		if (intent != null) {
			sportName = intent.getStringExtra("sport_name");
		}

		initViews();
	}

	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.ib_selectteam_left);
		listView = (ListView) findViewById(R.id.listView_selectteam_list);
		emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_selectteam_layout);
		// Hidden first and shown only when the user has created no teams.
		emptyLayout.setVisibility(View.GONE);

		if (TeamsManager.getInstance(activity)
				.isTeamCreator(loginUser.getUser_guid())) {
			teams.addAll(TeamsManager.getInstance(activity).findCreatedTeams(
					loginUser.getUser_guid()));
		} else {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}

		adapter = new TeamListAdapter(activity, teams);
		listView.setAdapter(adapter);
		backButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		emptyLayout.setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST");
		localBroadcastManager = LocalBroadcastManager.getInstance(activity);
		// Registered only after adapter and the views exist, because the receiver uses them. It is
		// unregistered in onDestroy.
		localBroadcastManager.registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		localBroadcastManager.unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_selectteam_left:
			finish();
			break;
		case R.id.relativeLayout_selectteam_layout:
			openCreateTeam();
			break;
		default:
			break;
		}

	}

	private void openCreateTeam() {
		Intent intent = new Intent(activity, CreateTeamLogoActivity.class);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		
		// No header view is added to this list, so position indexes teams directly.
		intent.putExtra("team_id", teams.get(position).getTeam_id());
		intent.putExtra("team_logo", teams.get(position).getTeam_logo());
		intent.putExtra("team_name", teams.get(position).getTeam_name());
		intent.putExtra("team_city", teams.get(position).getTeam_city());
		
		setResult(RESULT_TEAM_SELECTED, intent);
		
		finish();
	}
}
