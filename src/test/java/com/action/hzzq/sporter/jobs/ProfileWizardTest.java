/*
 * Drives the profile wizard end to end under Robolectric. Each page's activity is built from the
 * Intent the previous page started, so a page is reached only if the one before really launched
 * it. The first test fills all four pages, then logs in again to compare the server's profile with
 * what was entered. The other tests check that page three refuses a future birth date and keeps an
 * earlier valid one, and that page one recovers when the avatar upload is cut off. pickBirthDate
 * serves the date tests and idles the main looper so the dialog's effects land before any
 * assertion.
 */
package com.action.hzzq.sporter.jobs;

import static com.action.hzzq.sporter.jobs.SignUpTest.next;
import static com.action.hzzq.sporter.jobs.SignUpTest.tap;
import static com.action.hzzq.sporter.jobs.SignUpTest.type;
import static com.action.hzzq.sporter.jobs.SignUpTest.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.PerfectInformationPageFourActivity;
import com.action.hzzq.sporter.activity.PerfectInformationPageOneActivity;
import com.action.hzzq.sporter.activity.PerfectInformationPageThreeActivity;
import com.action.hzzq.sporter.activity.PerfectInformationPageTwoActivity;
import com.action.hzzq.sporter.activity.RegisterActivity;
import com.action.hzzq.sporter.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.mimefen.dateselector.widget.DateSelectorDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;



/** The profile wizard a new account is offered: avatar and nickname, sex, birth date, height and weight. */
public class ProfileWizardTest extends AppTestBase {

    @Test
    public void eachStepLandsAndMineInfoReturnsWhatWasEntered() throws Exception {
        // The same phone and password are used for the final logIn, so the profile read back
        // belongs to the account registered here.
        String phone = SignUpTest.freshPhone();
        RegisterActivity register = SignUpTest.registerByPhone(phone, "secret1");
        SignUpTest.confirmDialog();

        // Building page one from the Intent that RegisterActivity started passes on whatever
        // extras the app put in it.
        PerfectInformationPageOneActivity one = Robolectric.buildActivity(PerfectInformationPageOneActivity.class,
                next(register, PerfectInformationPageOneActivity.class)).setup().get();
        tap(one, R.id.imageView_perfectinformationpageone_logo);
        Intent pick = next(one, ImgFileListActivity.class);
        // receiveResult hands chosenImage() to page one's result handling as if the folder picker
        // had returned RESULT_OK.
        shadowOf(one).receiveResult(pick, Activity.RESULT_OK, chosenImage());
        SignUpTest.hinted(one, R.id.editText_perfectinformationpageone_name);
        type(one, R.id.editText_perfectinformationpageone_name, "小红");
        tap(one, R.id.button_perfectinformationpageone_enter);
        PerfectInformationPageTwoActivity two = Robolectric.buildActivity(PerfectInformationPageTwoActivity.class,
                waitForNext(one, PerfectInformationPageTwoActivity.class)).setup().get();

        // Choosing the female row is what the later check of sex "2" relies on.
        tap(two, R.id.linearLayout_perfectinformationpagetwo_female);
        tap(two, R.id.button_perfectinformationpagetwo_enter);
        PerfectInformationPageThreeActivity three = Robolectric.buildActivity(PerfectInformationPageThreeActivity.class,
                waitForNext(two, PerfectInformationPageThreeActivity.class)).setup().get();

        pickBirthDate(three, "1990-05-01");
        assertEquals("1990-05-01", ((TextView) three.findViewById(R.id.textView_perfectinformationpagethree_date)).getText().toString());
        tap(three, R.id.button_perfectinformationpagethree_enter);
        PerfectInformationPageFourActivity four = Robolectric.buildActivity(PerfectInformationPageFourActivity.class,
                waitForNext(three, PerfectInformationPageFourActivity.class)).setup().get();

        // Page four is left as it opens: height already reads 160, and the weight read back later
        // is 50 though none is typed.
        assertEquals("160", ((TextView) four.findViewById(R.id.textView_perfectinformationpagefour_hight)).getText().toString());
        tap(four, R.id.button_perfectinformationpagefour_enter);
        // The last page finishes itself rather than starting a next screen, so the test polls
        // isFinishing instead of looking for an Intent.
        waitFor("the last step", four::isFinishing);
        assertEquals("资料已完善", ShadowToast.getTextOfLatestToast());

        LoginUserInfo fromServer = logIn(phone, "secret1"); // stores what mine_info returns
        assertEquals("小红", fromServer.getNickname());
        assertEquals("2", fromServer.getSex());
        assertEquals("1990-05-01", fromServer.getBorn_date());
        assertEquals("160", fromServer.getHeight());
        assertEquals("50", fromServer.getWeight());
        // The logo URL is checked only for containing "/user/", and the URL itself is the failure
        // message.
        assertTrue(fromServer.getLogo(), fromServer.getLogo().contains("/user/"));
    }

    @Test
    public void aBirthDateInTheFutureIsRefused() throws Exception {
        // A fixed existing account is enough here because page three is opened directly, without
        // the earlier pages.
        logIn("13800000000", "123456");
        PerfectInformationPageThreeActivity three = Robolectric.buildActivity(PerfectInformationPageThreeActivity.class)
                .setup().get();
        // Next year's first of January is in the future on whatever day the test runs.
        pickBirthDate(three, (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-01-01");
        assertEquals("请选择正确的出生日期", ShadowToast.getTextOfLatestToast());
        // Because the refused date was not kept, enter finds no birth date, toasts the
        // missing-date text and starts no next page.
        tap(three, R.id.button_perfectinformationpagethree_enter);
        assertEquals("请选择出生年月！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(three).getNextStartedActivity());
    }

    /** Opens the date wheels, turns them to date and confirms. */
    private static void pickBirthDate(PerfectInformationPageThreeActivity three, String date) {
        tap(three, R.id.ib_perfectinformationpagethree_center);
        // The tap's dialog is the latest alert dialog Robolectric recorded; the cast fails if the
        // tap opened anything else.
        DateSelectorDialog dialog = (DateSelectorDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getDateSelectorWheelView().setDateSelectorWheelViewTime(date);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the positive click, so the date text and
        // any toast are set before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFutureDateAfterAValidOneKeepsTheValidOne() throws Exception {
        logIn("13800000000", "123456");
        PerfectInformationPageThreeActivity three = Robolectric.buildActivity(PerfectInformationPageThreeActivity.class)
                .setup().get();
        pickBirthDate(three, "1990-05-01");
        // This second, future date is refused, so the earlier 1990 date must be what enter sends.
        pickBirthDate(three, (Calendar.getInstance().get(Calendar.YEAR) + 1) + "-01-01");
        tap(three, R.id.button_perfectinformationpagethree_enter);
        waitForNext(three, PerfectInformationPageFourActivity.class);
        // Logging in again fetches the profile from the server, so the stored date is read from
        // there and not from the screen.
        assertEquals("1990-05-01", logIn("13800000000", "123456").getBorn_date());
    }

    @Test
    public void anAvatarUploadCutOffFreesTheScreen() throws Exception {
        logIn("13800000000", "123456");
        PerfectInformationPageOneActivity one = Robolectric.buildActivity(PerfectInformationPageOneActivity.class).setup().get();
        // Uploads are cut off before the avatar is chosen, so the upload that enter triggers
        // fails.
        cutOffUploads(one);
        tap(one, R.id.imageView_perfectinformationpageone_logo);
        shadowOf(one).receiveResult(next(one, ImgFileListActivity.class), Activity.RESULT_OK, chosenImage());
        type(one, R.id.editText_perfectinformationpageone_name, "小红");
        tap(one, R.id.button_perfectinformationpageone_enter);

        waitFor("the failure told", () -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the popup window is dismissed and no next page has been started, so
        // the user can try again.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertNull(shadowOf(one).getNextStartedActivity());
    }
}
