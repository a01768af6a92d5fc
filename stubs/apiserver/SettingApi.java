/*
 * Stand-in of the app's API server: setting.php (verification codes, feedback, app version, cities).
 * System properties: apiserver.sms_code (the code every "SMS" carries, default 1234),
 * apiserver.version / apiserver.version_code (the current app version offered, default the app's own).
 */
package apiserver;

import com.action.hzzq.sporter.BuildConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class SettingApi {
    private SettingApi() {
    }

    static JsonArray handle(Call c) {
        Store s = c.store;
        switch (c.action) {
            case "send_verification_code": {
                String phone = c.need("phonenumber", "手机号");
                boolean known = s.userByAccount(phone) != null;
                if ("1".equals(c.str("is_reg")) && known) throw Call.refuse("100101", "该手机号已注册");
                if ("0".equals(c.str("is_reg")) && !known) throw Call.refuse("100107", "该手机号未注册");
                s.smsCodes.put(phone, System.getProperty("apiserver.sms_code", "1234"));
                return Call.none();
            }
            case "feedback":
                s.feedbacks.add(new String[]{c.str("user_guid"), c.need("feedback_content", "反馈内容"),
                        c.str("feedback_type"), Store.now(Store.SECOND)});
                return Call.none();
            case "version": {
                String name = System.getProperty("apiserver.version", BuildConfig.VERSION_NAME);
                String code = System.getProperty("apiserver.version_code", String.valueOf(BuildConfig.VERSION_CODE));
                String key = "apk/sporter-" + name + ".apk";
                if (!s.files.containsKey(key)) s.files.put(key, ("sporter " + name).getBytes(StandardCharsets.UTF_8));
                return Call.one(Call.obj("version_code", code, "version_name", name,
                        "version_information", "新版本 " + name + "-----修复已知问题，提升稳定性",
                        "release_package", Store.url(key)));
            }
            case "get_city_list": {
                List<JsonObject> out = new ArrayList<>();
                for (String city : s.cities) out.add(Call.obj("city_name", city));
                return Call.arr(out);
            }
            default:
                throw Call.refuse("100001", "接口不存在");
        }
    }

    /** Refuses unless code is the last one sent to phone (a code is good once). */
    static void checkCode(Store s, String phone, String code) {
        String sent = s.smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) throw Call.refuse("100103", "验证码错误");
        s.smsCodes.remove(phone);
    }
}
