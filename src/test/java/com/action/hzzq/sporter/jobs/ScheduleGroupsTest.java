/*
 * Tests the schedule groups screen under the league's management: where the group list comes from,
 * creating, renaming and deleting groups, and the refusals for an empty name and for a group that
 * already has a score. Tests log in as the league's host through the base class, open the groups
 * screen from the management screen, and wait on the list's adapter because its data arrives from
 * the server. Names are compared through groupNames, which puts a bar around each name, so "|A组|"
 * matches only a whole name. unique names keep the tests apart on the shared server.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionManagementActivity;
import com.action.hzzq.sporter.activity.ActionScheduleGroupActivity;
import com.action.hzzq.sporter.activity.ActionSetupScheduleActivity;
import com.action.hzzq.sporter.activity.ActionSetupScheduleDetailsActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.ActionMatchListInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ScheduleGroupsTest extends ScheduleTestBase {

    @Test
    public void groupsComeFromServerWhenNothingIsCachedThenFromCache() throws Exception {
        ActionManagementActivity management = openManagement();
        management.findViewById(R.id.linearlayout_managment_action_schedule).performClick();
        Intent open = shadowOf(management).getNextStartedActivity();
        LoginUserInfo me = LoginUserInfoManager.getInstance(management).getLatestLogin();
        ActionMatchListInfoManager cache = ActionMatchListInfoManager.getInstance(management);
        // Deleting the cached entry for this user and activity forces the first groups screen to
        // load from the server.
        cache.deleteByUserAndActivity(me.getUser_guid(), open.getStringExtra("activity_id"));

        // The same intent builds both screens below, so both read the same activity_id.
        ListView first = groupList(Robolectric.buildActivity(ActionScheduleGroupActivity.class, open).setup().get());
        waitFor("the groups from the server", () -> groupNames(first).contains("|A组|"));
        // Loading from the server also stored the reply in the cache under this user and activity.
        assertTrue(cache.getLatestByUserAndActivity(me.getUser_guid(), open.getStringExtra("activity_id")).getJson().contains("A组"));

        // This screen is not waited on: its groups must already be there from the cache once setup
        // and the idling inside row are done.
        ListView again = groupList(Robolectric.buildActivity(ActionScheduleGroupActivity.class, open).setup().get());
        assertTrue(groupNames(again).contains("|A组|"));
        assertEquals("A组", text(row(again, positionOf(again, "A组")), R.id.textView_schedulegroup_list_item));
    }

    @Test
    public void createdGroupOpensItsRoundsAndJoinsTheList() throws Exception {
        ActionScheduleGroupActivity groups = openGroups(openManagement());
        String name = unique("新组");
        ActionSetupScheduleDetailsActivity details = createGroup(groups, name);
        // A new group's rounds screen opens on its first round.
        assertEquals("第1轮", text(details.getWindow().getDecorView(), R.id.textView_schedule_agenda_center));
        ListView list = groupList(groups);
        waitFor("the new group in the list", () -> groupNames(list).contains("|" + name + "|"));
    }

    @Test
    public void emptyGroupNameIsRefused() throws Exception {
        ActionScheduleGroupActivity groups = openGroups(openManagement());
        // Row 0 is the list's header, and clicking it starts the group setup screen.
        row(groupList(groups), 0).findViewById(R.id.linearLayout_schedulegroup_list_item).performClick();
        ActionSetupScheduleActivity setup = (ActionSetupScheduleActivity) follow(groups, ActionSetupScheduleActivity.class);
        // Confirming with the name field left empty must show the toast, keep the screen open and
        // start no other screen.
        setup.findViewById(R.id.ib_actionsetupschedule_right).performClick();
        assertEquals("小组名称不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(setup.isFinishing());
        assertNull(shadowOf(setup).getNextStartedActivity());
    }

    @Test
    public void groupRenamedThenDeleted() throws Exception {
        String name = unique("改名组"), renamed = unique("新名组");
        ListView list = listWithNewGroup(name);
        // In the long-press dialog, the negative button leads to renaming and the positive one to
        // deleting.
        longPress(list, name, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) input.findViewById(R.id.editText_inputdialog);
        // The input dialog opens with the group's current name filled in.
        assertEquals(name, field.getText().toString());
        field.setText(renamed);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both conditions are needed: the new name present and the old one gone shows a rename
        // rather than an added group.
        waitFor("the renamed group", () -> groupNames(list).contains("|" + renamed + "|")
                && !groupNames(list).contains("|" + name + "|"));

        longPress(list, renamed, DialogInterface.BUTTON_POSITIVE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the group gone", () -> !groupNames(list).contains("|" + renamed + "|"));
    }

    @Test
    public void groupWithScoresIsNotDeleted() throws Exception {
        ActionManagementActivity management = openManagement();
        ActionScheduleGroupActivity groups = openGroups(management);
        String name = unique("有分组");
        createGroupWithMatch(groups, name);
        // Stores a 2 to 1 score for the group's only match through the score screens, after which
        // the server refuses to delete the group.
        enterScore(management, name, "2", "1");

        ListView list = groupList(groups);
        longPress(list, name, DialogInterface.BUTTON_POSITIVE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the refusal", () -> "该组别已有比赛比分，不能删除".equals(ShadowToast.getTextOfLatestToast()));
        // The refused group must still be in the list.
        assertTrue(groupNames(list).contains("|" + name + "|"));
    }

    @Test
    public void spaceTypedInsideAGroupsNameIsLeftOutOfTheNewName() throws Exception {
        String name = unique("插字组");
        ListView list = listWithNewGroup(name);
        longPress(list, name, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = (EditText) input.findViewById(R.id.editText_inputdialog);
        // The text goes in at the cursor; the assertion requires the cursor one place before the
        // last character and the space to be dropped, so a name such as 插字组ab becomes 插字组aBb.
        field.getText().insert(field.getSelectionStart(), " B");
        String renamed = name.substring(0, name.length() - 1) + "B" + name.substring(name.length() - 1);
        assertEquals(renamed, field.getText().toString());
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the renamed group", () -> groupNames(list).contains("|" + renamed + "|"));
    }

    /** The groups list of a new activity, once it shows a new group of that name. */
    private ListView listWithNewGroup(String name) throws Exception {
        // Each call logs in again and opens a fresh management screen and groups screen.
        ActionScheduleGroupActivity groups = openGroups(openManagement());
        createGroup(groups, name);
        ListView list = groupList(groups);
        waitFor("the new group in the list", () -> groupNames(list).contains("|" + name + "|"));
        return list;
    }
}
