/*
 * Shows a read-only team profile built entirely from intent extras, with no network request.
 * onCreate hides the edit button, wires the back button, and passes the seven views plus seven
 * string extras to TeamsDetialActivity.showTeam, which applies the same fallbacks as the
 * member-side screen.
 */
package com.action.hzzq.sporter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 球队详情（查看他人球队，内容来自球队页传入的信息）
 */
public class SearchTeamsDetialActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_teams_detial);

		LinearLayout backLayout = (LinearLayout) findViewById(R.id.ib_teamsdetial_left);
		// The layout is shared with the editable team screen, and hiding the right button removes
		// editing here.
		findViewById(R.id.ib_teamsdetial_right).setVisibility(View.GONE);
		backLayout.setOnClickListener(this);

		Intent intent = getIntent();
		// Extras are passed in the order of showTeam's parameters. An absent extra arrives as
		// null, and showTeam's empty checks then substitute fixed texts for sport, city, count and
		// intro.
		TeamsDetialActivity.showTeam(
				(SimpleDraweeView) findViewById(R.id.imageView_teamsdetial_logo),
				(TextView) findViewById(R.id.textView_teamsdetial_name),
				(TextView) findViewById(R.id.textView_teamsdetial_sport),
				(TextView) findViewById(R.id.textView_teamsdetial_city),
				(TextView) findViewById(R.id.textView_teamsdetial_number),
				(TextView) findViewById(R.id.textView_teamsdetial_check),
				(TextView) findViewById(R.id.textView_teamsdetial_intro),
				intent.getStringExtra("team_logo"), intent.getStringExtra("team_name"),
				intent.getStringExtra("team_sport_name"), intent.getStringExtra("team_city"),
				intent.getStringExtra("team_members_count"), intent.getStringExtra("team_is_need2check"),
				intent.getStringExtra("team_intro"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_teamsdetial_left) {
			finish();
		}
	}
}
