/*
 * Checks the app's version check against the version the server offers, set through the
 * apiserver.version and apiserver.version_code system properties. When the offered code is above
 * BuildConfig.VERSION_CODE, home shows an update popup. Accepting it leads through the update
 * screen's download question to an install intent for the downloaded file. With the properties
 * unset, home shows no popup and the settings version row reports the app current. The @After
 * clears both properties so a raised offer does not reach later tests.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.BuildConfig;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.SettingsActivity;
import com.action.hzzq.sporter.activity.UpdateAppActivity;
import com.action.hzzq.sporter.manager.CacheManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The new-version check at start and the update screen, against the stand-in's offered version. */
public class AppUpdateTest extends AppTestBase {

    @After
    public void offerTheAppsOwnVersionAgain() {
        System.clearProperty("apiserver.version");
        System.clearProperty("apiserver.version_code");
    }

    @Test
    public void newerVersionOfferedAtStartDownloadedAndInstalled() throws Exception {
        System.setProperty("apiserver.version", "9.9.9");
        // VERSION_CODE + 1 makes the offered code exceed the installed build's.
        System.setProperty("apiserver.version_code", String.valueOf(BuildConfig.VERSION_CODE + 1));
        logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // latestPopup may be null until home shows one, so both the null check and isShowing are
        // polled.
        waitFor("the update offer", () -> latestPopup() != null && latestPopup().isShowing());
        TextView content = (TextView) latestPopup().getContentView().findViewById(R.id.textView_popupdateapp_content);
        // The popup text is the offered version name, a newline, then the change text.
        assertEquals("新版本 9.9.9\n修复已知问题，提升稳定性", content.getText().toString());

        latestPopup().getContentView().findViewById(R.id.button_popupdateapp_ok).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateAppActivity.class.getName(), next.getComponent().getClassName());
        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class, next).setup().get();
        waitFor("the download question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's handler run on the main looper before polling for the install
        // intent.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity removes the intent it returns, so the lambda stores it in this
        // one-slot array, a local the lambda can write through while staying effectively final.
        Intent[] install = new Intent[1];
        waitFor("the install request", () -> (install[0] = shadowOf(update).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(install[0].getData().getPath());
        // The download lands in SporterManDownFile under external storage, and its bytes are the
        // offered file's content.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "SporterManDownFile"), apk.getParentFile());
        assertEquals("sporter 9.9.9", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertEquals("下载完成", ((TextView) update.findViewById(R.id.textview_checkupdata_loading)).getText().toString());
    }

    @Test
    public void sameVersionOffersNothing() throws Exception {
        logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the cache holds a version entry for an empty user, so the absent popup means
        // the reply came back, not that it has yet to arrive.
        waitFor("home's version check", () -> CacheManager.getInstance(main).existsByUserAndActionCode("", "version"));
        assertTrue(latestPopup() == null || !latestPopup().isShowing());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.relativeLayout_setting_version).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(UpdateAppActivity.class.getName(), next.getComponent().getClassName());
        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class, next).setup().get();
        TextView status = (TextView) update.findViewById(R.id.textview_checkupdata_loading);
        waitFor("the version reply", () -> "当前已是最新版本".equals(status.getText().toString()));
        // A current version raises no download question.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
    }

    /**
     * Returns the newest popup the application has shown, or null if none.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
