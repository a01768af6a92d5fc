/*
 * Feeds pass-through payloads into the push SDK's deliverPayload and checks what the app does with
 * each command: it stores message, friend, follow and team rows, sends local broadcasts and posts
 * notifications. push wraps a command and its info in one JSON object and idles the main looper,
 * so every effect is in place when it returns. listen records each broadcast action in the order
 * it arrives, and message, person and obj build the payloads. Whether the app counts as in front
 * or in the background is set up through ActivityManager's shadow before the push.
 */
package com.action.hzzq.sporter.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.action.hzzq.sporter.AppTestBase;
import com.action.hzzq.sporter.activity.MainActivity;
import com.action.hzzq.sporter.activity.WallpaperActivity;
import com.action.hzzq.sporter.application.BaseApplication;
import com.action.hzzq.sporter.greendao.FriendsInfo;
import com.action.hzzq.sporter.greendao.LoginUserInfo;
import com.action.hzzq.sporter.greendao.NewsInfo;
import com.action.hzzq.sporter.greendao.TeamsInfo;
import com.action.hzzq.sporter.manager.FriendsInfoManager;
import com.action.hzzq.sporter.manager.LoginUserInfoManager;
import com.action.hzzq.sporter.manager.NewsInfoManager;
import com.action.hzzq.sporter.manager.TeamsManager;
import com.action.hzzq.sporter.receiver.PushReceiver;
import com.action.hzzq.sporter.service.MainService;
import com.igexin.sdk.PushManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PushMessagesTest extends AppTestBase {

    /**
     * Prefix of every broadcast action these tests listen for.
     */
    private static final String A = "com.action.hzzq.";

    @Test
    public void clientIdIsStoredForTheLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Idling the main looper first lets the client id handed over at start-up reach
        // PushReceiver before it is compared.
        shadowOf(Looper.getMainLooper()).idle();
        String id = PushManager.getInstance().getClientid(app);
        assertNotNull(id);
        assertEquals(id, PushReceiver.clientId);
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Logging in stores the same client id with the login.
        assertEquals(id, logIn("13800000001", "123456").getGetui_clientid());
    }

    @Test
    public void noticeOfANewMessageIsStoredAnnouncedAndNotified() throws Exception {
        String me = logIn("13800000002", "123456").getUser_guid();
        // The receiver is registered before the push, or its broadcasts would be missed.
        List<String> sent = listen(A + "UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE", A + "UPDATE_VIEW_ACTIVITY_HAS_NEW_MESSAGE");
        push("user_notification_message", message("800001", me));

        NewsInfo row = NewsInfoManager.getInstance(RuntimeEnvironment.getApplication()).findByLoginUserGuidAndMessageId(me, "800001");
        assertEquals("入队申请", row.getMessage_title());
        assertEquals("201", row.getMessage_code());
        assertEquals("0", row.getMessage_is_read());
        assertEquals(Arrays.asList(A + "UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE", A + "UPDATE_VIEW_ACTIVITY_HAS_NEW_MESSAGE"), sent);
        // A new-message notification is posted under id 1.
        Notification n = notification(1);
        assertEquals("您有一条新的通知", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(), tapTarget(n));
    }

    @Test
    public void noNotificationWhileTheAppIsInFront() throws Exception {
        String me = logIn("13800000002", "123456").getUser_guid();
        // A task whose top activity is MainActivity makes the app count as in front, so the
        // message is stored but no notification is posted.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));

        push("user_notification_message", message("800002", me));
        assertNotNull(NewsInfoManager.getInstance(RuntimeEnvironment.getApplication()).findByLoginUserGuidAndMessageId(me, "800002"));
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void messageMissingAKeyIsDroppedAndOneWithoutItsUserOnlyStored() throws Exception {
        String me = logIn("13800000002", "123456").getUser_guid();
        List<String> sent = listen(A + "UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE");
        JSONObject noTitle = message("800003", me);
        // A message without its title is dropped entirely, with no row stored.
        noTitle.remove("message_title");
        push("user_notification_message", noTitle);
        assertNull(NewsInfoManager.getInstance(RuntimeEnvironment.getApplication()).findByLoginUserGuidAndMessageId(me, "800003"));

        JSONObject noUser = message("800004", me);
        // Without user_guid the message is still stored, but the empty broadcast list and zero
        // notifications show it is neither announced nor notified.
        noUser.remove("user_guid");
        push("user_notification_message", noUser);
        assertNotNull(NewsInfoManager.getInstance(RuntimeEnvironment.getApplication()).findByLoginUserGuidAndMessageId(me, "800004"));
        assertTrue(sent.isEmpty());
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void superMessageNotifiesItsTitleAndTextAndOpensTheLauncherWhenTheAppIsGone() throws Exception {
        JSONObject info = obj("message_type", "1", "message_title", "系统公告", "message_content", "联赛今晚开赛",
                "message_logo", "", "message_link", "", "message_jump_id", "", "message_time", "2026-01-01 10:00:00");
        BaseApplication running = BaseApplication.instance;
        // Clearing the instance makes the app look gone; finally restores it so later tests keep
        // it even if push throws.
        BaseApplication.instance = null;
        try {
            push("super_messages", info);
        } finally {
            BaseApplication.instance = running;
        }
        // A super message is posted under id 10, with its own title and text and a fixed ticker.
        Notification n = notification(10);
        assertEquals("系统公告", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("联赛今晚开赛", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("来自体育课的新消息", n.tickerText.toString());
        assertEquals(WallpaperActivity.class.getName(), tapTarget(n));
    }

    @Test
    public void friendCommandsAddAndDeleteTheFriend() throws Exception {
        String me = logIn("13800000001", "123456").getUser_guid();
        List<String> sent = listen(A + "UPDATE_VIEW_FRAGMENT_FRIENDS_LIST");
        push("add_friends_info", person("7001", "f1"));
        // The payload's friends_id "7001" is stored as a number, so the lookup uses 7001.
        FriendsInfo f = friends().findByUserGuidAndFriendsId(me, 7001);
        assertEquals("好友f1", f.getNickname());
        // The six sport attributes are joined in payload order atk, def, in, out, pow, tec:
        // 80,70,60,50,40,30.
        assertEquals("80,70,60,50,40,30", f.getFriends_attack());

        // Deletion is keyed by the friend's guid, not by friends_id.
        push("delete_friends_info", obj("user_guid", me, "friends_user_guid", "f1"));
        assertNull(friends().findByUserGuidAndFriendsId(me, 7001));
        assertEquals(Arrays.asList(A + "UPDATE_VIEW_FRAGMENT_FRIENDS_LIST", A + "UPDATE_VIEW_FRAGMENT_FRIENDS_LIST"), sent);

        push("forced_logout", obj());
        // forced_logout leaves the latest login in place.
        assertEquals(me, LoginUserInfoManager.getInstance(RuntimeEnvironment.getApplication()).getLatestLogin().getUser_guid());
    }

    @Test
    public void teamCommandsAddAndDeleteTheTeam() throws Exception {
        String me = logIn("13800000001", "123456").getUser_guid();
        List<String> sent = listen(A + "UPDATE_VIEW_FRAGMENT_TEAMS_LIST");
        push("add_teams_info", obj("team_city", "杭州", "team_id", "9001", "team_logo", "", "team_name", "雷霆二队",
                "team_creator_guid", me, "team_sport_name", "篮球"));
        TeamsInfo t = TeamsManager.getInstance(RuntimeEnvironment.getApplication()).findByUserAndTeam(me, "9001");
        assertEquals("雷霆二队", t.getTeam_name());
        // The creator guid equals the logged-in user, so is_creator is "1".
        assertEquals("1", t.getIs_creator());
        // The sort letter is derived from the team name's first character, L for this name.
        assertEquals("L", t.getSortLetters());

        push("delete_teams_info", obj("user_guid", me, "team_id", "9001"));
        assertNull(TeamsManager.getInstance(RuntimeEnvironment.getApplication()).findByUserAndTeam(me, "9001"));
        assertEquals(Arrays.asList(A + "UPDATE_VIEW_FRAGMENT_TEAMS_LIST", A + "UPDATE_VIEW_FRAGMENT_TEAMS_LIST"), sent);
    }

    @Test
    public void followCommandsKeepFansAndFollowsInStep() throws Exception {
        LoginUserInfo login = logIn("13800000001", "123456");
        String me = login.getUser_guid();
        // The user already follows f2: a list_type "1" row with friends_type "1".
        FriendsInfo follow = new FriendsInfo();
        follow.setFriends_id(7101L);
        follow.setUser_guid(me);
        follow.setFriends_user_guid("f2");
        follow.setList_type("1");
        follow.setFriends_type("1");
        friends().insert(follow);
        List<String> sent = listen(A + "UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE", A + "UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE");

        // With is_hufen "1" the follow becomes mutual: a list_type "2" row is added and both rows
        // take friends_type "2".
        push("add_focus_info", person("7102", "f2").put("is_hufen", "1"));
        assertEquals("2", friends().findByUserGuidFriendsUserGuidAndListType(me, "f2", "2").getFriends_type());
        assertEquals("2", friends().findByUserGuidFriendsUserGuidAndListType(me, "f2", "1").getFriends_type());

        // Cancelling with ex_is_hufen "1" removes the list_type "2" row and sets the remaining
        // follow back to "1".
        push("cancel_focus_info", obj("user_guid", me, "friends_user_guid", "f2", "ex_is_hufen", "1"));
        assertNull(friends().findByUserGuidFriendsUserGuidAndListType(me, "f2", "2"));
        assertEquals("1", friends().findByUserGuidFriendsUserGuidAndListType(me, "f2", "1").getFriends_type());
        // Each command sends both broadcasts, in opposite order for adding and cancelling.
        assertEquals(Arrays.asList(A + "UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE", A + "UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE",
                A + "UPDATE_VIEW_FRAGMENT_FOCUSLIST_MESSAGE", A + "UPDATE_VIEW_FRAGMENT_FANSLIST_MESSAGE"), sent);
    }

    /** The server's pass-through message, handed to the app by the push service. */
    private static void push(String command, JSONObject info) throws Exception {
        // Delivers the same JSON shape a server push carries: a command name plus its info object.
        PushManager.getInstance().deliverPayload(RuntimeEnvironment.getApplication(),
                new JSONObject().put("command", command).put("info", info).toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The returned list is filled by the receiver as broadcasts arrive, so callers read it after
     * each push.
     */
    private static List<String> listen(String... actions) {
        final List<String> got = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, filter);
        return got;
    }

    /**
     * to_user_guid and user_guid are both the given user, so the message is addressed to that
     * login.
     */
    private static JSONObject message(String id, String to) throws Exception {
        return obj("message_id", id, "message_code", "201", "message_status", "2", "message_is_read", "0",
                "from_user_nickname", "阿强", "from_user_guid", "f0", "from_user_logo", "", "to_user_guid", to,
                "to_user_nickname", "", "to_user_logo", "", "message_content", "阿强申请加入球队", "message_target_id", "9000",
                "message_time", "2026-01-01 10:00:00", "message_title", "入队申请", "from_team_id", "9000", "user_guid", to);
    }

    private static JSONObject person(String friendsId, String guid) throws Exception {
        JSONObject sport = obj("attr_atk", "80", "attr_def", "70", "attr_in", "60", "attr_out", "50", "attr_pow", "40", "attr_tec", "30");
        return obj("nickname", "好友" + guid, "logo", "", "friends_user_guid", guid, "friends_id", friendsId,
                "friends_city", "杭州", "friends_sex", "1", "age", "20", "height", "180", "weight", "70",
                "friends_tags", "", "friends_level", "1")
                .put("friends_attribute", new JSONArray().put(new JSONObject().put("sport", new JSONArray().put(sport))));
    }

    /**
     * kv is read in key, value pairs; an odd count makes kv[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static JSONObject obj(String... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
    }

    private static FriendsInfoManager friends() {
        return FriendsInfoManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification(int id) {
        Notification n = shadowOf(notificationManager()).getNotification(id);
        // The id is in the failure message, so a missing notification shows which id was expected.
        assertNotNull("notification " + id, n);
        return n;
    }

    private static String tapTarget(Notification n) {
        // The class the notification opens is read from the Intent saved in its PendingIntent.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    @Test
    public void newMessageBeforeAnyLoginIsStillAnnounced() throws Exception {
        List<String> sent = listen(A + "UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE");
        // No one is logged in, yet the new-message broadcast is still sent.
        push("user_notification_message", message("800005", "u1"));
        assertEquals(Arrays.asList(A + "UPDATE_VIEW_FRAGMENT_HAS_NEW_MESSAGE"), sent);
    }

    @Test
    public void newMessageIsNotifiedWhileTheAppWaitsInTheBackground() throws Exception {
        String me = logIn("13800000002", "123456").getUser_guid();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // MainActivity is still the top task, but the process importance is cached, so the app
        // counts as in the background and the notification is posted.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        shadowOf(am).setProcesses(Collections.singletonList(process));

        push("user_notification_message", message("800006", me));
        assertEquals("您有一条新的通知", notification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
