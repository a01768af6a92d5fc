package com.action.hzzq.sporter.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ContactsActivity;
import com.action.hzzq.sporter.activity.RegisterActivity;
import com.action.hzzq.sporter.activity.SearchFriendsActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.lee.pullrefresh.ui.PullToRefreshListView;


import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Steps the friends screens share: new users, other phones, following from a profile, the contacts lists. */
abstract class FriendsTestBase extends AppTestBase {

    /** Sixteen users named alike ("用户" + the same four digits), each following {@link #crowdStar}. */
    static List<LoginUserInfo> crowd;
    static LoginUserInfo crowdStar;

    /** Leaves no reply undelivered for the next test. */
    @After
    public void deliverPendingReplies() throws Exception {
        settle();
    }

    /** Signs a new user up through the sign-up screen (code from the stand-in's SMS) and leaves him logged in. */
    static LoginUserInfo register() throws Exception {
        return register(String.format("139%08d", (long) (Math.random() * 1e8)));
    }

    static LoginUserInfo register(String phone) throws Exception {
        ShadowToast.reset();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.editText_registe_phoneNumber)).setText(phone);
        reg.findViewById(R.id.textView_register_verify_title).performClick();
        waitFor("the code", () -> ShadowToast.getTextOfLatestToast() != null);
        ((EditText) reg.findViewById(R.id.editText_register_verify)).setText("1234");
        ((EditText) reg.findViewById(R.id.editText_registe_password)).setText("123456");
        reg.findViewById(R.id.button_register_enter).performClick();
        LoginUserInfoManager logins = LoginUserInfoManager.getInstance(reg);
        waitFor("the sign-up", () -> logins.getLatestLogin() != null
                && phone.equals(logins.getLatestLogin().getPhonenumber()) && logins.getLatestLogin().getNickname() != null);
        return logins.getLatestLogin();
    }

    /** What follows happens on another phone: a new, empty database. */
    void anotherPhone() throws Exception {
        forgetDatabase();
        RuntimeEnvironment.getApplication().deleteDatabase("sporter_man_green_db");
    }

    /** Opens a user's profile (as from a post or a QR code) and waits until it shows. */
    static SearchFriendsMessageActivity profile(String userGuid) throws Exception {
        SearchFriendsMessageActivity profile = Robolectric.buildActivity(SearchFriendsMessageActivity.class,
                new Intent().putExtra("user_id", userGuid)).setup().get();
        waitFor("the profile", () -> profile.findViewById(R.id.linearLayout_friendsmessage_layout).getVisibility() == View.VISIBLE
                && profile.findViewById(R.id.imageView_friendsmessage_loading).getVisibility() == View.GONE);
        return profile;
    }

    /** The logged-in user follows another from his profile. */
    static void followFromProfile(String userGuid) throws Exception {
        SearchFriendsMessageActivity profile = profile(userGuid);
        profile.findViewById(R.id.button_friendsmessage_add).performClick();
        waitFor("the follow", () -> !profile.findViewById(R.id.button_friendsmessage_add).isClickable());
    }

    /** On another phone, a new user signs up and follows the star from his profile; he stays logged in. */
    LoginUserInfo newFan(LoginUserInfo star) throws Exception {
        anotherPhone();
        LoginUserInfo fan = register();
        followFromProfile(star.getUser_guid());
        return fan;
    }

    /** Finds a user by his phone number on the find-users screen and returns the guid his row opens. */
    static String userGuid(String phone) throws Exception {
        SearchFriendsActivity search = search(phone);
        ListView found = list(search, R.id.pullToRefreshListView_searchfriends_list);
        waitFor("the search", () -> !names(found).isEmpty());
        View row = found.getChildAt(0);
        found.performItemClick(row, 0, 0);
        return shadowOf(search).getNextStartedActivity().getStringExtra("user_id");
    }

    /** Opens the find-users screen and searches for the keyword. */
    static SearchFriendsActivity search(String keyword) {
        SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.editText_searchfriends_search)).setText(keyword);
        search.findViewById(R.id.button_searchfriends_search).performClick();
        return search;
    }

    static ContactsActivity contacts() {
        return Robolectric.buildActivity(ContactsActivity.class).setup().get();
    }

    static ListView list(Activity activity, int pullToRefreshId) {
        return ((PullToRefreshListView) activity.findViewById(pullToRefreshId)).getRefreshableView();
    }

    /** How many rows the list holds (header and footer rows left out). */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The rows' nicknames (header and footer rows left out). */
    static List<String> names(ListView list) {
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.textView_fragment_main_friends_list_friendsname);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The row of the given nickname. */
    static View row(ListView list, String nickname) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.textView_fragment_main_friends_list_friendsname);
            if (name != null && nickname.equals(name.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + nickname + " in " + names(list));
    }

    /** The drawable resource the row's follow button shows. */
    static int button(ListView list, String nickname) {
        ImageView button = (ImageView) row(list, nickname).findViewById(R.id.imageView_fragment_main_friends_list_add);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Taps a row as the user does. */
    static void tapRow(ListView list, String nickname) {
        View row = row(list, nickname);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Drags the list down well past the refresh header and lets go. */
    static void pullDown(PullToRefreshListView view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 460, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 460, 0));
    }

    /** Scrolls the list to its end and lets it come to rest there. */
    static void scrollToEnd(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        shadowOf(list).populateItems();
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Builds sixteen users named alike, all following a star, on this test's fresh server. */
    void ensureCrowd() throws Exception {
        crowdStar = register();
        String digits = String.format("%04d", (int) (Math.random() * 10000));
        int first = (int) (Math.random() * 9000);
        List<LoginUserInfo> users = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            anotherPhone();
            users.add(register(String.format("139%04d%s", first + i, digits)));
            followFromProfile(crowdStar.getUser_guid());
        }
        anotherPhone();
        crowd = users;
    }
}
