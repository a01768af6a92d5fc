/*
 * Edits the signed-in user's profile through the app's screens. Each saved value is checked in the
 * local login record, in the server's user data read by reflection, and on the screens that show
 * it. openProfile walks main screen, side-menu avatar, personal center, edit screen. pick taps a
 * row there and builds the chooser it started for a result, and giveBack returns that chooser's
 * result to the edit screen, so every pick is followed by a giveBack. Tests that save use a
 * freshly registered user; tests that expect a refusal use a seeded one.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.EditUserNameAcitivity;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.PersonalCenterActivity;
import com.action.hzzq.sporter.activity.SelectGenderActivity;
import com.action.hzzq.sporter.activity.SelectHeightOrWeightActivity;
import com.action.hzzq.sporter.activity.SelectLocationActivity;
import com.action.hzzq.sporter.activity.UpdateUserInfoActivity;
import com.action.hzzq.sporter.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.HorizontalTuneWheel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.lang.reflect.Field;
import java.util.Map;

import apiserver.ApiServer;

public class ProfileEditTest extends AppTestBase {

    /**
     * Screens built by openProfile, kept for the helpers; guid is the key serverUser looks up in
     * the server's user map.
     */
    private MainActivity main;
    private PersonalCenterActivity center;
    private UpdateUserInfoActivity update;
    private String guid;

    @Test
    public void nicknameSavedLocallyOnServerAndShownInCenterAndMenu() throws Exception {
        openProfile(true);
        EditUserNameAcitivity edit = pick(R.id.linearLayout_updatepersonaldata_nickname_background, EditUserNameAcitivity.class);
        ((EditText) edit.findViewById(R.id.editText_editname_name)).setText("新昵称");
        edit.findViewById(R.id.ib_editusername_right).performClick();
        // The save is checked first on the side menu, with a wait, then on the server, the local
        // record, the edit screen and a newly built personal center.
        giveBack(edit);

        TextView menuName = (TextView) menu().findViewById(R.id.textView_navigation_login_name);
        waitFor("the side menu told of the saved nickname", () -> "新昵称".equals(menuName.getText().toString()));
        assertEquals("新昵称", serverUser("nickname"));
        assertEquals("新昵称", login().getNickname());
        assertEquals("新昵称", text(update, R.id.textview_updatepersonaldata_nickname));
        center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("新昵称", text(center, R.id.textView_personalcenter_username));
    }

    @Test
    public void nicknameEmptyOrTooLongRefused() throws Exception {
        openProfile(false);
        EditUserNameAcitivity edit = pick(R.id.linearLayout_updatepersonaldata_nickname_background, EditUserNameAcitivity.class);
        EditText name = (EditText) edit.findViewById(R.id.editText_editname_name);
        name.setText("");
        edit.findViewById(R.id.ib_editusername_right).performClick();
        assertEquals("用户名称不能为空！", ShadowToast.getTextOfLatestToast());
        // Nine characters are refused as too long, and the screen stays open after both refusals,
        // as isFinishing confirms.
        name.setText("一二三四五六七八九");
        edit.findViewById(R.id.ib_editusername_right).performClick();
        assertEquals("用户名称太长！", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void cityFromServerListSaved() throws Exception {
        openProfile(true);
        SelectLocationActivity select = pick(R.id.linearLayout_updatepersonaldata_location_background, SelectLocationActivity.class);
        ListView list = (ListView) select.findViewById(R.id.listView_location_list);
        // getAdapter() returns the header-wrapping adapter, whose count includes any header views;
        // the cities themselves are read from the wrapped adapter below.
        waitFor("the city list", () -> list.getAdapter().getCount() > 1);
        android.widget.ListAdapter cities = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Stays -1 if no city is named 成都; with several matches the last one wins.
        int chengdu = -1;
        for (int i = 0; i < cities.getCount(); i++) {
            if ("成都".equals(((com.action.hzzq.sporter.model.LocationInfo) cities.getItem(i)).getCity_name())) chengdu = i;
        }
        // The row view is built straight from the adapter and its item layout clicked, so the row
        // need not be laid out in the list.
        cities.getView(chengdu, null, list).findViewById(R.id.relativeLayout_selectlocation_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        giveBack(select);

        waitFor("the city on the server", () -> "成都".equals(serverUser("city")));
        assertEquals("成都", login().getCity());
        assertEquals("成都", text(update, R.id.textview_updatepersonaldata_mylocation));
    }

    @Test
    public void sexHeightWeightAndBirthDateSaved() throws Exception {
        openProfile(true);
        SelectGenderActivity gender = pick(R.id.linearLayout_updatepersonaldata_gender_background, SelectGenderActivity.class);
        gender.findViewById(R.id.linearLayout_selectgender_female).performClick();
        giveBack(gender);
        assertEquals("女", text(update, R.id.textview_updatepersonaldata_mygender));
        // The server holds female as sex "2".
        waitFor("the sex on the server", () -> "2".equals(serverUser("sex")));

        SelectHeightOrWeightActivity hw = pick(R.id.linearLayout_updatepersonaldata_height_background, SelectHeightOrWeightActivity.class);
        // For a fresh user the height wheel opens at 160, the base from which dragDown's 11.7
        // ticks reach 172.
        assertEquals("160", text(hw, R.id.textView_selectheightorweight_height));
        dragDown(hw.findViewById(R.id.wheel_selectheightorweight_height), 11.7f); // 11 whole ticks, and the 0.7 left rounds on to 172
        ((HorizontalTuneWheel) hw.findViewById(R.id.wheel_selectheightorweight_weight)).initWheel(55, 10);
        hw.findViewById(R.id.ib_selectheightorweight_right).performClick();
        giveBack(hw);
        assertEquals("172 cm ;55 kg", text(update, R.id.textview_updatepersonaldata_hw));
        // The height is later checked without a wait of its own, after this wait and the
        // birth-date wait.
        waitFor("the height and weight on the server", () -> "55".equals(serverUser("weight")));

        update.findViewById(R.id.linearLayout_updatepersonaldata_age_background).performClick();
        // The age row opens a DateSelectorDialog; its wheel is set from a string instead of by
        // dragging, then confirmed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((com.mimefen.dateselector.widget.DateSelectorDialog) dialog).getDateSelectorWheelView()
                .setDateSelectorWheelViewTime("1995-06-15");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor("the birth date on the server", () -> "1995-06-15".equals(serverUser("bornDate")));
        assertEquals("2", serverUser("sex"));
        assertEquals("172", serverUser("height"));
        LoginUserInfo stored = login();
        assertEquals("2", stored.getSex());
        assertEquals("1995-06-15", stored.getBorn_date());
        center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        assertEquals("172", text(center, R.id.textView_personalcenter_userheight));
        assertEquals("55", text(center, R.id.textView_personalcenter_userweight));
    }

    @Test
    public void birthDateInFutureRefused() throws Exception {
        openProfile(false);
        String before = login().getBorn_date();
        // Two years ahead on January 1 is in the future whatever today's date is.
        update.findViewById(R.id.linearLayout_updatepersonaldata_age_background).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((com.mimefen.dateselector.widget.DateSelectorDialog) dialog).getDateSelectorWheelView()
                .setDateSelectorWheelViewTime((java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 2) + "-01-01");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(update.getString(R.string.textview_selectage_error), ShadowToast.getTextOfLatestToast());
        // The local record keeps the earlier birth date.
        assertEquals(before, login().getBorn_date());
    }

    @Test
    public void avatarUploadedAndStored() throws Exception {
        openProfile(true);
        update.findViewById(R.id.linearLayout_update_user_take).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(update).getNextStartedActivityForResult();
        assertEquals(ImgFileListActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker screen is never run; its OK result is supplied directly with chosenImage()'s
        // data.
        shadowOf(update).receiveResult(picker.intent, Activity.RESULT_OK, chosenImage());

        waitFor("the avatar on the server", () -> String.valueOf(serverUser("logo")).startsWith(ApiServer.IMAGE_BASE + "user/"));
        // The key is the logo URL without the server's image base; the stored logo must end in it,
        // whatever prefix the app puts before it.
        String key = ((String) serverUser("logo")).substring(ApiServer.IMAGE_BASE.length());
        waitFor("the avatar stored", () -> login().getLogo().endsWith("/" + key));
    }

    /**
     * A fresh user (email registration) for a test that saves, else a seeded one; then the side menu's avatar, the
     * personal center, its edit button.
     */
    private void openProfile(boolean fresh) throws Exception {
        // A fresh user keeps saved values out of the seeded account that other tests read.
        if (fresh) {
            registerByEmail();
        } else {
            logIn("13800000001", "123456");
        }
        guid = login().getUser_guid();

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pending start-up work is let to finish so the side menu is ready to be tapped.
        settle();
        shadowOf(Looper.getMainLooper()).idle();
        menu().findViewById(R.id.imageView_leftMenu_userlogo).performClick();
        // Robolectric records a started activity without launching it, so each next screen is
        // built by hand from the recorded intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalCenterActivity.class.getName(), next.getComponent().getClassName());
        center = Robolectric.buildActivity(PersonalCenterActivity.class, next).setup().get();
        center.findViewById(R.id.ib_personalcenter_right).performClick();
        next = shadowOf(center).getNextStartedActivity();
        assertEquals(UpdateUserInfoActivity.class.getName(), next.getComponent().getClassName());
        update = Robolectric.buildActivity(UpdateUserInfoActivity.class, next).setup().get();
    }

    /** The side menu as the user sees it (LeftMenuFragment's view). */
    private android.view.View menu() {
        // The side menu is found as the fragment tagged "Left"; its view is null until the
        // fragment has created it.
        return main.getSupportFragmentManager().findFragmentByTag("Left").getView();
    }

    private <T extends Activity> T pick(int row, Class<T> screen) {
        update.findViewById(row).performClick();
        // peek leaves the request queued, so giveBack can take it with
        // getNextStartedActivityForResult and answer it.
        Intent next = shadowOf(update).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Hands the finished screen's result back to the profile screen that asked for it. */
    private void giveBack(Activity child) {
        // The chooser must already have called finish; its result code and data go back to the
        // edit screen unchanged.
        assertTrue(child.isFinishing());
        ShadowActivity.IntentForResult asked = shadowOf(update).getNextStartedActivityForResult();
        shadowOf(update).receiveResult(asked.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Idling runs whatever the edit screen posted while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the middle of the wheel, moved down by this many ticks, held still and lifted. */
    private static void dragDown(View wheel, float ticks) {
        int[] at = new int[2];
        wheel.getLocationInWindow(at);
        // Coordinates are the wheel's center in window terms, which is why the events go to the
        // root view.
        float x = at[0] + wheel.getWidth() / 2, y = at[1] + wheel.getHeight() / 2;
        // A tick is 10 dp: at density 1.0, 11.7 ticks give Math.round(117.0) = 117 px below the
        // start.
        float to = y + Math.round(ticks * 10 * wheel.getResources().getDisplayMetrics().density);
        // The last move and the up share the end point, 500 ms apart, so the finger is held still
        // before lifting.
        float[] ys = {y, (y + to) / 2, to, to};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 500, actions[i], x, ys[i], 0);
            wheel.getRootView().dispatchTouchEvent(e);
            // Each event is recycled after dispatch because obtain takes it from a pool.
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LoginUserInfo login() {
        // Reads the latest stored login on each call, so it reflects saves made since the test
        // began.
        return LoginUserInfoManager.getInstance(RuntimeEnvironment.getApplication()).getLatestLogin();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A field of this test's user as the stand-in holds it. */
    private Object serverUser(String name) throws Exception {
        // ApiServer's static field store is read with a null target; its users map is keyed by
        // guid, and each user's fields are then read by name.
        Object store = field(ApiServer.class, null, "store");
        Object user = ((Map<?, ?>) field(store.getClass(), store, "users")).get(guid);
        return field(user.getClass(), user, name);
    }

    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void avatarUploadCutOffIsToldAndFreesTheScreen() throws Exception {
        openProfile(true);
        String before = login().getLogo();
        // Uploads are cut off before the image is chosen, and the test then expects the
        // network-error toast.
        cutOffUploads(update);
        update.findViewById(R.id.linearLayout_update_user_take).performClick();
        shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivityForResult().intent, Activity.RESULT_OK, chosenImage());

        waitFor("the failure told", () -> update.getString(R.string.Toast_network_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the latest popup window must be closed, leaving the screen usable
        // again.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(before, login().getLogo());
    }
}
