package com.action.hzzq.sporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.WallpaperActivity;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void launcherGuidesToHomeWithBannerFromServer() throws Exception {
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        ViewPager guide = (ViewPager) wallpaper.findViewById(R.id.viewPager_wallpaper_guide);
        int last = guide.getAdapter().getCount() - 1;
        // Going to the last page with no animation and then idling the main looper makes the pager
        // create that page before its button is looked up.
        guide.setCurrentItem(last, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Several page views are children of the pager; only the one whose start button is visible
        // is clicked.
        for (int i = 0; i < guide.getChildCount(); i++) {
            android.view.View start = guide.getChildAt(i).findViewById(R.id.button_wallpaper_guide_start);
            if (start.getVisibility() == android.view.View.VISIBLE) start.performClick();
        }

        // Robolectric records started activities instead of launching them, so the next screen is
        // built by hand from this intent.
        Intent next = shadowOf(wallpaper).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ListView banner = ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_fra_main_banner))
                .getRefreshableView();
        // Volley delivers the banner reply on the main looper, which waitFor keeps idling for up
        // to 20 seconds.
        waitFor("the home banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
        assertTrue(banner.getAdapter().getCount() > 0);
    }
}
