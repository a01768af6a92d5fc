/*
 * Drives a team post's detail screen end to end against the API server. openPostPage creates a
 * team, a post and one comment through direct API calls, opens the team's post list and taps
 * through to the post's page. The tests then work that page through comment, openMenu and
 * serverComments. They check the page's lists, the list screen's row behind it, and what the
 * server returns.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.AllPostActivity;
import com.action.hzzq.sporter.activity.AllPostDetialsActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.google.gson.JsonArray;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PostPageTest extends PostScreens {
    /**
     * Set by openPostPage and read by the tests and helpers, so every test calls openPostPage
     * before anything else.
     */
    private LoginUserInfo me;
    private String forumId;
    private AllPostActivity list;
    private ListView rows;
    private AllPostDetialsActivity page;
    private ListView comments;

    /** A post (by authorPhone, with one comment) in a fresh team; its list opened by 13800000001, then its page. */
    private void openPostPage(String authorPhone) throws Exception {
        // Only the author's guid is kept from this login; it feeds the post and comment API calls
        // below.
        String author = logIn(authorPhone, "123456").getUser_guid();
        me = logIn("13800000001", "123456");
        // System.nanoTime keeps the team name unique, so each test gets a fresh team whose list
        // holds only this post, which the one-row wait relies on.
        String teamId = newTeam(me.getUser_guid(), "评论队" + System.nanoTime());
        forumId = newPost(author, teamId, "比赛回顾");
        // The first comment goes in through the API, so the page opens with one comment and later
        // counts are taken against it.
        api("forum", "actioncode", "forum_follow_new", "user_guid", author, "forum_id", forumId, "follow_content", "第一条评论[图]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllPostActivity.class)
                .putExtra("team_id", teamId).putExtra("is_member", "1").putExtra("is_leader", "1");
        list = open(AllPostActivity.class, intent).get();
        rows = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView_allpost_list)).getRefreshableView();
        waitFor("the post", () -> rows(rows) == 1);
        // Tapping the row's comment area starts the detail screen; follow checks that it was
        // AllPostDetialsActivity and opens it with the parceled intent.
        row(rows, 0).findViewById(R.id.linearLayout_post_item_follow_click).performClick();
        page = follow(list, AllPostDetialsActivity.class).get();
        comments = page.findViewById(R.id.listview_allpostdetials_list);
        waitFor("the comments", () -> rows(comments) == 1);
    }

    /**
     * Types into the page's input, taps send and runs the main looper once; a server reply
     * arriving later still needs a waitFor, as the tests use.
     */
    private void comment(String text) {
        ((EditText) page.findViewById(R.id.editText_allpostdetials_content)).setText(text);
        page.findViewById(R.id.button_allpostdetials_send).performClick();
        idle();
    }

    private JsonArray serverComments() throws Exception {
        // Reads the post's comments straight from the server; the first test expects the new
        // comment at index 1, after the API-made one.
        return api("forum", "actioncode", "forum_detail_follow", "forum_id", forumId)
                .getAsJsonObject("message").getAsJsonArray("data");
    }

    private PopupWindow openMenu() {
        page.findViewById(R.id.ib_allpostdetials_right).performClick();
        idle();
        // The menu is a PopupWindow, so it is found through the application's shadow and not among
        // the page's views.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void commentAndLikeShowOnThePageAndInTheList() throws Exception {
        openPostPage("13800000001");
        comment("打得好[赞]");
        waitFor("the comment sent", () -> page.getString(R.string.tip_comments_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(comments));
        // row() takes ListView positions, which count header views that rows() leaves out; the
        // API-made comment is expected at position 2.
        assertEquals("第一条评论[图]", ((TextView) row(comments, 2).findViewById(R.id.textView_post_item_follow_content)).getText().toString());
        assertEquals("打得好[赞]", serverComments().get(1).getAsJsonObject().get("forum_follow_content").getAsString());
        // The list screen's row must show the new total and the latest comment without being
        // reopened.
        assertEquals("2", ((TextView) row(rows, 0).findViewById(R.id.textView_post_item_follow_num)).getText().toString());
        assertEquals("打得好[赞]", ((TextView) row(rows, 0).findViewById(R.id.textView_post_item_follow_content02)).getText().toString());

        page.findViewById(R.id.relativeLayout_post_item_head_like).performClick();
        AdapterView<?> likers = page.findViewById(R.id.horizontallistview_post_item_head_likelist);
        // The like goes to the server, so the liker strip is polled until it holds one avatar.
        waitFor("my avatar among the likes", () -> likers.getAdapter().getCount() == 1);
        assertEquals("1", ((TextView) row(rows, 0).findViewById(R.id.textView_post_item_like_num)).getText().toString());
    }

    @Test
    public void emptyOrOverLongCommentIsRefused() throws Exception {
        openPostPage("13800000001");
        comment("");
        assertEquals(page.getString(R.string.tip_post_commont_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // A new char array is filled with '\0', so replace turns it into 151 copies of 好.
        comment(new String(new char[151]).replace('\0', '好'));
        assertEquals(page.getString(R.string.tip_post_content_cannot_be_long), ShadowToast.getTextOfLatestToast());
        // Gives any request a refused comment might have sent time to reach the server; a count of
        // 1 means only the API-made comment exists.
        Thread.sleep(300);
        idle();
        assertEquals(1, serverComments().size());
    }

    @Test
    public void authorDeletesOwnPost() throws Exception {
        openPostPage("13800000001");
        openMenu().getContentView().findViewById(R.id.linearLayout_reportview_delete).performClick();
        waitFor("the page closed", () -> page.isFinishing());
        assertEquals(0, rows(rows));
        // Asking the server for the deleted post's comments now returns errorcode 100003 in place
        // of data.
        assertEquals("100003", api("forum", "actioncode", "forum_detail_follow", "forum_id", forumId).get("errorcode").getAsString());
    }

    @Test
    public void othersPostIsReportedNotDeleted() throws Exception {
        // Here 13800000002 writes the post, so the viewer 13800000001 is not its author.
        openPostPage("13800000002");
        View menu = openMenu().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.linearLayout_reportview_delete).getVisibility());
        menu.findViewById(R.id.linearLayout_reportview_feedback).performClick();
        waitFor("the report sent", () -> page.getString(R.string.tip_report_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // A report leaves the page open, unlike a delete.
        assertTrue(!page.isFinishing());
    }
}
