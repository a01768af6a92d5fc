/*
 * Lists the device's image folders, optionally preceded by a camera row, and returns the chosen
 * picture paths to its caller under result code 109 as a "files" string list. Tapping a folder
 * opens ImgsActivity with the same selection options, and that screen's 109 result is forwarded
 * unchanged. Tapping the camera row takes a photo into a generated file, then either returns it
 * or, for single choice with cropping, crops it into a second file and returns that. The photo and
 * crop files are kept in fields and in saved state because onActivityResult reads them after the
 * external apps return.
 */
package com.action.hzzq.sporter.choiseimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgFileListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private LinearLayout backLayout;
	private ListView listView;
	private ImgFileAdapter adapter;
	private List<FileTraversal> folders;
	private ImageScanner folderLoader;
	/**
	 * Request code for the camera capture; 109 below is the result code ImgsActivity uses for a
	 * finished selection.
	 */
	private static final int REQUEST_CAMERA = 108;
	private File imageFile;
	private static final int RESULT_CODE_FILES = 109;
	private Activity activity;
	private boolean multiChoice = true;
	/**
	 * When true, list row 0 is the camera entry, so each folder row sits one index after its place
	 * in folders.
	 */
	private boolean hasCamera = true;
	private int cropWidth = 400;
	private int cropHeight = 400;
	private boolean cropPicture = true;
	private File cropFile;
	private int maxLength = 1;
	private ImageButton backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgfilelist);
		// Restores the photo path and, when a crop was started, the crop path, so results arriving
		// after the activity is recreated still find their files.
		if (savedInstanceState != null
				&& savedInstanceState.getString("ImageFilePath") != null) {
			if (savedInstanceState.getBoolean("is_crop")) {
				imageFile = new File(savedInstanceState.getString("ImageFilePath"));
				cropFile = new File(savedInstanceState.getString("ImageFilePath_crop"));
			} else {
				imageFile = new File(savedInstanceState.getString("ImageFilePath"));
			}
		}
		activity = this;
		Intent mIntent = getIntent();
		// Each option falls back to its field default when the extra is absent; for example an
		// intent without outputX keeps a crop width of 400.
		if (mIntent != null) {
			multiChoice = mIntent.getBooleanExtra("choiseMore", true);
			hasCamera = mIntent.getBooleanExtra("hasCamera", true);
			cropPicture = mIntent.getBooleanExtra("cropPicture", true);
			maxLength = mIntent.getIntExtra("maxLength", maxLength);
			cropWidth = mIntent.getIntExtra("outputX", cropWidth);
			cropHeight = mIntent.getIntExtra("outputY", cropHeight);
		}
		listView = (ListView) this.findViewById(R.id.listView1);
		backLayout=(LinearLayout) findViewById(R.id.ib_imgfilelist_left);

		folderLoader = new ImageScanner(this);
		folders = folderLoader.groupByFolder();
		List<HashMap<String, String>> foldersmap = new ArrayList<HashMap<String, String>>();
		// When groupByFolder returns null the list is left empty, so not even the camera row
		// appears.
		if (folders != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			if (hasCamera) {
				map.put("filecount", "");
				map.put("imgpath", "");
				map.put("filename", "相机拍摄");
				foldersmap.add(map);
			}
			for (int i = 0; i < folders.size(); i++) {
				HashMap<String, String> maptemp = new HashMap<String, String>();
				// Count text is the number of paths plus a suffix, for example 12 paths give
				// "12张"; the first path serves as the folder's cover image.
				maptemp.put("filecount", folders.get(i).filePaths.size() + "张");
				maptemp.put(
						"imgpath",
						folders.get(i).filePaths.get(0) == null ? null
								: folders.get(i).filePaths.get(0));
				maptemp.put("filename", folders.get(i).filePath);

				foldersmap.add(maptemp);
			}
		}
		// The adapter gets the same camera flag, so its row 0 and the index shift in onItemClick
		// agree.
		adapter = new ImgFileAdapter(this, foldersmap, hasCamera);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// is_crop ends up true whenever a crop file exists, because the second putBoolean
		// overwrites the first.
		if(imageFile!=null){
			outState.putString("ImageFilePath", imageFile.toString());
			outState.putBoolean("is_crop", false);
			
		}
		if(cropFile!=null){
			outState.putString("ImageFilePath_crop", cropFile.toString());
			outState.putBoolean("is_crop", true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		// With the camera row shown, list index 1 maps to folders[0], hence index - 1; without it
		// the indices match.
		if (hasCamera) {
			if (index == 0) {
				openCamera();
			} else {
				Intent intent = new Intent(this, ImgsActivity.class);
				Bundle data = new Bundle();
				data.putParcelable("data", this.folders.get(index - 1));
				intent.putExtras(data);
				intent.putExtra("choiseMore", multiChoice);
				intent.putExtra("maxLength", maxLength);
				intent.putExtra("outputX", cropWidth);
				intent.putExtra("outputY", cropHeight);
				intent.putExtra("cropPicture", cropPicture);

				startActivityForResult(intent, 0);
			}
		} else {
			Intent intent = new Intent(this, ImgsActivity.class);
			Bundle data = new Bundle();
			data.putParcelable("data", this.folders.get(index));
			intent.putExtras(data);
			intent.putExtra("maxLength", maxLength);
			intent.putExtra("choiseMore", multiChoice);
			intent.putExtra("outputX", cropWidth);
			intent.putExtra("outputY", cropHeight);
			intent.putExtra("cropPicture", cropPicture);

			startActivityForResult(intent, 0);

		}
	}

	public void openCamera() {
		// 选择支持的存储路径
		String fileUrl;
		// Uses external storage when it is mounted, otherwise the app's private files directory;
		// either way under SporterMan/take, created if absent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			fileUrl = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/SporterMan/take";
			 File file = new File(fileUrl);
	          if (!file.exists()) {
	              file.mkdirs();
	          }
			imageFile = new File(fileUrl, ImageCropHelper.generateFileName());
		} else {
			fileUrl = this.getApplicationContext().getFilesDir().getPath()
					+ "/SporterMan/take";
			File file = new File(fileUrl);
			if (!file.exists()) {
				file.mkdirs();
			}
			imageFile = new File(fileUrl, ImageCropHelper.generateFileName());

		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full image to this file; the result intent is never read here,
		// only imageFile.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code is checked before request code, so any child result of 109 is forwarded: its
		// "files" list is copied into a fresh intent and this activity finishes.
		if (resultCode == RESULT_CODE_FILES) {

			if (data != null) {
				Bundle mbundle = data.getExtras();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("files",
						mbundle.getStringArrayList("files"));
				intent.putExtras(bundle);
				setResult(RESULT_CODE_FILES, intent);
				finish();
			}

		} else if (requestCode == REQUEST_CAMERA) {
			// A null imageFile means no capture was set up, so the picker closes; a length of 0,
			// which File.length also gives for a missing file, means no photo was written and the
			// picker stays open.
			if (imageFile != null) {
				if ((Uri.fromFile(imageFile)) != null
						&& imageFile.length() != 0) {
					// Multi-choice, and single choice without cropping, both return the photo path
					// at once as a one-item list.
					if (multiChoice) {
						ArrayList<String> paths = new ArrayList<String>();
						paths.add(imageFile.getPath());
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putStringArrayList("files", paths);
						intent.putExtras(bundle);
						setResult(RESULT_CODE_FILES, intent);
						try {
							// Blocks the UI thread for half a second before finishing.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						finish();

					} else {
						if (cropPicture) {
							String fileUrl;
							if (Environment.getExternalStorageState()
									.equals(Environment.MEDIA_MOUNTED)) {
								fileUrl = Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/SporterMan/take";
								 File file = new File(fileUrl);
						          if (!file.exists()) {
						              file.mkdirs();
						          }
								cropFile = new File(fileUrl, ImageCropHelper
										.generateFileName());

							} else {
								fileUrl = this.getApplicationContext()
										.getFilesDir().getPath()
										+ "/SporterMan/take";
								File file = new File(fileUrl);
								if (!file.exists()) {
									file.mkdirs();
								}
								cropFile = new File(fileUrl,
										ImageCropHelper.generateFileName());

							}

							ImageCropHelper imageCrop = ImageCropHelper
									.getInstance();

							// The crop output goes to a new file in the same folder and is picked
							// up in the REQUEST_CROP branch.
							imageCrop.crop(activity, Uri.fromFile(imageFile),
									Uri.fromFile(cropFile),cropWidth,cropHeight);

						} else {
							ArrayList<String> paths = new ArrayList<String>();
							paths.add(imageFile.getPath());
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("files", paths);
							intent.putExtras(bundle);
							setResult(RESULT_CODE_FILES, intent);
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							finish();
						}
					}

				}

			} else {
				finish();
			}

		} else if (requestCode == ImageCropHelper.REQUEST_CROP) {

			// Returns the cropped file only if the crop wrote data to it; otherwise nothing
			// happens and the list stays open.
			if (Uri.fromFile(cropFile) != null && cropFile.length() != 0) {
				String path = cropFile.getPath();
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(path);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("files", paths);
				intent.putExtras(bundle);
				setResult(RESULT_CODE_FILES, intent);
				finish();
			}

		}

	}
}
