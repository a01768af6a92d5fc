/*
 * Exercises the contacts screen's follow, fans and teams lists through the FriendsTestBase
 * helpers. Each test registers or logs in users, builds the screen and waits for the lists to fill
 * before checking rows, row buttons and the screen a tapped row starts. Logging in as another user
 * switches whom later requests act for. One test uses this to change server state under an open
 * screen, then pulls down to reload. Other tests check paging at a list's end, rows shown at once
 * by a rebuilt screen, the teams list's letter headers and side bar, and a failed reload that
 * keeps the rows.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ContactsActivity;
import com.action.hzzq.sporter.activity.FriendsMessageActivity;
import com.action.hzzq.sporter.activity.TeamsMessageActivity;
import com.action.hzzq.sporter.alphabeticalorder.SideBar;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;

public class ContactsTest extends FriendsTestBase {

    @Test
    public void followListShowsWhomIFollowAndPullDownReloadsIt() throws Exception {
        LoginUserInfo star = register();
        // newFan leaves the fan as the user the screen acts for, so the star appears in the follow
        // list.
        LoginUserInfo fan = newFan(star);
        ContactsActivity contacts = contacts();
        ListView follows = list(contacts, R.id.pullToRefreshListView_focus_list);
        waitFor("the follow list", () -> names(follows).contains(star.getNickname()));
        // While only the fan follows, the row shows the plain follow button.
        assertEquals(R.drawable.btn_foucs_selector, button(follows, star.getNickname()));

        logIn(star.getPhonenumber(), "123456"); // meanwhile the star follows back
        followFromProfile(fan.getUser_guid());
        // The open screen keeps its old rows until this pull-down, and only the reload shows the
        // mutual button.
        pullDown((PullToRefreshListView) contacts.findViewById(R.id.pullToRefreshListView_focus_list));
        waitFor("the reloaded list", () -> button(follows, star.getNickname()) == R.drawable.btn_hufen_selector);

        tapRow(follows, star.getNickname());
        assertEquals(FriendsMessageActivity.class.getName(),
                shadowOf(contacts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fansListLoadsTheNextPageAtItsEnd() throws Exception {
        // One page holds 15 rows, so the 16th fan arrives only after scrolling to the end.
        ensureCrowd();
        logIn(crowdStar.getPhonenumber(), "123456");
        ContactsActivity contacts = contacts();
        contacts.findViewById(R.id.relativeLayout_contacts_fans).performClick();
        PullToRefreshListView fans = (PullToRefreshListView) contacts.findViewById(R.id.pullToRefreshListView_fans_list);
        waitFor("the first page", () -> rows(fans.getRefreshableView()) == 15);
        scrollToEnd(fans);
        waitFor("the next page", () -> rows(fans.getRefreshableView()) == 16);
    }

    @Test
    public void listsShowTheCachedRowsAtOnceNextTime() throws Exception {
        LoginUserInfo star = register();
        newFan(star); // follows someone, has no fan
        ContactsActivity first = contacts();
        // The first screen's load stores the rows that the second screen must show.
        waitFor("the follow list", () -> rows(list(first, R.id.pullToRefreshListView_focus_list)) == 1);

        ContactsActivity again = contacts();
        // Checked without waiting, so these counts come from what the first load stored, not from
        // a new request.
        assertEquals(1, rows(list(again, R.id.pullToRefreshListView_focus_list)));
        assertEquals(0, rows(list(again, R.id.pullToRefreshListView_fans_list)));
        // An empty fans list shows its no-data view.
        assertEquals(View.VISIBLE, again.findViewById(R.id.relativeLayout_fans_list_nodata).getVisibility());
    }

    @Test
    public void teamsListIsSortedByPinyinWithTheLetterBar() throws Exception {
        logIn("13800000003", "123456");
        ContactsActivity contacts = contacts();
        contacts.findViewById(R.id.relativeLayout_contacts_teams).performClick();
        ListView teams = (ListView) contacts.findViewById(R.id.listview_teamfragment_teamlist);
        waitFor("the teams", () -> names(teams).size() == 4);
        // The digit-led name sorts first; the others follow the pinyin initial of their first
        // character.
        assertEquals(Arrays.asList("3号队", "北极熊队", "火箭队", "猎豹队"), names(teams));
        List<String> letters = new ArrayList<>();
        // A row's header is visible only when the row starts a new letter, so the loop collects
        // one letter per group.
        for (int i = 0; i < teams.getChildCount(); i++) {
            View catalog = teams.getChildAt(i).findViewById(R.id.linearlayout_fragment_main_friends_list_catalogbackground);
            if (catalog != null && catalog.getVisibility() == View.VISIBLE) {
                letters.add(((TextView) teams.getChildAt(i).findViewById(R.id.textView_fragment_main_friends_list_catalog)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("#", "B", "H", "L"), letters);
        tapRow(teams, "火箭队");
        Intent team = shadowOf(contacts).getNextStartedActivity();
        assertEquals(TeamsMessageActivity.class.getName(), team.getComponent().getClassName());
        assertEquals("火箭队", team.getStringExtra("team_name"));

        SideBar bar = (SideBar) contacts.findViewById(R.id.sidrbar_teamlist_dialog);
        // Targets the centre of L's slot: for a bar of height h with n letters, index i gives
        // h*(i+0.5)/n. For example h=260, n=26, i=11 gives 115.
        float y = bar.getHeight() * (Arrays.asList(SideBar.LETTERS).indexOf("L") + 0.5f) / SideBar.LETTERS.length;
        long t = SystemClock.uptimeMillis();
        // A single down event at that height is enough for the bar to select L and show it in the
        // dialog text.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        TextView shown = (TextView) contacts.findViewById(R.id.textView_teamlist_dialog);
        assertEquals("L", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    @Test
    public void aPullDownWithoutNetworkKeepsTheCachedFollows() throws Exception {
        LoginUserInfo star = register();
        newFan(star);
        ContactsActivity first = contacts();
        waitFor("the follow list", () -> rows(list(first, R.id.pullToRefreshListView_focus_list)) == 1);

        // With the server stopped, the pull-down's request fails. settle lets that failure run
        // before a fresh screen checks that the stored row survived.
        ApiServer.stop();
        pullDown((PullToRefreshListView) first.findViewById(R.id.pullToRefreshListView_focus_list));
        settle();
        assertEquals(1, rows(list(contacts(), R.id.pullToRefreshListView_focus_list)));
    }
}
