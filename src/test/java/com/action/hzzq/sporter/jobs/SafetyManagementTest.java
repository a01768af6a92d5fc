/*
 * Exercises the side menu's safety page against the server: how the phone binding is shown,
 * binding a phone to an email account, and changing the password. openSafety builds the home
 * screen, opens the page and stores both in the fields, which phoneState and started then read, so
 * each test calls it before either of them. started skips intents of other screens that home
 * started, such as the phone-binding screen home opens by itself for an account without a phone.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.BindingPhoneActivity;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.PasswordChangeActivity;
import com.action.hzzq.sporter.fragment.SafetyManagementFragment;
import com.action.hzzq.sporter.greendao.LoginUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The side menu's safety page: the phone binding as the server knows it, binding a phone, changing the password. */
public class SafetyManagementTest extends AppTestBase {

    /**
     * Set by openSafety; started reads the intents this activity started, in the order they were
     * started.
     */
    private MainActivity main;
    /**
     * Root view of the safety fragment in the content frame, replaced on each call to openSafety.
     */
    private View safety;

    @Test
    public void seededPhoneUserSeesPhoneBound() throws Exception {
        logIn("13800000002", "123456");
        openSafety();
        // The binding state arrives from the server after the page opens, so the label is polled
        // rather than read once.
        waitFor("the bindings", () -> "已绑定".equals(phoneState()));
        safety.findViewById(R.id.relativeLayout_safety_phone).performClick();
        assertEquals("已绑定手机号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailUserBindsAPhone() throws Exception {
        registerByEmail();
        openSafety();
        waitFor("the bindings", () -> "未绑定".equals(phoneState()));
        Intent[] atStart = new Intent[1];
        // A new email account has no phone, so home starts the binding screen by itself; the
        // one-element array carries the intent out of the lambda, which can capture only
        // effectively final locals.
        waitFor("home's own phone check", () -> (atStart[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(BindingPhoneActivity.class.getName(), atStart[0].getComponent().getClassName());
        safety.findViewById(R.id.relativeLayout_safety_phone).performClick();
        // started skips any other queued intents and returns the first one for the binding screen.
        BindingPhoneActivity bind = Robolectric.buildActivity(BindingPhoneActivity.class, started(BindingPhoneActivity.class)).setup().get();
        // Eleven digits: 139 plus the first eight digits of nanoTime, so 1234567890123 gives
        // 13912345678.
        String phone = "139" + String.valueOf(System.nanoTime()).substring(0, 8);
        ((EditText) bind.findViewById(R.id.editText_registe_phoneNumber)).setText(phone);
        bind.findViewById(R.id.textView_register_verify_title).performClick();
        waitFor("the code sent", () -> bind.getString(R.string.tip_verify_code_get_success).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.editText_register_verify)).setText("1234");
        ((EditText) bind.findViewById(R.id.editText_registe_password)).setText("abcdef");
        bind.findViewById(R.id.button_register_enter).performClick();
        // The binding screen finishes once the server has accepted the binding, so finishing marks
        // completion.
        waitFor("the binding", bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Idling lets the page refresh, so the label shows the new state.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已绑定", phoneState());

        // Logging in with the new phone and its password shows the server stored both.
        LoginUserInfo again = logIn(phone, "abcdef");
        assertEquals(phone, again.getPhonenumber());
    }

    @Test
    public void passwordChangedAndWrongOldPasswordRefused() throws Exception {
        String email = registerByEmail();
        openSafety();
        safety.findViewById(R.id.relativeLayout_safety_password).performClick();
        PasswordChangeActivity change = Robolectric.buildActivity(PasswordChangeActivity.class, started(PasswordChangeActivity.class)).setup().get();
        EditText old = (EditText) change.findViewById(R.id.editText_passwordchange_ordpass);
        EditText fresh = (EditText) change.findViewById(R.id.editText_passwordchange_newpass);
        old.setText("wrong1");
        fresh.setText("654321");
        change.findViewById(R.id.button_passwordchange_confirm).performClick();
        // The refusal is a toast, and the screen must stay open for another try.
        waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());

        // The old password that succeeds here is 123456, so that is the password registerByEmail's
        // account has.
        old.setText("123456");
        change.findViewById(R.id.button_passwordchange_confirm).performClick();
        waitFor("the change", change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(email, logIn(email, "654321").getEmail());
    }

    /** Home, then the side menu's second entry (the list's header comes first). */
    private void openSafety() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        LoginTest.openMenuItem(main, 1);
        // Fails at once if the menu entry opened a different fragment than the safety page.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SafetyManagementFragment);
        safety = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private String phoneState() {
        return ((TextView) safety.findViewById(R.id.textView_safety_phone_state)).getText().toString();
    }

    /** The next screen of this kind the home activity started. */
    private Intent started(Class<?> screen) {
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().equals(screen.getName()));
        assertTrue(next != null);
        return next;
    }
}
