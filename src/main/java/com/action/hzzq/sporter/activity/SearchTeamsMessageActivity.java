/*
 * Shows one team's profile and lets the logged-in user join, quit or dissolve the team, or open
 * related team screens. onCreate reads team_id and registers a local receiver. bindViews then
 * shows a cached copy of the last team_detail response from browsing history if there is one, or
 * an animated loading image if not, and refreshViews copies the parsed string fields into the
 * views. requestTeamDetail then fetches fresh data. Every request is a signed POST to the team
 * endpoint, and its Volley listeners update the shared string fields, the local team table and the
 * screen. Any change sets teamChanged, which onDestroy turns into a broadcast.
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.TeamMembersAvatarAdapter;
import com.action.hzzq.sporter.alphabeticalorder.CharacterParser;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.BrowsingHistoryInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.TeamsInfo;
import com.action.hzzq.sporter.manager.BrowsingHistoryManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.TeamsManager;
import com.action.hzzq.sporter.model.TeamMenbersInfo;
import com.action.hzzq.sporter.view.GrapeGridView;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.roger.quickviewpage.ImageDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each clickable view is registered with this activity, and onClick dispatches on the view id. The
 * string fields hold server values exactly as received, and the flag fields are only ever compared
 * against "1".
 */
public class SearchTeamsMessageActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout backLayout;

    private TextView teamNameView;
    private TextView sportNameView;
    private TextView cityView;
    private TextView membersCountView;
    private LinearLayout membersLayout;

    private LinearLayout joinLayout;
    private LinearLayout pkLayout;
    private LinearLayout boardLayout;
    private LinearLayout scheduleLayout;
    private LinearLayout teamDetailLayout;
    private LinearLayout reportLayout;
    /**
     * One button serves both actions: dissolve for the creator and quit for other members. Its
     * label in refreshViews and its action in onDissolveClicked both branch on isCreator.
     */
    private Button dissolveButton;
    private SimpleDraweeView logoView;

    private LinearLayout showMembersLayout;

    private ScrollView contentScrollView;
    private RelativeLayout emptyLayout;
    private SimpleDraweeView loadingImage;
    private RelativeLayout loadingLayout;

    /**
     * Alias of this, passed as the Context inside the anonymous listeners, where `this` would
     * refer to the listener itself.
     */
    private Activity activity;
    /**
     * Most recent login from LoginUserInfoManager. Its guid is sent with every request, signs
     * every token, and keys the browsing history entries and the local team rows.
     */
    private LoginUserInfo loginUser;
    private String teamId;
    private String teamName;
    private String creatorGuid;
    private String teamCity;
    private String teamLogo;
    private String teamSportName;
    /**
     * Server flags kept as strings, where only "1" counts as true. They stay null until a cached
     * or fresh detail response has been parsed.
     */
    private String isCreator;
    private String isMembers;
    private String membersCount;
    private String teamIntro;
    private String needCheck;
    /**
     * Raw text of the team_members array. refreshViews re-parses it each time, and a successful
     * join appends the current user to it.
     */
    private String membersJson;
    /**
     * Filled only from the detail response, by loadFromHistory or detailListener, and used as the
     * page opened by openReport.
     */
    private String reportUrl;

    /**
     * The same list instance is handed to the adapter in bindViews. parseMembers therefore refills
     * it in place, and each caller must call notifyDataSetChanged afterwards.
     */
    private List<TeamMenbersInfo> members = new ArrayList<>();
    private TeamMembersAvatarAdapter membersAdapter;
    /**
     * Modal popup shown while a dissolve or quit request is running. onDestroy sets it to null,
     * and the listeners check for null before dismissing it.
     */
    private LoadingPopupWindow waitingPopup;

    /**
     * Listens on the local broadcast manager for team edits made on another screen. It re-reads
     * the stored row for this user and team, updates name, city and logo, and marks teamChanged.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equals("com.action.hzzq.UPDATE_TEAMS_MESSAGE_ACTIVITY")) {
                // Reads the row saved in the local team table rather than asking the server again.
                // Only name, city, logo, intro and the need-check flag are refreshed.
                TeamsInfo team = TeamsManager.getInstance(activity)
                        .findByUserAndTeam(loginUser.getUser_guid(), teamId);
                teamName = team.getTeam_name();
                teamCity = team.getTeam_city();
                teamLogo = team.getTeam_logo();
                teamIntro = team.getTeam_intro();
                needCheck = team.getTeam_is_need2check();

                teamNameView.setText(teamName);
                cityView.setText(teamCity);
                // Unlike refreshViews, this sets the logo URI without the fixed size query suffix.
                logoView.setImageURI(Uri.parse(teamLogo));

                // The change is only recorded here. onDestroy later reports it to other screens.
                teamChanged = true;
            }
        }
    };

    /**
     * Set by an edit broadcast, a successful join, a dissolve or a quit, and checked once in
     * onDestroy.
     */
    private boolean teamChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_teams_message);

        activity = this;

        loginUser = LoginUserInfoManager.getInstance(activity)
                .getLatestLogin();

        Intent intent = getIntent();
        if (intent != null) {
            // The team_id extra is the key for every request, cache lookup and local team row on
            // this screen.
            teamId = intent.getStringExtra("team_id");
        }

        // The receiver is registered before any request goes out, so edits broadcast while this
        // screen is open are caught. onDestroy unregisters it through the same manager.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.hzzq.UPDATE_TEAMS_MESSAGE_ACTIVITY");
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        broadcastManager.registerReceiver(updateReceiver, filter);

        // Order matters here. bindViews finds the views, creates the adapter and loads any cached
        // response into the fields. refreshViews can only run after that, because it uses those
        // views and the adapter. The network request starts last, and its response renders again
        // over the cached values.
        bindViews();
        refreshViews();
        initWaitingPopup();

        requestTeamDetail();
    }

    /**
     * Kept as a field so onDestroy can unregister the same receiver, and so the join, dissolve and
     * quit listeners can ask the team list to reload.
     */
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This uses the context's global sendBroadcast with the team id, not the local manager, so
        // receivers registered outside the local manager also learn that this team changed.
        if (teamChanged) {
            Intent intent = new Intent();
            intent.setAction("com.action.hzzq.sporter.update_browsing_team_message");
            intent.putExtra("team_id", teamId);
            sendBroadcast(intent);
        }

        broadcastManager.unregisterReceiver(updateReceiver);

        // Responses that arrive after destruction find a null popup and skip the dismiss.
        waitingPopup = null;
    }

    /**
     * The waiting layout is inflated once here, and the resulting popup is reused by both dissolve
     * and quit.
     */
    private void initWaitingPopup() {
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.pop_waitting_for, null, false);
        waitingPopup = new LoadingPopupWindow(contentView, activity);
    }

    /**
     * Replays a stored raw response through the same success and error parsing as detailListener,
     * reading only the first element of the data array. Unlike the listener, it neither renders
     * the views nor hides the loading layout: bindViews hides loading right after this call, and
     * onCreate calls refreshViews afterwards.
     */
    private void loadFromHistory(BrowsingHistoryInfo info) {
        JSONObject data;
        try {
            data = new JSONObject(info.getJson());
            ApiResponse response = new ApiResponse(data);
            // Failed responses are cached too, so a stored error is replayed here. Error code
            // "100003" shows the empty layout, and any other code shows a message.
            if (response.isSuccess()) {
                try {
                    JSONObject team = response.getData()
                            .getJSONObject(0);
                    teamName = team.getString("team_name");
                    creatorGuid = team.getString("creator_guid");
                    teamCity = team.getString("team_city");
                    teamLogo = team.getString("team_logo");
                    teamSportName = team.getString("team_sport_name");
                    isCreator = team.getString("is_creator");
                    isMembers = team.getString("is_members");
                    membersCount = team.getString("team_members_count");
                    teamIntro = team.getString("team_intro");
                    needCheck = team.getString("team_is_need2check");
                    reportUrl = team.getString("team_report_url");
                    JSONArray membersData = team.getJSONArray("team_members");
                    membersJson = membersData.toString();

                    // Content is revealed straight from the cache, so the screen is usable before
                    // the network reply arrives.
                    contentScrollView.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (response.getErrorCode()
                        .equals("100003")) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    showErrorMessage(response.getErrorCode(), response.getErrorMessage());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the string fields into the views, using a fixed fallback for each empty value, so it
     * can run before any data exists. For example, membersCount "12" shows "12人" and a null count
     * shows "0人".
     */
    private void refreshViews() {
        if (!TextUtils.isEmpty(teamName)) {
            teamNameView.setText(teamName);
        } else {
            teamNameView.setText("");
        }

        if (!TextUtils.isEmpty(teamLogo)) {
            // A fixed resize query is appended to the logo URL. An empty logo falls back to
            // AppConstants.DEFAULT_AVATAR_URL.
            logoView.setImageURI(Uri.parse(teamLogo + "?imageView2/2/w/250/h/250"));
        } else {
            logoView.setImageURI(Uri.parse(AppConstants.DEFAULT_AVATAR_URL));
        }

        if (!TextUtils.isEmpty(teamSportName)) {
            sportNameView.setText(teamSportName);
        } else {
            sportNameView.setText("篮球");
        }

        if (!TextUtils.isEmpty(teamCity)) {
            cityView.setText(teamCity);
        } else {
            cityView.setText("未知");
        }

        if (!TextUtils.isEmpty(membersCount)) {
            membersCountView.setText(membersCount + "人");
        } else {
            membersCountView.setText("0人");
        }

        // Members see the dissolve/quit button and non-members see the join area. While the flag
        // is still empty, both keep whatever visibility they already have.
        if (!TextUtils.isEmpty(isMembers)) {
            if (isMembers.equals("1")) {
                joinLayout.setVisibility(View.GONE);
                dissolveButton.setVisibility(View.VISIBLE);
            } else {
                joinLayout.setVisibility(View.VISIBLE);
                dissolveButton.setVisibility(View.GONE);
            }
        }

        // The creator gets the dissolution label and anyone else gets the exit label.
        // onDissolveClicked branches on the same flag, so the label and the action always agree.
        if (!TextUtils.isEmpty(isCreator)) {
            if (isCreator.equals("1")) {
                dissolveButton.setText(getResources()
                        .getString(R.string.textview_teamdetial_new_dissolutionteam));
            } else {
                dissolveButton.setText(getResources()
                        .getString(R.string.textview_teamdetial_new_exitteam));
            }
        }

        // The member list is rebuilt from the raw JSON on every refresh. If the array text fails
        // to parse, the previous list stays on screen.
        if (!TextUtils.isEmpty(membersJson)) {
            JSONArray data;
            try {
                data = new JSONArray(membersJson);
                parseMembers(data);
                membersAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
            }
        }
    }

    private GrapeGridView gridView;

    /**
     * Besides looking up and wiring the views, this sizes the avatar grid and decides between
     * cached content and the loading state. Content and empty layouts are both hidden first, so
     * that only one of them is shown later.
     */
    private void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.ib_teamsmessage_left);
        teamNameView = (TextView) findViewById(R.id.textview_teamsmessage_teamname);
        sportNameView = (TextView) findViewById(R.id.textView_teamsmessage_type_name);
        cityView = (TextView) findViewById(R.id.textView_teamsmessage_address);
        membersCountView = (TextView) findViewById(R.id.textview_teamsmessage_number);
        membersLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_teamsmembers);

        reportLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_report);
        joinLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_join_team);
        pkLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_pk);
        boardLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_board);
        scheduleLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_schedule);
        teamDetailLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessag_teamdetial);
        dissolveButton = (Button) findViewById(R.id.button_teamsmessage_dissolution);
        logoView = (SimpleDraweeView) findViewById(R.id.imageView_teamsmessage_teamsiamge);
        gridView = (GrapeGridView) findViewById(R.id.gridView_teamsmessage_showmembers);
        showMembersLayout = (LinearLayout) findViewById(R.id.linearLayout_teamsmessage_showmembers);

        contentScrollView = (ScrollView) findViewById(R.id.scrollView_teamsmessage_layout);
        emptyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_teamsmessage_layout);
        loadingImage = (SimpleDraweeView) findViewById(R.id.imageView_teamsmessage_loading);
        loadingLayout = (RelativeLayout) findViewById(R.id.relativeLayout_teamsmessage_loading);

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        int width = metrics.widthPixels;
        int dp = AppUtils.pxToDp(activity, width);
        // One column per 55 dp of width, rounded down by integer division. For example, if
        // AppUtils.pxToDp returns 360, then 360 / 55 gives 6 columns.
        int columns = dp / 55;

        // The adapter shares the members list, so later refills only need notifyDataSetChanged.
        membersAdapter = new TeamMembersAvatarAdapter(activity, members);
        gridView.setAdapter(membersAdapter);
        gridView.setNumColumns(columns);

        membersLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        joinLayout.setOnClickListener(this);
        boardLayout.setOnClickListener(this);
        scheduleLayout.setOnClickListener(this);
        teamDetailLayout.setOnClickListener(this);
        dissolveButton.setOnClickListener(this);
        pkLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        showMembersLayout.setOnClickListener(this);
        logoView.setOnClickListener(this);

        contentScrollView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        // If a cached team_detail entry exists for this user and team, it is parsed now and the
        // loading layout is hidden. Otherwise an animated loading image plays until detailListener
        // or detailErrorListener hides it.
        if (BrowsingHistoryManager.getInstance(activity)
                .existsByUserCommandAndId(loginUser.getUser_guid(), "team_detail", teamId)) {
            BrowsingHistoryInfo history = BrowsingHistoryManager.getInstance(activity)
                    .getLatestByUserCommandAndId(loginUser.getUser_guid(), "team_detail", teamId);
            loadFromHistory(history);
            loadingLayout.setVisibility(View.GONE);
        } else {
            // Builds a resource URI for the animated drawable. setAutoPlayAnimations starts the
            // animation without any further calls.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(
                    AppConstants.RES_URL_PREFIX + R.drawable.loading_animation)).build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(true)
                    .build();
            loadingImage.setController(controller);
            loadingImage.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the member row and the avatar strip open the same member list.
        switch (v.getId()) {
            case R.id.ib_teamsmessage_left:
                finish();
                break;
            case R.id.imageView_teamsmessage_teamsiamge:
                openLogo();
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
                onJoinClicked();
                break;
            case R.id.linearLayout_teamsmessag_teamdetial:
                openTeamDetail();
                break;
            case R.id.linearLayout_teamsmessage_pk:
                // Always passes true, so the PK flag sent to the publish screen is "1".
                openPublishPk(true);
                break;
            case R.id.linearLayout_teamsmessage_board:
                openPosts();
                break;
            case R.id.linearLayout_teamsmessage_schedule:
                openSchedule();
                break;
            case R.id.button_teamsmessage_dissolution:
                onDissolveClicked();
                break;
        }
    }

    /**
     * Opens the image viewer with a one-element list, so position 0 is the team logo.
     */
    private void openLogo() {
        ArrayList<String> imgUrls = new ArrayList<>();
        imgUrls.add(teamLogo);
        Intent imageDetailIntent = new Intent(activity, ImageDetailActivity.class);
        imageDetailIntent.putExtra("Forum_imgs", imgUrls);
        imageDetailIntent.putExtra("list_position", 0);
        startActivity(imageDetailIntent);
    }

    /**
     * reportUrl comes only from the detail data, so it is null until a cached or fresh response
     * has been parsed.
     */
    private void openReport() {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("title", getResources().getString(R.string.textview_teamdetial_new_report));
        intent.putExtra("url", reportUrl);
        startActivity(intent);
    }

    /**
     * Passes the team id and the two server flags unchanged, so the schedule screen applies the
     * same member and leader rules.
     */
    private void openSchedule() {
        Intent intent = new Intent(activity, TeamsScheduleActivity.class);
        intent.putExtra("team_id", teamId);
        intent.putExtra("is_member", isMembers);
        intent.putExtra("is_leader", isCreator);
        startActivity(intent);
    }

    /**
     * Needs isCreator to be set, which happens once cached or fresh detail data has been parsed.
     * The creator is asked to confirm a dissolve, and anyone else is asked to confirm quitting.
     */
    private void onDissolveClicked() {
        if (isCreator.equals("1")) {
            confirmDissolve();
        } else {
            confirmQuit();
        }
    }

    /**
     * The leave request goes out only after the user confirms, and the dialog is cancelled right
     * after the request starts.
     */
    private void confirmQuit() {
        MessageDialogHelper dialogHelper = new MessageDialogHelper(activity);
        dialogHelper.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestQuitTeam();
                dialog.cancel();
            }
        });
        dialogHelper.show("确定退出球队？");
    }

    /**
     * Same confirmation flow as confirmQuit, but the positive button sends the delete request.
     */
    private void confirmDissolve() {
        MessageDialogHelper dialogHelper = new MessageDialogHelper(activity);
        dialogHelper.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestDissolveTeam();
                dialog.cancel();
            }
        });
        dialogHelper.show("确定解散球队？");
    }

    /**
     * Joining needs no confirmation and shows no waiting popup; the result arrives in
     * joinListener.
     */
    private void onJoinClicked() {
        requestJoinTeam();
    }

    /**
     * The creator opens TeamsDetialActivity, keyed only by the id and flags. Anyone else opens
     * SearchTeamsDetialActivity, which receives every field already loaded here as an extra.
     */
    private void openTeamDetail() {
        if (isCreator.equals("1")) {
            Intent intent = new Intent(activity, TeamsDetialActivity.class);
            intent.putExtra("team_id", teamId);
            intent.putExtra("is_member", isMembers);
            intent.putExtra("is_leader", isCreator);
            startActivity(intent);
        } else {
            Intent intent = new Intent(activity, SearchTeamsDetialActivity.class);
            intent.putExtra("team_id", teamId);
            intent.putExtra("team_creator_guid", creatorGuid);
            intent.putExtra("team_city", teamCity);
            intent.putExtra("team_logo", teamLogo);
            intent.putExtra("team_name", teamName);
            intent.putExtra("team_sport_name", teamSportName);
            intent.putExtra("is_creator", isCreator);
            intent.putExtra("is_members", isMembers);
            intent.putExtra("team_members_count", membersCount);
            intent.putExtra("team_intro", teamIntro);
            intent.putExtra("team_is_need2check", needCheck);
            startActivity(intent);
        }
    }

    private void openPosts() {
        Intent intent = new Intent(activity, AllPostActivity.class);
        intent.putExtra("team_id", teamId);
        intent.putExtra("is_member", isMembers);
        intent.putExtra("is_leader", isCreator);
        startActivity(intent);
    }

    /**
     * Members open PublishPostingActivity for this team, with is_pk_post "1" or "0" taken from
     * isPk. Non-members open PublishActionActivity instead, with this team passed as pk_team_id.
     */
    private void openPublishPk(boolean isPk) {
        if (isMembers.equals("1")) {
            Intent intent = new Intent(activity, PublishPostingActivity.class);
            intent.putExtra("team_id", teamId);
            intent.putExtra("is_pk_post", (isPk) ? "1" : "0");
            intent.putExtra("is_member", isMembers);
            intent.putExtra("is_leader", isCreator);
            intent.putExtra("title",
                    getResources().getString(R.string.app_postingActivity_pk));
            startActivity(intent);
        } else {
            Intent intent = new Intent(activity, PublishActionActivity.class);
            intent.putExtra("pk_team_id", teamId);
            startActivity(intent);
        }
    }

    /**
     * The member screen receives the creator guid along with the team id.
     */
    private void openMembers() {
        Intent intent = new Intent(activity, TeamsMembersAcitivity.class);
        intent.putExtra("team_creator_guid", creatorGuid);
        intent.putExtra("team_id", teamId);
        startActivity(intent);
    }

    /**
     * Join, dissolve and quit use the same signed request shape. actioncode selects the operation
     * and timestamp is the compact current time. The token is SignUtil.signWithSalt over
     * SignUtil.scrambleKey of that timestamp, salted with the user guid, so each request carries a
     * token tied to its own timestamp.
     */
    private void requestTeamDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "team_detail");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("team_id", teamId);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String paraString = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(paraString, loginUser.getUser_guid());
        params.put("token", token);

        String url = ApiConstants.TEAM_URL;
        RequestManager.getInstance(activity)
                .postJson(params, url, detailListener, detailErrorListener);
    }

    /**
     * Caches the raw reply before checking whether it succeeded. Any earlier entry for this user,
     * command and team is deleted first, so history keeps a single entry, which bindViews replays
     * on the next visit.
     */
    Response.Listener<JSONObject> detailListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject data) {
            if (BrowsingHistoryManager.getInstance(activity)
                    .existsByUserCommandAndId(loginUser.getUser_guid(), "team_detail", teamId)) {
                BrowsingHistoryManager.getInstance(activity)
                        .deleteByUserCommandAndId(loginUser.getUser_guid(), "team_detail", teamId);
            }
            BrowsingHistoryInfo info = new BrowsingHistoryInfo();
            info.setLogin_user_guid(loginUser.getUser_guid());
            info.setFrom_command("team_detail");
            info.setBrowsing_history_id(teamId);
            info.setJson(data.toString());
            info.setAdd_timestamp(AppUtils.getCurrentDateTime());
            BrowsingHistoryManager.getInstance(activity)
                    .insertInfo(info);

            // The success path parses the same keys as loadFromHistory, in the same order.
            ApiResponse response = new ApiResponse(data);
            if (response.isSuccess()) {
                try {
                    JSONObject team = response.getData()
                            .getJSONObject(0);
                    teamName = team.getString("team_name");
                    creatorGuid = team.getString("creator_guid");
                    teamCity = team.getString("team_city");
                    teamLogo = team.getString("team_logo");
                    teamSportName = team.getString("team_sport_name");
                    isCreator = team.getString("is_creator");
                    isMembers = team.getString("is_members");
                    membersCount = team.getString("team_members_count");
                    teamIntro = team.getString("team_intro");
                    needCheck = team.getString("team_is_need2check");
                    reportUrl = team.getString("team_report_url");
                    JSONArray membersData = team.getJSONArray("team_members");
                    membersJson = membersData.toString();

                    // Renders the new fields, then swaps the loading state for the content. A
                    // parse failure leaves the loading layout visible.
                    refreshViews();

                    contentScrollView.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Error code "100003" shows the empty layout instead of a message. Both error
                // branches hide the loading layout.
                if (response.getErrorCode()
                        .equals("100003")) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    showErrorMessage(response.getErrorCode(), response.getErrorMessage());
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * On a network failure the loading layout is hidden and Volley's message is shown with an
     * empty error code. Any content the cache already revealed stays visible.
     */
    Response.ErrorListener detailErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadingLayout.setVisibility(View.GONE);
            showErrorMessage("", error.getMessage());
        }
    };

    /**
     * Clears and refills the shared members list, taking the guid and logo from each element. A
     * malformed element stops the loop, so the members parsed before it are kept.
     */
    private void parseMembers(JSONArray membersData) {
        try {
            members.clear();
            for (int i = 0; i < membersData.length(); i++) {
                JSONObject member = membersData.getJSONObject(i);
                TeamMenbersInfo info = new TeamMenbersInfo();
                info.setUser_guid(member.getString("user_guid"));
                info.setUser_logo(member.getString("logo"));
                members.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the team application using the same signed form as requestTeamDetail. Unlike dissolve
     * and quit, it shows no waiting popup.
     */
    private void requestJoinTeam() {
        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "team_member_application");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("team_id", teamId);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String paraString = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(paraString, loginUser.getUser_guid());
        params.put("token", token);

        String url = ApiConstants.TEAM_URL;
        RequestManager.getInstance(activity)
                .postJson(params, url, joinListener, joinErrorListener);
    }

    /**
     * apply_return "1" makes the user a member at once and shows the tip_the_through toast. "2"
     * only shows the tip_the_reviewing toast. Any other value changes nothing.
     */
    Response.Listener<JSONObject> joinListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject data) {
            ApiResponse response = new ApiResponse(data);
            if (response.isSuccess()) {
                try {
                    JSONObject obj = response.getData()
                            .getJSONObject(0);
                    String applyReturn = obj.getString("apply_return");
                    if (applyReturn.equals("1")) {
                        // Local state is switched to member right away, so the button and the
                        // publish branch follow without a reload. The label is always the exit
                        // text, because someone who joins is not the creator.
                        isMembers = "1";
                        joinLayout.setVisibility(View.GONE);
                        dissolveButton.setVisibility(View.VISIBLE);
                        dissolveButton.setText(getResources().getString(R.string.textview_teamdetial_new_exitteam));
                        try {
                            TeamMenbersInfo currentUser = new TeamMenbersInfo();
                            currentUser.setUser_guid(loginUser.getUser_guid());
                            currentUser.setUser_logo(loginUser.getLogo());
                            // The current user is serialized with Gson, appended to the member
                            // JSON, and the list is re-parsed so the grid shows the new avatar.
                            Gson gson = new Gson();
                            String currentUserString = gson.toJson(currentUser);
                            // Append the current user to the members JSON array
                            JSONArray membersData = new JSONArray(membersJson);
                            membersData.put(new JSONObject(currentUserString));
                            membersJson = membersData.toString();
                            parseMembers(membersData);
                            membersAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        {
                            // Builds a full local team row from the fields already loaded, with
                            // is_creator "0" and is_members "1", so the team list can show the
                            // team without a server fetch.
                            TeamsInfo info = new TeamsInfo();
                            info.setUser_guid(loginUser.getUser_guid());
                            info.setTeam_city(teamCity);
                            info.setTeam_id(teamId);
                            info.setTeam_logo(teamLogo);
                            info.setTeam_name(teamName);
                            info.setTeam_creator_guid(creatorGuid);
                            info.setTeam_sport_name(teamSportName);

                            info.setIs_creator("0");
                            info.setIs_members("1");

                            info.setTeam_members_count(membersCount);
                            info.setTeam_members(membersJson);

                            info.setTeam_is_need2check(needCheck);
                            info.setTeam_intro(teamIntro);

                            // The sort letter is the first character of CharacterParser's
                            // conversion of the team name, upper-cased. For example, a conversion
                            // starting with "t" gives "T", and one starting with "3" fails the
                            // [A-Z] test and gives "#".
                            String sortLetters = CharacterParser.getInstance()
                                    .convert(info.getTeam_name())
                                    .substring(0, 1)
                                    .toUpperCase();
                            if (sortLetters.matches("[A-Z]")) {
                                info.setSortLetters(sortLetters.toUpperCase());
                            } else {
                                info.setSortLetters("#");
                            }
                            info.setAdd_timestamp(AppUtils.getCurrentDateTime());

                            // Updates the row if one exists for this user and team and inserts one
                            // otherwise, keeping a single row per user and team.
                            if (TeamsManager.getInstance(activity)
                                    .existsByUserAndTeam(loginUser.getUser_guid(),
                                            info.getTeam_id())) {
                                TeamsManager.getInstance(activity)
                                        .update(info);
                            } else {
                                TeamsManager.getInstance(activity)
                                        .insert(info);
                            }

                            // Local broadcast asking the team list screen to reload from the table
                            // just written.
                            Intent intent = new Intent();
                            intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST");
                            broadcastManager.sendBroadcast(intent);
                        }

                        Toast.makeText(activity, R.string.tip_the_through, Toast.LENGTH_LONG)
                                .show();

                        // Joining also changes the browsing view, so onDestroy will broadcast the
                        // team id.
                        teamChanged = true;
                    } else if (applyReturn.equals("2")) {
                        Toast.makeText(activity, R.string.tip_the_reviewing, Toast.LENGTH_LONG)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showErrorMessage(response.getErrorCode(), response.getErrorMessage());
            }
        }
    };

    Response.ErrorListener joinErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            showErrorMessage("", error.getMessage());
        }
    };

    /**
     * The popup is shown centred on the window before the request is sent. Both dissolve listeners
     * dismiss it.
     */
    private void requestDissolveTeam() {
        waitingPopup.showAtLocation(dissolveButton, Gravity.CENTER, 0, 0);

        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "team_delete");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("team_id", teamId);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String paraString = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(paraString, loginUser.getUser_guid());
        params.put("token", token);

        String url = ApiConstants.TEAM_URL;
        RequestManager.getInstance(activity)
                .postJson(params, url, dissolveListener, dissolveErrorListener);
    }

    /**
     * The popup is dismissed before branching, so it closes on both success and server error. On
     * success the local row is removed, the team list is asked to reload, and teamChanged is set
     * so onDestroy broadcasts the change before the screen closes.
     */
    Response.Listener<JSONObject> dissolveListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject data) {
            ApiResponse response = new ApiResponse(data);
            if (waitingPopup != null && waitingPopup.isShowing()) {
                waitingPopup.dismiss();
            }
            if (response.isSuccess()) {
                Toast.makeText(activity, R.string.tip_dissolution_of_team_success,
                        Toast.LENGTH_LONG)
                        .show();
                // Deleting the local row keeps the team list from showing a team that no longer
                // exists for this user.
                TeamsManager.getInstance(activity)
                        .deleteByUserAndTeam(loginUser.getUser_guid(), teamId);

                Intent intent = new Intent();
                intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST");
                broadcastManager.sendBroadcast(intent);

                teamChanged = true;

                finish();
            } else {
                showErrorMessage(response.getErrorCode(), response.getErrorMessage());
            }
        }
    };

    /**
     * On a network failure the screen stays open, so the user can try again.
     */
    Response.ErrorListener dissolveErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (waitingPopup != null && waitingPopup.isShowing()) {
                waitingPopup.dismiss();
            }
            showErrorMessage("", error.getMessage());
        }
    };

    /**
     * Quitting mirrors dissolving except for the leave action code. The confirmation dialog has
     * already been accepted when this runs.
     */
    private void requestQuitTeam() {
        waitingPopup.showAtLocation(dissolveButton, Gravity.CENTER, 0, 0);

        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "team_member_leave");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("team_id", teamId);
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String paraString = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(paraString, loginUser.getUser_guid());
        params.put("token", token);

        String url = ApiConstants.TEAM_URL;
        RequestManager.getInstance(activity)
                .postJson(params, url, quitListener, quitErrorListener);
    }

    /**
     * Same flow as dissolveListener, differing only in the success toast. The local row for this
     * user and team is removed, because the user is no longer a member.
     */
    Response.Listener<JSONObject> quitListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject data) {
            ApiResponse response = new ApiResponse(data);
            if (waitingPopup != null && waitingPopup.isShowing()) {
                waitingPopup.dismiss();
            }
            if (response.isSuccess()) {
                Toast.makeText(activity, R.string.tip_get_our_team_success, Toast.LENGTH_LONG)
                        .show();
                TeamsManager.getInstance(activity)
                        .deleteByUserAndTeam(loginUser.getUser_guid(), teamId);

                Intent intent = new Intent();
                intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST");
                broadcastManager.sendBroadcast(intent);

                teamChanged = true;

                finish();
            } else {
                showErrorMessage(response.getErrorCode(), response.getErrorMessage());
            }
        }
    };

    /**
     * The popup is closed and the error is reported, while the screen and the local row stay as
     * they were.
     */
    Response.ErrorListener quitErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (waitingPopup != null && waitingPopup.isShowing()) {
                waitingPopup.dismiss();
            }
            showErrorMessage("", error.getMessage());
        }
    };
}
