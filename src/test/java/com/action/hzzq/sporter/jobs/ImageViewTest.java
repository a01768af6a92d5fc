/*
 * Checks that each place showing remote images opens the full-screen viewer with the full image
 * list, positioned on the tapped image. Each test creates server data through api or newTeam,
 * opens the screen, and waits for the content to load. It then taps an image and checks two
 * things: the Forum_imgs extra of the viewer intent and the page indicator text of the started
 * viewer. urls builds the expected absolute addresses by prefixing ApiServer.IMAGE_BASE to each
 * stored key.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.AllPostActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.SearchTeamsMessageActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.roger.quickviewpage.ImageDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import apiserver.ApiServer;

public class ImageViewTest extends PostScreens {
    /**
     * Three stored image keys, posted comma-joined as forum_imgs. They must come back in the same
     * order as full URLs.
     */
    private static final String[] KEYS = {"default/team.png", "default/activity.png", "default/banner1.png"};

    /** The viewer brought up from what from started; its page indicator. */
    private String viewerPage(android.app.Activity from) {
        ImageDetailActivity viewer = follow(from, ImageDetailActivity.class).get();
        return indicator((ViewGroup) viewer.getWindow().getDecorView());
    }

    /**
     * Searches the window depth-first for the first TextView and returns its text, or null when
     * none is found. It skips anything inside the ViewPager, so text on a page cannot be taken for
     * the indicator.
     */
    private static String indicator(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof TextView) return ((TextView) v).getText().toString();
            if (v instanceof ViewGroup && !(v instanceof ViewPager)) {
                String s = indicator((ViewGroup) v);
                if (s != null) return s;
            }
        }
        return null;
    }

    private static String[] urls(String... keys) {
        String[] out = new String[keys.length];
        // For example, "default/team.png" becomes IMAGE_BASE followed by that key.
        for (int i = 0; i < keys.length; i++) out[i] = ApiServer.IMAGE_BASE + keys[i];
        return out;
    }

    @Test
    public void teamPostImagesFromTheTappedOne() throws Exception {
        LoginUserInfo me = logIn("13800000001", "123456");
        // nanoTime keeps the team name unique across runs against the same server data.
        String teamId = newTeam(me.getUser_guid(), "看图队" + System.nanoTime());
        api("forum", "actioncode", "forum_new", "user_guid", me.getUser_guid(), "forum_type", "team", "team_id", teamId,
                "forum_content", "三张图", "forum_imgs", String.join(",", KEYS));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllPostActivity.class)
                .putExtra("team_id", teamId).putExtra("is_member", "1").putExtra("is_leader", "0");
        AllPostActivity list = open(AllPostActivity.class, intent).get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView_allpost_list)).getRefreshableView();
        waitFor("the post", () -> rows(rows) == 1);
        // Taps the third of the post's three images. The viewer must receive all three URLs and
        // open on page 3/3.
        clickItem((GridView) row(rows, 0).findViewById(R.id.gridView_post_item_postimage), 2);
        assertEquals(Arrays.asList(urls(KEYS)), shadowOf(list).peekNextStartedActivity().getStringArrayListExtra("Forum_imgs"));
        assertEquals("3/3", viewerPage(list));
    }

    @Test
    public void activityPostImagesFromTheHotTab() throws Exception {
        LoginUserInfo host = logIn("13800000000", "123456");
        String league = data(api("activity", "actioncode", "activity_list_adv", "keyword_title", "城市篮球联赛"), "activity_id");
        api("forum", "actioncode", "forum_new", "user_guid", host.getUser_guid(), "forum_type", "activity",
                "activity_id", league, "forum_content", "两张图", "forum_imgs", KEYS[0] + "," + KEYS[1]);
        // pager_arg 3 opens the details screen on the tab whose post list this test reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionDetailsActivity.class)
                .putExtra("activity_id", league).putExtra("pager_arg", 3);
        ActionDetailsActivity details = open(ActionDetailsActivity.class, intent).get();
        waitFor("the hot tab's new post", () -> {
            RecyclerView list = details.findViewById(R.id.recyclerView_page_allpost_list);
            // The list must hold at least three items before the new post is looked for at adapter
            // position 1.
            if (list == null || list.getAdapter().getItemCount() < 3) return false;
            // idle lets the RecyclerView lay out, so findViewHolderForAdapterPosition can return a
            // bound holder.
            idle();
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(1);
            return first != null && "两张图".equals(((TextView) first.itemView.findViewById(R.id.textView_post_item_postcontent)).getText().toString());
        });
        RecyclerView list = details.findViewById(R.id.recyclerView_page_allpost_list);
        // Taps the second of the two images, so the viewer opens on 2/2.
        clickItem((GridView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gridView_post_item_postimage), 1);
        assertEquals("2/2", viewerPage(details));
    }

    @Test
    public void profileAvatarAndTeamLogo() throws Exception {
        // This login only reads the second user's guid. The following logIn makes the first user
        // the current one.
        String other = logIn("13800000002", "123456").getUser_guid();
        LoginUserInfo me = logIn("13800000001", "123456");
        Intent profile = new Intent(RuntimeEnvironment.getApplication(), SearchFriendsMessageActivity.class).putExtra("user_id", other);
        SearchFriendsMessageActivity friend = open(SearchFriendsMessageActivity.class, profile).get();
        // Waits until the profile's name has loaded before tapping the avatar.
        waitFor("the profile", () -> "小明".equals(((TextView) friend.findViewById(R.id.textView_friendsmessage_username)).getText().toString()));
        friend.findViewById(R.id.imageView_friendsmessage_userimage).performClick();
        assertEquals(Arrays.asList(urls("default/avatar.png")), shadowOf(friend).peekNextStartedActivity().getStringArrayListExtra("Forum_imgs"));
        assertEquals("1/1", viewerPage(friend));

        String teamId = newTeam(me.getUser_guid(), "队徽队" + System.nanoTime());
        Intent team = new Intent(RuntimeEnvironment.getApplication(), SearchTeamsMessageActivity.class).putExtra("team_id", teamId);
        SearchTeamsMessageActivity teamPage = open(SearchTeamsMessageActivity.class, team).get();
        // The logo click can happen before the team data arrives, in which case the viewer gets a
        // null first URL. That intent is removed with getNextStartedActivity and the click is
        // repeated until a real URL is sent.
        waitFor("the team's logo", () -> {
            teamPage.findViewById(R.id.imageView_teamsmessage_teamsiamge).performClick();
            Intent viewer = shadowOf(teamPage).peekNextStartedActivity();
            if (viewer != null && viewer.getStringArrayListExtra("Forum_imgs").get(0) != null) return true;
            shadowOf(teamPage).getNextStartedActivity();
            return false;
        });
        // The intent peeked in the last successful poll is still queued, so viewerPage starts the
        // viewer from it.
        assertEquals(Arrays.asList(urls("default/team.png")), shadowOf(teamPage).peekNextStartedActivity().getStringArrayListExtra("Forum_imgs"));
        assertEquals("1/1", viewerPage(teamPage));
    }
}
