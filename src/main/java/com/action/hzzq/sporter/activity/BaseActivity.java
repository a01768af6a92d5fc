/*
 * Holds the helpers shared by the app's activities: hiding the soft keyboard, creating the app's
 * storage and logs directories, choosing an error toast from network state and error code, a fade
 * transition, and a network check. It also reports each resume and pause to the Baidu StatService
 * statistics library.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.AppConstants;
import com.baidu.mobstat.StatService;

import java.io.File;

public class BaseActivity extends FragmentActivity {

    // 当前的activity
    private Activity activityContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the generic JSON error toast can use this activity as its Context.
        activityContext = this;
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyboard() {

        // peekDecorView returns null if the window's decor view does not exist yet. In that case
        // the token of the currently focused view is used instead.
        View view = this.getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 创建应用程序的目录
     */
    public void createAppDirectories() {
        // mkdirs also creates any missing parent directories. The logs directory is created inside
        // the root directory.
        File appRoot = new File(AppConstants.SPORTER_MAN_DIR);
        if (!appRoot.exists()) {
            appRoot.mkdirs();
        }

        // log日志目录
        File log = new File(AppConstants.SPORTER_MAN_DIR + "/logs");
        if (!log.exists()) {
            log.mkdirs();
        }
    }

    /**
     * With no network, the network toast wins whatever the code is. An empty code shows the
     * generic JSON error, and any other code shows the server's message. error_code must not be
     * null, since equals is called on it.
     */
    public void showErrorMessage(String error_code, String error_string) {
        if (!isNetworkConnected()) {
            Toast.makeText(this, R.string.Toast_network_error,
                    Toast.LENGTH_LONG).show();
        } else {
            if (error_code.equals("")) {
                Toast.makeText(activityContext,
                        getString(R.string.Toast_json_error), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(this, error_string, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void afterStartActivity() {
        // Meant to be called right after starting an activity so the switch uses a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as not connected.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isAvailable();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with StatService.onPause below so each visible period of the activity is
        // recorded.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

}
