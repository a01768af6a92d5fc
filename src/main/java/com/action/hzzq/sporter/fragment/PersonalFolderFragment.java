/*
 * Shows the signed-in user's certificate images in three grids (ID card, student card, other
 * documents) and lets the user view, add and delete them. initData fills the three lists from the
 * local PersonalFolderInfo store if it has rows for the user; otherwise it hides the content and
 * posts a "mine_private" request whose response goes through the handler, which replaces the
 * user's stored rows and rebuilds the adapters. Tapping the trailing cell opens the image picker,
 * and the result runs a chain: upload token request, Qiniu upload, then server callback data
 * inserted into the store and list. A long press asks for confirmation and posts a delete request.
 * The fields currentImgType, selectedPosition, selectedInfo and selectedFiles carry the chosen
 * group and item from the gesture to the response that completes it.
 */
package com.action.hzzq.sporter.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.adapter.CertificateGridAdapter;
import com.action.hzzq.sporter.choiseimage.ImgFileListActivity;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.PersonalFolderInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.PersonalFolderInfoManager;
import com.action.hzzq.sporter.view.LoadingPopupWindow;
import com.action.hzzq.sporter.view.MessageDialogHelper;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.roger.quickviewpage.ImageDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalFolderFragment extends MainBaseFragment{
    /**
     * Message code posted by folderLoadListener so the handler parses the loaded groups; no other
     * code is handled.
     */
    private static final int MSG_FOLDER_LOADED = 450;

    private Activity activity;
    private LoadingPopupWindow waitingDialog;
    private LinearLayout contentLayout;
    private GridView idCardGrid, studentCardGrid, otherCardGrid;
    private CertificateGridAdapter idCardAdapter, studentCardAdapter, otherCardAdapter;
    private UploadManager uploadManager;
    /**
     * Data array from the last successful folder load; written by folderLoadListener and read only
     * by the handler.
     */
    private JSONArray imageGroups;
    /**
     * Each list is both the data of its grid's adapter and the count used to size that grid, so
     * every change to a list is followed by a new adapter and a height update.
     */
    private List<PersonalFolderInfo> idCardList = new ArrayList<PersonalFolderInfo>();
    private List<PersonalFolderInfo> studentCardList = new ArrayList<PersonalFolderInfo>();
    private List<PersonalFolderInfo> otherCardList = new ArrayList<PersonalFolderInfo>();
    /**
     * Handles the "mine_private" response: on success it stores the groups and hands parsing to
     * the handler, otherwise it shows the server's error code and message.
     */
    Response.Listener<JSONObject> folderLoadListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()){
                imageGroups = apiResponse.getData();
                handler.sendEmptyMessage(MSG_FOLDER_LOADED);
            }else{
                AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
            // The content was hidden by initData before this request, so it is shown again whether
            // the load succeeded or failed.
            contentLayout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * A network failure shows a generic toast and reveals the content, which then shows whatever
     * the lists already hold.
     */
    Response.ErrorListener folderLoadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(activity, R.string.Toast_network_error, Toast.LENGTH_LONG).show();
            contentLayout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Handler built with no looper argument, so it runs on the thread that created the fragment;
     * parsing and all view updates happen there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_FOLDER_LOADED:
                    try {
                        // Store rows for this user are wiped before any group is parsed, so the
                        // server reply replaces the local cache rather than adding to it.
                        LoginUserInfo _loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
                        PersonalFolderInfoManager.getInstance(activity).deleteByUserGuid(_loginUserInfo.getUser_guid());
                        // Each group holds a "type" and an "imgs" array; types other than
                        // "idcard", "studentid" and "others" are skipped.
                        for(int i=0; i<imageGroups.length(); i++){
                            JSONObject group = imageGroups.getJSONObject(i);
                            String type = group.getString("type");
                            if(type.equals("idcard")){
                                // Only the list of a type present in the response is cleared, and
                                // each image is both inserted into the store and added to that
                                // list.
                                idCardList.clear();
                                JSONArray imgs = group.getJSONArray("imgs");
                                try {
                                    for (int j = 0; j < imgs.length(); j++) {
                                        JSONObject img = imgs.getJSONObject(j);
                                        PersonalFolderInfo info = new PersonalFolderInfo();
                                        info.setImg_id(img.getString("id"));
                                        info.setImg_url(img.getString("img"));
                                        info.setUser_guid(_loginUserInfo.getUser_guid());
                                        info.setType(type);
                                        // The stored timestamp is the time of this download, not a
                                        // value from the server.
                                        info.setAdd_timestamp(AppUtils.getCurrentDateTime());
                                        PersonalFolderInfoManager.getInstance(activity).insert(info);
                                        idCardList.add(info);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // A new adapter is built over the refilled list; the third
                                // argument differs between the ID card grid (2) and the other two
                                // grids (-1).
                                idCardAdapter = new CertificateGridAdapter(activity, idCardList, 2);
                                idCardGrid.setAdapter(idCardAdapter);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) idCardGrid.getLayoutParams();
                                // One cell is added for the trailing add tile, then rows are
                                // rounded up over three columns: 4 images give size 5, 5 % 3 = 2,
                                // so 5/3 + 1 = 2 rows and a height of 190 dp; no images give one
                                // row of 95 dp.
                                int size = idCardList.size() + 1;
                                int rowCount = size % 3 == 0? size/3 : size/3+1;
                                layoutParams.height = AppUtils.dpToPx(activity, (rowCount*95));
                                // 285 dp is exactly three 95 dp cells, matching the three-column
                                // arithmetic above.
                                layoutParams.width = AppUtils.dpToPx(activity, 285);
                                idCardGrid.setLayoutParams(layoutParams);
                            }else if(type.equals("studentid")){
                                // Same parsing, adapter and sizing as the ID card branch, but for
                                // the student card group and grid.
                                studentCardList.clear();
                                JSONArray imgs = group.getJSONArray("imgs");
                                try {
                                    for (int j = 0; j < imgs.length(); j++) {
                                        JSONObject img = imgs.getJSONObject(j);
                                        PersonalFolderInfo info = new PersonalFolderInfo();
                                        info.setImg_id(img.getString("id"));
                                        info.setImg_url(img.getString("img"));
                                        info.setUser_guid(_loginUserInfo.getUser_guid());
                                        info.setType(type);
                                        info.setAdd_timestamp(AppUtils.getCurrentDateTime());
                                        PersonalFolderInfoManager.getInstance(activity).insert(info);
                                        studentCardList.add(info);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                studentCardAdapter = new CertificateGridAdapter(activity, studentCardList, -1);
                                studentCardGrid.setAdapter(studentCardAdapter);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) studentCardGrid.getLayoutParams();
                                int size = studentCardList.size() + 1;
                                int rowCount = size % 3 == 0? size/3 : size/3+1;
                                layoutParams.height = AppUtils.dpToPx(activity, (rowCount*95));
                                layoutParams.width = AppUtils.dpToPx(activity, 285);
                                studentCardGrid.setLayoutParams(layoutParams);
                            }else if(type.equals("others")){
                                // Same parsing, adapter and sizing as the ID card branch, but for
                                // the "others" group and grid.
                                otherCardList.clear();
                                JSONArray imgs = group.getJSONArray("imgs");
                                try {
                                    for (int j = 0; j < imgs.length(); j++) {
                                        JSONObject img = imgs.getJSONObject(j);
                                        PersonalFolderInfo info = new PersonalFolderInfo();
                                        info.setImg_id(img.getString("id"));
                                        info.setImg_url(img.getString("img"));
                                        info.setUser_guid(_loginUserInfo.getUser_guid());
                                        info.setType(type);
                                        info.setAdd_timestamp(AppUtils.getCurrentDateTime());
                                        PersonalFolderInfoManager.getInstance(activity).insert(info);
                                        otherCardList.add(info);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                otherCardAdapter = new CertificateGridAdapter(activity, otherCardList, -1);
                                otherCardGrid.setAdapter(otherCardAdapter);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) otherCardGrid.getLayoutParams();
                                int size = otherCardList.size() + 1;
                                int rowCount = size % 3 == 0? size/3 : size/3+1;
                                layoutParams.height = AppUtils.dpToPx(activity, (rowCount*95));
                                layoutParams.width = AppUtils.dpToPx(activity, 285);
                                otherCardGrid.setLayoutParams(layoutParams);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Request code shared by the three add-tile clicks and checked in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 109;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Qiniu upload settings: payloads above the 512 KiB threshold go up in 256 KiB chunks,
        // with 10 and 60 second connect and response timeouts.
        Configuration config = new Configuration.Builder().chunkSize(256 * 1024).putThreshhold(512 * 1024)
                .connectTimeout(10).responseTimeout(60).build();
        uploadManager = new UploadManager(config);
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // Only looks up the views; listeners and adapters are attached in setupViews and initData.
        View view = inflater.inflate(R.layout.fra_personal_folder, null);
        contentLayout = (LinearLayout)view.findViewById(R.id.linearLayout_personal_folder_layout);
        idCardGrid = (GridView)view.findViewById(R.id.gridView_personal_folder_idcard);
        studentCardGrid = (GridView)view.findViewById(R.id.gridView_personal_folder_studentcard);
        otherCardGrid = (GridView)view.findViewById(R.id.gridView_personal_folder_othercard);
        return view;
    }

    @Override
    protected void setupViews() {
        // Each grid gets its own tap and long-press listener so the shared type field can record
        // which group the gesture came from.
        idCardGrid.setOnItemClickListener(idCardClickListener);
        studentCardGrid.setOnItemClickListener(studentCardClickListener);
        otherCardGrid.setOnItemClickListener(otherCardClickListener);
        idCardGrid.setOnItemLongClickListener(idCardLongClickListener);
        studentCardGrid.setOnItemLongClickListener(studentCardLongClickListener);
        otherCardGrid.setOnItemLongClickListener(otherCardLongClickListener);

        // The waiting popup is created once here and reused by the upload and delete flows.
        initWaitingDialog();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A stored login is required; its user guid keys every store lookup and every signed
        // request in this class.
        final LoginUserInfo _loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        boolean isDataInited = PersonalFolderInfoManager.getInstance(activity).existsByUserGuid(_loginUserInfo.getUser_guid());
        if(isDataInited){
            contentLayout.setVisibility(View.VISIBLE);
            // Cached rows are read per type string, the same strings the load response uses, and
            // each non-null result replaces its list and resizes its grid.
            List<PersonalFolderInfo> idcardInfos = PersonalFolderInfoManager.getInstance(activity).findByUserGuidAndType(_loginUserInfo.getUser_guid(), "idcard");
            if(idcardInfos != null){
                idCardList.clear();
                idCardList.addAll(idcardInfos);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) idCardGrid.getLayoutParams();
                int size = idCardList.size() + 1;
                int rowCount = size % 3 == 0? size/3 : size/3+1;
                layoutParams.height = AppUtils.dpToPx(activity, (rowCount*95));
                layoutParams.width = AppUtils.dpToPx(activity, 285);
                idCardGrid.setLayoutParams(layoutParams);
            }
            List<PersonalFolderInfo> studentCardInfos = PersonalFolderInfoManager.getInstance(activity).findByUserGuidAndType(_loginUserInfo.getUser_guid(), "studentid");
            if(studentCardInfos != null){
                studentCardList.clear();
                studentCardList.addAll(studentCardInfos);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) studentCardGrid.getLayoutParams();
                int size = studentCardList.size() + 1;
                int rowCount = size % 3 == 0? size/3 : size/3+1;
                layoutParams.height = AppUtils.dpToPx(activity, (rowCount*95));
                layoutParams.width = AppUtils.dpToPx(activity, 285);
                studentCardGrid.setLayoutParams(layoutParams);
            }
            List<PersonalFolderInfo> othersCardInfos = PersonalFolderInfoManager.getInstance(activity).findByUserGuidAndType(_loginUserInfo.getUser_guid(), "others");
            if(othersCardInfos != null){
                otherCardList.clear();
                otherCardList.addAll(othersCardInfos);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) otherCardGrid.getLayoutParams();
                int size = otherCardList.size() + 1;
                int rowCount = size % 3 == 0? size/3 : size/3+1;
                layoutParams.height = AppUtils.dpToPx(activity, (rowCount*95));
                layoutParams.width = AppUtils.dpToPx(activity, 285);
                otherCardGrid.setLayoutParams(layoutParams);
            }
        }

        // Adapters are attached on both paths; on a first load they wrap empty lists until the
        // handler replaces them.
        idCardAdapter = new CertificateGridAdapter(activity, idCardList, 2);
        studentCardAdapter = new CertificateGridAdapter(activity, studentCardList, -1);
        otherCardAdapter = new CertificateGridAdapter(activity, otherCardList, -1);
        idCardGrid.setAdapter(idCardAdapter);
        studentCardGrid.setAdapter(studentCardAdapter);
        otherCardGrid.setAdapter(otherCardAdapter);

        // With no cached rows the content stays hidden until the server request finishes.
        if(!isDataInited){
            contentLayout.setVisibility(View.GONE);
            onRightMenuClick();
        }
    }

    /**
     * Posts the folder load request; folderLoadListener and folderLoadErrorListener receive the
     * result.
     */
    private void onRightMenuClick(){
        final LoginUserInfo _loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        HashMap<String, String> baseParams = new HashMap<String, String>();
        baseParams.put("actioncode", "mine_private");
        baseParams.put("user_guid", _loginUserInfo.getUser_guid());
        // The token is derived from this timestamp and the user guid through SignUtil, the same
        // recipe used by deleteImage, requestUploadToken and the upload callback parameters.
        String timestamp = AppUtils.getCompactDateTime();
        baseParams.put("timestamp", timestamp);
        String signToken = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(signToken, _loginUserInfo.getUser_guid());
        baseParams.put("token", token);
        RequestManager.getInstance(activity).postJson(baseParams, ApiConstants.MINE_URL,
                folderLoadListener, folderLoadErrorListener);
    }

    private void initWaitingDialog(){
        // Inflates the waiting layout and wraps it in a LoadingPopupWindow held by waitingDialog.
        View alertView = activity.getLayoutInflater().inflate(R.layout.pop_waitting_for, null, false);
        waitingDialog = new LoadingPopupWindow(alertView, activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker result is handled; other request codes fall through silently.
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                // A null intent, as when the picker is cancelled, starts no upload.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The previous selection is replaced so that uploadImageToQiniu reads the
                    // newly picked file at index 0.
                    selectedFiles.clear();
                    selectedFiles.addAll(extras.getStringArrayList("files"));

                    // studentCardGrid only anchors the popup's window; the popup itself is centred
                    // on screen.
                    waitingDialog.showAtLocation(studentCardGrid, Gravity.CENTER, 0, 0);
                    // currentImgType was set by the tap that opened the picker, so the upload goes
                    // to the grid that was tapped.
                    requestUploadToken();
                }
                break;
        }
    }

    /**
     * Long press on an ID card image: records the group and position, then asks for confirmation
     * before deleting.
     */
    private AdapterView.OnItemLongClickListener idCardLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Group and position are recorded before the add-tile check, so a long press on the
            // add tile still overwrites them.
            currentImgType = "0";
            selectedPosition = position;
            // The position equal to the list size is the add tile; returning true consumes the
            // press so no tap follows it and nothing is deleted.
            if(position == idCardList.size()){
                return true;
            }

            // Kept for deleteListener, which deletes the store row by this item's image id.
            selectedInfo = idCardList.get(position);
            if (position != idCardList.size()) {
                MessageDialogHelper mComfireDialog = new MessageDialogHelper(activity);
                mComfireDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The image id is read again from the list when the user confirms;
                        // deleteListener later removes by selectedPosition and selectedInfo.
                        deleteImage(idCardList.get(position).getImg_id());
                        dialog.cancel();
                    }
                });
                mComfireDialog.show("确定删除？");
            }
            return true;
        }
    };

    /**
     * Same confirm-and-delete flow as the ID card long press, for the student card grid and type
     * "1".
     */
    private AdapterView.OnItemLongClickListener studentCardLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            currentImgType = "1";
            selectedPosition = position;
            if(position == studentCardList.size()){
                return true;
            }

            selectedInfo = studentCardList.get(position);
            if (position != studentCardList.size()) {
                MessageDialogHelper mComfireDialog = new MessageDialogHelper(activity);
                mComfireDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteImage(studentCardList.get(position).getImg_id());
                        dialog.cancel();
                    }
                });
                mComfireDialog.show("确定删除？");
            }
            return true;
        }
    };

    /**
     * Same confirm-and-delete flow as the ID card long press, for the other-documents grid and
     * type "2".
     */
    private AdapterView.OnItemLongClickListener otherCardLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            currentImgType = "2";
            selectedPosition = position;
            if(position == otherCardList.size()){
                return true;
            }

            selectedInfo = otherCardList.get(position);
            if (position != otherCardList.size()) {
                MessageDialogHelper mComfireDialog = new MessageDialogHelper(activity);
                mComfireDialog.setPositiveListener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteImage(otherCardList.get(position).getImg_id());
                        dialog.cancel();
                    }
                });
                mComfireDialog.show("确定删除？");
            }
            return true;
        }
    };

    /**
     * Posts a signed "mine_private_delete" request for one image and shows the waiting popup until
     * deleteListener or deleteErrorListener dismisses it.
     */
    private void deleteImage(String img_id){
        waitingDialog.showAtLocation(studentCardGrid, Gravity.CENTER, 0, 0);
        final LoginUserInfo _loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        HashMap<String, String> baseParams = new HashMap<String, String>();
        baseParams.put("actioncode", "mine_private_delete");
        baseParams.put("user_guid", _loginUserInfo.getUser_guid());
        baseParams.put("del_id", img_id);
        String timestamp = AppUtils.getCompactDateTime();
        baseParams.put("timestamp", timestamp);
        String signToken = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(signToken, _loginUserInfo.getUser_guid());
        baseParams.put("token", token);
        RequestManager.getInstance(activity).postJson(baseParams, ApiConstants.MINE_URL,
                deleteListener, deleteErrorListener);
    }

    // "0" = ID card, "1" = student card, "2" = other documents
    private String currentImgType;
    /**
     * Index of the long-pressed item in the list of the current type; deleteListener removes the
     * list entry at this index.
     */
    private int selectedPosition;
    /**
     * Long-pressed item whose image id deleteListener uses to remove the local store row.
     */
    private PersonalFolderInfo selectedInfo;
    /**
     * A failed delete leaves the list and store unchanged and only shows the network error
     * message.
     */
    Response.ErrorListener deleteErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            waitingDialog.dismiss();
            String exceptionDescrip = error.getMessage();
            AppUtils.showToast(activity, "", exceptionDescrip);
        }
    };
    /**
     * On success the item is removed from the store and from the list of currentImgType, and that
     * grid is rebuilt and resized.
     */
    Response.Listener<JSONObject> deleteListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if(apiResponse.isSuccess()){
                LoginUserInfo _loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
                // The store row is removed by the saved item's id, and the list entry below by the
                // saved position; both come from the same long press.
                PersonalFolderInfoManager.getInstance(activity).deleteByUserGuidAndImgId(_loginUserInfo.getUser_guid(), selectedInfo.getImg_id());
                if(currentImgType.equals("0")){
                    idCardList.remove(selectedPosition);
                    idCardAdapter = new CertificateGridAdapter(activity, idCardList, 2);
                    idCardGrid.setAdapter(idCardAdapter);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) idCardGrid.getLayoutParams();
                    int size = idCardList.size() + 1;
                    // Removing one of 3 ID card images gives size 2 + 1 = 3, 3 % 3 == 0, so 1 row
                    // and a height of 95 dp.
                    int rowCount = size % 3 == 0? size/3 : size/3+1;
                    layoutParams.height = AppUtils.dpToPx(activity, (rowCount*95));
                    layoutParams.width = AppUtils.dpToPx(activity, 285);
                    idCardGrid.setLayoutParams(layoutParams);
                }else if(currentImgType.equals("1")){
                    studentCardList.remove(selectedPosition);
                    studentCardAdapter = new CertificateGridAdapter(activity, studentCardList, -1);
                    studentCardGrid.setAdapter(studentCardAdapter);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) studentCardGrid.getLayoutParams();
                    int size = studentCardList.size() + 1;
                    int rowCount = size % 3 == 0? size/3 : size/3+1;
                    layoutParams.height = AppUtils.dpToPx(activity, (rowCount*95));
                    layoutParams.width = AppUtils.dpToPx(activity, 285);
                    studentCardGrid.setLayoutParams(layoutParams);
                }else if(currentImgType.equals("2")){
                    otherCardList.remove(selectedPosition);
                    otherCardAdapter = new CertificateGridAdapter(activity, otherCardList, -1);
                    otherCardGrid.setAdapter(otherCardAdapter);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) otherCardGrid.getLayoutParams();
                    int size = otherCardList.size() + 1;
                    int rowCount = size % 3 == 0? size/3 : size/3+1;
                    layoutParams.height = AppUtils.dpToPx(activity, (rowCount*95));
                    layoutParams.width = AppUtils.dpToPx(activity, 285);
                    otherCardGrid.setLayoutParams(layoutParams);
                }
                // The popup is dismissed on both the success and the error branch.
                waitingDialog.dismiss();
            }else{
                waitingDialog.dismiss();
                AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };

    /**
     * Tapping the trailing add tile opens the picker; tapping an image opens the viewer at that
     * image.
     */
    private AdapterView.OnItemClickListener idCardClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Set even when only viewing, so a later pick result or long press reads the most
            // recent grid touched.
            currentImgType = "0";
            if(position == idCardList.size()){
                Intent it = new Intent(activity, ImgFileListActivity.class);
                // Single selection with camera, no cropping, and 600 by 600 output, the same size
                // uploadImageToQiniu passes when compressing.
                it.putExtra("choiseMore", false);
                it.putExtra("hasCamera", true);
                it.putExtra("cropPicture", false);
                it.putExtra("outputX", 600);
                it.putExtra("outputY", 600);
                startActivityForResult(it, REQUEST_PICK_IMAGE);
            }else{
                // The viewer gets every URL of this group and the tapped index, so the user can
                // page through the whole group.
                ArrayList<String> imgs = new ArrayList<String>();
                for(int i=0; i<idCardList.size(); i++){
                    imgs.add(idCardList.get(i).getImg_url());
                }
                Intent reportIntent = new Intent(activity, ImageDetailActivity.class);
                reportIntent.putExtra("Forum_imgs", imgs);
                reportIntent.putExtra("list_position", position);
                startActivity(reportIntent);
            }
        }
    };
    /**
     * Same tap handling as the ID card grid, for the student card list and type "1".
     */
    private AdapterView.OnItemClickListener studentCardClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            currentImgType = "1";
            if(position == studentCardList.size()){
                Intent it = new Intent(activity, ImgFileListActivity.class);
                it.putExtra("choiseMore", false);
                it.putExtra("hasCamera", true);
                it.putExtra("cropPicture", false);
                it.putExtra("outputX", 600);
                it.putExtra("outputY", 600);
                startActivityForResult(it, REQUEST_PICK_IMAGE);
            }else{
                ArrayList<String> imgs = new ArrayList<String>();
                for(int i=0; i<studentCardList.size(); i++){
                    imgs.add(studentCardList.get(i).getImg_url());
                }
                Intent reportIntent = new Intent(activity, ImageDetailActivity.class);
                reportIntent.putExtra("Forum_imgs", imgs);
                reportIntent.putExtra("list_position", position);
                startActivity(reportIntent);
            }
        }
    };
    /**
     * Same tap handling as the ID card grid, for the other-documents list and type "2".
     */
    private AdapterView.OnItemClickListener otherCardClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            currentImgType = "2";
            if(position == otherCardList.size()){
                Intent it = new Intent(activity, ImgFileListActivity.class);
                it.putExtra("choiseMore", false);
                it.putExtra("hasCamera", true);
                it.putExtra("cropPicture", false);
                it.putExtra("outputX", 600);
                it.putExtra("outputY", 600);
                startActivityForResult(it, REQUEST_PICK_IMAGE);
            }else{
                ArrayList<String> imgs = new ArrayList<String>();
                for(int i=0; i<otherCardList.size(); i++){
                    imgs.add(otherCardList.get(i).getImg_url());
                }
                Intent reportIntent = new Intent(activity, ImageDetailActivity.class);
                reportIntent.putExtra("Forum_imgs", imgs);
                reportIntent.putExtra("list_position", position);
                startActivity(reportIntent);
            }
        }
    };

    /**
     * Paths returned by the picker; only the first entry is compressed and uploaded.
     */
    private ArrayList<String> selectedFiles = new ArrayList<String>();
    /**
     * Used only for the upload token request; it ends the chain before any Qiniu upload starts.
     */
    Response.ErrorListener uploadErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            waitingDialog.dismiss();
            Toast.makeText(activity, R.string.Toast_network_error, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Reads "uploadToken" from the first data element and starts the Qiniu upload with it; any
     * other outcome dismisses the popup and shows an error.
     */
    Response.Listener<JSONObject> uploadTokenListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if(apiResponse.isSuccess()){
                try {
                    String token = ((JSONObject) apiResponse.getData().get(0)).getString("uploadToken");
                    uploadImageToQiniu(token);
                } catch (JSONException e) {
                    e.printStackTrace();
                    waitingDialog.dismiss();
                    AppUtils.showToast(activity, "", e.getMessage());
                }
            }else{
                waitingDialog.dismiss();
                AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
            }
        }
    };
    /**
     * First step of the upload chain, posted to the upload endpoint rather than the folder
     * endpoint.
     */
    private void requestUploadToken(){
        final LoginUserInfo _loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        HashMap<String, String> baseParams = new HashMap<String, String>();
        baseParams.put("actioncode", "img_get_upload_token_qiniu");
        // Requested together with the callback parameters that uploadImageToQiniu sends, which
        // route the upload back to the server.
        baseParams.put("need_callback", "1");
        baseParams.put("user_guid", _loginUserInfo.getUser_guid());
        String timestamp = AppUtils.getCompactDateTime();
        baseParams.put("timestamp", timestamp);
        String signToken = SignUtil.scrambleKey(timestamp);
        String token = SignUtil.signWithSalt(signToken, _loginUserInfo.getUser_guid());
        baseParams.put("token", token);
        RequestManager.getInstance(activity).postJson(baseParams, ApiConstants.UPLOAD_URL,
                uploadTokenListener, uploadErrorListener);
    }

    /**
     * Compresses the first selected file and uploads it to Qiniu under a per-type key; the server
     * callback response then supplies the new image's id and URL.
     */
    private void uploadImageToQiniu(String uploadTokenStr){
        final LoginUserInfo _loginUserInfo = LoginUserInfoManager.getInstance(activity).getLatestLogin();
        byte[] imgBytes = null;
        try {
            // Any failure while reading or compressing ends the upload with a toast and the popup
            // dismissed.
            imgBytes = AppUtils.compressImageFile(selectedFiles.get(0), 600, 600);
        }catch (Exception e){
            waitingDialog.dismiss();
            Toast.makeText(activity, R.string.image_is_null_tip, Toast.LENGTH_LONG).show();
            return;
        }

        // Stays null if currentImgType matches none of the three codes; in that case no "x:target"
        // is sent either.
        String imgPath = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("x:actioncode", "img_upload_callback_qiniu");
        params.put("x:user_guid", _loginUserInfo.getUser_guid());
        // The target string and the key folder both follow the type code: "0" maps to the ID card,
        // "1" to the student card and "2" to other documents.
        if (currentImgType.equals("0")) {
            params.put("x:target", "private_idcard");
            imgPath = "private_idcard/"+AppUtils.buildLongUniqueId();
        } else if (currentImgType.equals("1")) {
            params.put("x:target", "private_studentid");
            imgPath = "private_studentid/"+AppUtils.buildLongUniqueId();
        } else if (currentImgType.equals("2")) {
            params.put("x:target", "private_others");
            imgPath = "private_others/"+AppUtils.buildLongUniqueId();
        }
        // The "x:" prefix marks Qiniu custom variables, which are passed on to the upload
        // callback; "x:img" repeats the object key so the server can match the stored file.
        params.put("x:target_id", _loginUserInfo.getUser_guid());
        params.put("x:img", imgPath);
        params.put("x:img_index_id", "1");
        // The callback carries its own timestamp and token, built with the same SignUtil recipe as
        // the direct requests.
        String timestamp = AppUtils.getCompactDateTime();
        String signToken = SignUtil.scrambleKey(timestamp);
        params.put("x:timestamp", timestamp);
        params.put("x:token", SignUtil.signWithSalt(signToken, _loginUserInfo.getUser_guid()));

        // Uploads the bytes under imgPath with the server-issued token; the UploadOptions carry
        // the custom variables, with no mime type, no CRC check, no progress handler and no
        // cancellation signal.
        uploadManager.put(imgBytes, imgPath, uploadTokenStr, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject response) {
                // Only a successful Qiniu transfer has a callback body to parse; otherwise a fixed
                // failure message is shown with code "1".
                if(responseInfo.isOK()){
                    ApiResponse apiResponse = new ApiResponse(response);
                    if(apiResponse.isSuccess()){
                        try {
                            // The first data element holds "img_id" and "img_url" of the new
                            // image, which become a new store row and list entry.
                            JSONObject group = apiResponse.getData().getJSONObject(0);
                            PersonalFolderInfo info = new PersonalFolderInfo();
                            info.setImg_id(group.getString("img_id"));
                            info.setImg_url(group.getString("img_url"));
                            info.setUser_guid(_loginUserInfo.getUser_guid());
                            info.setAdd_timestamp(AppUtils.getCurrentDateTime());
                            // The new item goes to the list of the type chosen when the picker was
                            // opened, and that grid is rebuilt.
                            if (currentImgType.equals("0")){
                                info.setType("idcard");
                                PersonalFolderInfoManager.getInstance(activity).insert(info);
                                idCardList.add(info);
                                idCardAdapter = new CertificateGridAdapter(activity, idCardList, 2);
                                idCardGrid.setAdapter(idCardAdapter);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) idCardGrid.getLayoutParams();
                                int size = idCardList.size() + 1;
                                // Adding a third student card gives size 3 + 1 = 4, 4 % 3 = 1, so
                                // 4/3 + 1 = 2 rows and a height of 190 dp.
                                int rowCount = size % 3 == 0? size/3 : size/3+1;
                                layoutParams.height = AppUtils.dpToPx(activity, (rowCount*95));
                                layoutParams.width = AppUtils.dpToPx(activity, 285);
                                idCardGrid.setLayoutParams(layoutParams);
                            } else if (currentImgType.equals("1")){
                                info.setType("studentid");
                                PersonalFolderInfoManager.getInstance(activity).insert(info);
                                studentCardList.add(info);
                                studentCardAdapter = new CertificateGridAdapter(activity, studentCardList, -1);
                                studentCardGrid.setAdapter(studentCardAdapter);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) studentCardGrid.getLayoutParams();
                                int size = studentCardList.size() + 1;
                                int rowCount = size % 3 == 0? size/3 : size/3+1;
                                layoutParams.height = AppUtils.dpToPx(activity, (rowCount*95));
                                layoutParams.width = AppUtils.dpToPx(activity, 285);
                                studentCardGrid.setLayoutParams(layoutParams);
                            } else if (currentImgType.equals("2")){
                                info.setType("others");
                                PersonalFolderInfoManager.getInstance(activity).insert(info);
                                otherCardList.add(info);
                                otherCardAdapter = new CertificateGridAdapter(activity, otherCardList, -1);
                                otherCardGrid.setAdapter(otherCardAdapter);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) otherCardGrid.getLayoutParams();
                                int size = otherCardList.size() + 1;
                                int rowCount = size % 3 == 0? size/3 : size/3+1;
                                layoutParams.height = AppUtils.dpToPx(activity, (rowCount*95));
                                layoutParams.width = AppUtils.dpToPx(activity, 285);
                                otherCardGrid.setLayoutParams(layoutParams);
                            }
                            waitingDialog.dismiss();
                            Toast.makeText(activity, R.string.tip_submitted_successfully, Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // The upload itself succeeded but the callback reported an error, so the
                        // server's code and message are shown.
                        waitingDialog.dismiss();
                        AppUtils.showToast(activity, apiResponse.getErrorCode(), apiResponse.getErrorMessage());
                    }
                }else{
                    waitingDialog.dismiss();
                    AppUtils.showToast(activity, "1", "上传图片失败");
                }
            }
        }, new UploadOptions(params, null, false, null, null));
    }
}
