package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.encoding.CryptoUtil;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.encoding.RequestBodyBuilder;
import com.google.zxing.WriterException;
import com.dtr.zxing.encode.QRCodeEncoder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActionDetialMessageActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout backButton;
	private TextView nameText; // 活动名字
	private TextView timeText; // 活动时间
	private TextView locationText; // 活动地址
	private TextView scaleText; // 活动规模
	private TextView deadlineText; // 活动截止时间
	private TextView intText; // 活动简介
	private RelativeLayout needCheckLayout; // 是否需要审核
	private ImageView needCheckIcon;
	private TextView needCheckText;
	private RelativeLayout needProofLayout; // 是否需要参赛证明
	private ImageView needProofIcon;
	private TextView needProofText;
	private RelativeLayout needIdCardLayout; // 是否需要身份证
	private ImageView needIdCardIcon;
	private TextView needIdCardText;
	private RelativeLayout needStudentIdLayout; // 是否需要学生证
	private ImageView needStudentIdIcon;
	private TextView needStudentIdText;
	private RelativeLayout needInsuranceLayout; // 是否需要保险
	private ImageView needInsuranceIcon;
	private TextView needInsuranceText;
	private RelativeLayout needOtherLayout; // 是否需要其他信息
	private ImageView needOtherIcon;
	private TextView needOtherText;

	private String activityId;
	private String activityName;
	private String startTime;
	private String address;
	private String maxNum;
	private String deadline;
	private String content;
	private String isMember;
	private String needCheck;
	private String needProof;
	private String needIdCard;
	private String needInsurance;
	private String needStudentId;
	private String needOther;
	private String matchType;
	private String city;

	private ImageView codeImage;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_action_message);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			activityId = bundle.getString("activity_id");
			activityName = bundle.getString("activity_name");
			startTime = bundle.getString("activity_start_time");
			address = bundle.getString("activity_address");
			maxNum = bundle.getString("activity_max_num");
			deadline = bundle.getString("activity_deadline");
			content = bundle.getString("activity_content");
			isMember = bundle.getString("is_member");
			needCheck = bundle.getString("activity_is_need2check");
			needProof = bundle.getString("activity_need_proof");
			needIdCard = bundle.getString("need_idcard");
			needInsurance = bundle
					.getString("need_insurance");
			needStudentId = bundle
					.getString("need_studentid");
			needOther = bundle.getString("need_other");
			matchType = bundle.getString("match_type");
			city = bundle.getString("activity_city");
		}
		this.activity = this;
		bindViews();
	}

	private void bindViews() {
		backButton = (LinearLayout) this
				.findViewById(R.id.ib_actionmessage_left);
		nameText = (TextView) this
				.findViewById(R.id.textView_actiondetialmessage_name);
		timeText = (TextView) this
				.findViewById(R.id.textView_actiondetialmessage_time);
		locationText = (TextView) this
				.findViewById(R.id.textView_actiondetialmessage_loc);
		scaleText = (TextView) this
				.findViewById(R.id.textView_actiondetialmessage_scale);
		deadlineText = (TextView) this
				.findViewById(R.id.textView_actiondetialmessage_end);
		intText = (TextView) this
				.findViewById(R.id.textView_actiondetialmessage_int);
		needCheckLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_actiondetialmessage_is_need2check);
		needCheckIcon = (ImageView) this
				.findViewById(R.id.imageView_actiondetialmessage_is_need2check);
		needCheckText = (TextView) this
				.findViewById(R.id.textView_actiondetialmessage_is_need2check_text);
		needProofLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_actiondetialmessage_need_proof);
		needProofIcon = (ImageView) this
				.findViewById(R.id.imageView_actiondetialmessage_need_proof);
		needProofText = (TextView) this
				.findViewById(R.id.textView_actiondetialmessage_need_proof_text);
		needIdCardLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_actiondetialmessage_need_idcard);
		needIdCardIcon = (ImageView) this
				.findViewById(R.id.imageView_actiondetialmessage_need_idcard);
		needIdCardText = (TextView) this
				.findViewById(R.id.textView_actiondetialmessage_need_idcard_text);
		needStudentIdLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_actiondetialmessage_need_studentid);
		needStudentIdIcon = (ImageView) this
				.findViewById(R.id.imageView_actiondetialmessage_need_studentid);
		needStudentIdText = (TextView) this
				.findViewById(R.id.textView_actiondetialmessage_need_studentid_text);
		needInsuranceLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_actiondetialmessage_need_insurance);
		needInsuranceIcon = (ImageView) this
				.findViewById(R.id.imageView_actiondetialmessage_need_insurance);
		needInsuranceText = (TextView) this
				.findViewById(R.id.textView_actiondetialmessage_need_insurance_text);
		needOtherLayout = (RelativeLayout) this
				.findViewById(R.id.relativeLayout_actiondetialmessage_need_other);
		needOtherIcon = (ImageView) this
				.findViewById(R.id.imageView_actiondetialmessage_need_other);
		needOtherText = (TextView) this
				.findViewById(R.id.textView_actiondetialmessage_need_other);
		codeImage = (ImageView) this
				.findViewById(R.id.imageView_actiondetialmessage_code);
		populateViews();
		backButton.setOnClickListener(this);
	}

	private void populateViews() {
		nameText.setText(activityName);
		timeText.setText(startTime);
		locationText.setText(city + " " + address);
		deadlineText.setText(deadline);
		intText.setText(content);

		if (matchType.equals("1")) {
			scaleText.setText((maxNum.equals("9999") ? "无限制" : maxNum + "人"));
		} else {
			scaleText.setText((maxNum.equals("9999") ? "无限制" : maxNum + "队"));
		}
		// 是否需要审核
		if (needCheck.equals("1")) {
			needCheckLayout
					.setBackgroundResource(R.drawable.competitionactivities_wireframe02);
			needCheckIcon
					.setImageResource(R.drawable.competitionactivities_mark02);
			needCheckText.setTextColor(getResources().getColor(
					R.color.textView_color));
		}
		// 是否需要参赛证明
		if (needProof.equals("1")) {
			needProofLayout
					.setBackgroundResource(R.drawable.competitionactivities_wireframe02);
			needProofIcon
					.setImageResource(R.drawable.competitionactivities_mark02);
			needProofText.setTextColor(getResources().getColor(
					R.color.textView_color));
		}
		// 是否需要身份证
		if (needIdCard.equals("1")) {
			needIdCardLayout
					.setBackgroundResource(R.drawable.competitionactivities_wireframe02);
			needIdCardIcon
					.setImageResource(R.drawable.competitionactivities_mark02);
			needIdCardText.setTextColor(getResources().getColor(
					R.color.textView_color));
		}
		// 是否需要学生证
		if (needStudentId.equals("1")) {
			needStudentIdLayout
					.setBackgroundResource(R.drawable.competitionactivities_wireframe02);
			needStudentIdIcon
					.setImageResource(R.drawable.competitionactivities_mark02);
			needStudentIdText.setTextColor(getResources().getColor(
					R.color.textView_color));
		}
		// 是否需要保险
		if (needInsurance.equals("1")) {
			needInsuranceLayout
					.setBackgroundResource(R.drawable.competitionactivities_wireframe02);
			needInsuranceIcon
					.setImageResource(R.drawable.competitionactivities_mark02);
			needInsuranceText.setTextColor(getResources().getColor(
					R.color.textView_color));
		}
		// 是否需要保险
		if (needInsurance.equals("1")) {
			needInsuranceLayout
					.setBackgroundResource(R.drawable.competitionactivities_wireframe02);
			needInsuranceIcon
					.setImageResource(R.drawable.competitionactivities_mark02);
			needInsuranceText.setTextColor(getResources().getColor(
					R.color.textView_color));
		}
		// 是否需要保险
		if (needInsurance.equals("1")) {
			needInsuranceLayout
					.setBackgroundResource(R.drawable.competitionactivities_wireframe02);
			needInsuranceIcon
					.setImageResource(R.drawable.competitionactivities_mark02);
			needInsuranceText.setTextColor(getResources().getColor(
					R.color.textView_color));
		}
		// 是否需要其他
		if (needOther.equals("1")) {
			needOtherLayout
					.setBackgroundResource(R.drawable.competitionactivities_wireframe02);
			needOtherIcon
					.setImageResource(R.drawable.competitionactivities_mark02);
			needOtherText.setTextColor(getResources().getColor(
					R.color.textView_color));
		}
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("info_type", "activity");
			map.put("info_id", activityId);
			map.put("time", AppUtils.getCompactDateTime());
			JSONObject object = new JSONObject(map);
			RequestBodyBuilder builder = new RequestBodyBuilder();
			showQrCode(builder.encode(CryptoUtil.encrypt("DES_KEY_PLACEHOLDER_0000".getBytes(),
					object.toString().getBytes("UTF-8"))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 二维码
	 * 
	 */
	private void showQrCode(String codeContent) {
		Bitmap qrCodeBitmap;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int imageWidth = metrics.widthPixels / 2;
			qrCodeBitmap = QRCodeEncoder.createQRCode(codeContent, imageWidth);
			codeImage.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_actionmessage_left:
			this.finish();
			break;

		default:
			break;
		}
	}

}
