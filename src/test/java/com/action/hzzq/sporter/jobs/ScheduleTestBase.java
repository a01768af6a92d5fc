package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.ActionManagementActivity;
import com.action.hzzq.sporter.activity.ActionScheduleGroupActivity;
import com.action.hzzq.sporter.activity.ActionScheduleGroupEditActivity;
import com.action.hzzq.sporter.activity.ActionSetupScheduleActivity;
import com.action.hzzq.sporter.activity.ActionSetupScheduleDetailsActivity;
import com.action.hzzq.sporter.activity.EditScoreScheduleDetailsActivity;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.greendao.ParticipantsInfo;
import com.action.hzzq.sporter.model.AdvertisementInfo;
import com.action.hzzq.sporter.model.MatchGroupInfo;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.mimefen.dateselector.widget.DateSelectorDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Steps the schedule tests share: from the home banner to an activity's page, its management, groups and matches. */
abstract class ScheduleTestBase extends AppTestBase {
    static final String HOST = "13800000000";
    static final String LEAGUE = "城市篮球联赛";
    static final String SOLO = "周末三对三篮球赛";
    static final String HOME = "雷霆篮球队";
    static final String AWAY = "闪电篮球队";

    /** Follows the banner of the named activity on the home screen to its page, once its details are in. */
    static ActionDetailsActivity openActivityPage(String name) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView banner = ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_fra_main_banner))
                .getRefreshableView();
        waitFor("the home banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() > 1);
        ListAdapter ads = banner.getAdapter();
        for (int i = 0; i < ads.getCount(); i++) {
            if (ads.getItem(i) instanceof AdvertisementInfo && name.equals(((AdvertisementInfo) ads.getItem(i)).getTitle())) {
                banner.performItemClick(null, i, i);
                break;
            }
        }
        ActionDetailsActivity page = (ActionDetailsActivity) follow(main, ActionDetailsActivity.class);
        waitFor("the activity page", () -> page.findViewById(R.id.button_actionpager_message_management) != null);
        return page;
    }

    /** As the league's host: its page and the management button. */
    static ActionManagementActivity openManagement() throws Exception {
        logIn(HOST, "123456");
        return openManagement(openActivityPage(LEAGUE));
    }

    static ActionManagementActivity openManagement(ActionDetailsActivity page) {
        page.findViewById(R.id.button_actionpager_message_management).performClick();
        return (ActionManagementActivity) follow(page, ActionManagementActivity.class);
    }

    /** The screen the management row opens. */
    static Activity openRow(ActionManagementActivity management, int rowId, Class<? extends Activity> expected) {
        management.findViewById(rowId).performClick();
        return follow(management, expected);
    }

    static ActionScheduleGroupActivity openGroups(ActionManagementActivity management) {
        return (ActionScheduleGroupActivity) openRow(management, R.id.linearlayout_managment_action_schedule,
                ActionScheduleGroupActivity.class);
    }

    /** The screen that from started last, started as the app asked. */
    static Activity follow(Activity from, Class<? extends Activity> expected) {
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row at position (headers count), laid out as the screen shows it. */
    static View row(ListView list, int position) {
        idle();
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY);
        list.measure(w, h);
        list.layout(0, 0, 1080, 6000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The group names the group list shows, one per row after the header. */
    static String groupNames(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            sb.append('|').append(((MatchGroupInfo) list.getAdapter().getItem(i)).getGroup_name());
        }
        return sb.append('|').toString();
    }

    static int positionOf(ListView list, String groupName) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (groupName.equals(((MatchGroupInfo) list.getAdapter().getItem(i)).getGroup_name())) return i;
        }
        throw new AssertionError("no group " + groupName + " in " + groupNames(list));
    }

    /** Long-presses the group's row and answers the "选择操作" dialog with the button named. */
    static void longPress(ListView list, String groupName, int button) {
        int position = positionOf(list, groupName);
        View row = row(list, position);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static ListView groupList(Activity groups) {
        return (ListView) groups.findViewById(R.id.listView_selectgrounpschedule_list);
    }

    static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 1000000000L, 36);
    }

    /** The header row of the group list, the group name and the confirm button: the new group's rounds screen. */
    static ActionSetupScheduleDetailsActivity createGroup(ActionScheduleGroupActivity groups, String name) throws Exception {
        row(groupList(groups), 0).findViewById(R.id.linearLayout_schedulegroup_list_item).performClick();
        ActionSetupScheduleActivity setup = (ActionSetupScheduleActivity) follow(groups, ActionSetupScheduleActivity.class);
        ((EditText) setup.findViewById(R.id.editText_setup_schedule_setup_name)).setText(name);
        setup.findViewById(R.id.ib_actionsetupschedule_right).performClick();
        waitFor("the new group", setup::isFinishing);
        return (ActionSetupScheduleDetailsActivity) follow(setup, ActionSetupScheduleDetailsActivity.class);
    }

    static ListView matchList(Activity screen) {
        return (ListView) screen.findViewById(R.id.listview_schedule_agenda_list);
    }

    /** The "+" under the matches of the round shown. */
    static void addMatch(Activity screen) {
        ListView list = matchList(screen);
        row(list, list.getCount() - 1).findViewById(R.id.imageView_add_schedule_icon).performClick();
    }

    /** Fills the match at position: home and away picked from the participants, the time wheels, the address. */
    static void fillMatch(Activity screen, int position, String home, String away, String time, String address)
            throws Exception {
        ListView list = matchList(screen);
        if (home != null) {
            row(list, position).findViewById(R.id.linearLayout_scheduleaddgroup_item_home).performClick();
            pickParticipant(home);
        }
        if (away != null) {
            row(list, position).findViewById(R.id.linearLayout_scheduleaddgroup_item_away).performClick();
            pickParticipant(away);
        }
        if (time != null) {
            row(list, position).findViewById(R.id.button_scheduleaddgroup_item_time).performClick();
            DateSelectorDialog wheels = (DateSelectorDialog) ShadowDialog.getLatestDialog();
            wheels.getDateSelectorWheelView().setDateSelectorWheelViewTime(time);
            wheels.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        if (address != null) {
            row(list, position).findViewById(R.id.linearLayout_scheduleaddgroup_item_address).performClick();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editText_selectaddress_schedule_content)).setText(address);
            dialog.findViewById(R.id.button_selectaddress_schedule_ok).performClick();
        }
        idle();
    }

    private static void pickParticipant(String name) throws Exception {
        GridView grid = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gridView_selectteam_schedule_list);
        waitFor("the participants", () -> grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((ParticipantsInfo) grid.getAdapter().getItem(i)).getParticipants_nickname())) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no participant " + name);
    }

    /** The confirm button of a rounds screen, and the screen closing once the server took the schedule. */
    static void save(Activity screen) throws Exception {
        screen.findViewById(R.id.ib_editscheduledetails_right).performClick();
        waitFor("the schedule saved", screen::isFinishing);
    }

    /** A new group of the league with one saved match of the two teams. */
    static void createGroupWithMatch(ActionScheduleGroupActivity groups, String name) throws Exception {
        ActionSetupScheduleDetailsActivity details = createGroup(groups, name);
        addMatch(details);
        fillMatch(details, 0, HOME, AWAY, "2027-03-05 19:30", "西湖体育馆");
        save(details);
        ListView list = groupList(groups);
        waitFor("the group's match in the list", () -> group(list, name) != null
                && group(list, name).getRound_data().size() == 1 && group(list, name).getRound_data().get(0).getList().size() == 1);
    }

    /** The group of that name the list shows, or null. */
    static MatchGroupInfo group(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            MatchGroupInfo g = (MatchGroupInfo) list.getAdapter().getItem(i);
            if (name.equals(g.getGroup_name())) return g;
        }
        return null;
    }

    /** The score row's group picker. */
    static ActionScheduleGroupEditActivity openScoreGroups(ActionManagementActivity management) {
        return (ActionScheduleGroupEditActivity) openRow(management, R.id.linearlayout_managment_action_score,
                ActionScheduleGroupEditActivity.class);
    }

    /** The score screen of the named group, tapped in the picker. */
    static EditScoreScheduleDetailsActivity openScores(ActionScheduleGroupEditActivity picker, String name) {
        ListView list = groupList(picker);
        click(list, positionOf(list, name));
        return (EditScoreScheduleDetailsActivity) follow(picker, EditScoreScheduleDetailsActivity.class);
    }

    /**
     * Taps the match at position and types the two scores into the score popup (through the fields' input filters,
     * as a keyboard does), then its confirm button.
     */
    static void typeScore(EditScoreScheduleDetailsActivity scores, int position, String home, String away) {
        click(matchList(scores), position);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.editText_select_score_home)).getText().append(home);
        ((EditText) popup.findViewById(R.id.editText_select_score_away)).getText().append(away);
        popup.findViewById(R.id.button_select_score_ok).performClick();
    }

    /**
     * Enters the score of the first match of the named group's last round (the score screen opens on it); the picker
     * reloads once the server has it.
     */
    static ActionScheduleGroupEditActivity enterScore(ActionManagementActivity management, String name, String home,
                                                      String away) throws Exception {
        ActionScheduleGroupEditActivity picker = openScoreGroups(management);
        typeScore(openScores(picker, name), 0, home, away);
        ListView list = groupList(picker);
        waitFor("the score stored", () -> group(list, name).getRound_data().stream()
                .anyMatch(r -> r.getList().stream().anyMatch(m -> !m.getWinner_guid().isEmpty())));
        return picker;
    }

    static void click(AdapterView<?> list, int position) {
        list.performItemClick(row((ListView) list, position), position, position);
    }
}
