/*
 * Shows the images of one folder, received as the "data" parcelable, in a three-column grid and
 * lets the user pick up to maxLength of them, returning the picked paths as a "files" list under
 * result code 109. Items are built on a background thread and appended through the handler, so
 * each item's position matches its index in folder.filePaths, which tap handling and result
 * merging rely on. Selection is kept twice: selectedPaths is what gets returned, selectedItems is
 * what the browse screen receives, and local broadcasts keep both current. In single choice the
 * first pick returns at once, or is cropped first and the cropped file returned.
 */
package com.action.hzzq.sporter.choiseimage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.common.AppConstants;

import java.io.File;
import java.util.ArrayList;

public class ImgsActivity extends Activity {

    /**
     * Result codes onActivityResult reacts to: on 110 it reads an item list and a count from the
     * result, on 111 it returns the current selection.
     */
    private static final int RESULT_IMAGES_CHANGED = 110;
    private static final int RESULT_DONE = 111;
    /**
     * Same value ImgFileListActivity treats as a finished selection and forwards to its own
     * caller.
     */
    private static final int RESULT_FILES = 109;
    private LinearLayout confirmButton;
    private FileTraversal folder;
    private GridView gridView;
    private ImageGridAdapter gridAdapter;
    private ImageScanner loader;
    private RelativeLayout bottomBar;
    private LinearLayout backButton;
    private LinearLayout browseButton;
    private TextView browseText;
    /**
     * Paths returned to the caller; created in onCreate before the receiver is registered and
     * before any tap can arrive.
     */
    private ArrayList<String> selectedPaths;
    private Activity activity;
    private Bundle extras;
    private LocalBroadcastManager manager;
    /**
     * Selected items sent to the browse screen; they are removed by stored position rather than by
     * object identity.
     */
    private ArrayList<ChosenImage> selectedItems = new ArrayList<>();
    private boolean multiChoice = true;
    private int cropWidth = 400;
    private int cropHeight = 400;
    private boolean cropPicture = true;
    private int maxLength = 1;
    private File cropFile;
    /**
     * Backs the grid; filled by the handler, and replaced or edited from browse results in
     * onActivityResult.
     */
    private ArrayList<ChosenImage> items = new ArrayList<>();

    /**
     * Keeps selectedPaths and selectedItems in step with changes made on another screen: add
     * appends to both, delete removes the first matching path and the items with that position,
     * and all replaces both lists with the broadcast list.
     */
    private BroadcastReceiver changeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("choose_image_detail_add")) {
                ChosenImage image = (ChosenImage) intent.getSerializableExtra("path");
                selectedPaths.add(image.getPath());
                selectedItems.add(image);
            } else if (action.equals("choose_image_detail_delete")) {
                ChosenImage image = (ChosenImage) intent.getSerializableExtra("path");
                selectedPaths.remove(image.getPath());
                removeItemByPosition(image.getPosition());
            } else if (action.equals("choose_image_detail_all")) {
                ArrayList<ChosenImage> imgs = (ArrayList<ChosenImage>) intent.getSerializableExtra("path");
                selectedItems.clear();
                selectedItems.addAll(imgs);
                selectedPaths.clear();
                for (int i = 0; i < selectedItems.size(); i++) {
                    selectedPaths.add(selectedItems.get(i).getPath());
                }
            }

        }
    };
    /**
     * loadItems posts message 291 with each item it builds; it is added to items here, on the UI
     * thread, so the grid grows as items are built.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 291:
                    items.add((ChosenImage) msg.obj);
                    gridAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Stays -1 until the first tap. The REQUEST_CROP branch uses it to uncheck the tapped
     * image.
     */
    private int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photogrally);
        activity = this;
        Intent mIntent = getIntent();
        if (mIntent != null) {
            multiChoice = mIntent.getBooleanExtra("choiseMore", true);
            cropPicture = mIntent.getBooleanExtra("cropPicture", true);
            maxLength = mIntent.getIntExtra("maxLength", maxLength);
            cropWidth = mIntent.getIntExtra("outputX", cropWidth);
            cropHeight = mIntent.getIntExtra("outputY", cropHeight);
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Screen width less 12dp, split into three columns; for example 1080 px at density 3 gives
        // 1080 - 36 = 1044 and cells of 348 px.
        int W = dm.widthPixels - dpToPx(activity, 12);
        int ItemSize = (W) / 3;
        gridView = (GridView) findViewById(R.id.gridView1);
        extras = getIntent().getExtras();
        // Set by ImgFileListActivity in both of its tap branches.
        folder = extras.getParcelable("data");
        // The adapter gets the same items list the handler fills, plus the cell size and the
        // selection options.
        gridAdapter = new ImageGridAdapter(activity, items, itemClickListener,
                ItemSize, multiChoice, cropPicture,maxLength);
        gridView.setAdapter(gridAdapter);

        bottomBar = (RelativeLayout) findViewById(R.id.relativeLayout2);
        confirmButton = (LinearLayout) findViewById(R.id.ib_phtotgrally_right);
        backButton = (LinearLayout) findViewById(R.id.ib_phtotgrally_left);
        browseButton = (LinearLayout) findViewById(R.id.ib_phtotgrally_bottomright);
        browseText = (TextView) findViewById(R.id.textView_phtotgrally_browse);
        updateCount(gridAdapter.getImgCount());
        selectedPaths = new ArrayList<>();

        loader = new ImageScanner(this);

        // Multi-choice shows the confirm button and bottom bar and gives the grid a 45dp bottom
        // margin so the bar sits below it; single choice hides both, since its first pick ends the
        // screen.
        if (multiChoice) {
            bottomBar.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView
                    .getLayoutParams();
            params.setMargins(0, 0, 0, dpToPx(activity, 45));
            gridView.setLayoutParams(params);
        } else {
            bottomBar.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
        // Listeners and receiver are set up before loading starts; loadItems comes last because
        // the handler it posts to updates gridAdapter.
        bindListeners();
        registerChangeReceiver();

        loadItems();
    }

    private void updateCount(int count) {
        // Zero disables browsing and greys the label; otherwise the count is shown, for example 3
        // gives "浏览(3)", and the button is enabled.
        if (count == 0) {
            browseText.setText("浏览");
            browseText.setTextColor(0xffb0b0b0);
            browseButton.setEnabled(false);
        } else {
            browseText.setText("浏览(" + count
                    + ")");
            browseText.setTextColor(0xffffffff);
            browseButton.setEnabled(true);
        }

    }

    /**
     * Toggles the tapped image. Unchecking undoes the adapter count, the path and the item.
     * Checking is allowed in multi-choice, or in single choice only while nothing is selected, so
     * later taps on other images do nothing. The maxLength test runs before adding: with maxLength
     * 3 and three paths selected a toast appears and nothing changes.
     */
    ImageGridAdapter.OnItemClickListener itemClickListener = new ImageGridAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View v, int position, ImageView ivTagImg) {
            currentPosition = position;
            String path = folder.filePaths.get(position);
            if (items.get(position).isChecked()) {
                items.get(position).setChecked(false);
                ivTagImg.setImageResource(R.drawable.unchecked);
                gridAdapter.setImgCount(gridAdapter.getImgCount() - 1);
                selectedPaths.remove(path);
                removeItemByPosition(items.get(position).getPosition());
                updateCount(gridAdapter.getImgCount());
            } else if (multiChoice || selectedPaths.size() < 1) {
                if (maxLength <= selectedPaths.size()) {
                    Toast.makeText(activity, "用户最多选择" + maxLength + "张图片",
                            Toast.LENGTH_LONG).show();
                } else {
                    // Marking the item, raising the count and recording both path and item
                    // together keeps the three views of the selection in step.
                    items.get(position).setChecked(true);
                    ivTagImg.setImageResource(R.drawable.checked);
                    gridAdapter.setImgCount(gridAdapter.getImgCount() + 1);
                    updateCount(gridAdapter.getImgCount());
                    Log.i("img", "img choise position->" + position);
                    selectedPaths.add(path);
                    selectedItems.add(items.get(position));
                    // In single choice selectedPaths now holds only this path, so get(0) below is
                    // the tapped image.
                    if (!multiChoice) {
                        if (cropPicture) {
                            String fileUrl;
                            // Crop output goes to AppConstants.SPORTER_MAN_DIR on mounted external
                            // storage, otherwise to SporterMan under the private files directory.
                            if (Environment.getExternalStorageState().equals(
                                    Environment.MEDIA_MOUNTED)) {
                                fileUrl = AppConstants.SPORTER_MAN_DIR;
                                File file = new File(fileUrl);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                cropFile = new File(fileUrl, ImageCropHelper
                                        .generateFileName());
                            } else {
                                fileUrl = ImgsActivity.this
                                        .getApplicationContext().getFilesDir()
                                        .getPath() + "/SporterMan";
                                File file = new File(fileUrl);
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                cropFile = new File(fileUrl, ImageCropHelper
                                        .generateFileName());
                            }
                            ImageCropHelper imageCrop = ImageCropHelper
                                    .getInstance();

                            imageCrop.crop(activity,
                                    Uri.fromFile(new File(selectedPaths.get(0))),
                                    Uri.fromFile(cropFile), cropWidth, cropHeight);
                        } else {
                            // Without cropping the single pick is returned at once.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("files", selectedPaths);
                            intent.putExtras(bundle);
                            setResult(RESULT_FILES, intent);
                            finish();
                        }

                    }
                }
            }
        }
    };

    private void registerChangeReceiver() {
        // Local broadcasts stay inside this app's process; the three actions match the ones
        // handled in changeReceiver.
        manager = LocalBroadcastManager.getInstance(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("choose_image_detail_add");
        filter.addAction("choose_image_detail_delete");
        filter.addAction("choose_image_detail_all");
        manager.registerReceiver(changeReceiver, filter);
    }

    /**
     * Matches by folder index rather than object identity, so it works whether or not a received
     * item is the same object as the stored one.
     */
    private void removeItemByPosition(int position) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).getPosition() == position) {
                selectedItems.remove(i);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerChangeReceiver in onCreate.
        manager.unregisterReceiver(changeReceiver);
    }

    /**
     * Builds one ChosenImage per path on a background thread, in path order, and hands each to
     * the handler, which adds it to items in that order, so each item's position equals its index
     * in folder.filePaths.
     */
    private void loadItems() {

        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < folder.filePaths.size(); i++) {
                    ChosenImage image = new ChosenImage();
                    image.setChecked(false);
                    image.setPath(folder.filePaths.get(i));
                    image.setPosition(i);
                    handler.obtainMessage(291, image).sendToTarget();
                }
            }

            ;
        }.start();

    }

    private void bindListeners() {

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("files", selectedPaths);
                intent.putExtras(bundle);
                // Confirm returns whatever is selected, which may be an empty list.
                setResult(RESULT_FILES, intent);
                finish();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back finishes without calling setResult, so the caller gets the default
                // cancelled result.
                finish();
            }
        });

        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Browse opens only with at least one selection, using request code 1, whose 110
                // result is merged in onActivityResult.
                if (gridAdapter.getImgCount() != 0) {
                    Intent intent = new Intent(activity,
                            ImageLocalDetailActivity.class);
                    // selectedItems rather than items is sent, so the browse screen starts at list
                    // position 0 of the picked images only.
                    intent.putExtra("Forum_imgs", selectedItems);
                    intent.putExtra("list_position", 0);
                    intent.putExtra("max_lenght", maxLength);
                    intent.putExtra("img_count", gridAdapter.getImgCount());
                    intent.putExtra("choiseMore", multiChoice);
                    intent.putExtra("cropPicture", cropPicture);
                    intent.putExtra("from", "browse");
                    activity.startActivityForResult(intent, 1);
                }
            }
        });
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 45dp at density 2.0 gives
        // 90.5, then 90.
        return (int) (dp * density + 0.5f);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A non-empty crop file replaces the whole selection with the cropped path and returns it.
        // Otherwise the crop produced nothing, so the tapped image at currentPosition is unchecked
        // and its path dropped, which lets the user pick again; both inner branches do the same.
        if (requestCode == ImageCropHelper.REQUEST_CROP) {
            if (Uri.fromFile(cropFile) != null && cropFile.length() != 0) {
                String path = cropFile.getPath();
                selectedPaths.clear();
                selectedPaths.add(path);
                Intent i = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("files", selectedPaths);
                i.putExtras(bundle);
                setResult(RESULT_FILES, i);
                finish();
            } else {
                if (intent == null) {
                    String path = folder.filePaths.get(currentPosition);
                    items.get(currentPosition).setChecked(false);
                    selectedPaths.remove(path);
                    gridAdapter.notifyDataSetChanged();
                } else {
                    String path = folder.filePaths.get(currentPosition);
                    items.get(currentPosition).setChecked(false);
                    selectedPaths.remove(path);
                    gridAdapter.notifyDataSetChanged();
                }
            }

        } else if (requestCode == 0 && resultCode == RESULT_IMAGES_CHANGED) {
            // For request code 0 with 110, the returned list replaces the grid items outright and
            // the returned count replaces the adapter's.
            if (intent != null) {
                ArrayList<ChosenImage> mItems = (ArrayList<ChosenImage>) intent
                        .getSerializableExtra("Forum_imgs");
                int count = intent.getIntExtra("img_count", 0);
                gridAdapter.setImgCount(count);
                updateCount(gridAdapter.getImgCount());
                if (mItems != null) {
                    items.clear();
                    items.addAll(mItems);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        } else if (resultCode == RESULT_DONE) {
            // 111 from any request returns the selection as it stands.
            Intent i = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("files", selectedPaths);
            i.putExtras(bundle);
            setResult(RESULT_FILES, i);
            finish();
        } else if (requestCode == 1 && resultCode
                == RESULT_IMAGES_CHANGED && null != intent) {

            // For the browse screen (request 1) items are not replaced: each returned item that is
            // unchecked unchecks the grid item at its stored position, and returned items still
            // checked leave the grid unchanged.
            ArrayList<ChosenImage> mItems = (ArrayList<ChosenImage>) intent
                    .getSerializableExtra("Forum_imgs");
            int count = intent.getIntExtra("img_count", 0);
            gridAdapter.setImgCount(count);
            updateCount(gridAdapter.getImgCount());
            if (mItems != null) {
                for (int i = 0; i < mItems.size(); i++) {
                    if (!mItems.get(i).isChecked()) {
                        items.get(mItems.get(i).getPosition()).setChecked(false);
                    }
                }
                gridAdapter.notifyDataSetChanged();
            }

        }
    }
}
