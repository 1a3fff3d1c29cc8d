// Part of the stand-in for the app's server: what the app's start calls (update check, switches, subjects, ad).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The start-up routes: version check, ad popup, subject list, cart and function switches. */
final class AppRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store;
        // the raw version file UpdateChecker reads
        server.route("GET", "api/v1/android/version", request -> {
            Map<String, Object> answer = StubServer.ok();
            answer.putAll(store.object("app").containsKey("version") ? asMap(store.object("app").get("version")) : Map.of());
            return answer;
        });
        server.route("GET", "api/v1/Subject/getList", request -> StubServer.ok("subject", store.table("subjects")));
        server.route("GET", "api/v1/Cart/getSwitch", request -> StubServer.ok(
                "cart_switch", store.object("app").getOrDefault("cart_switch", 0),
                "cart_switch_union", store.object("app").getOrDefault("cart_switch_union", 0)));
        server.route("GET", "api/v3/systemswitch/funcSwitch", request -> {
            Map<String, Object> switches = asMap(store.object("app").getOrDefault("func_switch", Map.of()));
            String func = request.param("func", "");
            if (!switches.containsKey(func)) return StubServer.fail(0, "no such switch: " + func);
            return StubServer.ok("data", switches.get(func));
        });
        // an ad is shown only inside its time window
        server.route("GET", "api/v1/Classcenter/getSingleAd", request -> {
            long now = System.currentTimeMillis() / 1000;
            for (Map<String, Object> ad : store.where("ads", "type", request.param("type", ""))) {
                if (number(ad.get("begin_at")) <= now && now <= number(ad.get("end_at"))) {
                    return StubServer.ok("ad", ad);
                }
            }
            return StubServer.ok("ad", null);
        });
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }

    static List<Map<String, Object>> copy(List<Map<String, Object>> rows) {
        return new ArrayList<>(rows);
    }
}
