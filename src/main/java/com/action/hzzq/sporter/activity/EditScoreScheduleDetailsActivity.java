/*
 * Shows the rounds of one match group passed in the launching intent, lets the user page between
 * rounds, and records a score for a tapped match. onCreate reads the group, then initViews builds
 * the rounds either from the group's round data or as one empty first round. titleList and
 * roundList hold one entry per round at the same index, and currentIndex selects one.
 * roundDataList is the copy of that round's matches that the list adapter draws. Tapping a match
 * opens a score popup whose OK button writes the winner and loser into the row, posts the score,
 * and on success sends two refresh broadcasts.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.MatchScheduleAdapter;
import com.action.hzzq.sporter.adapter.MatchTitleAdapter;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.model.MatchGroupInfo;
import com.action.hzzq.sporter.model.MatchTitleInfo;
import com.action.hzzq.sporter.model.RoundDataInfo;
import com.action.hzzq.sporter.model.RoundInfo;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.SchedulePopupWindow;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 更新赛事录入比分日程
 *
 */
public class EditScoreScheduleDetailsActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

    /**
     * Message code handled by handler, which is passed to the schedule adapter; arg1 carries the
     * row position to drop.
     */
    private static final int MSG_REMOVE_ITEM = 101;

    private LinearLayout rightLayout;
    private LinearLayout leftButtonLayout;
    private LinearLayout lastAgendaLayout;
    private LinearLayout centerAgendaLayout;
    private LinearLayout nextAgendaLayout;
    private TextView lastAgendaText;
    private TextView centerAgendaText;
    private TextView nextAgendaText;
    private ListView agendaListView;

    private MatchScheduleAdapter roundAdapter;
    private Activity activity;
    private MatchTitleAdapter titleAdapter;
    private LoginUserInfo loginUser;
    private LocalBroadcastManager broadcastManager;
    private LoadingPopupWindow loadingPopup;

    private PopupWindow agendaPopup;
    private ListView popupListView;
    private LinearLayout popupLayout00;
    private LinearLayout popupLayout01;
    private SchedulePopupWindow addressPopup;

    private Button cancelButton;
    private Button okButton;
    private EditText homeScoreEdit;
    private EditText awayScoreEdit;
    private TextView homeNameText;
    private TextView awayNameText;
    private SimpleDraweeView homeLogoView;
    private SimpleDraweeView awayLogoView;


    private Bundle extras;
    private String activityId;
    private String groupId;

    private MatchGroupInfo matchGroup;
    /**
     * Backing list of roundAdapter. Every round switch clears and refills this same instance,
     * because the adapter was built with this reference and would keep drawing an old list if the
     * field were reassigned.
     */
    private ArrayList<RoundDataInfo> roundDataList = new ArrayList<>();
    /**
     * One RoundInfo per round, at the same index as its title in titleList; currentIndex points
     * into both lists.
     */
    private ArrayList<RoundInfo> roundList = new ArrayList<>();
    /**
     * Round titles shown in the bottom bar and in the agenda popup; its size is the round count
     * used for the paging bounds.
     */
    private ArrayList<MatchTitleInfo> titleList = new ArrayList<>();

    /**
     * Index of the shown round in titleList and roundList; loadRoundData leaves it at the last
     * round and initEmptyRound leaves it at 0.
     */
    private int currentIndex = 0;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_REMOVE_ITEM:

                    // remove item
                    int position = msg.arg1;
                    // Edits the stored list of the current round; roundDataList is refilled from
                    // it the next time a round is shown.
                    roundList.get(currentIndex).getList().remove(position);

                    break;

            }
        }

    };

    /**
     * create loading popup
     */
    private void initLoadingPopup() {
        View popupView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        loadingPopup = new LoadingPopupWindow(popupView, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setup_schedule_details);
        activity = EditScoreScheduleDetailsActivity.this;
        // Latest stored login; its user guid is sent with each score and also goes into the
        // request token.
        loginUser = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        extras = getIntent().getExtras();

        if (null != extras) {

            // The group is read only when extras exist, yet initViews reads matchGroup's round
            // data, so the intent is expected to carry group_list.
            matchGroup = (MatchGroupInfo) getIntent().getSerializableExtra("group_list");
            activityId = extras.getString("activity_id");
            groupId = matchGroup.getGroup_id();
        }

        broadcastManager = LocalBroadcastManager.getInstance(activity);
        // Views are bound after activityId is read, because the schedule adapter is constructed
        // with it.
        initViews();
        initLoadingPopup();
    }

    /**
     * init all views
     */
    private void initViews() {

        rightLayout = (LinearLayout) findViewById(R.id.ib_editscheduledetails_right);
        leftButtonLayout = (LinearLayout) findViewById(R.id.ib_editscheduledetails_left);
        rightLayout.setVisibility(View.GONE);

        lastAgendaLayout = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_last);
        centerAgendaLayout = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_center);
        nextAgendaLayout = (LinearLayout) findViewById(R.id.linearLayout_schedule_agenda_next);
        lastAgendaText = (TextView) findViewById(R.id.textView_schedule_agenda_last);
        centerAgendaText = (TextView) findViewById(R.id.textView_schedule_agenda_center);
        nextAgendaText = (TextView) findViewById(R.id.textView_schedule_agenda_next);
        agendaListView = (ListView) findViewById(R.id.listview_schedule_agenda_list);
        agendaListView.setOnItemClickListener(this);

        // The adapter holds roundDataList itself, so later refills show after
        // notifyDataSetChanged, and it holds the handler for sending MSG_REMOVE_ITEM back here.
        roundAdapter = new MatchScheduleAdapter(activity, activity, roundDataList, activityId, handler);
        agendaListView.setAdapter(roundAdapter);
        agendaListView.setOnItemClickListener(this);

        lastAgendaLayout.setOnClickListener(this);
        centerAgendaLayout.setOnClickListener(this);
        nextAgendaLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        leftButtonLayout.setOnClickListener(this);

        // A group with saved rounds shows them; otherwise a single empty first round is created,
        // so titleList and roundList always start with at least one entry.
        if (0 != matchGroup.getRound_data().size()) {
            loadRoundData();
        } else {
            initEmptyRound();

        }

    }

    /**
     * set current round data
     */
    private void loadRoundData() {

        // Each round becomes a title such as 第2轮 built from its round string. The bar text and
        // roundDataList are rewritten on every pass, so after the loop they show the last round;
        // three rounds leave currentIndex at 2.
        ArrayList<RoundInfo> lists = matchGroup.getRound_data();

        for (int i = 0; i < lists.size(); i++) {

            MatchTitleInfo titleInfo = new MatchTitleInfo();
            titleInfo.setGroup_index(0);
            // Integer.parseInt throws NumberFormatException if the round string is not a whole
            // number.
            titleInfo.setRound_index(Integer.parseInt(lists.get(i).getRound()));
            StringBuilder sb = new StringBuilder();
            sb.append("第").append(titleInfo.getRound_index()).append("轮");
            titleInfo.setMatch_title(sb.toString());

            centerAgendaText.setText(titleInfo.getMatch_title());
            nextAgendaText.setText(R.string.schedulegroup_bottom_bar_next);

            titleList.add(titleInfo);
            roundList.add(lists.get(i));

            roundDataList.clear();
            roundDataList.addAll(roundList.get(i).getList());

            //set last data index
            currentIndex = i;

        }

        // A single notify after the loop redraws the list with the final round's matches.
        roundAdapter.notifyDataSetChanged();

    }

    /**
     * set a round of empty
     */
    private void initEmptyRound() {

        MatchTitleInfo titleInfo = new MatchTitleInfo();
        titleInfo.setGroup_index(0);
        // currentIndex is still 0 when this runs from initViews, so the round is numbered 1 and
        // stored at index 0.
        titleInfo.setRound_index(currentIndex + 1);
        StringBuilder sb = new StringBuilder();
        sb.append("第").append(currentIndex + 1).append("轮");
        titleInfo.setMatch_title(sb.toString());

        centerAgendaText.setText(titleInfo.getMatch_title());
        nextAgendaText.setText(R.string.schedulegroup_bottom_bar_next);

        titleList.add(titleInfo);
        RoundInfo roundInfo = new RoundInfo();
        roundInfo.setRound(String.valueOf(currentIndex + 1));
        roundList.add(roundInfo);

        roundDataList.clear();
        // Reads back the RoundInfo just added at currentIndex to fill the adapter's list.
        roundDataList.addAll(roundList.get(currentIndex).getList());
        roundAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // finish activity
            case R.id.ib_editscheduledetails_left:
                finish();
                break;

            // last item
            case R.id.linearLayout_schedule_agenda_last:
                goToPreviousRound();
                break;

            // center item, show round list bottom popup
            case R.id.linearLayout_schedule_agenda_center:
                showAgendaPopup();
                break;

            // next item, check if exists round data in current index.if don't exists, must fill round field.if exists, then show Next item
            case R.id.linearLayout_schedule_agenda_next:
                goToNextRound();
                break;

            default:
                break;


        }
    }

    /**
     * go to next round
     */
    private void goToNextRound() {


        // Counts the matches of the shown round; an empty round blocks moving on.
        int size = roundDataList.size();

        // no matches in this round
        if (0 == size) {
            Toast.makeText(activity, "该轮次没有比赛，无法新增轮次", Toast.LENGTH_LONG).show();
        } else {

            // the last match must be filled in completely
            if (currentIndex == titleList.size() - 1) {

                // On the last round the newest match must have an address, a time, and home and
                // away guids set before any step forward.
                if ((TextUtils.isEmpty(roundDataList.get(size - 1).getMatch_address()))
                        || TextUtils.isEmpty(roundDataList.get(size - 1).getMatch_time())
                        || TextUtils.isEmpty(roundDataList.get(size - 1).getMatch_home_guid())
                        || TextUtils.isEmpty(roundDataList.get(size - 1).getMatch_away_guid())) {

                    Toast.makeText(activity, "比赛资料填写不完整，无法新增轮次", Toast.LENGTH_LONG).show();

                } else {

                    if (currentIndex + 1 < titleList.size()) {

                        currentIndex++;

                        centerAgendaText.setText(titleList.get(currentIndex).getMatch_title());
                        roundDataList.clear();
                        roundDataList.addAll(roundList.get(currentIndex).getList());
                        roundAdapter.notifyDataSetChanged();

                    } else {

                        Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG).show();

                    }

                }

            } else {

                // Before the last round the step is a plain move; index 0 of 3 rounds goes to 1
                // and the list is refilled from roundList.
                if (currentIndex + 1 < titleList.size()) {

                    currentIndex++;

                    centerAgendaText.setText(titleList.get(currentIndex).getMatch_title());

                    roundDataList.clear();
                    roundDataList.addAll(roundList.get(currentIndex).getList());
                    roundAdapter.notifyDataSetChanged();

                } else {

                    Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG).show();

                }

            }

        }

    }

    /**
     * popup agenda layout
     */
    private void showAgendaPopup() {

        // A fresh popup and title adapter are built on each call, so the list reflects titleList
        // at that moment.
        View popView = activity.getLayoutInflater().inflate(R.layout.select_agenda_bottom_view, null, false);
        titleAdapter = new MatchTitleAdapter(activity, titleList);
        popupListView = (ListView) popView.findViewById(R.id.listView_select_agendabottom_list);
        popupListView.setAdapter(titleAdapter);
        popupListView.setOnItemClickListener(titleClickListener);

        popupLayout00 = (LinearLayout) popView.findViewById(R.id.linearLayout_select_agendabottom_layout00);
        popupLayout01 = (LinearLayout) popView.findViewById(R.id.linearLayout_select_agendabottom_layout01);
        popupLayout00.setOnClickListener(this);
        popupLayout01.setOnClickListener(this);

        int popupHeight;
        // Height is 35 dp per round up to five rounds and is then capped at 175 dp: 3 rounds give
        // 105 dp, and 8 rounds give 175 dp with the list scrolling.
        if (titleList.size() <= 5) {
            popupHeight = AppUtils.dpToPx(activity, titleList.size() * 35);

        } else {
            popupHeight = AppUtils.dpToPx(activity, 175.0F);
        }
        agendaPopup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, popupHeight);
        // A background drawable is set so that outside touches dismiss the popup on platform
        // versions that need one for this.
        agendaPopup.setBackgroundDrawable(new BitmapDrawable());
        agendaPopup.setOutsideTouchable(true);
        agendaPopup.setFocusable(true);
        // Opens below the center bar item, offset 5 dp down.
        agendaPopup.showAsDropDown(centerAgendaLayout, 0, AppUtils.dpToPx(activity, 5.0F));

    }

    /**
     * go to previous round
     */
    private void goToPreviousRound() {

        // With a single round there is nowhere to go; otherwise the index steps back by one, down
        // to 0.
        if (1 == titleList.size()) {

            Toast.makeText(activity, "已经到最后啦！", Toast.LENGTH_LONG).show();

        } else {
            if (currentIndex - 1 >= 0) {

                currentIndex--;
                centerAgendaText.setText(titleList.get(currentIndex).getMatch_title());
                nextAgendaText.setText(R.string.schedulegroup_bottom_bar_next);
                roundDataList.clear();
                roundDataList.addAll(roundList.get(currentIndex).getList());
                roundAdapter.notifyDataSetChanged();

            } else {

                Toast.makeText(activity, "已经到最前啦！", Toast.LENGTH_LONG).show();

            }

        }


    }

    /**
     * agenda list item
     */
    private OnItemClickListener titleClickListener = new OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The popup rows follow titleList order, so the tapped position is also the index into
            // roundList.
            currentIndex = position;

            if (currentIndex == titleList.size() - 1) {
                nextAgendaText.setText(R.string.schedulegroup_bottom_bar_next);
            } else {
                nextAgendaText.setText(R.string.schedulegroup_bottom_bar_next);
            }

            centerAgendaText.setText(titleList.get(position).getMatch_title());

            // show the matches of the selected round
            roundDataList.clear();
            roundDataList.addAll(roundList.get(currentIndex).getList());
            roundAdapter.notifyDataSetChanged();
            // agendaPopup is the window opened by showAgendaPopup, the only place this listener is
            // attached.
            agendaPopup.dismiss();

        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A tap on a match row stores that row and opens the score popup for it.
        selectedPosition = position;
        showScoreDialog();

    }

    /**
     * Row index in roundDataList used by the score popup and its buttons; -1 until a row is
     * tapped.
     */
    private int selectedPosition = -1;

    private void showScoreDialog() {

        // A new popup is built on each tap, and the OK handler reads selectedPosition when
        // pressed, not when built.
        View popView = getLayoutInflater().inflate(R.layout.pop_select_score_schedule_address, null, false);
        // score dialog views
        cancelButton = (Button) popView.findViewById(R.id.button_select_score_cancel);
        okButton = (Button) popView.findViewById(R.id.button_select_score_ok);
        homeScoreEdit = (EditText) popView.findViewById(R.id.editText_select_score_home);
        awayScoreEdit = (EditText) popView.findViewById(R.id.editText_select_score_away);
        homeNameText = (TextView) popView.findViewById(R.id.textView_select_score_homename);
        awayNameText = (TextView) popView.findViewById(R.id.textView_select_score_awayname);
        homeLogoView = (SimpleDraweeView) popView.findViewById(R.id.imageView_select_score_home);
        awayLogoView = (SimpleDraweeView) popView.findViewById(R.id.imageView_select_score_away);
        // set fresco image data
        homeLogoView.setImageURI(Uri.parse(roundDataList.get(selectedPosition).getMatch_home_logo()));
        awayLogoView.setImageURI(Uri.parse(roundDataList.get(selectedPosition).getMatch_away_logo()));
        // set home name
        homeNameText.setText(roundDataList.get(selectedPosition).getMatch_home_name());
        // set away name
        awayNameText.setText(roundDataList.get(selectedPosition).getMatch_away_name());


        // Scores are stored as winner and loser, so they are mapped back to sides. If the home
        // guid equals the winner guid, home shows the winner score; winner 3 and loser 1 with home
        // winning gives home 3 and away 1. Otherwise the pair is swapped.
        if (!TextUtils.isEmpty(roundDataList.get(selectedPosition).getWinner_guid())) {

            if (roundDataList.get(selectedPosition).getMatch_home_guid().equals(roundDataList.get(selectedPosition).getWinner_guid())) {
                homeScoreEdit.setText(roundDataList.get(selectedPosition).getWinner_score());
                awayScoreEdit.setText(roundDataList.get(selectedPosition).getLoser_score());
            } else {
                homeScoreEdit.setText(roundDataList.get(selectedPosition).getLoser_score());
                awayScoreEdit.setText(roundDataList.get(selectedPosition).getWinner_score());
            }

        }

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closes the popup without changing the row.
                addressPopup.dismiss();

            }
        });

        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                String homeScore = homeScoreEdit.getText().toString();
                String awayScore = awayScoreEdit.getText().toString();

                // Both fields must be non-empty; otherwise a toast asks for the full score and the
                // row is left as it was.
                if ((!TextUtils.isEmpty(homeScore)) && (!TextUtils.isEmpty(awayScore))) {

                    // A tie counts the home side as winner, so 2:2 stores home as winner with
                    // winner score 2. Both strings are compared as BigInteger; the fields take digits
                    // only, so values of any length compare without overflow.
                    if (new BigInteger(homeScore).compareTo(new BigInteger(awayScore)) >= 0) {

                        // The row in roundDataList is updated in place, and the adapter shows it
                        // after the notify below.
                        roundDataList.get(selectedPosition).setWinner_guid(roundDataList.get(selectedPosition).getMatch_home_guid());
                        roundDataList.get(selectedPosition).setLoser_guid(roundDataList.get(selectedPosition).getMatch_away_guid());
                        roundDataList.get(selectedPosition).setWinner_score(homeScore);
                        roundDataList.get(selectedPosition).setLoser_score(awayScore);

                    } else {

                        roundDataList.get(selectedPosition).setWinner_guid(roundDataList.get(selectedPosition).getMatch_away_guid());
                        roundDataList.get(selectedPosition).setLoser_guid(roundDataList.get(selectedPosition).getMatch_home_guid());
                        roundDataList.get(selectedPosition).setWinner_score(awayScore);
                        roundDataList.get(selectedPosition).setLoser_score(homeScore);


                    }

                    // The local row is changed before the request is sent; the server reply only
                    // decides between the broadcasts and the error message.
                    submitMatchScore(roundDataList.get(selectedPosition).getMatch_id(), homeScore, awayScore);
                    addressPopup.dismiss();
                    roundAdapter.notifyDataSetChanged();

                } else {

                    Toast.makeText(activity, "比分填写完整！", Toast.LENGTH_LONG).show();

                }

            }

        });


        addressPopup = new SchedulePopupWindow(popView, activity);
        addressPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        addressPopup.setOutsideTouchable(true);
        addressPopup.setTouchable(true);
        addressPopup.setFocusable(true);
        addressPopup.showAtLocation(agendaListView, Gravity.CENTER, 0, 0);

    }

    /**
     * upload match score
     */
    private void submitMatchScore(String matchId, String homeScore, String awayScore) {

        // Request body for the activity API: the action code, the user, the match and the two
        // score strings as typed.
        HashMap<String, Object> postData = new HashMap<>();
        postData.put("actioncode", "activity_match_score_manage");
        postData.put("user_guid", loginUser.getUser_guid());
        postData.put("match_id", matchId);
        postData.put("home_score", homeScore);
        postData.put("away_score", awayScore);
        // The same timestamp string is sent and also fed into the token with the user guid, so
        // both must come from this one value.
        String timestamp = AppUtils.getCompactDateTime();
        postData.put("timestamp", timestamp);
        postData.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));

        RequestManager requestManager = RequestManager.getInstance(activity);
        // The post runs asynchronously, and Volley delivers either successListener or
        // errorListener on the main thread, which lets them show messages and broadcast.
        requestManager.postJsonWithObjects(postData, ApiConstants.ACTIVITY_URL, successListener, errorListener);


    }

    /**
     * success json response listener
     */
    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {

            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {

                // On success, two local broadcasts tell receivers registered for these actions to
                // reload the match list and the agenda list.
                Intent refreshList = new Intent();
                refreshList.setAction("com.action.hzzq.UPDATE_ACTION_MATCH_LIST");
                broadcastManager.sendBroadcast(refreshList);

                Intent intent = new Intent();
                intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_AGENDA_LIST");
                broadcastManager.sendBroadcast(intent);

            } else {
                // A failed API result shows the server's error code and message.
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }

        }
    };

    /**
     * error json response listener
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            // Network or parse failures carry no API code, so an empty code is passed along with
            // Volley's message.
            showErrorMessage("", error.getMessage());
        }
    };

}
