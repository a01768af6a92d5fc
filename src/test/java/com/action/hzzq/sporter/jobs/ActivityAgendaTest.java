/*
 * Exercises the agenda tab of an activity page: its title opens a popup of rounds, and the list
 * below shows one row per match of the chosen round. Tests change groups and matches through the
 * management screens, then poll the agenda by reopening that popup until it reflects the change.
 * Each test sets the page field before calling any helper, since every helper reads it.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.ActionManagementActivity;
import com.action.hzzq.sporter.activity.ActionScheduleGroupActivity;
import com.action.hzzq.sporter.activity.ActionSetupScheduleDetailsActivity;
import com.action.hzzq.sporter.activity.WallpaperActivity;
import com.action.hzzq.sporter.fragment.NewActionPagerAgendaFragment;
import com.action.hzzq.sporter.model.MatchTitleInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ActivityAgendaTest extends ScheduleTestBase {

    /**
     * Set by openLeagueAgenda or directly by a test; titles, pick, center and rows all read it.
     */
    private ActionDetailsActivity page;

    /**
     * Logs in as the host, opens the league activity page and switches it to its schedule tab.
     */
    private ActionDetailsActivity openLeagueAgenda() throws Exception {
        logIn(HOST, "123456");
        page = openActivityPage(LEAGUE);
        page.findViewById(R.id.textView_actiondetails_match_schedule).performClick();
        return page;
    }

    /**
     * Returns the view of the first agenda fragment among the page's fragments, and fails when the
     * schedule tab has not created one.
     */
    private static View agenda(ActionDetailsActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewActionPagerAgendaFragment) return f.getView();
        }
        throw new AssertionError("no agenda tab");
    }

    /** The round titles the agenda's title offers, read from the popup it opens. */
    private String titles() {
        // Clicking the title on every call makes each read reflect the current data; the popup is
        // dismissed afterwards so the screen is left as it was.
        agenda(page).findViewById(R.id.textView_pager_agenda_center).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListAdapter items = ((ListView) popup.getContentView().findViewById(R.id.listView_pop_pager_agenda)).getAdapter();
        // Titles A and B give "|A|B|", so a contains check on "|A|" matches a whole title and
        // never one that merely begins with A.
        StringBuilder sb = new StringBuilder("|");
        for (int i = 0; i < items.getCount(); i++) sb.append(((MatchTitleInfo) items.getItem(i)).getMatch_title()).append('|');
        popup.dismiss();
        return sb.toString();
    }

    /**
     * Opens the popup and clicks each entry whose title equals the given one, passing its position
     * also as the row id; when no title matches, nothing is clicked.
     */
    private void pick(String title) {
        agenda(page).findViewById(R.id.textView_pager_agenda_center).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView_pop_pager_agenda);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MatchTitleInfo) list.getAdapter().getItem(i)).getMatch_title())) list.performItemClick(null, i, i);
        }
        idle();
    }

    private String center() {
        return text(page.getWindow().getDecorView(), R.id.textView_pager_agenda_center);
    }

    /** Each match row of the agenda: the day heading when shown, time, home, scores, away. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private String rows() {
        // Each position is bound into a newly created holder, so every row is read, including
        // those the list has not laid out.
        RecyclerView list = (RecyclerView) agenda(page).findViewById(R.id.recyclerView_actionpager_agenda_fragment_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            View row = holder.itemView;
            if (row.findViewById(R.id.textView_pager_agenda_item_time_title).getVisibility() == View.VISIBLE) {
                sb.append(text(row, R.id.textView_pager_agenda_item_time_title)).append(' ');
            }
            // A row with a shown heading reads like "2027年03月12日 20:00 B 3:1 A", with one line per
            // match.
            sb.append(text(row, R.id.textView_pager_agenda_item_time_content)).append(' ')
                    .append(text(row, R.id.textView_pager_agenda_item_hometeam_teamname)).append(' ')
                    .append(text(row, R.id.textView_pager_agenda_item_hometeam_score)).append(':')
                    .append(text(row, R.id.textView_pager_agenda_item_awayteam_score)).append(' ')
                    .append(text(row, R.id.textView_pager_agenda_item_awayteam_teamname)).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void agendaShowsNewRoundsTimesAndScoresRoundByRound() throws Exception {
        openLeagueAgenda();
        // Round A组 第1轮 is expected before the test adds anything.
        waitFor("the seeded round", () -> titles().contains("|A组 第1轮|"));
        ActionManagementActivity management = openManagement(page);
        String name = unique("赛程表组");
        ActionSetupScheduleDetailsActivity details = createGroup(openGroups(management), name);
        // A group with no matches yet appears as its name followed directly by 暂无安排, with no
        // space.
        waitFor("the new group", () -> titles().contains("|" + name + "暂无安排|"));

        addMatch(details);
        fillMatch(details, 0, HOME, AWAY, "2027-03-05 19:30", "西湖体育馆");
        // Moves the setup screen on to the next round, so the second addMatch and fillMatch at
        // index 0 fill the first match of round 2.
        details.findViewById(R.id.linearLayout_schedule_agenda_next).performClick();
        addMatch(details);
        // Home and away are swapped compared with round 1.
        fillMatch(details, 0, AWAY, HOME, "2027-03-12 20:00", "滨江体育馆");
        save(details);
        // Both rounds must appear next to each other and in this order.
        waitFor("the saved rounds", () -> titles().contains("|" + name + " 第1轮|" + name + " 第2轮|"));

        enterScore(management, name, "3", "1"); // the score screen opens on the last round
        pick(name + " 第2轮");
        // The rows change only once the score reply is in, hence the wait; round 2's home side,
        // the former away team, is shown first with 3.
        waitFor("the score", () -> rows().equals("2027年03月12日 20:00 " + AWAY + " 3:1 " + HOME + "\n"));
        assertEquals(name + " 第2轮", center());

        // The last button steps back one round; round 1 has no score, so both of its scores show
        // 暂无.
        page.findViewById(R.id.linearLayout_pager_agenda_last).performClick();
        idle();
        assertEquals(name + " 第1轮", center());
        assertEquals("2027年03月05日 19:30 " + HOME + " 暂无:暂无 " + AWAY + "\n", rows());
        // The next button steps forward to round 2 again.
        page.findViewById(R.id.linearLayout_pager_agenda_next).performClick();
        idle();
        assertEquals(name + " 第2轮", center());
    }

    @Test
    public void agendaFollowsRenameAndDeleteOfAGroup() throws Exception {
        openLeagueAgenda();
        ActionScheduleGroupActivity groups = openGroups(openManagement(page));
        String name = unique("表改组"), renamed = unique("表新组");
        createGroup(groups, name);
        waitFor("the new group", () -> titles().contains("|" + name + "暂无安排|"));
        ListView list = groupList(groups);
        waitFor("the group in the list", () -> groupNames(list).contains("|" + name + "|"));

        // The long-press dialog's negative button leads to the rename input read on the next line.
        longPress(list, name, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.editText_inputdialog)).setText(renamed);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The old name must be gone from every title, not merely joined by the new one.
        waitFor("the renamed group", () -> titles().contains("|" + renamed + "暂无安排|") && !titles().contains(name));

        // The positive button leads to a confirmation dialog, whose own positive button deletes
        // the group.
        longPress(list, renamed, DialogInterface.BUTTON_POSITIVE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the group gone", () -> !titles().contains(renamed));
    }

    @Test
    public void personalActivityAsksANonMemberToJoinFirst() throws Exception {
        Robolectric.buildActivity(WallpaperActivity.class).setup(); // a guest, as the app starts
        // Set directly here, as this test skips openLeagueAgenda and its login.
        page = openActivityPage(SOLO);
        View agenda = agenda(page);
        // A non-member gets the error layout carrying the join hint, a hidden match list, and an
        // adapter with no rows.
        assertEquals(View.VISIBLE, agenda.findViewById(R.id.relativeLayout_actionpager_agenda_fragment_networkerror).getVisibility());
        assertEquals("加入赛事后才能查看赛程", text(agenda, R.id.textView_actionpager_agenda_content));
        assertEquals(View.GONE, agenda.findViewById(R.id.recyclerView_actionpager_agenda_fragment_list).getVisibility());
        assertTrue(rows().isEmpty());
    }
}
