/*
 * Stand-in of the app's API server: mine.php (own profile, password, phone binding and bindings shown, follows and fans,
 * private folder, own calendar).
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class MineApi {
    private MineApi() {
    }

    static JsonArray handle(Call c) {
        Store s = c.store;
        switch (c.action) {
            case "mine_info": {
                Store.User u = c.me();
                return Call.one(Call.obj("user_guid", u.guid, "nickname", u.nickname, "sex", u.sex, "city", u.city,
                        "logo", u.logo, "level", u.level, "height", u.height, "weight", u.weight, "born_date", u.bornDate,
                        "age", Store.age(u.bornDate), "user_tags", u.tags, "user_attribute", Store.attributes(u)));
            }
            case "mine_update_info": {
                Store.User u = c.me();
                u.nickname = c.need("nickname", "昵称");
                u.sex = c.str("sex");
                u.bornDate = c.str("born_date");
                u.city = c.str("city");
                u.height = c.str("height");
                u.weight = c.str("weight");
                return Call.none();
            }
            case "mine_update_password": {
                Store.User u = c.me();
                if (!u.password.equals(c.str("old_password"))) throw Call.refuse("100106", "原密码错误");
                u.password = c.need("new_password", "新密码");
                return Call.none();
            }
            case "user_bind_mobile": {
                Store.User u = c.me();
                String phone = c.need("phone_number", "手机号");
                Store.User other = s.userByAccount(phone);
                if (other != null && other != u) throw Call.refuse("100101", "该手机号已被其他账号绑定");
                SettingApi.checkCode(s, phone, c.str("verificationcode"));
                u.phone = phone;
                u.password = c.need("password", "密码");
                return Call.none();
            }
            case "auth_manage":
                return Call.one(Call.obj("type", "auth_mobile", "is_bind", c.me().phone.isEmpty() ? "0" : "1"));
            case "mine_login_out":
                c.me().clientId = "";
                return Call.none();
            case "mine_follow_list_new":
            case "mine_fans_list": {
                String me = c.me().guid;
                boolean fans = "mine_fans_list".equals(c.action);
                List<Store.Follow> rows = new ArrayList<>();
                for (Store.Follow f : s.follows) {
                    if ((fans ? f.to : f.from).equals(me)) rows.add(0, f); // newest first
                }
                List<JsonObject> out = new ArrayList<>();
                for (Store.Follow f : c.page(rows, f -> f.id, "offset_id")) {
                    out.add(s.friend(f.id, s.users.get(fans ? f.from : f.to), me));
                }
                return Call.arr(out);
            }
            case "mine_follow_delete": {
                Store.Follow f = s.follow(c.me().guid, c.str("del_user_guid"));
                if (f != null) s.follows.remove(f);
                return Call.none();
            }
            case "mine_private": {
                String me = c.me().guid;
                List<JsonObject> out = new ArrayList<>();
                for (String type : new String[]{"idcard", "studentid", "others"}) {
                    List<JsonObject> imgs = new ArrayList<>();
                    for (Store.PrivateFile f : s.privateFiles) {
                        if (f.owner.equals(me) && f.type.equals(type)) {
                            imgs.add(Call.obj("id", String.valueOf(f.id), "img", f.url));
                        }
                    }
                    out.add(Call.obj("type", type, "imgs", Call.arr(imgs)));
                }
                return Call.arr(out);
            }
            case "mine_private_delete": {
                String me = c.me().guid, id = c.str("del_id");
                for (Iterator<Store.PrivateFile> it = s.privateFiles.iterator(); it.hasNext(); ) {
                    Store.PrivateFile f = it.next();
                    if (f.owner.equals(me) && String.valueOf(f.id).equals(id)) {
                        it.remove();
                        return Call.none();
                    }
                }
                throw Call.refuse("100003", "图片不存在");
            }
            case "mine_activity_marks_of_month": {
                String me = c.me().guid;
                List<Store.Activity> mine = new ArrayList<>();
                for (Store.Activity a : s.activities.values()) {
                    if (!type(s, a, me).isEmpty()) mine.add(a);
                }
                return Call.one(Call.obj("days", s.monthMarks(mine, c.str("year"), c.str("month"))));
            }
            case "mine_activity_list_with_day": {
                String me = c.me().guid, day = Store.day(c.need("date", "日期"));
                List<JsonObject> out = new ArrayList<>();
                for (Store.Activity a : s.activities.values()) {
                    String type = type(s, a, me);
                    if (!type.isEmpty() && s.on(a, day)) out.add(s.dayRow(a, day, type));
                }
                return Call.arr(out);
            }
            default:
                throw Call.refuse("100001", "接口不存在");
        }
    }

    /** "1" launched, "2" joined, "3" followed, "" none of these. */
    private static String type(Store s, Store.Activity a, String me) {
        return a.creator.equals(me) ? "1" : s.joined(a, me) ? "2" : a.favs.contains(me) ? "3" : "";
    }
}
