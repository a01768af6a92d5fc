/*
 * Popup window that dims its host activity's window while it is shown: both show methods lower the
 * window alpha to 0.8 before showing, and dismiss sets it back to 1.0 before closing. The activity
 * is held for the popup's lifetime because dismiss needs its window again.
 */
package com.action.hzzq.sporter.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class DimPopupWindow extends PopupWindow {
    private Activity activity;

    /**
     * Sizes the popup to its content; the other constructor takes an explicit width and height, in
     * pixels or as layout constants.
     */
    public DimPopupWindow(View view, Activity activity) {
        super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
    }

    public DimPopupWindow(View view, Activity activity, int w, int h) {
        super(view, w, h);
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        // Alpha is set straight to 1.0, not to a value saved before showing.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        activity.getWindow().setAttributes(params);
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.8f;
        activity.getWindow().setAttributes(params);
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);  //设置弹出框与键盘的交互模式
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.8f;
        activity.getWindow().setAttributes(params);
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
