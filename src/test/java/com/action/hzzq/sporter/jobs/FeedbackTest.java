/*
 * Sends feedback from the settings screen and checks it against the server's stored rows. The rows
 * are read by reflection from ApiServer's static store field and its feedbacks list. A successful
 * send finishes the screen with a success toast and stores a row whose first element is the
 * sender's guid. An empty send is refused with a toast, the screen stays open and the row count is
 * unchanged.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.FeedbackActivity;
import com.action.hzzq.sporter.activity.SettingsActivity;
import com.action.hzzq.sporter.greendao.LoginUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import apiserver.ApiServer;

/** Feedback, from the settings screen. */
public class FeedbackTest extends AppTestBase {

    @Test
    public void feedbackReachesTheServer() throws Exception {
        LoginUserInfo me = logIn("13800000001", "123456");
        FeedbackActivity feedback = openFeedback();
        // The nanoTime suffix makes the text unique, so the matching row is this send's even when
        // earlier tests stored feedback.
        String text = "比赛日历希望能按周显示 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.editText_feedback_content)).setText(text);
        feedback.findViewById(R.id.button_feedback_ok).performClick();
        waitFor("the reply", feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        String[] stored = null;
        // If several rows match, the last one wins.
        for (String[] f : feedbacks()) if (f[1].equals(text)) stored = f;
        assertTrue(stored != null);
        assertEquals(me.getUser_guid(), stored[0]);
    }

    @Test
    public void emptyFeedbackRefusedOnTheScreen() throws Exception {
        logIn("13800000001", "123456");
        FeedbackActivity feedback = openFeedback();
        // The count is taken before the click so that any row added by the refused send would show
        // as a difference.
        int before = feedbacks().size();
        feedback.findViewById(R.id.button_feedback_ok).performClick();
        assertEquals("帖子内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(before, feedbacks().size());
    }

    /**
     * Opens feedback through the settings row and checks that the row starts FeedbackActivity.
     */
    private static FeedbackActivity openFeedback() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.relativeLayout_setting_feedback).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
    }

    /** The stand-in's feedback store: {user_guid, content, type, time} rows. */
    @SuppressWarnings("unchecked")
    private static List<String[]> feedbacks() throws Exception {
        // Reads the private static store and then its feedbacks field, returning the list object
        // itself, so each call sees the rows stored by then.
        Field storeField = ApiServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(null);
        Field rows = store.getClass().getDeclaredField("feedbacks");
        rows.setAccessible(true);
        return (List<String[]>) rows.get(store);
    }
}
