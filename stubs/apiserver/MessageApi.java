/*
 * Stand-in of the app's API server: message.php (the user's messages, read marks, applications).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class MessageApi {
    private MessageApi() {
    }

    static JsonArray handle(Call c) {
        Store s = c.store;
        switch (c.action) {
            case "message_list": {
                String me = c.me().guid;
                List<Store.Message> rows = new ArrayList<>();
                for (Store.Message m : s.messages) {
                    if (m.to.equals(me)) rows.add(0, m); // newest first
                }
                List<JsonObject> out = new ArrayList<>();
                for (Store.Message m : c.page(rows, m -> m.id, "offset_id")) {
                    Store.User from = s.users.get(m.from), to = s.users.get(m.to);
                    out.add(Call.obj("message_id", String.valueOf(m.id), "message_code", m.code,
                            "message_status", m.status, "message_is_read", m.isRead,
                            "from_user_nickname", from == null ? "" : from.nickname, "from_user_guid", m.from,
                            "from_user_logo", from == null ? "" : from.logo, "to_user_guid", m.to,
                            "to_user_nickname", to == null ? "" : to.nickname, "to_user_logo", to == null ? "" : to.logo,
                            "message_content", m.content, "message_target_id", m.targetId, "message_time", m.time,
                            "message_title", m.title, "from_team_id", m.fromTeamId));
                }
                return Call.arr(out);
            }
            case "message_delete":
                s.messages.remove(mine(c));
                return Call.none();
            case "message_read_callback":
                mine(c).isRead = "1";
                return Call.none();
            case "message_apply_check": {
                Store.Message m = mine(c);
                if (!Arrays.asList("101", "201", "301", "306").contains(m.code)) throw Call.refuse("100012", "该消息不是申请");
                m.isRead = "1";
                if (!"2".equals(m.status)) return Call.none(); // already answered
                boolean pass = "1".equals(c.str("apply_return"));
                m.status = pass ? "1" : "0";
                if (!pass) return Call.none();
                switch (m.code) {
                    case "101": { // a friend application: both follow each other
                        Store.Follow mineToThem = follow(s, m.to, m.from);
                        follow(s, m.from, m.to);
                        return Call.one(s.friend(mineToThem.id, c.user(m.from), m.to));
                    }
                    case "201":
                        c.team(m.targetId).members.add(m.from);
                        return Call.none();
                    case "301":
                        c.activity(m.targetId).members.add(m.from);
                        return Call.none();
                    default: // 306: a team applies to an activity
                        c.activity(m.targetId).members.add(m.fromTeamId);
                        return Call.none();
                }
            }
            default:
                throw Call.refuse("100001", "接口不存在");
        }
    }

    private static Store.Message mine(Call c) {
        Store.Message m = c.store.message(c.str("message_id"));
        if (m == null || !m.to.equals(c.me().guid)) throw Call.refuse("100003", "消息不存在");
        return m;
    }

    private static Store.Follow follow(Store s, String from, String to) {
        Store.Follow f = s.follow(from, to);
        if (f == null) {
            f = new Store.Follow();
            f.id = s.nextId();
            f.from = from;
            f.to = to;
            s.follows.add(f);
        }
        return f;
    }
}
