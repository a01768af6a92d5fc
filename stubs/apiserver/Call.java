/*
 * Stand-in of the app's API server: one API call (the flat JSON body posted to /v2.5/<file>.php),
 * with the helpers the php handlers build their replies with.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;

final class Call {
    /** A refusal: the reply gets status "0" with this errorcode and errormessage. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;

        Refusal(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Store store;
    final String action;
    final JsonObject body;

    Call(Store store, JsonObject body) {
        this.store = store;
        this.body = body;
        this.action = str("actioncode");
    }

    /** The value sent under key, as text; "" when absent. */
    String str(String key) {
        JsonElement e = body.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    String need(String key, String label) {
        String v = str(key).trim();
        if (v.isEmpty()) throw refuse("100005", label + "不能为空");
        return v;
    }

    /** The caller, named by user_guid. */
    Store.User me() {
        Store.User u = store.users.get(str("user_guid"));
        if (u == null) throw refuse("100002", "用户不存在，请重新登录");
        return u;
    }

    Store.User meOrNull() {
        return store.users.get(str("user_guid"));
    }

    Store.Activity activity(String id) {
        Store.Activity a = store.activities.get(id);
        if (a == null) throw refuse("100003", "活动不存在或已被删除");
        return a;
    }

    Store.Team team(String id) {
        Store.Team t = store.teams.get(id);
        if (t == null) throw refuse("100003", "球队不存在或已解散");
        return t;
    }

    Store.User user(String guid) {
        Store.User u = store.users.get(guid);
        if (u == null) throw refuse("100003", "用户不存在");
        return u;
    }

    Store.Post post(String id) {
        Store.Post p = store.post(id);
        if (p == null) throw refuse("100003", "帖子不存在或已被删除");
        return p;
    }

    static Refusal refuse(String code, String message) {
        return new Refusal(code, message);
    }

    /**
     * One page of a list sorted newest first: the items older than the key offsetKey names ("0" = from the
     * newest), at most return_num of them.
     */
    <T> List<T> page(List<T> newestFirst, ToLongFunction<T> id, String offsetKey) {
        long offset = 0;
        int max = 15;
        try {
            offset = Long.parseLong(str(offsetKey));
        } catch (NumberFormatException e) {
            // absent or not a number: the first page
        }
        try {
            max = Integer.parseInt(str("return_num"));
        } catch (NumberFormatException e) {
            // absent: the default page size
        }
        List<T> out = new ArrayList<>();
        for (T t : newestFirst) {
            if (out.size() >= max) break;
            if (offset == 0 || id.applyAsLong(t) < offset) out.add(t);
        }
        return out;
    }

    /** A JSON object from key, value pairs (Strings, numbers, booleans or JSON elements). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            JsonElement e = v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v == null ? "" : v.toString());
            o.add((String) kv[i], e);
        }
        return o;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    static JsonArray none() {
        return new JsonArray();
    }
}
