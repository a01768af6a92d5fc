/*
 * Robolectric tests of two pickers: choosing one of the user's own teams for an activity, and
 * choosing a city from a list the server fills or from the device's location. Each test logs in a
 * seeded or new user, opens the picker with open from TeamsTestBase, clicks a row or layout and
 * checks the result code and extras the picker sets or the screen it starts. The city tests use
 * LocationManagerProxy's test location, which the @After method clears so a fix never carries into
 * the next test.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.CreateTeamLogoActivity;
import com.action.hzzq.sporter.activity.SelectLocationActivity;
import com.action.hzzq.sporter.activity.SelectTeamJoinActionActivity;
import com.amap.api.location.LocationManagerProxy;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Picking one's own team for an activity, and picking a city. */
public class TeamAndCityPickTest extends TeamsTestBase {

    @After
    public void noFix() {
        // Without this, a fix set in one test would make a later test's picker start out already
        // located.
        LocationManagerProxy.clearTestLocation();
    }

    @Test
    public void creatorPicksHisTeam() throws Exception {
        logIn("13800000000", "123456");
        teamList(); // the team list fetches the user's teams
        SelectTeamJoinActionActivity pick = open(SelectTeamJoinActionActivity.class, new Intent());
        ListView list = (ListView) pick.findViewById(R.id.listView_selectteam_list);
        int row = rowWith(list, "雷霆篮球队");
        // The row index serves as both position and id of the click.
        list.performItemClick(rowView(list, row), row, row);

        // The result is checked straight after the click, so the picker sets it without waiting
        // for anything.
        assertEquals(21, shadowOf(pick).getResultCode());
        Intent result = shadowOf(pick).getResultIntent();
        assertEquals("雷霆篮球队", result.getStringExtra("team_name"));
        assertEquals("杭州", result.getStringExtra("team_city"));
        // rowWith gives -1 when no row has the text: another team is missing from this user's
        // list.
        assertEquals(-1, rowWith(list, "闪电篮球队")); // not his
    }

    @Test
    public void userWithoutTeamsIsOfferedToCreateOne() throws Exception {
        newUser();
        SelectTeamJoinActionActivity pick = open(SelectTeamJoinActionActivity.class, new Intent());
        // With no teams the list is hidden, and the create layout leads to team creation.
        assertEquals(View.GONE, pick.findViewById(R.id.listView_selectteam_list).getVisibility());
        pick.findViewById(R.id.relativeLayout_selectteam_layout).performClick();
        assertEquals(CreateTeamLogoActivity.class.getName(), shadowOf(pick).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cityIsPickedFromTheServersList() throws Exception {
        logIn("13800000002", "123456");
        SelectLocationActivity pick = open(SelectLocationActivity.class, new Intent());
        ListView list = (ListView) pick.findViewById(R.id.listView_location_list);
        // The list fills from the server asynchronously; the wait ends once 成都 is in a row after
        // the first.
        waitFor("the cities", () -> rowWith(list, "成都") > 0);
        // The click goes to the layout inside the row, not to the list item, and idling runs what
        // it posts before the result is read.
        rowView(list, rowWith(list, "成都")).findViewById(R.id.relativeLayout_selectlocation_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(100, shadowOf(pick).getResultCode());
        assertEquals("成都", shadowOf(pick).getResultIntent().getStringExtra("location"));
    }

    @Test
    public void locatedCityIsOfferedOnceThereIsAFix() throws Exception {
        logIn("13800000002", "123456");
        SelectLocationActivity unlocated = open(SelectLocationActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // With no fix yet, tapping the located-city row only tells the user to wait.
        unlocated.findViewById(R.id.linearLayout_selectlocation_layout).performClick();
        assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());

        // The fix carries the city name 杭州市, while the picker shows and returns 杭州, so the
        // trailing 市 is dropped.
        LocationManagerProxy.setTestLocation(30.27, 120.15, "杭州市");
        SelectLocationActivity pick = open(SelectLocationActivity.class, new Intent());
        // Idling lets the location callback reach the new picker before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("杭州", text(pick, R.id.textView_selectlocation_locat));
        pick.findViewById(R.id.linearLayout_selectlocation_layout).performClick();
        assertEquals(100, shadowOf(pick).getResultCode());
        assertEquals("杭州", shadowOf(pick).getResultIntent().getStringExtra("location"));
    }
}
