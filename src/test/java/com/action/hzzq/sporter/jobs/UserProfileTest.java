/*
 * Robolectric tests of the user profile screens, run against the test API server. They cover what
 * a profile shows (nickname, level, tags, spider-chart values), a viewed profile coming back from
 * the cache, following back a fan, the QR card and comparison links, follow and compare being
 * hidden on one's own profile, and the loading view stopping when the server is down. Login, user
 * lookup and contact-list helpers come from FriendsTestBase. text and chart are package-private
 * static helpers that read a TextView's text and the values a SpiderWebChart holds.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ContactsActivity;
import com.action.hzzq.sporter.activity.FriendsMessageActivity;
import com.action.hzzq.sporter.activity.PowerCompareActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.activity.ZxCodeActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.garnobex.androidcharts.entity.TitleValueEntity;
import cn.garnobex.androidcharts.view.SpiderWebChart;

import apiserver.ApiServer;

public class UserProfileTest extends FriendsTestBase {

    @Test
    public void profileShowsLevelTagsAndTheSpiderChart() throws Exception {
        logIn("13800000001", "123456");
        // The expected nickname, level and tags below are what the test server holds for the
        // account with this phone number.
        SearchFriendsMessageActivity profile = profile(userGuid("13800000003"));
        assertEquals("老王", text(profile, R.id.textView_friendsmessage_username));
        assertEquals("Lv 12", text(profile, R.id.textView_friendsmessage_userleve));
        assertEquals("控球后卫", text(profile, R.id.textView_friendsmessage_label01));
        assertEquals("三分射手", text(profile, R.id.textView_friendsmessage_label02));
        // With only two tags, the third tag slot must be INVISIBLE rather than GONE, so it still
        // keeps its place in the layout.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.linearLayout_friendsmessage_label03).getVisibility());
        // attack, defence, inside, outside, power, technique = 80, 60, 70, 75, 55, 65, drawn in the order 0, 3, 4, 1, 2, 5
        assertEquals(Arrays.asList(Arrays.asList(8.0f, 7.5f, 5.5f, 6.0f, 7.0f, 6.5f)),
                chart(profile, R.id.spiderwebchart_friendsmessage_user));
    }

    @Test
    public void aProfileSeenBeforeShowsAtOnceFromTheCache() throws Exception {
        logIn("13800000001", "123456");
        String guid = userGuid("13800000003");
        // This first visit only serves to fill the cache; its screen is not used again.
        profile(guid);
        // The second screen is only created, not started or resumed, and the assertions run at
        // once without waiting, so its visible layout and name have to come from the cached copy.
        SearchFriendsMessageActivity again = Robolectric.buildActivity(SearchFriendsMessageActivity.class,
                new Intent().putExtra("user_id", guid)).create().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.linearLayout_friendsmessage_layout).getVisibility());
        assertEquals("老王", text(again, R.id.textView_friendsmessage_username));
    }

    @Test
    public void aFanFollowedBackFromHisProfileShowsAsMutual() throws Exception {
        // A freshly registered account plays the star, and newFan gives it a follower who has not
        // been followed back.
        LoginUserInfo star = register();
        LoginUserInfo fan = newFan(star);
        anotherPhone();
        // Logging in as the star with password 123456, the password the registered account must
        // have, so the fan is seen from the followed side.
        logIn(star.getPhonenumber(), "123456");
        ContactsActivity contacts = contacts();
        contacts.findViewById(R.id.relativeLayout_contacts_fans).performClick();
        ListView fans = list(contacts, R.id.pullToRefreshListView_fans_list);
        // The fan list fills asynchronously, so the test polls until the fan's nickname shows up.
        waitFor("the fan", () -> names(fans).contains(fan.getNickname()));
        tapRow(fans, fan.getNickname());
        // The fan row's tap starts FriendsMessageActivity, which is built here from the intent the
        // contacts screen started.
        FriendsMessageActivity profile = Robolectric.buildActivity(FriendsMessageActivity.class,
                shadowOf(contacts).getNextStartedActivity()).setup().get();
        Button add = (Button) profile.findViewById(R.id.button_friendsmessage_add);
        // A follower whom the star does not follow yet must still be offered the add button.
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        String mutual = profile.getString(R.string.textview_newsfriends_addfriends_hufenfocus_text);
        // Following back turns the button text into the mutual-follow string, after which the
        // button must stop responding to clicks.
        waitFor("the follow", () -> mutual.equals(add.getText().toString()));
        assertFalse(add.isClickable());
        // The contacts screen's follow list, still alive behind the profile, must pick up the new
        // follow without being reopened.
        waitFor("the follow list", () -> names(list(contacts, R.id.pullToRefreshListView_focus_list)).contains(fan.getNickname()));
    }

    @Test
    public void theQrCardAndTheComparisonOpenFromTheProfile() throws Exception {
        LoginUserInfo me = logIn("13800000001", "123456");
        String guid = userGuid("13800000003");
        SearchFriendsMessageActivity profile = profile(guid);

        profile.findViewById(R.id.linearLayout_friendsmessage_qrcode).performClick();
        // The QR card screen is built from the intent started by the QR row; it must show the
        // profile's nickname and have drawn a code image.
        Activity card = Robolectric.buildActivity(ZxCodeActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("老王", text(card, R.id.textView_2dcode_user_name));
        assertNotNull(((ImageView) card.findViewById(R.id.imageView_2dcode_usercode)).getDrawable());

        profile.findViewById(R.id.button_friendsmessage_compare).performClick();
        Intent compare = shadowOf(profile).getNextStartedActivity();
        assertEquals(PowerCompareActivity.class.getName(), compare.getComponent().getClassName());
        // compare_id joins the viewer's guid and the viewed guid with a comma, viewer first, for
        // example "myguid,otherguid".
        assertEquals(me.getUser_guid() + "," + guid, compare.getStringExtra("compare_id"));
    }

    @Test
    public void ownProfileOffersNeitherFollowNorComparison() throws Exception {
        LoginUserInfo me = register();
        // A fresh account opens its own profile by its own guid.
        SearchFriendsMessageActivity profile = profile(me.getUser_guid());
        assertEquals(View.GONE, profile.findViewById(R.id.button_friendsmessage_add).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.button_friendsmessage_compare).getVisibility());
    }

    static String text(Activity activity, int id) {
        // Throws ClassCastException when the view is not a TextView and NullPointerException when
        // no view has that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The values each series of a spider chart draws. */
    @SuppressWarnings("unchecked")
    static List<List<Float>> chart(Activity activity, int id) throws Exception {
        // SpiderWebChart keeps its series in a non-public field named data, which is read by
        // reflection; getDeclaredField throws NoSuchFieldException if the chart has no such field.
        Field data = SpiderWebChart.class.getDeclaredField("data");
        data.setAccessible(true);
        List<List<Float>> values = new ArrayList<>();
        // Each series becomes a list of its raw values in drawing order. A score of 80 shows up as
        // 8.0, so the screen scales scores by a tenth before handing them to the chart.
        for (List<TitleValueEntity> series : (List<List<TitleValueEntity>>) data.get(activity.findViewById(id))) {
            List<Float> v = new ArrayList<>();
            for (TitleValueEntity e : series) v.add(e.getValue());
            values.add(v);
        }
        return values;
    }

    @Test
    public void aProfileThatCannotLoadStopsTheLoadingAnimation() throws Exception {
        logIn("13800000001", "123456");
        String guid = userGuid("13800000003");
        // The server is stopped only after userGuid has used it, so only the profile screen's own
        // request meets the stopped server.
        ApiServer.stop();
        SearchFriendsMessageActivity profile = Robolectric.buildActivity(SearchFriendsMessageActivity.class,
                new Intent().putExtra("user_id", guid)).setup().get();
        // The check comes after settle, so the loading view must be GONE once pending work has had
        // its turn.
        settle();
        assertEquals(View.GONE, profile.findViewById(R.id.relativeLayout_friendsmessage_loading).getVisibility());
    }
}
