/*
 * Stand-in of the app's API server: forum.php (posts of a team or an activity, comments, likes).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

final class ForumApi {
    private ForumApi() {
    }

    static JsonArray handle(Call c) {
        Store s = c.store;
        switch (c.action) {
            case "forum_list": {
                boolean team = "team".equals(c.str("forum_type"));
                String target = c.str(team ? "team_id" : "activity_id");
                List<Store.Post> rows = new ArrayList<>();
                for (Store.Post p : s.posts) {
                    if (p.targetType.equals(team ? "team" : "activity") && p.targetId.equals(target)) rows.add(0, p);
                }
                List<JsonObject> out = new ArrayList<>();
                for (Store.Post p : c.page(rows, p -> p.id, "offset_id")) out.add(post(s, p, c.str("user_guid")));
                return Call.arr(out);
            }
            case "forum_new": {
                String me = c.me().guid;
                boolean team = "team".equals(c.str("forum_type"));
                Store.Post p = new Store.Post();
                p.targetType = team ? "team" : "activity";
                p.targetId = team ? c.team(c.str("team_id")).id : c.activity(c.str("activity_id")).id;
                p.content = c.need("forum_content", "帖子内容");
                for (String key : c.str("forum_imgs").split(",")) {
                    if (key.isEmpty()) continue;
                    if (!s.files.containsKey(key)) throw Call.refuse("100003", "图片不存在");
                    p.imgs.add(Store.url(key));
                }
                p.id = s.nextId();
                p.author = me;
                p.dtime = Store.now(Store.MINUTE);
                p.updateTime = s.nextUpdateTime();
                s.posts.add(p);
                return Call.one(Call.obj("forum_id", String.valueOf(p.id)));
            }
            case "forum_detail_follow":
                return comments(s, c.post(c.str("forum_id")));
            case "forum_likes_users": {
                List<JsonObject> out = new ArrayList<>();
                for (String guid : c.post(c.str("forum_id")).likes) {
                    Store.User u = s.users.get(guid);
                    if (u != null) out.add(Call.obj("user_guid", u.guid, "user_logo", u.logo, "nick_name", u.nickname));
                }
                return Call.arr(out);
            }
            case "forum_likes": {
                Store.Post p = c.post(c.str("forum_id"));
                String me = c.me().guid;
                if ("cancel".equals(c.str("todo"))) p.likes.remove(me); else p.likes.add(me);
                return Call.none();
            }
            case "forum_follow_new": {
                Store.Post p = c.post(c.str("forum_id"));
                Store.Comment cm = new Store.Comment();
                cm.id = s.nextId();
                cm.author = c.me().guid;
                cm.content = c.need("follow_content", "评论内容");
                cm.dtime = Store.now(Store.MINUTE);
                p.comments.add(cm);
                p.updateTime = s.nextUpdateTime();
                return Call.one(Call.obj("forum_follow_id", String.valueOf(cm.id)));
            }
            case "forum_delete": {
                Store.Post p = c.post(c.str("forum_id"));
                String me = c.me().guid;
                Store.Team t = s.teams.get(p.targetId);
                Store.Activity a = s.activities.get(p.targetId);
                boolean leader = "team".equals(p.targetType) ? t != null && t.creator.equals(me) : a != null && a.creator.equals(me);
                if (!p.author.equals(me) && !leader) throw Call.refuse("100004", "只能删除自己的帖子");
                s.posts.remove(p);
                return Call.none();
            }
            default:
                throw Call.refuse("100001", "接口不存在");
        }
    }

    /** A post as forum_list gives it (hot_forum_list adds its own keys). */
    static JsonObject post(Store s, Store.Post p, String viewer) {
        Store.User u = s.users.get(p.author);
        JsonArray imgs = new JsonArray();
        for (String img : p.imgs) imgs.add(new JsonPrimitive(img));
        return Call.obj("forum_id", String.valueOf(p.id), "forum_content", p.content, "forum_dtime", p.dtime,
                "forum_follows_num", String.valueOf(p.comments.size()), "forum_imgs", imgs,
                "is_liked", p.likes.contains(viewer) ? "1" : "0", "likes_num", String.valueOf(p.likes.size()),
                "nick_name", u == null ? "" : u.nickname, "user_guid", p.author, "user_logo", u == null ? "" : u.logo,
                "follow_array", comments(s, p));
    }

    private static JsonArray comments(Store s, Store.Post p) {
        List<JsonObject> out = new ArrayList<>();
        for (Store.Comment cm : p.comments) {
            Store.User u = s.users.get(cm.author);
            out.add(Call.obj("forum_follow_id", String.valueOf(cm.id), "forum_follow_content", cm.content,
                    "forum_follow_dtime", cm.dtime, "user_guid", cm.author, "nick_name", u == null ? "" : u.nickname));
        }
        return Call.arr(out);
    }
}
