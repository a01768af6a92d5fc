// Stand-in for jfeinstein's SlidingFragmentActivity: a support FragmentActivity whose window holds a
// SlidingMenu, with setContentView() as the content above and setBehindContentView() as the menu behind.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
        attach();
    }

    public void setBehindContentView(int layoutResID) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
        attach();
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * Nothing here checks that both setContentView() and setBehindContentView() ran, unlike the
     * library, which throws IllegalStateException after onCreate when either is missing.
     */
    private void attach() {
        if (!attached) {
            attached = true;
            super.setContentView(slidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
