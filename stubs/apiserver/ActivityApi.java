/*
 * Stand-in of the app's API server: activity.php (activities, entrants, notices, invitations, and the
 * schedule: groups, rounds, matches and scores).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

final class ActivityApi {
    /** The keys of a match (RoundDataInfo), all strings. */
    private static final String[] MATCH_KEYS = {"match_id", "match_home_guid", "match_home_name", "match_home_logo",
            "match_url", "match_away_guid", "match_away_name", "match_away_logo", "match_time", "match_address",
            "winner_guid", "loser_guid", "is_tie", "winner_score", "loser_score"};

    private ActivityApi() {
    }

    static JsonArray handle(Call c) {
        Store s = c.store;
        switch (c.action) {
            case "activity_list":
            case "activity_list_adv": {
                Store.User viewer = c.meOrNull();
                boolean near = "2".equals(c.str("recommend")) && viewer != null && !"全国".equals(viewer.city);
                String city = "activity_list".equals(c.action) || c.str("keyword_city").isEmpty()
                        ? (near ? viewer.city : "") : c.str("keyword_city");
                String title = c.str("keyword_title"), matchType = c.str("match_type");
                List<Store.Activity> rows = new ArrayList<>();
                for (Store.Activity a : s.activities.values()) {
                    if (a.city.contains(city) && a.name.contains(title)
                            && (matchType.isEmpty() || "0".equals(matchType) || matchType.equals(a.matchType))) {
                        rows.add(0, a); // newest first
                    }
                }
                List<JsonObject> out = new ArrayList<>();
                for (Store.Activity a : c.page(rows, a -> Long.parseLong(a.id), "offset_id")) {
                    JsonObject o = s.activitySummary(a);
                    if ("activity_list".equals(c.action)) o.addProperty("sortid", out.size() + 1);
                    out.add(o);
                }
                return Call.arr(out);
            }
            case "activity_list_xba": {
                String city = c.str("guest_city");
                List<Store.Activity> rows = new ArrayList<>();
                for (Store.Activity a : s.activities.values()) {
                    if (a.city.contains(city)) rows.add(0, a);
                }
                List<JsonObject> out = new ArrayList<>();
                for (Store.Activity a : c.page(rows, a -> Long.parseLong(a.id), "offset_id")) {
                    out.add(s.activitySummary(a));
                    out.get(out.size() - 1).addProperty("sortid", out.size());
                }
                return Call.arr(out);
            }
            case "activity_new": {
                // a new activity of the caller, then filled in as activity_modify fills one in
                Store.Activity a = new Store.Activity();
                a.id = String.valueOf(s.nextId());
                a.creator = c.me().guid;
                a.sport = "篮球";
                a.logo = Store.url("default/activity.png");
                a.dtime = Store.now(Store.MINUTE);
                c.need("activity_start_time", "活动时间");
                s.activities.put(a.id, a);
                JsonObject body = c.body.deepCopy();
                body.addProperty("actioncode", "activity_modify");
                body.addProperty("activity_id", a.id);
                try {
                    return handle(new Call(s, body));
                } catch (Call.Refusal r) {
                    s.activities.remove(a.id);
                    throw r;
                }
            }
            case "activity_join": {
                Store.Activity a = c.activity(c.str("activity_id"));
                String id = c.me().guid;
                if ("2".equals(a.matchType)) {
                    Store.Team t = c.team(c.need("team_id", "报名球队"));
                    if (!t.creator.equals(id)) throw Call.refuse("100004", "只有队长才能以球队报名");
                    id = t.id;
                }
                if (a.members.contains(id) || a.creator.equals(id)) throw Call.refuse("100014", "已报名该活动");
                if (!a.deadline.isEmpty() && Store.now(Store.MINUTE).compareTo(a.deadline) > 0) {
                    throw Call.refuse("100016", "报名已截止");
                }
                if (!"9999".equals(a.maxNum) && a.members.size() >= parse(a.maxNum, Integer.MAX_VALUE)) {
                    throw Call.refuse("100015", "报名数量已满");
                }
                a.members.add(id);
                return Call.none();
            }
            case "activity_member_leave": {
                Store.Activity a = c.activity(c.str("activity_id"));
                String me = c.me().guid;
                boolean left = a.members.remove(me);
                left |= a.members.removeIf(id -> s.teams.containsKey(id) && s.teams.get(id).creator.equals(me));
                if (!left) throw Call.refuse("100003", "你没有报名该活动");
                return Call.none();
            }
            case "activity_detail":
                return Call.one(s.activityDetail(c.activity(c.str("activity_id")), c.str("user_guid")));
            case "activity_fav": {
                Store.Activity a = c.activity(c.str("activity_id"));
                String me = c.me().guid;
                if (!a.favs.remove(me)) a.favs.add(me);
                return Call.none();
            }
            case "activity_modify": {
                Store.Activity a = lead(c, c.activity(c.str("activity_id")));
                String matchType = c.str("match_type");
                if (!"1".equals(matchType) && !"2".equals(matchType)) throw Call.refuse("100005", "赛事性质有误");
                a.name = c.need("activity_name", "活动名称");
                a.matchType = matchType;
                String img = c.str("activity_img_url");
                if (!img.isEmpty()) a.logo = img.startsWith("http") ? img : Store.url(img);
                if (!c.str("sport_name").isEmpty()) a.sport = c.str("sport_name");
                a.start = c.str("activity_start_time");
                a.deadline = c.str("activity_deadline");
                a.end = c.str("activity_end_time");
                a.city = c.str("activity_city");
                a.address = c.str("activity_address");
                a.content = c.str("activity_intro");
                a.need2check = c.str("need_to_verify");
                a.needProof = c.str("activity_need_proof");
                a.needIdcard = c.str("need_idcard");
                a.needInsurance = c.str("need_insurance");
                a.needStudentid = c.str("need_studentid");
                a.needOther = c.str("need_other");
                a.maxNum = c.str("activity_max_num").isEmpty() ? "9999" : c.str("activity_max_num");
                a.minAge = c.str("min_age");
                a.maxAge = c.str("max_age");
                return Call.one(s.activityDetail(a, a.creator));
            }
            case "activity_delete": {
                Store.Activity a = lead(c, c.activity(c.str("activity_id")));
                s.activities.remove(a.id);
                s.groups.values().removeIf(g -> g.activityId.equals(a.id));
                s.notices.removeIf(n -> n.activityId.equals(a.id));
                s.posts.removeIf(p -> "activity".equals(p.targetType) && p.targetId.equals(a.id));
                return Call.none();
            }
            case "activity_members_list": {
                Store.Activity a = c.activity(c.str("activity_id"));
                List<JsonObject> list = new ArrayList<>();
                for (String id : a.members) {
                    Store.Team t = s.teams.get(id);
                    Store.User u = s.users.get(id);
                    if (t != null) list.add(Call.obj("id", t.id, "logo", t.logo, "name", t.name, "city_name", t.city));
                    else if (u != null) list.add(Call.obj("id", u.guid, "logo", u.logo, "name", u.nickname, "city_name", u.city));
                }
                return Call.one(Call.obj("activity_type", a.matchType, "list", Call.arr(list)));
            }
            case "activity_member_delete": {
                Store.Activity a = lead(c, c.activity(c.str("activity_id")));
                String id = c.str("2".equals(a.matchType) ? "del_team_id" : "del_user_guid");
                if (!a.members.remove(id)) throw Call.refuse("100003", "该成员不在活动中");
                return Call.none();
            }
            case "activity_myteam_add": {
                Store.Activity a = c.activity(c.str("activity_id"));
                Store.Team t = c.team(c.str("team_id"));
                if (!"2".equals(a.matchType)) throw Call.refuse("100013", "个人活动不能以球队报名");
                if (a.members.contains(t.id)) throw Call.refuse("100014", "该球队已报名");
                if (!"9999".equals(a.maxNum) && a.members.size() >= parse(a.maxNum, Integer.MAX_VALUE)) {
                    throw Call.refuse("100015", "报名数量已满");
                }
                a.members.add(t.id);
                return Call.none();
            }
            case "activity_notice_list": {
                String id = c.activity(c.str("activity_id")).id;
                List<Store.Notice> rows = new ArrayList<>();
                for (Store.Notice n : s.notices) {
                    if (n.activityId.equals(id)) rows.add(0, n);
                }
                List<JsonObject> out = new ArrayList<>();
                for (Store.Notice n : c.page(rows, n -> n.id, "offset_id")) {
                    out.add(Call.obj("notice_id", String.valueOf(n.id), "notice_content", n.content, "notice_time", n.time));
                }
                return Call.arr(out);
            }
            case "activity_new_notice": {
                Store.Notice n = new Store.Notice();
                n.activityId = lead(c, c.activity(c.str("activity_id"))).id;
                n.content = c.need("notice_content", "公告内容");
                n.id = s.nextId();
                n.time = Store.now(Store.MINUTE);
                s.notices.add(n);
                return Call.one(Call.obj("notice_id", String.valueOf(n.id)));
            }
            case "activity_delete_notice": {
                for (Store.Notice n : s.notices) {
                    if (String.valueOf(n.id).equals(c.str("notice_id"))) {
                        lead(c, c.activity(n.activityId));
                        s.notices.remove(n);
                        return Call.none();
                    }
                }
                throw Call.refuse("100003", "公告不存在");
            }
            case "activity_invite_friends_list":
                return inviteList(c, c.activity(c.str("activity_id")).members);
            case "activity_invite": {
                Store.User me = c.me();
                Store.Activity a = c.activity(c.str("activity_id"));
                for (String guid : c.need("invite_user_guid", "好友").split(",")) {
                    Store.User u = c.user(guid.trim());
                    s.addMessage("308", "1", me.guid, u.guid, "活动邀请", me.nickname + "邀请你参加活动「" + a.name + "」", a.id, "");
                }
                return Call.none();
            }
            case "activity_match_list": {
                String id = c.activity(c.str("activity_id")).id;
                List<JsonObject> out = new ArrayList<>();
                for (Store.Group g : s.groups.values()) {
                    if (!g.activityId.equals(id)) continue;
                    List<JsonObject> rounds = new ArrayList<>();
                    for (Store.Round r : g.rounds) rounds.add(Call.obj("round", r.round, "list", Call.arr(r.list)));
                    JsonArray roundData = Call.arr(rounds);
                    if (rounds.isEmpty()) roundData.add(new JsonArray()); // no rounds yet: [[]]
                    out.add(Call.obj("group_id", g.id, "group_name", g.name, "round_data", roundData));
                }
                return Call.arr(out);
            }
            case "activity_new_group": {
                Store.Group g = new Store.Group();
                g.activityId = lead(c, c.activity(c.str("activity_id"))).id;
                g.name = c.need("group_name", "小组名称");
                g.id = String.valueOf(s.nextId());
                s.groups.put(g.id, g);
                return Call.one(Call.obj("group_id", g.id, "group_name", g.name));
            }
            case "activity_modify_group":
                group(c).name = c.need("group_name", "小组名称");
                return Call.none();
            case "activity_delete_group": {
                Store.Group g = group(c);
                for (Store.Round r : g.rounds) {
                    for (JsonObject m : r.list) {
                        if (!m.get("winner_guid").getAsString().isEmpty()) {
                            throw Call.refuse("100010", "该组别已有比赛比分，不能删除");
                        }
                    }
                }
                s.groups.remove(g.id);
                return Call.none();
            }
            case "activity_match_manage": {
                Store.Group g = group(c);
                JsonElement data = c.body.get("round_data");
                if (data != null && data.isJsonPrimitive()) data = JsonParser.parseString(data.getAsString());
                if (data == null || !data.isJsonArray()) throw Call.refuse("100005", "赛程不能为空");
                List<Store.Round> rounds = new ArrayList<>();
                for (JsonElement re : data.getAsJsonArray()) {
                    if (!re.isJsonObject()) continue;
                    Store.Round r = new Store.Round();
                    r.round = text(re.getAsJsonObject(), "round");
                    JsonElement list = re.getAsJsonObject().get("list");
                    if (list != null && list.isJsonArray()) {
                        for (JsonElement me : list.getAsJsonArray()) {
                            if (me.isJsonObject()) r.list.add(match(s, me.getAsJsonObject()));
                        }
                    }
                    rounds.add(r);
                }
                g.rounds.clear();
                g.rounds.addAll(rounds);
                return Call.none();
            }
            case "activity_match_score_manage": {
                JsonObject m = match(c);
                int home = parse(c.str("home_score"), -1), away = parse(c.str("away_score"), -1);
                if (home < 0 || away < 0) throw Call.refuse("100005", "比分填写不正确");
                String homeGuid = m.get("match_home_guid").getAsString(), awayGuid = m.get("match_away_guid").getAsString();
                boolean homeWins = home >= away; // a tie is kept as home "winner" with is_tie "1"
                m.addProperty("winner_guid", homeWins ? homeGuid : awayGuid);
                m.addProperty("loser_guid", homeWins ? awayGuid : homeGuid);
                m.addProperty("is_tie", home == away ? "1" : "0");
                m.addProperty("winner_score", String.valueOf(Math.max(home, away)));
                m.addProperty("loser_score", String.valueOf(Math.min(home, away)));
                return Call.none();
            }
            case "activity_delete_match": {
                Object[] found = s.match(c.str("match_id"));
                if (found == null) throw Call.refuse("100003", "比赛不存在");
                lead(c, c.activity(((Store.Group) found[0]).activityId));
                ((Store.Round) found[1]).list.remove(found[2]);
                return Call.none();
            }
            default:
                throw Call.refuse("100001", "接口不存在");
        }
    }

    /** The people the caller follows who are not among members yet (to invite to an activity or a team). */
    static JsonArray inviteList(Call c, Collection<String> members) {
        Store s = c.store;
        String me = c.me().guid;
        List<Store.Follow> rows = new ArrayList<>();
        for (Store.Follow f : s.follows) {
            if (f.from.equals(me) && !members.contains(f.to) && s.users.containsKey(f.to)) rows.add(0, f);
        }
        List<JsonObject> out = new ArrayList<>();
        for (Store.Follow f : c.page(rows, f -> f.id, "offset_id")) out.add(s.friend(f.id, s.users.get(f.to), me));
        return Call.arr(out);
    }

    /** The activity, when the caller is its creator. */
    private static Store.Activity lead(Call c, Store.Activity a) {
        if (!a.creator.equals(c.me().guid)) throw Call.refuse("100004", "只有活动发起人才能执行此操作");
        return a;
    }

    private static Store.Group group(Call c) {
        Store.Group g = c.store.groups.get(c.str("group_id"));
        if (g == null) throw Call.refuse("100003", "组别不存在");
        lead(c, c.activity(g.activityId));
        return g;
    }

    private static JsonObject match(Call c) {
        Object[] found = c.store.match(c.str("match_id"));
        if (found == null) throw Call.refuse("100003", "比赛不存在");
        lead(c, c.activity(((Store.Group) found[0]).activityId));
        return (JsonObject) found[2];
    }

    /** A match as sent in round_data, completed: an id for a new one, names and logos, and kept scores. */
    private static JsonObject match(Store s, JsonObject in) {
        JsonObject m = new JsonObject();
        for (String k : MATCH_KEYS) m.addProperty(k, text(in, k));
        if (m.get("match_id").getAsString().isEmpty()) m.addProperty("match_id", String.valueOf(s.nextId()));
        m.addProperty("match_time", text(m, "match_time").replace('-', '/')); // kept as "yyyy/MM/dd HH:mm"
        for (String side : new String[]{"home", "away"}) {
            String[] nameLogo = s.side(m.get("match_" + side + "_guid").getAsString());
            if (text(m, "match_" + side + "_name").isEmpty()) m.addProperty("match_" + side + "_name", nameLogo[0]);
            if (text(m, "match_" + side + "_logo").isEmpty()) m.addProperty("match_" + side + "_logo", nameLogo[1]);
        }
        Object[] old = s.match(m.get("match_id").getAsString());
        if (old != null && text(m, "winner_guid").isEmpty()) {
            for (String k : new String[]{"winner_guid", "loser_guid", "is_tie", "winner_score", "loser_score"}) {
                m.add(k, ((JsonObject) old[2]).get(k));
            }
        }
        if (text(m, "is_tie").isEmpty()) m.addProperty("is_tie", "0");
        return m;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
