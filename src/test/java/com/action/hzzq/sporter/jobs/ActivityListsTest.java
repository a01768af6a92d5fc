/*
 * Robolectric tests of the screens that list activities: the hot events list, the nearby list,
 * their two search screens and the special events list. Each test logs in with the inherited logIn
 * helper, builds a screen with setup(), and reads its rows through list and rows. list unwraps the
 * pull-to-refresh view, and rows collects ActivityInfo items from the adapter. Further tests check
 * that a row click opens the detail page, that more rows load after a failed first page, that the
 * nearby list restores its scroll position only for five minutes, and that a guest pressing the
 * publish button is asked to log in.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.HotEventsActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.NearbyListActivity;
import com.action.hzzq.sporter.activity.SearchHotEventsActivity;
import com.action.hzzq.sporter.activity.SearchNearbyListActivity;
import com.action.hzzq.sporter.activity.SpecialEventListActivity;
import com.action.hzzq.sporter.activity.WallpaperActivity;
import com.action.hzzq.sporter.greendao.ActivityInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.OperationHabitInfo;
import com.action.hzzq.sporter.manager.ActivityInfoManager;
import com.action.hzzq.sporter.manager.OperationHabitInfoManager;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityListsTest extends ActivityScreens {

    /**
     * Each screen wraps its list in a PullToRefreshListView; the adapter and item clicks belong to
     * the inner ListView that getRefreshableView returns, so every test goes through this helper.
     */
    private static ListView list(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** The activities a list shows, once they have landed. */
    private static List<ActivityInfo> rows(ListView list) throws Exception {
        // Position 0 holds an ActivityInfo only once the reply has filled the adapter, so this
        // wait keeps the loop below from reading an empty or half-built list.
        waitFor("the activities", () -> list.getAdapter().getItem(0) instanceof ActivityInfo);
        List<ActivityInfo> rows = new ArrayList<>();
        // Collection stops at the first position whose item is not an ActivityInfo, so a null or
        // an item of another type ends the list and nothing after it is read.
        for (int i = 0; list.getAdapter().getItem(i) instanceof ActivityInfo; i++) rows.add((ActivityInfo) list.getAdapter().getItem(i));
        return rows;
    }

    private static List<String> names(List<ActivityInfo> rows) {
        List<String> names = new ArrayList<>();
        for (ActivityInfo a : rows) names.add(a.getActivity_name());
        return names;
    }

    /** Types a keyword on a search screen, searches, and returns the toast or the rows. */
    private static ListView search(Class<? extends Activity> screen, String keyword) {
        // setup() takes the screen through create, start and resume, so its views exist before the
        // keyword is typed.
        Activity search = Robolectric.buildActivity(screen).setup().get();
        ((EditText) search.findViewById(R.id.editText_searchnear_search)).setText(keyword);
        // With an empty keyword the caller reads the toast instead of using the returned list;
        // with a keyword, the returned list is passed to rows, which waits for the results.
        search.findViewById(R.id.button_searchnear_search).performClick();
        return list(search, R.id.pullToRefreshListView_searchnear_list);
    }

    @Test
    public void hotEventsAreCachedAndARowOpensThePage() throws Exception {
        LoginUserInfo me = logIn("13800000001", "123456");
        HotEventsActivity hot = Robolectric.buildActivity(HotEventsActivity.class).setup().get();
        ListView list = list(hot, R.id.pullToRefreshListView_hotevents_list);
        List<ActivityInfo> rows = rows(list);
        assertTrue(names(rows).contains("城市篮球联赛"));
        // The rows shown must match, in number, the rows cached for this user under type "hot"
        // (page 0, up to 100), which shows the list was written to the local store.
        assertEquals(rows.size(), ActivityInfoManager.getInstance(hot).listPageByUserAndType(me.getUser_guid(), "hot", 0, 100).size());

        // performItemClick at position 0 on the inner ListView must start ActionDetailsActivity
        // with that row's activity_id as a string extra.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(hot).getNextStartedActivity();
        assertEquals(ActionDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(rows.get(0).getActivity_id()), next.getStringExtra("activity_id"));
    }

    @Test
    public void hotEventsLoadMoreAfterTheFirstPageFailed() throws Exception {
        logIn("13800000001", "123456");
        // The first screen is only awaited so that one load has completed before loadMoreOffline
        // runs; that method is handed a supplier, so each call builds a new screen.
        rows(list(Robolectric.buildActivity(HotEventsActivity.class).setup().get(), R.id.pullToRefreshListView_hotevents_list));
        PostScreens.loadMoreOffline(() -> list(Robolectric.buildActivity(HotEventsActivity.class).setup().get(), R.id.pullToRefreshListView_hotevents_list));
    }

    @Test
    public void nearbyLoadsMoreAfterTheFirstPageFailed() throws Exception {
        logIn("13800000001", "123456");
        rows(list(Robolectric.buildActivity(NearbyListActivity.class).setup().get(), R.id.pullToRefreshListView_nearbylist_list));
        PostScreens.loadMoreOffline(() -> list(Robolectric.buildActivity(NearbyListActivity.class).setup().get(), R.id.pullToRefreshListView_nearbylist_list));
    }

    @Test
    public void hotSearchRefusesAnEmptyKeywordAndFindsByName() throws Exception {
        logIn("13800000001", "123456");
        search(SearchHotEventsActivity.class, "");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        // Every returned name must contain the keyword, not just the expected one, so a search
        // that returned the whole list would fail.
        List<String> found = names(rows(search(SearchHotEventsActivity.class, "联赛")));
        assertTrue(found.contains("城市篮球联赛"));
        for (String name : found) assertTrue(name.contains("联赛"));
    }

    @Test
    public void nearbyListsActivitiesOfMyCityAndSearchesThem() throws Exception {
        logIn("13800000002", "123456"); // 上海: the seeded activities are in 杭州
        NearbyListActivity nearby = Robolectric.buildActivity(NearbyListActivity.class).setup().get();
        // With no activities in this user's city there are no rows to wait for, so the test waits
        // for the loading layout to leave VISIBLE, and an empty adapter then yields null at
        // position 0.
        waitFor("the nearby reply", () -> nearby.findViewById(R.id.relativeLayout_nearbylist_loading).getVisibility() != android.view.View.VISIBLE);
        assertEquals(null, list(nearby, R.id.pullToRefreshListView_nearbylist_list).getAdapter().getItem(0));

        logIn("13800000001", "123456"); // 杭州
        NearbyListActivity mine = Robolectric.buildActivity(NearbyListActivity.class).setup().get();
        // Every row's address must begin with the logged-in user's city.
        for (ActivityInfo a : rows(list(mine, R.id.pullToRefreshListView_nearbylist_list))) {
            assertTrue(a.getActivity_address().startsWith("杭州"));
        }
        List<String> found = names(rows(search(SearchNearbyListActivity.class, "三对三")));
        assertTrue(found.contains("周末三对三篮球赛"));
        for (String name : found) assertTrue(name.contains("三对三"));
    }

    @Test
    public void nearbyListReturnsToTheLastPositionOnlyWithinFiveMinutes() throws Exception {
        final LoginUserInfo me = logIn("13800000001", "123456");
        NearbyListActivity nearby = Robolectric.buildActivity(NearbyListActivity.class).setup().get();
        ListView list = list(nearby, R.id.pullToRefreshListView_nearbylist_list);
        rows(list);
        // Selecting position 1 and idling the main looper lays the list out scrolled, so the first
        // child sits partly above the top and its offset is negative; the restore must reproduce
        // that exact pixel offset, not just the position.
        list.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int first = list.getFirstVisiblePosition(), top = list.getChildAt(0).getTop();
        assertTrue(top < 0);
        // Calling the list's scroll listener with SCROLL_STATE_IDLE stands in for the user
        // stopping a scroll; the save shows up as an OperationHabitInfo entry for this user and
        // the screen name "NearbyListActivity".
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("the saved position", () -> OperationHabitInfoManager.getInstance(nearby)
                .findLatestByLoginUserGuidAndActivityName(me.getUser_guid(), "NearbyListActivity") != null);

        // A screen built within five minutes of the save must come back to the same first position
        // and child offset.
        NearbyListActivity again = Robolectric.buildActivity(NearbyListActivity.class).setup().get();
        ListView restored = list(again, R.id.pullToRefreshListView_nearbylist_list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(first, restored.getFirstVisiblePosition());
        assertEquals(top, restored.getChildAt(0).getTop());

        OperationHabitInfo habit = OperationHabitInfoManager.getInstance(nearby)
                .findLatestByLoginUserGuidAndActivityName(me.getUser_guid(), "NearbyListActivity");
        // Backdating the saved timestamp by 6 minutes (6 * 60 * 1000 ms), in the store's
        // yyyy-MM-dd HH:mm:ss format, puts it past the five-minute limit, so the next screen
        // starts at the top with its first child at offset 0.
        habit.setAdd_timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 6 * 60 * 1000)));
        OperationHabitInfoManager.getInstance(nearby).update(habit);
        NearbyListActivity later = Robolectric.buildActivity(NearbyListActivity.class).setup().get();
        ListView fromTop = list(later, R.id.pullToRefreshListView_nearbylist_list);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, fromTop.getChildAt(0).getTop());
    }

    @Test
    public void guestPublishButtonAsksToLogIn() throws Exception {
        // No logIn call comes first, so the publish button on the nearby screen is pressed without
        // a user.
        Robolectric.buildActivity(WallpaperActivity.class).setup();
        NearbyListActivity nearby = Robolectric.buildActivity(NearbyListActivity.class).setup().get();
        nearby.findViewById(R.id.ib_nearbylist_right2).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Pressing the dialog's positive button and idling the looper must start LoginActivity
        // from the nearby screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(nearby).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void specialEventsListActivities() throws Exception {
        logIn("13800000001", "123456");
        SpecialEventListActivity special = Robolectric.buildActivity(SpecialEventListActivity.class).setup().get();
        // Only one seeded name is checked for, not the full contents of the list.
        assertTrue(names(rows(list(special, R.id.pullToRefreshListView_specialevent_list))).contains("周末三对三篮球赛"));
    }
}
