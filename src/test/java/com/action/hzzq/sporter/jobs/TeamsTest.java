/*
 * Exercises the team features end to end by driving the app's screens under Robolectric against
 * the server. Each test signs users up through newUser, creates teams through the two create
 * screens, then clicks views, answers started activities by hand and reads toasts, view texts,
 * visibility and list rows found by text with rowWith. A user must be made current with newUser or
 * switchTo before any screen opens, because screens act for whoever is logged in on the current
 * phone. Team names and e-mails are random, so repeated runs against the same server do not meet
 * earlier data.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.CreateTeamDetialsActivity;
import com.action.hzzq.sporter.activity.CreateTeamLogoActivity;
import com.action.hzzq.sporter.activity.EditTeamsIntroductionActivity;
import com.action.hzzq.sporter.activity.EditTeamsNameAcitivity;
import com.action.hzzq.sporter.activity.InviteListActivity;
import com.action.hzzq.sporter.activity.NewsActivity;
import com.action.hzzq.sporter.activity.PublishPostingActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.SearchTeamsMessageActivity;
import com.action.hzzq.sporter.activity.TeamsDetialActivity;
import com.action.hzzq.sporter.activity.TeamsMembersAcitivity;
import com.action.hzzq.sporter.activity.TeamsMessageActivity;
import com.action.hzzq.sporter.activity.UpdateTeamsMessageActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.TeamsManager;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import apiserver.ApiServer;

/** Teams: create, find and join, leave and dissolve, members and invitations, details and edit. */
public class TeamsTest extends TeamsTestBase {

    /**
     * The creator alone makes the member count 1, and the creator's page offers dissolving rather
     * than leaving; the logo extra is fetched over HTTP to prove the upload really reached the
     * image server.
     */
    @Test
    public void createdTeamOpensItsPageAndShowsInTheTeamList() throws Exception {
        newUser();
        String name = teamName();
        Intent page = createTeam(name, "杭州", false);

        TeamsMessageActivity team = open(TeamsMessageActivity.class, page);
        // The count starts at another text until the team detail arrives, so the wait keys on "1人"
        // before any other view is read.
        waitFor("the team's detail", () -> "1人".equals(text(team, R.id.textview_teamsmessage_number)));
        assertEquals(name, text(team, R.id.textview_teamsmessage_teamname));
        assertEquals("杭州", text(team, R.id.textView_teamsmessage_address));
        assertEquals("解散球队", text(team, R.id.button_teamsmessage_dissolution));
        String logo = page.getStringExtra("team_logo");
        assertTrue(logo, logo.startsWith(ApiServer.IMAGE_BASE + "team/"));
        assertEquals(200, ((HttpURLConnection) new URL(logo).openConnection()).getResponseCode());
        // Greater than zero, not zero or more, because row 0 of the team list is the row that
        // opens team creation.
        assertTrue(rowWith(teamList(), name) > 0);
    }

    /**
     * The logo screen checks the logo before the name: with a name but no logo it asks for the
     * logo, with a logo but an empty name it asks for the name, and only with both does it start
     * the details screen.
     */
    @Test
    public void createTeamRequiresLogoAndName() throws Exception {
        newUser();
        CreateTeamLogoActivity logo = open(CreateTeamLogoActivity.class, null);
        type(logo, R.id.editText_createteamlogo_teamname, teamName());
        logo.findViewById(R.id.ib_createteamlogo_right).performClick();
        assertEquals("请上传球队头像", ShadowToast.getTextOfLatestToast());
        pickLogo(logo, R.id.imageView_createteamlogo_logo);
        type(logo, R.id.editText_createteamlogo_teamname, "");
        logo.findViewById(R.id.ib_createteamlogo_right).performClick();
        assertEquals("请输入球队名", ShadowToast.getTextOfLatestToast());
        type(logo, R.id.editText_createteamlogo_teamname, teamName());
        logo.findViewById(R.id.ib_createteamlogo_right).performClick();

        assertEquals(CreateTeamDetialsActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A team created without review takes a searcher as a member at once: the join control
     * disappears and the page switches its button to leaving.
     */
    @Test
    public void foundTeamIsJoinedAtOnceAndShowsInTheJoinersList() throws Exception {
        newUser();
        String name = teamName();
        createTeam(name, "杭州", false);
        // The second newUser moves to a fresh phone, so the search runs as a non-member and the
        // page shows the join control.
        newUser();

        SearchTeamsMessageActivity page = findTeam(name);
        assertEquals("1人", text(page, R.id.textview_teamsmessage_number));
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout_teamsmessage_join_team).getVisibility());
        page.findViewById(R.id.linearLayout_teamsmessage_join_team).performClick();
        waitFor("the join", () -> "已加入球队".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, page.findViewById(R.id.linearLayout_teamsmessage_join_team).getVisibility());
        assertEquals("退出球队", text(page, R.id.button_teamsmessage_dissolution));
        assertTrue(rowWith(teamList(), name) > 0);
    }

    /**
     * The member leaves through a direct server call while his team list is already loaded, so the
     * list still shows the team; the team page opened from that stale row must notice he is no
     * longer a member and offer joining again.
     */
    @Test
    public void memberWhoLeftElsewhereRejoinsFromHisOpenTeamList() throws Exception {
        newUser();
        String name = teamName();
        String teamId = createTeam(name, "杭州", false).getStringExtra("team_id");
        LoginUserInfo member = newUser();
        joinTeam(name);
        // Loaded before the leave on purpose, so its rows predate the server change.
        ListView list = teamList();
        PostScreens.api("team", "actioncode", "team_member_leave", "user_guid", member.getUser_guid(), "team_id", teamId);

        int row = rowWith(list, name);
        list.performItemClick(rowView(list, row), row, row);
        TeamsMessageActivity team = open(TeamsMessageActivity.class, shadowOf((Activity) list.getContext()).getNextStartedActivity());
        View join = team.findViewById(R.id.linearLayout_teamsmessage_join_team);
        waitFor("the join offered", () -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        // The join control hiding again is the sign that the page now treats him as a member.
        waitFor("the member's page", () -> join.getVisibility() == View.GONE);
    }

    /**
     * With review on, a join only files an application: the join control stays visible until the
     * creator passes the application from his news list, after which the team reaches the joiner's
     * team list.
     */
    @Test
    public void teamThatReviewsTakesTheJoinerOnceTheCreatorAccepts() throws Exception {
        LoginUserInfo creator = newUser();
        String name = teamName();
        createTeam(name, "杭州", true);
        LoginUserInfo joiner = newUser();

        SearchTeamsMessageActivity page = findTeam(name);
        page.findViewById(R.id.linearLayout_teamsmessage_join_team).performClick();
        waitFor("the application", () -> "申请已提交，等待审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout_teamsmessage_join_team).getVisibility());

        // The creator's news list holds the application as a row naming the joiner, and its pass
        // button accepts him.
        switchTo(creator);
        NewsActivity news = open(NewsActivity.class, null);
        ListView messages = ((PullToRefreshListView) news.findViewById(R.id.pullToRefreshListView_news_list)).getRefreshableView();
        waitFor("the application message", () -> rowWith(messages, joiner.getNickname()) >= 0);
        rowView(messages, rowWith(messages, joiner.getNickname())).findViewById(R.id.relativeLayout_newslist_item_pass_button).performClick();

        switchTo(joiner);
        ListView teams = teamList();
        // Waits rather than asserts, since the list may load before the acceptance shows on the
        // server.
        waitFor("the accepted team", () -> rowWith(teams, name) > 0);
    }

    /**
     * Leaving needs the confirmation, closes the team page, drops the team from the member's list
     * and brings the count seen in the search back to 1.
     */
    @Test
    public void memberLeavesAfterConfirmingAndTheListDropsTheTeam() throws Exception {
        newUser();
        String name = teamName();
        createTeam(name, "杭州", false);
        newUser();
        joinTeam(name);

        TeamsMessageActivity team = openFromList(name);
        assertEquals("退出球队", text(team, R.id.button_teamsmessage_dissolution));
        team.findViewById(R.id.button_teamsmessage_dissolution).performClick();
        confirm("确定退出球队？");
        waitFor("the leave", team::isFinishing);
        assertEquals("已退出球队", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, rowWith(teamList(), name));
        SearchTeamsMessageActivity again = findTeam(name);
        // The search page reads the count from the server, so this shows the leave reached it and
        // not only the local list.
        assertEquals("1人", text(again, R.id.textview_teamsmessage_number));
    }

    /**
     * Dissolving removes the team for everyone: it leaves the creator's list and the team search
     * finds nothing.
     */
    @Test
    public void creatorDissolvesAfterConfirmingAndTheTeamIsGone() throws Exception {
        newUser();
        String name = teamName();
        createTeam(name, "杭州", false);

        TeamsMessageActivity team = openFromList(name);
        team.findViewById(R.id.button_teamsmessage_dissolution).performClick();
        confirm("确定解散球队？");
        waitFor("the dissolution", team::isFinishing);
        assertEquals("球队已解散", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, rowWith(teamList(), name));
        search(name);
        waitFor("the empty search", () -> "没有找到相关数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The members list shows both people, marks the creator as captain and refuses a long press on
     * his row; a long press on another member asks to remove him by nickname and the list then
     * shrinks to one.
     */
    @Test
    public void creatorSeesMembersAndRemovesOne() throws Exception {
        LoginUserInfo creator = newUser();
        String name = teamName();
        createTeam(name, "杭州", false);
        LoginUserInfo member = newUser();
        joinTeam(name);
        switchTo(creator);

        ListView list = members(openFromList(name));
        assertEquals(2, list.getAdapter().getCount());
        int captain = rowWith(list, creator.getNickname());
        assertTrue(rowText(list, captain).contains("队长"));
        // The listener returning false on the captain's row means the press is not handled, so no
        // removal dialog opens.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, captain), captain, captain));
        int row = rowWith(list, member.getNickname());
        list.getOnItemLongClickListener().onItemLongClick(list, rowView(list, row), row, row);
        confirm("确定将" + member.getNickname() + "移出球队？");
        waitFor("the removal", () -> list.getAdapter().getCount() == 1);
        assertEquals(-1, rowWith(list, member.getNickname()));

        // Opening the team page again checks the server count, not just the members list already
        // on screen.
        TeamsMessageActivity again = openFromList(name);
        waitFor("the new count", () -> "1人".equals(text(again, R.id.textview_teamsmessage_number)));
    }

    /**
     * The friend joins only the first team, so he can be followed from its members list and then
     * invited to the second team, whose invite list shows only followed users; the invitation
     * reaches him as a news row naming the second team.
     */
    @Test
    public void creatorInvitesAFollowedFriendFromTheMembersPage() throws Exception {
        LoginUserInfo creator = newUser();
        String first = teamName(), second = teamName();
        Intent firstPage = createTeam(first, "杭州", false);
        Intent secondPage = createTeam(second, "杭州", false);
        LoginUserInfo friend = newUser();
        joinTeam(first);
        switchTo(creator);

        // The first team's page is opened from its creation intent, since the creator has two
        // teams and the intent names the right one.
        ListView firstMembers = members(open(TeamsMessageActivity.class, firstPage));
        int row = rowWith(firstMembers, friend.getNickname());
        firstMembers.performItemClick(rowView(firstMembers, row), row, row);
        SearchFriendsMessageActivity profile = open(SearchFriendsMessageActivity.class,
                shadowOf((Activity) firstMembers.getContext()).getNextStartedActivity());
        waitFor("the profile", () -> friend.getNickname().equals(text(profile, R.id.textView_friendsmessage_username)));
        profile.findViewById(R.id.button_friendsmessage_add).performClick();
        // The button text changing marks the follow as done; the invite list depends on it.
        waitFor("the follow", () -> "已关注".equals(text(profile, R.id.button_friendsmessage_add)));

        TeamsMembersAcitivity secondMembers = membersPage(open(TeamsMessageActivity.class, secondPage));
        secondMembers.findViewById(R.id.ib_teamsmembers_right).performClick();
        InviteListActivity invite = open(InviteListActivity.class, shadowOf(secondMembers).getNextStartedActivity());
        ListView friends = (ListView) invite.findViewById(R.id.listview_invitelist_list);
        waitFor("the friends", () -> rowWith(friends, friend.getNickname()) >= 0);
        int f = rowWith(friends, friend.getNickname());
        friends.performItemClick(rowView(friends, f), f, f);
        invite.findViewById(R.id.button_invitelist_ok).performClick();
        waitFor("the invitation", invite::isFinishing);
        assertEquals("邀请已发送", ShadowToast.getTextOfLatestToast());

        switchTo(friend);
        NewsActivity news = open(NewsActivity.class, null);
        ListView messages = ((PullToRefreshListView) news.findViewById(R.id.pullToRefreshListView_news_list)).getRefreshableView();
        waitFor("the invitation message", () -> rowWith(messages, "邀请你加入球队「" + second + "」") >= 0);
    }

    /**
     * The edit screen is reached through the team page and the details screen, each field editor's
     * result is handed back with giveBack, and after saving both earlier screens still open must
     * show the new name, intro, city and review setting.
     */
    @Test
    public void creatorEditsNameIntroCityReviewAndLogo() throws Exception {
        LoginUserInfo creator = newUser();
        String name = teamName(), renamed = teamName();
        TeamsMessageActivity team = open(TeamsMessageActivity.class, createTeam(name, "杭州", false));
        team.findViewById(R.id.linearLayout_teamsmessag_teamdetial).performClick();
        TeamsDetialActivity detail = open(TeamsDetialActivity.class, shadowOf(team).getNextStartedActivity());
        waitFor("the details", () -> name.equals(text(detail, R.id.textView_teamsdetial_name)));
        // createTeam was called without review, so the switch starts off and one click below turns
        // review on.
        assertEquals("加入无需审核", text(detail, R.id.textView_teamsdetial_check));
        detail.findViewById(R.id.ib_teamsdetial_right).performClick();
        UpdateTeamsMessageActivity edit = open(UpdateTeamsMessageActivity.class, shadowOf(detail).getNextStartedActivity());

        edit.findViewById(R.id.linearLayout_updateteamsmessage_teamname).performClick();
        Intent toName = shadowOf(edit).getNextStartedActivity();
        EditTeamsNameAcitivity nameEditor = open(EditTeamsNameAcitivity.class, toName);
        type(nameEditor, R.id.editText_editname_name, renamed);
        nameEditor.findViewById(R.id.ib_editusername_right).performClick();
        giveBack(nameEditor, edit, toName);
        edit.findViewById(R.id.linearLayout_updateteamsmessage_introduce).performClick();
        Intent toIntro = shadowOf(edit).getNextStartedActivity();
        EditTeamsIntroductionActivity introEditor = open(EditTeamsIntroductionActivity.class, toIntro);
        type(introEditor, R.id.editText_editintroduction_name, "周末打球");
        introEditor.findViewById(R.id.ib_editintroduction_right).performClick();
        giveBack(introEditor, edit, toIntro);
        edit.findViewById(R.id.linearLayout_updateteamsmessage_location).performClick();
        // The location picker is answered directly with the new city in the "location" extra, as
        // createTeam does for the first city.
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), 100, new Intent().putExtra("location", "上海"));
        edit.findViewById(R.id.checkSwitchButton_updateteamsmessage_is_cheack).performClick();
        pickLogo(edit, R.id.linearLayout_updateteamsmessage_take);
        edit.findViewById(R.id.button_updateteamsmessage_comfir).performClick();
        waitFor("the change", edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        waitFor("the new details", () -> renamed.equals(text(detail, R.id.textView_teamsdetial_name)));
        assertEquals("周末打球", text(detail, R.id.textView_teamsdetial_intro));
        assertEquals("上海", text(detail, R.id.textView_teamsdetial_city));
        assertEquals("加入需要审核", text(detail, R.id.textView_teamsdetial_check));
        assertEquals(renamed, text(team, R.id.textview_teamsmessage_teamname));
        assertEquals("上海", text(team, R.id.textView_teamsmessage_address));

        // Right after saving, the locally stored logo is a local value ending in "_android", not
        // yet a server path; reopening the team page from the list later replaces it with the
        // server's image URL.
        String teamId = edit.getIntent().getStringExtra("team_id");
        String stored = TeamsManager.getInstance(edit).findByUserAndTeam(creator.getUser_guid(), teamId).getTeam_logo();
        assertTrue(stored, stored.endsWith("_android") && !stored.contains("//team/"));
        TeamsMessageActivity again = openFromList(renamed);
        // The expected URL is IMAGE_BASE plus the stored value from its "team/" onward; the check
        // relies on stored containing "team/", since otherwise indexOf gives -1 and substring
        // throws.
        waitFor("the server's logo", () -> TeamsManager.getInstance(again).findByUserAndTeam(creator.getUser_guid(), teamId)
                .getTeam_logo().equals(ApiServer.IMAGE_BASE + stored.substring(stored.indexOf("team/"))));
        assertEquals(200, ((HttpURLConnection) new URL(ApiServer.IMAGE_BASE + stored.substring(stored.indexOf("team/")))
                .openConnection()).getResponseCode());
    }

    /**
     * Needs no user or server: both editors validate before finishing, and a rejected value keeps
     * the editor open.
     */
    @Test
    public void nameAndIntroEditorsRefuseEmptyAndTooLong() throws Exception {
        EditTeamsNameAcitivity name = open(EditTeamsNameAcitivity.class, new Intent().putExtra("team_name", "老队名"));
        assertEquals("老队名", text(name, R.id.editText_editname_name));
        type(name, R.id.editText_editname_name, "");
        name.findViewById(R.id.ib_editusername_right).performClick();
        assertEquals("球队名称不能为空！", ShadowToast.getTextOfLatestToast());
        // Sixteen characters, which the name editor rejects as too long.
        type(name, R.id.editText_editname_name, "一二三四五六七八九十一二三四五六");
        name.findViewById(R.id.ib_editusername_right).performClick();
        assertEquals("球队名称太长！", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        EditTeamsIntroductionActivity intro = open(EditTeamsIntroductionActivity.class, new Intent().putExtra("team_introduce", "介绍"));
        type(intro, R.id.editText_editintroduction_name, "");
        intro.findViewById(R.id.ib_editintroduction_right).performClick();
        assertEquals("球队介绍不能为空！", ShadowToast.getTextOfLatestToast());
        // A char array of 201 NUL characters turned into 201 copies of one character, which the
        // intro editor rejects as too long.
        type(intro, R.id.editText_editintroduction_name, new String(new char[201]).replace('\0', '球'));
        intro.findViewById(R.id.ib_editintroduction_right).performClick();
        assertEquals("球队介绍太长！", ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());
    }

    /**
     * After a join without review, the PK button starts the posting screen and passes "is_member"
     * as "1", so the joiner posts as a member at once.
     */
    @Test
    public void aJoinerPublishesThePkPostAsAMemberAtOnce() throws Exception {
        newUser();
        String name = teamName();
        createTeam(name, "杭州", false);
        newUser();

        SearchTeamsMessageActivity page = findTeam(name);
        page.findViewById(R.id.linearLayout_teamsmessage_join_team).performClick();
        waitFor("the join", () -> "已加入球队".equals(ShadowToast.getTextOfLatestToast()));
        page.findViewById(R.id.linearLayout_teamsmessage_pk).performClick();
        Intent pk = shadowOf(page).getNextStartedActivity();
        assertEquals(PublishPostingActivity.class.getName(), pk.getComponent().getClassName());
        assertEquals("1", pk.getStringExtra("is_member"));
    }
}
