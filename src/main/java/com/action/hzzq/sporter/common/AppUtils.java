/*
 * Stateless static helpers used across the app: user feedback toasts, network checks, image
 * downscaling and EXIF rotation, timestamp strings and generated IDs, dp/px conversion, file size
 * measuring and formatting, and a background wipe of locally cached data. Image loading runs in
 * two passes: a bounds-only decode first, then a real decode at the computed sample size. File
 * size helpers chain together: getFileSize measures a path, then hands the byte count to
 * convertFileSize.
 */
package com.action.hzzq.sporter.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.manager.ActionMatchListInfoManager;
import com.action.hzzq.sporter.manager.ActionNoticeInfoManager;
import com.action.hzzq.sporter.manager.ActivityInfoManager;
import com.action.hzzq.sporter.manager.BrowsingHistoryManager;
import com.action.hzzq.sporter.manager.CirclePageManager;
import com.action.hzzq.sporter.manager.FriendsInfoManager;
import com.action.hzzq.sporter.manager.NewsInfoManager;
import com.action.hzzq.sporter.manager.OperationHabitInfoManager;
import com.action.hzzq.sporter.manager.ParticipantsInfoManager;
import com.action.hzzq.sporter.manager.PersonalFolderInfoManager;
import com.action.hzzq.sporter.manager.PostInfoManager;
import com.action.hzzq.sporter.manager.SafetyManagementManager;
import com.action.hzzq.sporter.manager.SendForumsManager;
import com.action.hzzq.sporter.manager.TeamsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 工具类
 * 
 */
public class AppUtils {

	/**
	 * Checks run in priority order: no network wins over an empty result, and only then is the
	 * caller's toast shown. A null result throws NullPointerException, so callers must pass at
	 * least "".
	 */
	public static void showToast(Context con, String result, String toast) {
		if (!(isNetworkAvailable(con))) {
			Toast.makeText(con, R.string.Toast_network_error, Toast.LENGTH_LONG)
					.show();
		} else if (result.equals("")) {
			Toast.makeText(con, con.getString(R.string.Toast_json_error),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(con, toast, Toast.LENGTH_LONG).show();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network yields null here, which is reported as unavailable.
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		if (activeNetworkInfo != null)
			return activeNetworkInfo.isAvailable();
		else
			return false;
	}

	// 压缩文件大小
	public static byte[] compressImageFile(String path, float newW, float newH) {
		// The first decode only fills outWidth/outHeight; no pixels are loaded yet. Landscape or
		// square images are scaled against newW, portrait ones against newH. For example,
		// 3000x2000 with newW 800 gives size (int)3.75 = 3.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		int h = opts.outHeight;
		int size = 0;
		if (w >= h && w > newW) {
			size = (int) (opts.outWidth / newW);
		} else if (w < h && h > newH) {
			size = (int) (opts.outHeight / newH);
		} else {
			size = 1;
		}
		// Clamps a non-positive factor, for example from a negative target dimension, to 1, which
		// means no subsampling.
		if (size <= 0) {
			size = 1;
		}
		opts.inSampleSize = size;
		bmp = BitmapFactory.decodeFile(path, opts);
		// Reads the orientation from the file's EXIF data so the returned bytes are upright; 0
		// means no rotation is needed.
		int digree = readExifRotation(path);
		if (digree != 0) {
			bmp = rotateBitmap(bmp, digree);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect, and the output may be larger
		// than the source JPEG.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		return bytes;
	}

	public static Bitmap decodeSampledBitmap(String filePath, float newW,
			float newH) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = BitmapFactory.decodeFile(filePath, opts);
		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		int h = opts.outHeight;
		int size = 0;
		if (w >= h && w > newW) {
			size = (int) (opts.outWidth / newW);
		} else if (w < h && h > newH) {
			size = (int) (opts.outHeight / newH);
		} else {
			size = 1;
		}
		if (size <= 0) {
			size = 1;
		}
		opts.inSampleSize = size;
		bmp = BitmapFactory.decodeFile(filePath, opts);
		return bmp;
	}
	
	public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
		// Null input is passed through as null, so callers can chain a failed decode into this
		// method.
		if (bitmap == null)
			return null;

		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();
		mtx.postRotate(rotate);
		// Rotating by 90 or 270 swaps width and height in the new bitmap. Filtering smooths the
		// resampled pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}

	public static int readExifRotation(String filepath) {
		try {
			ExifInterface exif = new ExifInterface(filepath);
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotation tags map to degrees. Normal, flipped, and unknown
			// orientations, and IOException on read, all fall through to 0.
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}



	// 获取当前时间
	public static String getCurrentDateTime() {
		// Formats in the device's default time zone.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String time = simpleDateFormat.format(new Date());
		return time;
	}

	// 获取当前时间
	public static String getCurrentDateTimeMinutes() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		String time = simpleDateFormat.format(new Date());
		return time;
	}

	// 将时间转化为秒
	public static long parseTimeToSeconds(String time) {
		try {
			// The string is parsed in the default time zone and converted to epoch seconds. For
			// example, "1970-01-01 00:00:10" in a UTC zone gives 10. Any failure, including null
			// or a wrong format, returns 0.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String dateTime = simpleDateFormat.parse(time).getTime() / 1000 + "";
			return Long.parseLong(dateTime);
		} catch (Exception e) {
			return 0;
		}
	}

	// 获取当前时间
	public static String getCompactDateTime() {
		// Produces 14 digits with no separators, for example "20240101120000" style.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		String time = simpleDateFormat.format(new Date());
		return time;
	}

	// 获取当前时间（含毫秒）
	public static String getMillisTimestamp() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmssSSS");
		String time = simpleDateFormat.format(new Date());
		return time;
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 3
		// dp at density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int pxToDp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/*
	 * 生成唯一ID
	 */
	public static String buildShortUniqueId() {
		// Builds a 17-digit millisecond timestamp plus 4 random decimal digits, 21 characters in
		// total.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String id = sdf.format(new Date());
		StringBuilder builder = new StringBuilder();
		final int n = 4;
		for (int i = 0; i < n; i++)
			builder.append((int) (Math.random() * 10));
		return id + builder.toString();
	}

	/*
	 * 生成唯一ID
	 */
	public static String buildLongUniqueId() {
		// Builds a 14-digit second timestamp plus 10 random decimal digits, 24 characters in
		// total.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String id = sdf.format(new Date());
		StringBuilder builder = new StringBuilder();
		final int n = 10;
		for (int i = 0; i < n; i++)
			builder.append((int) (Math.random() * 10));
		return id + builder.toString();
	}

	/*
	 * bitmap to byte[] 
	 */
	public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		byte[] result = output.toByteArray();
		return result;
	}
	
	/**
	 * Returns immediately; the managers are cleared one after another on a new thread, and the
	 * caller gets no signal when the clearing finishes.
	 */
	public static void clearAllCaches(final Activity activity){
		Thread clearThread = new Thread(){
			@Override
			public void run() {
				super.run();
				FriendsInfoManager.getInstance(activity).deleteAll();
				NewsInfoManager.getInstance(activity).deleteAll();
				PersonalFolderInfoManager.getInstance(activity).deleteAll();
				SafetyManagementManager.getInstance(activity).deleteAll();
				TeamsManager.getInstance(activity).deleteAll();
				SendForumsManager.getInstance(activity).deleteAll();
				PostInfoManager.getInstance(activity).deleteAll();
				CirclePageManager.getInstance(activity).clearAll();
				ActivityInfoManager.getInstance(activity).clearAll();
				OperationHabitInfoManager.getInstance(activity).deleteAll();
				ParticipantsInfoManager.getInstance(activity).deleteAll();
				ActionMatchListInfoManager.getInstance(activity).clearAll();
				ActionNoticeInfoManager.getInstance(activity).clearAll();
				BrowsingHistoryManager.getInstance(activity).clearAll();
			}
		};
		clearThread.start();
	}
	
	/**
	 * The size argument selects the unit for convertFileSize: 1 for B, 2 for KB, 3 for MB, 4 for
	 * GB. If measuring throws, blockSize stays 0, so the result is 0.
	 */
	public static double getFileSize(String path, int size) {
		File file = new File(path);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getDirectorySize(file);
			} else {
				blockSize = getFileLength(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		return convertFileSize(blockSize, size);
	}

	/**
	 * 获取指定文件夹大小
	 */
	public static long getDirectorySize(File f) throws Exception {
		// Sums file lengths recursively through subdirectories.
		long sizeB = 0;
		// listFiles returns null for an unreadable directory. The loop then throws
		// NullPointerException, which getFileSize catches.
		File[] files = f.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				sizeB = sizeB + getDirectorySize(files[i]);
			} else {
				sizeB = sizeB + getFileLength(files[i]);
			}
		}
		return sizeB;
	}

	/** 
	 * 取得文件大小 
	 */
	public static long getFileLength(File f) throws Exception {
		// For a regular file, available() on a fresh stream gives the byte count left to read. The
		// stream is closed in finally even if that call throws. A missing file is logged and
		// counts as 0.
		long size = 0;
		if (f.exists()) {
			FileInputStream fis = new FileInputStream(f);
			try {
				size = fis.available();
			} finally {
				fis.close();
			}
		} else {
			Log.e("获取文件大小", "文件不存在!" + f.getPath());
		}
		return size;
	}

	/**
	 * 格式化文件大小
	 */
	public static String formatFileSize(long size) {
		// Picks the largest unit the value reaches, using binary (1024) steps. For example, 1536
		// gives "1.50KB" and 512 gives "512.00B". Uses the default locale's decimal symbol.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (size != 0) {
			if (size < 1024) {
				fileSizeString = df.format((double) size) + "B";
			} else if (size < 1048576) {
				fileSizeString = df.format((double) size / 1024) + "KB";
			} else if (size < 1073741824) {
				fileSizeString = df.format((double) size / 1048576) + "MB";
			} else {
				fileSizeString = df.format((double) size / 1073741824) + "GB";
			}
		} else {
			fileSizeString = "0B";
		}
		return fileSizeString;
	}

	/**
	 * 转换文件大小
	 * 
	 * @param size
	 *            1B，2KB，3MB，4GB
	 */
	public static double convertFileSize(long blockSize, int size) {
		// Locale.US forces a '.' decimal separator, so Double.valueOf can parse the rounded string
		// on any device locale.
		DecimalFormat df = new DecimalFormat("#.00",
				new DecimalFormatSymbols(Locale.US));
		double fileSize = 0;
		switch (size) {
		case 1:
			fileSize = Double.valueOf(df.format((double) blockSize));
			break;
		case 2:
			// For example, blockSize 1536 gives "1.50", which parses to 1.5.
			fileSize = Double.valueOf(df.format((double) blockSize / 1024));
			break;
		case 3:
			fileSize = Double.valueOf(df.format((double) blockSize / 1048576));
			break;
		case 4:
			fileSize = Double.valueOf(df.format((double) blockSize / 1073741824));
			break;
		// An unknown unit code leaves the result at 0.
		default:
			break;
		}
		return fileSize;
	}
}
