/*
 * Opens the seeded organiser's personal center and checks its two pager pages: the power page's
 * tag labels and chart values, and the schedule page's month header, day marks, a day's activity
 * list and the step to the next month. page logs in, switches tabs and returns the fragment's
 * view, while marked and markCount read the mark image of day cells. Expected days are computed
 * from today's date, so the test holds on whatever day it runs.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.PersonalCenterActivity;

import cn.garnobex.androidcharts.entity.TitleValueEntity;
import cn.garnobex.androidcharts.view.SpiderWebChart;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The organiser of the seeded activities (13800000000, tags and attributes seeded) opens his personal center. */
public class PersonalCenterTest extends AppTestBase {

    @Test
    public void powerPageShowsTagsAndAttackChart() throws Exception {
        View power = page(0);
        assertEquals(View.VISIBLE, power.findViewById(R.id.linearLayout_personal_label01).getVisibility());
        assertEquals("组织者", ((TextView) power.findViewById(R.id.textView_personal_label01)).getText().toString());
        assertEquals("裁判", ((TextView) power.findViewById(R.id.textView_personal_label02)).getText().toString());
        assertEquals(View.INVISIBLE, power.findViewById(R.id.linearLayout_personal_label03).getVisibility());

        // The chart keeps its series in a private field named data, so it is read through
        // reflection; only the first series is checked.
        Field data = SpiderWebChart.class.getDeclaredField("data");
        data.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<TitleValueEntity> chart = ((List<List<TitleValueEntity>>) data.get(power.findViewById(R.id.spiderwebchart_personal_user))).get(0);
        // Six axes: positions 0, 1 and 5 hold the seeded atk, out and tec scores divided by ten.
        assertEquals(6, chart.size());
        assertEquals(8.0f, chart.get(0).getValue(), 0.001f); // attr_atk 80
        assertEquals(5.0f, chart.get(1).getValue(), 0.001f); // attr_out 50
        assertEquals(3.0f, chart.get(5).getValue(), 0.001f); // attr_tec 30
    }

    @Test
    public void scheduleMarksDaysListsADaysActivitiesAndTurnsMonths() throws Exception {
        View schedule = page(1);
        AdapterView<?> days = (AdapterView<?>) schedule.findViewById(R.id.horizontallistview_schedule_management_datelist);
        ListView list = (ListView) schedule.findViewById(R.id.listView_schedule_management_datalist);
        TextView month = (TextView) schedule.findViewById(R.id.textView_schedule_management_date);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -3); // the seeded league starts three days ago
        Calendar now = Calendar.getInstance();
        // When today is the 1st to the 3rd, three days back lands in the previous month, and the
        // calendar has to be turned back once before the header matches.
        if (start.get(Calendar.MONTH) != now.get(Calendar.MONTH)) {
            schedule.findViewById(R.id.imageView_schedule_management_last).performClick();
        }
        assertEquals(new SimpleDateFormat("MM  yyyy").format(start.getTime()), month.getText().toString());
        // Cells are zero-based, one per day, so a start on the 5th is position 4.
        int day = start.get(Calendar.DAY_OF_MONTH) - 1;
        waitFor("the month's marks", () -> marked(days, day));
        settle(); // today's list, asked for on opening, must not land after the tapped day's

        days.performItemClick(days.getAdapter().getView(day, null, days), day, day);
        waitFor("the day's activities", () -> list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("城市篮球联赛", ((TextView) row.findViewById(R.id.textView_mineactlist_actionname)).getText().toString());

        // next is the first day of the month after the one start falls in.
        Calendar next = (Calendar) start.clone();
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        int expected = 0;
        // Counts the seeded dates inside that month: today on the 2nd puts start in the previous
        // month and next in this one, with +2 and +7 both inside it, giving 2; today on the 28th
        // of a 31-day month gives only +7.
        for (int offset : new int[]{-3, 2, 7}) { // the league's start, its first match, the three-a-side's start
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, offset);
            if (c.get(Calendar.MONTH) == next.get(Calendar.MONTH) && c.get(Calendar.YEAR) == next.get(Calendar.YEAR)) expected++;
        }
        // The loop reassigns expected, so the lambda below captures this effectively final copy.
        int marks = expected;
        schedule.findViewById(R.id.imageView_schedule_management_next).performClick();
        assertEquals(new SimpleDateFormat("MM  yyyy").format(next.getTime()), month.getText().toString());
        // Waits for the full day count of the new month and at least the expected marks; with none
        // expected, none may be shown.
        waitFor("the next month's marks", () -> days.getAdapter().getCount() == next.getActualMaximum(Calendar.DAY_OF_MONTH)
                && markCount(days) >= marks && (marks > 0 || markCount(days) == 0));
    }

    /**
     * getView with a null convertView inflates a fresh cell for the position, so any day can be
     * checked, on screen or not; a day counts as marked when its second schedule label image is
     * visible.
     */
    private static boolean marked(AdapterView<?> days, int day) {
        return days.getAdapter().getView(day, null, days).findViewById(R.id.imageView_clander_item_schedulelabel02)
                .getVisibility() == View.VISIBLE;
    }

    private static int markCount(AdapterView<?> days) {
        int n = 0;
        for (int i = 0; i < days.getAdapter().getCount(); i++) if (marked(days, i)) n++;
        return n;
    }

    /**
     * Taps the power tab for index 0 and the schedule tab otherwise; idling the main looper lets
     * the page switch and fragment setup run before the pager's current item is checked.
     */
    private View page(int index) throws Exception {
        logIn("13800000000", "123456");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        center.findViewById(index == 0 ? R.id.textView_personalcenter_tab_power : R.id.textView_personalcenter_tab_schedule).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) center.findViewById(R.id.viewPager_personalcenter);
        assertEquals(index, pager.getCurrentItem());
        // The fragment must already be added, so the view returned is the one on screen.
        Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        assertTrue(f.isAdded());
        return f.getView();
    }
}
