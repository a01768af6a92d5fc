/*
 * Full-width popup, as tall as its content, with its own animation style; showAtLocation dims the
 * host activity's window to 0.5 alpha before showing, and dismiss sets it back to 1.0.
 */
package com.action.hzzq.sporter.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.action.hzzq.sporter.R;

public class UpdatePopupWindow extends PopupWindow {
    private Activity activity;

    public UpdatePopupWindow(View view, Activity activity) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setAnimationStyle(R.style.UpdatePopupWindows);
        this.activity = activity;
    }

    @Override
    public void dismiss() {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        activity.getWindow().setAttributes(params);
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // 0.5 gives a darker dim than the 0.7 and 0.8 used by the other popups in this package.
        params.alpha = 0.5f;
        activity.getWindow().setAttributes(params);
        super.showAtLocation(parent, gravity, x, y);
    }
}
