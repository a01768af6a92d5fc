/*
 * Covers three flows: logging in from the prompt a guest sees on a menu entry, a refused login,
 * and logging out from the side menu. The static helpers are also used by other tests. openHome
 * starts the launcher screen and then the home screen. openMenu and openMenuItem drive the drawer,
 * menuView reaches into the fragment tagged "Left", and refusedLogin waits for the refusal toast.
 * Login state is checked through LoginUserInfoManager's latest stored login and the name in the
 * drawer header.
 */
package com.action.hzzq.sporter.jobs;

import static com.action.hzzq.sporter.jobs.SignUpTest.next;
import static com.action.hzzq.sporter.jobs.SignUpTest.tap;
import static com.action.hzzq.sporter.jobs.SignUpTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.WallpaperActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.SafetyManagementManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in (from the "please log in" dialog) and log out (side menu). */
public class LoginTest extends AppTestBase {

    @Test
    public void registeredPhoneLogsInFromTheLoginDialogAndTheMenuShowsTheNickname() throws Exception {
        MainActivity main = openHome();
        // Entry 1 needs a login, so for a guest it raises the login prompt instead.
        openMenuItem(main, 1);
        assertEquals("您还未登录，是否现在登录？", SignUpTest.dialogText());
        SignUpTest.confirmDialog();
        // Builds the login screen from the intent the home screen started after the dialog was
        // confirmed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main, LoginActivity.class)).setup().get();
        type(login, R.id.editText_login_account, "13800000001");
        type(login, R.id.editText_login_password, "123456");
        tap(login, R.id.button_login_enter);
        // The login screen finishing is taken as the sign that the login succeeded.
        waitFor("the login", login::isFinishing);

        LoginUserInfo stored = LoginUserInfoManager.getInstance(main).getLatestLogin();
        assertEquals("13800000001", stored.getPhonenumber());
        // The stored login row keeps no password.
        assertNull(stored.getPassword());
        assertFalse(stored.getUser_guid().isEmpty());
        assertEquals(stored.getNickname(), headerName(main));
        assertFalse(stored.getNickname().isEmpty());
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingStored() throws Exception {
        LoginActivity login = refusedLogin("13800000001", "654321");
        // After a refusal no login is stored, and the login screen stays open.
        assertEquals(null, LoginUserInfoManager.getInstance(login).getLatestLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void logOutLeavesTheGuestRowClearsCachesAndShowsTheGuest() throws Exception {
        logIn("13800000002", "123456");
        MainActivity main = openHome();
        openMenuItem(main, 1);
        String guid = LoginUserInfoManager.getInstance(main).getLatestLogin().getUser_guid();
        final SafetyManagementManager safety = SafetyManagementManager.getInstance(main);
        // Waits for this user's safety list to be cached, so the test can show that logout clears
        // it.
        waitFor("the safety list", () -> safety.existsByUserGuid(guid));

        openMenu(main);
        SignUpTest.shown(menuView(main, R.id.linearLayout_navigationDrawerFragment_logout)).performClick();
        assertEquals("确定注销当前账号吗？", SignUpTest.dialogText());
        SignUpTest.confirmDialog();
        waitFor("the logout", () -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the cleared cache", () -> !safety.existsByUserGuid(guid));

        LoginUserInfo stored = LoginUserInfoManager.getInstance(main).getLatestLogin();
        // Logout keeps a guest row with an empty guid and phone rather than deleting the row.
        assertEquals("", stored.getUser_guid());
        assertEquals("", stored.getPhonenumber());
        assertFalse(LoginUserInfoManager.getInstance(main).hasValidLogin());
        assertEquals("暂无用户名", headerName(main));
    }

    /** Tries to log in on the login screen and waits for the stand-in's refusal. */
    static LoginActivity refusedLogin(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editText_login_account, phone);
        type(login, R.id.editText_login_password, password);
        tap(login, R.id.button_login_enter);
        waitFor("the refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        return login;
    }

    /** The home screen as the launcher leaves it (the guest row stored on a first start). */
    static MainActivity openHome() throws Exception {
        // The launcher screen is only set up, not kept. settle then lets pending work finish
        // before the home screen is used.
        Robolectric.buildActivity(WallpaperActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Taps entry n of the side menu (0 home, 1 safety, 2 folder, 3 about), below its header. */
    static void openMenuItem(MainActivity main, int n) {
        openMenu(main);
        ListView menu = (ListView) SignUpTest.shown(menuView(main, R.id.listView_navigationDrawerFragment_menu));
        // Position n + 1 skips the header row at position 0. performItemClick returns true only
        // when a listener handled the click.
        assertTrue(menu.performItemClick(null, n + 1, 0));
        // Runs the main looper so the entry's work, such as showing the login dialog, is done
        // before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the side menu with the title bar's menu button. */
    static void openMenu(MainActivity main) {
        tap(main, R.id.ib_menu_left);
    }

    /** A view of the side menu (the fragment's own, drawn over the menu frame's placeholder copy). */
    static View menuView(MainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentByTag("Left").getView().findViewById(id);
    }

    /**
     * The drawer header's name, compared against the stored nickname or the guest text.
     */
    private static String headerName(MainActivity main) {
        return ((TextView) menuView(main, R.id.textView_navigation_login_name)).getText().toString();
    }
}
