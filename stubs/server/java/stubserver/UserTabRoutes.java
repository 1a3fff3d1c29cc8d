// Part of the stand-in for the app's server: messages and notices, delivery addresses, the region lists (provinces for
// schools and addresses), the old Quark coin wallet, the utm list and the function switches the live tab reads.
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Accounts.empty;
import static stubserver.Accounts.fail;
import static stubserver.Accounts.notLogin;
import static stubserver.Accounts.now;
import static stubserver.Accounts.number;
import static stubserver.Accounts.ok;
import static stubserver.Accounts.route;
import static stubserver.Accounts.text;

/**
 * Messages (data/messages.json) go to one user (user_id) or to everyone (user_id ""); a message is
 * unread while it is newer than the user's last first-page load (msg_read_at). Regions
 * (data/regions.json) are served at the root, where the app's static and CDN hosts keep them.
 */
final class UserTabRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store;

        // ---- messages ----
        route(server, "GET", "api/v1/Notice/getUnreadMessageCount", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            return ok("UnreadMessageCount", unreadCount(store, user));
        });
        // positions start..end (from 1) of the newest-first list; first=1 (the first page) marks everything read
        route(server, "GET", "api/v1/Notice/getMessage", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            List<Map<String, Object>> all = messages(store, user);
            int start = Math.max(1, request.intParam("start", 1));
            int end = Math.max(start - 1, request.intParam("end", start + 8));
            List<Map<String, Object>> page = new ArrayList<>();
            for (int i = start - 1; i < Math.min(end, all.size()); i++) {
                Map<String, Object> row = all.get(i);
                Map<String, Object> message = new LinkedHashMap<>();
                message.put("index", row.get("id"));
                message.put("content", row.get("content"));
                message.put("date", row.get("date"));
                message.put("extras", row.get("extras"));
                page.add(message);
            }
            int unread = unreadCount(store, user);
            if (request.intParam("first", 0) == 1) user.put("msg_read_at", now());
            return ok("data", page, "tail", end >= all.size() ? 1 : 0, "UnreadMessageCount", unread);
        });

        // ---- delivery addresses ----
        route(server, "GET", "api/v1/Address/get", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            List<Map<String, Object>> mine = new ArrayList<>(store.where("addresses", "user_id", user.get("user_id")));
            mine.sort(Comparator.comparingLong((Map<String, Object> row) -> -number(row.get("is_default"), 0))
                    .thenComparingLong(row -> -number(row.get("id"), 0)));
            List<Map<String, Object>> addresses = new ArrayList<>();
            for (Map<String, Object> row : mine) addresses.add(address(row));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("addresses", addresses);
            return ok("data", data);
        });
        route(server, "POST", "api/v1/Address/create", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            String problem = addressProblem(request);
            if (problem != null) return fail(20006, problem);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", Accounts.nextId(store, "addresses", "id"));
            row.put("user_id", user.get("user_id"));
            fill(row, request);
            row.put("is_default", store.where("addresses", "user_id", user.get("user_id")).isEmpty() ? 1 : 0);
            store.table("addresses").add(row);
            return ok("id", row.get("id"));
        });
        route(server, "POST", "api/v1/Address/update", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> row = mine(store, user, request.param("id"));
            if (row == null) return fail(0, "地址不存在");
            String problem = addressProblem(request);
            if (problem != null) return fail(20006, problem);
            fill(row, request);
            return ok();
        });
        route(server, "POST", "api/v1/Address/setDefault", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> row = mine(store, user, request.param("id"));
            if (row == null) return fail(0, "地址不存在");
            for (Map<String, Object> other : store.where("addresses", "user_id", user.get("user_id"))) other.put("is_default", 0);
            row.put("is_default", 1);
            return ok();
        });
        route(server, "POST", "api/v1/Address/delete", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> row = mine(store, user, request.param("id"));
            if (row == null) return fail(0, "地址不存在");
            store.table("addresses").remove(row);
            List<Map<String, Object>> rest = store.where("addresses", "user_id", user.get("user_id"));
            if (number(row.get("is_default"), 0) == 1 && !rest.isEmpty()) {
                rest.sort(Comparator.comparingLong(other -> -number(other.get("id"), 0)));
                rest.get(0).put("is_default", 1);
            }
            return ok();
        });
        // the address an order (live_orders) ships to: its snapshot, else the address it names
        route(server, "POST", "api/v1/Address/getOrderAddress", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            String orderNo = request.param("order_no", "");
            for (Map<String, Object> order : store.where("live_orders", "user_id", user.get("user_id"))) {
                boolean match = Store.same(order.get("order_no"), orderNo);
                if (order.get("items") instanceof List) {
                    for (Object item : (List<?>) order.get("items")) {
                        match |= item instanceof Map && Store.same(((Map<?, ?>) item).get("order_no"), orderNo);
                    }
                }
                if (!match) continue;
                Object snapshot = order.get("address_snapshot");
                if (snapshot instanceof Map && !((Map<?, ?>) snapshot).isEmpty()) return ok("address_info", snapshot);
                Map<String, Object> row = store.find("addresses", "id", order.get("address_id"));
                if (row == null) return fail(0, "该订单没有收货地址");
                return ok("address_info", address(row));
            }
            return fail(0, "订单不存在");
        });

        // ---- regions: provinces (school picker and address picker), cities, districts ----
        route(server, "GET", "json/schools/provs", request -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> province : store.table("regions")) out.add(named(province.get("name")));
            return out;
        });
        route(server, "GET", "json/schools/{prov}/cities", request -> {
            Map<String, Object> province = store.find("regions", "name", segment(request, 2));
            if (province == null) return new ArrayList<>();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> city : Accounts.list(province, "cities")) out.add(named(city.get("name")));
            return out;
        });
        route(server, "GET", "json/schools/{prov}/{city}/districts", request -> {
            Map<String, Object> province = store.find("regions", "name", segment(request, 2));
            List<Map<String, Object>> out = new ArrayList<>();
            if (province == null) return out;
            for (Map<String, Object> city : Accounts.list(province, "cities")) {
                if (!Store.same(city.get("name"), segment(request, 3))) continue;
                if (city.get("districts") instanceof List) {
                    for (Object district : (List<?>) city.get("districts")) out.add(named(district));
                }
            }
            return out;
        });

        // ---- the old Quark coin: records by kind, a recharge order (it stays unpaid until paid), a withdrawal ----
        route(server, "GET", "api/v1/ZhixinCoin/get/{page}/{type}", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            String[] parts = request.path.split("/");
            int page = (int) Math.max(1, number(parts[parts.length - 2], 1));
            String type = parts[parts.length - 1];
            int size = Math.max(1, request.intParam("num", 10));
            List<Map<String, Object>> records = new ArrayList<>();
            for (Map<String, Object> row : store.where("quark_records", "user_id", user.get("user_id"))) {
                if (type.isEmpty() || type.equals(text(row.get("operation")))) records.add(row);
            }
            records.sort(Comparator.comparingLong(row -> -number(row.get("order_at"), 0)));
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(records.size(), page * size); i++) items.add(quark(records.get(i)));
            return ok("totalPage", (records.size() + size - 1) / size, "user_quarks", items);
        });
        // the type path segment may be empty ("get/1/"), which the server sees as get/{page}
        route(server, "GET", "api/v1/ZhixinCoin/get/{page}", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            int page = (int) Math.max(1, number(segment(request, 4), 1));
            int size = Math.max(1, request.intParam("num", 10));
            List<Map<String, Object>> records = new ArrayList<>(store.where("quark_records", "user_id", user.get("user_id")));
            records.sort(Comparator.comparingLong(row -> -number(row.get("order_at"), 0)));
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = (page - 1) * size; i < Math.min(records.size(), page * size); i++) items.add(quark(records.get(i)));
            return ok("totalPage", (records.size() + size - 1) / size, "user_quarks", items);
        });
        route(server, "POST", "api/v1/ZhixinCoin/deposit", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            long number = number(request.param("number"), 0);
            if (number <= 0) return fail(20006, "充值数量错误");
            Map<String, Object> row = quarkRecord(store, user, "deposit", String.valueOf(number), number, "unpaid");
            return ok("user_quark", quark(row));
        });
        route(server, "POST", "api/v1/ZhixinCoin/withdraw", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            long number = number(request.param("number"), 0);
            String channel = request.param("channel", "");
            if (number <= 0) return fail(20006, "提现数量错误");
            if ("alipay".equals(channel)) {
                if (empty(request.param("alipay_account")) || empty(request.param("user-name"))) return fail(20006, "请填写支付宝账号和姓名");
            } else if ("bank".equals(channel)) {
                if (empty(request.param("bank")) || empty(request.param("branch")) || empty(request.param("card_number")) || empty(request.param("user-name"))) {
                    return fail(20006, "请填写完整的银行卡信息");
                }
            } else {
                return fail(20006, "提现方式错误");
            }
            long balance = number(user.get("quark"), 0);
            if (number > balance) return fail(0, "夸克余额不足");
            user.put("quark", balance - number);
            user.put("withdraw_num", number(user.get("withdraw_num"), 0) + 1);
            quarkRecord(store, user, "withdraw", "-" + number, number, "pending");
            return ok("current_quark", balance - number, "changed_quark", number);
        });

        // the utm list of the promotion pages (a static file of the app-config host, served at the root)
        route(server, "GET", "json/appconfig/utm.json", request -> store.object("utm"));

        // ---- function switches the live tab reads on the LAPI host (the same settings as AppRoutes' API-host route) ----
        route(server, "GET", "lapi/v3/systemswitch/funcSwitch", request -> {
            Map<String, Object> switches = AppRoutes.asMap(store.object("app").getOrDefault("func_switch", Map.of()));
            String func = request.param("func", "");
            if (!switches.containsKey(func)) return fail(0, "no such switch: " + func);
            Object value = switches.get(func);
            if (value instanceof Map) return ok("data", value);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("switch", number(value, 0));
            data.put("extra", "");
            return ok("data", data);
        });
    }

    /** The messages the user can see (its own and those to everyone, none from the future), newest first. */
    static List<Map<String, Object>> messages(Store store, Map<String, Object> user) {
        long now = now();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : store.table("messages")) {
            String to = text(row.get("user_id"));
            if ((to.isEmpty() || to.equals(text(user.get("user_id")))) && number(row.get("date"), 0) <= now) out.add(row);
        }
        out.sort(Comparator.comparingLong((Map<String, Object> row) -> -number(row.get("date"), 0))
                .thenComparingLong(row -> -number(row.get("id"), 0)));
        return out;
    }

    static int unreadCount(Store store, Map<String, Object> user) {
        long readAt = number(user.get("msg_read_at"), 0);
        int count = 0;
        for (Map<String, Object> row : messages(store, user)) {
            if (number(row.get("date"), 0) > readAt) count++;
        }
        return count;
    }

    private static Map<String, Object> address(Map<String, Object> row) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String column : new String[]{"id", "name", "mobile", "province", "city", "district", "address", "is_default"}) {
            out.put(column, row.get(column));
        }
        return out;
    }

    private static String addressProblem(Request request) {
        if (empty(request.param("name"))) return "请填写收货人";
        if (!Accounts.MOBILE.matcher(request.param("mobile", "").trim()).matches()) return "请填写正确的手机号";
        if (empty(request.param("province")) || empty(request.param("city"))) return "请选择所在地区";
        if (empty(request.param("address"))) return "请填写详细地址";
        return null;
    }

    private static void fill(Map<String, Object> row, Request request) {
        for (String column : new String[]{"name", "mobile", "province", "city", "district", "address"}) {
            row.put(column, request.param(column, "").trim());
        }
    }

    private static Map<String, Object> mine(Store store, Map<String, Object> user, String id) {
        Map<String, Object> row = store.find("addresses", "id", id);
        return row != null && Store.same(row.get("user_id"), user.get("user_id")) ? row : null;
    }

    private static Map<String, Object> named(Object name) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("name", name);
        return out;
    }

    /** A path segment, URL-decoded (the region names come in Chinese). */
    private static String segment(Request request, int index) {
        String[] parts = request.path.split("/");
        return index < parts.length ? URLDecoder.decode(parts[index], StandardCharsets.UTF_8) : "";
    }

    private static Map<String, Object> quarkRecord(Store store, Map<String, Object> user, String operation, String price, long amount, String state) {
        Map<String, Object> row = new LinkedHashMap<>();
        long id = Accounts.nextId(store, "quark_records", "id");
        row.put("id", id);
        row.put("user_id", user.get("user_id"));
        row.put("order_no", "QK" + now() + String.format("%05d", id));
        row.put("price", price);
        row.put("original_amount", String.valueOf(amount));
        row.put("operation", operation);
        row.put("state", state);
        row.put("order_at", now());
        store.table("quark_records").add(row);
        return row;
    }

    private static Map<String, Object> quark(Map<String, Object> row) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String column : new String[]{"id", "order_no", "price", "original_amount", "operation", "state", "order_at"}) {
            out.put(column, row.get(column));
        }
        return out;
    }
}
