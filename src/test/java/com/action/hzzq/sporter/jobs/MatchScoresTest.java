/*
 * Tests entering match scores for a league group. scheduledGroup creates a fresh, uniquely named
 * group with one match through the schedule screens and keeps the management screen in a field.
 * Each test then enters or types scores and checks the match row, a toast, or the data tab of the
 * activity page. scheduledGroup must run first in every test, because it sets management.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.ActionManagementActivity;
import com.action.hzzq.sporter.activity.ActionScheduleGroupEditActivity;
import com.action.hzzq.sporter.activity.EditScoreScheduleDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

public class MatchScoresTest extends ScheduleTestBase {

    /**
     * Set by scheduledGroup, which each test calls first.
     */
    private ActionManagementActivity management;

    /** A fresh group with one match of the two teams, made through the schedule screens. */
    private String scheduledGroup() throws Exception {
        management = openManagement();
        String name = unique("比分组");
        createGroupWithMatch(openGroups(management), name);
        return name;
    }


    @Test
    public void awayWinIsStoredAndShownOnItsSideAndOnTheDataTab() throws Exception {
        String group = scheduledGroup();
        ActionScheduleGroupEditActivity picker = enterScore(management, group, "1", "3");

        // Row 0 is the group's only match.
        View row = row(matchList(openScores(picker, group)), 0);
        assertEquals("1", text(row, R.id.textView_schedulegroup_item_home_score));
        assertEquals("3", text(row, R.id.textView_schedulegroup_item_away_score));

        ActionDetailsActivity page = openActivityPage(LEAGUE); // it opens on the data tab, which loads its page after 500 ms
        // Advancing the clock by exactly that delay makes the WebView request its page, so
        // getLastLoadedUrl has a value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String url = shadowOf((WebView) page.findViewById(R.id.nestedScrollWebView_actiondetails)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) { // through the proxy, as the WebView would
            // Reads the whole body using the \A delimiter and replaces every tag with a space. A
            // score between tags therefore shows as the home name, two spaces, "1 : 3", two
            // spaces, then the away name.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("<[^>]+>", " ");
            assertTrue(html, html.contains(LEAGUE) && html.contains(group) && html.contains(HOME + "  1 : 3  " + AWAY));
        }
    }

    @Test
    public void tieCountsTheHomeSideAsWinner() throws Exception {
        String group = scheduledGroup();
        ActionScheduleGroupEditActivity picker = enterScore(management, group, "2", "2");

        View row = row(matchList(openScores(picker, group)), 0);
        // In a 2:2 tie the home score gets the winner's colour and the away score does not.
        int winner = RuntimeEnvironment.getApplication().getResources().getColor(R.color.textView_color);
        assertEquals(winner, ((TextView) row.findViewById(R.id.textView_schedulegroup_item_home_score)).getCurrentTextColor());
        assertTrue(winner != ((TextView) row.findViewById(R.id.textView_schedulegroup_item_away_score)).getCurrentTextColor());
    }

    @Test
    public void bothScoresAreRequiredAndTakeOnlyDigits() throws Exception {
        String group = scheduledGroup();
        EditScoreScheduleDetailsActivity scores = openScores(openScoreGroups(management), group);
        // Non-digits in the home score, and then an empty away score, each raise the
        // incomplete-score toast. The row still shows no score afterwards.
        typeScore(scores, 0, "九十", "3");
        assertEquals("比分填写完整！", ShadowToast.getTextOfLatestToast());
        typeScore(scores, 0, "3", "");
        assertEquals("比分填写完整！", ShadowToast.getTextOfLatestToast());
        assertEquals("暂无", text(row(matchList(scores), 0), R.id.textView_schedulegroup_item_home_score));
    }

    @Test
    public void scoreTooLongForTheServerIsRefusedWithItsMessage() throws Exception {
        String group = scheduledGroup();
        EditScoreScheduleDetailsActivity scores = openScores(openScoreGroups(management), group);
        // Eleven digits get past the app's own checks, but the server refuses them, and its
        // message is shown as a toast.
        typeScore(scores, 0, "12345678901", "3");
        waitFor("the server's answer", () -> "比分填写不正确".equals(ShadowToast.getTextOfLatestToast()));
    }
}
