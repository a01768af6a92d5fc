/*
 * Tests of the local database managers, each obtained through getInstance with the application
 * context: logins, the JSON cache, friends and follows, forum posts, activities, and the app-wide
 * cache clearing. The login and cache helpers build rows holding only the fields the queries read.
 * Each test inserts rows and checks which ones a lookup returns and in what order, where null
 * stands for no match.
 */
package com.action.hzzq.sporter.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.greendao.ActivityInfo;
import com.action.hzzq.sporter.greendao.CacheInfo;
import com.action.hzzq.sporter.greendao.FriendsInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.PostInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The stores' rules that the jobs rest on, on the app's own SQLite database. */
public class ManagersTest extends AppTestBase {

    /**
     * The Robolectric application context, passed to every manager's getInstance.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Timestamps here are fourteen-digit strings; in each test the row meant to be newer has the
     * larger one.
     */
    private static LoginUserInfo login(String guid, String time) {
        LoginUserInfo info = new LoginUserInfo();
        info.setUser_guid(guid);
        info.setAdd_timestamp(time);
        return info;
    }

    private static CacheInfo cache(String id, String user, String action, String key, String json, String time) {
        CacheInfo info = new CacheInfo();
        info.setCache_id(id);
        info.setUser_guid(user);
        info.setAction_code(action);
        info.setKey_1(key);
        info.setJson(json);
        info.setTime(time);
        return info;
    }

    @Test
    public void newestLoginWinsAndAGuestIsNoValidLogin() {
        LoginUserInfoManager logins = LoginUserInfoManager.getInstance(context);
        logins.replace(login("guid-a", "20260101000000"));
        assertTrue(logins.hasValidLogin());
        // A login with an empty guid stands for a guest. It becomes the latest login, yet it turns
        // hasValidLogin false while hasAnyLogin stays true.
        logins.replace(login("", "20260102000000"));
        assertEquals("", logins.getLatestLogin().getUser_guid());
        assertFalse(logins.hasValidLogin());
        assertTrue(logins.hasAnyLogin());
    }

    @Test
    public void cacheIsFoundByUserActionAndKeyNewestFirst() {
        CacheManager caches = CacheManager.getInstance(context);
        caches.insertInfo(cache("1", "u", "team_detail", "t1", "old", "20260101000000"));
        caches.insertInfo(cache("2", "u", "team_detail", "t1", "new", "20260102000000"));
        caches.insertInfo(cache("3", "u", "team_detail", "t2", "other", "20260103000000"));
        caches.insertInfo(cache("4", "v", "team_detail", "t1", "someone else", "20260104000000"));
        // Rows 1 and 2 share user, action and key, so the later time wins with "new". Matching by
        // user and action alone, row 3's even later time beats both and gives "other". Row 4
        // belongs to user v and is never returned, and an action with no rows gives null.
        assertEquals("new", caches.getLatestByUserActionAndKey("u", "team_detail", "t1").getJson());
        assertEquals("other", caches.getLatestByUserAndActionCode("u", "team_detail").getJson());
        assertNull(caches.getLatestByUserActionAndKey("u", "activity_detail", "t1"));
    }

    @Test
    public void friendsAndFollowsPageByTheirListTypesNewestIdFirst() {
        FriendsInfoManager friends = FriendsInfoManager.getInstance(context);
        // Columns are friends_id, list_type and friends_type.
        String[][] rows = {{"1", "1", "1"}, {"2", "1", "2"}, {"3", "1", "3"}, {"4", "2", "2"}, {"5", "2", "3"}, {"6", "2", "1"}};
        for (String[] row : rows) {
            FriendsInfo info = new FriendsInfo();
            info.setFriends_id(Long.parseLong(row[0]));
            info.setUser_guid("u");
            info.setFriends_user_guid("f" + row[0]);
            info.setList_type(row[1]);
            info.setFriends_type(row[2]);
            friends.insert(info);
        }
        // Traced: list_type 1 holds ids 1 to 3, but only 2 and 1 come back, newest id first, so
        // the row with friends_type 3 is left out of the page.
        List<FriendsInfo> page = friends.findFriendsPage("u", 0, 10);
        assertEquals(2, page.size());
        assertEquals(2L, page.get(0).getFriends_id());
        assertEquals(1L, page.get(1).getFriends_id());
        // list_type 2 holds ids 4 to 6. Leaving out id 5 (friends_type 3) gives 6 then 4, and
        // skipping one row leaves only 4, so the second argument counts rows to skip.
        List<FriendsInfo> follows = friends.findFollowsPage("u", 1, 10);
        assertEquals(1, follows.size());
        assertEquals(4L, follows.get(0).getFriends_id());
        // A user with no rows gives null, not an empty list.
        assertNull(friends.findFriendsPage("nobody", 0, 10));
    }

    @Test
    public void postsAndActivitiesPageInTheirOrder() {
        PostInfoManager posts = PostInfoManager.getInstance(context);
        for (int i = 1; i <= 5; i++) {
            PostInfo post = new PostInfo();
            post.setForum_id(String.valueOf(i));
            post.setLogin_user_guid("u");
            post.setForum_type("team");
            post.setForum_target_id("t1");
            post.setForum_dtime("2026-01-0" + i + " 10:00");
            posts.insert(post);
        }
        // Posts 1 to 5 have rising times. Newest first that is 5, 4, 3, 2, 1, and skipping 3 rows
        // leaves 2 then 1.
        List<PostInfo> second = posts.findPostsPage("u", "team", "t1", 3, 10);
        assertEquals(2, second.size());
        assertEquals("2", second.get(0).getForum_id());
        assertEquals("1", second.get(1).getForum_id());

        ActivityInfoManager activities = ActivityInfoManager.getInstance(context);
        // Rows are {activity_id, sortid}. All are stored with an empty login guid, yet they are
        // returned for user u.
        long[][] rows = {{10, 2}, {11, 1}, {12, 1}, {13, 3}};
        for (long[] row : rows) {
            ActivityInfo info = new ActivityInfo();
            info.setActivity_id(row[0]);
            info.setSortid((int) row[1]);
            info.setLogin_user_guid("");
            info.setActivity_type("1");
            activities.insertInfo(info);
        }
        // Traced: ascending sortid puts 11 and 12 (sortid 1) before 10 (sortid 2), ties go to the
        // higher id first, and the page size of 3 cuts off 13 (sortid 3).
        List<ActivityInfo> page = activities.listPageByUserAndType("u", "1", 0, 3);
        assertEquals(12L, page.get(0).getActivity_id());
        assertEquals(11L, page.get(1).getActivity_id());
        assertEquals(10L, page.get(2).getActivity_id());
        // No activities of type 2 give null, not an empty list.
        assertNull(activities.listPageByUserAndType("u", "2", 0, 3));
    }

    @Test
    public void clearingAllCachesKeepsTheLoginAndTheCache() throws Exception {
        LoginUserInfoManager.getInstance(context).replace(login("guid-a", "20260101000000"));
        CacheManager.getInstance(context).insertInfo(cache("1", "guid-a", "ad_homepage", "", "{}", "20260101000000"));
        final FriendsInfoManager friends = FriendsInfoManager.getInstance(context);
        FriendsInfo friend = new FriendsInfo();
        friend.setFriends_id(1);
        friend.setUser_guid("guid-a");
        friends.insert(friend);

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // clearAllCaches is handed a plain created Activity.
        AppUtils.clearAllCaches(activity);
        // Clearing finishes asynchronously, so the test polls until the user's friend rows are
        // gone.
        waitFor("the caches to clear", () -> !friends.existsByUserGuid("guid-a"));
        // The friend rows are cleared, while the latest login and the ad_homepage cache row must
        // remain.
        assertNotNull(LoginUserInfoManager.getInstance(context).getLatestLogin());
        assertTrue(CacheManager.getInstance(context).existsByUserAndActionCode("guid-a", "ad_homepage"));
    }
}
