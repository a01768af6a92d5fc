/*
 * Checks the power comparison screen reached from another user's profile. compareWithLaoWang logs
 * in 13800000001, taps compare on 13800000003's profile and returns the intent that was started,
 * and each test builds PowerCompareActivity from it. The second test opens the screen twice with
 * that intent to see data shown right after onCreate.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.PowerCompareActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import cn.garnobex.androidcharts.view.PowerCompareChart;

public class PowerCompareTest extends FriendsTestBase {

    @Test
    public void comparisonShowsBothPersAndBothPowers() throws Exception {
        PowerCompareActivity compare = Robolectric.buildActivity(PowerCompareActivity.class, compareWithLaoWang()).setup().get();
        PowerCompareChart bar = (PowerCompareChart) compare.findViewById(R.id.chart_powercompare_view);
        // The bar chart becomes visible once the comparison is shown, so this wait marks the load.
        waitFor("the comparison", () -> bar.getVisibility() == View.VISIBLE);
        assertEquals("阿强", UserProfileTest.text(compare, R.id.textView_powercompare_minename));
        assertEquals("老王", UserProfileTest.text(compare, R.id.textView_powercompare_competitionname));
        assertEquals(50, bar.getMy_per());
        // The six powers sum to 405 and 405 / 6 = 67.5; the expected 67 drops the fraction.
        assertEquals(67, bar.getCompare_per()); // (80 + 60 + 70 + 75 + 55 + 65) / 6
        // The third series holds 老王's powers divided by ten in the chart's own order (sum 40.5, a
        // tenth of 405); the second holds the user's 50s divided the same way.
        assertEquals(Arrays.asList(
                Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f),
                Arrays.asList(5f, 5f, 5f, 5f, 5f, 5f),
                Arrays.asList(8.0f, 7.5f, 5.5f, 6.0f, 7.0f, 6.5f)),
                UserProfileTest.chart(compare, R.id.spiderwebchart_powercompare_chart));
    }

    @Test
    public void aComparisonSeenBeforeShowsAtOnceFromTheCache() throws Exception {
        Intent intent = compareWithLaoWang();
        PowerCompareActivity first = Robolectric.buildActivity(PowerCompareActivity.class, intent).setup().get();
        waitFor("the comparison", () -> first.findViewById(R.id.chart_powercompare_view).getVisibility() == View.VISIBLE);
        // Only create() runs and nothing is awaited, so the values must come from what the first
        // screen kept.
        PowerCompareActivity again = Robolectric.buildActivity(PowerCompareActivity.class, intent).create().get();
        assertEquals(67, ((PowerCompareChart) again.findViewById(R.id.chart_powercompare_view)).getCompare_per());
        assertEquals(View.VISIBLE, again.findViewById(R.id.spiderwebchart_powercompare_chart).getVisibility());
    }

    /** 阿强 (all powers 50) opens 老王's profile and taps compare. */
    private static Intent compareWithLaoWang() throws Exception {
        logIn("13800000001", "123456");
        SearchFriendsMessageActivity profile = profile(userGuid("13800000003"));
        profile.findViewById(R.id.button_friendsmessage_compare).performClick();
        // getNextStartedActivity consumes the intent; the caller reuses it unchanged for each
        // screen.
        return shadowOf(profile).getNextStartedActivity();
    }
}
