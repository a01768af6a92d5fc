package com.action.hzzq.sporter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import android.widget.EditText;

import com.action.hzzq.sporter.activity.EmailRegisterActivity;
import com.action.hzzq.sporter.activity.LoginActivity;
import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.android.volley.RequestQueue;
import com.qiniu.android.http.ProxyConfiguration;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import apiserver.ApiServer;

/** Starts a fresh API server's stand-in for each test, points the JVM's proxy at it, and waits for replies. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public abstract class AppTestBase {

    @Before
    public void startServer() {
        ApiServer.stop();
        int port = ApiServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Each test gets the fresh database Robolectric gives it, not the one that the application's and the
     * managers' statics hold from the last test.
     */
    @Before
    public void forgetDatabase() throws Exception {
        for (String name : new String[] {"daoMaster", "daoSession"}) {
            Field f = BaseApplication.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        File managers = new File(LoginUserInfoManager.class.getResource("LoginUserInfoManager.class").toURI()).getParentFile();
        for (String file : managers.list()) {
            if (!file.endsWith("Manager.class")) continue;
            Field f = Class.forName("com.action.hzzq.sporter.manager." + file.replace(".class", ""))
                    .getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Each test gets its own LocalBroadcastManager, without the receivers of the last test's screens. */
    @Before
    public void forgetLocalBroadcasts() throws Exception {
        Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Starts from a new request queue, so that no reply left over from another test holds requests back, and
     * the last test's requests are cancelled, so that a reply still on its way is not delivered to this test.
     */
    @Before
    public void newRequestQueue() throws Exception {
        Field queue = RequestManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        RequestQueue old = (RequestQueue) queue.get(null);
        if (old != null) {
            old.cancelAll(request -> true);
            old.stop();
        }
        for (String name : new String[] {"requestQueue", "instance"}) {
            Field f = RequestManager.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /**
     * Waits until every request sent has had its reply delivered, as a user waits for a screen to load
     * before moving on: Volley holds back later requests to the same URL until the earlier one is delivered.
     */
    protected static void settle() throws Exception {
        Field queue = RequestManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        if (queue.get(null) == null) return;
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        final Set<?> requests = (Set<?>) current.get(queue.get(null));
        waitFor("the replies", () -> {
            synchronized (requests) {
                return requests.isEmpty();
            }
        });
    }

    /** Logs in through the app's own login screen, as a user does, and waits until the login is stored. */
    protected static LoginUserInfo logIn(String phone, String password) throws Exception {
        settle();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_login_account)).setText(phone);
        ((EditText) login.findViewById(R.id.editText_login_password)).setText(password);
        login.findViewById(R.id.button_login_enter).performClick();
        final LoginUserInfoManager logins = LoginUserInfoManager.getInstance(login);
        waitFor("the login", () -> logins.getLatestLogin() != null
                && !logins.getLatestLogin().getUser_guid().isEmpty() && login.isFinishing());
        return logins.getLatestLogin();
    }

    /** Signs a new user up by e-mail through the app's register screen, leaves him logged in and returns the e-mail. */
    protected static String registerByEmail() throws Exception {
        String email = "u" + System.nanoTime() + "@mail.example";
        EmailRegisterActivity reg = Robolectric.buildActivity(EmailRegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.editText_email_register_user_email)).setText(email);
        ((EditText) reg.findViewById(R.id.editText_email_register_password)).setText("123456");
        reg.findViewById(R.id.button_email_register_enter).performClick();
        LoginUserInfoManager logins = LoginUserInfoManager.getInstance(reg);
        waitFor("the registration", () -> logins.getLatestLogin() != null && logins.getLatestLogin().getUser_attack() != null);
        return email;
    }

    /** What the image picker hands back when the user chooses one picture: a new PNG file. */
    protected static Intent chosenImage() throws Exception {
        File png = File.createTempFile("picked", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        ArrayList<String> files = new ArrayList<>();
        files.add(png.getAbsolutePath());
        return new Intent().putStringArrayListExtra("files", files);
    }

    /** Points the screen's upload manager at a closed port, so that its image uploads fail as when the network is cut off. */
    protected static void cutOffUploads(Object screen) throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        Field manager = screen.getClass().getDeclaredField("uploadManager");
        manager.setAccessible(true);
        manager.set(screen, new UploadManager(new Configuration.Builder()
                .proxy(new ProxyConfiguration("127.0.0.1", closed)).build()));
    }

    /** Runs the main looper until the condition holds (a Volley reply is delivered there), or fails. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
