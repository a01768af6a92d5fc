/*
 * Checks post lists in two places: a team's AllPostActivity, a ListView inside a pull-to-refresh
 * view, and the hot tab of ActionDetailsActivity, a RecyclerView whose position 0 is a header row.
 * Posts are created through the API before a screen opens, and the server is asked again
 * afterwards to confirm likes and deletions. openTeamPosts sets me, teamId, screen and rows, which
 * content, likes and serverPost read, so it runs first in each team test. The team list loads
 * fifteen posts per page, newest first.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.AllPostActivity;
import com.action.hzzq.sporter.activity.AllPostDetialsActivity;
import com.action.hzzq.sporter.adapter.PostListAdapter2;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.google.gson.JsonObject;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class PostListTest extends PostScreens {
    private LoginUserInfo me;
    private String teamId;
    private AllPostActivity screen;
    private ListView rows;

    /** A fresh team of mine with count posts ("帖子1" oldest), its post list opened as leader or member. */
    private void openTeamPosts(int count, String isLeader) throws Exception {
        me = logIn("13800000001", "123456");
        teamId = newTeam(me.getUser_guid(), "帖子队" + System.nanoTime());
        for (int i = 1; i <= count; i++) newPost(me.getUser_guid(), teamId, "帖子" + i);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllPostActivity.class)
                .putExtra("team_id", teamId).putExtra("is_member", "1").putExtra("is_leader", isLeader);
        screen = open(AllPostActivity.class, intent).get();
        rows = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView_allpost_list)).getRefreshableView();
        // The first page holds at most 15 posts, so 17 posts show 15 rows and 2 show 2.
        waitFor("the first page", () -> rows(rows) == Math.min(count, 15));
    }

    private String content(int position) {
        return ((TextView) row(rows, position).findViewById(R.id.textView_post_item_postcontent)).getText().toString();
    }

    private String likes(int position) {
        return ((TextView) row(rows, position).findViewById(R.id.textView_post_item_like_num)).getText().toString();
    }

    /**
     * Reads the team's forum list from the server with the same page size and offset 0, then
     * returns its index-th entry, so index must fall inside the first fifteen.
     */
    private JsonObject serverPost(int index) throws Exception {
        return api("forum", "actioncode", "forum_list", "user_guid", me.getUser_guid(), "forum_type", "team",
                "team_id", teamId, "return_num", "15", "offset_id", "0")
                .getAsJsonObject("message").getAsJsonArray("data").get(index).getAsJsonObject();
    }

    @Test
    public void loadsMoreAfterTheFirstPageFailed() throws Exception {
        openTeamPosts(15, "0");
        // The callback reopens the list with the same intent and brings row 14, the last of a full
        // first page, into view before returning it; loadMoreOffline drives the rest.
        loadMoreOffline(() -> {
            rows = ((PullToRefreshListView) open(AllPostActivity.class, screen.getIntent()).get()
                    .findViewById(R.id.pullToRefreshListView_allpost_list)).getRefreshableView();
            row(rows, 14);
            return rows;
        });
    }

    @Test
    public void pagesNewestFirstRefreshesAndLoadsMore() throws Exception {
        openTeamPosts(17, "0");
        assertEquals("帖子17", content(0));
        // Newest first, so row 14 holds post 17 - 14 = 3.
        assertEquals("帖子3", content(14));

        newPost(me.getUser_guid(), teamId, "新来的帖子");
        row(rows, 0); // back at the top
        // Dragging down from the top is the pull-to-refresh. The page stays at fifteen rows, now
        // the new post and 帖子17 down to 帖子4.
        drag(screen.findViewById(R.id.pullToRefreshListView_allpost_list), 600);
        waitFor("the refreshed first page", () -> "新来的帖子".equals(content(0)));
        assertEquals(15, rows(rows));

        row(rows, 14);
        drag(rows, -300);
        // Dragging up past row 14 loads the next page, 帖子3 to 帖子1, giving 15 + 3 = 18 rows with
        // the oldest last.
        waitFor("the next page", () -> rows(rows) == 18);
        assertEquals("帖子1", content(17));
    }

    @Test
    public void activityHotTabListsLikesOpensAndLeaderDeletes() throws Exception {
        LoginUserInfo host = logIn("13800000000", "123456"); // the league's creator
        // The league's id is looked up by title, and the post is created through the API before
        // the screen opens.
        String league = data(api("activity", "actioncode", "activity_list_adv", "keyword_title", "城市篮球联赛"), "activity_id");
        api("forum", "actioncode", "forum_new", "user_guid", host.getUser_guid(), "forum_type", "activity",
                "activity_id", league, "forum_content", "热门页新帖", "forum_imgs", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionDetailsActivity.class)
                .putExtra("activity_id", league).putExtra("pager_arg", 3);
        ActionDetailsActivity details = open(ActionDetailsActivity.class, intent).get();
        // The list exists only once that tab is built, and post returns null while a row is
        // unbound, so both are tolerated while polling.
        waitFor("the hot tab's posts", () -> {
            RecyclerView list = details.findViewById(R.id.recyclerView_page_allpost_list);
            return list != null && list.getAdapter().getItemCount() > 2 && "热门页新帖".equals(text(post(list, 0), R.id.textView_post_item_postcontent));
        });
        RecyclerView list = details.findViewById(R.id.recyclerView_page_allpost_list);
        int before = list.getAdapter().getItemCount();

        post(list, 0).findViewById(R.id.linearLayout_post_item_like_click).performClick();
        // The count is read right after the click with no wait, so the screen must update it at
        // once.
        assertEquals("1", text(post(list, 0), R.id.textView_post_item_like_num));
        post(list, 0).findViewById(R.id.linearLayout_post_item_follow_click).performClick();
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(AllPostDetialsActivity.class.getName(), page.getComponent().getClassName());
        // The detail page gets the row's position as a string extra.
        assertEquals("0", page.getStringExtra("position"));

        post(list, 0).findViewById(R.id.imageView_post_item_delete).performClick();
        confirm();
        waitFor("the post removed", () -> list.getAdapter().getItemCount() == before - 1);
        assertEquals("联赛开始报名啦！", text(post(list, 0), R.id.textView_post_item_postcontent));
    }

    @Test
    public void activityHotTabPagesNewestFirstAndLoadsMore() throws Exception {
        LoginUserInfo member = logIn("13800000002", "123456");
        String solo = data(api("activity", "actioncode", "activity_list_adv", "keyword_title", "周末三对三篮球赛"), "activity_id");
        for (int i = 1; i <= 16; i++) {
            api("forum", "actioncode", "forum_new", "user_guid", member.getUser_guid(), "forum_type", "activity",
                    "activity_id", solo, "forum_content", "热帖" + i, "forum_imgs", "");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionDetailsActivity.class)
                .putExtra("activity_id", solo).putExtra("pager_arg", 3);
        ActionDetailsActivity details = open(ActionDetailsActivity.class, intent).get();
        waitFor("the hot tab's first page", () -> {
            RecyclerView list = details.findViewById(R.id.recyclerView_page_allpost_list);
            return list != null && list.getAdapter().getItemCount() == 17 && "热帖16".equals(text(post(list, 0), R.id.textView_post_item_postcontent));
        });
        RecyclerView list = details.findViewById(R.id.recyclerView_page_allpost_list);
        // Newest first, so the fifteenth post is 热帖 16 - 14 = 2.
        assertEquals("热帖2", text(post(list, 14), R.id.textView_post_item_postcontent));

        // Scrolling back to the top and idling first lets the large scrollBy run in one pass to
        // the list's end, after which the next page is awaited.
        list.scrollToPosition(0);
        idle();
        list.scrollBy(0, 100000); // a swipe up to the end
        waitFor("the next page", () -> list.getAdapter().getItemCount() > 17);
        assertEquals("热帖1", text(post(list, 15), R.id.textView_post_item_postcontent));
    }

    @Test
    public void aSendStatusBeforeTheHotTabsHeaderIsBoundIsIgnored() throws Exception {
        me = logIn("13800000002", "123456");
        // The adapter is created but never attached, so its header view is not bound when the
        // broadcast arrives.
        new PostListAdapter2(RuntimeEnvironment.getApplication(), new ArrayList<>(), me, "1", "0", "activity", "act1", "act1");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.action.hzzq.sporter.update_post_list"));
        idle(); // the adapter's receiver runs, and throws nothing
    }

    /** The row of the i-th post in the hot tab (after its header row), laid out. */
    private static View post(RecyclerView list, int i) {
        list.scrollToPosition(i + 1);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i + 1);
        return holder == null ? null : holder.itemView;
    }

    /**
     * A null row gives null, so polling lambdas can compare with equals without throwing.
     */
    private static String text(View row, int id) {
        return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void likeThenUnlike() throws Exception {
        openTeamPosts(1, "0");
        assertEquals("0", likes(0));
        row(rows, 0).findViewById(R.id.linearLayout_post_item_like_click).performClick();
        // The screen shows the like at once; the server's is_liked flag is then awaited
        // separately.
        assertEquals("1", likes(0));
        waitFor("the like stored", () -> "1".equals(serverPost(0).get("is_liked").getAsString()));
        row(rows, 0).findViewById(R.id.linearLayout_post_item_like_click).performClick();
        assertEquals("0", likes(0));
        // Unliking is confirmed by the server's likes_num falling back to 0.
        waitFor("the like cancelled", () -> "0".equals(serverPost(0).get("likes_num").getAsString()));
    }

    @Test
    public void onlyTheLeaderDeletesAPost() throws Exception {
        openTeamPosts(2, "0");
        assertEquals(View.GONE, row(rows, 0).findViewById(R.id.imageView_post_item_delete).getVisibility());
        screen.finish();

        // The same team's list is reopened with is_leader 1, the only change to the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllPostActivity.class)
                .putExtra("team_id", teamId).putExtra("is_member", "1").putExtra("is_leader", "1");
        screen = open(AllPostActivity.class, intent).get();
        rows = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView_allpost_list)).getRefreshableView();
        waitFor("the list", () -> rows(rows) == 2);
        // Row 0 is the newest post, 帖子2, so 帖子1 must remain both on screen and on the server.
        row(rows, 0).findViewById(R.id.imageView_post_item_delete).performClick();
        confirm();
        waitFor("the post removed", () -> rows(rows) == 1);
        assertEquals("帖子1", content(0));
        assertEquals("帖子1", serverPost(0).get("forum_content").getAsString());
    }
}
