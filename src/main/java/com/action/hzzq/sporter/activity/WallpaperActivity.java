/*
 * Splash screen that chooses, on each start, between a one-time guide and a short logo pause
 * before opening MainActivity. onCreate first makes sure a login row exists. It then reads a
 * private preference flag. When the flag is set, the logo shows and a delayed Runnable on the
 * main-thread Handler calls openMain. When it is unset, showGuide builds pager pages from a string
 * array, and only the last page's button sets the flag and calls openMain. onDestroy removes the
 * pending Runnable, so leaving early does not open MainActivity later.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.SplashViewPagerAdapter;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：首次启动显示引导页，之后短暂停留后进入主界面
 */
public class WallpaperActivity extends BaseActivity {

    /**
     * The guide's click handler writes this same file and key pair that onCreate reads, so the two
     * must stay identical.
     */
    private static final String PREFS_NAME = "wallpaper";
    private static final String KEY_GUIDE_SHOWN = "guide_shown";
    /**
     * Time in milliseconds that returning users spend on the logo before openMain runs.
     */
    private static final long START_DELAY_MILLIS = 1500;

    private Activity activity;
    private ViewPager guidePager;
    private LinearLayout logoLayout;
    /**
     * Created while the activity is built on the main thread, so it posts to the main looper and
     * openMainRunnable runs on the UI thread.
     */
    private Handler handler = new Handler();

    private Runnable openMainRunnable = new Runnable() {
        @Override
        public void run() {
            openMain();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wallpaper);
        activity = this;
        guidePager = (ViewPager) findViewById(R.id.viewPager_wallpaper_guide);
        logoLayout = (LinearLayout) findViewById(R.id.linearLayout_wallpaper_logo);

        // The screens read the newest login row; a first start stores the guest row (empty user_guid).
        if (!LoginUserInfoManager.getInstance(activity).hasAnyLogin()) {
            // Checked on every start, so the guest row is written only while no login row is
            // present yet.
            LoginUserInfo guest = new LoginUserInfo("", "", "", "", "", "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "");
            LoginUserInfoManager.getInstance(activity).replace(guest);
        }

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // The default false means a first start, or one after app data was cleared, shows the
        // guide.
        if (prefs.getBoolean(KEY_GUIDE_SHOWN, false)) {
            logoLayout.setVisibility(View.VISIBLE);
            guidePager.setVisibility(View.GONE);
            // Only this path schedules openMainRunnable; the guide path reaches openMain solely
            // through the start button.
            handler.postDelayed(openMainRunnable, START_DELAY_MILLIS);
        } else {
            logoLayout.setVisibility(View.GONE);
            guidePager.setVisibility(View.VISIBLE);
            showGuide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending openMain if the user leaves during the 1500 ms pause; without it
        // MainActivity would still open after this screen is gone.
        handler.removeCallbacks(openMainRunnable);
    }

    private void showGuide() {
        String[] texts = getResources().getStringArray(R.array.WallpaperActivity_guide_texts);
        LayoutInflater inflater = getLayoutInflater();
        List<View> pages = new ArrayList<View>();
        // One page per string in the array, in array order.
        for (int i = 0; i < texts.length; i++) {
            View page = inflater.inflate(R.layout.item_wallpaper_guide, null);
            ((TextView) page.findViewById(R.id.textView_wallpaper_guide_text)).setText(texts[i]);
            Button startButton = (Button) page.findViewById(R.id.button_wallpaper_guide_start);
            // Only the last page shows the start button: with three strings, page index 2 gets it
            // and pages 0 and 1 hide it.
            if (i == texts.length - 1) {
                startButton.setVisibility(View.VISIBLE);
                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // commit writes synchronously before openMain finishes this activity, so
                        // the next start reads true and takes the logo path.
                        getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit()
                                .putBoolean(KEY_GUIDE_SHOWN, true).commit();
                        openMain();
                    }
                });
            } else {
                startButton.setVisibility(View.GONE);
            }
            pages.add(page);
        }
        guidePager.setAdapter(new SplashViewPagerAdapter(pages, activity));
    }

    /**
     * finish takes the splash off the back stack, so Back from MainActivity does not return here.
     */
    private void openMain() {
        startActivity(new Intent(activity, MainActivity.class));
        finish();
    }
}
