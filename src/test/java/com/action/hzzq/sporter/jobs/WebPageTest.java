package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.SearchTeamsMessageActivity;
import com.action.hzzq.sporter.activity.WallpaperActivity;
import com.action.hzzq.sporter.activity.WebActivity;
import com.action.hzzq.sporter.model.AdvertisementInfo;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class WebPageTest extends AppTestBase {

    @Test
    public void webBannerLoadsItsPageUnderItsTitle() throws Exception {
        MainActivity main = openHome();
        AdvertisementInfo ad = banner(main, "web");
        WebActivity web = openWeb(main, ad);

        assertEquals(ad.getTitle(), ((TextView) web.findViewById(R.id.tv_load_course)).getText().toString());
        // The banner's ad_link must be the first page loaded, and the title view must show the
        // banner's title.
        assertEquals(ad.getAd_link(), shadowOf(webView(web)).getLastLoadedUrl());
        // A plain http link tapped in WebActivity must end up loaded in the same web view.
        tap(webView(web), "http://web.app.sportsclub.example/more.html");
        assertEquals("http://web.app.sportsclub.example/more.html", shadowOf(webView(web)).getLastLoadedUrl());
    }

    @Test
    public void shareLinkOpensTheShareBoard() throws Exception {
        MainActivity main = openHome();
        WebActivity web = openWeb(main, banner(main, "web"));

        tap(webView(web), "share://%7B\"title\":\"%E8%81%94%E8%B5%9B%E5%BC%80%E5%A7%8B\"%2C\"url\":\"http://web.app.sportsclub.example/s.html\"}");
        ShadowAlertDialog board = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals("联赛开始", board.getTitle().toString());
        // The board must list exactly these four share targets, in this order.
        assertArrayEquals(new CharSequence[] {"WEIXIN", "WEIXIN_CIRCLE", "QQ", "SINA"}, board.getItems());

        // A share link whose JSON is cut off after the title must give the json-error toast
        // instead of a board.
        tap(webView(web), "share://%7B\"title\":\"联赛\"");
        assertEquals(web.getString(R.string.Toast_json_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appLinksOpenTheTeamUserOrActivityAndAskAGuestToLogIn() throws Exception {
        MainActivity guest = openHome();
        WebActivity guestWeb = openWeb(guest, banner(guest, "web"));
        // A guest tapping a team link must get the login dialog instead of the team screen.
        tap(webView(guestWeb), link("team", "1"));
        assertLoginAsked(guestWeb);

        logIn("13800000001", "123456");
        // New home and web screens are opened after logging in, so the links are tried by a
        // logged-in user.
        MainActivity main = openHome();
        WebActivity web = openWeb(main, banner(main, "web"));
        assertRoutes(web, webView(web));
    }

    @Test
    public void activityDataTabRoutesItsLinksTheSameWay() throws Exception {
        logIn("13800000001", "123456");
        MainActivity main = openHome();
        AdvertisementInfo rank = banner(main, "league_rank");
        clickBanner(main, rank);
        // ActionDetailsActivity is built from the intent the league_rank banner starts.
        Activity details = Robolectric.buildActivity(ActionDetailsActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // The data tab's web view appears only after the details have loaded. The test therefore
        // polls for it and then moves the main looper's clock on by one second, so delayed posted
        // tasks run before any tap.
        waitFor("the data tab", () -> details.findViewById(R.id.nestedScrollWebView_actiondetails) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView data = (WebView) details.findViewById(R.id.nestedScrollWebView_actiondetails);

        // In the data tab a plain http link does not load in place. It must start a WebActivity
        // whose url extra is the link and whose title extra is the basketball-score string.
        tap(data, "http://web.app.sportsclub.example/rank.html");
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://web.app.sportsclub.example/rank.html", page.getStringExtra("url"));
        assertEquals(details.getString(R.string.app_basketball_score), page.getStringExtra("title"));
        assertRoutes(details, data);

        // An app link with unfinished JSON gives the json-error toast here too.
        tap(data, "http://%7Btype:team");
        assertEquals(details.getString(R.string.Toast_json_error), ShadowToast.getTextOfLatestToast());
    }

    private static void assertRoutes(Activity screen, WebView view) {
        // Each row gives the link type, the value, the screen class that must open, and the extra
        // that must carry the value.
        String[][] routes = {{"team", "1003", SearchTeamsMessageActivity.class.getName(), "team_id"},
                {"user", "ab12cd34", SearchFriendsMessageActivity.class.getName(), "user_id"},
                {"activity", "1005", ActionDetailsActivity.class.getName(), "activity_id"}};
        for (String[] r : routes) {
            tap(view, link(r[0], r[1]));
            // Each tap's screen must be the next unread started intent, so any extra start from a
            // tap would shift the check for every later row.
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(r[2], next.getComponent().getClassName());
            assertEquals(r[1], next.getStringExtra(r[3]));
        }
    }

    /** An app link in a page, as the web view hands it over: {type:..,value:..} after http://, its braces and commas escaped. */
    private static String link(String type, String value) {
        return "http://%7Btype:\"" + type + "\"%2Cvalue:\"" + value + "\"}";
    }

    /** The user taps a link in the page: the web view asks the screen's client whether to load it. */
    private static void tap(WebView view, String url) {
        // Only the client's decision is exercised. Its return value is ignored, and a page counts
        // as loaded only if the client itself calls loadUrl on the view.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        // Idling runs whatever the client posted to the main thread, such as a dialog, a toast or
        // a started screen, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertLoginAsked(Activity screen) {
        // The login prompt must be the most recent dialog; its message is read from the dialog
        // helper's message TextView.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.dialog_login_text),
                ((TextView) dialog.findViewById(R.id.textView_dialoghelper_message_text)).getText().toString());
        // Pressing the positive button and idling must start LoginActivity from the same screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private static WebView webView(WebActivity web) {
        return (WebView) web.findViewById(R.id.webView_web_layout);
    }

    private static WebActivity openWeb(MainActivity main, AdvertisementInfo ad) {
        clickBanner(main, ad);
        return Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void clickBanner(MainActivity main, AdvertisementInfo ad) {
        ListView banner = bannerList(main);
        for (int i = 0; i < banner.getAdapter().getCount(); i++) {
            // Items are matched by identity, so ad must be an object taken from this same adapter,
            // as banner returns it.
            if (banner.getAdapter().getItem(i) == ad) banner.performItemClick(null, i, i);
        }
    }

    private static AdvertisementInfo banner(MainActivity main, String kind) {
        ListView banner = bannerList(main);
        for (int i = 0; i < banner.getAdapter().getCount(); i++) {
            AdvertisementInfo ad = (AdvertisementInfo) banner.getAdapter().getItem(i);
            // The first banner whose ad_jump equals kind wins; if none matches, the AssertionError
            // names the missing kind.
            if (ad.getAd_jump().equals(kind)) return ad;
        }
        throw new AssertionError("no banner of kind " + kind);
    }

    private static ListView bannerList(MainActivity main) {
        // The banner rows live in the refreshable ListView inside the pull-to-refresh wrapper.
        return ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_fra_main_banner)).getRefreshableView();
    }

    private static MainActivity openHome() throws Exception {
        // WallpaperActivity is created and started before the home screen; the result is not kept.
        Robolectric.buildActivity(WallpaperActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Banners load asynchronously, and until they arrive the adapter may still be null, so
        // both conditions are polled.
        waitFor("the home banner", () -> bannerList(main).getAdapter() != null && bannerList(main).getAdapter().getCount() > 0);
        // Drains every intent started during startup, so later getNextStartedActivity calls only
        // see starts caused by the test.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the start opened by itself (a phone binding, an update)
        }
        return main;
    }
}
