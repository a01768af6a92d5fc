/*
 * Tests following between users through the contacts and news screens. Each test builds its users
 * with register and newFan from FriendsTestBase and calls anotherPhone to get an empty local
 * database before logging in as a different user. newFan leaves the fan logged in, so a test must
 * switch phones and log in as the star before it checks the star's side.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ContactsActivity;
import com.action.hzzq.sporter.activity.NewsActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FollowTest extends FriendsTestBase {

    @Test
    public void followingBackFromAFanRowShowsMutualOnBothLists() throws Exception {
        LoginUserInfo star = register();
        // The fan signs up on a fresh database and follows the star from the star's profile, so
        // only the fan's follow exists when the star looks.
        LoginUserInfo fan = newFan(star);
        anotherPhone();
        logIn(star.getPhonenumber(), "123456");

        ContactsActivity contacts = contacts();
        // Switches to the fans tab before that tab's list is read.
        contacts.findViewById(R.id.relativeLayout_contacts_fans).performClick();
        ListView fans = list(contacts, R.id.pullToRefreshListView_fans_list);
        waitFor("the fan", () -> names(fans).contains(fan.getNickname()));
        // Before the follow-back, the fan's row shows the plain add-follow drawable; the tap below
        // should turn it into the mutual drawable.
        assertEquals(R.drawable.btn_add_foucs_selector, button(fans, fan.getNickname()));
        row(fans, fan.getNickname()).findViewById(R.id.imageView_fragment_main_friends_list_add).performClick();
        // Polls, since the follow only counts once the row has redrawn with the mutual drawable.
        waitFor("the follow", () -> button(fans, fan.getNickname()) == R.drawable.btn_hufen_selector);

        // The same activity's follow list must now hold the fan too, with the same mutual drawable
        // as on the fans list.
        ListView follows = list(contacts, R.id.pullToRefreshListView_focus_list);
        waitFor("the follow list", () -> names(follows).contains(fan.getNickname()));
        assertEquals(R.drawable.btn_hufen_selector, button(follows, fan.getNickname()));
    }

    @Test
    public void theFollowedUserGetsAFanAndAMessage() throws Exception {
        LoginUserInfo star = register();
        LoginUserInfo fan = newFan(star);
        anotherPhone();
        logIn(star.getPhonenumber(), "123456");

        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView messages = list(news, R.id.pullToRefreshListView_news_list);
        // The adapter counts footer rows too, so a count above the footer count means at least one
        // real message row has arrived.
        waitFor("the message", () -> messages.getAdapter().getCount() > messages.getFooterViewsCount());
        // Lays out the child views so getChildAt(0) returns the first message row.
        shadowOf(messages).populateItems();
        TextView content = (TextView) messages.getChildAt(0).findViewById(R.id.textView_newslist_item_content);
        assertEquals(fan.getNickname() + "关注了你", content.getText().toString());
    }

    @Test
    public void unfollowingAsksFirstThenTheOtherLosesTheFan() throws Exception {
        LoginUserInfo star = register();
        LoginUserInfo stays = newFan(star);
        // After this line the second fan is the one logged in, so the contacts screen below is
        // his, and his follow list holds the star.
        LoginUserInfo leaves = newFan(star);
        ContactsActivity contacts = contacts();
        ListView follows = list(contacts, R.id.pullToRefreshListView_focus_list);
        waitFor("the follow list", () -> names(follows).contains(star.getNickname()));

        View button = row(follows, star.getNickname()).findViewById(R.id.imageView_fragment_main_friends_list_add);
        // Keeps the latest dialog so the test can prove that the first tap opens no new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The first tap only switches the button to the cancel-follow drawable; only the second
        // tap asks for confirmation.
        button.performClick();
        assertEquals(R.drawable.btn_cancel_foucs_selector, button(follows, star.getNickname()));
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog()); // no question yet
        button.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定取消关注？", ((TextView) ask.findViewById(R.id.textView_dialoghelper_message_text)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming must empty the follow list and show the no-data placeholder.
        waitFor("the unfollow", () -> names(follows).isEmpty()
                && contacts.findViewById(R.id.relativeLayout_focus_list_nodata).getVisibility() == View.VISIBLE);

        anotherPhone();
        logIn(star.getPhonenumber(), "123456");
        ContactsActivity starContacts = contacts();
        starContacts.findViewById(R.id.relativeLayout_contacts_fans).performClick();
        ListView fans = list(starContacts, R.id.pullToRefreshListView_fans_list);
        // Waiting for the fan who stays makes sure the list has loaded, so the assertFalse below
        // cannot pass on an empty list.
        waitFor("the fans list", () -> names(fans).contains(stays.getNickname()));
        assertFalse(names(fans).contains(leaves.getNickname()));
    }
}
