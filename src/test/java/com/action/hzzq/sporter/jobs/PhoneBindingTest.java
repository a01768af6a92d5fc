/*
 * Registers an e-mail-only account and lets the home screen start the phone-binding screen on its
 * own. A new phone is then bound with a verification code. The test checks that the safety page's
 * phone state turns from unbound to bound, and that the phone and its new password log in.
 */
package com.action.hzzq.sporter.jobs;

import static com.action.hzzq.sporter.jobs.SignUpTest.tap;
import static com.action.hzzq.sporter.jobs.SignUpTest.type;
import static com.action.hzzq.sporter.jobs.SignUpTest.waitForNext;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.BindingPhoneActivity;
import com.action.hzzq.sporter.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

/** Binding a phone to an account that has none (an e-mail account), as the home screen asks for it. */
public class PhoneBindingTest extends AppTestBase {

    @Test
    public void homeAsksAnAccountWithoutPhoneToBindOneAndTheSafetyPageShowsItBound() throws Exception {
        SignUpTest.registerByEmail(SignUpTest.freshEmail(), "secret1");
        MainActivity main = LoginTest.openHome();
        // The binding screen is built from the intent the home screen starts without any tap,
        // awaited with waitForNext.
        BindingPhoneActivity binding = Robolectric.buildActivity(BindingPhoneActivity.class,
                waitForNext(main, BindingPhoneActivity.class)).setup().get();
        LoginTest.openMenuItem(main, 1);
        // The state view is looked up once and must change in place after the binding, without the
        // safety page being reopened.
        TextView state = (TextView) main.findViewById(R.id.textView_safety_phone_state);
        waitFor("the unbound phone", () -> "未绑定".equals(state.getText().toString()));

        SignUpTest.hinted(binding, R.id.editText_registe_phoneNumber, R.id.editText_register_verify, R.id.editText_registe_password);
        String phone = SignUpTest.freshPhone();
        SignUpTest.getCode(binding, phone);
        // The code comes from ApiServer.sentCode for the same phone that getCode asked it for.
        type(binding, R.id.editText_register_verify, ApiServer.sentCode(phone));
        type(binding, R.id.editText_registe_password, "secret2");
        tap(binding, R.id.button_register_enter);
        waitFor("the binding", binding::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        waitFor("the bound phone", () -> "已绑定".equals(state.getText().toString()));
        tap(main, R.id.relativeLayout_safety_phone);
        assertEquals("已绑定手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, logIn(phone, "secret2").getPhonenumber());
    }
}
