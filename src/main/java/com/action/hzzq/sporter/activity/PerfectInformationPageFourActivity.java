/*
 * Lets the user choose height and weight on two tune wheels and saves them to the profile. The
 * starting values and the cartoon picture depend on the sex stored in the cached login record.
 * Each wheel's listener rewrites the matching String field and its label, so heightValue and
 * weightValue hold whatever the wheels last reported. On confirm, submitInfo writes both values
 * into the cached LoginUserInfo, persists it locally, and posts the whole profile with a token
 * derived from the timestamp. The response listeners close the loading popup, then either finish
 * the screen or show the error.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.HorizontalTuneWheel;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.VerticalTuneWheel;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PerfectInformationPageFourActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private ImageView logoView;
    private TextView heightText;
    private TextView weightText;
    private VerticalTuneWheel heightWheel;
    private HorizontalTuneWheel weightWheel;
    private Button enterButton;

    /**
     * Step value passed to both wheels along with their start value.
     */
    private static final int WHEEL_STEP = 10;

    /**
     * Kept as strings because they are shown in the labels and sent as request parameters
     * unchanged; they are parsed to int only to seed the wheels.
     */
    private String heightValue;
    private String weightValue;

    private Activity activity;
    private LoginUserInfo userInfo;

    private LoadingPopupWindow waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_perfect_information_page_four);
        this.activity = this;
        // The whole screen reads and edits this one record. It must be loaded before initViews,
        // which reads its sex.
        userInfo = LoginUserInfoManager.getInstance(this.activity).getLatestLogin();
        initViews();
        initWaitDialog();
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_perfectinformationpagefour_left);
        rightLayout = (LinearLayout) findViewById(R.id.ib_perfectinformationpagefour_right);
        logoView = (ImageView) findViewById(R.id.imageView_perfectinformationpagefour_logo);
        heightText = (TextView) findViewById(R.id.textView_perfectinformationpagefour_hight);
        weightText = (TextView) findViewById(R.id.textView_perfectinformationpagefour_weight);
        heightWheel = (VerticalTuneWheel) findViewById(R.id.wheel_perfectinformationpagefour_height);
        weightWheel = (HorizontalTuneWheel) findViewById(R.id.wheel_perfectinformationpagefour_weight);
        enterButton = (Button) findViewById(R.id.button_perfectinformationpagefour_enter);
        // Sex "1" gets the male picture and starts at 170 and 60. Every other value falls to the
        // female branch, which starts at 160 and 50.
        if (userInfo.getSex().equals("1")) {
            logoView.setImageResource(R.drawable.cartoon_male);
            heightValue = "170";
            weightValue = "60";
        } else {
            logoView.setImageResource(R.drawable.cartoon_female);
            heightValue = "160";
            weightValue = "50";
        }
        weightText.setText(weightValue);
        heightText.setText(heightValue);
        // The wheels take ints, so the default strings are parsed here. They are literal digit
        // strings, so parseInt cannot fail on them. The two wheel classes use different setup
        // methods.
        weightWheel.initWheel(Integer.parseInt(weightValue), WHEEL_STEP);
        heightWheel.setValueAndMode(Integer.parseInt(heightValue), WHEEL_STEP);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        enterButton.setOnClickListener(this);

        heightWheel.setValueChangeListener(new VerticalTuneWheel.ValueChangeListener() {
            @Override
            public void onValueChanged(float value) {
                // The value argument is ignored and the wheel is read again. The cast truncates,
                // so 172.8 becomes "172".
                heightValue = Integer.toString((int) heightWheel.getValue());
                heightText.setText(heightValue);
            }
        });

        weightWheel.setValueChangeListener(new HorizontalTuneWheel.ValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // Weight is truncated the same way, so 59.6 becomes "59".
                weightValue = Integer.toString((int) weightWheel.getValue());
                weightText.setText(weightValue);
            }
        });

    }

    /**
     * The popup is built once and reused on every submit. submitInfo anchors it to the enter
     * button.
     */
    private void initWaitDialog() {
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        waitDialog = new LoadingPopupWindow(inflate, this.activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left and right buttons both close the screen without saving anything.
            case R.id.ib_perfectinformationpagefour_left:
                finish();
                break;
            case R.id.ib_perfectinformationpagefour_right:
                finish();
                break;
            case R.id.button_perfectinformationpagefour_enter:
                submitInfo();
                break;
            default:
                break;
        }
    }

    public void submitInfo() {
        // The popup stays up until one of the two listeners below dismisses it.
        waitDialog.showAtLocation(enterButton, Gravity.CENTER, 0, 0);
        // The local record is updated before the request, so the cached values change even if the
        // server call fails.
        userInfo.setWeight(weightValue);
        userInfo.setHeight(heightValue);
        LoginUserInfoManager.getInstance(this.activity).update(userInfo);

        // Every profile field is sent, not only height and weight. They are read from the freshly
        // updated record, so the server receives the full current profile.
        Map<String, String> params = new HashMap<>();
        params.put("actioncode", "mine_update_info");
        params.put("user_guid", userInfo.getUser_guid());
        params.put("nickname", userInfo.getNickname());
        params.put("sex", userInfo.getSex());
        params.put("born_date", userInfo.getBorn_date());
        params.put("city", userInfo.getCity());
        params.put("height", userInfo.getHeight());
        params.put("weight", userInfo.getWeight());
        // The same timestamp is sent and is also used to derive the token, so both must come from
        // this one value.
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        String secrect = SignUtil.scrambleKey(timestamp);
        params.put("token", SignUtil.signWithSalt(secrect, userInfo.getUser_guid()));
        RequestManager.getInstance(this.activity).postJson(params, ApiConstants.MINE_URL, successListener, errorListener);
    }

    /**
     * Called when the HTTP call succeeds. Whether the API call itself succeeded is then decided by
     * ApiResponse.
     */
    Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            // The null and isShowing check keeps dismiss from running on a popup that is already
            // closed.
            if (waitDialog != null && waitDialog.isShowing())
                waitDialog.dismiss();
            // Only an API-level success closes the screen. Otherwise the user stays on the screen
            // and can submit again.
            if (apiResponse.isSuccess()) {
                Toast.makeText(activity,R.string.button_fragment_loginorregister_registered_text_confirm,Toast.LENGTH_LONG).show();
                finish();
            } else {
                showErrorMessage(apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
    /**
     * Called on a network or HTTP failure. There is no server error code in this case, so an empty
     * string is passed.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if (waitDialog != null && waitDialog.isShowing())
                waitDialog.dismiss();
            showErrorMessage("", volleyError.getMessage());
        }
    };
}
