/*
 * Publishes a saved forum draft in the background. A broadcast carrying send_forums_id loads the
 * draft, then an upload token is requested, then each image is compressed and uploaded one at a
 * time, and finally a forum_new request sends the uploaded keys. Control moves only through
 * callbacks, in this order: sendForum, requestUploadToken, tokenListener, uploadNextImage
 * (repeated from its own completion handler), publishForum, publishListener. Every failure along
 * the way ends in finishSending(false). The draft, login user, token and both image lists are
 * instance state shared by those callbacks, so only one post is handled at a time, guarded by the
 * static sending flag.
 */
package com.action.hzzq.sporter.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.action.hzzq.sporter.common.ApiConstants;
import com.action.hzzq.sporter.common.ApiResponse;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.common.RequestManager;
import com.action.hzzq.sporter.common.SignUtil;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.SendForumsInfo;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.SendForumsManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台发帖服务：上传草稿中的图片到七牛，再发布帖子
 */
public class MainService extends Service {

    /**
     * Static so that other components can query them through isRunning and isSending without a
     * reference to the service. running covers the span from onCreate to onDestroy; sending covers
     * the span from sendForum to finishSending or onDestroy.
     */
    private static boolean running = false;
    private static boolean sending = false;

    private UploadManager uploadManager;
    private LoginUserInfo loginUser;
    private SendForumsInfo sendForumsInfo;
    private String uploadToken;
    /**
     * imagePaths holds the local files to upload and imageKeys the storage keys uploaded so far,
     * in the same order. imageKeys.size() is therefore the index of the next path to upload, and
     * it never exceeds imagePaths.size().
     */
    private List<String> imagePaths = new ArrayList<>();
    private List<String> imageKeys = new ArrayList<>();

    public static boolean isRunning() {
        return running;
    }

    public static boolean isSending() {
        return sending;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        // Uploads use 262144-byte (256 KiB) chunks and a put threshold of 524288 bytes (512 KiB).
        Configuration config = new Configuration.Builder().chunkSize(262144).putThreshhold(524288).connectTimeout(10).responseTimeout(60).build();
        uploadManager = new UploadManager(config);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.hzzq.sporter.send_publish_posting_inbackground");
        registerReceiver(sendReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // itself is ignored, because work arrives only through the broadcast receiver.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no binder; callers interact only through broadcasts and the static flags.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(sendReceiver);
        // Clearing sending here keeps isSending from staying true when the service is destroyed
        // with an upload or request still outstanding.
        running = false;
        sending = false;
    }

    private BroadcastReceiver sendReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sendForumsId = intent.getStringExtra("send_forums_id");
            // A broadcast that arrives while a post is in progress is dropped rather than queued.
            // A broadcast with no id is ignored, and so is an id with no stored draft.
            if (sending || TextUtils.isEmpty(sendForumsId)) {
                return;
            }
            SendForumsInfo info = SendForumsManager.getInstance(MainService.this).findBySendForumsId(sendForumsId);
            if (info != null) {
                sendForum(info);
            }
        }
    };

    private void sendForum(SendForumsInfo info) {
        // sending is set before any network work starts, and sendForum runs synchronously inside
        // onReceive, so a second broadcast cannot start another post.
        sending = true;
        sendForumsInfo = info;
        loginUser = LoginUserInfoManager.getInstance(this).getLatestLogin();
        imagePaths.clear();
        imageKeys.clear();
        // Paths are comma-separated and empty pieces are skipped. "a.jpg,,b.jpg" gives two paths,
        // and an empty string gives none; in that case a token is still requested and the post is
        // then published with no images.
        for (String path : info.getImgs().split(",")) {
            if (!TextUtils.isEmpty(path)) {
                imagePaths.add(path);
            }
        }
        requestUploadToken();
    }

    private void requestUploadToken() {
        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "img_get_upload_token_qiniu");
        params.put("user_guid", loginUser.getUser_guid());
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        // The signature is computed from the same timestamp that goes into the request, so both
        // values come from one getCompactDateTime call.
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
        RequestManager.getInstance(this).postJson(params, ApiConstants.UPLOAD_URL, tokenListener, errorListener);
    }

    private Response.Listener<JSONObject> tokenListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            ApiResponse apiResponse = new ApiResponse(response);
            if (apiResponse.isSuccess()) {
                try {
                    // The token is read from the first element of the response data. A missing
                    // element or field throws JSONException, and the send ends as a failure.
                    uploadToken = apiResponse.getData().getJSONObject(0).getString("uploadToken");
                    uploadNextImage();
                } catch (JSONException e) {
                    e.printStackTrace();
                    finishSending(false);
                }
            } else {
                finishSending(false);
            }
        }
    };

    /**
     * Shared by the token request and the publish request, so a network or server error at either
     * step is reported the same way.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            finishSending(false);
        }
    };

    /**
     * 逐张上传图片，全部上传后发布帖子
     */
    private void uploadNextImage() {
        // imageKeys grows by one with each successful upload, so equal sizes mean every image is
        // done. With three paths and two keys, the next call uploads imagePaths.get(2).
        if (imageKeys.size() == imagePaths.size()) {
            publishForum();
            return;
        }
        // Each image gets a fresh key under the forum/ prefix. The key is final so that the
        // completion handler can record it.
        final String key = "forum/" + AppUtils.buildLongUniqueId();
        byte[] imageData;
        try {
            // Any compression failure abandons the whole post. Keys already uploaded are never
            // published, and the next send clears them.
            imageData = AppUtils.compressImageFile(imagePaths.get(imageKeys.size()), 800.0F, 800.0F);
        } catch (Exception e) {
            finishSending(false);
            return;
        }
        // The same upload token is reused for every image, and the next upload starts only from
        // this completion callback, so images go up strictly one after another. The null argument
        // leaves the upload options at their defaults.
        uploadManager.put(imageData, key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String k, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    imageKeys.add(key);
                    uploadNextImage();
                } else {
                    finishSending(false);
                }
            }
        }, null);
    }

    private void publishForum() {
        HashMap<String, String> params = new HashMap<>();
        params.put("actioncode", "forum_new");
        params.put("user_guid", loginUser.getUser_guid());
        params.put("forum_type", sendForumsInfo.getForum_type());
        // An activity post carries activity_id; every other forum_type carries team_id instead.
        if (sendForumsInfo.getForum_type().equals("activity")) {
            params.put("activity_id", sendForumsInfo.getActivity_id());
        } else {
            params.put("team_id", sendForumsInfo.getTeam_id());
        }
        params.put("forum_content", sendForumsInfo.getForum_content());
        // Keys are joined in upload order, which matches the draft's image order. With no images
        // the value is an empty string.
        params.put("forum_imgs", TextUtils.join(",", imageKeys));
        String timestamp = AppUtils.getCompactDateTime();
        params.put("timestamp", timestamp);
        params.put("token", SignUtil.signWithSalt(SignUtil.scrambleKey(timestamp), loginUser.getUser_guid()));
        RequestManager.getInstance(this).postJson(params, ApiConstants.FORUM_URL, publishListener, errorListener);
    }

    private Response.Listener<JSONObject> publishListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Success is taken from the parsed response body through ApiResponse, not just from
            // the request having completed.
            finishSending(new ApiResponse(response).isSuccess());
        }
    };

    private void finishSending(boolean success) {
        // The outcome is written to the draft as "1" or "0" and the record is updated before any
        // listener is told the result.
        sendForumsInfo.setIs_ok(success ? "1" : "0");
        SendForumsManager.getInstance(this).update(sendForumsInfo);
        // sending is cleared before broadcasting, so a listener may start the next post as soon as
        // it hears the result.
        sending = false;
        Intent intent = new Intent(success ? "com.action.hzzq.sporter.update_post_list"
                : "com.action.hzzq.sporter.update_post_list_error");
        sendBroadcast(intent);
    }
}
