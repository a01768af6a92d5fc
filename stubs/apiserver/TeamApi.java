/*
 * Stand-in of the app's API server: team.php (teams, their members, invitations and calendar).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class TeamApi {
    private TeamApi() {
    }

    static JsonArray handle(Call c) {
        Store s = c.store;
        switch (c.action) {
            case "team_create": {
                Store.User me = c.me();
                Store.Team t = new Store.Team();
                t.id = String.valueOf(s.nextId());
                t.name = c.need("team_name", "球队名称");
                String logo = c.str("team_logo");
                t.logo = logo.isEmpty() ? Store.url("default/team.png") : logo.startsWith("http") ? logo : Store.url(logo);
                t.sport = c.str("team_sport_name");
                t.city = c.str("team_city");
                t.intro = c.str("team_intro");
                t.need2check = c.str("team_is_need2check");
                t.creator = me.guid;
                t.members.add(me.guid);
                s.teams.put(t.id, t);
                return Call.one(Call.obj("team_id", t.id, "team_logo", t.logo, "team_name", t.name));
            }
            case "team_list": {
                String me = c.me().guid;
                List<JsonObject> out = new ArrayList<>();
                for (Store.Team t : s.teams.values()) {
                    if (t.members.contains(me)) {
                        out.add(Call.obj("team_id", t.id, "team_name", t.name, "team_logo", t.logo, "team_city", t.city,
                                "team_creator_guid", t.creator, "team_sport_name", t.sport));
                    }
                }
                return Call.arr(out);
            }
            case "team_search": {
                String keyword = c.need("keyword", "关键字");
                List<Store.Team> rows = new ArrayList<>();
                for (Store.Team t : s.teams.values()) {
                    if (t.name.contains(keyword)) rows.add(0, t); // newest first
                }
                List<JsonObject> out = new ArrayList<>();
                for (Store.Team t : c.page(rows, t -> Long.parseLong(t.id), "offset_id")) {
                    out.add(Call.obj("team_id", t.id, "team_name", t.name, "team_logo", t.logo, "team_city", t.city));
                }
                return Call.arr(out);
            }
            case "team_members_list": {
                Store.Team t = c.team(c.str("team_id"));
                List<JsonObject> out = new ArrayList<>();
                for (String guid : t.members) {
                    Store.User u = s.users.get(guid);
                    if (u != null) {
                        out.add(Call.obj("user_guid", u.guid, "logo", u.logo, "nickname", u.nickname, "city_name", u.city,
                                "user_role", guid.equals(t.creator) ? "1" : "0"));
                    }
                }
                return Call.arr(out);
            }
            case "team_delete_member": {
                Store.Team t = c.team(c.str("team_id"));
                if (!t.creator.equals(c.me().guid)) throw Call.refuse("100004", "只有队长才能移除成员");
                String guid = c.need("del_user_guid", "成员");
                if (guid.equals(t.creator)) throw Call.refuse("100017", "队长不能移出球队");
                if (!t.members.remove(guid)) throw Call.refuse("100018", "该用户不是球队成员");
                return Call.none();
            }
            case "team_detail": {
                Store.Team t = c.team(c.str("team_id"));
                String viewer = c.str("user_guid");
                List<JsonObject> members = new ArrayList<>();
                for (String guid : t.members) {
                    Store.User u = s.users.get(guid);
                    if (u != null) {
                        members.add(Call.obj("user_guid", u.guid, "logo", u.logo, "nickname", u.nickname,
                                "user_role", guid.equals(t.creator) ? "1" : "0"));
                    }
                }
                return Call.one(Call.obj("team_id", t.id, "team_name", t.name, "creator_guid", t.creator,
                        "team_city", t.city, "team_logo", t.logo, "team_sport_name", t.sport,
                        "is_creator", t.creator.equals(viewer) ? "1" : "0", "is_members", t.members.contains(viewer) ? "1" : "0",
                        "team_members_count", String.valueOf(t.members.size()), "team_intro", t.intro,
                        "team_is_need2check", t.need2check, "team_report_url", "", "team_members", Call.arr(members)));
            }
            case "team_member_application": {
                Store.User me = c.me();
                Store.Team t = c.team(c.str("team_id"));
                if (t.members.contains(me.guid)) throw Call.refuse("100016", "你已经是球队成员");
                if (!"1".equals(t.need2check)) {
                    t.members.add(me.guid);
                    return Call.one(Call.obj("apply_return", "1"));
                }
                boolean pending = false;
                for (Store.Message m : s.messages) {
                    pending |= "201".equals(m.code) && "2".equals(m.status) && m.from.equals(me.guid) && m.targetId.equals(t.id);
                }
                if (!pending) {
                    s.addMessage("201", "2", me.guid, t.creator, "入队申请", me.nickname + "申请加入球队「" + t.name + "」", t.id, t.id);
                }
                return Call.one(Call.obj("apply_return", "2"));
            }
            case "team_delete": {
                Store.Team t = c.team(c.str("team_id"));
                if (!t.creator.equals(c.me().guid)) throw Call.refuse("100004", "只有队长才能解散球队");
                s.teams.remove(t.id);
                for (Store.Activity a : s.activities.values()) a.members.remove(t.id);
                return Call.none();
            }
            case "team_member_leave": {
                Store.Team t = c.team(c.str("team_id"));
                String me = c.me().guid;
                if (t.creator.equals(me)) throw Call.refuse("100017", "队长不能退出球队，请解散球队");
                if (!t.members.remove(me)) throw Call.refuse("100018", "你不是球队成员");
                return Call.none();
            }
            case "team_modify": {
                Store.Team t = c.team(c.str("team_id"));
                if (!t.creator.equals(c.me().guid)) throw Call.refuse("100004", "只有队长才能修改球队资料");
                t.name = c.need("team_name", "球队名称");
                t.city = c.str("team_city");
                t.intro = c.str("team_intro");
                t.need2check = c.str("team_is_need2check");
                return Call.none();
            }
            case "team_invite_friends_list":
                return ActivityApi.inviteList(c, c.team(c.str("team_id")).members);
            case "team_member_invite": {
                Store.User me = c.me();
                Store.Team t = c.team(c.str("team_id"));
                for (String guid : c.need("to_user_guid", "好友").split(",")) {
                    Store.User u = c.user(guid.trim());
                    s.addMessage("202", "1", me.guid, u.guid, "球队邀请", me.nickname + "邀请你加入球队「" + t.name + "」", t.id, t.id);
                }
                return Call.none();
            }
            case "team_activity_marks_of_month":
                return Call.one(Call.obj("days", s.monthMarks(activities(c), c.str("year"), c.str("month"))));
            case "team_activity_list_with_day": {
                String day = Store.day(c.need("date", "日期"));
                List<JsonObject> out = new ArrayList<>();
                for (Store.Activity a : activities(c)) {
                    if (s.on(a, day)) out.add(s.dayRow(a, day, "2"));
                }
                return Call.arr(out);
            }
            default:
                throw Call.refuse("100001", "接口不存在");
        }
    }

    /** The activities the team of the call takes part in. */
    private static List<Store.Activity> activities(Call c) {
        Store.Team t = c.team(c.str("team_id"));
        List<Store.Activity> out = new ArrayList<>();
        for (Store.Activity a : c.store.activities.values()) {
            if (a.members.contains(t.id)) out.add(a);
        }
        return out;
    }
}
