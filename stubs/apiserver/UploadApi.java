/*
 * Stand-in of the app's API server: upload.php (Qiniu upload tokens, and the upload callback that the
 * stand-in's Qiniu upload host runs when the token asks for one).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class UploadApi {
    static final String CALLBACK = "img_upload_callback_qiniu";

    private UploadApi() {
    }

    static JsonArray handle(Call c) {
        Store s = c.store;
        switch (c.action) {
            case "img_get_upload_token_qiniu": {
                // A Qiniu-shaped token "<access key>:<sign>:<url-safe base64 of the JSON put policy>".
                JsonObject policy = Call.obj("scope", "sporter", "deadline", System.currentTimeMillis() / 1000 + 3600);
                if ("1".equals(c.str("need_callback"))) {
                    policy.addProperty("callbackUrl", ApiServer.CALLBACK_URL);
                    policy.addProperty("callbackBody", "actioncode=$(x:actioncode)&user_guid=$(x:user_guid)"
                            + "&target=$(x:target)&target_id=$(x:target_id)&img=$(x:img)&img_index_id=$(x:img_index_id)"
                            + "&timestamp=$(x:timestamp)&token=$(x:token)");
                }
                String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
                // The sign part here is an MD5 hex digest of the encoded policy with no secret
                // key, unlike Qiniu, whose sign is the URL-safe base64 of an HMAC-SHA1 of the
                // encoded policy under the account's secret key, so a real Qiniu host would not
                // accept these tokens.
                return Call.one(Call.obj("uploadToken", "apiserver:" + Store.md5(encoded) + ":" + encoded));
            }
            case CALLBACK: {
                String key = c.need("img", "图片");
                if (!s.files.containsKey(key)) throw Call.refuse("100003", "图片不存在");
                String url = Store.url(key), target = c.str("target"), targetId = c.str("target_id");
                long imgId = s.nextId();
                if ("user".equals(target)) {
                    c.user(targetId).logo = url;
                } else if ("team".equals(target)) {
                    c.team(targetId).logo = url;
                } else if ("activity".equals(target)) {
                    c.activity(targetId).logo = url;
                } else if (target.startsWith("private_")) {
                    Store.PrivateFile f = new Store.PrivateFile();
                    f.id = imgId;
                    f.owner = c.user(targetId).guid;
                    f.type = target.substring("private_".length());
                    f.url = url;
                    s.privateFiles.add(f);
                } else {
                    throw Call.refuse("100006", "未知的图片用途");
                }
                return Call.one(Call.obj("img_id", String.valueOf(imgId), "img_url", url, "img_index_id", c.str("img_index_id")));
            }
            default:
                throw Call.refuse("100001", "接口不存在");
        }
    }

    /** The put policy of an upload token this stand-in issued, or null. */
    static JsonObject policy(String token) {
        String[] parts = token.split(":");
        if (parts.length != 3) return null;
        try {
            JsonObject p = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
            return p.has("scope") && p.has("deadline") ? p : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
