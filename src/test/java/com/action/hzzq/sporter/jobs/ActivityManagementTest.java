package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.ActionDetailsActivity;
import com.action.hzzq.sporter.activity.ActionManagementActivity;
import com.action.hzzq.sporter.activity.EditActionActivity;
import com.action.hzzq.sporter.activity.HotEventsActivity;
import com.action.hzzq.sporter.activity.PublishActionSelectAddressActivity;
import com.action.hzzq.sporter.fragment.ActionPagerMessageFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

public class ActivityManagementTest extends ActivityScreens {

    /** The screen the given one started last (with startActivity), built. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The management screen of an activity page, opened from its summary tab. */
    private static ActionManagementActivity manage(ActionDetailsActivity page) {
        page.findViewById(R.id.button_actionpager_message_management).performClick();
        return next(page, ActionManagementActivity.class);
    }

    private static EditActionActivity edit(ActionDetailsActivity page) {
        ActionManagementActivity management = manage(page);
        management.findViewById(R.id.linearlayout_managment_action_modifydetail).performClick();
        return next(management, EditActionActivity.class);
    }

    private static void setAddress(EditActionActivity edit, String city, String address) {
        edit.findViewById(R.id.editText_publishaction_address).performClick();
        PublishActionSelectAddressActivity screen = (PublishActionSelectAddressActivity) subScreen(edit);
        ((EditText) screen.findViewById(R.id.editText_publishselectaddress_city)).setText(city);
        ((EditText) screen.findViewById(R.id.editText_publishselectaddress_address)).setText(address);
        screen.findViewById(R.id.ib_publishselectaddress_right).performClick();
        returnTo(edit, screen);
    }

    private static void setText(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Bundle summaryArguments(ActionDetailsActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ActionPagerMessageFragment) return f.getArguments();
        }
        throw new AssertionError("no summary tab");
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editChangesThePageAndKeepsTheNature() throws Exception {
        logIn("13800000000", "123456");
        ActionDetailsActivity page = publish("编辑前的赛", false);
        EditActionActivity edit = edit(page);
        setText(edit, R.id.editText_publishaction_name, "编辑后的赛");
        setAddress(edit, "杭州", "黄龙体育中心");
        setText(edit, R.id.editText_publishaction_age_min, "20");
        setText(edit, R.id.editText_publishaction_age_max, "30");
        edit.findViewById(R.id.button_launchactivity_send).performClick();
        waitFor("the edit", edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        waitFor("the refreshed page", () -> "编辑后的赛".equals(text(page, R.id.textView_actiondetails_title)));
        assertEquals("杭州 黄龙体育中心", text(page, R.id.textView_actionpager_message_address));
        assertEquals("1", summaryArguments(page).getString("match_type"));
        assertEquals("20", summaryArguments(page).getString("min_age"));
    }

    @Test
    public void editWithANewLogoKeepsATeamActivityATeamOne() throws Exception {
        logIn("13800000000", "123456");
        ActionDetailsActivity page = publish("换标志的赛", true);
        String oldLogo = summaryArguments(page).getString("activity_logo");
        EditActionActivity edit = edit(page);
        File logo = File.createTempFile("logo", ".png");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", logo);
        edit.findViewById(R.id.imageView_publishaction_selectimage).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        ArrayList<String> files = new ArrayList<>();
        files.add(logo.getAbsolutePath());
        shadowOf(edit).receiveResult(picker, 0, new Intent().putStringArrayListExtra("files", files));
        edit.findViewById(R.id.button_launchactivity_send).performClick();
        waitFor("the edit", edit::isFinishing);

        waitFor("the refreshed page", () -> !oldLogo.equals(summaryArguments(page).getString("activity_logo")));
        assertTrue(summaryArguments(page).getString("activity_logo").contains("activity/"));
        assertEquals("2", summaryArguments(page).getString("match_type"));
    }

    @Test
    public void editRefusesMissingNameCityAddressAndBadAges() throws Exception {
        logIn("13800000000", "123456");
        EditActionActivity edit = edit(publish("检查用的赛", false));
        android.view.View send = edit.findViewById(R.id.button_launchactivity_send);
        setText(edit, R.id.editText_publishaction_name, "");
        send.performClick();
        assertEquals("请填写活动名称", ShadowToast.getTextOfLatestToast());

        setText(edit, R.id.editText_publishaction_name, "检查用的赛");
        setAddress(edit, "", "西湖体育馆");
        send.performClick();
        assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());

        setAddress(edit, "杭州", "");
        send.performClick();
        assertEquals("请选择地点", ShadowToast.getTextOfLatestToast());

        setAddress(edit, "杭州", "西湖体育馆");
        setText(edit, R.id.editText_publishaction_age_min, "20");
        setText(edit, R.id.editText_publishaction_age_max, "");
        send.performClick();
        assertEquals("年龄要求信息填写不完整", ShadowToast.getTextOfLatestToast());

        setText(edit, R.id.editText_publishaction_age_max, "10");
        send.performClick();
        assertEquals("年龄要求区间有误", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void dissolveClosesThePageAndTheListsDropIt() throws Exception {
        logIn("13800000000", "123456");
        ActionDetailsActivity page = publish("将解散的赛", false);
        assertTrue(listNames(HotEventsActivity.class, R.id.pullToRefreshListView_hotevents_list).contains("将解散的赛"));
        ActionManagementActivity management = manage(page);
        management.findViewById(R.id.linearlayout_managment_action_dissolution).performClick();
        confirm();
        waitFor("the dissolution", management::isFinishing);
        assertEquals("赛事已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertFalse(listNames(HotEventsActivity.class, R.id.pullToRefreshListView_hotevents_list).contains("将解散的赛"));
    }
}
