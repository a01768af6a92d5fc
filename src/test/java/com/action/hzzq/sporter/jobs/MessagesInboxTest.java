/*
 * Exercises the inbox against the server: other users' actions are sent straight to the API with
 * post, and the logged-in user's NewsActivity lists the messages they create. Each test makes
 * fresh users with newUser, so messages from different tests never mix. The inbox is opened only
 * after its first page has loaded; rows are then tapped, long-pressed or answered with their
 * buttons. Both the list and the server's state are checked, and the server is polled with waitFor
 * because the app's own calls finish asynchronously. Rows are found by message code or sender guid
 * rather than by position.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.NewsActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.SearchTeamsMessageActivity;
import com.action.hzzq.sporter.common.Md5Util;
import com.action.hzzq.sporter.greendao.NewsInfo;
import com.action.hzzq.sporter.manager.NewsInfoManager;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class MessagesInboxTest extends AppTestBase {

    @Test
    public void inboxPagesTheUsersMessages() throws Exception {
        String[] me = newUser(), other = newUser();
        String league = leagueId();
        // Sixteen invites against a page of 15: the first page shows 15 rows, and reaching the end
        // of the list loads the 16th.
        for (int i = 0; i < 16; i++) {
            post("activity", other[1], "activity_invite", "activity_id", league, "invite_user_guid", me[1]);
        }
        NewsActivity news = openInbox(me);
        ListView list = list(news);
        assertEquals(15, rows(list));

        // Selects the last row and idles for a second, then reports the idle scroll state to the
        // list by hand so it starts loading the next page.
        list.setSelection(rows(list) - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((PullToRefreshListView) news.findViewById(R.id.pullToRefreshListView_news_list))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("the second page", () -> rows(list) == 16);
        // All 16 messages are also cached locally for this user.
        assertEquals(16, NewsInfoManager.getInstance(news).findByLoginUserGuid(me[1]).size());
    }

    @Test
    public void openingAMessageMarksItReadAndOpensWhatItIsAbout() throws Exception {
        String[] me = newUser(), other = newUser();
        String league = leagueId();
        String team = post("team", me[1], "team_create", "team_name", "读消息队", "team_is_need2check", "1")
                .getJSONObject(0).getString("team_id");
        post("user", other[1], "follow_user", "target_user_guid", me[1]);
        post("team", other[1], "team_member_application", "team_id", team);
        post("activity", other[1], "activity_invite", "activity_id", league, "invite_user_guid", me[1]);
        NewsActivity news = openInbox(me);
        ListView list = list(news);

        // Each entry is {message code, screen it must open, extra name, expected extra value}. The
        // follow, the team application and the invite, in the order they were posted.
        String[][] expected = {{"102", SearchFriendsMessageActivity.class.getName(), "user_id", other[1]},
                {"201", SearchTeamsMessageActivity.class.getName(), "team_id", team},
                {"308", ActionDetailsActivity.class.getName(), "activity_id", league}};
        for (String[] e : expected) {
            int row = row(list, e[0]);
            // The row's read mark is checked right after the click, before any server reply.
            list.performItemClick(null, row, row);
            Intent next = shadowOf(news).getNextStartedActivity();
            assertEquals(e[1], next.getComponent().getClassName());
            assertEquals(e[3], next.getStringExtra(e[2]));
            assertEquals("1", ((NewsInfo) list.getAdapter().getItem(row)).getMessage_is_read());
            // Invites also open the activity details with pager_arg 2.
            if (e[0].equals("308")) assertEquals(2, next.getIntExtra("pager_arg", -1));
        }
        waitFor("the read marks on the server", () -> {
            // Passes only when the server lists exactly the three messages and every one of them
            // is marked read.
            JSONArray rows = post("message", me[1], "message_list", "return_num", "15", "offset_id", "0");
            for (int i = 0; i < rows.length(); i++) {
                if (!"1".equals(rows.getJSONObject(i).getString("message_is_read"))) return false;
            }
            return rows.length() == 3;
        });
    }

    @Test
    public void longPressDeletesTheMessageHereAndOnTheServer() throws Exception {
        String[] me = newUser(), other = newUser();
        post("user", other[1], "follow_user", "target_user_guid", me[1]);
        NewsActivity news = openInbox(me);
        ListView list = list(news);

        // Calls the long-click listener directly for row 0, passing a null view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("确定该删除消息吗？", dialogText());
        confirm();
        assertEquals(0, rows(list));
        // Polls the server's list from offset 0 until it is empty.
        waitFor("the server's delete", () -> post("message", me[1], "message_list", "offset_id", "0").length() == 0);
    }

    @Test
    public void clearAllEmptiesTheList() throws Exception {
        String[] me = newUser(), other = newUser();
        post("user", other[1], "follow_user", "target_user_guid", me[1]);
        NewsActivity news = openInbox(me);
        assertEquals(1, rows(list(news)));

        news.findViewById(R.id.ib_news_right).performClick();
        assertEquals("是否清空所有消息？", dialogText());
        confirm();
        assertEquals(0, rows(list(news)));
        // Clearing the list also removes this user's local message cache.
        assertFalse(NewsInfoManager.getInstance(news).existsByLoginUserGuid(me[1]));
    }

    @Test
    public void teamApplicationAcceptedOrRefused() throws Exception {
        String[] me = newUser(), yes = newUser(), no = newUser();
        // The team is created with team_is_need2check "1", and the applications to it produce rows
        // with pass and refuse buttons.
        String team = post("team", me[1], "team_create", "team_name", "审核队", "team_is_need2check", "1")
                .getJSONObject(0).getString("team_id");
        post("team", yes[1], "team_member_application", "team_id", team);
        post("team", no[1], "team_member_application", "team_id", team);
        NewsActivity news = openInbox(me);
        ListView list = list(news);

        answer(list, yes[1], R.id.relativeLayout_newslist_item_pass_button);
        answer(list, no[1], R.id.relativeLayout_newslist_item_refuse_button);
        assertEquals("已通过", resultText(list, yes[1]));
        assertEquals("已拒绝", resultText(list, no[1]));
        // Two members means the owner plus the accepted applicant.
        waitFor("the new member", () -> post("team", me[1], "team_detail", "team_id", team).getJSONObject(0)
                .getString("team_members_count").equals("2"));
        String members = post("team", me[1], "team_detail", "team_id", team).getJSONObject(0)
                .getJSONArray("team_members").toString();
        assertTrue(members.contains(yes[1]));
        assertFalse(members.contains(no[1]));
    }

    @Test
    public void readMarkOfAMessageGoneFromTheServerShowsTheServersReason() throws Exception {
        String[] me = newUser(), other = newUser();
        post("user", other[1], "follow_user", "target_user_guid", me[1]);
        NewsActivity news = openInbox(me);
        ListView list = list(news);
        // Deletes the message on the server before the app marks it read, so the app's read
        // request fails and shows the server's reason.
        post("message", me[1], "message_delete", "message_id", ((NewsInfo) list.getAdapter().getItem(0)).getMessage_id());

        list.performItemClick(null, 0, 0);
        waitFor("the refusal", () -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void answer(ListView list, String applicant, int button) {
        // Takes the last row sent by the applicant; each test here gives an applicant a single
        // row.
        int row = -1;
        for (int i = 0; i < rows(list); i++) {
            if (((NewsInfo) list.getAdapter().getItem(i)).getFrom_user_guid().equals(applicant)) row = i;
        }
        // Builds a fresh row view from the adapter, so the row does not need to be on screen.
        // Clicks on it go to the buttons the adapter set up.
        View item = list.getAdapter().getView(row, null, list);
        // The approve/refuse area must be showing before a button is tapped.
        assertEquals(View.VISIBLE, item.findViewById(R.id.linearLayout_newslist_item_need_examine_background).getVisibility());
        item.findViewById(button).performClick();
    }

    private static String resultText(ListView list, String applicant) {
        for (int i = 0; i < rows(list); i++) {
            if (((NewsInfo) list.getAdapter().getItem(i)).getFrom_user_guid().equals(applicant)) {
                View item = list.getAdapter().getView(i, null, list);
                // Returns null when no row comes from the applicant.
                return ((TextView) item.findViewById(R.id.textView_newslist_item_result)).getText().toString();
            }
        }
        return null;
    }

    /** The user logs in, and the inbox as the home's messages button opens it, once its first page has come. */
    private static NewsActivity openInbox(String[] user) throws Exception {
        logIn(user[0], "123456");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class)).setup().get();
        // The loading view turning GONE marks the arrival of the first page.
        waitFor("the inbox", () -> news.findViewById(R.id.relativeLayout_news_loading).getVisibility() == View.GONE);
        return news;
    }

    private static ListView list(NewsActivity news) {
        return ((PullToRefreshListView) news.findViewById(R.id.pullToRefreshListView_news_list)).getRefreshableView();
    }

    private static int rows(ListView list) {
        // Footer views are left out, so only message rows are counted.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static int row(ListView list, String code) {
        for (int i = 0; i < rows(list); i++) {
            if (((NewsInfo) list.getAdapter().getItem(i)).getMessage_code().equals(code)) return i;
        }
        // Fails the test with the code that was not found.
        throw new AssertionError("no message " + code);
    }

    private static String dialogText() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.textView_dialoghelper_message_text)).getText().toString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh user, registered by e-mail on another phone: {e-mail address (the account), guid}. */
    private static String[] newUser() throws Exception {
        // nanoTime makes each address unique, and the address then serves as the account name for
        // login.
        String email = "u" + System.nanoTime() + "@inbox.example";
        // Registers with an empty user_guid and the MD5 of the password. A login of the same
        // account then returns the guid.
        post("user", "", "register", "phonenumber", email, "reg_type", "email", "password", Md5Util.md5("123456"));
        return new String[] {email, post("user", "", "login", "phonenumber", email, "password", Md5Util.md5("123456"))
                .getJSONObject(0).getString("user_guid")};
    }

    private static String leagueId() throws Exception {
        return post("ad", "", "ad_homepage").getJSONObject(0).getString("ad_jump_id");
    }

    /** What another user's phone sends: one API call to the server, returning message.data. */
    private static JSONArray post(String php, String userGuid, String action, String... kv) throws Exception {
        // timestamp and token are sent empty. kv is read in name, value pairs, so it must have an
        // even length.
        JSONObject body = new JSONObject().put("actioncode", action).put("user_guid", userGuid)
                .put("timestamp", "").put("token", "");
        for (int i = 0; i < kv.length; i += 2) body.put(kv[i], kv[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.sportsclub.example/v2.5/" + php + ".php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // Copies the reply until read returns -1.
            for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
        }
        JSONObject answer = new JSONObject(reply.toString("UTF-8"));
        // Any status other than "1" fails the test, naming the action and showing the whole reply.
        if (!"1".equals(answer.getString("status"))) throw new AssertionError(action + ": " + answer);
        // Callers get only message.data, read as an array.
        return answer.getJSONObject("message").getJSONArray("data");
    }

    @Test
    public void answerTheServerRefusesCanBeGivenAgain() throws Exception {
        String[] me = newUser(), other = newUser();
        String team = post("team", me[1], "team_create", "team_name", "重审队", "team_is_need2check", "1")
                .getJSONObject(0).getString("team_id");
        post("team", other[1], "team_member_application", "team_id", team);
        NewsActivity news = openInbox(me);
        ListView list = list(news);
        // Deleting the message on the server first makes the approval that follows fail.
        post("message", me[1], "message_delete", "message_id", ((NewsInfo) list.getAdapter().getItem(0)).getMessage_id());

        answer(list, other[1], R.id.relativeLayout_newslist_item_pass_button);
        waitFor("the refusal", () -> "消息不存在".equals(ShadowToast.getTextOfLatestToast()));
        View item = list.getAdapter().getView(0, null, list);
        // After the refusal the approve/refuse area is shown again. The local message keeps status
        // "2", so the answer can be given again.
        assertEquals(View.VISIBLE, item.findViewById(R.id.linearLayout_newslist_item_need_examine_background).getVisibility());
        assertEquals("2", NewsInfoManager.getInstance(news).findByLoginUserGuid(me[1]).get(0).getMessage_status());
    }
}
