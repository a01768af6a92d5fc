/*
 * Settings screen whose rows open the update and feedback screens, or clear the app's files on
 * external storage. Clearing walks four folders in turn. It deletes png images, apk downloads, log
 * files and every file in the bitmap cache folder, sums the sizes of the files it picked and
 * reports that total in a toast.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.AppUtils;

import java.io.File;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	private LinearLayout backButton;
	private RelativeLayout clearCacheLayout, versionLayout, feedbackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_settings);

		activity = this;
		initViews();
	}

	private void initViews() {
		clearCacheLayout = (RelativeLayout) findViewById(R.id.relativeLayout_setting_clear);
		versionLayout = (RelativeLayout) findViewById(R.id.relativeLayout_setting_version);
		feedbackLayout = (RelativeLayout) findViewById(R.id.relativeLayout_setting_feedback);
		backButton = (LinearLayout) findViewById(R.id.ib_setting_left);

		clearCacheLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_setting_left:
			finish();
			break;
		case R.id.relativeLayout_setting_clear:
			clearCache();
			break;
		case R.id.relativeLayout_setting_version:
			openUpdate();
			break;
		case R.id.relativeLayout_setting_feedback:
			openFeedback();
			break;
		default:
			break;
		}
	}
	
	private void openFeedback(){
		Intent intent = new Intent(activity, FeedbackActivity.class);
		startActivity(intent);
	}
	
	/**
	 * cacheSize adds up the length of every file picked for deletion across all four folders, and
	 * its final value decides which toast is shown.
	 */
	private void clearCache(){
		long cacheSize = 0;
		
		String savePath = "";
		// a.删除图片缓存
		try {
			// Only the top level of this folder is listed, so the logs subfolder is left for step
			// c. Only names ending in all-lowercase or all-uppercase .png match, so a .Png file
			// stays.
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SporterMan";
			File fileSavePath = new File(savePath);
			// listFiles gives null for a missing folder; the exists check below keeps that array
			// from being read.
			File[] files = fileSavePath.listFiles();
			
			// 查实是否存在文件，如果存在则删除！
			if (fileSavePath.exists()) {
				cacheSize = 0;
				int deleteFileNum = 0;
				for (int i = 0; i < files.length; i++) {
					if (files[i].toString().endsWith(".png") || files[i].toString().endsWith(".PNG")) {
						deleteFileNum ++ ;
						// The file's length is taken before the delete call.
						cacheSize = cacheSize + AppUtils.getFileLength(files[i]);
						Log.d("SettingsActivity->delete", "删除成功：" + savePath + "/" + files[i].toString());
						files[i].delete();
					}
				}
				Log.d("SettingsActivity", "成功删除：" + deleteFileNum + "个图片文件！");
			}
		} catch (Exception ex) {
			Log.e("SettingsActivity", "删除文件报错！" + savePath);
			ex.printStackTrace();
		}
		
		// b.删除APK更新文件
		try {
			// Each step has its own try, so an exception in one folder still lets the later
			// folders be cleared.
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SporterManDownFile";
			File fileSavePath = new File(savePath);
			File[] files = fileSavePath.listFiles();
			
			// 查实是否存在文件，如果存在则删除！
			if (fileSavePath.exists()) {
				savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SporterManDownFile";
				// The folder is listed again into delfiles, and the loop walks this second
				// listing.
				File[] delfiles = new File(savePath).listFiles();
				int deleteFileNum = 0;
				for (int i = 0; i < delfiles.length; i++) {
					// Same match rule for .apk or .APK, applied to the download folder checked above.
					if (delfiles[i].toString().endsWith(".apk") || delfiles[i].toString().endsWith(".APK")) {
						deleteFileNum ++ ;
						cacheSize = cacheSize + AppUtils.getFileLength(delfiles[i]);
						Log.d("SettingsActivity->delete", "删除成功：" + savePath + "/" + delfiles[i].toString());
						delfiles[i].delete();
					}
				}
				Log.d("SettingsActivity", "成功删除：" + deleteFileNum + "个安装文件！");
			}
		} catch (Exception ex) {
			Log.e("SettingsActivity", "删除文件报错！" + savePath);
			ex.printStackTrace();
		}
		
		// c.删除日志文件
		try {
			// logs sits inside the SporterMan folder; only .log or .LOG files are deleted here.
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SporterMan/logs";
			File fileSavePath = new File(savePath);
			File[] files = fileSavePath.listFiles();
			
			// 查实是否存在文件，如果存在则删除！
			if (fileSavePath.exists()) {
				savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SporterMan/logs";
				File[] delfiles = new File(savePath).listFiles();
				int deleteFileNum = 0;
				for (int i = 0; i < delfiles.length; i++) {
					if (delfiles[i].toString().endsWith(".log") || delfiles[i].toString().endsWith(".LOG")) {
						deleteFileNum ++ ;
						cacheSize = cacheSize + AppUtils.getFileLength(delfiles[i]);
						Log.d("SettingsActivity->delete", "删除成功：" + savePath + "/" + delfiles[i].toString());
						delfiles[i].delete();
					}
				}
				Log.d("SettingsActivity", "成功删除：" + deleteFileNum + "个日志文件！");
			}
		} catch (Exception ex) {
			Log.e("SettingsActivity", "删除文件报错！" + savePath);
			ex.printStackTrace();
		}
		
		// d.删除网络图片缓存
		try {
			savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SporterMan_BitmapCache";
			File fileSavePath = new File(savePath);
			File[] files = fileSavePath.listFiles();
			
			// 查实是否存在文件，如果存在则删除！
			if (fileSavePath.exists()) {
				int deleteFileNum = 0;
				// No extension filter here: every entry in the bitmap cache folder is counted and
				// deleted.
				for (int i = 0; i < files.length; i++) {
					deleteFileNum ++ ;
					cacheSize = cacheSize + AppUtils.getFileLength(files[i]);
					Log.d("SettingsActivity->delete", "删除成功：" + savePath + "/" + files[i].toString());
					files[i].delete();
				}
				Log.d("SettingsActivity", "成功删除：" + deleteFileNum + "个网络图片文件！");
			}
		} catch (Exception ex) {
			Log.e("SettingsActivity", "删除文件报错！" + savePath);
			ex.printStackTrace();
		}
		
		// Example: a 1000-byte png and a 500-byte apk give cacheSize 1500 and the success toast,
		// while no matching files anywhere leave 0 and the no-cache toast.
		if (cacheSize == 0) {
			Toast.makeText(activity, "暂无缓存！", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(activity, "清除缓存成功！（" + AppUtils.convertFileSize(cacheSize, 2) + "kb）", Toast.LENGTH_LONG).show();
		}
		
	}
	
	private void openUpdate(){
		Intent intent = new Intent(activity, UpdateAppActivity.class);
		startActivity(intent);
	}
}
