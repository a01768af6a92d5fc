package com.action.hzzq.sporter.choiseimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片裁剪：交给系统的裁剪界面，结果以请求码 700 回到调用的界面。
 */
public class ImageCropHelper {

	public static final int REQUEST_CROP = 700;

	private static ImageCropHelper instance;

	private ImageCropHelper() {
	}

	public static synchronized ImageCropHelper getInstance() {
		if (instance == null) {
			instance = new ImageCropHelper();
		}
		return instance;
	}

	/**
	 * A new file name for a photo or a crop result, from the current time.
	 */
	public static String generateFileName() {
		return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.CHINA).format(new Date()) + ".jpg";
	}

	/**
	 * Opens the system crop screen on source; the crop, outputX x outputY pixels with that aspect
	 * ratio, is written as a JPEG to output.
	 */
	public void crop(Activity activity, Uri source, Uri output, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		activity.startActivityForResult(intent, REQUEST_CROP);
	}
}
