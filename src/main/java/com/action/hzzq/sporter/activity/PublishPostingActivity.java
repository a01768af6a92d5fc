/*
 * Composes a post with text and up to nine images for either an activity or a team, then queues it
 * for sending in the background instead of uploading it here. onCreate reads the target ids and an
 * optional stored post id from the intent, builds the views and starts MainService. When a stored
 * id is given, it also refills the text and images from SendForumsManager. Grid taps lead to the
 * image picker or the image viewer, and onActivityResult merges their results into selectedImages
 * and then calls updateGridHeight. sendPosting validates the post, stores a SendForumsInfo record,
 * broadcasts its id and closes the screen.
 */
package com.action.hzzq.sporter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.PostingGridAdapter;
import com.action.hzzq.sporter.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.SendForumsInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.SendForumsManager;
import com.action.hzzq.sporter.service.MainService;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 活动/团队帖子发表
 */
public class PublishPostingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private Activity activity;

    private LoginUserInfo loginUserInfo;

    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private SimpleDraweeView userLogo;

    private GridView photoGrid;
    private EditText contentEdit;

    private String isPkPost;

    /**
     * The non-empty check on activityId picks the target: if it has a value the post goes to the
     * activity, even when teamId is also set; otherwise teamId is used.
     */
    private String activityId;
    private String teamId;

    /**
     * Id of a stored post to reload into the form; empty or absent means a fresh post.
     */
    private String sendForumsId;

    private String isMember;
    private String isLeader;

    private String title;

    //展示头部
    private TextView titleText;

    // 已选图片的适配器
    private PostingGridAdapter imageAdapter;
    /** 已选中的全部图片 */
    private ArrayList<String> selectedImages = new ArrayList<>();

    /** 单次选择返回的图片 list */
    private ArrayList<String> extraImages = new ArrayList<>();
    /**
     * Request code for the picker; the image viewer is started with request code 0 instead, which
     * keeps the two result branches apart.
     */
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 109;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish_posting);

        activity = this;

        loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();

        Intent intent = getIntent();
        if (null != intent) {
            activityId = intent.getStringExtra("activity_id");
            teamId = intent.getStringExtra("team_id");
            isPkPost = intent.getStringExtra("is_pk_post");

            isMember = intent.getStringExtra("is_member");
            isLeader = intent.getStringExtra("is_leader");

            sendForumsId = intent.getStringExtra("send_forums_id");

            title = intent.getStringExtra("title");
        }

        initViews();

        // MainService is started every time this screen opens; sendPosting later checks its static
        // isSending flag before queuing another post.
        startService(new Intent(activity,MainService.class));

        if (!TextUtils.isEmpty(sendForumsId)) {
            //读取本地
            SendForumsInfo sendForumsInfo = SendForumsManager.getInstance(activity).findBySendForumsId(sendForumsId);
            contentEdit.setText(sendForumsInfo.getForum_content());

            // Images are stored as one comma-joined string with a trailing comma, such as
            // "a.jpg,b.jpg,". String.split drops the trailing empty piece, so this yields two
            // paths.
            String[] temp = sendForumsInfo.getImgs().split(",");
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < temp.length; i++) {
                list.add(temp[i]);
            }

            extraImages.clear();
            extraImages.addAll(list);
            // selectedImages is the list the grid adapter was built with, so the restored paths
            // show once the adapter is notified below.
            selectedImages.addAll(extraImages);

            updateGridHeight();
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initViews() {
        leftLayout = (LinearLayout) findViewById(R.id.ib_publishposting_left);
        rightLayout = (LinearLayout) findViewById(R.id.ib_publishposting_right);

        photoGrid = (GridView) findViewById(R.id.gridview_publishposting_photo);
        contentEdit = (EditText) findViewById(R.id.editText_publishposting_postcontent);

        titleText = (TextView) findViewById(R.id.tv_load_course);

        userLogo = (SimpleDraweeView) findViewById(R.id.imageView_publishposting_userlogo);

        // Relies on loginUserInfo, which onCreate loads before calling initViews.
        userLogo.setImageURI(Uri.parse(loginUserInfo.getLogo()));

        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        // Built with selectedImages. Later code changes that same list and calls
        // notifyDataSetChanged rather than creating a new adapter.
        imageAdapter = new PostingGridAdapter(activity, selectedImages);
        photoGrid.setAdapter(imageAdapter);
        photoGrid.setOnItemClickListener(this);
        photoGrid.setOnItemLongClickListener(this);

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_publishposting_left:
                finish();
                break;

            case R.id.ib_publishposting_right:
                sendPosting();
                break;
        }
    }

    /**
     * Checks run in this order: empty text, no image, more than 150 characters, then a send
     * already in progress. The first failing check shows its toast, and nothing is stored. For
     * example, 200 characters with no image reports the missing image, not the length.
     */
    private void sendPosting() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(activity, R.string.tip_post_content_cannot_be_empty, Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedImages.size() == 0) {
            Toast.makeText(activity, R.string.tip_post_photo_cannot_be_empty, Toast.LENGTH_LONG).show();
            return;
        }

        if (content.length() > 150) {
            Toast.makeText(activity, R.string.tip_post_content_cannot_be_long, Toast.LENGTH_LONG).show();
            return;
        }

        //MainService正在发送帖子时不能再发
        if (MainService.isSending()) {
            // The wording depends on the target, using the same non-empty activityId test that
            // later fills the record.
            if (!TextUtils.isEmpty(activityId)) {
                Toast.makeText(activity, R.string.tip_post_activity_sending_hold_on, Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(activity, R.string.tip_post_team_sending_hold_on, Toast.LENGTH_LONG).show();
            }

            return;
        }

        //先插入本地
        SendForumsInfo sendForumsInfo = new SendForumsInfo();
        // This locally generated id is the key the broadcast below carries, so the record can be
        // found again through SendForumsManager.
        sendForumsInfo.setSend_forums_id(AppUtils.buildShortUniqueId());
        sendForumsInfo.setUser_guid(loginUserInfo.getUser_guid());

        // The field for the unused target is filled with "0" rather than left empty.
        if (!TextUtils.isEmpty(activityId)) {
            sendForumsInfo.setForum_type("activity");
            sendForumsInfo.setActivity_id(activityId);
            sendForumsInfo.setTeam_id("0");
        } else {
            sendForumsInfo.setForum_type("team");
            sendForumsInfo.setActivity_id("0");
            sendForumsInfo.setTeam_id(teamId);
        }

        sendForumsInfo.setForum_content(content);

        String imgsStr = "";
        // Produces the trailing-comma format that onCreate splits back into paths, for example two
        // images give "a.jpg,b.jpg,".
        for (int i = 0; i < selectedImages.size(); i++) {
            imgsStr = imgsStr + selectedImages.get(i) + ",";
        }

        sendForumsInfo.setImgs(imgsStr);

        sendForumsInfo.setIs_ok("-1");
        sendForumsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());

        // The record is written before the broadcast goes out, so anything that handles the
        // broadcast can already load it by send_forums_id.
        SendForumsManager.getInstance(activity).insert(sendForumsInfo);

        Intent intent = new Intent();
        intent.putExtra("send_forums_id", sendForumsInfo.getSend_forums_id());
        intent.setAction("com.action.hzzq.sporter.send_publish_posting_inbackground");
        // Sent with the context's sendBroadcast rather than LocalBroadcastManager, and it carries
        // only the record id, not the content.
        sendBroadcast(intent);

        if (!TextUtils.isEmpty(activityId)) {
            Toast.makeText(activity, R.string.tip_post_activity_layout_sending, Toast.LENGTH_LONG).show();

        } else {
            Toast.makeText(activity, R.string.tip_post_team_layout_sending, Toast.LENGTH_LONG).show();
        }

        finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Returning true consumes the long press, so it does nothing and no click follows it.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // A position equal to the list size is the cell after the last image, and tapping it opens
        // the picker. Any smaller position opens the viewer at that image.
        if (selectedImages.size() == i)
        {
            Intent choiseimageintent = new Intent(activity, ImgFileListActivity.class);
            //多选
            choiseimageintent.putExtra("choiseMore", true);
            //最多选择
            choiseimageintent.putExtra("maxLength", 9 - selectedImages.size());
            //支持拍照
            choiseimageintent.putExtra("hasCamera", true);
            //是否裁剪，true或false
            choiseimageintent.putExtra("cropPicture",false);
            //裁剪时的x和y
            choiseimageintent.putExtra("outputX",600);
            choiseimageintent.putExtra("outputY",600);

            startActivityForResult(choiseimageintent, REQUEST_CODE_CHOOSE_IMAGE);
            afterStartActivity();
        }
        else
        {
            Intent intent = new Intent(activity, ImagePostingDetailActivity.class);
            intent.putStringArrayListExtra("Forum_imgs", selectedImages);
            intent.putExtra("list_position", i);
            // Request code 0 sends the viewer's answer to the result-code 123 and 124 branches of
            // onActivityResult.
            startActivityForResult(intent,0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CHOOSE_IMAGE) {
            // Picker results are appended to the current selection; null data leaves both lists
            // unchanged.
            if (null != data) {
                Bundle bundle = data.getExtras();

                extraImages.clear();
                extraImages.addAll(bundle.getStringArrayList("files"));
                selectedImages.addAll(extraImages);
                updateGridHeight();
                // Normally the adapter already exists from initViews; the else path only rebuilds
                // it around selectedImages.
                if (null != imageAdapter) {
                    imageAdapter.notifyDataSetChanged();
                } else {
                    imageAdapter = new PostingGridAdapter(activity, selectedImages);
                    photoGrid.setAdapter(imageAdapter);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == 0 && resultCode == 123) {
            if (null != data) {
                Bundle bundle = data.getExtras();

                extraImages.clear();
                selectedImages.clear();
                extraImages.addAll(bundle.getStringArrayList("files"));
                selectedImages.addAll(extraImages);

                updateGridHeight();
                imageAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 0 && resultCode == 124) {
            extraImages.clear();
            selectedImages.clear();

            updateGridHeight();
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the width at 285dp and sets the height to 95dp per row. It counts one extra cell after
     * the images, at three cells per row, with at most three rows. For example, 2 images give 3
     * cells, 1 row and 95dp; 4 images give 5 cells, 2 rows and 190dp; 9 images give 10 cells,
     * capped at 3 rows and 285dp. Above nine images the size is fixed at 285 by 285dp.
     */
    public void updateGridHeight() {
        // The cast requires the grid's parent to be a LinearLayout.
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) photoGrid.getLayoutParams(); //取控件当前的布局参数
        if (selectedImages.size() > 9) {
            linearParams.height = AppUtils.dpToPx(this.activity, 285.0F);
            linearParams.width = AppUtils.dpToPx(this.activity, 285.0F);

        } else {
            int rows = (selectedImages.size() + 1) % 3 == 0 ? ((selectedImages.size() + 1) / 3) : ((selectedImages.size() + 1) / 3 + 1 > 3 ? 3 : (selectedImages.size() + 1) / 3 + 1);
            linearParams.height = AppUtils.dpToPx(this.activity, rows * 95);
            linearParams.width = AppUtils.dpToPx(this.activity, 285.0F);
        }

        photoGrid.setLayoutParams(linearParams);
    }
}
