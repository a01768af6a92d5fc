/*
 * Stand-in of the app's API server: hot.php (the posts of all teams and activities, latest activity first).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HotApi {
    private HotApi() {
    }

    static JsonArray handle(Call c) {
        Store s = c.store;
        if (!"hot_forum_list".equals(c.action)) throw Call.refuse("100001", "接口不存在");
        List<Store.Post> rows = new ArrayList<>(s.posts);
        rows.sort((a, b) -> Long.compare(b.updateTime, a.updateTime));
        List<JsonObject> out = new ArrayList<>();
        for (Store.Post p : c.page(rows, p -> p.updateTime, "update_time")) {
            JsonObject o = ForumApi.post(s, p, c.str("user_guid"));
            boolean team = "team".equals(p.targetType);
            Store.Team t = s.teams.get(p.targetId);
            Store.Activity a = s.activities.get(p.targetId);
            o.addProperty("update_time", String.valueOf(p.updateTime));
            o.addProperty("forum_type", team ? "1" : "2");
            o.addProperty("from", team ? (t == null ? "" : t.name) : (a == null ? "" : a.name));
            o.addProperty("target_id", p.targetId);
            out.add(o);
        }
        return Call.arr(out);
    }
}
