package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.common.ApiConstants;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import apiserver.ApiServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Steps the post screens' tests share: another client's API calls, the device's images, moving between screens. */
abstract class PostScreens extends AppTestBase {

    /** What another client of the API server sends (setup that is not the job under test); the reply envelope. */
    static JsonObject api(String file, String... kv) throws Exception {
        JsonObject body = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) body.addProperty(kv[i], kv[i + 1]);
        HttpURLConnection c = (HttpURLConnection) new URL(ApiConstants.API_BASE_URL + "/" + file + ".php").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    static String data(JsonObject reply, String key) {
        return reply.getAsJsonObject("message").getAsJsonArray("data").get(0).getAsJsonObject().get(key).getAsString();
    }

    static String newTeam(String creatorGuid, String name) throws Exception {
        return data(api("team", "actioncode", "team_create", "user_guid", creatorGuid, "team_name", name), "team_id");
    }

    static String newPost(String authorGuid, String teamId, String content) throws Exception {
        return data(api("forum", "actioncode", "forum_new", "user_guid", authorGuid, "forum_type", "team",
                "team_id", teamId, "forum_content", content, "forum_imgs", ""), "forum_id");
    }

    /** Puts count images in the device's folder DCIM/<folder> and adds them to MediaStore; their paths, newest first. */
    static List<String> fillMediaStore(String folder, int count) throws Exception {
        List<String> paths = new ArrayList<>();
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < count; i++) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.nanoTime() + ".png");
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + folder + "/");
            Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, new Color(0x1e88e5).getRGB());
            try (OutputStream out = media.openOutputStream(uri)) {
                ImageIO.write(img, "png", out);
            }
            try (Cursor c = media.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                paths.add(0, c.getString(0));
            }
        }
        return paths;
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Lets the app's requests in flight get their replies, then closes the screens a test opened, so that
     * neither outlives the test (Volley holds back a request to a URL while an earlier one to it is unanswered).
     */
    @After
    public void closeScreens() throws Exception {
        settle();
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished and gone
            }
        }
    }

    /** A screen brought up with intent (null: its plain launch). */
    <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c;
    }

    /** The screen that from started last (checked by class), brought up with its intent. */
    <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).peekNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        return open(screen, parceled(started));
    }

    /** Hands the result that child finished with back to the parent that started it for a result. */
    static void returnResult(Activity parent, Activity child) {
        ShadowActivity c = shadowOf(child);
        assertEquals(true, child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), parceled(c.getResultIntent()));
    }

    /** The intent as the other side gets it: through a Parcel, as the system passes it between screens. */
    static Intent parceled(Intent intent) {
        if (intent == null) return null;
        Parcel p = Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }

    /** A tap on the row at position, as the list shows it. */
    static void clickItem(AdapterView<?> list, int position) {
        idle();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The rows of the list's own adapter (without header and footer views). */
    static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row view the list shows at position (laid out). */
    static View row(ListView list, int position) {
        idle();
        list.setSelection(position);
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getPositionForView(list.getChildAt(i)) == position) return list.getChildAt(i);
        }
        throw new AssertionError("row " + position + " is not shown");
    }

    /**
     * Without a network, opens a list screen over the rows it cached (open returns its list, scrolled near its
     * end) and waits for the first page's failure to be told; then drags the list up to its end, where the
     * next page must be tried and its failure told too.
     */
    static void loadMoreOffline(Callable<ListView> open) throws Exception {
        ApiServer.stop();
        int told = ShadowToast.shownToastCount();
        ListView list = open.call();
        waitFor("the first page's failure", () -> ShadowToast.shownToastCount() > told);
        int failures = ShadowToast.shownToastCount();
        drag(list, -300);
        waitFor("the next page tried", () -> ShadowToast.shownToastCount() > failures);
    }

    /** A finger dragged dy pixels over the view (down, moves, up). */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = dy > 0 ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }

    /** Answers the latest 是/否 dialog with 是. */
    static void confirm() {
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
