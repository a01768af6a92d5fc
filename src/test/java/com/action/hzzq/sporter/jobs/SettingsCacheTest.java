/*
 * Robolectric tests of the settings screen's clear-cache row: each test writes 1 KB files under
 * the emulated external storage, reaches the settings screen through the side menu of the main
 * screen, taps the row and checks the toast and which files are left. The success toast reports
 * the total size of what was deleted in kilobytes, and a further tap with nothing to delete shows
 * the no-cache toast. The tests cover a cache spread over several folders, one folder missing, and
 * a default locale that writes decimals with a comma. openSettings does the login and navigation,
 * and file creates each 1 KB file.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/** Settings, from the side menu: clearing the cached files. */
public class SettingsCacheTest extends AppTestBase {

    /**
     * Five files of 1024 bytes each are written before the tap: four are expected to go and one to
     * stay.
     */
    @Test
    public void clearCacheDeletesCachedFilesAndSaysHowMuchThenThatThereIsNone() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File image = file(root, "SporterMan/shot.png");
        File kept = file(root, "SporterMan/notes.txt");
        File apk = file(root, "SporterManDownFile/SporterMan(20160101).apk");
        File log = file(root, "SporterMan/logs/crash.log");
        File bitmap = file(root, "SporterMan_BitmapCache/a1b2c3");

        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.relativeLayout_setting_clear).performClick();
        // The four deleted files add up to 4 × 1024 = 4096 bytes, shown as 4.0kb; notes.txt sits
        // in the same folder as shot.png but neither goes nor counts, so the row does not empty
        // that whole folder.
        assertEquals("清除缓存成功！（4.0kb）", ShadowToast.getTextOfLatestToast());
        for (File gone : new File[]{image, apk, log, bitmap}) assertFalse(gone.getPath(), gone.exists());
        assertTrue(kept.exists());

        // With the four files gone and the kept .txt not counted, a second tap finds nothing and
        // shows the no-cache toast instead of a 0.0kb success.
        settings.findViewById(R.id.relativeLayout_setting_clear).performClick();
        assertEquals("暂无缓存！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCacheRemovesALoneDownloadAndALoneLog() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File apk = file(root, "SporterManDownFile/SporterMan(20160101).apk");
        SettingsActivity settings = openSettings();
        // The SporterMan folder is never created here, so clearing has to cope with one of its
        // folders being absent.
        assertFalse(new File(root, "SporterMan").exists());
        settings.findViewById(R.id.relativeLayout_setting_clear).performClick();
        // Only the 1024-byte apk is deleted, giving 1.0kb.
        assertEquals("清除缓存成功！（1.0kb）", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());

        // File.delete on a directory succeeds only when it is empty, so this also proves the apk's
        // folder holds nothing else; removing it leaves the next round with a log but no download
        // folder.
        assertTrue(apk.getParentFile().delete());
        File log = file(root, "SporterMan/logs/crash.log");
        settings.findViewById(R.id.relativeLayout_setting_clear).performClick();
        // The reverse case of the first round: only the 1024-byte log under SporterMan/logs is
        // there to delete, again 1.0kb.
        assertEquals("清除缓存成功！（1.0kb）", ShadowToast.getTextOfLatestToast());
        assertFalse(log.exists());
    }

    /**
     * Logs in, lets the main screen and its looper settle so the left drawer fragment has a view,
     * taps its settings entry and builds the settings screen from the very intent the main screen
     * started.
     */
    private SettingsActivity openSettings() throws Exception {
        logIn("13800000001", "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // Runs whatever is still queued on the main looper, so the fragment tagged "Left" exists
        // with a view before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag("Left").getView()
                .findViewById(R.id.linearLayout_navigationDrawerFragment_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    /** A 1 KB file at path under root. */
    private static File file(File root, String path) throws Exception {
        // mkdirs creates any missing folders on the path; an existing file is overwritten, so each
        // call leaves exactly 1024 zero bytes.
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1024]);
        }
        return f;
    }

    /**
     * In a German locale a number such as 1.0 is written 1,0; the expected toast keeps the dot, so
     * the size text must not follow the default locale.
     */
    @Test
    public void clearCacheSaysHowMuchWhereNumbersHaveADecimalComma() throws Exception {
        File apk = file(Environment.getExternalStorageDirectory(), "SporterManDownFile/SporterMan(20160101).apk");
        SettingsActivity settings = openSettings();
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            settings.findViewById(R.id.relativeLayout_setting_clear).performClick();
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("清除缓存成功！（1.0kb）", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
    }
}
