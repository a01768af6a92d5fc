/*
 * Stand-in of the app's API server: the in-memory state (users, teams, activities, schedules, notices,
 * posts, follows, messages, private files, stored files) and the JSON views several php files share.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Store {
    static final String DAY = "yyyy-MM-dd";
    static final String MINUTE = "yyyy-MM-dd HH:mm";
    static final String SECOND = "yyyy-MM-dd HH:mm:ss";

    static final class User {
        String guid, account, phone = "", email = "", password, nickname, sex = "1", bornDate = "", city = "",
                height = "", weight = "", logo, level = "1", tags = "", role = "0", clientId = "";
        long id;
        int[] attrs = {50, 50, 50, 50, 50, 50};
    }

    static final class Team {
        String id, name, logo, sport, city, intro = "", need2check = "0", creator;
        final Set<String> members = new LinkedHashSet<>();
    }

    static final class Activity {
        String id, name, matchType, creator, sport, logo, need2check = "0", content = "", city = "", address = "",
                start = "", deadline = "", end = "", maxNum = "9999", minAge = "", maxAge = "", dtime,
                needProof = "0", needIdcard = "0", needInsurance = "0", needStudentid = "0", needOther = "0";
        final Set<String> members = new LinkedHashSet<>(); // user guids ("1") or team ids ("2")
        final Set<String> favs = new LinkedHashSet<>();
    }

    static final class Group {
        String id, activityId, name;
        final List<Round> rounds = new ArrayList<>();
    }

    static final class Round {
        String round;
        final List<JsonObject> list = new ArrayList<>(); // match objects, all RoundDataInfo keys as strings
    }

    static final class Notice {
        long id;
        String activityId, content, time;
    }

    static final class Post {
        long id, updateTime;
        String targetType, targetId, author, content, dtime; // targetType "team" | "activity"
        final List<String> imgs = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        long id;
        String author, content, dtime;
    }

    static final class Follow {
        long id;
        String from, to;
    }

    static final class Message {
        long id;
        String code, status = "1", isRead = "0", from, to, title, content, targetId = "", fromTeamId = "", time;
    }

    static final class PrivateFile {
        long id;
        String owner, type, url;
    }

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Team> teams = new LinkedHashMap<>();
    final Map<String, Activity> activities = new LinkedHashMap<>();
    final Map<String, Group> groups = new LinkedHashMap<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Post> posts = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<PrivateFile> privateFiles = new ArrayList<>();
    final List<String[]> feedbacks = new ArrayList<>();
    final List<String> cities = new ArrayList<>();
    final List<JsonObject> ads = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Set<String> passwordResets = new HashSet<>();
    private long lastId = 1000;
    private long lastUpdate;

    long nextId() {
        return ++lastId;
    }

    /** Strictly increasing millisecond stamp, the update_time of hot posts. */
    long nextUpdateTime() {
        lastUpdate = Math.max(System.currentTimeMillis(), lastUpdate + 1);
        return lastUpdate;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static String inDays(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return new SimpleDateFormat(MINUTE).format(c.getTime());
    }

    static String url(String key) {
        return ApiServer.IMAGE_BASE + key;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- look-ups

    User userByAccount(String account) {
        for (User u : users.values()) {
            if (account.equals(u.account) || account.equals(u.phone) || account.equals(u.email)) return u;
        }
        return null;
    }

    Follow follow(String from, String to) {
        for (Follow f : follows) {
            if (f.from.equals(from) && f.to.equals(to)) return f;
        }
        return null;
    }

    Post post(String id) {
        for (Post p : posts) {
            if (String.valueOf(p.id).equals(id)) return p;
        }
        return null;
    }

    Message message(String id) {
        for (Message m : messages) {
            if (String.valueOf(m.id).equals(id)) return m;
        }
        return null;
    }

    /** The match with this id and the group that holds it, or null. */
    Object[] match(String matchId) {
        for (Group g : groups.values()) {
            for (Round r : g.rounds) {
                for (JsonObject m : r.list) {
                    if (m.get("match_id").getAsString().equals(matchId)) return new Object[]{g, r, m};
                }
            }
        }
        return null;
    }

    /** Name and logo of a match side: a team in team activities, a user otherwise. */
    String[] side(String guid) {
        Team t = teams.get(guid);
        if (t != null) return new String[]{t.name, t.logo};
        User u = users.get(guid);
        if (u != null) return new String[]{u.nickname, u.logo};
        return new String[]{"", ""};
    }

    void addMessage(String code, String status, String from, String to, String title, String content,
                    String targetId, String fromTeamId) {
        Message m = new Message();
        m.id = nextId();
        m.code = code;
        m.status = status;
        m.from = from;
        m.to = to;
        m.title = title;
        m.content = content;
        m.targetId = targetId;
        m.fromTeamId = fromTeamId;
        m.time = now(SECOND);
        messages.add(m);
    }

    /** Whether the user takes part in activity a, himself or (team activities) through one of his teams. */
    boolean joined(Activity a, String guid) {
        if (a.members.contains(guid)) return true;
        for (String teamId : a.members) {
            Team t = teams.get(teamId);
            if (t != null && t.members.contains(guid)) return true;
        }
        return false;
    }

    // ---- calendar days

    /** "2016/5/1 18:00", "2016-05-01" or "2016-5-1" as "2016-05-01"; "" when not a date. */
    static String day(String text) {
        String[] p = text.trim().split(" ")[0].replace('/', '-').split("-");
        try {
            return p.length < 3 ? "" : String.format("%04d-%02d-%02d",
                    Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** The first match of activity a on day, or null. */
    JsonObject matchOn(Activity a, String day) {
        for (Group g : groups.values()) {
            if (!g.activityId.equals(a.id)) continue;
            for (Round r : g.rounds) {
                for (JsonObject m : r.list) {
                    if (day(m.get("match_time").getAsString()).equals(day)) return m;
                }
            }
        }
        return null;
    }

    /** Whether activity a shows on day of a calendar: its start day or a day with one of its matches. */
    boolean on(Activity a, String day) {
        return day(a.start).equals(day) || matchOn(a, day) != null;
    }

    /** The "days" flags of a month ("1" = one of these activities is on that day), one per day. */
    String monthMarks(List<Activity> list, String year, String month) {
        Calendar cal = Calendar.getInstance();
        try {
            cal.clear();
            cal.set(Integer.parseInt(year.trim()), Integer.parseInt(month.trim()) - 1, 1);
        } catch (NumberFormatException e) {
            throw Call.refuse("100005", "日期格式错误");
        }
        StringBuilder sb = new StringBuilder();
        for (int d = 1; d <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            String day = String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, d);
            boolean marked = false;
            for (Activity a : list) marked |= on(a, day);
            sb.append(d > 1 ? "," : "").append(marked ? "1" : "0");
        }
        return sb.toString();
    }

    /** A row of a calendar day's activity list; activityType "1" launched, "2" joined, "3" followed. */
    JsonObject dayRow(Activity a, String day, String activityType) {
        JsonObject m = matchOn(a, day);
        String home = "", away = "", homeScore = "", awayScore = "";
        if (m != null) {
            home = m.get("match_home_name").getAsString();
            away = m.get("match_away_name").getAsString();
            String winner = m.get("winner_guid").getAsString();
            if (!winner.isEmpty()) {
                boolean homeWon = winner.equals(m.get("match_home_guid").getAsString());
                homeScore = m.get(homeWon ? "winner_score" : "loser_score").getAsString();
                awayScore = m.get(homeWon ? "loser_score" : "winner_score").getAsString();
            }
        }
        return Call.obj("activity_id", a.id, "activity_name", a.name, "activity_start_time", a.start,
                "activity_status_title", statusTitle(a), "match_day", m == null ? "0" : "1", "activity_type", activityType,
                "home_team_name", home, "home_score", homeScore, "away_team_name", away, "away_score", awayScore);
    }

    // ---- shared JSON views

    static String age(String bornDate) {
        if (bornDate.length() < 4) return "";
        try {
            return String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(bornDate.substring(0, 4)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** [ {"sport": [ {attr_atk, attr_def, attr_in, attr_out, attr_pow, attr_tec} ]} ] */
    static JsonArray attributes(User u) {
        String[] names = {"attr_atk", "attr_def", "attr_in", "attr_out", "attr_pow", "attr_tec"};
        JsonObject sport = new JsonObject();
        for (int i = 0; i < names.length; i++) sport.addProperty(names[i], String.valueOf(u.attrs[i]));
        JsonArray sports = new JsonArray();
        sports.add(sport);
        JsonArray attrs = new JsonArray();
        attrs.add(Call.obj("sport", sports));
        return attrs;
    }

    /** "0" none, "1" mutual, "2" viewer follows, "3" follows viewer, "4" the viewer himself. */
    String friendsStatus(String viewer, String other) {
        if (other.equals(viewer)) return "4";
        boolean mine = follow(viewer, other) != null, theirs = follow(other, viewer) != null;
        return mine && theirs ? "1" : mine ? "2" : theirs ? "3" : "0";
    }

    /** A friend record as follow lists, invite lists and message_apply_check give it. */
    JsonObject friend(long friendsId, User u, String viewer) {
        return Call.obj("friends_id", String.valueOf(friendsId), "nickname", u.nickname, "logo", u.logo,
                "friends_user_guid", u.guid, "friends_city", u.city, "city_name", u.city, "friends_sex", u.sex,
                "age", age(u.bornDate), "height", u.height, "weight", u.weight,
                "is_hufen", follow(viewer, u.guid) != null && follow(u.guid, viewer) != null ? "1" : "0",
                "friends_tags", u.tags, "friends_level", u.level, "friends_attribute", attributes(u));
    }

    /** activity_status: "1" not started, "2" under way, "3" over. */
    static String status(Activity a) {
        String now = now(MINUTE);
        if (!a.start.isEmpty() && now.compareTo(a.start) < 0) return "1";
        if (!a.end.isEmpty() && now.compareTo(a.end) >= 0) return "3";
        return "2";
    }

    static String statusTitle(Activity a) {
        return new String[]{"未开始", "进行中", "已结束"}[Integer.parseInt(status(a)) - 1];
    }

    JsonObject activitySummary(Activity a) {
        User c = users.get(a.creator);
        return Call.obj("activity_dtime", a.dtime, "activity_id", a.id, "activity_logo", a.logo,
                "activity_name", a.name, "activity_user_guid", a.creator, "activity_user_logo", c == null ? "" : c.logo,
                "sport_name", a.sport, "activity_fav_num", String.valueOf(a.favs.size()),
                "activity_address", a.city + a.address, "activity_offical", "0", "activity_status", status(a));
    }

    JsonObject activityDetail(Activity a, String viewer) {
        User c = users.get(a.creator);
        return Call.obj("activity_id", a.id, "match_type", a.matchType, "creator_guid", a.creator,
                "creator_nick_name", c == null ? "" : c.nickname, "creator_logo", c == null ? "" : c.logo,
                "activity_name", a.name, "sport_name", a.sport, "activity_logo", a.logo,
                "activity_is_need2check", a.need2check, "activity_content", a.content, "activity_type", a.matchType,
                "is_member", joined(a, viewer) || a.creator.equals(viewer) ? "1" : "0", "is_fav", a.favs.contains(viewer) ? "1" : "0",
                "is_modify", "1".equals(status(a)) ? "0" : "1", "fav_num", String.valueOf(a.favs.size()),
                "is_offical", "0", "statistics_url", url("statistics/" + a.id + ".html"), "activity_need_proof", a.needProof,
                "need_idcard", a.needIdcard, "need_insurance", a.needInsurance, "need_studentid", a.needStudentid, "need_other", a.needOther,
                "activity_start_time", a.start, "activity_deadline", a.deadline, "activity_end_time", a.end,
                "activity_city", a.city, "activity_address", a.address, "activity_max_num", a.maxNum,
                "min_age", a.minAge, "max_age", a.maxAge, "activity_status", status(a), "certificate_show", "0",
                "certificate_title", "", "certificate_link", "");
    }

    /** The data tab's page at statistics/<activity id>.html: the activity's groups and match results; null if none. */
    byte[] statisticsPage(String key) {
        Activity a = key.matches("statistics/\\d+\\.html") ? activities.get(key.replaceAll("\\D", "")) : null;
        if (a == null) return null;
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(a.name)).append("</title></head><body><h1>").append(escape(a.name)).append("</h1>");
        for (Group g : groups.values()) {
            if (!g.activityId.equals(a.id)) continue;
            html.append("<h2>").append(escape(g.name)).append("</h2><table>");
            for (Round r : g.rounds) {
                for (JsonObject m : r.list) {
                    String winner = m.get("winner_guid").getAsString();
                    boolean homeWon = winner.equals(m.get("match_home_guid").getAsString());
                    html.append("<tr><td>第").append(escape(r.round)).append("轮</td><td>")
                            .append(escape(m.get("match_home_name").getAsString())).append("</td><td>")
                            .append(winner.isEmpty() ? "未赛" : m.get(homeWon ? "winner_score" : "loser_score").getAsString()
                                    + " : " + m.get(homeWon ? "loser_score" : "winner_score").getAsString())
                            .append("</td><td>").append(escape(m.get("match_away_name").getAsString())).append("</td></tr>");
                }
            }
            html.append("</table>");
        }
        return html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- seed: a few users, teams, activities and their schedule, notices and posts, and a few images

    Store() {
        files.put("default/avatar.png", png(new Color(0x9e9e9e)));
        files.put("app/img/avatar/no_user_head.png", files.get("default/avatar.png")); // the app's default avatar URL
        files.put("default/team.png", png(new Color(0x1e88e5)));
        files.put("default/activity.png", png(new Color(0xe53935)));
        files.put("default/banner1.png", png(new Color(0xfb8c00)));
        files.put("default/banner2.png", png(new Color(0x43a047)));
        for (String c : new String[]{"北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "武汉", "西安", "重庆"}) cities.add(c);

        User host = seedUser("13800000000", "赛事官方", "杭州");
        host.tags = "组织者,裁判";
        host.attrs = new int[]{80, 70, 60, 50, 40, 30};
        User p1 = seedUser("13800000001", "阿强", "杭州");
        User p2 = seedUser("13800000002", "小明", "上海");
        for (String type : new String[]{"idcard", "studentid"}) {
            PrivateFile f = new PrivateFile();
            f.id = nextId();
            f.owner = p2.guid;
            f.type = type;
            f.url = url("default/avatar.png");
            privateFiles.add(f);
        }
        Team t1 = seedTeam("雷霆篮球队", host, p1);
        Team t2 = seedTeam("闪电篮球队", p2);
        User p3 = seedUser("13800000003", "老王", "杭州"); // a player with a record, in teams of several initials
        p3.level = "12";
        p3.tags = "控球后卫,三分射手";
        p3.attrs = new int[]{80, 60, 70, 75, 55, 65};
        for (String name : new String[]{"猎豹队", "北极熊队", "3号队", "火箭队"}) seedTeam(name, p3);

        Activity solo = seedActivity("周末三对三篮球赛", "1", host, 7);
        solo.members.add(p1.guid);
        solo.members.add(p2.guid);
        Activity league = seedActivity("城市篮球联赛", "2", host, -3);
        league.members.add(t1.id);
        league.members.add(t2.id);
        league.content = "城市业余篮球联赛，欢迎各队报名。";

        Group g = new Group();
        g.id = String.valueOf(nextId());
        g.activityId = league.id;
        g.name = "A组";
        Round r = new Round();
        r.round = "1";
        r.list.add(Call.obj("match_id", String.valueOf(nextId()), "match_home_guid", t1.id, "match_home_name", t1.name,
                "match_home_logo", t1.logo, "match_url", "", "match_away_guid", t2.id, "match_away_name", t2.name,
                "match_away_logo", t2.logo, "match_time", inDays(2, 19).replace('-', '/'), "match_address", "杭州市体育馆",
                "winner_guid", "", "loser_guid", "", "is_tie", "0", "winner_score", "", "loser_score", ""));
        g.rounds.add(r);
        groups.put(g.id, g);

        Notice n = new Notice();
        n.id = nextId();
        n.activityId = league.id;
        n.content = "联赛第一轮将于本周开打，请各队准时到场。";
        n.time = now(MINUTE);
        notices.add(n);

        Post p = new Post();
        p.id = nextId();
        p.targetType = "activity";
        p.targetId = league.id;
        p.author = host.guid;
        p.content = "联赛开始报名啦！";
        p.dtime = now(MINUTE);
        p.updateTime = nextUpdateTime();
        Comment cm = new Comment();
        cm.id = nextId();
        cm.author = p1.guid;
        cm.content = "已报名，期待！";
        cm.dtime = now(MINUTE);
        p.comments.add(cm);
        posts.add(p);

        ads.add(Call.obj("img", url("default/banner1.png"), "ad_jump", "activity_detail", "ad_jump_id", league.id,
                "ad_link", "", "title", league.name));
        ads.add(Call.obj("img", url("default/banner2.png"), "ad_jump", "activity_detail", "ad_jump_id", solo.id,
                "ad_link", "", "title", solo.name));
        // one banner of each other kind the home page knows: [ad_jump, ad_jump_id, ad_link, title]
        String[][] more = {
                {"web", "", "http://web.app.sportsclub.example/news.html", "赛事新闻"},
                {"league_list", "", "", "精彩联赛"},
                {"league_detail", league.id, "", league.name},
                {"activity_list", "", "", "附近约战"},
                {"activity_post_list", league.id, "", league.name + "直播"},
                {"league_rank", league.id, "", league.name + "排名"},
                {"team_detail", t1.id, "", t1.name},
                {"user_guid", host.guid, "", host.nickname},
                {"team_post_list", t1.id, "", t1.name + "帖子"},
                {"team_list", "", "", "球队"},
                {"focus_list", "", "", "关注"},
                {"tools", "", "", "工具"}};
        for (int i = 0; i < more.length; i++) {
            ads.add(Call.obj("img", url(i % 2 == 0 ? "default/banner1.png" : "default/banner2.png"), "ad_jump", more[i][0],
                    "ad_jump_id", more[i][1], "ad_link", more[i][2], "title", more[i][3]));
        }
    }

    private User seedUser(String phone, String nickname, String city) {
        User u = newUser(phone, Store.md5("123456"));
        u.phone = phone;
        u.nickname = nickname;
        u.city = city;
        return u;
    }

    User newUser(String account, String password) {
        User u = new User();
        u.guid = UUID.randomUUID().toString().replace("-", "");
        u.id = nextId();
        u.account = account;
        u.password = password;
        u.nickname = account.contains("@") ? account.substring(0, account.indexOf('@'))
                : "用户" + account.substring(Math.max(0, account.length() - 4));
        u.logo = url("default/avatar.png");
        users.put(u.guid, u);
        return u;
    }

    private Team seedTeam(String name, User creator, User... others) {
        Team t = new Team();
        t.id = String.valueOf(nextId());
        t.name = name;
        t.logo = url("default/team.png");
        t.sport = "篮球";
        t.city = creator.city;
        t.creator = creator.guid;
        t.members.add(creator.guid);
        for (User o : others) t.members.add(o.guid);
        teams.put(t.id, t);
        return t;
    }

    private Activity seedActivity(String name, String matchType, User creator, int startInDays) {
        Activity a = new Activity();
        a.id = String.valueOf(nextId());
        a.name = name;
        a.matchType = matchType;
        a.creator = creator.guid;
        a.sport = "篮球";
        a.logo = url("default/activity.png");
        a.city = creator.city;
        a.address = "市体育馆";
        a.start = inDays(startInDays, 9);
        a.deadline = inDays(startInDays - 1, 18);
        a.end = inDays(startInDays + 30, 18);
        a.dtime = now(MINUTE);
        activities.put(a.id, a);
        return a;
    }

    private static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
