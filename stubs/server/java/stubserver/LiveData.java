// Part of the stand-in for the app's server: the live courses' and orders' data (data/live_*.json) and the rules on it.
package stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Shared by {@link LiveRoutes} and {@link OrderRoutes}: seed clean-up, look-ups, who owns which sub-class, prices,
 * order states. Times are epoch seconds, prices fen. In the seed files a time may be written "now", "now+2d",
 * "now-3h" (s, m, h, d), read against the clock when the server starts.
 */
final class LiveData {
    /** Orders stay payable for 30 minutes after order_at. */
    static final long PAY_WINDOW = 30 * 60;
    /** Order states (Order.State): unpaid, paid, timed out, refunded, by redeem code, cancelled, refunding. */
    static final int UNPAID = 1, PAID = 2, TIMEOUT = 3, REFUNDED = 4, REDEEMED = 5, CANCELED = 6, REFUNDING = 8;
    /** goods_type / product_type of a live course and of an in-person course. */
    static final int LIVE = 2, OFFLINE = 5, MULTI = 7;

    static final String[] TABLES = {"live_classes", "live_subclasses", "live_teachers", "live_labels", "live_unions",
            "live_groups", "live_orders", "live_cart", "live_coupons", "live_redeem_codes", "live_bookings", "live_chats",
            "live_questions", "live_gifts", "live_gift_sends", "live_feedback", "live_issues", "live_push", "live_vip_cards",
            "live_protons", "live_slides", "live_keywords", "live_offline_forms", "live_proton_orders", "live_room_messages"};

    final Store store;
    /** user_id -> the device token that entered a room last (the device limit of keepAlive). */
    final Map<String, String> roomDevice = new LinkedHashMap<>();

    LiveData(Store store) {
        this.store = store;
        long now = now();
        for (String name : TABLES) {
            for (Map<String, Object> row : store.table(name)) clean(row, now);
        }
        clean(store.object("live_navigate"), now);
        for (Map<String, Object> user : store.table("users")) cleanValue(user.get("vip_plus"), now);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- seed clean-up: whole numbers as longs, "now+2d" as epoch seconds

    @SuppressWarnings("unchecked")
    private static Object cleanValue(Object value, long now) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) return ((Double) value).longValue();
        if (value instanceof String && ((String) value).startsWith("now")) return relative((String) value, now);
        if (value instanceof Map) {
            clean((Map<String, Object>) value, now);
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) list.set(i, cleanValue(list.get(i), now));
        }
        return value;
    }

    private static void clean(Map<String, Object> row, long now) {
        for (Map.Entry<String, Object> entry : row.entrySet()) entry.setValue(cleanValue(entry.getValue(), now));
    }

    /** A JSON object the app sent, as a row (whole numbers as longs). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> parse(com.google.gson.JsonElement json) {
        return (Map<String, Object>) wholeNumbers(StubServer.GSON.fromJson(json, LinkedHashMap.class));
    }

    @SuppressWarnings("unchecked")
    private static Object wholeNumbers(Object value) {
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) return ((Double) value).longValue();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) entry.setValue(wholeNumbers(entry.getValue()));
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) list.set(i, wholeNumbers(list.get(i)));
        }
        return value;
    }

    private static Object relative(String text, long now) {
        String rest = text.substring(3).trim();
        if (rest.isEmpty()) return now;
        if (!rest.matches("[+-]\\d+[smhd]")) return text;
        long n = Long.parseLong(rest.substring(1, rest.length() - 1));
        char unit = rest.charAt(rest.length() - 1);
        long seconds = unit == 's' ? n : unit == 'm' ? n * 60 : unit == 'h' ? n * 3600 : n * 86400;
        return rest.charAt(0) == '+' ? now + seconds : now - seconds;
    }

    // ---- values

    static long num(Object value) {
        if (value == null) return 0;
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Boolean) return (Boolean) value ? 1 : 0;
        String text = String.valueOf(value).trim();
        if (text.isEmpty()) return 0;
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return (long) Double.parseDouble(text);
        }
    }

    static String str(Object value) {
        return value == null ? null : Store.text(value);
    }

    static boolean bool(Object value) {
        return value instanceof Boolean ? (Boolean) value : num(value) != 0;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(Object value) {
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) out.put((String) keyValues[i], keyValues[i + 1]);
        return out;
    }

    /** A copy of the row with only the named columns (absent ones left out). */
    static Map<String, Object> pick(Map<String, Object> row, String... columns) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String column : columns) if (row.containsKey(column)) out.put(column, row.get(column));
        return out;
    }

    /** The ids of a text like "[101,102]", "101,102" or "101". */
    static List<String> ids(String text) {
        List<String> out = new ArrayList<>();
        if (text == null) return out;
        for (String part : text.replaceAll("[\\[\\]\"\\s]", "").split(",")) if (!part.isEmpty()) out.add(part);
        return out;
    }

    // ---- answers: the app reads code (1 = ok) and, in places, result (1 = ok, -1 = failed)

    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> out = StubServer.ok(keyValues);
        out.put("result", 1);
        return out;
    }

    static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> out = StubServer.fail(code, msg);
        out.put("result", -1);
        return out;
    }

    /** The answer ErrorHandler and LoginAwareCallback take for "not logged in". */
    static Map<String, Object> notLoggedIn() {
        return fail(60888, "NotLogin");
    }

    static Map<String, Object> page(List<?> all, int page, int size, Map<String, Object> into, String itemsKey) {
        int pages = Math.max(1, (all.size() + size - 1) / Math.max(1, size));
        int from = Math.max(0, (page - 1) * size);
        into.put(itemsKey, from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
        into.put("current", page);
        into.put("total_pages", pages);
        return into;
    }

    // ---- look-ups

    Map<String, Object> course(Object classId) {
        return store.find("live_classes", "class_id", classId);
    }

    Map<String, Object> courseByGoods(Object goodsId) {
        return store.find("live_classes", "goods_id", goodsId);
    }

    Map<String, Object> subclass(Object subclassId) {
        return store.find("live_subclasses", "subclass_id", subclassId);
    }

    List<Map<String, Object>> subclassesOf(Object classId) {
        List<Map<String, Object>> out = store.where("live_subclasses", "class_id", classId);
        out.sort(Comparator.comparingLong(row -> num(row.get("begin_at"))));
        return out;
    }

    Map<String, Object> teacher(Object id) {
        return store.find("live_teachers", "id", id);
    }

    List<Map<String, Object>> teachersOf(Map<String, Object> course) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : list(course.get("teacher_ids"))) {
            Map<String, Object> teacher = teacher(id);
            if (teacher != null) out.add(teacher);
        }
        return out;
    }

    String teacherNames(Map<String, Object> course) {
        StringBuilder names = new StringBuilder();
        for (Map<String, Object> teacher : teachersOf(course)) {
            if (names.length() > 0) names.append(",");
            names.append(teacher.get("teacher_name"));
        }
        return names.toString();
    }

    /** A course's price: its sub-classes' prices added up (group: their group prices). */
    long coursePrice(Map<String, Object> course, boolean group) {
        long sum = 0;
        for (Map<String, Object> sub : subclassesOf(course.get("class_id"))) sum += num(sub.get(group ? "group_price" : "price"));
        return sum;
    }

    /** The activity_info of an in-person course: its group buy's settings, or empty when it sells by no group. */
    Map<String, Object> groupActivity(Map<String, Object> course) {
        if (num(course.get("group_set")) != 1) return obj();
        return obj("group_price", coursePrice(course, true), "group_end_time", course.get("group_end_time"),
                "group_num", course.get("group_num"), "group_set", 1, "can_open", 1, "duration", course.get("group_duration"),
                "goods_list", List.of(obj("goods_id", course.get("goods_id"), "goods_type", OFFLINE, "class_id", course.get("class_id"))));
    }

    // ---- who may watch what

    static String userId(Map<String, Object> user) {
        return user == null ? null : str(user.get("user_id"));
    }

    static boolean isTeacher(Map<String, Object> user) {
        return user != null && num(user.get("role")) == 2;
    }

    /** The user's VIP-plus (user info's vip_plus) for the course's subject, when active now, else null. */
    static Map<String, Object> vipPlus(Map<String, Object> user, Map<String, Object> course) {
        if (user == null || course == null) return null;
        long now = now();
        for (Map<String, Object> vip : rows(user.get("vip_plus"))) {
            if (Store.same(vip.get("subject"), course.get("subject_type"))
                    && num(vip.get("begin_at")) <= now && now <= num(vip.get("end_at"))) {
                // a course that is not online is open to VIP-plus only when it allows year-VIP watching
                if (num(course.get("online")) == 0 && !bool(course.get("year_vip_can_watch"))) return null;
                return vip;
            }
        }
        return null;
    }

    /** The sub-classes the user owns: from paid or redeemed orders, and free sub-classes they booked. */
    Set<String> ownedSubclasses(String userId) {
        Set<String> out = new HashSet<>();
        if (userId == null) return out;
        for (Map<String, Object> order : store.where("live_orders", "user_id", userId)) {
            for (Map<String, Object> item : rows(order.get("items"))) {
                long state = item.containsKey("state") ? num(item.get("state")) : num(order.get("state"));
                if (state == PAID || state == REDEEMED) {
                    for (Object id : list(item.get("subclass_ids"))) out.add(str(id));
                } else if (state == REFUNDED || state == REFUNDING) {
                    // a refund gives back the lessons not begun; the ones already given stay the user's
                    for (Object id : list(item.get("kept_subclass_ids"))) out.add(str(id));
                }
            }
        }
        for (Map<String, Object> booking : store.where("live_bookings", "user_id", userId)) out.add(str(booking.get("subclass_id")));
        return out;
    }

    /** May the user watch this sub-class: free, bought, a teacher, or covered by an active VIP-plus. */
    boolean canWatch(Map<String, Object> user, Map<String, Object> sub) {
        if (num(sub.get("price")) == 0) return true;
        if (user == null) return false;
        if (isTeacher(user)) return true;
        if (vipPlus(user, course(sub.get("class_id"))) != null) return true;
        return ownedSubclasses(userId(user)).contains(str(sub.get("subclass_id")));
    }

    /** The deadline that applies to the user: a VIP-plus end or the sub-class's own deadline_at (0 = none). */
    long deadline(Map<String, Object> user, Map<String, Object> sub) {
        Map<String, Object> vip = vipPlus(user, course(sub.get("class_id")));
        if (vip != null && !isTeacher(user) && !ownedSubclasses(userId(user)).contains(str(sub.get("subclass_id")))) {
            return num(vip.get("end_at"));
        }
        return num(sub.get("deadline_at"));
    }

    /** The paid sub-classes of the course the user does not own yet. */
    List<Map<String, Object>> unbought(String userId, Map<String, Object> course) {
        Set<String> owned = ownedSubclasses(userId);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> sub : subclassesOf(course.get("class_id"))) {
            if (num(sub.get("price")) > 0 && !owned.contains(str(sub.get("subclass_id")))) out.add(sub);
        }
        return out;
    }

    // ---- orders

    /** An unpaid order past its 30 minutes becomes timed out (state 3); answers the order. */
    Map<String, Object> refresh(Map<String, Object> order) {
        if (num(order.get("state")) == UNPAID && now() > num(order.get("order_at")) + PAY_WINDOW) {
            order.put("state", TIMEOUT);
            for (Map<String, Object> item : rows(order.get("items"))) item.put("state", TIMEOUT);
        }
        return order;
    }

    List<Map<String, Object>> ordersOf(String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> order : store.where("live_orders", "user_id", userId)) out.add(refresh(order));
        out.sort((a, b) -> Long.compare(num(b.get("order_at")), num(a.get("order_at"))));
        return out;
    }

    /** The user's order, or null when there is none with this number or it is someone else's. */
    Map<String, Object> order(String userId, String orderNo) {
        Map<String, Object> order = store.find("live_orders", "order_no", orderNo);
        if (order == null || !Store.same(order.get("user_id"), userId)) return null;
        return refresh(order);
    }

    /** The user's unpaid order (inside its window) holding one of these goods, or null. */
    Map<String, Object> unpaidOrderWith(String userId, Collection<String> goodsIds) {
        for (Map<String, Object> order : ordersOf(userId)) {
            if (num(order.get("state")) != UNPAID) continue;
            for (Map<String, Object> item : rows(order.get("items"))) if (goodsIds.contains(str(item.get("goods_id")))) return order;
        }
        return null;
    }

    /** A new order number: the order time's ten digits, then six random digits (the app reads the first ten). */
    static String newOrderNo(long orderAt) {
        return orderAt + String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
    }

    // ---- prices: group buy, bundle (union) discount, coupon

    /** One priced line: what the user still has to buy of one goods. */
    static final class Line {
        Map<String, Object> course;
        List<Map<String, Object>> subs = new ArrayList<>();
        long original;
        long real;
        long coupon;
        int activityType;
        long activityId;
    }

    /** The active union (bundle) with this id, or null. */
    Map<String, Object> union(Object unionId) {
        Map<String, Object> union = store.find("live_unions", "union_id", unionId);
        long now = now();
        if (union == null || num(union.get("begin_at")) > now || now > num(union.get("end_at"))) return null;
        return union;
    }

    /** The active union the course belongs to, or null. */
    Map<String, Object> unionOf(Map<String, Object> course) {
        for (Map<String, Object> union : store.table("live_unions")) {
            for (Object goodsId : list(union.get("goods_ids"))) {
                if (Store.same(goodsId, course.get("goods_id")) && union(union.get("union_id")) != null) return union;
            }
        }
        return null;
    }

    /** The user's coupon, usable now and not used yet, or null. */
    Map<String, Object> coupon(String userId, long couponId) {
        if (couponId <= 0) return null;
        Map<String, Object> coupon = store.find("live_coupons", "coupon_id", couponId);
        long now = now();
        if (coupon == null || !Store.same(coupon.get("user_id"), userId) || bool(coupon.get("used"))
                || num(coupon.get("begin_at")) > now || now > num(coupon.get("end_at"))) return null;
        return coupon;
    }

    /**
     * Prices the goods for the user. Each item: goods_id, activity_type (1 group buy, 2 union), activity_id.
     * A union discount applies when every goods of the union is in the list; a coupon to the goods it names.
     * Answers null with the reason in {@code error[0]} when a goods is unknown.
     */
    List<Line> price(String userId, List<Map<String, Object>> items, long couponId, String[] error) {
        List<Line> lines = new ArrayList<>();
        Set<String> chosen = new HashSet<>();
        for (Map<String, Object> item : items) chosen.add(str(item.get("goods_id")));
        for (Map<String, Object> item : items) {
            Map<String, Object> course = courseByGoods(item.get("goods_id"));
            if (course == null) {
                error[0] = "商品不存在：" + item.get("goods_id");
                return null;
            }
            Line line = new Line();
            line.course = course;
            line.activityType = (int) num(item.get("activity_type"));
            line.activityId = num(item.get("activity_id"));
            line.subs = unbought(userId, course);
            // an item naming its sub-classes buys only those (an already bought one leaves nothing to buy)
            if (item.get("subclass_ids") != null) {
                List<String> named = new ArrayList<>();
                for (Object id : list(item.get("subclass_ids"))) named.add(str(id));
                line.subs.removeIf(sub -> !named.contains(str(sub.get("subclass_id"))));
            }
            boolean group = line.activityType == 1 && groupOpen(course, line.activityId);
            for (Map<String, Object> sub : line.subs) {
                line.original += num(sub.get("price"));
                line.real += num(sub.get(group ? "group_price" : "price"));
            }
            lines.add(line);
        }
        // union discounts, per union whose goods are all chosen
        for (Map<String, Object> union : store.table("live_unions")) {
            if (union(union.get("union_id")) == null) continue;
            List<Line> members = new ArrayList<>();
            for (Line line : lines) {
                for (Object goodsId : list(union.get("goods_ids"))) if (Store.same(goodsId, line.course.get("goods_id"))) members.add(line);
            }
            long needed = union.containsKey("mini_quantity") ? num(union.get("mini_quantity")) : list(union.get("goods_ids")).size();
            if (members.size() < Math.max(2, needed)) continue;
            long total = 0;
            for (Line line : members) total += line.real;
            long discount = num(union.get("discount_type")) == 1
                    ? total - total * num(union.get("discount_val")) / 100
                    : Math.min(total, num(union.get("discount_val")));
            long left = discount;
            for (int i = 0; i < members.size(); i++) {
                Line line = members.get(i);
                long share = i == members.size() - 1 ? left : (total == 0 ? 0 : discount * line.real / total);
                line.real -= share;
                left -= share;
                if (line.activityType == 0) {
                    line.activityType = 2;
                    line.activityId = num(union.get("union_id"));
                }
            }
        }
        Map<String, Object> coupon = coupon(userId, couponId);
        if (coupon != null) {
            long amount = num(coupon.get("amount"));
            long total = 0;
            for (Line line : lines) if (couponFits(coupon, line.course)) total += line.real;
            if (total >= num(coupon.get("min_price"))) {
                for (Line line : lines) {
                    if (amount <= 0 || !couponFits(coupon, line.course)) continue;
                    long cut = Math.min(amount, line.real);
                    line.real -= cut;
                    line.coupon = cut;
                    amount -= cut;
                }
            }
        }
        return lines;
    }

    static boolean couponFits(Map<String, Object> coupon, Map<String, Object> course) {
        List<Object> classIds = list(coupon.get("class_ids"));
        if (classIds.isEmpty()) return true;
        for (Object id : classIds) if (Store.same(id, course.get("class_id"))) return true;
        return false;
    }

    /** Is the group buy open: the course sells by group, and the group (when named) is still forming. */
    boolean groupOpen(Map<String, Object> course, long groupId) {
        if (num(course.get("group_set")) != 1 || now() > num(course.get("group_end_time"))) return false;
        if (groupId <= 0) return true;
        Map<String, Object> group = store.find("live_groups", "group_id", groupId);
        return group != null && Store.same(group.get("class_id"), course.get("class_id")) && num(group.get("state")) == 1
                && now() <= num(group.get("end_at"));
    }
}
