/*
 * Checks the server for a newer build of the running app and, if the user agrees, downloads the
 * package and opens the system installer on it. onCreate reads the installed version code and
 * binds the views, which sends a signed version request; its response stores the remote version,
 * notes and package URL, then compares versions. Accepting the dialog clears the stop flag and
 * starts a worker thread that streams the package to external storage and posts progress, done or
 * error messages to a Handler on the main thread. onDestroy sets the stopped and destroyed flags,
 * which the download loop and the success response check.
 */
package com.action.hzzq.sporter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpdateAppActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;

	private LinearLayout backLayout;
	private TextView statusText;
	private ProgressBar progressBar;
	private LinearLayout stopDownloadLayout;
	private TextView percentText;
	private TextView loadingIconText;
	/**
	 * Installed versionCode; stays 0 if the package lookup fails.
	 */
	private int currentVersionCode = 0;
	private int remoteVersionCode = 0;
	private String versionInformation = "";
	private String downloadUrl = "";
	private boolean destroyed = false;

	private Listener<JSONObject> responseListener = new Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {

				ApiResponse resp = new ApiResponse(response);
				if (resp.isSuccess()) {
					if (!destroyed) {
						// Only the first entry of the data array is used; version_code arrives as
						// a string and is parsed to an int.
						JSONObject jobj = resp.getData().getJSONObject(0);
						remoteVersionCode = Integer.parseInt(jobj
								.getString("version_code"));
						versionInformation = jobj
								.getString("version_information");
						downloadUrl = jobj.getString("release_package");
						downloadUrl = downloadUrl.replace("\\", "");
						// Example: installed 12 and remote 13 opens the download dialog; remote 12
						// shows the no-need text.
						if (needsUpdate()) {
							statusText
									.setText(R.string.CheckUpdateActivity_textview_checkupdate_downloading);
							showDownloadDialog();
						} else {
							statusText
									.setText(R.string.CheckUpdateActivity_textview_checkupdate_No_Need);
						}
					}
				} else {
					// Server-reported failures pass the server's code and message; the network
					// error listener below passes an empty code.
					showErrorMessage(resp.getErrorCode(),
							resp.getErrorMessage());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private ErrorListener errorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showErrorMessage("", error.getMessage());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_update_app);
		activity = this;

		currentVersionCode = getVersionCode();

		initViews();
	}

	private void requestVersionInfo() {
		// The request is built from the most recent login's user guid.
		LoginUserInfo lui = LoginUserInfoManager.getInstance(activity)
				.getLatestLogin();

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("actioncode", "version");
		param.put("version_code", String.valueOf(getVersionCode()));
		param.put("user_guid", lui.getUser_guid());
		String timestamp = AppUtils.getCompactDateTime();
		param.put("timestamp", timestamp);
		String url = ApiConstants.SETTING_URL;
		// The timestamp sent as a parameter is the same value fed into the key, so both come from
		// this single call.
		String scrambledKey = SignUtil.scrambleKey(timestamp);
		String token = SignUtil.signWithSalt(scrambledKey, lui.getUser_guid());
		param.put("token", token);

		RequestManager.getInstance(activity).postJson(param, url,
				responseListener, errorListener);

	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.ib_updateapp_left);
		statusText = (TextView) findViewById(R.id.textview_checkupdata_loading);
		loadingIconText = (TextView) findViewById(R.id.textview_checkupdata_loading_icon);
		percentText = (TextView) findViewById(R.id.textview_checkupdata_num);
		progressBar = (ProgressBar) findViewById(R.id.progressBar_checkupdata_loading);
		stopDownloadLayout = (LinearLayout) findViewById(R.id.linearLayout_checkupdata_stopdownload);

		// The progress bar and stop control stay hidden until the user accepts the download.
		progressBar.setVisibility(View.INVISIBLE);
		stopDownloadLayout.setVisibility(View.INVISIBLE);

		backLayout.setOnClickListener(this);
		stopDownloadLayout.setOnClickListener(this);

		// Sent after the views are bound, because the response handler writes to statusText.
		requestVersionInfo();
	}

	private void showDownloadDialog() {
		MessageDialogHelper mdh = new MessageDialogHelper(activity);
		mdh.setPositiveListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				progressBar.setVisibility(View.VISIBLE);
				stopDownloadLayout.setVisibility(View.VISIBLE);
				// stopped starts true; it must be cleared before downloadApk or the loop would
				// break on its first chunk.
				stopped = false;
				downloadApk();
				dialog.cancel();
			}
		});

		mdh.setNegativeListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				statusText
						.setText(R.string.CheckUpdateActivity_textview_checkupdate_userstoploading);
				dialog.cancel();
			}
		});

		mdh.show(getResources().getString(
				R.string.CheckUpdateActivity_textview_checkupdate_isdownload));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_updateapp_left:
			finish();
			break;

		// Finishing here runs onDestroy, which sets stopped, so the download loop exits on its
		// next chunk.
		case R.id.linearLayout_checkupdata_stopdownload:
			finish();
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells the download thread to quit and to send no done or error message; destroyed makes
		// a pending version response skip the views.
		stopped = true;
		destroyed = true;
	}

	private Boolean needsUpdate() {
		Boolean ret = true;
		// Equal codes count as up to date; only a strictly larger remote code triggers an update.
		if (currentVersionCode >= remoteVersionCode) {
			ret = false;
		}
		return ret;
	}

	private int getVersionCode() {
		int versionCode = 0;
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private final int MSG_PROGRESS = 0x29;
	private final int MSG_DOWNLOAD_DONE = 0x31;
	private final int MSG_DOWNLOAD_ERROR = 0x32;
	private int downloadPercent = 0;
	// Set while no download should run; checked by the download thread
	private boolean stopped = true;
	private final String pathSeparator = "/";
	/**
	 * These paths are computed once when the activity is constructed, so apkPath keeps one
	 * timestamp per instance and a repeated download overwrites the same file.
	 */
	private final String downloadDir = Environment.getExternalStorageDirectory()
			+ pathSeparator + "SporterManDownFile" + pathSeparator;
	private final String apkPath = downloadDir + "SporterMan("
			+ AppUtils.getCompactDateTime() + ")" + ".apk";

	private void downloadApk() {

		final Runnable r = new Runnable() {
			@Override
			public void run() {
				HttpURLConnection httpConn = null;
				FileOutputStream fos = null;
				InputStream is = null;
				try {
					URL url = new URL(downloadUrl);
					httpConn = (HttpURLConnection) url.openConnection();
					httpConn.connect();
					// getContentLength gives -1 when the length is unknown; no percent is computed
					// then, and completion is reported at the end of the stream instead.
					long len = httpConn.getContentLength();
					is = httpConn.getInputStream();
					File dir = new File(downloadDir);
					if (!dir.exists()) {
						// mkdir creates only the last directory level.
						dir.mkdir();
					}
					fos = new FileOutputStream(new File(apkPath));
					byte[] buf = new byte[1024];
					long readL = 0;
					int readTmp = 0;
					while ((readTmp = is.read(buf)) != -1) {
						// Checked before writing, so a stopped download leaves a partial file and
						// sends no done message.
						if (stopped) {
							break;
						}
						fos.write(buf, 0, readTmp);
						readL += readTmp;
						if (len > 0) {
							// Example: 3072 of 10240 bytes gives 0.3 * 100 = 30 percent.
							downloadPercent = (int) ((float) readL / (float) len * 100);
						}
						handler.sendEmptyMessage(MSG_PROGRESS);
						// With a known length the loop ends itself once all bytes are counted,
						// without waiting for read to return -1.
						if (len > 0 && readL >= len) {// download complete
							handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
							break;
						}
					}
					fos.flush();
					// With a known length, completion was already reported inside the loop.
					if (len <= 0 && !stopped) {// unknown length: complete at end of stream
						handler.sendEmptyMessage(MSG_DOWNLOAD_DONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions after a stop, such as a stream closed while leaving, raise no
					// error message.
					if (!stopped) {
						handler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
					}
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (httpConn != null) {
						httpConn.disconnect();
					}
				}
			}
		};

		new Thread(r).start();
	}

	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and may
	 * touch views; the worker only writes downloadPercent before posting.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				progressBar.setProgress(downloadPercent);
				percentText.setText(downloadPercent + "%");
				break;
			case MSG_DOWNLOAD_DONE:
				statusText
						.setText(R.string.CheckUpdateActivity_textview_checkupdate_download_OK);
				progressBar.setVisibility(View.VISIBLE);
				stopDownloadLayout.setVisibility(View.INVISIBLE);
				installApk();
				break;
			case MSG_DOWNLOAD_ERROR:
				statusText
						.setText(R.string.CheckUpdateActivity_textview_checkupdate_error);
				progressBar.setVisibility(View.INVISIBLE);
				stopDownloadLayout.setVisibility(View.INVISIBLE);
				Toast.makeText(
						activity,
						R.string.CheckUpdateActivity_textview_checkupdate_error,
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	private void installApk() {
		boolean ret = true;
		File file = new File(apkPath);
		// A missing file shows the error toast instead of launching the installer.
		if (!file.exists()) {
			ret = false;
		}
		if (ret) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// A file URI with the package-archive MIME type lets the system installer handle the
			// intent.
			intent.setDataAndType(Uri.parse("file://" + file.toString()),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} else {
			Toast.makeText(
					activity,
					R.string.CheckUpdateActivity_textview_checkupdate_error,
					Toast.LENGTH_LONG).show();
		}
	}

}
