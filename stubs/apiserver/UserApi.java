/*
 * Stand-in of the app's API server: user.php (register, login, password reset, user cards, follow, search).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class UserApi {
    private UserApi() {
    }

    static JsonArray handle(Call c) {
        Store s = c.store;
        switch (c.action) {
            case "register": {
                String account = c.need("phonenumber", "账号");
                String password = c.need("password", "密码");
                boolean mobile = !"email".equals(c.str("reg_type"));
                if (s.userByAccount(account) != null) throw Call.refuse("100101", "该账号已注册");
                if (mobile) SettingApi.checkCode(s, account, c.str("verificationcode"));
                Store.User u = s.newUser(account, password);
                if (mobile) u.phone = account; else u.email = account;
                u.city = c.str("city");
                return Call.none();
            }
            case "login": {
                Store.User u = s.userByAccount(c.need("phonenumber", "账号"));
                if (u == null || !u.password.equals(c.str("password"))) throw Call.refuse("100104", "账号或密码错误");
                u.clientId = c.str("getui_clientid");
                return Call.one(Call.obj("user_guid", u.guid, "user_role", u.role));
            }
            case "reset_password_check": {
                String phone = c.need("phonenumber", "手机号");
                String code = c.str("verificationcode");
                if (s.userByAccount(phone) == null) throw Call.refuse("100107", "该手机号未注册");
                SettingApi.checkCode(s, phone, code);
                s.passwordResets.add(phone);
                // The app checks md5(md5(phone[4:] + code[0:3]) + scrambled timestamp); the scrambled
                // timestamp is the app's digest, which is blanked (""), as its tokens are.
                return Call.one(Call.obj("pwd_token", Store.md5(Store.md5(phone.substring(Math.min(4, phone.length()))
                        + code.substring(0, Math.min(3, code.length()))))));
            }
            case "reset_password": {
                String phone = c.need("phonenumber", "手机号");
                Store.User u = s.userByAccount(phone);
                if (u == null) throw Call.refuse("100107", "该手机号未注册");
                if (!s.passwordResets.remove(phone)) throw Call.refuse("100105", "请先完成安全验证");
                u.password = c.need("password", "密码");
                return Call.none();
            }
            case "chk_mobile_bind":
                return Call.one(Call.obj("is_bind", !c.me().phone.isEmpty()));
            case "get_new_user_info": {
                Store.User u = c.user(c.str("target_user_guid"));
                return Call.one(Call.obj("user_guid", u.guid, "nickname", u.nickname, "logo", u.logo, "sex", u.sex,
                        "age", Store.age(u.bornDate), "height", u.height, "weight", u.weight, "city", u.city,
                        "level", u.level, "user_tags", u.tags, "friends_status", s.friendsStatus(c.str("user_guid"), u.guid),
                        "show_user_report", "0", "user_report_url", "", "user_attribute", Store.attributes(u)));
            }
            case "follow_user": {
                Store.User me = c.me();
                Store.User other = c.user(c.str("target_user_guid"));
                if (other == me) throw Call.refuse("100008", "不能关注自己");
                Store.Follow f = s.follow(me.guid, other.guid);
                if (f == null) {
                    f = new Store.Follow();
                    f.id = s.nextId();
                    f.from = me.guid;
                    f.to = other.guid;
                    s.follows.add(f);
                    s.addMessage("102", "1", me.guid, other.guid, "新的粉丝", me.nickname + "关注了你", me.guid, "");
                }
                return Call.one(Call.obj("friends_id", String.valueOf(f.id)));
            }
            case "get_user_data_pk": {
                List<JsonObject> out = new ArrayList<>();
                for (String guid : c.need("user_list", "用户").split(",")) {
                    Store.User u = c.user(guid.trim());
                    int sum = 0;
                    for (int a : u.attrs) sum += a;
                    out.add(Call.obj("user_guid", u.guid, "nickname", u.nickname, "sex", u.sex, "level", u.level,
                            "logo", u.logo, "PER", String.valueOf(sum / u.attrs.length), "user_attribute", Store.attributes(u)));
                }
                return Call.arr(out);
            }
            case "search_user_list": {
                String keyword = c.str("keyword").trim();
                String viewer = c.str("user_guid");
                List<Store.User> found = new ArrayList<>();
                for (Store.User u : s.users.values()) {
                    if (!keyword.isEmpty() // the viewer too: his row says "4"
                            && (u.nickname.contains(keyword) || keyword.equals(u.phone))) {
                        found.add(0, u); // newest first
                    }
                }
                List<JsonObject> out = new ArrayList<>();
                for (Store.User u : c.page(found, u -> u.id, "offset_id")) {
                    out.add(Call.obj("user_guid", u.guid, "user_id", String.valueOf(u.id), "nickname", u.nickname,
                            "logo", u.logo, "city_name", u.city, "sex", u.sex, "age", Store.age(u.bornDate),
                            "height", u.height, "weight", u.weight, "friends_status", s.friendsStatus(viewer, u.guid),
                            "user_tags", u.tags, "level", u.level, "user_attribute", Store.attributes(u)));
                }
                return Call.arr(out);
            }
            default:
                throw Call.refuse("100001", "接口不存在");
        }
    }
}
