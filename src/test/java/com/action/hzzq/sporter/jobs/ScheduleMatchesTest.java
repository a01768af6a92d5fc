/*
 * Tests a schedule group's rounds screens: adding matches and rounds to a new or an existing
 * group, saving and reopening them, deleting saved matches, and the refusals for incomplete
 * matches, a team playing itself, an empty round and moves past either end. newGroup, or the test
 * body itself, sets the groups screen and the group name in the fields, and openGroup later finds
 * that group in the same screen's list, so both must be set first. match reads a row as home,
 * away, time and address joined by bars, and the assertions compare against that string. Saved
 * results are checked through the groups list, which reloads from the server after each save or
 * delete.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionScheduleGroupActivity;
import com.action.hzzq.sporter.activity.ActionSetupScheduleDetailsActivity;
import com.action.hzzq.sporter.activity.EditScheduleDetailsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ScheduleMatchesTest extends ScheduleTestBase {

    /**
     * The groups screen the current test opened; openGroup follows the screen it starts.
     */
    private ActionScheduleGroupActivity groups;
    /**
     * Name of the group the current test created; the waits look it up in the groups list.
     */
    private String name;

    /**
     * Logs in as the host, opens the groups screen and creates a group with a unique name,
     * returning its rounds screen on round 1.
     */
    private ActionSetupScheduleDetailsActivity newGroup() throws Exception {
        groups = openGroups(openManagement());
        name = unique("赛程组");
        return createGroup(groups, name);
    }

    /** The existing group's rounds screen, tapped in the group list. */
    private EditScheduleDetailsActivity openGroup(String name) {
        ListView list = groupList(groups);
        click(list, positionOf(list, name));
        // Tapping an existing group, unlike the header row, starts the edit rounds screen.
        return (EditScheduleDetailsActivity) follow(groups, EditScheduleDetailsActivity.class);
    }

    private static String round(Activity screen) {
        // The round label is looked up through the window's decor view rather than the activity.
        return text(screen.getWindow().getDecorView(), R.id.textView_schedule_agenda_center);
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** home, away, time and address of the match row at position, as the row shows them. */
    private static String match(Activity screen, int position) {
        // row lays the list out first, so the row's views exist before their text is read.
        View row = row(matchList(screen), position);
        return text(row, R.id.textView_scheduleaddgroup_item_homename) + "|" + text(row, R.id.textView_scheduleaddgroup_item_awayname)
                + "|" + text(row, R.id.textView_scheduleaddgroup_item_time) + "|" + text(row, R.id.textView_scheduleaddgroup_item_address);
    }

    @Test
    public void newGroupGetsTwoRoundsSavedAndReopened() throws Exception {
        ActionSetupScheduleDetailsActivity details = newGroup();
        addMatch(details);
        // The row shows the chosen time with slashes, so 2027-03-05 19:30 is shown as 2027/03/05
        // 19:30.
        fillMatch(details, 0, HOME, AWAY, "2027-03-05 19:30", "西湖体育馆");
        assertEquals(HOME + "|" + AWAY + "|2027/03/05 19:30|西湖体育馆", match(details, 0));
        // Moving on is allowed here only because round 1 now holds a complete match.
        tap(details, R.id.linearLayout_schedule_agenda_next);
        assertEquals("第2轮", round(details));
        addMatch(details);
        // The new round's list starts empty, so its first match is again at position 0.
        fillMatch(details, 0, AWAY, HOME, "2027-03-12 20:00", "滨江体育馆");
        save(details);

        ListView list = groupList(groups);
        // Waits until the server's copy of the group has both rounds.
        waitFor("the saved rounds", () -> group(list, name) != null && group(list, name).getRound_data().size() == 2);
        EditScheduleDetailsActivity saved = openGroup(name);
        // The saved group reopens on its last round; going back then shows round 1's match.
        assertEquals("第2轮", round(saved));
        assertEquals(AWAY + "|" + HOME + "|2027/03/12 20:00|滨江体育馆", match(saved, 0));
        tap(saved, R.id.linearLayout_schedule_agenda_last);
        assertEquals(HOME + "|" + AWAY + "|2027/03/05 19:30|西湖体育馆", match(saved, 0));
    }

    @Test
    public void addressDialogOpenWhileTheAppGoesToTheBackground() throws Exception {
        ActionSetupScheduleDetailsActivity details = newGroup();
        addMatch(details);
        // Opens the address dialog, then saves the activity's state as a stopped screen would
        // while the dialog is still up.
        row(matchList(details), 0).findViewById(R.id.linearLayout_scheduleaddgroup_item_address).performClick();
        idle();
        Bundle state = new Bundle();
        // performSaveInstanceState is called by reflection to run the activity's save path, which
        // includes its fragments.
        ReflectionHelpers.callInstanceMethod(details, "performSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, state));
        state.writeToParcel(Parcel.obtain(), 0); // as the system keeps it for a stopped screen
        ReflectionHelpers.callInstanceMethod(details.getFragmentManager(), "noteStateNotSaved"); // back in front
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_selectaddress_schedule_content)).setText("西湖体育馆");
        dialog.findViewById(R.id.button_selectaddress_schedule_ok).performClick();
        idle();
        // Only the address was filled, so home and away keep the row's default label and the time
        // stays empty.
        assertEquals("添加|添加||西湖体育馆", match(details, 0));
    }

    @Test
    public void existingGroupGetsANewRoundSaved() throws Exception {
        groups = openGroups(openManagement());
        name = unique("已有组");
        // The existing group starts with one saved round holding one match.
        createGroupWithMatch(groups, name);
        EditScheduleDetailsActivity edit = openGroup(name);
        // The group reopens on its only round, and moving on from it adds round 2.
        tap(edit, R.id.linearLayout_schedule_agenda_next);
        assertEquals("第2轮", round(edit));
        addMatch(edit);
        fillMatch(edit, 0, AWAY, HOME, "2027-04-01 18:00", "黄龙体育中心");
        save(edit);

        ListView list = groupList(groups);
        // After the save the server's copy of the group must have two rounds.
        waitFor("the new round", () -> group(list, name).getRound_data().size() == 2);
        // Reopened, the group shows its last round, which is the one just added.
        assertEquals(AWAY + "|" + HOME + "|2027/04/01 18:00|黄龙体育中心", match(openGroup(name), 0));
    }

    @Test
    public void savedMatchDeleted() throws Exception {
        groups = openGroups(openManagement());
        name = unique("删赛组");
        createGroupWithMatch(groups, name);
        EditScheduleDetailsActivity edit = openGroup(name);
        // The row's delete button asks for confirmation before anything is sent.
        row(matchList(edit), 0).findViewById(R.id.relativeLayout_scheduleaddgroup_item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the row goes once the server has deleted the match; the "+" footer stays
        waitFor("the match gone", () -> matchList(edit).getAdapter().getCount() == 1);
        ListView list = groupList(groups);
        // The group stays in the list with its round, which is now empty.
        waitFor("the group list reloaded", () -> group(list, name).getRound_data().get(0).getList().isEmpty());
    }

    @Test
    public void incompleteMatchBlocksAnotherMatchAndSaving() throws Exception {
        ActionSetupScheduleDetailsActivity details = newGroup();
        addMatch(details);
        // Passing null skips the away pick, which leaves the match incomplete; adding another
        // match and saving must then both be refused.
        fillMatch(details, 0, HOME, null, "2027-03-05 19:30", "西湖体育馆");
        addMatch(details);
        assertEquals("比赛资料填写不完整，无法新增比赛", ShadowToast.getTextOfLatestToast());
        tap(details, R.id.ib_editscheduledetails_right);
        assertEquals("比赛资料填写不完整，请填写完整", ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());
    }

    @Test
    public void sameTeamTwiceIsRefused() throws Exception {
        ActionSetupScheduleDetailsActivity details = newGroup();
        addMatch(details);
        // Both sides set to the same team pass the completeness check but are refused on save.
        fillMatch(details, 0, HOME, HOME, "2027-03-05 19:30", "西湖体育馆");
        tap(details, R.id.ib_editscheduledetails_right);
        assertEquals("比赛的队伍不能有相同的哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(details.isFinishing());
    }

    @Test
    public void emptyRoundGetsNoNextRound() throws Exception {
        ActionSetupScheduleDetailsActivity details = newGroup();
        // With no match in round 1, the next round is refused and the label stays on round 1.
        tap(details, R.id.linearLayout_schedule_agenda_next);
        assertEquals("该轮次没有比赛，无法新增轮次", ShadowToast.getTextOfLatestToast());
        assertEquals("第1轮", round(details));
    }

    @Test
    public void incompleteLastMatchGetsNoNextRound() throws Exception {
        ActionSetupScheduleDetailsActivity details = newGroup();
        addMatch(details);
        fillMatch(details, 0, HOME, AWAY, "2027-03-05 19:30", "西湖体育馆");
        // The second, unfilled match makes the round incomplete, which blocks a new round even
        // though the first match is complete.
        addMatch(details);
        tap(details, R.id.linearLayout_schedule_agenda_next);
        assertEquals("比赛资料填写不完整，无法新增轮次", ShadowToast.getTextOfLatestToast());
        assertEquals("第1轮", round(details));
    }

    @Test
    public void firstAndLastRoundAreTheEnds() throws Exception {
        ActionSetupScheduleDetailsActivity details = newGroup();
        // On a new group's first round this button shows one toast; after moving to round 2 and
        // back, pressing it again on round 1 shows a different one.
        tap(details, R.id.linearLayout_schedule_agenda_last);
        assertEquals("已经到最后啦！", ShadowToast.getTextOfLatestToast());
        addMatch(details);
        fillMatch(details, 0, HOME, AWAY, "2027-03-05 19:30", "西湖体育馆");
        tap(details, R.id.linearLayout_schedule_agenda_next);
        tap(details, R.id.linearLayout_schedule_agenda_last);
        assertEquals("第1轮", round(details));
        tap(details, R.id.linearLayout_schedule_agenda_last);
        assertEquals("已经到最前啦！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoSavedMatchesDeletedBeforeEitherReplyBothGo() throws Exception {
        ActionSetupScheduleDetailsActivity details = newGroup();
        addMatch(details);
        fillMatch(details, 0, HOME, AWAY, "2027-03-05 19:30", "西湖体育馆");
        addMatch(details);
        fillMatch(details, 1, AWAY, HOME, "2027-03-06 19:30", "滨江体育馆");
        save(details);
        ListView list = groupList(groups);
        waitFor("the two matches", () -> group(list, name) != null
                && group(list, name).getRound_data().size() == 1 && group(list, name).getRound_data().get(0).getList().size() == 2);
        EditScheduleDetailsActivity edit = openGroup(name);
        View first = row(matchList(edit), 0).findViewById(R.id.relativeLayout_scheduleaddgroup_item_delete);
        View second = row(matchList(edit), 1).findViewById(R.id.relativeLayout_scheduleaddgroup_item_delete);
        // Both confirmations are clicked with no idling in between, so both deletes are sent
        // before either reply is handled.
        for (View delete : new View[] {first, second}) {
            delete.performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Both rows must be gone, not only the one whose reply came last.
        waitFor("both matches gone", () -> matchList(edit).getAdapter().getCount() == 1);
        // allMatch over the rounds requires every round of the group to be empty.
        waitFor("the group list reloaded", () -> group(list, name).getRound_data().stream().allMatch(r -> r.getList().isEmpty()));
    }
}
