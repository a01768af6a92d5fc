/*
 * Tests the home screen: banner caching and refresh, the screen each banner kind and grid button
 * starts, the login prompts a guest gets, and the unread-message dot. openHome starts the launcher
 * and then MainActivity, waits for the banner, and drains any intents the start queued by itself.
 * That way each later getNextStartedActivity call returns only the intent from the test's own tap.
 * pullDown feeds a synthetic finger drag to the banner's pull-to-refresh view, and
 * assertLoginAsked checks and confirms the login dialog.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.CirclePageActivity;
import com.action.hzzq.sporter.activity.ContactsActivity;
import com.action.hzzq.sporter.activity.HotEventsActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.NearbyListActivity;
import com.action.hzzq.sporter.activity.NewsActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.SearchTeamsMessageActivity;
import com.action.hzzq.sporter.activity.ToolActivity;
import com.action.hzzq.sporter.activity.WallpaperActivity;
import com.action.hzzq.sporter.activity.WebActivity;
import com.action.hzzq.sporter.greendao.CacheInfo;
import com.action.hzzq.sporter.manager.CacheManager;
import com.action.hzzq.sporter.model.AdvertisementInfo;
import com.igexin.sdk.PushManager;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HomeScreenTest extends AppTestBase {

    @Test
    public void bannerIsCachedAndPullDownFetchesItAgain() throws Exception {
        MainActivity main = openHome();
        CacheManager cache = CacheManager.getInstance(main);
        // The banner fetched on opening is already stored under the ad_homepage action code, and
        // its json must carry ad_jump fields.
        CacheInfo first = cache.getLatestByUserAndActionCode("", "ad_homepage");
        assertTrue(first.getJson().contains("\"ad_jump\""));
        // Kept so that the banner's size after the refresh can be compared with it.
        int shown = banner(main).getAdapter().getCount();

        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_fra_main_banner);
        pullDown(pull);
        // A refetch shows up as a latest cache entry whose cache_id differs from the first one.
        waitFor("the banner fetched again", () -> cache.existsByUserAndActionCode("", "ad_homepage")
                && !cache.getLatestByUserAndActionCode("", "ad_homepage").getCache_id().equals(first.getCache_id()));
        assertEquals(shown, banner(main).getAdapter().getCount());
    }

    @Test
    public void eachBannerKindOpensItsScreen() throws Exception {
        // Logged in, so that the team and user banners open their screens instead of the login
        // dialog a guest gets.
        logIn("13800000001", "123456");
        MainActivity main = openHome();
        ListView banner = banner(main);
        // Maps each ad_jump kind to the activity it must start; four detail kinds share
        // ActionDetailsActivity.
        Map<String, Class<?>> screens = new HashMap<>();
        screens.put("web", WebActivity.class);
        screens.put("league_list", HotEventsActivity.class);
        screens.put("activity_list", NearbyListActivity.class);
        for (String kind : Arrays.asList("league_detail", "activity_detail", "activity_post_list", "league_rank")) {
            screens.put(kind, ActionDetailsActivity.class);
        }
        screens.put("team_detail", SearchTeamsMessageActivity.class);
        screens.put("user_guid", SearchFriendsMessageActivity.class);
        screens.put("tools", ToolActivity.class);

        for (int i = 0; i < banner.getAdapter().getCount(); i++) {
            AdvertisementInfo ad = (AdvertisementInfo) banner.getAdapter().getItem(i);
            // Taps by position with no view; the position is also passed as the id.
            banner.performItemClick(null, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            Class<?> screen = screens.get(ad.getAd_jump());
            // A kind missing from the map must start nothing, and the kind is given as the
            // assertion message.
            if (screen == null) {
                assertNull(ad.getAd_jump(), next);
                continue;
            }
            assertEquals(ad.getAd_jump(), screen.getName(), next.getComponent().getClassName());
            switch (ad.getAd_jump()) {
                case "web":
                    assertEquals(ad.getAd_link(), next.getStringExtra("url"));
                    assertEquals(ad.getTitle(), next.getStringExtra("title"));
                    break;
                case "team_detail":
                    assertEquals(ad.getAd_jump_id(), next.getStringExtra("team_id"));
                    break;
                case "user_guid":
                    assertEquals(ad.getAd_jump_id(), next.getStringExtra("user_id"));
                    break;
                case "league_list":
                case "activity_list":
                case "tools":
                    break;
                default:
                    assertEquals(ad.getAd_jump_id(), next.getStringExtra("activity_id"));
                    // Expected pager_arg: activity_post_list gives 3 and league_rank gives 2.
                    // league_detail and activity_detail expect -1, the default getIntExtra returns
                    // when no pager_arg is set.
                    int tab = "activity_post_list".equals(ad.getAd_jump()) ? 3 : "league_rank".equals(ad.getAd_jump()) ? 2 : -1;
                    assertEquals(ad.getAd_jump(), tab, next.getIntExtra("pager_arg", -1));
            }
        }
    }

    @Test
    public void gridButtonsOpenTheirScreens() throws Exception {
        logIn("13800000001", "123456");
        MainActivity main = openHome();
        // The buttons array runs parallel to the screens array: tapping buttons[i] must start
        // screens[i].
        int[] buttons = {R.id.linearLayout_fra_main_hot_item, R.id.linearLayout_fra_main_near_item,
                R.id.linearLayout_fra_main_circle_page_item, R.id.linearLayout_fra_main_contact_item,
                R.id.linearLayout_fra_main_message_item};
        Class<?>[] screens = {HotEventsActivity.class, NearbyListActivity.class, CirclePageActivity.class,
                ContactsActivity.class, NewsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void guestIsAskedToLogInForCircleContactsMessagesAndBannerProfiles() throws Exception {
        // There is no logIn here, so the home opens for a guest.
        MainActivity main = openHome();
        main.findViewById(R.id.linearLayout_fra_main_hot_item).performClick();
        // Hot events open even for a guest, unlike the three buttons checked below.
        assertEquals(HotEventsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        for (int id : new int[] {R.id.linearLayout_fra_main_circle_page_item, R.id.linearLayout_fra_main_contact_item,
                R.id.linearLayout_fra_main_message_item}) {
            main.findViewById(id).performClick();
            assertLoginAsked(main);
        }
        ListView banner = banner(main);
        for (int i = 0; i < banner.getAdapter().getCount(); i++) {
            String kind = ((AdvertisementInfo) banner.getAdapter().getItem(i)).getAd_jump();
            // Only team and user banners need a login; the test does not tap the other kinds.
            if (kind.equals("team_detail") || kind.equals("user_guid")) {
                banner.performItemClick(null, i, i);
                assertLoginAsked(main);
            }
        }
    }

    @Test
    public void unreadDotFollowsTheStoredMessages() throws Exception {
        // The guid is used as both to_user_guid and user_guid, so the payload is addressed to the
        // logged-in user.
        String guid = logIn("13800000002", "123456").getUser_guid();
        MainActivity main = openHome();
        View dot = main.findViewById(R.id.imageView_fra_main_message_point);
        assertEquals(View.GONE, dot.getVisibility());

        // A user_notification_message payload marked unread (message_is_read 0) should turn the
        // dot on.
        PushManager.getInstance().deliverPayload(main, "{\"command\":\"user_notification_message\",\"info\":{"
                + "\"message_id\":\"900001\",\"message_code\":\"102\",\"message_status\":\"1\",\"message_is_read\":\"0\","
                + "\"from_user_nickname\":\"阿强\",\"from_user_guid\":\"x\",\"from_user_logo\":\"\",\"to_user_guid\":\"" + guid + "\","
                + "\"to_user_nickname\":\"小明\",\"to_user_logo\":\"\",\"message_content\":\"阿强关注了你\",\"message_target_id\":\"x\","
                + "\"message_time\":\"2026-01-01 10:00:00\",\"message_title\":\"新的粉丝\",\"from_team_id\":\"\",\"user_guid\":\"" + guid + "\"}}");
        // Runs the main-thread work that the delivery posted before the dot is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dot.getVisibility());

        main.findViewById(R.id.linearLayout_fra_main_message_item).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Opens the news screen from the intent the message button started, as the app would.
        ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class, next).setup();
        // The news screen's right-hand button opens a dialog whose confirm button is pressed next.
        news.get().findViewById(R.id.ib_news_right).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The news screen goes through pause, stop and destroy, and the looper is idled, before
        // the dot is read. That way anything that runs on leaving the news screen has run.
        news.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dot.getVisibility());
    }

    /**
     * The latest dialog must be showing the login text. Confirming it and idling the looper must
     * start LoginActivity.
     */
    private static void assertLoginAsked(MainActivity main) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.dialog_login_text),
                ((TextView) dialog.findViewById(R.id.textView_dialoghelper_message_text)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** The launcher (it stores the guest on a first start), then the home with its banner from the server. */
    static MainActivity openHome() throws Exception {
        // Built before MainActivity.
        Robolectric.buildActivity(WallpaperActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // The adapter is null until the banner is first filled, so it is checked for null before
        // its count is read.
        waitFor("the home banner", () -> banner(main).getAdapter() != null && banner(main).getAdapter().getCount() > 0);
        // Each call removes one queued intent, so the loop stops once the queue is empty.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the start opened by itself (a phone binding, an update)
        }
        return main;
    }

    static ListView banner(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_fra_main_banner)).getRefreshableView();
    }

    /** A finger dragging the list down well past the refresh height and letting go. */
    static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        // ys[i] pairs with actions[i]: down at 10, a small move to 40, a move to 2000, then up at
        // 2000. The events are 10 ms apart, from i * 10.
        float[] ys = {10, 40, 2000, 2000};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(e);
            // Each obtained event is recycled once it has been dispatched.
            e.recycle();
        }
    }
}
