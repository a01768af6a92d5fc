/*
 * Drives the publish flow through the ActivityScreens helpers. Each test logs in, builds the
 * publish screen and walks its sub-screens: it builds the screen that publish started, fills it,
 * then hands that screen's result back with returnTo. The team test sends the form, opens the
 * details page it starts, and reads the page's texts, its summary fragment's arguments and the
 * hot-events list. The two refusal tests check the latest toast and that the screen stays open.
 * Sub-screens are returned in the order they were started, because returnTo takes the next pending
 * started-for-result intent.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.HotEventsActivity;
import com.action.hzzq.sporter.activity.PublishActionActivity;
import com.action.hzzq.sporter.activity.PublishActionIntroActivity;
import com.action.hzzq.sporter.activity.PublishActionSelectDateActivity;
import com.action.hzzq.sporter.fragment.ActionPagerMessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;



public class ActivityPublishTest extends ActivityScreens {

    /**
     * Returns the arguments of the first ActionPagerMessageFragment on the page, which carry the
     * published fields as strings. openPage only waits until some fragment exists, so a missing
     * summary tab fails the test here instead of yielding null.
     */
    private static Bundle summaryArguments(ActionDetailsActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActionPagerMessageFragment) return f.getArguments();
        }
        throw new AssertionError("no summary tab");
    }

    @Test
    public void publishTeamActivityWithLimitsIntroAndLogo() throws Exception {
        logIn("13800000000", "123456");
        PublishActionActivity publish = fillPublish("春季球队联赛", true);
        // Opens the options row before the team-count and age limit fields are filled.
        publish.findViewById(R.id.linearLayout_launchactivity_poptions).performClick();
        ((EditText) publish.findViewById(R.id.editText_publishaction_teammunber_max)).setText("8");
        ((EditText) publish.findViewById(R.id.editText_publishaction_age_min)).setText("18");
        ((EditText) publish.findViewById(R.id.editText_publishaction_age_max)).setText("40");
        ((CompoundButton) publish.findViewById(R.id.checkSwitchButton_publishaction_id)).setChecked(false);
        SignUpTest.hinted(publish, R.id.editText_publishaction_name, R.id.editText_publishaction_address,
                R.id.editText_publishaction_time, R.id.editText_publishaction_teammunber_max,
                R.id.editText_publishaction_age_min, R.id.editText_publishaction_age_max, R.id.editText_publishaction_introduce);

        // The introduction field opens its own screen for result; the text typed there reaches the
        // publish screen only after returnTo hands that screen's result back.
        publish.findViewById(R.id.editText_publishaction_introduce).performClick();
        PublishActionIntroActivity intro = (PublishActionIntroActivity) subScreen(publish);
        ((EditText) intro.findViewById(R.id.editText_publishactionintro_name)).setText("八支球队循环赛");
        intro.findViewById(R.id.ib_publishactionintro_right).performClick();
        returnTo(publish, intro);

        TeamsTestBase.pickLogo(publish, R.id.imageView_publishaction_selectimage);

        // reached scrolls the send button into view and asserts it lies whole on the 480x800
        // screen, so a layout that pushes it out of reach fails here instead of being clicked
        // unseen.
        reached(publish, R.id.button_launchactivity_send).performClick();
        waitFor("the published activity", publish::isFinishing);
        ActionDetailsActivity page = openPage(shadowOf(publish).getNextStartedActivity());

        assertEquals("春季球队联赛", ((TextView) page.findViewById(R.id.textView_actiondetails_title)).getText().toString());
        // The scale is the team maximum typed above, 8, followed by the team suffix.
        assertEquals("8队", ((TextView) page.findViewById(R.id.textView_actionpager_message_scale)).getText().toString());
        assertEquals("八支球队循环赛", ((TextView) page.findViewById(R.id.textView_actionpager_message_intro)).getText().toString());
        Bundle args = summaryArguments(page);
        // The test expects match type 2 with the team switch on, and the age bounds back as the
        // strings typed.
        assertEquals("2", args.getString("match_type"));
        assertEquals("18", args.getString("min_age"));
        assertEquals("40", args.getString("max_age"));
        // The proof flag is expected as 1 even though the id switch was set unchecked above.
        assertEquals("1", args.getString("activity_need_proof"));
        assertTrue(args.getString("activity_logo").contains("activity/"));
        // listNames builds a fresh hot-events screen, so this checks the server's list, not the
        // publish screen's state.
        assertTrue(listNames(HotEventsActivity.class, R.id.pullToRefreshListView_hotevents_list).contains("春季球队联赛"));
    }

    @Test
    public void publishRefusesAnEmptyName() throws Exception {
        logIn("13800000000", "123456");
        // The address and date are still filled, so the name is the only field left empty.
        PublishActionActivity publish = fillPublish("", false);
        publish.findViewById(R.id.button_launchactivity_send).performClick();
        assertEquals("请填写活动名称", ShadowToast.getTextOfLatestToast());
        assertFalse(publish.isFinishing());
    }

    @Test
    public void dateSelectorRefusesEndBeforeStartAndClosingAfterStart() throws Exception {
        logIn("13800000000", "123456");
        // Built directly because only the date selector is exercised; no name or address is
        // needed.
        PublishActionActivity publish = Robolectric.buildActivity(PublishActionActivity.class).setup().get();
        publish.findViewById(R.id.editText_publishaction_time).performClick();
        PublishActionSelectDateActivity date = (PublishActionSelectDateActivity) subScreen(publish);

        // Moves the end date one day back from its default, so confirming must be refused.
        swipeDay(date, R.id.relativeLayout_selecttime_endtime, R.id.np_selecttime_endtime_date, 1);
        date.findViewById(R.id.ib_selecttime_right).performClick();
        assertEquals("开始时间不可大于结束时间", ShadowToast.getTextOfLatestToast());
        date.findViewById(R.id.relativeLayout_selecttime_endtime).performLongClick();

        // Moves the closing date one day on, past the start, so confirming is refused again.
        swipeDay(date, R.id.relativeLayout_selecttime_closingtime, R.id.np_selecttime_closingtime_date, -1);
        date.findViewById(R.id.ib_selecttime_right).performClick();
        assertEquals("截止时间不可大于开始时间", ShadowToast.getTextOfLatestToast());
        assertFalse(date.isFinishing());
        // No result intent is set, so the publish screen would receive nothing from this selector.
        assertNull(shadowOf(date).getResultIntent());
    }

    /** Opens a time row of the date selector and swipes its day wheel one day back (1) or on (-1). */
    private static void swipeDay(PublishActionSelectDateActivity date, int row, int wheel, int back) {
        date.findViewById(row).performClick();
        // Runs pending main-looper work so the row's click has shown the wheel before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        NumberPicker day = (NumberPicker) date.findViewById(wheel);
        // A third of the wheel's height is one row of the three a NumberPicker wheel shows, so a
        // 150-pixel wheel scrolls 50 pixels. A positive back scrolls up by one row, a negative one
        // down.
        day.scrollBy(0, back * day.getHeight() / 3);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
