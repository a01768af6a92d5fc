/*
 * Lets the user edit a nickname. The field starts with the nickname from the most recent login
 * record. The right header button checks the text and returns it to the calling activity as a
 * result, and the left button closes without returning anything. The record itself is not written
 * here.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.greendao.LoginUserInfo;

public class EditUserNameAcitivity extends BaseActivity implements View.OnClickListener {


    private Activity activity;
    private LoginUserInfo userInfo;

    private LinearLayout leftLayout;

    private LinearLayout rightLayout;

    private EditText nameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_username);
        activity = this;
        // userInfo must be loaded before initViews, which copies its nickname into the field.
        userInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        initViews();
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_editusername_left);
        rightLayout = (LinearLayout) findViewById(R.id.ib_editusername_right);
        nameEdit = (EditText) findViewById(R.id.editText_editname_name);
        nameEdit.setText(userInfo.getNickname());
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_editusername_left:
                finish();
                break;
            case R.id.ib_editusername_right:
                hideSoftKeyboard();
                saveNickname();
                break;
            default:
                break;
        }
    }

    public void saveNickname() {
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)){
            Toast.makeText(activity, "用户名称不能为空！", Toast.LENGTH_LONG).show();
        }else if (name.getBytes().length>24){
            Toast.makeText(activity, "用户名称太长！", Toast.LENGTH_LONG).show();
        }else{
            Intent intent = new Intent();
            intent.putExtra("nickname", name);
            // Result code 102 with the nickname extra is how the caller receives the new name;
            // leaving by the left button finishes without setting any result.
            setResult(102, intent);
            finish();
        }
    }
}
