/*
 * Tests posting to a team or activity forum. openPublish logs in, fills the media store, creates a
 * new team, opens its post list and then the new-post screen, and builds MainService from the
 * Intent that screen started. pickImages walks the two picker screens and hands their results back
 * in turn, and send types the text, presses send and idles. The fields carry this state from one
 * helper to the next within a test, and @After destroys the service. The tests then check toasts,
 * the list's sending banner, stored post and draft rows, and the checks that refuse a post before
 * anything is saved.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.AllPostActivity;
import com.action.hzzq.sporter.activity.PublishPostingActivity;
import com.action.hzzq.sporter.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.choiseimage.ImgsActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.PostInfo;
import com.action.hzzq.sporter.greendao.SendForumsInfo;
import com.action.hzzq.sporter.manager.PostInfoManager;
import com.action.hzzq.sporter.manager.SendForumsManager;
import com.action.hzzq.sporter.service.MainService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class PublishPostTest extends PostScreens {
    /**
     * The logged-in user; its guid keys the post and draft lookups.
     */
    private LoginUserInfo me;
    private String teamId;
    private AllPostActivity list;
    private PublishPostingActivity publish;
    /**
     * Null in tests that never build the service, which is why stopService checks it.
     */
    private ServiceController<MainService> service;
    private List<String> photos;

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    /** Logs in, opens a fresh team's post list and its new-post screen; the system starts MainService. */
    private void openPublish() throws Exception {
        me = logIn("13800000001", "123456");
        photos = fillMediaStore("Camera", 3);
        // System.nanoTime makes each team name new, so the team's post list starts empty.
        teamId = newTeam(me.getUser_guid(), "发帖队" + System.nanoTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllPostActivity.class)
                .putExtra("team_id", teamId).putExtra("is_member", "1").putExtra("is_leader", "1");
        list = open(AllPostActivity.class, intent).get();
        // An empty list shows the error layout, so its visibility marks that loading has finished.
        waitFor("the empty list", () -> list.findViewById(R.id.relativeLayout_allpost_networkerror).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.ib_allpost_right).performClick();
        publish = follow(list, PublishPostingActivity.class).get();
        // Robolectric only records the service Intent, so the test builds MainService from it and
        // delivers a start command itself.
        service = Robolectric.buildService(MainService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }

    /** The add cell, the device's folder, the first count check marks, confirm: the picked paths come back. */
    private void pickImages(PublishPostingActivity publish, int count) throws Exception {
        GridView photos = publish.findViewById(R.id.gridview_publishposting_photo);
        // The last grid cell is the add cell, so count - 1 is its position.
        clickItem(photos, photos.getAdapter().getCount() - 1);
        ImgFileListActivity folders = follow(publish, ImgFileListActivity.class).get();
        clickItem((ListView) folders.findViewById(R.id.listView1), 1);
        ImgsActivity grid = follow(folders, ImgsActivity.class).get();
        GridView cells = grid.findViewById(R.id.gridView1);
        // Three cells are expected because openPublish and postToAnActivityFromItsHotTab put 3
        // images in Camera; count must be at most 3.
        waitFor("the folder's images", () -> cells.getChildCount() == 3);
        for (int i = 0; i < count; i++) cells.getChildAt(i).findViewById(R.id.imageView_imageitem_check).performClick();
        grid.findViewById(R.id.ib_phtotgrally_right).performClick();
        // Results go back in reverse order of opening: the image grid to the folder list, then the
        // folder list to the post screen.
        returnResult(folders, grid);
        returnResult(publish, folders);
    }

    private static void send(PublishPostingActivity publish, String text) {
        ((EditText) publish.findViewById(R.id.editText_publishposting_postcontent)).setText(text);
        publish.findViewById(R.id.ib_publishposting_right).performClick();
        // Idling runs the work the send click posted, so toasts and finish state are in place on
        // return.
        idle();
    }

    @Test
    public void postWithPhotosIsUploadedAndListed() throws Exception {
        openPublish();
        pickImages(publish, 2);
        // Two picked photos plus the add cell give 3 adapter items.
        assertEquals(3, ((GridView) publish.findViewById(R.id.gridview_publishposting_photo)).getAdapter().getCount());
        send(publish, "今晚训练照片");
        assertEquals(publish.getString(R.string.tip_post_team_layout_sending), ShadowToast.getTextOfLatestToast());
        // The screen closes at once; the upload goes on in MainService while the list shows the
        // banner.
        assertTrue(publish.isFinishing());

        ListView rows = ((com.lee.pullrefresh.ui.PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView_allpost_list)).getRefreshableView();
        // The fresh team had no posts, so one row is the post just sent.
        waitFor("the new post in the list", () -> rows(rows) == 1);
        assertEquals("今晚训练照片", ((TextView) row(rows, 0).findViewById(R.id.textView_post_item_postcontent)).getText().toString());
        assertEquals(list.getString(R.string.tip_post_team_layout_sending_success),
                ((TextView) list.findViewById(R.id.textView_allpost_sendcontent)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // the banner hides, its text and image with it
        assertFalse(list.findViewById(R.id.textView_allpost_sendcontent).isShown());
        assertFalse(list.findViewById(R.id.imageview_allpost_sendloading).isShown());
        PostInfo stored = PostInfoManager.getInstance(list).findPosts(me.getUser_guid(), "team", teamId).get(0);
        // The stored post keeps its image list as a JSON array; 2 entries match the 2 photos
        // picked.
        assertEquals(2, new JSONArray(stored.getForum_imgs()).length());
        // The draft row for this user, type and team reads is_ok "1" after the send has gone
        // through.
        assertEquals("1", SendForumsManager.getInstance(list).findByUserTypeTarget(me.getUser_guid(), "team", teamId).getIs_ok());
    }

    @Test
    public void postToAnActivityFromItsHotTab() throws Exception {
        logIn("13800000002", "123456");
        fillMediaStore("Camera", 3);
        // The activity is found through the list API by its title, and its id is read from the
        // returned data.
        String solo = data(api("activity", "actioncode", "activity_list_adv", "keyword_title", "周末三对三篮球赛"), "activity_id");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionDetailsActivity.class)
                .putExtra("activity_id", solo).putExtra("pager_arg", 3);
        ActionDetailsActivity details = open(ActionDetailsActivity.class, intent).get();
        waitFor("the hot tab", () -> details.findViewById(R.id.linearLayout_lookallpost_newposting) != null);
        RecyclerView tab = details.findViewById(R.id.recyclerView_page_allpost_list);
        ViewGroup entry = details.findViewById(R.id.linearLayout_lookallpost_newposting);
        // An entry with no child gives an empty string, so the assertion fails with a readable
        // message instead of an exception.
        assertEquals("发帖", entry.getChildCount() == 0 ? "" : ((TextView) entry.getChildAt(0)).getText().toString());
        entry.performClick();
        publish = follow(details, PublishPostingActivity.class).get();
        // As in openPublish, the new-post screen's service Intent is turned into a running
        // MainService by hand.
        service = Robolectric.buildService(MainService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        pickImages(publish, 1);
        send(publish, "活动现场");
        assertEquals(publish.getString(R.string.tip_post_activity_layout_sending), ShadowToast.getTextOfLatestToast());
        waitFor("the post on the tab", () -> {
            if (tab.getAdapter().getItemCount() < 3) return false; // a header and a footer around the posts
            // Scrolling to position 1 makes the RecyclerView bind that holder;
            // findViewHolderForAdapterPosition returns null for positions not laid out.
            tab.scrollToPosition(1);
            idle();
            RecyclerView.ViewHolder first = tab.findViewHolderForAdapterPosition(1);
            return first != null && "活动现场".equals(((TextView) first.itemView.findViewById(R.id.textView_post_item_postcontent)).getText().toString());
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // the banner hides, its text and image with it
        tab.scrollToPosition(0);
        idle();
        // Position 0 is the header that holds the sending banner.
        View header = tab.findViewHolderForAdapterPosition(0).itemView;
        assertFalse(header.findViewById(R.id.textView_page_allpost_sendcontent).isShown());
        assertFalse(header.findViewById(R.id.imageview_page_allpost_sendloading).isShown());
    }

    @Test
    public void failedSendKeepsTheDraftForARetryFromTheBanner() throws Exception {
        openPublish();
        pickImages(publish, 1);
        // With the team gone on the server, the send fails and the draft is kept.
        api("team", "actioncode", "team_delete", "user_guid", me.getUser_guid(), "team_id", teamId); // dissolved meanwhile
        send(publish, "球队还在吗");

        TextView banner = list.findViewById(R.id.textView_allpost_sendcontent);
        waitFor("the error banner", () -> list.getString(R.string.tip_post_team_layout_sending_error).equals(banner.getText().toString()));
        // Clicking the banner reopens the new-post screen loaded from the failed draft.
        list.findViewById(R.id.linearLayout_allpost_sendinglayout).performClick();
        PublishPostingActivity retry = follow(list, PublishPostingActivity.class).get();
        assertEquals("球队还在吗", ((EditText) retry.findViewById(R.id.editText_publishposting_postcontent)).getText().toString());
        // One photo plus the add cell give 2 items.
        assertEquals(2, ((GridView) retry.findViewById(R.id.gridview_publishposting_photo)).getAdapter().getCount());
    }

    @Test
    public void anActivityForumShowsItsFailedDraft() throws Exception {
        me = logIn("13800000002", "123456");
        // The draft is inserted directly, with no server call, so only this local row decides
        // whether the banner shows.
        SendForumsManager.getInstance(RuntimeEnvironment.getApplication()).insert(new SendForumsInfo(
                "draft1", me.getUser_guid(), "activity", "0", "act1", "没发出去", "", "0", "1"));
        list = open(AllPostActivity.class, new Intent(RuntimeEnvironment.getApplication(), AllPostActivity.class)
                .putExtra("activity_id", "act1")).get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.linearLayout_allpost_sendinglayout).getVisibility());
    }

    @Test
    public void checksRefuseBeforeAnythingIsStored() throws Exception {
        openPublish();
        // With no photo picked, the photo check refuses first even though text is present.
        send(publish, "没有照片");
        assertEquals(publish.getString(R.string.tip_post_photo_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        pickImages(publish, 1);
        send(publish, "");
        assertEquals(publish.getString(R.string.tip_post_content_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        // new char[151] is 151 zero chars, each replaced by one character, so the text is one over
        // the 150 that is accepted below.
        send(publish, new String(new char[151]).replace('\0', '字'));
        assertEquals(publish.getString(R.string.tip_post_content_cannot_be_long), ShadowToast.getTextOfLatestToast());
        // No draft row exists, so none of the three refusals stored anything.
        assertEquals(null, SendForumsManager.getInstance(publish).findByUserTypeTarget(me.getUser_guid(), "team", teamId));

        // A second new-post screen is opened while the first is still open.
        list.findViewById(R.id.ib_allpost_right).performClick();
        PublishPostingActivity second = follow(list, PublishPostingActivity.class).get();
        pickImages(second, 1);
        send(publish, new String(new char[150]).replace('\0', '字')); // 150 is allowed: the post is now sending
        assertTrue(MainService.isSending());
        send(second, "第二条");
        // While the first post is sending, a second send is refused with the hold-on toast and its
        // screen stays open.
        assertEquals(publish.getString(R.string.tip_post_team_sending_hold_on), ShadowToast.getTextOfLatestToast());
        assertTrue(!second.isFinishing());
    }
}
