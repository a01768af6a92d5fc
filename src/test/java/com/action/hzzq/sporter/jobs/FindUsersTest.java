/*
 * Tests the user search screen, which FriendsTestBase's search helper builds with a keyword. An
 * empty keyword is refused with the app's string resource. A phone number finds exactly that user,
 * and a nickname finds users fifteen to a page, with more loaded at the list's end. A row's add
 * button follows the user, and the contacts follow list then shows them; following oneself is
 * refused. To search for someone else, tests register one user, switch phones with anotherPhone
 * and register again, so the searcher differs from the user found.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.SearchFriendsActivity;
import com.action.hzzq.sporter.activity.SearchFriendsMessageActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class FindUsersTest extends FriendsTestBase {

    @Test
    public void anEmptyKeywordIsRefused() throws Exception {
        logIn("13800000001", "123456");
        // Clears earlier toasts so the latest toast can only come from this search.
        ShadowToast.reset();
        SearchFriendsActivity search = search("");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.textview_search_is_no_null),
                ShadowToast.getTextOfLatestToast());
        // A refused keyword leaves the result list empty.
        assertEquals(0, rows(list(search, R.id.pullToRefreshListView_searchfriends_list)));
    }

    @Test
    public void aPhoneNumberFindsTheUserWhoseRowOpensHisProfile() throws Exception {
        LoginUserInfo other = register();
        // The second registration makes the searching user a different one from other.
        anotherPhone();
        register();
        SearchFriendsActivity search = search(other.getPhonenumber());
        ListView found = list(search, R.id.pullToRefreshListView_searchfriends_list);
        waitFor("the search", () -> !names(found).isEmpty());
        assertEquals(Collections.singletonList(other.getNickname()), names(found));
        tapRow(found, other.getNickname());
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchFriendsMessageActivity.class.getName(), opened.getComponent().getClassName());
        // The profile screen receives the found user's guid as user_id.
        assertEquals(other.getUser_guid(), opened.getStringExtra("user_id"));
    }

    @Test
    public void aNicknameFindsUsersPageByPage() throws Exception {
        ensureCrowd();
        logIn(crowdStar.getPhonenumber(), "123456");
        // Searches the first crowd member's nickname, which other users may share, hence at least
        // 16 after the next page.
        SearchFriendsActivity search = search(crowd.get(0).getNickname());
        PullToRefreshListView found = (PullToRefreshListView) search.findViewById(R.id.pullToRefreshListView_searchfriends_list);
        waitFor("the first page", () -> rows(found.getRefreshableView()) == 15);
        scrollToEnd(found);
        waitFor("the next page", () -> rows(found.getRefreshableView()) >= 16); // others may share the four digits
    }

    @Test
    public void theRowButtonFollows() throws Exception {
        LoginUserInfo other = register();
        anotherPhone();
        register();
        ListView found = list(search(other.getPhonenumber()), R.id.pullToRefreshListView_searchfriends_list);
        waitFor("the search", () -> !names(found).isEmpty());
        assertEquals(R.drawable.btn_add_foucs_selector, button(found, other.getNickname()));
        // Clicks the row's add button to follow the found user.
        row(found, other.getNickname()).findViewById(R.id.imageView_fragment_main_friends_list_add).performClick();
        waitFor("the follow", () -> button(found, other.getNickname()) == R.drawable.btn_foucs_selector);
        // A fresh contacts screen shows that the follow reached the server, not only the row
        // button.
        ListView follows = list(contacts(), R.id.pullToRefreshListView_focus_list);
        waitFor("the follow list", () -> names(follows).contains(other.getNickname()));
    }

    @Test
    public void followingOneselfIsRefused() throws Exception {
        LoginUserInfo me = register();
        // Clears earlier toasts, such as from registration, so the refusal toast is the latest.
        ShadowToast.reset();
        ListView found = list(search(me.getPhonenumber()), R.id.pullToRefreshListView_searchfriends_list);
        waitFor("the search", () -> !names(found).isEmpty());
        row(found, me.getNickname()).findViewById(R.id.imageView_fragment_main_friends_list_add).performClick();
        // The refusal toast is checked without waiting, so it is expected right after the click,
        // with no reply awaited.
        assertEquals("无法关注自己！", ShadowToast.getTextOfLatestToast());
    }
}
