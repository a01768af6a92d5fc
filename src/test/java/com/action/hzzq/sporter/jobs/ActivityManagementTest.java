/*
 * Robolectric tests of managing a published activity: editing it, dissolving it, removing
 * entrants, adding a team, inviting friends and posting notices. Most tests publish an activity
 * with the inherited publish helper and then follow the app's own navigation. manage clicks the
 * management button on the detail page, and next reads the intent that screen started, checks its
 * target class and builds that screen from it, so helpers such as edit and entrants are chains of
 * these two steps. Tests call logIn again to switch between the creator and another user acting on
 * the same activity. Results are checked through toasts, the summary tab's fragment arguments and
 * the lists of reopened screens.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.ActionEntrantActivity;
import com.action.hzzq.sporter.activity.ActionManagementActivity;
import com.action.hzzq.sporter.activity.ActionNoticeActivity;
import com.action.hzzq.sporter.activity.PublishNoticeActivity;
import com.action.hzzq.sporter.greendao.ActionNoticeInfo;
import com.action.hzzq.sporter.activity.ContactsActivity;
import com.action.hzzq.sporter.activity.InviteListActivity;
import com.action.hzzq.sporter.activity.NewsActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.SelectTeamJoinActionActivity;
import com.action.hzzq.sporter.greendao.NewsInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.TeamsManager;
import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.action.hzzq.sporter.activity.EditActionActivity;
import com.action.hzzq.sporter.activity.HotEventsActivity;
import com.action.hzzq.sporter.activity.PublishActionSelectAddressActivity;
import com.action.hzzq.sporter.fragment.ActionPagerMessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;



public class ActivityManagementTest extends ActivityScreens {

    /** The screen the given one started last (with startActivity), built. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent comes from the shadow of the screen that started it; asserting the class name
        // before building makes a wrong navigation fail here with a clear message rather than
        // later with a cast error.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent gives the new screen the same extras the app sent,
        // such as the activity id.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The management screen of an activity page, opened from its summary tab. */
    private static ActionManagementActivity manage(ActionDetailsActivity page) {
        // The management screen is reached only through this button on the detail page; next then
        // turns the started intent into a built screen.
        page.findViewById(R.id.button_actionpager_message_management).performClick();
        return next(page, ActionManagementActivity.class);
    }

    private static EditActionActivity edit(ActionDetailsActivity page) {
        ActionManagementActivity management = manage(page);
        // Editing is two screens away from the detail page: management first, then its
        // modify-detail row.
        management.findViewById(R.id.linearlayout_managment_action_modifydetail).performClick();
        return next(management, EditActionActivity.class);
    }

    /**
     * The address is not typed on the edit screen itself: clicking the field opens a sub-screen,
     * city and address are typed there, and after its confirm button the result is handed back to
     * the edit screen with returnTo.
     */
    private static void setAddress(EditActionActivity edit, String city, String address) {
        edit.findViewById(R.id.editText_publishaction_address).performClick();
        PublishActionSelectAddressActivity screen = (PublishActionSelectAddressActivity) subScreen(edit);
        ((EditText) screen.findViewById(R.id.editText_publishselectaddress_city)).setText(city);
        ((EditText) screen.findViewById(R.id.editText_publishselectaddress_address)).setText(address);
        screen.findViewById(R.id.ib_publishselectaddress_right).performClick();
        returnTo(edit, screen);
    }

    private static void setText(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the arguments the detail page gave its ActionPagerMessageFragment; tests use
     * match_type, min_age and activity_logo from them to see what the page passed on after a
     * refresh.
     */
    private static Bundle summaryArguments(ActionDetailsActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActionPagerMessageFragment) return f.getArguments();
        }
        // Throwing AssertionError makes a page without that fragment fail the test instead of
        // returning null to the caller.
        throw new AssertionError("no summary tab");
    }

    private static void confirm() {
        // Idling the main looper after the click lets work the dialog's button posted run before
        // the test checks the result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editChangesThePageAndKeepsTheNature() throws Exception {
        logIn("13800000000", "123456");
        // publish with false gives an activity whose match_type later reads "1"; the next test
        // publishes with true and gets "2".
        ActionDetailsActivity page = publish("编辑前的赛", false);
        EditActionActivity edit = edit(page);
        ((EditText) reached(edit, R.id.editText_publishaction_name)).setText("编辑后的赛");
        setAddress(edit, "杭州", "黄龙体育中心");
        setText(edit, R.id.editText_publishaction_age_min, "20");
        setText(edit, R.id.editText_publishaction_age_max, "30");
        reached(edit, R.id.button_launchactivity_send).performClick();
        // The edit screen is waited on until it finishes, which the validation test shows does not
        // happen while a field is refused.
        waitFor("the edit", edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // The page is the one opened before editing; its address text changes without rebuilding
        // it, so the page refreshes itself, and the shown address is the city, a space, then the
        // address.
        waitFor("the refreshed page", () -> "杭州 黄龙体育中心".equals(text(page, R.id.textView_actionpager_message_address)));
        assertEquals("编辑后的赛", text(page, R.id.textView_actiondetails_title));
        // match_type stays "1" although name, address and ages all changed, and min_age comes
        // through as the "20" typed on the edit screen.
        assertEquals("1", summaryArguments(page).getString("match_type"));
        assertEquals("20", summaryArguments(page).getString("min_age"));
    }

    @Test
    public void editWithANewLogoKeepsATeamActivityATeamOne() throws Exception {
        logIn("13800000000", "123456");
        ActionDetailsActivity page = publish("换标志的赛", true);
        // The logo before the edit is kept so the wait below can tell when the page's arguments
        // carry the new one.
        String oldLogo = summaryArguments(page).getString("activity_logo");
        EditActionActivity edit = edit(page);
        TeamsTestBase.pickLogo(edit, R.id.imageView_publishaction_selectimage);
        edit.findViewById(R.id.button_launchactivity_send).performClick();
        waitFor("the edit", edit::isFinishing);

        waitFor("the refreshed page", () -> !oldLogo.equals(summaryArguments(page).getString("activity_logo")));
        // The new logo must be a path containing activity/, and match_type must still be "2" after
        // the logo changed.
        assertTrue(summaryArguments(page).getString("activity_logo").contains("activity/"));
        assertEquals("2", summaryArguments(page).getString("match_type"));
    }

    @Test
    public void editRefusesMissingNameCityAddressAndBadAges() throws Exception {
        logIn("13800000000", "123456");
        // Each step fixes the previous field before breaking the next, so each toast comes from
        // one failing rule, in the order name, city, address, incomplete ages, then a bad age
        // range.
        EditActionActivity edit = edit(publish("检查用的赛", false));
        View send = edit.findViewById(R.id.button_launchactivity_send);
        setText(edit, R.id.editText_publishaction_name, "");
        send.performClick();
        assertEquals("请填写活动名称", ShadowToast.getTextOfLatestToast());

        setText(edit, R.id.editText_publishaction_name, "检查用的赛");
        setAddress(edit, "", "西湖体育馆");
        send.performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());

        setAddress(edit, "杭州", "");
        send.performClick();
        assertEquals("请选择地点", ShadowToast.getTextOfLatestToast());

        setAddress(edit, "杭州", "西湖体育馆");
        setText(edit, R.id.editText_publishaction_age_min, "20");
        setText(edit, R.id.editText_publishaction_age_max, "");
        send.performClick();
        assertEquals("年龄要求信息填写不完整", ShadowToast.getTextOfLatestToast());

        // A minimum of 20 with a maximum of 10 is a reversed range and gets its own toast,
        // separate from the incomplete-ages one.
        setText(edit, R.id.editText_publishaction_age_max, "10");
        send.performClick();
        assertEquals("年龄要求区间有误", ShadowToast.getTextOfLatestToast());
        // After five refusals the edit screen must still be open.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void dissolveClosesThePageAndTheListsDropIt() throws Exception {
        logIn("13800000000", "123456");
        ActionDetailsActivity page = publish("将解散的赛", false);
        // The activity must be on the hot list before dissolution, so its absence afterwards is
        // due to the dissolution and not to a list that never had it.
        assertTrue(listNames(HotEventsActivity.class, R.id.pullToRefreshListView_hotevents_list).contains("将解散的赛"));
        ActionManagementActivity management = manage(page);
        management.findViewById(R.id.linearlayout_managment_action_dissolution).performClick();
        confirm();
        waitFor("the dissolution", management::isFinishing);
        assertEquals("赛事已删除", ShadowToast.getTextOfLatestToast());
        // Dissolving from management also finishes the detail page that opened it, not just the
        // management screen.
        assertTrue(page.isFinishing());
        assertFalse(listNames(HotEventsActivity.class, R.id.pullToRefreshListView_hotevents_list).contains("将解散的赛"));
    }

    private static ActionEntrantActivity entrants(ActionDetailsActivity page) {
        ActionManagementActivity management = manage(page);
        management.findViewById(R.id.linearlayout_managment_action_member_managment).performClick();
        return next(management, ActionEntrantActivity.class);
    }

    private static RecyclerView entrantList(ActionEntrantActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.listview_entrantactivity_list_entrant_listmember);
    }

    /** The row at this position of the entrants list, laid out so that it takes clicks. */
    private static android.view.View entrantRow(ActionEntrantActivity screen, int position) {
        // A RecyclerView lays out its rows only when the main looper runs, so idling first lets
        // findViewByPosition return a view; it returns null for a position that has not been laid
        // out.
        shadowOf(Looper.getMainLooper()).idle();
        return entrantList(screen).getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void removeAParticipant() throws Exception {
        logIn("13800000000", "123456");
        // The creator publishes, a second user joins, and the creator then removes that entrant
        // from the management side.
        ActionDetailsActivity created = publish("成员管理赛", false);
        logIn("13800000001", "123456");
        ActionDetailsActivity joined = openPage(created.getIntent());
        joined.findViewById(R.id.button_actionpager_message_join).performClick();
        waitFor("the join", () -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));

        logIn("13800000000", "123456");
        ActionEntrantActivity screen = entrants(openPage(created.getIntent()));
        // After one join the adapter holds two items, and the joined user's row is at position 1.
        waitFor("the entrants", () -> entrantList(screen).getAdapter().getItemCount() == 2);
        settle();
        assertEquals("阿强", ((TextView) entrantRow(screen, 1).findViewById(R.id.textView_fragment_actionpage_member_name_item)).getText().toString());
        assertTrue(entrantRow(screen, 1).performLongClick()); // consumed: the row's click does not open the profile too
        confirm();
        waitFor("the removal", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, entrantList(screen).getAdapter().getItemCount());
        logIn("13800000001", "123456");
        ActionDetailsActivity removed = openPage(created.getIntent());
        // Back as the removed user, a freshly opened page shows the join button with its label
        // before joining again.
        assertEquals("报名参加", text(removed, R.id.button_actionpager_message_join));
    }

    @Test
    public void addMyTeamToATeamActivity() throws Exception {
        logIn("13800000000", "123456");
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        contacts.findViewById(R.id.relativeLayout_contacts_teams).performClick();
        // The wait ends once the local store reports the logged-in user as a team creator, so the
        // team-selection screen opened later has a team to list.
        waitFor("my teams", () -> TeamsManager.getInstance(contacts).isTeamCreator(LoginUserInfoManager.getInstance(contacts).getLatestLogin().getUser_guid()));

        ActionEntrantActivity screen = entrants(publish("球队报名赛", true));
        waitFor("the entrants", () -> entrantList(screen).getAdapter().getItemCount() == 2);
        settle();
        // In a team activity, row 1 opens team selection; picking the first team and returning
        // adds a third item at position 2 carrying the team's name.
        entrantRow(screen, 1).performClick();
        SelectTeamJoinActionActivity select = (SelectTeamJoinActionActivity) subScreen(screen);
        android.widget.ListView teams = (android.widget.ListView) select.findViewById(R.id.listView_selectteam_list);
        teams.performItemClick(null, 0, 0);
        returnTo(screen, select);
        waitFor("the added team", () -> entrantList(screen).getAdapter().getItemCount() == 3);
        assertEquals("雷霆篮球队", ((TextView) entrantRow(screen, 2).findViewById(R.id.textView_fragment_actionpage_member_name_item)).getText().toString());
    }

    @Test
    public void inviteFriendsRefusesNoneAndSendsEachAMessage() throws Exception {
        // The friend's guid is read while logged in as that user; the creator then follows them
        // from their profile so that they can be picked on the invite screen.
        String friend = logIn("13800000002", "123456").getUser_guid();
        logIn("13800000000", "123456");
        SearchFriendsMessageActivity profile = Robolectric.buildActivity(SearchFriendsMessageActivity.class,
                new Intent().putExtra("user_id", friend)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        profile.findViewById(R.id.button_friendsmessage_add).performClick();
        // Any toast counts as the follow's reply here; its text is not checked.
        waitFor("the follow", () -> ShadowToast.shownToastCount() > 0);

        ActionEntrantActivity screen = entrants(publish("邀请好友赛", false));
        // Row 0 of the entrants list opens the invite screen.
        entrantRow(screen, 0).performClick();
        InviteListActivity invite = next(screen, InviteListActivity.class);
        android.widget.ListView friends = (android.widget.ListView) invite.findViewById(R.id.listview_invitelist_list);
        waitFor("the friends", () -> friends.getAdapter().getCount() > 0);
        invite.findViewById(R.id.button_invitelist_ok).performClick();
        // Pressing OK before any friend is picked must give the pick-at-least-one toast.
        assertEquals("选取至少一个好友！", ShadowToast.getTextOfLatestToast());

        friends.performItemClick(null, 0, 0);
        invite.findViewById(R.id.button_invitelist_ok).performClick();
        waitFor("the invitation", () -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()));

        logIn("13800000002", "123456");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        android.widget.ListView messages = ((PullToRefreshListView) news.findViewById(R.id.pullToRefreshListView_news_list)).getRefreshableView();
        // Walks the NewsInfo rows from position 0 until an item of another type, looking for a
        // message whose content names the activity.
        waitFor("the invitation message", () -> {
            for (int i = 0; messages.getAdapter().getItem(i) instanceof NewsInfo; i++) {
                if (((NewsInfo) messages.getAdapter().getItem(i)).getMessage_content().contains("邀请好友赛")) return true;
            }
            return false;
        });
    }

    @Test
    public void publishAndDeleteANotice() throws Exception {
        logIn("13800000000", "123456");
        ActionDetailsActivity page = publish("公告赛", false);
        ActionManagementActivity management = manage(page);
        management.findViewById(R.id.linearlayout_managment_action_message).performClick();
        ActionNoticeActivity notices = next(management, ActionNoticeActivity.class);
        android.widget.ListView list = (android.widget.ListView) notices.findViewById(R.id.listView_actionNoticeActivity_noticelist);
        settle();

        notices.findViewById(R.id.ib_actionnotice_right).performClick();
        PublishNoticeActivity publish = next(notices, PublishNoticeActivity.class);
        // Sending before any content is typed must give the empty-content toast.
        publish.findViewById(R.id.button_actionnoticeactivity_send).performClick();
        assertEquals("公告内容不能为空", ShadowToast.getTextOfLatestToast());
        setText(publish, R.id.editText_actionnoticeactivity_noticecontent, "明早八点集合");
        publish.findViewById(R.id.button_actionnoticeactivity_send).performClick();
        waitFor("the notice", publish::isFinishing);
        settle();
        // The notice list screen behind it already shows the one new notice without being rebuilt.
        assertEquals(1, list.getAdapter().getCount());

        // A new screen built from the same intent must load the notice again rather than reuse the
        // first screen's adapter.
        ActionNoticeActivity reopened = Robolectric.buildActivity(ActionNoticeActivity.class, notices.getIntent()).setup().get();
        android.widget.ListView fromServer = (android.widget.ListView) reopened.findViewById(R.id.listView_actionNoticeActivity_noticelist);
        waitFor("the notices", () -> fromServer.getAdapter().getCount() == 1);
        assertEquals("明早八点集合", ((ActionNoticeInfo) fromServer.getAdapter().getItem(0)).getNotice_content());
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lays out the row so that its delete icon exists as a child view to click.
        fromServer.getChildAt(0).findViewById(R.id.imageView_action_message_notification_delete).performClick();
        confirm();
        waitFor("the deletion", () -> "公告已删除".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(0, fromServer.getAdapter().getCount());

        ActionNoticeActivity empty = Robolectric.buildActivity(ActionNoticeActivity.class, notices.getIntent()).setup().get();
        // With no notices left, a new screen from the same intent shows its networkerror layout.
        waitFor("the empty notice list", () -> empty.findViewById(R.id.relativeLayout_actionNoticeActivity_networkerror).getVisibility() == View.VISIBLE);
    }

    @Test
    public void dissolvedActivityOpenedFromAnotherUsersCacheShowsTheGonePage() throws Exception {
        logIn("13800000000", "123456");
        ActionDetailsActivity page = publish("看过后解散的赛", false);
        logIn("13800000001", "123456");
        // The second user opens the detail page and waits for its fragments, so the detail is seen
        // under that account; the controller is then paused, stopped and destroyed.
        ActivityController<ActionDetailsActivity> seen = Robolectric.buildActivity(ActionDetailsActivity.class, page.getIntent()).setup();
        waitFor("the detail", () -> seen.get().getSupportFragmentManager().getFragments().size() > 0);
        seen.pause().stop().destroy();
        logIn("13800000000", "123456");
        ActionManagementActivity management = manage(page);
        management.findViewById(R.id.linearlayout_managment_action_dissolution).performClick();
        confirm();
        waitFor("the dissolution", management::isFinishing);

        logIn("13800000001", "123456");
        // Reopened after dissolution, the page must show the gone layout and hide the app bar even
        // though this user saw the detail earlier.
        ActionDetailsActivity again = Robolectric.buildActivity(ActionDetailsActivity.class, page.getIntent()).setup().get();
        waitFor("the gone page", () -> again.findViewById(R.id.linearLayout_actdet_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.appBarLayout_actiondetails).getVisibility());
    }
}
