package com.action.hzzq.sporter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.WallpaperActivity;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: the app from its launcher to the home screen, against the API server's stand-in.
 * Prints the texts the home screen shows and saves a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        ViewPager guide = (ViewPager) wallpaper.findViewById(R.id.viewPager_wallpaper_guide);
        // Jumps straight to the last guide page with no scroll animation; the idle that follows
        // runs the posted work, so the pager's page views exist before they are searched.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager holds more than one page view as children, so only the start button that is
        // visible gets clicked.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View button = guide.getChildAt(i).findViewById(R.id.button_wallpaper_guide_start);
            if (button.getVisibility() == View.VISIBLE) button.performClick();
        }
        Intent next = shadowOf(wallpaper).getNextStartedActivity();
        // Built from the intent the guide fired, so MainActivity gets whatever extras the guide
        // put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ListView banner = ((PullToRefreshListView) main.findViewById(R.id.pullToRefreshListView_fra_main_banner))
                .getRefreshableView();
        waitFor("the home banner", () -> banner.getAdapter() != null && banner.getAdapter().getCount() > 0);
        // Runs any work the banner reply posted after the condition first held, so the printout
        // and the picture show the settled screen.
        shadowOf(Looper.getMainLooper()).idle();

        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + " shows:");
        printTexts(screen);
        // No real window lays out the decor view, so it is measured and laid out to exactly
        // 480x800 here, matching the bitmap it is drawn into.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // A relative path, resolved against the JVM's working directory; the target directory must
        // already exist or the stream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk: a view that is not VISIBLE (INVISIBLE or GONE) is skipped along with its
     * whole subtree, and each TextView, buttons included, prints its text indented by two spaces
     * when that text is non-empty.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
