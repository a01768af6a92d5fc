/*
 * Robolectric tests of a team's month calendar, opened from the team page of a seeded team by a
 * seeded member. One grid cell per day of the month (position = day − 1) shows a selection marker
 * and a schedule label, and the labels arrive asynchronously, so the tests wait for them. Clicking
 * a day fills a list of that day's activities or shows an empty state, and the previous and next
 * arrows change the month in the header and the grid. The cell and marked helpers inflate a fresh
 * cell from the adapter each time, so they read the adapter's state, not the views on screen.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.TeamsMessageActivity;
import com.action.hzzq.sporter.activity.TeamsScheduleActivity;

import org.junit.Test;

import java.util.Calendar;

/** A team's schedule: the month's marked days, a day's activities, other months. */
public class TeamScheduleTest extends TeamsTestBase {

    @Test
    public void matchDayIsMarkedAndListsTheTeamsActivity() throws Exception {
        TeamsScheduleActivity schedule = openSchedule();
        Calendar matchDay = Calendar.getInstance();
        matchDay.add(Calendar.DAY_OF_MONTH, 2); // the seeded league's first match
        // Two days ahead can fall into the next month, e.g. the 30th of a 31-day month gives the
        // 1st, so the calendar is moved forward one month first.
        if (matchDay.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            schedule.findViewById(R.id.imageView_team_chedule_next).performClick();
        }
        // The header is the two-digit month, two spaces and the year, e.g. month 3 gives "03"
        // followed by two spaces and the year.
        assertEquals(String.format("%02d  %d", matchDay.get(Calendar.MONTH) + 1, matchDay.get(Calendar.YEAR)),
                text(schedule, R.id.textView_team_chedule_date));
        GridView days = (GridView) schedule.findViewById(R.id.gridView_team_chedule_datelist);
        // Position = day − 1 holds because the grid has no leading blank cells: its count equals
        // the month's days.
        int day = matchDay.get(Calendar.DAY_OF_MONTH) - 1;
        waitFor("the marks", () -> marked(days, day));
        assertEquals(matchDay.getActualMaximum(Calendar.DAY_OF_MONTH), days.getAdapter().getCount());

        days.performItemClick(days.getAdapter().getView(day, null, days), day, day);
        ListView list = (ListView) schedule.findViewById(R.id.listView_team_chedule_datalist);
        // The activities load asynchronously; the wait ends once the league's row index is at
        // least 2.
        waitFor("the day's activities", () -> rowWith(list, "城市篮球联赛") >= 2);
        assertTrue(rowText(list, rowWith(list, "城市篮球联赛")).contains("雷霆篮球队"));
    }

    @Test
    public void previousMonthWithoutTodayShowsItsDaysAndNextComesBackToToday() throws Exception {
        TeamsScheduleActivity schedule = openSchedule();
        GridView days = (GridView) schedule.findViewById(R.id.gridView_team_chedule_datelist);
        Calendar today = Calendar.getInstance();
        int todayCell = today.get(Calendar.DAY_OF_MONTH) - 1;
        // On opening, today's cell carries the selection marker.
        assertEquals(View.VISIBLE, cell(days, todayCell, R.id.imageView_clander_item_click));

        schedule.findViewById(R.id.imageView_team_chedule_last).performClick();
        Calendar previous = Calendar.getInstance();
        previous.add(Calendar.MONTH, -1);
        assertEquals(String.format("%02d  %d", previous.get(Calendar.MONTH) + 1, previous.get(Calendar.YEAR)),
                text(schedule, R.id.textView_team_chedule_date));
        assertEquals(previous.getActualMaximum(Calendar.DAY_OF_MONTH), days.getAdapter().getCount());
        int last = days.getAdapter().getCount() - 1;
        // The previous month does not contain today, so none of its cells starts selected.
        for (int i = 0; i <= last; i++) assertEquals(View.GONE, cell(days, i, R.id.imageView_clander_item_click));
        // The wait ends once the last cell's label is no longer GONE, taken as the month's marks
        // having been applied.
        waitFor("the month's marks", () -> cell(days, last, R.id.imageView_clander_item_schedulelabel02) != View.GONE);
        // Uses the last day unless it is marked, else the first day, so the clicked day is
        // unmarked as long as both are not marked.
        int unmarked = marked(days, last) ? 0 : last;
        days.performItemClick(days.getAdapter().getView(unmarked, null, days), unmarked, unmarked);
        assertEquals(View.VISIBLE, cell(days, unmarked, R.id.imageView_clander_item_click));
        // An unmarked day gets selected and shows the empty-state layout instead of a list.
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.relativeLayout_schedule_management_networkerror).getVisibility());

        // Next returns to the current month, whose today cell is selected again.
        schedule.findViewById(R.id.imageView_team_chedule_next).performClick();
        assertEquals(String.format("%02d  %d", today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR)),
                text(schedule, R.id.textView_team_chedule_date));
        assertEquals(View.VISIBLE, cell(days, todayCell, R.id.imageView_clander_item_click));
    }

    /** The seeded member 阿强 opens his team 雷霆篮球队's schedule from its page. */
    private static TeamsScheduleActivity openSchedule() throws Exception {
        logIn("13800000001", "123456");
        TeamsMessageActivity team = openFromList("雷霆篮球队");
        team.findViewById(R.id.linearLayout_teamsmessage_schedule).performClick();
        return open(TeamsScheduleActivity.class, shadowOf(team).getNextStartedActivity());
    }

    private static int cell(GridView days, int position, int view) {
        // A null convertView makes the adapter build a new cell, so the visibility reflects the
        // adapter's current data.
        return days.getAdapter().getView(position, null, days).findViewById(view).getVisibility();
    }

    private static boolean marked(GridView days, int position) {
        return cell(days, position, R.id.imageView_clander_item_schedulelabel02) == View.VISIBLE;
    }
}
