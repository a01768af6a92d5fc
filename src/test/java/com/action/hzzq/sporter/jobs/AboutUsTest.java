/*
 * Reaches the about-us screen as a guest through the side menu and checks its version text against
 * the build's version name.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.BuildConfig;
import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.WallpaperActivity;
import com.action.hzzq.sporter.fragment.AboutUsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** About us, the side menu's fourth entry, open to guests too. */
public class AboutUsTest extends AppTestBase {

    @Test
    public void guestOpensAboutUsFromTheSideMenuAndSeesTheVersion() throws Exception {
        Robolectric.buildActivity(WallpaperActivity.class).setup(); // first start: a guest, no login
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the reply to every request MainActivity sent on start before the menu is
        // opened.
        settle();
        LoginTest.openMenuItem(main, 3);

        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof AboutUsFragment);
        // The screen shows the version name with a leading V, so 1.0 shows as V1.0.
        assertEquals("V" + BuildConfig.VERSION_NAME,
                ((TextView) shown.getView().findViewById(R.id.textView_main_fragment_abourtus_version)).getText().toString());
    }
}
