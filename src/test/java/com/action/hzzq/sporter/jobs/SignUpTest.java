/*
 * End-to-end sign-up tests that start at the login screen and follow each intent into the phone
 * register screen, the e-mail register screen and the password recovery screen. Each sign-up uses
 * a random phone or address, reads the verification code through ApiServer.sentCode, waits for
 * asynchronous toasts and dialogs with waitFor, then checks the login LoginUserInfoManager stored
 * and the text of the profile dialog. Input checks that run on the click itself are read straight
 * from the latest toast, while server refusals are waited for. The static helpers (open, type,
 * tap, next, dialog access) are package-visible so other tests in the package can chain them the
 * same way.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.EmailRegisterActivity;
import com.action.hzzq.sporter.activity.FindPasswordPageOneActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.RegisterActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import apiserver.ApiServer;

/** Sign up by phone and by e-mail, from the login screen, as the register screens chain register, login and mine_info. */
public class SignUpTest extends AppTestBase {
    /**
     * Unseeded, so each run draws different numbers and addresses and a sign-up does not collide
     * with an account an earlier run or test already created.
     */
    private static final Random RANDOM = new Random();

    @Test
    public void phoneSignUpLogsInAndTheAccountCanLogInAgain() throws Exception {
        String phone = freshPhone();
        RegisterActivity register = registerByPhone(phone, "secret1");

        // A successful sign-up also logs in, so the new account is the latest stored login.
        LoginUserInfo stored = LoginUserInfoManager.getInstance(register).getLatestLogin();
        assertEquals(phone, stored.getPhonenumber());
        // The password is not kept on the device.
        assertNull(stored.getPassword());
        // The default nickname is the prefix plus the last four digits: substring(7) of an
        // 11-digit number, so 13900000042 gives 用户0042.
        assertEquals("用户" + phone.substring(7), stored.getNickname());
        assertEquals("注册成功，是否现在完善个人资料？", dialogText());

        // Logging in again with the same password must return the same account, proving the
        // password reached the server.
        assertEquals(stored.getUser_guid(), logIn(phone, "secret1").getUser_guid());
    }

    @Test
    public void phoneSignUpChecksPhonePasswordAndCodeLength() throws Exception {
        RegisterActivity register = openRegister();
        hinted(register, R.id.editText_registe_phoneNumber, R.id.editText_register_verify, R.id.editText_registe_password);
        type(register, R.id.editText_registe_phoneNumber, "1234567");
        tap(register, R.id.textView_register_verify_title);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // The 7-digit number is refused on the tap itself, before any request, so no code was ever
        // sent for it.
        assertNull(ApiServer.sentCode("1234567"));

        String phone = freshPhone();
        getCode(register, phone);
        type(register, R.id.editText_register_verify, ApiServer.sentCode(phone));
        type(register, R.id.editText_registe_password, "12345");
        // tapRegister reads the toast right after the click, so these messages come from checks
        // that run before any request; with a valid code, only the 5-character password is wrong.
        assertEquals("密码不能少于6位", tapRegister(register));
        type(register, R.id.editText_registe_password, "123456");
        type(register, R.id.editText_register_verify, "123");
        assertEquals("请输入4位验证码", tapRegister(register));
        // 12800000000 has the right 11 digits, so the phone check looks at more than the length.
        type(register, R.id.editText_registe_phoneNumber, "12800000000");
        assertEquals("请输入正确的手机号码", tapRegister(register));
    }

    @Test
    public void wrongCodeIsRefusedAndNothingStored() throws Exception {
        String phone = freshPhone();
        RegisterActivity register = openRegister();
        getCode(register, phone);
        // Picks a 4-digit code that surely differs from the one sent: 1111 when the sent code is
        // 0000, else 0000.
        String wrong = ApiServer.sentCode(phone).equals("0000") ? "1111" : "0000";
        type(register, R.id.editText_register_verify, wrong);
        type(register, R.id.editText_registe_password, "secret1");
        tap(register, R.id.button_register_enter);
        // The wrong code is only detected by the server reply, so the toast arrives asynchronously
        // and must be waited for.
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LoginUserInfoManager.getInstance(register).getLatestLogin());
    }

    @Test
    public void codesGoOnlyToNewPhonesForSignUpAndToKnownPhonesForRecovery() throws Exception {
        // The first number is an already registered account, so asking for a code is refused for
        // sign-up.
        RegisterActivity register = openRegister();
        type(register, R.id.editText_registe_phoneNumber, "13800000001");
        tap(register, R.id.textView_register_verify_title);
        waitFor("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, that layout on the register screen stays hidden.
        assertEquals(View.GONE, register.findViewById(R.id.linearLayout_register_verify_title).getVisibility());

        // A fresh number has no account, so recovery refuses it, opens no next screen and sends no
        // code.
        String phone = freshPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.textView_login_findpassword);
        FindPasswordPageOneActivity find = Robolectric.buildActivity(FindPasswordPageOneActivity.class,
                next(login, FindPasswordPageOneActivity.class)).setup().get();
        type(find, R.id.editText_findpasswordpageone_phone, phone);
        tap(find, R.id.button_findpasswordpageone_confirm);
        waitFor("the refusal", () -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(find).getNextStartedActivity());
        assertNull(ApiServer.sentCode(phone));
    }

    @Test
    public void emailSignUpLogsInAndASecondAccountOnThatEmailIsRefused() throws Exception {
        String email = freshEmail();
        EmailRegisterActivity first = registerByEmail(email, "secret1");
        assertEquals("注册成功，是否现在完善个人资料？", dialogText());
        LoginUserInfo stored = LoginUserInfoManager.getInstance(first).getLatestLogin();
        assertEquals(email, stored.getEmail());
        assertNull(stored.getPassword());
        assertEquals(email.substring(0, email.indexOf('@')), stored.getNickname());

        EmailRegisterActivity second = openEmailRegister();
        type(second, R.id.editText_email_register_user_email, email);
        type(second, R.id.editText_email_register_password, "secret1");
        tap(second, R.id.button_email_register_enter);
        waitFor("the refusal", () -> "该账号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // The refused second sign-up leaves the first account as the latest stored login.
        assertEquals(stored.getUser_guid(), LoginUserInfoManager.getInstance(second).getLatestLogin().getUser_guid());
    }

    @Test
    public void emailSignUpChecksFormatPasswordAndLength() throws Exception {
        EmailRegisterActivity register = openEmailRegister();
        hinted(register, R.id.editText_email_register_user_email, R.id.editText_email_register_password);
        // The password is valid from the start so the first two taps fail only on the address.
        type(register, R.id.editText_email_register_password, "secret1");
        type(register, R.id.editText_email_register_user_email, "someone.mail.example.com");
        tap(register, R.id.button_email_register_enter);
        // An address without '@' fails the format check.
        assertEquals("请输入正确的邮箱格式", ShadowToast.getTextOfLatestToast());
        type(register, R.id.editText_email_register_user_email, "a@b.cn");
        tap(register, R.id.button_email_register_enter);
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        type(register, R.id.editText_email_register_user_email, "ab@mail.example.com");
        type(register, R.id.editText_email_register_password, "12345");
        tap(register, R.id.button_email_register_enter);
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        // None of the refused taps stores a login.
        assertNull(LoginUserInfoManager.getInstance(register).getLatestLogin());
    }

    /** A phone number no account has yet. */
    static String freshPhone() {
        // 139 followed by the draw padded to 8 digits always gives 11 digits, e.g. 42 becomes
        // 13900000042; the 139 prefix keeps it apart from the 1380000000x accounts these tests log
        // in with.
        return String.format("139%08d", RANDOM.nextInt(100000000));
    }

    /** Signs up by phone through the login and register screens; returns the register screen showing its dialog. */
    static RegisterActivity registerByPhone(String phone, String password) throws Exception {
        RegisterActivity register = openRegister();
        getCode(register, phone);
        // getCode has already waited for the sent toast, so the code is available by now.
        type(register, R.id.editText_register_verify, ApiServer.sentCode(phone));
        type(register, R.id.editText_registe_password, password);
        tap(register, R.id.button_register_enter);
        // The sign-up reply is asynchronous; the profile dialog appears only once it has arrived.
        waitFor("the profile dialog", SignUpTest::dialogShowing);
        return register;
    }

    static String freshEmail() {
        // Up to nine random digits after "u" at a fixed domain, so the part before '@' is always
        // at least two characters.
        return "u" + RANDOM.nextInt(1000000000) + "@mail.example.com";
    }

    /** Signs up by e-mail through the login, register and e-mail register screens; returns the last, showing its dialog. */
    static EmailRegisterActivity registerByEmail(String email, String password) throws Exception {
        EmailRegisterActivity register = openEmailRegister();
        type(register, R.id.editText_email_register_user_email, email);
        type(register, R.id.editText_email_register_password, password);
        tap(register, R.id.button_email_register_enter);
        waitFor("the profile dialog", SignUpTest::dialogShowing);
        return register;
    }

    static RegisterActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.textView_login_register);
        // Building from the intent the login screen started gives the register screen the same
        // extras a real tap would.
        return Robolectric.buildActivity(RegisterActivity.class, next(login, RegisterActivity.class)).setup().get();
    }

    static EmailRegisterActivity openEmailRegister() {
        RegisterActivity register = openRegister();
        tap(register, R.id.textView_register_by_email);
        return Robolectric.buildActivity(EmailRegisterActivity.class, next(register, EmailRegisterActivity.class))
                .setup().get();
    }

    /** Taps "get code" and waits until the stand-in has "sent" the SMS. */
    static void getCode(Activity screen, String phone) throws Exception {
        // Uses the register screen's field and link ids, so it works only on a screen laid out
        // like RegisterActivity.
        type(screen, R.id.editText_registe_phoneNumber, phone);
        tap(screen, R.id.textView_register_verify_title);
        waitFor("the code toast", () -> "验证码已发送，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen the activity started, checked to be of the expected class. */
    static Intent next(Activity from, Class<?> expected) {
        // Robolectric's getNextStartedActivity removes the intent it returns, so each started
        // screen can be taken only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits until the activity starts its next screen, checked to be of the expected class. */
    static Intent waitForNext(Activity from, Class<?> expected) throws Exception {
        // peekNextStartedActivity leaves the intent in place, so next can still take and check it
        // after the wait.
        waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** Types into a field the user sees. */
    static void type(Activity screen, int id, String text) {
        ((EditText) shown(screen.findViewById(id))).setText(text);
    }

    /** Taps a view the user sees. */
    static void tap(Activity screen, int id) {
        // shown fails the test when the view is hidden, so a tap never reaches a control the user
        // could not see.
        shown(screen.findViewById(id)).performClick();
    }

    /** Checks that each field says by its hint what goes in it, each something else: an empty field is a blank line. */
    static void hinted(Activity screen, int... ids) {
        // HashSet.add returns false for a hint already seen, so a field with a missing hint and
        // two fields sharing one both fail the assertion.
        Set<String> hints = new HashSet<>();
        for (int id : ids) {
            CharSequence hint = ((EditText) screen.findViewById(id)).getHint();
            assertTrue(screen.getResources().getResourceEntryName(id) + " has no hint of its own",
                    hint != null && hints.add(hint.toString()));
        }
    }

    static View shown(View view) {
        // isShown is true only when the view and every ancestor are visible and attached to a
        // window.
        assertTrue(view.getResources().getResourceEntryName(view.getId()) + " is not shown", view.isShown());
        return view;
    }

    static boolean dialogShowing() {
        // Null until some alert dialog has been created in this test.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing();
    }

    static String dialogText() {
        // The message is read from a TextView in the dialog's own layout, not from a plain dialog
        // message.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView_dialoghelper_message_text))
                .getText().toString();
    }

    /** Taps the dialog's "是" and runs what the tap posts. */
    static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click may post work to the main looper; idling runs it before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tapRegister(RegisterActivity register) {
        tap(register, R.id.button_register_enter);
        return ShadowToast.getTextOfLatestToast();
    }
}
