/*
 * Tests joining an activity from its page: one user publishes, another logs in on top and opens
 * the same page through the creator's intent, and the join button, the participant list, toasts
 * and the personal schedule are checked after each server reply. Each later logIn replaces the
 * latest stored login, so pages opened afterwards act for the new user. The join button switches
 * between 报名参加 and 退出赛事, and each wait polls both its label and the participant count.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.ContactsActivity;
import com.action.hzzq.sporter.activity.PersonalCenterActivity;
import com.action.hzzq.sporter.activity.SelectTeamJoinActionActivity;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.TeamsManager;
import com.action.hzzq.sporter.activity.PublishActionActivity;
import com.action.hzzq.sporter.model.MineActivityInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ActivityJoinTest extends ActivityScreens {

    /**
     * Label of the join button, which also acts as the leave button once the user has joined.
     */
    private static String joinText(ActionDetailsActivity page) {
        return ((Button) page.findViewById(R.id.button_actionpager_message_join)).getText().toString();
    }

    /**
     * Counts participants from the member list's adapter, so no layout is needed.
     */
    private static int members(ActionDetailsActivity page) {
        return ((RecyclerView) page.findViewById(R.id.recyclerView_actionpager_member_fragment_listmember)).getAdapter().getItemCount();
    }

    @Test
    public void joinShowsMeInParticipantsAndScheduleThenLeave() throws Exception {
        logIn("13800000000", "123456");
        ActionDetailsActivity created = publish("周末约球", false);
        logIn("13800000001", "123456");
        // Opened from the creator's page intent, so the second user sees the same activity.
        ActionDetailsActivity page = openPage(created.getIntent());
        assertEquals("报名参加", joinText(page));

        page.findViewById(R.id.button_actionpager_message_join).performClick();
        waitFor("the join", () -> "退出赛事".equals(joinText(page)) && members(page) == 1);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());

        // The personal center is polled until its schedule list holds an entry with the activity's
        // name.
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        ListView schedule = (ListView) center.findViewById(R.id.listView_schedule_management_datalist);
        waitFor("my schedule", () -> {
            for (int i = 0; i < schedule.getAdapter().getCount(); i++) {
                if ("周末约球".equals(((MineActivityInfo) schedule.getAdapter().getItem(i)).getActivity_name())) return true;
            }
            return false;
        });

        // The same button now leaves the activity.
        page.findViewById(R.id.button_actionpager_message_join).performClick();
        waitFor("the leave", () -> "报名参加".equals(joinText(page)) && members(page) == 0);
        assertEquals("已退出赛事", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void creatorHasNoJoinButtonAndAFullActivityRefuses() throws Exception {
        logIn("13800000000", "123456");
        PublishActionActivity publish = fillPublish("一人赛", false);
        // The options section is opened first so the maximum field can be set; a maximum of 1 lets
        // one joiner in and refuses the next.
        publish.findViewById(R.id.linearLayout_launchactivity_poptions).performClick();
        ((EditText) publish.findViewById(R.id.editText_publishaction_teammunber_max)).setText("1");
        ActionDetailsActivity created = send(publish);
        // The creator gets no join button at all.
        assertEquals(View.GONE, created.findViewById(R.id.button_actionpager_message_join).getVisibility());

        logIn("13800000001", "123456");
        ActionDetailsActivity first = openPage(created.getIntent());
        first.findViewById(R.id.button_actionpager_message_join).performClick();
        waitFor("the join", () -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));

        logIn("13800000002", "123456");
        ActionDetailsActivity second = openPage(created.getIntent());
        second.findViewById(R.id.button_actionpager_message_join).performClick();
        waitFor("the refusal", () -> "报名数量已满".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal leaves the label as it was.
        assertEquals("报名参加", joinText(second));
    }

    @Test
    public void captainJoinsATeamActivityWithHisTeam() throws Exception {
        logIn("13800000000", "123456");
        // Published with true, unlike the other two tests, so joining goes through a choice of
        // team.
        ActionDetailsActivity created = publish("球队报名的赛", true);
        logIn("13800000002", "123456"); // captain of 闪电篮球队
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        contacts.findViewById(R.id.relativeLayout_contacts_teams).performClick();
        // Waits until the teams manager knows this user created a team, so the team choice has
        // something to list.
        waitFor("my teams", () -> TeamsManager.getInstance(contacts).isTeamCreator(LoginUserInfoManager.getInstance(contacts).getLatestLogin().getUser_guid()));

        ActionDetailsActivity page = openPage(created.getIntent());
        page.findViewById(R.id.button_actionpager_message_join).performClick();
        // Joining opens a team-choice screen instead of joining at once; its first row is then
        // picked.
        SelectTeamJoinActionActivity select = (SelectTeamJoinActionActivity) subScreen(page);
        ((ListView) select.findViewById(R.id.listView_selectteam_list)).performItemClick(null, 0, 0);
        // Robolectric does not hand a result back by itself, so the recorded request is answered
        // with the choice screen's result code and intent.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitFor("the join", () -> "退出赛事".equals(joinText(page)) && members(page) == 1);
        RecyclerView members = (RecyclerView) page.findViewById(R.id.recyclerView_actionpager_member_fragment_listmember);
        // measure(0, 0) asks for an unspecified size, and the layout that follows creates the
        // child views that getChildAt reads.
        members.measure(0, 0);
        members.layout(0, 0, 1000, 1000);
        // The member row shows the team's name rather than the user's.
        assertEquals("闪电篮球队", ((TextView) members.getChildAt(0).findViewById(R.id.textView_fragment_actionpage_member_name_item)).getText().toString());
    }
}
