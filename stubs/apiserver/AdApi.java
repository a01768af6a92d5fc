/*
 * Stand-in of the app's API server: ad.php (home page banners).
 */
package apiserver;

import com.google.gson.JsonArray;

final class AdApi {
    private AdApi() {
    }

    static JsonArray handle(Call c) {
        if (!"ad_homepage".equals(c.action)) throw Call.refuse("100001", "接口不存在");
        return Call.arr(c.store.ads);
    }
}
