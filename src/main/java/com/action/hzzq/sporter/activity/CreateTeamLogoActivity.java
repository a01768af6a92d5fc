/*
 * First step of team creation: lets the user pick and crop one image as the logo and type a team
 * name, then hands the local image path and the name to CreateTeamDetialsActivity and closes
 * itself. The picker result fills logoPaths and sets hasLogo, and submit reads both to decide
 * whether to move on.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.choiseimage.ImgFileListActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class CreateTeamLogoActivity extends BaseActivity implements View.OnClickListener {
	private static final int REQUEST_CODE_IMAGE = 109;
	private LinearLayout backLayout, rightLayout;
	private SimpleDraweeView logoImage;
	private EditText teamNameEdit;
	/**
	 * Set only when the image picker returns data; submit refuses to continue until then.
	 */
	private boolean hasLogo = false;

	private Activity activity;
	/**
	 * Paths returned by the picker; index 0 is used both for the preview and as the team_logo
	 * extra.
	 */
	private ArrayList<String> logoPaths = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_team_logo);
		activity = this;
		initViews();
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ib_createteamlogo_left);
		rightLayout = (LinearLayout) findViewById(R.id.ib_createteamlogo_right);
		logoImage = (SimpleDraweeView) findViewById(R.id.imageView_createteamlogo_logo);
		teamNameEdit = (EditText) findViewById(R.id.editText_createteamlogo_teamname);

		backLayout.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		logoImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_createteamlogo_left:
				finish();
				break;
			case R.id.ib_createteamlogo_right:
				submit();
				break;
			case R.id.imageView_createteamlogo_logo:
				openImagePicker();
				break;
			default:
				break;
		}
	}

	// 下一步，创建球队详细资料页面
	private void submit() {
		// Checks run logo first, then a non-empty name; e.g. with no logo and no name only the
		// logo message appears.
		if (!hasLogo) {
			Toast.makeText(activity, "请上传球队头像", Toast.LENGTH_SHORT).show();
		} else {
			String teamName = teamNameEdit.getText().toString();
			if (TextUtils.isEmpty(teamName)) {
				Toast.makeText(activity, "请输入球队名", Toast.LENGTH_SHORT).show();
			} else {
				// 点击下一步进入完善资料界面
				Intent intent = new Intent(activity, CreateTeamDetialsActivity.class);
				// Passes the local file path, which the details screen compresses and uploads.
				intent.putExtra("team_logo", logoPaths.get(0));
				intent.putExtra("team_name", teamName);
				startActivity(intent);
				finish();
			}
		}

	}

	// 启动图片选择器
	private void openImagePicker() {
		Intent intent = new Intent(activity, ImgFileListActivity.class);
		// Single selection with the camera allowed, cropped to 400 by 400, the same size the
		// details screen compresses to.
		intent.putExtra("choiseMore", false);
		intent.putExtra("hasCamera", true);
		intent.putExtra("cropPicture", true);
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		startActivityForResult(intent, REQUEST_CODE_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_CODE_IMAGE:
				if (data != null) {
					Bundle bundle = data.getExtras();
					// Each result replaces earlier choices instead of appending, so the latest
					// pick sits at index 0.
					logoPaths.clear();
					logoPaths.addAll(bundle.getStringArrayList("files"));
					Uri uri = Uri.parse("file://com.action.hzzq.sporter/" + logoPaths.get(0));
					logoImage.setImageURI(uri);
					hasLogo = true;
				}
				break;
			default:
				break;
		}
	}

}
