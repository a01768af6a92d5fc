/*
 * Full-width popup, as tall as its content, with its own enter and exit animation; it dims the
 * host activity's window to 0.7 alpha while shown. Only showAtLocation dims, and dismiss always
 * sets the alpha back to 1.0 before closing.
 */
package com.action.hzzq.sporter.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.action.hzzq.sporter.R;

public class SchedulePopupWindow extends PopupWindow {
    private Activity activity;

    public SchedulePopupWindow(View view, Activity activity) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.scheduleDialogPopupwindows);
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
        params.alpha = 0.7f;
        activity.getWindow().setAttributes(params);
        super.showAtLocation(parent, gravity, x, y);
    }
}
