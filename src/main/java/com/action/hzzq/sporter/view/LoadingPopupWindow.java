/*
 * Full-screen popup that shows an animated loading image and can dim the host activity while it is
 * up. Both constructors look up the background, content and image views in the given layout and
 * start the animation through a Fresco controller; they differ only in whether the popup takes
 * focus. showAtLocation dims the activity window to 0.7 alpha after showing and dismiss restores
 * 1.0, each only while dimEnabled is true.
 */
package com.action.hzzq.sporter.view;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.AppConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class LoadingPopupWindow extends PopupWindow {
    /**
     * showAtLocation and dismiss each read this flag on their own, so changing it between them
     * leaves the window dimmed, or resets a window that was never dimmed.
     */
    private boolean dimEnabled = true;
    private View anchorView;
    private Activity activity;

    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private SimpleDraweeView loadingImage;

    public LoadingPopupWindow(View view, Activity activity) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.LoadingPopupAnimation);
        setFocusable(true);
        // These ids must exist in the layout passed in, because the setters below use the found
        // views without checks.
        rootLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_waitting_backgroud);
        contentLayout = (LinearLayout) view.findViewById(R.id.linearLayout_waitting_backgroud);
        loadingImage = (SimpleDraweeView) view.findViewById(R.id.imageView_loading);
        // The URI is the app's resource prefix followed by the numeric drawable id; auto-play
        // starts the animation once the image loads.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.loading_animation))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build();
        loadingImage.setController(controller);
        anchorView = view;
        this.activity = activity;
    }

    /**
     * Same setup as the two-argument constructor, except that the caller chooses focusability
     * instead of it always being true.
     */
    public LoadingPopupWindow(View view, Activity activity, boolean focus) {
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.LoadingPopupAnimation);
        setFocusable(focus);
        rootLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_waitting_backgroud);
        contentLayout = (LinearLayout) view.findViewById(R.id.linearLayout_waitting_backgroud);
        loadingImage = (SimpleDraweeView) view.findViewById(R.id.imageView_loading);
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(AppConstants.RES_URL_PREFIX + R.drawable.loading_animation))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .build();
        loadingImage.setController(controller);
        anchorView = view;
        this.activity = activity;
    }

    public void setDimEnabled(boolean enabled) {
        this.dimEnabled = enabled;
    }

    public void setBackgroundRes(int res) {
        this.rootLayout.setBackgroundResource(res);
    }

    public void setContentVisibility(int vis) {
        contentLayout.setVisibility(vis);
    }

    @Override
    public void dismiss() {
        if (dimEnabled) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 1.0f;
            activity.getWindow().setAttributes(params);
        }
        super.dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Only this show method dims; showing through showAsDropDown leaves the alpha unchanged,
        // while dismiss still sets it to 1.0.
        super.showAtLocation(parent, gravity, x, y);
        if (dimEnabled) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 0.7f;
            activity.getWindow().setAttributes(params);
        }
    }
}
