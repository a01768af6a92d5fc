/*
 * Shows a user's nickname, avatar and a QR code whose content is an encrypted, encoded JSON record
 * naming that user. onCreate reads the user_id, nickname and user_logo extras and binds the views.
 * Then loadQrCode builds the JSON, encrypts it with CryptoUtil, encodes the bytes with
 * RequestBodyBuilder and draws the result through showQrCode. The back button closes the screen.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.encoding.CryptoUtil;
import com.action.hzzq.sporter.encoding.RequestBodyBuilder;
import com.google.zxing.WriterException;
import com.dtr.zxing.encode.QRCodeEncoder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 每个用户的二维码生成工具
 */
public class ZxCodeActivity extends BaseActivity implements View.OnClickListener {

    private Activity activity;
    private LinearLayout backButton;

    //用户信息:用户id、昵称、头像
    private String userId;
    private String nickname;
    private String userLogo;

    //用户的头像、昵称和二维码
    private SimpleDraweeView avatarView;
    private TextView nameView;
    private ImageView qrCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_2d_code);

        Intent intent = getIntent();
        if (null != intent) {
            userId = intent.getStringExtra("user_id");
            nickname = intent.getStringExtra("nickname");
            userLogo = intent.getStringExtra("user_logo");
        }

        initViews();
        // Must follow initViews, because loadQrCode writes into the views that initViews looks up.
        loadQrCode();
    }

    /**
     * 初始化控件{头像、昵称和生成的二维码加载图}
     */
    private void initViews() {

        avatarView = (SimpleDraweeView) this.findViewById(R.id.imageView_2dcode_user_head);
        nameView = (TextView) this.findViewById(R.id.textView_2dcode_user_name);
        qrCodeView = (ImageView) this.findViewById(R.id.imageView_2dcode_usercode);
        backButton = (LinearLayout) this.findViewById(R.id.ib_2dcode_left);

        backButton.setOnClickListener(this);

    }

    /**
     * 加载二维码
     */
    private void loadQrCode() {

        //图片加载
        nameView.setText(nickname);
        avatarView.setImageURI(Uri.parse(userLogo));

        // 二维码内容：加密后的用户信息
        Map<String, String> values = new HashMap<>();
        // The record holds the fixed type "user", the user id as info_id, and a compact date-time
        // from AppUtils as time.
        values.put("info_type", "user");
        values.put("info_id", userId);
        values.put("time", AppUtils.getCompactDateTime());

        try {
            // Built from a HashMap, so the order of keys in the JSON text is not fixed.
            JSONObject jsonObject1 = new JSONObject(values);
            // Encrypts the UTF-8 JSON bytes with the fixed key bytes. RequestBodyBuilder.encode
            // then turns the ciphertext into the string stored in the QR code.
            String destr = new RequestBodyBuilder().encode(CryptoUtil.encrypt("REPLACE_WITH_24_BYTE_KEY".getBytes(), jsonObject1.toString().getBytes("UTF-8")));
            showQrCode(destr);
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not reached in practice.
            e.printStackTrace();
        }
    }

    /**
     * 展示二维码
     *
     * @param content
     */
    private void showQrCode(String content) {

        try {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            // The QR code's side is half the screen width in pixels; for example, a 1080 px wide
            // screen gives a 540 px code.
            Bitmap qrcode_bitmap = QRCodeEncoder.createQRCode(content, outMetrics.widthPixels / 2);
            qrCodeView.setImageBitmap(qrcode_bitmap);

        } catch (WriterException e) {
            // If encoding fails, the QR image view is left empty and no message is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_2dcode_left:
                this.finish();
                break;
        }
    }
}
