/*
 * Robolectric tests of the activity detail page: its header and summary tab, showing a cached
 * detail when the network fails, the info sheet with its QR code, the members panel, following and
 * unfollowing, and the page for an activity that does not exist. openFromHotList reaches a seeded
 * activity as a user would, clicking its row on the hot list and passing the started intent to
 * openPage. Seeded names, addresses, creators and intros are asserted literally, so they must
 * match the test data.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.ActionDetialMessageActivity;
import com.action.hzzq.sporter.activity.HotEventsActivity;
import com.action.hzzq.sporter.greendao.ActivityInfo;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ActivityPageTest extends ActivityScreens {

    /** Opens the seeded activity of this name from the hot list. */
    private static ActionDetailsActivity openFromHotList(String name) throws Exception {
        HotEventsActivity hot = Robolectric.buildActivity(HotEventsActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) hot.findViewById(R.id.pullToRefreshListView_hotevents_list)).getRefreshableView();
        waitFor("hot activities", () -> list.getAdapter().getItem(0) instanceof ActivityInfo);
        // Every row whose name matches is clicked; with distinct seeded names that is one click,
        // so the intent read next belongs to it.
        for (int i = 0; list.getAdapter().getItem(i) instanceof ActivityInfo; i++) {
            if (name.equals(((ActivityInfo) list.getAdapter().getItem(i)).getActivity_name())) list.performItemClick(null, i, i);
        }
        // If no row matched, getNextStartedActivity returns null and that null is what openPage
        // receives.
        return openPage(shadowOf(hot).getNextStartedActivity());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsDetailAndSummaryTab() throws Exception {
        logIn("13800000001", "123456");
        ActionDetailsActivity page = openFromHotList("周末三对三篮球赛");
        assertEquals("周末三对三篮球赛", text(page, R.id.textView_actiondetails_title));
        assertEquals("杭州 市体育馆", text(page, R.id.textView_actionpager_message_address));
        assertEquals("赛事官方", text(page, R.id.textView_actionpager_message_creator_name));
        assertEquals("无限制", text(page, R.id.textView_actionpager_message_scale));
        View tabs = page.findViewById(R.id.viewPager_actiondetails);
        ViewGroup root = (ViewGroup) tabs.getParent();
        // Children after the ViewPager in the same parent draw on top of it, so each must be
        // hidden or gone for the tabs to be seen and touched.
        for (int i = root.indexOfChild(tabs) + 1; i < root.getChildCount(); i++) {
            assertNotEquals("a layer covers the tabs", View.VISIBLE, root.getChildAt(i).getVisibility());
        }
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the header's texts take the colour that reads on the background image, so they lie on it
        Rect image = new Rect(), address = new Rect(), focus = new Rect();
        page.findViewById(R.id.imageView_actiondetails_background).getGlobalVisibleRect(image);
        page.findViewById(R.id.textView_actiondetails_address).getGlobalVisibleRect(address);
        page.findViewById(R.id.textView_actiondetails_focus).getGlobalVisibleRect(focus);
        // Both the address and the follow-count texts must lie inside the background image's
        // visible rectangle.
        assertTrue(image.contains(address) && image.contains(focus));
    }

    @Test
    public void cachedDetailShowsAgainOffline() throws Exception {
        logIn("13800000001", "123456");
        Intent again = openFromHotList("城市篮球联赛").getIntent();
        // The proxy port is kept so the finally block can put it back for the tests that follow.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket unreachable = new ServerSocket(0)) { // accepts and hangs up: no reply reaches the app
            Thread hangUp = new Thread(() -> {
                while (true) {
                    try (Socket s = unreachable.accept()) {
                        // SO_LINGER with a timeout of 0 makes the close reset the connection at
                        // once instead of a normal shutdown.
                        s.setSoLinger(true, 0);
                    } catch (IOException e) {
                        // accept throws once the server socket is closed at the end of the try
                        // block, which ends the loop and the thread.
                        return;
                    }
                }
            });
            // As a daemon the thread cannot keep the JVM alive if it is still blocked in accept.
            hangUp.setDaemon(true);
            hangUp.start();
            // Requests sent through the proxy named by http.proxyPort now reach the socket that
            // hangs up and get no reply.
            System.setProperty("http.proxyPort", String.valueOf(unreachable.getLocalPort()));
            ActionDetailsActivity offline = Robolectric.buildActivity(ActionDetailsActivity.class, again).setup().get();
            String failed = offline.getString(R.string.Toast_json_error);
            // The failed refresh is marked by the json-error toast, yet the title and intro must
            // still show the values from the earlier visit.
            waitFor("the failed refresh", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("城市篮球联赛", text(offline, R.id.textView_actiondetails_title));
            assertEquals("城市业余篮球联赛，欢迎各队报名。", text(offline, R.id.textView_actionpager_message_intro));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void infoSheetShowsRequirementsAndQrCode() throws Exception {
        logIn("13800000001", "123456");
        ActionDetailsActivity page = openFromHotList("城市篮球联赛");
        page.findViewById(R.id.linearLayout_actionpager_message_detail).performClick();
        // The detail row starts ActionDetialMessageActivity, and the sheet is built from that
        // intent so it gets the same extras.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(ActionDetialMessageActivity.class.getName(), next.getComponent().getClassName());
        ActionDetialMessageActivity sheet = Robolectric.buildActivity(ActionDetialMessageActivity.class, next).setup().get();
        assertEquals("城市篮球联赛", text(sheet, R.id.textView_actiondetialmessage_name));
        assertEquals("杭州 市体育馆", text(sheet, R.id.textView_actiondetialmessage_loc));
        // A drawable on the code image shows a QR code was set; its content is not read.
        assertNotNull(((ImageView) sheet.findViewById(R.id.imageView_actiondetialmessage_code)).getDrawable());
    }

    @Test
    public void membersPanelListsEntrants() throws Exception {
        logIn("13800000001", "123456");
        ActionDetailsActivity page = openFromHotList("周末三对三篮球赛");
        assertEquals(View.GONE, page.findViewById(R.id.nestedScrollView_actiondetails).getVisibility()); // shown only when asked for
        page.findViewById(R.id.linearLayout_actionpager_message_members).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.nestedScrollView_actiondetails).getVisibility());
        final RecyclerView members = (RecyclerView) page.findViewById(R.id.recyclerView_actionpager_member_fragment_listmember);
        // The adapter must reach two entrants before the panel is checked.
        waitFor("the members", () -> members.getAdapter().getItemCount() == 2);
        shadowOf(android.os.Looper.getMainLooper()).idle(); // laid out on the 480x800 screen
        assertTrue(members.isShown());
        assertEquals(2, members.getChildCount());
        // A height above zero on the second child shows it was laid out on screen, not only bound
        // by the adapter.
        assertTrue(members.getChildAt(1).getHeight() > 0);
        assertEquals("阿强", ((TextView) members.getChildAt(0).findViewById(R.id.textView_fragment_actionpage_member_name_item)).getText().toString());
    }

    @Test
    public void followAndUnfollowChangeTheCount() throws Exception {
        logIn("13800000000", "123456");
        ActionDetailsActivity page = publish("关注测试赛", false);
        // A freshly published activity starts with zero followers.
        assertEquals("0人关注", text(page, R.id.textView_actiondetails_focus));
        page.findViewById(R.id.imageView_actiondetails_focus).performClick();
        waitFor("the follow", () -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // The count is read on a reopened page, so it reflects what a fresh load returns after the
        // follow, not the clicked page's own update.
        ActionDetailsActivity again = openPage(page.getIntent());
        waitFor("the refreshed count", () -> "1人关注".equals(text(again, R.id.textView_actiondetails_focus)));

        again.findViewById(R.id.imageView_actiondetails_focus).performClick();
        waitFor("the unfollow", () -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        ActionDetailsActivity third = openPage(page.getIntent());
        waitFor("the refreshed count", () -> "0人关注".equals(text(third, R.id.textView_actiondetails_focus)));
    }

    @Test
    public void deletedActivityShowsGonePage() throws Exception {
        logIn("13800000001", "123456");
        // An activity id with no activity behind it; the page must show the gone layout, hide the
        // app bar and leave the title empty.
        Intent intent = new Intent().putExtra("activity_id", "999999");
        final ActionDetailsActivity page = Robolectric.buildActivity(ActionDetailsActivity.class, intent).setup().get();
        waitFor("the gone page", () -> page.findViewById(R.id.linearLayout_actdet_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.appBarLayout_actiondetails).getVisibility());
        assertTrue(text(page, R.id.textView_actiondetails_title).isEmpty());
    }
}
