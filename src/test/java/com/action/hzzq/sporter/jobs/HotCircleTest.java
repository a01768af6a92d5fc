/*
 * Tests the hot circle list: paging, loading more after a failed first page, the row buttons for
 * like, source team and author, and a post page reached from the circle. Every test first calls
 * openCircle. It logs in, creates a new team with numbered posts through the PostScreens server
 * helpers, opens CirclePageActivity and waits until the newest post heads the list. The fields it
 * sets hold that state for text, forumId and the tests.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.AllPostActivity;
import com.action.hzzq.sporter.activity.CirclePageActivity;
import com.action.hzzq.sporter.activity.CirclePageDetialsActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.SearchTeamsMessageActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.PostInfoManager;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HotCircleTest extends PostScreens {
    private LoginUserInfo me;
    private String teamId;
    private CirclePageActivity circle;
    private ListView rows;

    /** count fresh posts ("圈子1" oldest) in a fresh team of mine, then the hot circle opened. */
    private void openCircle(int count) throws Exception {
        me = logIn("13800000001", "123456");
        // nanoTime makes each run's team name distinct, so its posts never mix with earlier ones.
        teamId = newTeam(me.getUser_guid(), "圈子队" + System.nanoTime());
        // Posts are created oldest first, so post number count is the newest and should head the
        // list.
        for (int i = 1; i <= count; i++) newPost(me.getUser_guid(), teamId, "圈子" + i);
        circle = open(CirclePageActivity.class, null).get();
        rows = ((PullToRefreshListView) circle.findViewById(R.id.pullToRefreshListView_circlepage_list)).getRefreshableView();
        // Waits until rows exist and row 0 shows the newest post, for example 圈子16 when count is
        // 16.
        waitFor("the newest posts", () -> rows(rows) > 0 && ("圈子" + count).equals(text(0, R.id.textView_circlepage_postcontent)));
    }

    private String text(int position, int id) {
        return ((TextView) row(rows, position).findViewById(id)).getText().toString();
    }

    @Test
    public void pagesByUpdateTimeAndLoadsMore() throws Exception {
        openCircle(16);
        // With 16 posts the first page holds 15 rows, 圈子16 down to 圈子2 at index 14. The drag below
        // loads 圈子1 as index 15.
        assertEquals(15, rows(rows));
        assertEquals("圈子2", text(14, R.id.textView_circlepage_postcontent));
        drag(rows, -300);
        waitFor("the next page", () -> rows(rows) > 15);
        assertEquals("圈子1", text(15, R.id.textView_circlepage_postcontent));
    }

    @Test
    public void loadsMoreAfterTheFirstPageFailed() throws Exception {
        openCircle(1);
        // Gives loadMoreOffline a way to open another circle screen and return its list.
        loadMoreOffline(() -> ((PullToRefreshListView) open(CirclePageActivity.class, null).get()
                .findViewById(R.id.pullToRefreshListView_circlepage_list)).getRefreshableView());
    }

    @Test
    public void rowLikesAndOpensAuthorAndWhereItCameFrom() throws Exception {
        openCircle(1);
        row(rows, 0).findViewById(R.id.linearLayout_circlepage_like_click).performClick();
        // The count shows 1 on the row at once. The server's like list for the post, found by
        // forumId, must then hold exactly one user.
        assertEquals("1", text(0, R.id.textView_circlepage_like_num));
        waitFor("the like stored", () -> api("forum", "actioncode", "forum_likes_users", "forum_id", forumId())
                .getAsJsonObject("message").getAsJsonArray("data").size() == 1);

        // The source link opens the team page for this test's team; the avatar opens the profile
        // of the logged-in author.
        row(rows, 0).findViewById(R.id.linearLayout_circlepage_fromtype_click).performClick();
        Intent from = shadowOf(circle).getNextStartedActivity();
        assertEquals(SearchTeamsMessageActivity.class.getName(), from.getComponent().getClassName());
        assertEquals(teamId, from.getStringExtra("team_id"));
        row(rows, 0).findViewById(R.id.imageView_circlepage_userimage).performClick();
        Intent author = shadowOf(circle).getNextStartedActivity();
        assertEquals(SearchFriendsMessageActivity.class.getName(), author.getComponent().getClassName());
        assertEquals(me.getUser_guid(), author.getStringExtra("user_id"));
    }

    @Test
    public void postPageFromTheCircleCommentsAndDeletes() throws Exception {
        openCircle(2);
        // Opened as a team member and leader so that the team's two posts are stored locally. The
        // deletion can then be checked against that store.
        Intent teamList = new Intent(RuntimeEnvironment.getApplication(), AllPostActivity.class)
                .putExtra("team_id", teamId).putExtra("is_member", "1").putExtra("is_leader", "1");
        AllPostActivity list = open(AllPostActivity.class, teamList).get(); // the team's posts are cached too
        waitFor("the team's posts cached", () -> PostInfoManager.getInstance(list).findPosts(me.getUser_guid(), "team", teamId) != null
                && PostInfoManager.getInstance(list).findPosts(me.getUser_guid(), "team", teamId).size() == 2);
        // The comment button opens the post page, and follow returns the activity that was
        // started.
        row(rows, 0).findViewById(R.id.linearLayout_circlepage_follow_click).performClick();
        CirclePageDetialsActivity page = follow(circle, CirclePageDetialsActivity.class).get();
        ((EditText) page.findViewById(R.id.editText_allpostdetials_content)).setText("圈子里的评论");
        page.findViewById(R.id.button_allpostdetials_send).performClick();
        waitFor("the comment sent", () -> page.getString(R.string.tip_comments_success).equals(ShadowToast.getTextOfLatestToast()));
        // The circle row's comment count reads 1 once the comment is sent.
        assertEquals("1", text(0, R.id.textView_circlepage_follow_num));

        page.findViewById(R.id.ib_allpostdetials_right).performClick();
        // Lets the menu from the right-hand button appear before it is looked up.
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.linearLayout_reportview_delete).performClick();
        waitFor("the page closed", page::isFinishing);
        // After the delete the newest post is gone, so 圈子1 heads the circle list and the team's
        // stored posts drop from 2 to 1.
        assertEquals("圈子1", text(0, R.id.textView_circlepage_postcontent));
        assertEquals(1, PostInfoManager.getInstance(list).findPosts(me.getUser_guid(), "team", teamId).size());
    }

    /**
     * Asks forum_list for the team's newest post (return_num 1, offset_id 0) and returns its
     * forum_id. After openCircle(1) that is the only post.
     */
    private String forumId() throws Exception {
        return data(api("forum", "actioncode", "forum_list", "user_guid", me.getUser_guid(), "forum_type", "team",
                "team_id", teamId, "return_num", "1", "offset_id", "0"), "forum_id");
    }
}
