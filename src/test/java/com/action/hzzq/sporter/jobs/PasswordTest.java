/*
 * Drives the password screens as a user would: each step taps a control, then builds the next
 * activity from the intent the previous one started. Results are read from toasts and from real
 * logins against the test API server. The find-password test walks all three pages and checks that
 * only the new password logs in. The mismatch test opens page three alone, and the change test
 * reaches the change screen through the home menu, trying a wrong old password before the right
 * one.
 */
package com.action.hzzq.sporter.jobs;

import static com.action.hzzq.sporter.jobs.SignUpTest.hinted;
import static com.action.hzzq.sporter.jobs.SignUpTest.next;
import static com.action.hzzq.sporter.jobs.SignUpTest.tap;
import static com.action.hzzq.sporter.jobs.SignUpTest.type;
import static com.action.hzzq.sporter.jobs.SignUpTest.waitForNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.FindPasswordPageOneActivity;
import com.action.hzzq.sporter.activity.FindPasswordPageThreeActivity;
import com.action.hzzq.sporter.activity.FindPasswordPageTwoActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.PasswordChangeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Finding a forgotten password (from the login screen) and changing it (from the safety page). */
public class PasswordTest extends AppTestBase {

    @Test
    public void aFoundPasswordLogsInAndTheOldOneIsRefused() throws Exception {
        String phone = SignUpTest.freshPhone();
        // Both flows need an existing account with a known password, so one is registered first
        // with secret1.
        SignUpTest.registerByPhone(phone, "secret1");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The find-password link starts page one, and next reads that started intent so page one
        // is built with the extras the login screen gave it.
        tap(login, R.id.textView_login_findpassword);
        FindPasswordPageOneActivity one = Robolectric.buildActivity(FindPasswordPageOneActivity.class,
                next(login, FindPasswordPageOneActivity.class)).setup().get();
        type(one, R.id.editText_findpasswordpageone_phone, phone);
        tap(one, R.id.button_findpasswordpageone_confirm);
        FindPasswordPageTwoActivity two = Robolectric.buildActivity(FindPasswordPageTwoActivity.class,
                waitForNext(one, FindPasswordPageTwoActivity.class)).setup().get();
        // The code comes from ApiServer.sentCode for the same phone, so the verification step runs
        // without a real message being read.
        type(two, R.id.editText_findpasswordpagetwo_verifycode, ApiServer.sentCode(phone));
        tap(two, R.id.button_findpasswordpagetwo_confirm);
        FindPasswordPageThreeActivity three = Robolectric.buildActivity(FindPasswordPageThreeActivity.class,
                waitForNext(two, FindPasswordPageThreeActivity.class)).setup().get();
        type(three, R.id.editText_findpasswordpagethree_newpass, "renewed1");
        type(three, R.id.editText_findpasswordpagethree_confirmpass, "renewed1");
        tap(three, R.id.button_findpasswordpagethree_confirm);
        // Page three finishing is the sign the reset went through, and the toast is read only once
        // it has.
        waitFor("the reset", three::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        assertEquals(phone, logIn(phone, "renewed1").getPhonenumber());
        // The old password secret1 must no longer work.
        LoginTest.refusedLogin(phone, "secret1");
    }

    @Test
    public void twoDifferentNewPasswordsAreRefusedOnTheScreen() throws Exception {
        // Page three is built with only a phone extra, skipping the first two pages; the toast is
        // read right after the tap with no waitFor, so the mismatch is caught on the screen before
        // any request.
        FindPasswordPageThreeActivity three = Robolectric.buildActivity(FindPasswordPageThreeActivity.class,
                new Intent().putExtra("phone", "13800000001")).setup().get();
        hinted(three, R.id.editText_findpasswordpagethree_newpass, R.id.editText_findpasswordpagethree_confirmpass);
        type(three, R.id.editText_findpasswordpagethree_newpass, "renewed1");
        type(three, R.id.editText_findpasswordpagethree_confirmpass, "renewed2");
        tap(three, R.id.button_findpasswordpagethree_confirm);
        assertEquals("两次密码输入不相同！", ShadowToast.getTextOfLatestToast());
        assertFalse(three.isFinishing());
    }

    @Test
    public void changingThePasswordNeedsTheOldOne() throws Exception {
        String phone = SignUpTest.freshPhone();
        SignUpTest.registerByPhone(phone, "secret1");
        MainActivity main = LoginTest.openHome();
        // Menu item 1 brings up the safety page, whose password row opens the change screen.
        LoginTest.openMenuItem(main, 1);
        tap(main, R.id.relativeLayout_safety_password);
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class,
                next(main, PasswordChangeActivity.class)).setup().get();
        hinted(change, R.id.editText_passwordchange_ordpass, R.id.editText_passwordchange_newpass);
        View confirm = change.findViewById(R.id.button_passwordchange_confirm);
        // Compares layout edges: the confirm button's top must be at or below the new-password
        // field's bottom.
        assertTrue("确定 stands above the fields", confirm.getTop() >= change.findViewById(R.id.editText_passwordchange_newpass).getBottom());

        type(change, R.id.editText_passwordchange_ordpass, "guessed1");
        type(change, R.id.editText_passwordchange_newpass, "changed1");
        tap(change, R.id.button_passwordchange_confirm);
        // A wrong old password must bring this toast while the screen stays open, so the same
        // activity is reused below.
        waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Only the old-password field is retyped, because the new-password field still holds
        // changed1 from the first try.
        type(change, R.id.editText_passwordchange_ordpass, "secret1");
        tap(change, R.id.button_passwordchange_confirm);
        waitFor("the change", change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, logIn(phone, "changed1").getPhonenumber());
    }
}
