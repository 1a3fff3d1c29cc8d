// Part of the stand-in for the app's server: the cart, prices, orders, payment charges, refunds and redeem codes.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static stubserver.LiveData.*;

/**
 * CartApi, CartGroupApi, OrderApi and CouponApi's redeem codes. Orders stay unpaid: the payment stand-in never
 * pays, so a charge only hands the app the charge object it passes to the payment SDK.
 */
final class OrderRoutes implements StubServer.Routes {
    private LiveData data;
    private Store store;

    @Override
    public void register(StubServer server) {
        store = server.store;
        data = LiveRoutes.data(server);
        // ---- cart
        on(server, "GET", "v1/Cart/Get", request -> cart(request, -1));
        on(server, "GET", "v1/cart/get", request -> cart(request, request.intParam("goods_type", -1)));
        on(server, "POST", "v1/cart/add", request -> addToCart(request, 0, null));
        on(server, "POST", "v1/Cart/Add", request -> addToCart(request, request.intParam("created_way", 0), request.param("from_subclass_id")));
        on(server, "POST", "v1/Cart/Del", this::deleteFromCart);
        on(server, "GET", "v1/Cart/getCartCount", request -> {
            Map<String, Object> user = store.user(request);
            return ok("cart_count", user == null ? 0 : store.where("live_cart", "user_id", userId(user)).size());
        });
        on(server, "GET", "v1/Cart/calCartPrice", this::cartPrice);
        on(server, "POST", "v1/cart/calCartPrice", this::cartPriceWithCoupon);
        // ---- in-person classes and group buys
        on(server, "GET", "v1/offline/getByClassId", this::offlineClass);
        on(server, "GET", "v1/marketing/getNotGroupByGroupId", this::openGroups);
        on(server, "GET", "v1/marketing/getGroupInfoByGroupId", request -> groupShare(request.param("group_id"), true));
        on(server, "POST", "v1/Live/getGroupInfoByGroupId", request -> groupShare(request.param("group_id"), false));
        // ---- orders
        on(server, "POST", "v1/charge/create", this::createOrderV2);
        on(server, "POST", "v1/Charge/create", request -> createOrderForm(request, 0));
        on(server, "POST", "v1/Charge/CreateShoppingCartOrder", request -> createOrderForm(request, request.intParam("from_source", 0)));
        on(server, "POST", "v1/charge/cacheOfflineOrder", this::cacheOfflineOrder);
        on(server, "GET", "v1/charge/getCacheOfflineOrder", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLoggedIn();
            for (Map<String, Object> form : store.where("live_offline_forms", "user_id", userId(user))) {
                if (Store.same(form.get("class_id"), request.param("class_id"))) return ok("data", form.get("form"));
            }
            return ok("data", null);
        });
        on(server, "GET", "v1/Charge/queryOrder", this::queryOrder);
        on(server, "GET", "v1/Charge/queryOrderNew", this::queryOrder);
        on(server, "GET", "v1/charge/queryOrderNew", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLoggedIn();
            Map<String, Object> order = findOrder(userId(user), request.param("order_no"));
            return order == null ? fail(-1, "订单不存在") : ok("data", order3(order));
        });
        on(server, "GET", "v1/charge/pagedOrders", this::pagedOrders3);
        on(server, "GET", "v1/Charge/getPagedOrders", this::pagedOrders2);
        on(server, "POST", "v1/Charge/getOrdersPaged", this::ordersPagedLegacy);
        on(server, "POST", "v1/Charge/charge", this::charge);
        on(server, "POST", "v1/Charge/cancel", this::cancel);
        on(server, "GET", "v1/Charge/getRefundAmount", request -> refund(request, false));
        on(server, "POST", "v1/Charge/refund", request -> refund(request, true));
        on(server, "POST", "v1/Charge/saveExpressNo", this::saveExpressNo);
        // ---- redeem codes (兑换码): they give sub-classes as an order of state 5
        on(server, "GET", "v1/Coupon/getCouponForItems", this::redeemItems);
        on(server, "POST", "v1/Coupon/useCoupon", this::redeem);
        on(server, "GET", "v1/Coupon/getUserCoupons", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLoggedIn();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> code : store.where("live_redeem_codes", "used_by", userId(user))) {
                out.add(obj("code", code.get("code"), "used_at", code.get("used_at"), "module", code.get("module"),
                        "price", code.get("price"), "subject", code.get("subject")));
            }
            return ok("coupons", out);
        });
    }

    /** For another routes class that reads goods and unions the same way. */
    OrderRoutes with(LiveData data, Store store) {
        this.data = data;
        this.store = store;
        return this;
    }

    /** The order routes are called on the API host and, by other callers, on the LAPI host. */
    static void on(StubServer server, String method, String path, StubServer.Handler handler) {
        server.route(method, "api/" + path, handler);
        server.route(method, "lapi/" + path, handler);
    }

    // ---- goods as the cart, union and order pages read them (GoodsInfo)

    Map<String, Object> goodsInfo(Map<String, Object> course, String userId) {
        Map<String, Object> out = pick(course, "goods_id", "goods_type", "class_id", "subject", "subject_type", "cover", "desp",
                "short_desp", "begin_at", "end_at", "quota", "ordered", "can_refund", "need_address", "grade", "city", "place",
                "time_cycle", "qq_group_num", "intro_link", "online", "sort", "course_belong");
        out.put("id", course.get("class_id"));
        out.put("live_class_id", course.get("class_id"));
        out.put("title", course.get("subject"));
        out.put("teachers", data.teacherNames(course));
        List<Map<String, Object>> subs = data.subclassesOf(course.get("class_id"));
        List<Map<String, Object>> left = data.unbought(userId, course);
        long leftPrice = 0;
        for (Map<String, Object> sub : left) leftPrice += num(sub.get("price"));
        out.put("price", data.coursePrice(course, false));
        out.put("virtual_price", str(course.get("virtual_price")));
        out.put("subclass_count", subs.size());
        out.put("left_sub_count", left.size());
        out.put("left_sub_price", leftPrice);
        List<Map<String, Object>> chapters = new ArrayList<>();
        for (Map<String, Object> sub : subs) {
            chapters.add(obj("subclass_id", sub.get("subclass_id"), "chapter_id", sub.get("subclass_id"), "subject", sub.get("subject"),
                    "sub_index", sub.get("sub_index"), "begin_at", sub.get("begin_at"), "end_at", sub.get("end_at"), "price", sub.get("price")));
        }
        out.put("chapters", chapters);
        List<Map<String, Object>> material = new ArrayList<>();
        for (Map<String, Object> m : rows(course.get("materials"))) material.add(obj(str(m.get("id")), m.get("quantity")));
        out.put("material", material);
        Map<String, Object> union = data.unionOf(course);
        out.put("union_id", union == null ? "0" : str(union.get("union_id")));
        int orderState = 0;
        if (userId != null && !subs.isEmpty() && left.isEmpty() && leftPriceOf(subs) > 0) orderState = PAID;
        else if (userId != null && data.unpaidOrderWith(userId, List.of(str(course.get("goods_id")))) != null) orderState = UNPAID;
        out.put("order_state", orderState);
        // no longer on sale, or nothing left to buy
        out.put("is_invalid", num(course.get("online")) == 0 || (userId != null && left.isEmpty()) ? 1 : 0);
        return out;
    }

    private static long leftPriceOf(List<Map<String, Object>> subs) {
        long sum = 0;
        for (Map<String, Object> sub : subs) sum += num(sub.get("price"));
        return sum;
    }

    List<Map<String, Object>> materialInfo(Map<String, Object> course) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : rows(course.get("materials"))) out.add(obj("id", m.get("id"), "name", m.get("name")));
        return out;
    }

    /** A union as GetUnionResponse.Data reads it. */
    Map<String, Object> unionData(Map<String, Object> union, String userId) {
        Map<String, Object> out = pick(union, "title", "desp", "begin_at", "end_at", "discount_type", "discount_val");
        out.put("union_id", str(union.get("union_id")));
        List<Map<String, Object>> classList = new ArrayList<>();
        List<Map<String, Object>> materials = new ArrayList<>();
        long total = 0;
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object goodsId : list(union.get("goods_ids"))) {
            Map<String, Object> course = data.courseByGoods(goodsId);
            if (course == null) continue;
            classList.add(goodsInfo(course, userId));
            total += data.coursePrice(course, false);
            items.add(obj("goods_id", goodsId, "activity_type", 2, "activity_id", union.get("union_id")));
            for (Map<String, Object> m : rows(course.get("materials"))) {
                materials.add(obj("material_id", m.get("id"), "name", m.get("name"), "quantity", m.get("quantity")));
            }
        }
        long real = 0;
        List<Line> lines = data.price(userId, items, 0, new String[1]);
        if (lines != null) for (Line line : lines) real += line.real;
        out.put("class_list", classList);
        out.put("materials_info", materials);
        out.put("total_price", total);
        out.put("real_price", real);
        return out;
    }

    // ---- cart

    private Object cart(Request request, int goodsType) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        List<Map<String, Object>> goods = new ArrayList<>();
        List<Map<String, Object>> unions = new ArrayList<>();
        List<Map<String, Object>> materials = new ArrayList<>();
        List<Map<String, Object>> teachers = new ArrayList<>();
        Set<String> seenUnions = new HashSet<>();
        List<Map<String, Object>> rows = new ArrayList<>(store.where("live_cart", "user_id", userId(user)));
        rows.sort((a, b) -> Long.compare(num(b.get("in_cart_at")), num(a.get("in_cart_at"))));
        for (Map<String, Object> row : rows) {
            Map<String, Object> course = data.courseByGoods(row.get("goods_id"));
            if (course == null || (goodsType != -1 && num(course.get("goods_type")) != goodsType)) continue;
            Map<String, Object> info = goodsInfo(course, userId(user));
            info.put("in_cart_at", row.get("in_cart_at"));
            info.put("update_cart_at", row.get("in_cart_at"));
            goods.add(info);
            materials.addAll(materialInfo(course));
            teachers.addAll(data.teachersOf(course));
            Map<String, Object> union = data.unionOf(course);
            if (union != null && seenUnions.add(str(union.get("union_id")))) unions.add(unionData(union, userId(user)));
        }
        return ok("data", obj("goods_info", goods, "goods_union", unions, "material_info", materials, "teachers_info", teachers));
    }

    /** The goods ids a request names: goodsIds as "[1,2]" (form or JSON). */
    private static List<String> goodsIds(Request request) {
        String ids = request.param("goodsIds");
        if (ids == null) ids = request.param("goods_ids");
        return ids(ids);
    }

    private Object addToCart(Request request, int createdWay, String fromSubclass) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        List<String> ids = goodsIds(request);
        if (ids.isEmpty()) return fail(-1, "请选择课程");
        synchronized (store) {
            for (String goodsId : ids) {
                Map<String, Object> course = data.courseByGoods(goodsId);
                if (course == null) return fail(-1, "课程不存在");
                if (num(course.get("online")) == 0) return fail(20202, "课程已下线");
                if (data.unbought(userId(user), course).isEmpty()) return fail(20200, "已购买该课程");
            }
            int added = 0;
            for (String goodsId : ids) {
                boolean present = false;
                for (Map<String, Object> row : store.where("live_cart", "user_id", userId(user))) {
                    if (Store.same(row.get("goods_id"), goodsId)) present = true;
                }
                if (present) continue;
                Map<String, Object> course = data.courseByGoods(goodsId);
                store.table("live_cart").add(obj("user_id", userId(user), "goods_id", num(goodsId), "goods_type", course.get("goods_type"),
                        "in_cart_at", now(), "created_way", createdWay, "from_subclass_id", fromSubclass));
                added++;
            }
            if (added == 0) return fail(-1, "已在购课单中");
        }
        return ok();
    }

    private Object deleteFromCart(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        List<String> ids = goodsIds(request);
        synchronized (store) {
            store.table("live_cart").removeIf(row -> Store.same(row.get("user_id"), userId(user)) && ids.contains(str(row.get("goods_id"))));
        }
        return ok();
    }

    /** The items of a JSON array text [{goods_id, goods_type, activity_id, activity_type}, ...]. */
    private static List<Map<String, Object>> items(JsonElement array) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (array == null || !array.isJsonArray()) return out;
        for (JsonElement element : array.getAsJsonArray()) {
            if (element.isJsonPrimitive()) {
                out.add(obj("goods_id", element.getAsString()));
                continue;
            }
            Map<String, Object> item = parse(element);
            Map<String, Object> extra = map(item.get("extra"));
            for (String key : new String[]{"activity_id", "activity_type", "address_id"}) {
                if (!item.containsKey(key) && extra.get(key) != null) item.put(key, extra.get(key));
            }
            item.put("goods_id", str(item.get("goods_id")));
            out.add(item);
        }
        return out;
    }

    /** CartApi.calCartPrice: goods_info [{goods_id, goods_type}] -> totals and the unions' prices. */
    private Object cartPrice(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        String text = request.param("goods_info", "[]");
        String[] error = new String[1];
        List<Line> lines = data.price(userId(user), items(JsonParser.parseString(text)), 0, error);
        if (lines == null) return fail(-1, error[0]);
        long original = 0, real = 0;
        Map<String, Object> unionMap = new LinkedHashMap<>();
        for (Line line : lines) {
            original += line.original;
            real += line.real;
            if (line.activityType == 2) {
                Map<String, Object> entry = map(unionMap.computeIfAbsent(str(line.activityId),
                        k -> obj("union_id", k, "goods_price", new LinkedHashMap<String, Object>(), "original_price", 0L, "real_price", 0L)));
                map(entry.get("goods_price")).put(str(line.course.get("goods_id")), line.real);
                entry.put("original_price", num(entry.get("original_price")) + line.original);
                entry.put("real_price", num(entry.get("real_price")) + line.real);
            }
        }
        return ok("original_price", original, "cart_price", real, "union_map", unionMap);
    }

    /** CartGroupApi.calCartPrice: {coupon_id, goods_items} -> per goods discounts (chapters included). */
    private Object cartPriceWithCoupon(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        JsonElement body = request.json;
        if (body == null || !body.isJsonObject()) return fail(-1, "参数错误");
        long couponId = body.getAsJsonObject().has("coupon_id") ? body.getAsJsonObject().get("coupon_id").getAsLong() : 0;
        String[] error = new String[1];
        List<Line> lines = data.price(userId(user), items(body.getAsJsonObject().get("goods_items")), couponId, error);
        if (lines == null) return fail(-1, error[0]);
        long original = 0, real = 0;
        boolean couponUsed = false;
        List<Map<String, Object>> discounts = new ArrayList<>();
        Map<String, Object> unionMap = new LinkedHashMap<>();
        for (Line line : lines) {
            original += line.original;
            real += line.real;
            couponUsed |= line.coupon > 0;
            List<Map<String, Object>> chapters = new ArrayList<>();
            for (Map<String, Object> sub : line.subs) {
                long price = num(sub.get("price"));
                chapters.add(obj("chapter_id", sub.get("subclass_id"), "subclass_id", sub.get("subclass_id"),
                        "product_type", 3, "original_price", price, "real_price", line.original == 0 ? 0 : price * line.real / line.original));
            }
            discounts.add(obj("goods_id", num(line.course.get("goods_id")), "real_price", line.real, "original_price", line.original,
                    "chapter_info", chapters, "product_type", line.course.get("goods_type"), "activity_id", line.activityId,
                    "activity_type", line.activityType, "coupon_id", line.coupon > 0 ? couponId : 0));
            if (line.activityType == 2) {
                Map<String, Object> entry = map(unionMap.computeIfAbsent(str(line.activityId),
                        k -> obj("union_id", k, "goods_price", new LinkedHashMap<String, Object>(), "original_price", 0L, "real_price", 0L)));
                map(entry.get("goods_price")).put(str(line.course.get("goods_id")), line.real);
                entry.put("original_price", num(entry.get("original_price")) + line.original);
                entry.put("real_price", num(entry.get("real_price")) + line.real);
            }
        }
        return ok("data", obj("goods_discounts", discounts, "union_list", new ArrayList<>(unionMap.values()), "union_map", unionMap,
                "original_price", original, "cart_price", real, "coupon_id", couponUsed ? couponId : 0));
    }

    // ---- in-person class detail and group buys

    private Object offlineClass(Request request) {
        Map<String, Object> course = data.course(request.param("class_id"));
        if (course == null || num(course.get("goods_type")) != OFFLINE) return fail(-1, "课程不存在");
        Map<String, Object> user = store.user(request);
        String userId = userId(user);
        Map<String, Object> out = pick(course, "class_id", "desp", "subject_type", "grade", "difficult", "begin_at", "end_at",
                "order_begin_at", "city", "quota", "ordered", "cycle", "service_type", "season", "online", "course_belong", "time_cycle",
                "module", "order_dead_line_at", "pre_days", "goods_id");
        out.put("goods_id", str(course.get("goods_id")));
        out.put("title", course.get("subject"));
        out.put("teacher", data.teacherNames(course));
        out.put("teachers_info", data.teachersOf(course));
        long price = data.coursePrice(course, false);
        out.put("price", price);
        out.put("real_price", price);
        List<Map<String, Object>> subs = new ArrayList<>();
        for (Map<String, Object> sub : data.subclassesOf(course.get("class_id"))) {
            Map<String, Object> teacher = data.teacher(sub.get("teacher_id"));
            subs.add(obj("subclass_id", sub.get("subclass_id"), "begin_at", sub.get("begin_at"), "end_at", sub.get("end_at"),
                    "sub_index", sub.get("sub_index"), "teacher_id", sub.get("teacher_id"), "price", sub.get("price"),
                    "teacher_name", teacher == null ? "" : teacher.get("teacher_name")));
        }
        out.put("subs_info", subs);
        boolean inCart = false;
        if (userId != null) {
            for (Map<String, Object> row : store.where("live_cart", "user_id", userId)) inCart |= Store.same(row.get("goods_id"), course.get("goods_id"));
            Map<String, Object> unpaid = data.unpaidOrderWith(userId, List.of(str(course.get("goods_id"))));
            if (unpaid != null) out.put("order_no", unpaid.get("order_no"));
            out.put("order_state", data.unbought(userId, course).isEmpty() ? PAID : unpaid != null ? UNPAID : 0);
        }
        out.put("cart_exist", inCart);
        if (num(course.get("group_set")) == 1) {
            out.put("activity_type", 1);
            out.put("activity_info", data.groupActivity(course));
        }
        return ok("data", out);
    }

    private Map<String, Object> groupItem(Map<String, Object> group) {
        Map<String, Object> course = data.course(group.get("class_id"));
        Map<String, Object> out = pick(group, "group_id", "class_id", "goods_id", "goods_type", "state", "group_num", "end_at", "create_at", "duration");
        out.put("title", course == null ? "" : course.get("subject"));
        out.put("price", course == null ? 0 : data.coursePrice(course, true));
        out.put("group_end_time", course == null ? 0 : course.get("group_end_time"));
        out.put("can_refund", course == null ? 0 : course.get("can_refund"));
        List<Map<String, Object>> members = new ArrayList<>();
        for (Map<String, Object> member : rows(group.get("members"))) {
            Map<String, Object> user = store.find("users", "user_id", member.get("user_id"));
            members.add(obj("user_id", member.get("user_id"), "is_leader", member.get("is_leader"), "order_no", member.get("order_no"),
                    "state", member.get("state"), "create_at", member.get("create_at"),
                    "name", user == null ? "" : user.getOrDefault("nickname", user.get("real_name")),
                    "avatar", user == null ? "" : user.get("avatar")));
        }
        out.put("member_info", members);
        out.put("members_info", members);
        return out;
    }

    /** The groups of a class still forming, and the asking user's own group. */
    private Object openGroups(Request request) {
        Map<String, Object> user = store.user(request);
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> mine = null;
        for (Map<String, Object> group : store.where("live_groups", "class_id", request.param("class_id"))) {
            boolean member = false;
            for (Map<String, Object> m : rows(group.get("members"))) member |= user != null && Store.same(m.get("user_id"), userId(user));
            if (member) {
                mine = pick(group, "group_id", "class_id", "goods_id", "goods_type", "group_num", "state");
                mine.put("group_state", group.get("state"));
                mine.put("group_end_at", group.get("end_at"));
                mine.put("member_info", groupItem(group).get("member_info"));
            } else if (num(group.get("state")) == 1 && now() <= num(group.get("end_at"))) {
                items.add(groupItem(group));
            }
        }
        return ok("data", obj("user_group", mine, "items", items));
    }

    private Object groupShare(String groupId, boolean nested) {
        Map<String, Object> group = store.find("live_groups", "group_id", groupId);
        if (group == null) return fail(-1, "拼团不存在");
        Map<String, Object> course = data.course(group.get("class_id"));
        Map<String, Object> item = groupItem(group);
        List<Map<String, Object>> subs = new ArrayList<>();
        for (Map<String, Object> sub : data.subclassesOf(group.get("class_id"))) {
            subs.add(obj("subclass_id", sub.get("subclass_id"), "group_price", sub.get("group_price")));
        }
        Map<String, Object> share = new LinkedHashMap<>(item);
        share.putAll(pick(course, "desp", "cover", "subject_type", "short_desp", "qq_group_num"));
        share.put("original_price", data.coursePrice(course, false));
        share.put("subclasses_info", subs);
        share.put("is_drop", 0);
        share.put("can_open", num(group.get("state")) == 1 ? 1 : 0);
        if (!nested) {
            Map<String, Object> out = ok();
            out.putAll(share);
            return out;
        }
        Map<String, Object> goods = goodsInfo(course, null);
        goods.putAll(share);
        goods.put("group_setting", List.of(obj("group_price", data.coursePrice(course, true), "group_set", course.get("group_set"),
                "group_end_time", course.get("group_end_time"))));
        return ok("data", obj("goods_info", goods, "group_info", item));
    }

    // ---- orders

    private Map<String, Object> findOrder(String userId, String orderNo) {
        Map<String, Object> order = data.order(userId, orderNo);
        if (order != null || orderNo == null) return order;
        // a sub-order's number names its order
        for (Map<String, Object> candidate : data.ordersOf(userId)) {
            for (Map<String, Object> item : rows(candidate.get("items"))) if (Store.same(item.get("order_no"), orderNo)) return candidate;
        }
        return null;
    }

    private Map<String, Object> subOrder(Map<String, Object> order, String orderNo) {
        for (Map<String, Object> item : rows(order.get("items"))) if (Store.same(item.get("order_no"), orderNo)) return item;
        List<Map<String, Object>> items = rows(order.get("items"));
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Makes an order of the goods for the user, or answers the app's refusal: already bought (20200 / 81012),
     * an unpaid order holding one of them (20201 / 81025), off sale (20202).
     */
    private Object createOrder(Map<String, Object> user, List<Map<String, Object>> items, long couponId, long addressId,
                               int fromSource, boolean v2) {
        if (items.isEmpty()) return fail(-1, "请选择课程");
        synchronized (store) {
            String userId = userId(user);
            List<String> goodsIds = new ArrayList<>();
            for (Map<String, Object> item : items) {
                Map<String, Object> course = data.courseByGoods(item.get("goods_id"));
                if (course == null) return fail(-1, "课程不存在");
                if (num(course.get("online")) == 0) return fail(20202, "课程已下线");
                if (data.unbought(userId, course).isEmpty()) return v2 ? fail(81012, "已购买该课程") : fail(20200, "已购买该课程");
                if (num(course.get("goods_type")) == OFFLINE && num(course.get("ordered")) >= num(course.get("quota"))) return fail(-1, "名额已满");
                goodsIds.add(str(course.get("goods_id")));
            }
            if (data.unpaidOrderWith(userId, goodsIds) != null) {
                return v2 ? fail(81025, "该课程存在待支付订单") : fail(20201, "该课程存在待支付订单");
            }
            String[] error = new String[1];
            List<Line> lines = data.price(userId, items, couponId, error);
            if (lines == null) return fail(-1, error[0]);
            for (Line line : lines) {
                if (line.subs.isEmpty()) return v2 ? fail(81012, "已购买该课程") : fail(20200, "已购买该课程");
            }
            long now = now();
            String orderNo = LiveData.newOrderNo(now);
            List<Map<String, Object>> orderItems = new ArrayList<>();
            long total = 0, real = 0, coupon = 0;
            for (int i = 0; i < lines.size(); i++) {
                Line line = lines.get(i);
                List<Object> subIds = new ArrayList<>();
                for (Map<String, Object> sub : line.subs) subIds.add(sub.get("subclass_id"));
                orderItems.add(obj("order_no", orderNo + String.format("%02d", i + 1), "goods_id", num(line.course.get("goods_id")),
                        "goods_type", line.course.get("goods_type"), "class_id", line.course.get("class_id"), "subclass_ids", subIds,
                        "original_price", line.original, "real_price", line.real, "coupon_price", line.coupon,
                        "activity_type", line.activityType, "activity_id", line.activityId, "state", UNPAID));
                total += line.original;
                real += line.real;
                coupon += line.coupon;
            }
            Map<String, Object> order = obj("order_no", orderNo, "user_id", userId, "state", UNPAID,
                    "product_type", lines.size() > 1 ? MULTI : lines.get(0).course.get("goods_type"),
                    "title", lines.get(0).course.get("subject"), "order_at", now, "charge_at", 0L, "channel", "",
                    "total_price", total, "real_price", real, "coupon_price", coupon, "coupon_id", coupon > 0 ? couponId : 0,
                    "address_id", addressId, "from_source", fromSource, "items", orderItems);
            store.table("live_orders").add(order);
            if (coupon > 0) data.coupon(userId, couponId).put("used", true);
            // ordered goods leave the cart
            store.table("live_cart").removeIf(row -> Store.same(row.get("user_id"), userId) && goodsIds.contains(str(row.get("goods_id"))));
            return v2 ? ok("data", obj("order_no", orderNo)) : ok("order_no", orderNo, "data", obj("order_no", orderNo));
        }
    }

    /** OrderApi.createOrder (JSON): {goods_items, coupon_id}; a bare in-person form is kept as the class's form. */
    private Object createOrderV2(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        if (request.json == null || !request.json.isJsonObject()) return fail(-1, "参数错误");
        if (!request.json.getAsJsonObject().has("goods_items")) return cacheOfflineOrder(request);
        List<Map<String, Object>> items = items(request.json.getAsJsonObject().get("goods_items"));
        for (Map<String, Object> item : items) {
            if (item.get("student_name") != null) keepForm(userId(user), item);
        }
        long couponId = request.json.getAsJsonObject().has("coupon_id") ? request.json.getAsJsonObject().get("coupon_id").getAsLong() : 0;
        return createOrder(user, items, couponId, 0, 0, true);
    }

    /** Charge/create and CreateShoppingCartOrder: products_info [{goods_id, extra{activity_type, activity_id, address_id}}]. */
    private Object createOrderForm(Request request, int fromSource) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        List<Map<String, Object>> items;
        Map<String, Object> extra = obj();
        try {
            JsonElement info = JsonParser.parseString(request.param("products_info", "[]"));
            // the older order page sends {class_id, price, products_info: [{product_id, product_type}], extra}
            if (info.isJsonObject() && info.getAsJsonObject().has("products_info")) {
                if (info.getAsJsonObject().has("extra")) extra = parse(info.getAsJsonObject().get("extra"));
                info = info.getAsJsonObject().get("products_info");
            }
            items = items(info);
        } catch (RuntimeException e) {
            return fail(-1, "参数错误");
        }
        Map<String, Map<String, Object>> byGoods = new LinkedHashMap<>();
        for (Map<String, Object> item : items) {
            for (Map.Entry<String, Object> entry : extra.entrySet()) item.putIfAbsent(entry.getKey(), entry.getValue());
            if (item.get("goods_id") == null && item.get("product_id") != null) {
                // product_type 3: one sub-class of a course, bought on its own
                Map<String, Object> sub = num(item.get("product_type")) == 3 ? data.subclass(item.get("product_id")) : null;
                Map<String, Object> course = data.course(sub != null ? sub.get("class_id") : item.get("product_id"));
                item.put("goods_id", course == null ? str(item.get("product_id")) : str(course.get("goods_id")));
                if (sub != null) {
                    Map<String, Object> line = byGoods.computeIfAbsent(str(item.get("goods_id")), k -> item);
                    line.put("subclass_ids", line == item ? new ArrayList<>(List.of(str(sub.get("subclass_id"))))
                            : concat(list(line.get("subclass_ids")), str(sub.get("subclass_id"))));
                    continue;
                }
            }
            byGoods.put(str(item.get("goods_id")) + "#" + byGoods.size(), item);
        }
        items = new ArrayList<>(byGoods.values());
        long addressId = items.isEmpty() ? 0 : num(items.get(0).get("address_id"));
        return createOrder(user, items, request.intParam("coupon_id", 0), addressId, fromSource, false);
    }

    private static List<Object> concat(List<Object> list, Object value) {
        list.add(value);
        return list;
    }

    private void keepForm(String userId, Map<String, Object> form) {
        store.table("live_offline_forms").removeIf(row -> Store.same(row.get("user_id"), userId) && Store.same(row.get("class_id"), form.get("class_id")));
        store.table("live_offline_forms").add(obj("user_id", userId, "class_id", str(form.get("class_id")), "form", form));
    }

    /** The in-person form (student, school, grade, phone, city) kept for the class's order. */
    private Object cacheOfflineOrder(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        if (request.json == null || !request.json.isJsonObject()) return fail(-1, "参数错误");
        Map<String, Object> form = parse(request.json);
        if (form.get("class_id") == null || form.get("goods_id") == null) return fail(-1, "参数错误");
        if (String.valueOf(form.getOrDefault("student_name", "")).trim().isEmpty() || String.valueOf(form.getOrDefault("phone", "")).trim().isEmpty()) {
            return fail(-1, "请填写学生姓名和手机号");
        }
        form.put("class_id", num(form.get("class_id")));
        synchronized (store) {
            keepForm(userId(user), form);
        }
        return ok("data", form);
    }

    /** Legacy Order (and Order2) of an order: its prices in yuan (the app's float price fields), not fen. */
    private Map<String, Object> legacyOrder(Map<String, Object> order) {
        Map<String, Object> out = pick(order, "order_no", "state", "product_type", "order_at");
        Map<String, Object> first = rows(order.get("items")).isEmpty() ? obj() : rows(order.get("items")).get(0);
        Map<String, Object> course = data.course(first.get("class_id"));
        out.put("class_id", str(first.get("class_id")));
        out.put("subject", order.get("title"));
        out.put("live_subject", order.get("title"));
        out.put("price", num(order.get("real_price")) / 100.0);
        out.put("begin_at", course == null ? 0 : course.get("begin_at"));
        out.put("end_at", course == null ? 0 : course.get("end_at"));
        out.put("can_refund", course == null ? 0 : course.get("can_refund"));
        out.put("activity_type", first.get("activity_type"));
        out.put("activity_info", activityInfo(first));
        List<Map<String, Object>> various = new ArrayList<>();
        for (Map<String, Object> item : rows(order.get("items"))) {
            Map<String, Object> c = data.course(item.get("class_id"));
            if (c == null) continue;
            various.add(obj("subject", c.get("subject"), "live_subject", c.get("subject"), "begin_at", c.get("begin_at"),
                    "end_at", c.get("end_at"), "can_refund", c.get("can_refund"), "price", num(item.get("real_price")) / 100.0));
        }
        out.put("various", various);
        return out;
    }

    private Map<String, Object> activityInfo(Map<String, Object> item) {
        if (num(item.get("activity_type")) != 1) return obj("group_id", 0, "state", 0);
        Map<String, Object> group = store.find("live_groups", "group_id", item.get("activity_id"));
        return obj("group_id", item.get("activity_id"), "state", group == null ? 0 : group.get("state"));
    }

    /** Order3 (order list and detail) of an order. */
    private Map<String, Object> order3(Map<String, Object> order) {
        Map<String, Object> out = pick(order, "order_no", "title", "state", "product_type", "total_price", "real_price",
                "coupon_price", "order_at", "charge_at", "channel", "payment_no");
        // the address it ships to: its snapshot, else the address it names
        Map<String, Object> address = order.get("address_snapshot") == null ? store.find("addresses", "id", order.get("address_id")) : null;
        out.put("address_snapshot", address == null ? order.get("address_snapshot") : obj("receiver", address.get("name"), "mobile", address.get("mobile"),
                "province", address.get("province"), "city", address.get("city"), "district", address.get("district"), "address", address.get("address")));
        List<Map<String, Object>> unions = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        List<Map<String, Object>> various = new ArrayList<>();
        for (Map<String, Object> item : rows(order.get("items"))) {
            Map<String, Object> course = data.course(item.get("class_id"));
            if (course == null) continue;
            Map<String, Object> sub = pick(item, "order_no", "state", "goods_id", "goods_type", "class_id", "real_price", "coupon_price",
                    "activity_type", "activity_id", "express_no", "seat_x", "seat_y");
            sub.put("goods_id", str(item.get("goods_id")));
            sub.put("class_id", str(item.get("class_id")));
            sub.put("subject", course.get("subject"));
            sub.put("product_type", course.get("goods_type"));
            sub.put("class_type", course.get("goods_type"));
            sub.put("refund_money", item.getOrDefault("refund_money", 0L));
            sub.put("can_refund", course.get("can_refund"));
            sub.put("have_materials", rows(course.get("materials")).isEmpty() ? 0 : 1);
            sub.put("subclasses_count", data.subclassesOf(course.get("class_id")).size());
            sub.put("activity_info", activityInfo(item));
            sub.putAll(pick(course, "begin_at", "end_at", "place", "time_cycle"));
            sub.put("charge_at", order.get("charge_at"));
            sub.put("channel", order.get("channel"));
            List<Map<String, Object>> materials = new ArrayList<>();
            for (Map<String, Object> m : rows(course.get("materials"))) {
                materials.add(obj("material_id", m.get("id"), "name", m.get("name"), "quantity", m.get("quantity")));
            }
            sub.put("material_info", materials);
            List<Map<String, Object>> lessons = new ArrayList<>();
            long deadline = 0;
            for (Object id : list(item.get("subclass_ids"))) {
                Map<String, Object> s = data.subclass(id);
                if (s != null) lessons.add(obj("subject", s.get("subject"), "begin_at", s.get("begin_at")));
                if (s != null) deadline = Math.max(deadline, num(s.get("deadline_at")));
            }
            sub.put("various", lessons);
            // 有效期: the latest deadline of the lessons bought (the course record has none)
            sub.put("deadline_at", deadline);
            various.add(sub);
            if (num(item.get("activity_type")) == 2 && seen.add(str(item.get("activity_id")))) {
                Map<String, Object> union = store.find("live_unions", "union_id", item.get("activity_id"));
                if (union != null) unions.add(unionData(union, null));
            }
        }
        out.put("union_info", unions);
        out.put("various", various);
        return out;
    }

    /** queryOrder / queryOrderNew: the order (paid or not) in a one-element list. */
    private Object queryOrder(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        Map<String, Object> order = findOrder(userId(user), request.param("order_no"));
        if (order == null) {
            Map<String, Object> proton = protonOrder(userId(user), request.param("order_no"));
            if (proton == null) return fail(-1, "订单不存在");
            return ok("current", 1, "total_pages", 1, "orders", List.of(pick(proton, "order_no", "state", "product_type", "order_at", "price")));
        }
        return ok("current", 1, "total_pages", 1, "orders", List.of(legacyOrder(order)));
    }

    private Map<String, Object> protonOrder(String userId, String orderNo) {
        Map<String, Object> order = store.find("live_proton_orders", "order_no", orderNo);
        if (order == null || !Store.same(order.get("user_id"), userId)) return null;
        if (num(order.get("state")) == UNPAID && now() > num(order.get("time_expire"))) order.put("state", TIMEOUT);
        return order;
    }

    /** The user's orders for an order-list tab: 0 all, 1 unpaid, 2 paid (or redeemed); -1 unpaid too. */
    private List<Map<String, Object>> ordersFor(String userId, int state) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> order : data.ordersOf(userId)) {
            long s = num(order.get("state"));
            if (state == 0 || ((state == 1 || state == -1) && s == UNPAID) || (state == 2 && (s == PAID || s == REDEEMED))) out.add(order);
        }
        return out;
    }

    private int count(String userId, long... states) {
        int n = 0;
        for (Map<String, Object> order : data.ordersOf(userId)) {
            for (long s : states) if (num(order.get("state")) == s) n++;
        }
        return n;
    }

    private Object pagedOrders3(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        int size = Math.max(1, request.intParam("page_size", 20));
        List<Map<String, Object>> orders = ordersFor(userId(user), request.intParam("state", 0));
        Map<String, Object> page = page(orders, request.intParam("page", 1), size, new LinkedHashMap<>(), "list");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : rows(page.get("list"))) list.add(order3(order));
        return ok("data", obj("total", page.get("total_pages"), "list", list,
                "orders_unpaid", count(userId(user), UNPAID), "orders_charged", count(userId(user), PAID, REDEEMED)));
    }

    private Object pagedOrders2(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        int pageNo = request.intParam("page", 1);
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> order : ordersFor(userId(user), request.intParam("state", 0))) orders.add(legacyOrder(order));
        Map<String, Object> out = page(orders, pageNo, Math.max(1, request.intParam("page_size", 20)), ok(), "orders");
        out.put("before", Math.max(1, pageNo - 1));
        out.put("next", Math.min(num(out.get("total_pages")), pageNo + 1));
        out.put("last", out.get("total_pages"));
        out.put("orders_unpaid", count(userId(user), UNPAID));
        out.put("orders_charged", count(userId(user), PAID, REDEEMED));
        return out;
    }

    /** The older list: goods_type filters by product, all=true lists every state, else the paid ones. */
    private Object ordersPagedLegacy(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        String goodsType = request.param("goods_type");
        boolean all = "true".equals(request.param("all"));
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> order : data.ordersOf(userId(user))) {
            long s = num(order.get("state"));
            if (!all && s != PAID && s != REDEEMED) continue;
            if (goodsType != null && !goodsType.isEmpty() && !Store.same(order.get("product_type"), goodsType)) continue;
            orders.add(legacyOrder(order));
        }
        return page(orders, request.intParam("page", 1), Math.max(1, request.intParam("page_size", 20)), ok(), "orders");
    }

    /**
     * A Ping++ charge object for the order. The order is not paid by it: it stays unpaid until the payment service
     * reports a payment, which the stand-in never does. An order that is no longer payable is refused; a paid one
     * answers 1000 (the app then reloads the order).
     */
    private Object charge(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        String channel = request.param("channel", "");
        if (!List.of("alipay", "wx", "alipay_qr", "wx_pub_qr", "alipay_wap", "wx_pub").contains(channel)) return fail(-1, "不支持的支付方式");
        Map<String, Object> order = data.order(userId(user), request.param("order_no"));
        if (order == null) return fail(-1, "订单不存在");
        long state = num(order.get("state"));
        if (state == PAID || state == REDEEMED) return fail(1000, "订单已支付");
        if (state == TIMEOUT) return fail(-1, "订单已超时");
        if (state != UNPAID) return fail(-1, "订单已取消");
        synchronized (store) {
            order.put("channel", channel);
        }
        long amount = num(order.get("real_price"));
        Map<String, Object> charge = pingppCharge(channel, str(order.get("order_no")), amount, str(order.get("title")),
                num(order.get("order_at")) + PAY_WINDOW, request);
        return ok("chargeData", charge);
    }

    /**
     * The request argument is never read, and client_ip is always 127.0.0.1. A charge that Ping++
     * itself creates records the client_ip its caller sent, and its credential holds the payment
     * parameters the channel returned. Here every credential is built locally from the random
     * charge id, the order number and the amount.
     */
    static Map<String, Object> pingppCharge(String channel, String orderNo, long amount, String subject, long expire, Request request) {
        String id = "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        Object credential;
        if ("alipay_qr".equals(channel) || "wx_pub_qr".equals(channel)) {
            credential = "https://qr.pay.example/" + channel + "/" + id;
        } else if ("wx".equals(channel)) {
            credential = obj("appId", "wx_app", "partnerId", "stub", "prepayId", "wx" + id, "nonceStr", id.substring(3),
                    "timeStamp", now(), "packageValue", "Sign=WXPay", "sign", id);
        } else {
            credential = obj("orderInfo", "out_trade_no=" + orderNo + "&total_fee=" + amount);
        }
        Map<String, Object> credentials = obj("object", "credential");
        credentials.put(channel, credential);
        return obj("id", id, "object", "charge", "created", now(), "livemode", false, "paid", false, "refunded", false,
                "app", "app_stub", "channel", channel, "order_no", orderNo, "client_ip", "127.0.0.1", "amount", amount,
                "amount_settle", amount, "currency", "cny", "subject", subject, "body", subject, "time_paid", null,
                "time_expire", expire, "transaction_no", null, "amount_refunded", 0, "failure_code", null, "failure_msg", null,
                "credential", credentials, "description", null);
    }

    private Object cancel(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        synchronized (store) {
            Map<String, Object> order = data.order(userId(user), request.param("order_no"));
            if (order == null) return fail(-1, "订单不存在");
            if (num(order.get("state")) != UNPAID) return fail(-1, "只能取消待支付的订单");
            order.put("state", CANCELED);
            for (Map<String, Object> item : rows(order.get("items"))) item.put("state", CANCELED);
            // a coupon spent on it comes back
            Map<String, Object> coupon = store.find("live_coupons", "coupon_id", order.get("coupon_id"));
            if (coupon != null && num(order.get("coupon_id")) > 0) coupon.put("used", false);
        }
        return ok();
    }

    /**
     * getRefundAmount (ask = false) and refund: a paid sub-order of a course that allows refunds and has not ended
     * gives back its price for the lessons not begun; with materials it waits for their return (refunding).
     */
    private Object refund(Request request, boolean doIt) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        synchronized (store) {
            String orderNo = request.param("order_no");
            Map<String, Object> order = findOrder(userId(user), orderNo);
            if (order == null) return fail(-1, "订单不存在");
            Map<String, Object> item = subOrder(order, orderNo);
            Map<String, Object> course = item == null ? null : data.course(item.get("class_id"));
            if (item == null || course == null || num(item.get("state")) != PAID) return fail(20100, "该订单不可退款");
            if (num(course.get("can_refund")) != 1 || now() > num(course.get("end_at"))) return fail(20100, "该课程不支持退款");
            long lessons = list(item.get("subclass_ids")).size(), left = 0;
            List<Object> begun = new ArrayList<>();
            for (Object id : list(item.get("subclass_ids"))) {
                Map<String, Object> sub = data.subclass(id);
                if (sub != null && now() < num(sub.get("begin_at"))) left++;
                else begun.add(id);
            }
            long paid = num(item.get("real_price"));
            long amount = lessons == 0 ? 0 : paid * left / lessons;
            if (amount <= 0) return fail(20100, "课程已全部开课，不可退款");
            Map<String, Object> answer = ok("charged_cash", paid, "refund_cash", amount, "charged_quark", 0, "refund_quark", 0,
                    "service_charge_quark", 0, "service_charge_cash", 0, "service_charge", 0, "refund_amount", amount, "need_refund_quark", false);
            if (!doIt) return answer;
            boolean materials = !rows(course.get("materials")).isEmpty();
            if (materials && item.get("express_no") == null) return fail(20100, "请先填写退回资料的快递单号");
            item.put("state", materials ? REFUNDING : REFUNDED);
            item.put("refund_money", amount);
            item.put("kept_subclass_ids", begun);
            boolean allDone = true;
            for (Map<String, Object> other : rows(order.get("items"))) {
                long s = num(other.get("state"));
                allDone &= s == REFUNDED || s == REFUNDING;
            }
            if (allDone) order.put("state", materials ? REFUNDING : REFUNDED);
            answer.put("succeed", !materials);
            answer.put("current_quark", 0);
            return answer;
        }
    }

    private Object saveExpressNo(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        String expressNo = request.param("express_no", "").trim();
        if (!expressNo.matches("[A-Za-z0-9]{6,30}")) return fail(-1, "请输入正确的快递单号");
        synchronized (store) {
            String orderNo = request.param("order_no");
            Map<String, Object> order = findOrder(userId(user), orderNo);
            Map<String, Object> item = order == null ? null : subOrder(order, orderNo);
            if (item == null || num(item.get("state")) != PAID) return fail(-1, "订单不存在");
            item.put("express_no", expressNo);
        }
        return ok();
    }

    // ---- redeem codes

    private Map<String, Object> redeemCode(String code) {
        return code == null ? null : store.find("live_redeem_codes", "code", code.trim().toUpperCase());
    }

    private Object redeemItems(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        Map<String, Object> code = redeemCode(request.param("code"));
        if (code == null || now() > num(code.get("end_at"))) return fail(-1, "no this coupon");
        if (code.get("used_by") != null) return fail(-1, "coupon had been used");
        Set<String> owned = data.ownedSubclasses(userId(user));
        List<Map<String, Object>> items = new ArrayList<>();
        for (Object id : list(code.get("subclass_ids"))) {
            Map<String, Object> sub = data.subclass(id);
            if (sub == null) continue;
            Map<String, Object> course = data.course(sub.get("class_id"));
            items.add(obj("subclass_id", sub.get("subclass_id"), "class_id", sub.get("class_id"), "class_name", course.get("subject"),
                    "subject", sub.get("subject"), "desp", course.get("desp"), "begin_at", sub.get("begin_at"), "end_at", sub.get("end_at"),
                    "teachers", data.teacherNames(course), "price", sub.get("price"), "buy_status", owned.contains(str(sub.get("subclass_id"))) ? 1 : 0,
                    "sub_cnt", data.subclassesOf(course.get("class_id")).size(), "short_desp", course.get("short_desp")));
        }
        return ok("coupon_items", items, "number_limit", code.get("number_limit"));
    }

    /** Redeems the code for the chosen sub-classes (id: "[101,102]"), at most number_limit of them. */
    private Object redeem(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        synchronized (store) {
            Map<String, Object> code = redeemCode(request.param("code"));
            if (code == null || now() > num(code.get("end_at"))) return fail(-1, "no this coupon");
            if (code.get("used_by") != null) return fail(-1, "coupon had been used");
            List<String> chosen = ids(request.param("id"));
            List<String> allowed = new ArrayList<>();
            for (Object id : list(code.get("subclass_ids"))) allowed.add(str(id));
            if (chosen.isEmpty() || !allowed.containsAll(chosen)) return fail(-1, "请选择兑换的课程");
            if (chosen.size() > num(code.get("number_limit"))) return fail(-1, "最多可选" + num(code.get("number_limit")) + "节课");
            Map<String, List<Object>> byClass = new LinkedHashMap<>();
            for (String id : chosen) {
                Map<String, Object> sub = data.subclass(id);
                byClass.computeIfAbsent(str(sub.get("class_id")), k -> new ArrayList<>()).add(sub.get("subclass_id"));
            }
            long now = now();
            String orderNo = LiveData.newOrderNo(now);
            List<Map<String, Object>> items = new ArrayList<>();
            String title = "";
            for (Map.Entry<String, List<Object>> entry : byClass.entrySet()) {
                Map<String, Object> course = data.course(entry.getKey());
                title = str(course.get("subject"));
                items.add(obj("order_no", orderNo + String.format("%02d", items.size() + 1), "goods_id", course.get("goods_id"),
                        "goods_type", course.get("goods_type"), "class_id", course.get("class_id"), "subclass_ids", entry.getValue(),
                        "original_price", 0L, "real_price", 0L, "coupon_price", 0L, "activity_type", 0, "activity_id", 0, "state", REDEEMED));
            }
            store.table("live_orders").add(obj("order_no", orderNo, "user_id", userId(user), "state", REDEEMED,
                    "product_type", items.size() > 1 ? MULTI : LIVE, "title", title, "order_at", now, "charge_at", now, "channel", "code",
                    "total_price", 0L, "real_price", 0L, "coupon_price", 0L, "coupon_id", 0, "items", items));
            code.put("used_by", userId(user));
            code.put("used_at", now);
            code.put("subject", title);
        }
        return ok();
    }
}
