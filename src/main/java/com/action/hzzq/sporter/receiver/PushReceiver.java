/*
 * Receives broadcasts from the push SDK and turns them into local data changes and UI refresh
 * signals. onReceive looks at the integer action: a payload broadcast is decoded to text and
 * passed to handlePayload, and a client-id broadcast stores the id in the static clientId and
 * starts MainService. handlePayload parses the payload as JSON and branches on its command. Most
 * branches build a NewsInfo, FriendsInfo or TeamsInfo record for the latest login user and insert,
 * update or delete it through the matching manager, then send LocalBroadcastManager broadcasts so
 * registered screens reload. Notifications are posted for new messages only while the app is not
 * in the foreground, and for every super message.
 */
package com.action.hzzq.sporter.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.action.hzzq.sporter.R;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.WallpaperActivity;
import com.action.hzzq.sporter.alphabeticalorder.CharacterParser;
import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.common.AppUtils;
import com.action.hzzq.sporter.greendao.FriendsInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.NewsInfo;
import com.action.hzzq.sporter.greendao.TeamsInfo;
import com.action.hzzq.sporter.manager.FriendsInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.NewsInfoManager;
import com.action.hzzq.sporter.manager.TeamsManager;
import com.action.hzzq.sporter.service.MainService;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static clientId is the only state kept across calls. It starts as an empty string, is
 * replaced on each client-id broadcast, and is public so other classes can read it.
 */
public class PushReceiver extends BroadcastReceiver{
	/**
     * 个推下发的 clientid
     */
    public static String clientId = "";

    /**
     * Bundle.getInt returns 0 when the action key is absent, so such a broadcast falls to the
     * default case and does nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // An intent that carries no extras at all is logged and ignored.
        if(bundle == null) {
            Log.d("GetuiSdk", "接收到一个空的bundle");
            return;
        }

        int action = bundle.getInt("action");
        Log.d("GetuiSdk", "onReceive() action=" + action);
        switch (action) {
            case 10001:
                // 获取透传(payload)数据
                byte[] payload = bundle.getByteArray("payload");

                // A payload broadcast without the byte array is skipped silently.
                if (payload != null) {
                    // Decodes with the platform default charset, which is UTF-8 on Android.
                    String data = new String(payload);

                    Log.d("GetuiSdkDemo", "Got Payload:" + data);

                    // 处理透传消息
                    handlePayload(data,context);
                }
                break;
            case 10002:
                // 获取到 clientid
                String cid = bundle.getString("clientid");

                // If the intent has no clientid string, null is stored here as is.
                clientId = cid;

                // Runs on every client-id broadcast. If the service is already running, this
                // delivers another start request to it and does not create a second instance.
                context.startService(new Intent(context, MainService.class));

                Log.d("GetuiSdk-ClientId", "onReceive() ClientId=" + cid);
                break;
            default:
                break;
        }
    }
    /**
     * Parses the payload as JSON and branches on its command. A missing command, or any required
     * key missing in a branch, throws JSONException, which is caught at the end and only printed.
     * An unknown command does nothing. Each branch reads info with getString and parses it again;
     * getString also returns the JSON text of a nested object, so info may arrive either as an
     * object or as a JSON string.
     */
    public void handlePayload(String payload,Context context) {
		try {
			JSONObject job = new JSONObject(payload);
			String command = job.getString("command");
			// Every key in this branch is read with getString, so one missing key aborts the
			// branch before anything is stored.
			if(command.equals("user_notification_message")){
				/*------------------保存消息并显示未读提示信息--------------------*/
				LoginUserInfo lastLoginUserInfo = LoginUserInfoManager.getInstance(context).getLatestLogin();
				JSONObject userinfo = new JSONObject(job.getString("info"));
				NewsInfo newsInfo = new NewsInfo();
				// Without a login record, or with an empty login guid, the row is keyed under an
				// empty string.
				newsInfo.setLogin_user_guid((lastLoginUserInfo != null&& !TextUtils.isEmpty(lastLoginUserInfo.getUser_guid()))?lastLoginUserInfo.getUser_guid():"");
				newsInfo.setMessage_id(userinfo.getString("message_id"));
				newsInfo.setMessage_code(userinfo.getString("message_code"));
				newsInfo.setMessage_status(userinfo.getString("message_status"));
				newsInfo.setMessage_is_read(userinfo.getString("message_is_read"));
				newsInfo.setFrom_user_nickname(userinfo.getString("from_user_nickname"));
				newsInfo.setFrom_user_guid(userinfo.getString("from_user_guid"));
				newsInfo.setFrom_user_logo(userinfo.getString("from_user_logo"));
				newsInfo.setTo_user_guid(userinfo.getString("to_user_guid"));
				newsInfo.setTo_user_nickname(userinfo.getString("to_user_nickname"));
				newsInfo.setTo_user_logo(userinfo.getString("to_user_logo"));
				newsInfo.setMessage_content(userinfo.getString("message_content"));
				newsInfo.setMessage_target_id(userinfo.getString("message_target_id"));
				newsInfo.setMessage_time(userinfo.getString("message_time"));
				newsInfo.setMessage_title(userinfo.getString("message_title"));
				newsInfo.setFrom_team_id(userinfo.getString("from_team_id"));
				// Records the time the push was received on this device, separate from the
				// server's message_time.
				newsInfo.setAdd_timestamp(AppUtils.getCurrentDateTime());
				
				// Inserts or updates by login guid plus message_id, so a repeated push for the
				// same message overwrites the stored row instead of adding a second one.
				if(NewsInfoManager.getInstance(context).existsByLoginUserGuidAndMessageId(newsInfo.getLogin_user_guid(), userinfo.getString("message_id"))){
					NewsInfoManager.getInstance(context).update(newsInfo);
				}else{
					NewsInfoManager.getInstance(context).insert(newsInfo);
				}
				
				// In the foreground no notification is posted; open screens learn of the message
				// only through the broadcasts below.
				if (!isAppForeground(context)) {
					//在后台显示通知栏，有新的消息
					showNewMessageNotification(context,userinfo.getString("user_guid"));
				}
				
				// Sends two separate broadcasts, one for the fragment and one for the activity.
				// Local broadcasts reach only receivers that registered with this same
				// LocalBroadcastManager inside the app process.
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
				Intent intent = new Intent();
				intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE");
				localBroadcastManager.sendBroadcast(intent);
				
				Intent intent_1 = new Intent();
				intent_1.setAction("com.action.hzzq.UPDATE_VIEW_ACTIVITY_HAS_NEW_MESSAGE");
				localBroadcastManager.sendBroadcast(intent_1);
				/*----------------------end----------------------------*/
			}else if(command.equals("add_friends_info")){
				/*------------添加好友以后返回消息 刷新界面数据----------------*/
				JSONObject userinfo = new JSONObject(job.getString("info"));
				LoginUserInfo lastLoginUserInfo = LoginUserInfoManager.getInstance(context).getLatestLogin();
				FriendsInfo f = new FriendsInfo();
				f.setUser_guid((lastLoginUserInfo != null&& !TextUtils.isEmpty(lastLoginUserInfo.getUser_guid()))?lastLoginUserInfo.getUser_guid():"");
				f.setNickname(userinfo.getString("nickname"));
				f.setLogo(userinfo.getString("logo"));
				f.setFriends_user_guid(userinfo.getString("friends_user_guid"));
				// Long.parseLong throws NumberFormatException on non-numeric text. That is not a
				// JSONException, so neither catch in this method handles it.
				f.setFriends_id(Long.parseLong(userinfo.getString("friends_id")));
				f.setFriends_city(userinfo.getString("friends_city"));
				f.setFriends_sex(userinfo.getString("friends_sex"));
				f.setFriends_age(userinfo.getString("age"));
				f.setFriends_height(userinfo.getString("height"));
				f.setFriends_weight(userinfo.getString("weight"));
				f.setAdd_timestamp(AppUtils.getCurrentDateTime());
				
				// Tags, level and attributes are optional. The first missing key throws and is
				// swallowed, so anything set before it stays set and the rest stays unset; for
				// example, if tags are present and level is missing, only tags are saved.
				try {
					f.setFriends_tags(userinfo.getString("friends_tags"));
					f.setFriends_level(userinfo.getString("friends_level"));	
					JSONArray info = userinfo.getJSONArray("friends_attribute");
					    // Only the first element of friends_attribute and the first element of its
					    // sport array are read.
					    JSONObject obj = info.getJSONObject(0).getJSONArray("sport").getJSONObject(0);
						// The six values are joined in the fixed order atk, def, in, out, pow,
						// tec. Values 5, 3, 7, 2, 6, 4 become "5,3,7,2,6,4", and readers must
						// split them in the same order.
						String friends_attack = obj.getString("attr_atk")+","+
					    	   obj.getString("attr_def")+","+
					    	   obj.getString("attr_in")+","+
					    	   obj.getString("attr_out")+","+
					    	   obj.getString("attr_pow")+","+
					    	   obj.getString("attr_tec");
						f.setFriends_attack(friends_attack);//保存Sport数据
				} catch (JSONException e) {
				}
				// Updates or inserts, keyed by login guid plus friends_id.
				if(FriendsInfoManager.getInstance(context).existsByUserGuidAndFriendsId(f.getUser_guid(), userinfo.getString("friends_id"))){
					FriendsInfoManager.getInstance(context).update(f);
				}else{
					FriendsInfoManager.getInstance(context).insert(f);
				}
				
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
				Intent intent = new Intent();
				intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FRIENDS_LIST");
				localBroadcastManager.sendBroadcast(intent);
				
				/*--------------------------end---------------------------*/
			}else if(command.equals("delete_friends_info")){
				/*------------删除好友以后返回消息 并刷新界面数据----------------*/
				JSONObject userinfo = new JSONObject(job.getString("info"));
				// Deletes by the user_guid carried in the payload, not by the guid of the latest
				// login.
				FriendsInfoManager.getInstance(context).deleteByUserGuidAndFriendsUserGuid(userinfo.getString("user_guid"),userinfo.getString("friends_user_guid"));
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
				Intent intent = new Intent();
				intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FRIENDS_LIST");
				localBroadcastManager.sendBroadcast(intent);
				/*--------------------------end---------------------------*/
			}else if(command.equals("add_teams_info")){
				/*------------添加球队以后返回显示----------------*/
				JSONObject userinfo = new JSONObject(job.getString("info"));
				LoginUserInfo lastLoginUserInfo = LoginUserInfoManager.getInstance(context).getLatestLogin();
				TeamsInfo info = new TeamsInfo();
				info.setUser_guid((lastLoginUserInfo != null&& !TextUtils.isEmpty(lastLoginUserInfo.getUser_guid()))?lastLoginUserInfo.getUser_guid():"");
				info.setTeam_city(userinfo.getString("team_city"));
				info.setTeam_id(userinfo.getString("team_id"));
				info.setTeam_logo(userinfo.getString("team_logo"));
				info.setTeam_name(userinfo.getString("team_name"));
				info.setTeam_creator_guid(userinfo.getString("team_creator_guid"));
				info.setTeam_sport_name(userinfo.getString("team_sport_name"));//sportName
				// "1" when the creator guid equals the login guid. With no login, that guid is "",
				// so a team is marked as created only if its creator guid is also "".
				info.setIs_creator(info.getTeam_creator_guid().equals(info.getUser_guid())?"1":"0");
				// The push carries no member list, count, check setting or intro, so these fixed
				// defaults are stored instead.
				info.setIs_members("1");
				info.setTeam_members_count("0");
				info.setTeam_members("");
				info.setTeam_is_need2check("-1");
				info.setTeam_intro("");
				//sortType
				String pinyin = CharacterParser.getInstance().convert(info.getTeam_name());
				String sort = pinyin.substring(0, 1).toUpperCase();
				if (sort.matches("[A-Z]")) {
					info.setSortLetters(sort.toUpperCase());
				} else {
					info.setSortLetters("#");
				}
				info.setAdd_timestamp(AppUtils.getCurrentDateTime());
				// Updates or inserts, keyed by login guid plus team_id.
				if(TeamsManager.getInstance(context).existsByUserAndTeam(info.getUser_guid(), userinfo.getString("team_id"))){
					TeamsManager.getInstance(context).update(info);
				}else{
					TeamsManager.getInstance(context).insert(info);
				}
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
				Intent intent = new Intent();
				intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST");
				localBroadcastManager.sendBroadcast(intent);
				/*--------------------------end---------------------------*/
			}else if(command.equals("delete_teams_info")){
				/*------------删除球队以后返回消息 并刷新界面数据----------------*/
				JSONObject userinfo = new JSONObject(job.getString("info"));
				// Deletes by the user_guid and team_id carried in the payload.
				TeamsManager.getInstance(context).deleteByUserAndTeam(userinfo.getString("user_guid"),userinfo.getString("team_id"));
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
				Intent intent = new Intent();
				intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_TEAMS_LIST");
				localBroadcastManager.sendBroadcast(intent);
				/*--------------------------end---------------------------*/
			}else if(command.equals("forced_logout")){
				//被迫退出时不做处理
			}else if(command.equals("add_focus_info")){
				/*------------添加关注以后返回显示----------------*/
				JSONObject userinfo = new JSONObject(job.getString("info"));
				LoginUserInfo lastLoginUserInfo = LoginUserInfoManager.getInstance(context).getLatestLogin();
				FriendsInfo f = new FriendsInfo();
				f.setUser_guid((lastLoginUserInfo != null&& !TextUtils.isEmpty(lastLoginUserInfo.getUser_guid()))?lastLoginUserInfo.getUser_guid():"");
				f.setNickname(userinfo.getString("nickname"));
				f.setLogo(userinfo.getString("logo"));
				f.setFriends_user_guid(userinfo.getString("friends_user_guid"));
				f.setFriends_id(Long.parseLong(userinfo.getString("friends_id")));
				f.setFriends_city(userinfo.getString("friends_city"));
				f.setFriends_sex(userinfo.getString("friends_sex"));
				f.setFriends_age(userinfo.getString("age"));
				f.setFriends_height(userinfo.getString("height"));
				f.setFriends_weight(userinfo.getString("weight"));
				// friends_type becomes "2" when is_hufen is "1" and "3" for any other value, such
				// as "0". A missing is_hufen throws before anything is saved.
				f.setFriends_type(userinfo.getString("is_hufen").equals("1")?"2":"3");
				// Stored as list type "2". The mutual-follow step below and the cancel branch look
				// up rows by this list type.
				f.setList_type("2");
				f.setAdd_timestamp(AppUtils.getCurrentDateTime());
				
				try {
					f.setFriends_tags(userinfo.getString("friends_tags"));
					f.setFriends_level(userinfo.getString("friends_level"));	
					JSONArray info = userinfo.getJSONArray("friends_attribute");
					    JSONObject obj = info.getJSONObject(0).getJSONArray("sport").getJSONObject(0);
						String friends_attack = obj.getString("attr_atk")+","+
					    	   obj.getString("attr_def")+","+
					    	   obj.getString("attr_in")+","+
					    	   obj.getString("attr_out")+","+
					    	   obj.getString("attr_pow")+","+
					    	   obj.getString("attr_tec");
						f.setFriends_attack(friends_attack);//保存Sport数据
				} catch (JSONException e) {
				}
				
				// The existence check uses login guid and friends_id only; list_type is not part
				// of the key.
				if(FriendsInfoManager.getInstance(context).existsByUserGuidAndFriendsId(f.getUser_guid(), userinfo.getString("friends_id"))){
					FriendsInfoManager.getInstance(context).update(f);
				}else{
					FriendsInfoManager.getInstance(context).insert(f);
				}
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
				Intent intent = new Intent();
				intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE");
				localBroadcastManager.sendBroadcast(intent);
				
				// When the follow is mutual, the list-type "1" row for the same friend is also set
				// to type "2" so both lists agree, and the focus list is told to reload. If that
				// row is missing, only the broadcast is sent.
				if(userinfo.getString("is_hufen").equals("1")){//双方互关
					//查找列表类型为"1"的对应记录
					FriendsInfo friends = FriendsInfoManager.getInstance(context).findByUserGuidFriendsUserGuidAndListType(f.getUser_guid(),userinfo.getString("friends_user_guid"),"1");
					if(friends != null){
						friends.setFriends_type("2");
						FriendsInfoManager.getInstance(context).update(friends);
					}
					
					Intent intent_1 = new Intent();
					intent_1.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE");
					localBroadcastManager.sendBroadcast(intent_1);
				}
				
			/*--------------------------end---------------------------*/
			}else if(command.equals("cancel_focus_info")){
				/*------------取消关注以后返回显示----------------*/
				JSONObject userinfo = new JSONObject(job.getString("info"));
				// The login record is used only to find the list-type "1" row in the mutual case
				// below. The delete uses the user_guid from the payload.
				LoginUserInfo lastLoginUserInfo = LoginUserInfoManager.getInstance(context).getLatestLogin();
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
				FriendsInfoManager.getInstance(context).deleteByUserGuidFriendsUserGuidAndListType(userinfo.getString("user_guid"), userinfo.getString("friends_user_guid"), "2");
				// A follow that was mutual before the cancel sets the list-type "1" row back to
				// type "1", then refreshes the focus list. The fans-list broadcast after this
				// block is sent in every case.
				if(userinfo.getString("ex_is_hufen").equals("1")){//原来为互关状态
					//查找列表类型为"1"的对应记录
					FriendsInfo followFriendsInfo = FriendsInfoManager.getInstance(context).findByUserGuidFriendsUserGuidAndListType((lastLoginUserInfo != null&& !TextUtils.isEmpty(lastLoginUserInfo.getUser_guid()))?lastLoginUserInfo.getUser_guid():"", userinfo.getString("friends_user_guid"), "1");
					if(followFriendsInfo != null){
						followFriendsInfo.setFriends_type("1");
						FriendsInfoManager.getInstance(context).update(followFriendsInfo);
					}
					Intent intent = new Intent();
					intent.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE");
					localBroadcastManager.sendBroadcast(intent);
				}
				
				Intent intent_1 = new Intent();
				intent_1.setAction("com.action.hzzq.UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE");
				localBroadcastManager.sendBroadcast(intent_1);
			/*--------------------------end---------------------------*/	
			}else if(command.equals("super_messages")){
				// All eight keys are read before the notification is built, so a missing one means
				// nothing is shown.
				JSONObject message_infos = new JSONObject(job.getString("info"));
				String message_type = message_infos.getString("message_type");
				showPushNotification(context, message_infos.getString("message_title"), message_infos.getString("message_content"), message_type,message_infos.getString("message_logo"),message_infos.getString("message_link"),message_infos.getString("message_jump_id"),message_infos.getString("message_time"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
       
        
    }
	/**
	 * Compares the package of the top activity in the most recent task with this app's package,
	 * and then checks that this app's main process is running with foreground importance.
	 */
	public boolean isAppForeground(Context context){  
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

		// Asks for just one task, the most recent.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// No task of this app at all (a process started for this broadcast): not in the foreground.
		if (tasks.isEmpty()) {
			return false;
		}
		// Reads the top activity of that task to compare its package with this app's package.
		ComponentName componentName = tasks.get(0).topActivity;
		String currentPackageName = componentName.getPackageName();

		if (currentPackageName != null && currentPackageName.equals(context.getPackageName())){
			// Newer systems list only this app's own tasks, so its task is also found in the background.
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			if (processes == null) {
				return false;
			}
			// Checks the importance of the process whose name equals the package name. If no
			// process has that name, the loop ends and false is returned.
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (context.getPackageName().equals(process.processName)) {
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}
	/**
	 * 显示推送消息通知
	 * @param mContext
	 * @param title 标题
	 * @param message 内容
	 * @param mobile 类型
	 */
	private void showPushNotification(Context mContext,String title,String message,String mobile,String logo,String link,String message_jump_id,String messageTime) {
        // Uses fixed id 10, so each new super message replaces the one still shown, and it never
        // clashes with the new-message notice.
        Integer NOTIFICATION_ID = 10;
        // The second setContentTitle overrides the first, so the payload title is shown, not the
        // app name.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
        		.setContentTitle(mContext.getString(R.string.app_name))
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(System.currentTimeMillis())
                .setTicker("来自体育课的新消息")
                .setSmallIcon(R.drawable.ic_launcher);
        Intent resultIntent = new Intent();
        // MainActivity is chosen when BaseApplication.instance is set, and WallpaperActivity
        // otherwise.
        if (BaseApplication.instance != null) {
        	resultIntent.setClass(mContext, MainActivity.class);
		}else{
			resultIntent.setClass(mContext, WallpaperActivity.class);
		}
        // NEW_TASK is needed to start an activity from a receiver's non-activity context.
        // SINGLE_TOP reuses the instance already on top of the task.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent is
        // reused and has its extras replaced, rather than a new one being created.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mContext,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        // Assignment replaces all flags with AUTO_CANCEL only, and defaults turn on sound alone,
        // without vibration or lights.
        notification.flags = Notification.FLAG_AUTO_CANCEL;  //点击后通知自动消失
        notification.defaults = Notification.DEFAULT_SOUND;
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
	
	/**
	 * 显示新消息通知
	 */
	public void showNewMessageNotification(Context mContext,String user_guid) {
        // Fixed id 1, so repeated new-message notices collapse into one entry, separate from super
        // messages under id 10.
        Integer NOTIFICATION_ID = 1;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext)
        		.setContentTitle(mContext.getString(R.string.app_name))
                .setContentText("您有一条新的通知")
                .setSmallIcon(R.drawable.ic_launcher);
        Intent resultIntent = new Intent();
        if (BaseApplication.instance != null) {
        	resultIntent.setClass(mContext, MainActivity.class);
		}else{
			resultIntent.setClass(mContext, WallpaperActivity.class);
		}
        // Same target choice and launch flags as the super-message notification.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                mContext,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(resultPendingIntent);
        Notification notification = mBuilder.build();
        // Same flag and default handling as the super-message notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;  //点击后通知自动消失
        notification.defaults = Notification.DEFAULT_SOUND;
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
}
