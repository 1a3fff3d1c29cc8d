// Part of the stand-in for the app's server: live courses, the live room (chat, quizzes, gifts, replays) and the IM HTTP side.
package stubserver;

import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import static stubserver.LiveData.*;

/**
 * LiveApi, CourseLiveApi, ChatApi, LiveQuestionApi, GiftPayApi, VideoApi, OfflineApi, VipCardApi on the API and LAPI
 * hosts, ImApi on the IMAPI host. What may be watched is decided by {@link LiveData#canWatch} and the clock.
 */
final class LiveRoutes implements StubServer.Routes {
    private static final Map<Store, LiveData> DATA = new WeakHashMap<>();

    /** The live data of a server, made (and its seed cleaned) once. */
    static synchronized LiveData data(StubServer server) {
        return DATA.computeIfAbsent(server.store, LiveData::new);
    }

    private LiveData data;
    private Store store;
    private StubServer server;
    /** The IM node, started when the app first asks for the node list. */
    private ImSocketServer im;

    @Override
    public void register(StubServer server) {
        store = server.store;
        data = data(server);
        this.server = server;
        // ---- courses: lists, filters, labels
        OrderRoutes.on(server, "GET", "v1/Live/search", this::searchCourses);
        OrderRoutes.on(server, "GET", "v1/Live/hotLives", request -> {
            List<Map<String, Object>> courses = onSale(LIVE);
            courses.sort(Comparator.comparingLong(row -> -num(row.get("ordered"))));
            return ok("current", 1, "items", searchItems(courses.subList(0, Math.min(6, courses.size())), store.user(request)));
        });
        OrderRoutes.on(server, "GET", "v1/SubClass/search", this::searchSubclasses);
        OrderRoutes.on(server, "GET", "v1/Subclass/search", this::searchSubclasses);
        OrderRoutes.on(server, "GET", "v2/Labels/getLiveLabel", request -> ok("liveLabel", store.table("live_labels")));
        OrderRoutes.on(server, "GET", "v1/Live/getKeywords", request -> {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> row : store.table("live_keywords")) items.add(obj("keywords", row.get("keywords")));
            return ok("items", items);
        });
        OrderRoutes.on(server, "GET", "v1/Live/getLiveSlide", request -> ok("item", store.table("live_slides")));
        OrderRoutes.on(server, "GET", "v1/offline/getList", this::offlineList);
        server.route("GET", "static/json/appconfig/app_navigate_data.json", request -> StubServer.GSON.toJson(store.object("live_navigate")));
        server.route("GET", "json/appconfig/app_navigate_data.json", request -> StubServer.GSON.toJson(store.object("live_navigate")));
        OrderRoutes.on(server, "GET", "v3/vipcard/myVipCards", this::vipCards);
        // ---- course detail, the user's courses, booking
        OrderRoutes.on(server, "GET", "v1/Live/getClassInfo", this::classInfo);
        OrderRoutes.on(server, "GET", "v1/Subclass/getSubclassesByClassID", this::subclassesByClass);
        OrderRoutes.on(server, "GET", "v1/Subclass/getUserSubclass", this::userSubclasses);
        OrderRoutes.on(server, "GET", "v1/Live/getUserLiveClass", this::userClasses);
        OrderRoutes.on(server, "GET", "v1/Live/getGroupsInfo", this::groupsInfo);
        OrderRoutes.on(server, "GET", "v1/Live/getUnion", this::union);
        OrderRoutes.on(server, "GET", "v1/Live/booking", this::booking);
        // ---- the live room
        OrderRoutes.on(server, "POST", "v1/Live/enterClass", this::enterClass);
        OrderRoutes.on(server, "GET", "v1/Live/keepAlive", this::keepAlive);
        OrderRoutes.on(server, "GET", "v1/PushLive/getInfo", this::pushInfo);
        OrderRoutes.on(server, "POST", "v1/PushLive/getById", request -> {
            Map<String, Object> push = store.find("live_push", "id", request.param("id"));
            if (push == null) return fail(-1, "推送不存在");
            return ok("push_info", pushData(push, store.user(request)));
        });
        OrderRoutes.on(server, "GET", "v1/Subclass/getCoursewareSts", this::courseware);
        OrderRoutes.on(server, "GET", "v1/Subclass/getCourseware", this::courseware);
        OrderRoutes.on(server, "GET", "v1/video/getReplayInfo", this::replayInfo);
        OrderRoutes.on(server, "GET", "v1/Subclass/getReplayInfo", this::replayInfo);
        OrderRoutes.on(server, "GET", "v1/Video/getVideoPlayAuth", this::playAuth);
        OrderRoutes.on(server, "GET", "v1/video/getVideoPlayAuth", this::playAuth);
        OrderRoutes.on(server, "GET", "v1/Live/getFeedback", this::feedback);
        OrderRoutes.on(server, "POST", "v1/Live/createFeedback", request -> saveFeedback(request, false));
        OrderRoutes.on(server, "POST", "v1/Live/updateFeedback", request -> saveFeedback(request, true));
        OrderRoutes.on(server, "POST", "v1/Issue/getIssues", request -> issues(request, null));
        OrderRoutes.on(server, "POST", "v1/Issue/submit", request -> issues(request, request.param("issue")));
        OrderRoutes.on(server, "GET", "v1/user-course/enter-live", request -> watch(request, "live", false));
        OrderRoutes.on(server, "GET", "v1/user-course/keeplive-live", request -> watch(request, "live", true));
        OrderRoutes.on(server, "GET", "v1/user-course/enter-playback", request -> watch(request, "playback", false));
        OrderRoutes.on(server, "GET", "v1/user-course/keeplive-playback", request -> watch(request, "playback", true));
        // ---- chat, danmu, quizzes
        OrderRoutes.on(server, "GET", "v1/Chat/getRecords", this::chatRecords);
        OrderRoutes.on(server, "GET", "v1/Chat/getBarrage", this::barrage);
        OrderRoutes.on(server, "POST", "v1/Chat/create", this::createChat);
        OrderRoutes.on(server, "POST", "v1/Chat/queryUsersInfo", request -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (String id : ids(request.param("user_ids"))) {
                Map<String, Object> user = store.find("users", "user_id", id);
                if (user != null) users.add(obj("nickname", nickname(user), "avatar", user.get("avatar")));
            }
            return ok("users", users);
        });
        OrderRoutes.on(server, "GET", "v1/roomquestion/currentQuestion", this::currentQuestion);
        OrderRoutes.on(server, "GET", "v1/roomquestion/userSeeQuestion", this::seeQuestion);
        OrderRoutes.on(server, "POST", "v1/roomquestion/submitAnswer", this::submitAnswer);
        // ---- gifts and protons
        OrderRoutes.on(server, "GET", "v1/Liveroomgift/gifts", request -> ok("data", store.table("live_gifts")));
        OrderRoutes.on(server, "GET", "v1/Liveroomgift/getSwitch", this::giftSwitch);
        OrderRoutes.on(server, "POST", "v1/Liveroomgift/send", this::sendGift);
        OrderRoutes.on(server, "GET", "v1/Liveroomgift/roomGift", this::roomGifts);
        OrderRoutes.on(server, "GET", "v1/Liveroomgift/roomRanking", this::roomRanking);
        OrderRoutes.on(server, "POST", "v1/Protonpay/pay", this::protonPay);
        OrderRoutes.on(server, "POST", "v1/Protonpay/cancel", this::protonCancel);
        OrderRoutes.on(server, "GET", "v1/Protonpay/history", this::protonHistory);
        OrderRoutes.on(server, "GET", "v3/userProperty/myProperty", this::myProperty);
        // ---- IM over HTTP (the IMAPI host)
        server.route("GET", "imapi/v1/server/get-list", this::imServers);
        server.route("GET", "imapi/v1/room/get-message", this::roomMessages);
        server.route("GET", "imapi/v1/online/room", request -> {
            Map<String, Object> out = ok("data", obj("Num", online(request.param("room"))));
            out.put("code", 0);
            return out;
        });
        server.route("POST", "imapi/v1/push/room", this::pushRoom);
        server.route("POST", "imapi/v1/system/upload-images", this::uploadImages);
    }

    // ---- courses

    private List<Map<String, Object>> onSale(int goodsType) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> course : store.table("live_classes")) {
            if (num(course.get("online")) == 1 && (goodsType == 0 || num(course.get("goods_type")) == goodsType)) out.add(course);
        }
        out.sort(Comparator.comparingLong(row -> num(row.get("sort"))));
        return out;
    }

    private static boolean hasLabel(Map<String, Object> course, String labels) {
        List<String> wanted = ids(labels);
        if (wanted.isEmpty()) return true;
        for (Object label : list(course.get("labels"))) if (wanted.contains(str(label))) return true;
        return false;
    }

    private static boolean matches(Object value, String filter) {
        return filter == null || filter.isEmpty() || "0".equals(filter) || "all".equals(filter) || Store.same(value, filter);
    }

    private List<Map<String, Object>> searchItems(List<Map<String, Object>> courses, Map<String, Object> user) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> course : courses) {
            Map<String, Object> item = pick(course, "class_id", "goods_id", "cover", "begin_at", "end_at", "subject_type", "subject",
                    "short_desp", "type", "online", "voice_intro", "sort", "course_belong");
            item.put("goods_id", str(course.get("goods_id")));
            item.put("price", data.coursePrice(course, false));
            item.put("virtual_price", str(course.get("virtual_price")));
            item.put("teachers", data.teacherNames(course));
            item.put("teachers_info", data.teachersOf(course));
            item.put("subclass_count", data.subclassesOf(course.get("class_id")).size());
            item.put("courseType", num(course.get("goods_type")) == OFFLINE ? "面授" : "直播");
            boolean inCart = false;
            if (user != null) {
                for (Map<String, Object> row : store.where("live_cart", "user_id", userId(user))) inCart |= Store.same(row.get("goods_id"), course.get("goods_id"));
            }
            item.put("cart_exist", inCart);
            Map<String, Object> union = data.unionOf(course);
            item.put("unionIds", union == null ? List.of() : List.of(union.get("union_id")));
            item.put("unions_info", union == null ? List.of() : List.of(pick(union, "union_id", "begin_at", "end_at")));
            item.put("is_activity", union != null || num(course.get("group_set")) == 1 ? 1 : 0);
            if (num(course.get("group_set")) == 1) {
                item.put("activity_type", 1);
                item.put("group_setting", obj("group_set", 1, "group_end_time", course.get("group_end_time"),
                        "group_price", data.coursePrice(course, true)));
            }
            List<Map<String, Object>> panel = new ArrayList<>();
            for (Map<String, Object> label : labelNames(course)) panel.add(obj("label_name", label.get("label_name"), "label_type", "knowledge"));
            item.put("panel_labels", panel);
            items.add(item);
        }
        return items;
    }

    /** The {id, label_name} of the course's labels, looked up in the label tree. */
    private List<Map<String, Object>> labelNames(Map<String, Object> course) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object id : list(course.get("labels"))) {
            Map<String, Object> label = findLabel(store.table("live_labels"), id);
            if (label != null) out.add(obj("id", label.get("label_id"), "label_name", label.get("label_name")));
        }
        return out;
    }

    private static Map<String, Object> findLabel(List<Map<String, Object>> nodes, Object id) {
        for (Map<String, Object> node : nodes) {
            if (node.containsKey("label_id") && Store.same(node.get("label_id"), id)) return node;
            for (String key : new String[]{"children", "knowledge_labels"}) {
                Map<String, Object> found = findLabel(rows(node.get(key)), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** v1/Live/search: by labels, keyword, type (系统课 / 专题课 / 讲座), course_belong, subject_type, difficult, grade, is_end. */
    private Object searchCourses(Request request) {
        String keyword = request.param("keyword");
        String isEnd = request.param("is_end");
        long now = now();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> course : onSale(LIVE)) {
            if (!hasLabel(course, request.param("labels"))) continue;
            if (!matches(course.get("type"), request.param("type"))) continue;
            if (!matches(course.get("course_belong"), request.param("course_belong"))) continue;
            if (!matches(course.get("subject_type"), request.param("subject_type"))) continue;
            if (!matches(course.get("difficult"), request.param("difficult"))) continue;
            if (!matches(course.get("grade"), request.param("grade"))) continue;
            if (keyword != null && !keyword.isEmpty() && !(str(course.get("subject")) + data.teacherNames(course) + course.get("short_desp")).contains(keyword)) continue;
            if ("1".equals(isEnd) && num(course.get("end_at")) >= now) continue;
            if ("0".equals(isEnd) && num(course.get("end_at")) < now) continue;
            found.add(course);
        }
        int size = Math.max(1, request.intParam("num", 10));
        Map<String, Object> page = page(found, request.intParam("page", 1), size, new LinkedHashMap<>(), "rows");
        Map<String, Object> out = ok("current", page.get("current"), "total_pages", page.get("total_pages"));
        out.put("items", searchItems(rows(page.get("rows")), store.user(request)));
        return out;
    }

    private Map<String, Object> subclassLight(Map<String, Object> sub, Map<String, Object> user, Set<String> owned) {
        Map<String, Object> course = data.course(sub.get("class_id"));
        Map<String, Object> out = pick(sub, "subject", "class_id", "subclass_id", "sub_index", "price", "group_price", "begin_at",
                "end_at", "charge_at", "cover");
        out.put("class_id", str(sub.get("class_id")));
        out.put("subclass_id", str(sub.get("subclass_id")));
        out.put("class_subject", course == null ? "" : course.get("subject"));
        out.put("teachers", sub.getOrDefault("teachers", course == null ? "" : data.teacherNames(course)));
        out.put("subclass_count", course == null ? 0 : data.subclassesOf(course.get("class_id")).size());
        out.put("goods_type", course == null ? LIVE : course.get("goods_type"));
        out.put("desp", course == null ? "" : course.get("short_desp"));
        out.put("deadline_at", user == null ? num(sub.get("deadline_at")) : data.deadline(user, sub));
        boolean bought = owned != null && owned.contains(str(sub.get("subclass_id")));
        out.put("isBuy", bought);
        for (Map<String, Object> booking : store.where("live_bookings", "subclass_id", sub.get("subclass_id"))) {
            if (user != null && Store.same(booking.get("user_id"), userId(user))) out.put("booked_mobile", booking.get("mobile"));
        }
        return out;
    }

    private Object searchSubclasses(Request request) {
        Map<String, Object> user = store.user(request);
        Set<String> owned = data.ownedSubclasses(userId(user));
        List<Map<String, Object>> subs = new ArrayList<>();
        for (Map<String, Object> course : onSale(LIVE)) {
            if (!hasLabel(course, request.param("labels"))) continue;
            for (Map<String, Object> sub : data.subclassesOf(course.get("class_id"))) {
                Map<String, Object> light = subclassLight(sub, user, owned);
                light.put("subject_type", course.get("subject_type"));
                light.put("type", course.get("type"));
                light.put("online", course.get("online"));
                subs.add(light);
            }
        }
        boolean asc = request.intParam("asc", 1) == 1;
        subs.sort((a, b) -> asc ? Long.compare(num(a.get("begin_at")), num(b.get("begin_at"))) : Long.compare(num(b.get("begin_at")), num(a.get("begin_at"))));
        return page(subs, request.intParam("page", 1), Math.max(1, request.intParam("num", 10)), ok(), "items");
    }

    private Object offlineList(Request request) {
        List<Map<String, Object>> found = new ArrayList<>();
        Map<String, Object> user = store.user(request);
        for (Map<String, Object> course : onSale(OFFLINE)) {
            if (!matches(course.get("subject_type"), request.param("subject_type"))) continue;
            if (!matches(course.get("grade"), request.param("grade"))) continue;
            if (!matches(course.get("difficult"), request.param("difficult"))) continue;
            Map<String, Object> item = pick(course, "class_id", "begin_at", "end_at", "course_belong", "cycle", "grade", "desp", "ordered",
                    "quota", "online", "time_cycle", "subject_type", "city", "season", "module", "order_begin_at", "pre_days",
                    "order_dead_line_at");
            long price = data.coursePrice(course, false);
            item.put("goods_id", str(course.get("goods_id")));
            item.put("title", course.get("subject"));
            item.put("teacher", data.teacherNames(course));
            item.put("teachers_info", data.teachersOf(course));
            item.put("price", price);
            item.put("real_price", price);
            item.put("courseType", "面授");
            item.put("activity_type", num(course.get("group_set")) == 1 ? 1 : 0);
            item.put("activity_info", data.groupActivity(course));
            List<Map<String, Object>> subs = new ArrayList<>();
            for (Map<String, Object> sub : data.subclassesOf(course.get("class_id"))) subs.add(pick(sub, "subclass_id", "begin_at", "end_at", "price"));
            item.put("subs_info", subs);
            if (user != null) {
                Map<String, Object> unpaid = data.unpaidOrderWith(userId(user), List.of(str(course.get("goods_id"))));
                item.put("order_state", data.unbought(userId(user), course).isEmpty() ? PAID : unpaid != null ? UNPAID : 0);
                if (unpaid != null) item.put("order_no", unpaid.get("order_no"));
            }
            found.add(item);
        }
        Map<String, Object> page = page(found, Math.max(1, request.intParam("current_page", 1)), 10, new LinkedHashMap<>(), "data");
        return ok("data", obj("current_page", page.get("current"), "total_pages", page.get("total_pages"), "data", page.get("data")));
    }

    private Object vipCards(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        long now = now();
        int vipType = request.intParam("vip_type", 0);
        List<Map<String, Object>> cards = new ArrayList<>();
        for (Map<String, Object> card : store.where("live_vip_cards", "user_id", userId(user))) {
            if (vipType != 0 && num(card.get("vip_type")) != vipType) continue;
            if (num(card.get("end_at")) < now) continue;
            cards.add(card);
        }
        int size = Math.max(1, request.intParam("page_size", 10));
        Map<String, Object> page = page(cards, Math.max(1, request.intParam("page", 1)), size, new LinkedHashMap<>(), "list");
        return ok("data", obj("total", cards.size(), "list", page.get("list")));
    }

    // ---- course detail

    private Object classInfo(Request request) {
        Map<String, Object> course = data.course(request.param("class_id"));
        if (course == null) return fail(-1, "课程不存在");
        Map<String, Object> user = store.user(request);
        Map<String, Object> info = pick(course, "qr_code", "begin_at", "charge_at", "type", "group_set", "subject_type", "end_at",
                "need_address", "cover", "desp", "intro_link", "voice_intro", "online", "can_refund", "subject", "short_desp", "quota",
                "ordered", "group_end_time", "qq_group_num", "group_num", "service_type", "year_vip_can_watch", "sort", "time_cycle",
                "new_end_at", "ad_pic", "discount_number", "discount_end");
        info.put("class_id", str(course.get("class_id")));
        info.put("goods_id", str(course.get("goods_id")));
        info.put("teachers", data.teacherNames(course));
        info.put("teachers_info", data.teachersOf(course));
        info.put("price", data.coursePrice(course, false));
        info.put("group_price", data.coursePrice(course, true));
        info.put("can_open", data.groupOpen(course, 0) ? 1 : 0);
        info.put("virtual_price", num(course.get("virtual_price")));
        info.put("labels", labelNames(course));
        List<Map<String, Object>> materials = new ArrayList<>();
        for (Map<String, Object> m : rows(course.get("materials"))) materials.add(obj("material_id", m.get("id"), "name", m.get("name"), "quantity", m.get("quantity")));
        info.put("material_info", materials);
        List<Map<String, Object>> subs = new ArrayList<>();
        List<Map<String, Object>> groupPrices = new ArrayList<>();
        for (Map<String, Object> sub : data.subclassesOf(course.get("class_id"))) {
            // left unmarked: LiveClassRepository marks and counts the bought ones from getUserSubclass
            subs.add(subclassLight(sub, user, null));
            groupPrices.add(obj("subclass_id", sub.get("subclass_id"), "group_price", sub.get("group_price")));
        }
        info.put("subclass", subs);
        info.put("subclass_group_info", groupPrices);
        boolean inCart = false;
        if (user != null) {
            for (Map<String, Object> row : store.where("live_cart", "user_id", userId(user))) inCart |= Store.same(row.get("goods_id"), course.get("goods_id"));
        }
        info.put("cart_exist", inCart);
        Map<String, Object> union = data.unionOf(course);
        if (union != null) {
            info.put("activity_type", 2);
            info.put("activity_info", obj("union_id", union.get("union_id"), "discount_type", union.get("discount_type"),
                    "discount_val", union.get("discount_val"), "begin_at", union.get("begin_at"), "end_at", union.get("end_at"),
                    "title", union.get("title"), "desp", union.get("desp")));
        }
        return ok("data", obj("class_info", info));
    }

    private Object subclassesByClass(Request request) {
        Map<String, Object> course = data.course(request.param("class_id"));
        if (course == null) return fail(-1, "课程不存在");
        Map<String, Object> user = store.user(request);
        Set<String> owned = data.ownedSubclasses(userId(user));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> sub : data.subclassesOf(course.get("class_id"))) {
            Map<String, Object> row = pick(sub, "subclass_id", "desp", "price", "cover", "subject", "class_id", "teachers");
            row.put("subIndex", sub.get("sub_index"));
            row.put("begin_at", str(sub.get("begin_at")));
            row.put("end_at", str(sub.get("end_at")));
            row.put("deadline_at", str(user == null ? num(sub.get("deadline_at")) : data.deadline(user, sub)));
            row.put("labels_sub", labelNames(course));
            boolean mine = owned.contains(str(sub.get("subclass_id")));
            row.put("isUserClass", mine);
            if (mine) row.put("user_subclass", obj("state", "1", "subclass_id", str(sub.get("subclass_id")),
                    "deadline_at", str(sub.get("deadline_at")), "charge_at", sub.get("charge_at")));
            out.add(row);
        }
        return ok("subclass", out);
    }

    /** The user's own sub-classes (bought, redeemed or booked), as LiveClassRepository compares them. */
    private Object userSubclasses(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        Set<String> owned = data.ownedSubclasses(userId(user));
        List<Map<String, Object>> items = new ArrayList<>();
        for (String id : owned) {
            Map<String, Object> sub = data.subclass(id);
            if (sub != null) items.add(subclassLight(sub, user, owned));
        }
        items.sort(Comparator.comparingLong(row -> num(row.get("begin_at"))));
        return ok("items", items);
    }

    /** My courses: each course the user owns sub-classes of, with those sub-classes. */
    private Object userClasses(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        Set<String> owned = data.ownedSubclasses(userId(user));
        Map<String, Map<String, Object>> byClass = new LinkedHashMap<>();
        for (Map<String, Object> course : store.table("live_classes")) {
            for (Map<String, Object> sub : data.subclassesOf(course.get("class_id"))) {
                if (!owned.contains(str(sub.get("subclass_id")))) continue;
                Map<String, Object> entry = byClass.computeIfAbsent(str(course.get("class_id")), k -> {
                    Map<String, Object> c = pick(course, "subject", "subject_type", "cover", "begin_at", "end_at", "type", "goods_type", "short_desp");
                    c.put("class_id", str(course.get("class_id")));
                    c.put("goods_id", str(course.get("goods_id")));
                    c.put("teachers", data.teacherNames(course));
                    c.put("subclass", new ArrayList<Map<String, Object>>());
                    return c;
                });
                rows(entry.get("subclass")).add(subclassLight(sub, user, owned));
            }
        }
        return ok("items", new ArrayList<>(byClass.values()));
    }

    private Object groupsInfo(Request request) {
        Map<String, Object> course = data.course(request.param("class_id"));
        if (course == null) return fail(-1, "课程不存在");
        Map<String, Object> user = store.user(request);
        Map<String, Object> mine = null;
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> group : store.where("live_groups", "class_id", course.get("class_id"))) {
            Map<String, Object> member = null;
            for (Map<String, Object> m : rows(group.get("members"))) if (user != null && Store.same(m.get("user_id"), userId(user))) member = m;
            int joined = rows(group.get("members")).size();
            if (member != null) {
                mine = obj("order_state", member.get("state"), "group_state", group.get("state"), "group_num", group.get("group_num"),
                        "group_id", group.get("group_id"), "group_end_at", group.get("end_at"), "group_price", data.coursePrice(course, true),
                        "rest_num", Math.max(0, num(group.get("group_num")) - joined));
            } else if (num(group.get("state")) == 1 && now() <= num(group.get("end_at"))) {
                Map<String, Object> item = pick(group, "group_id", "class_id", "state", "group_num", "create_at", "duration");
                item.put("group_end_time", group.get("end_at"));
                item.put("goods_id", course.get("goods_id"));
                item.put("goods_type", course.get("goods_type"));
                item.put("price", data.coursePrice(course, true));
                item.put("title", course.get("subject"));
                List<Map<String, Object>> members = new ArrayList<>();
                for (Map<String, Object> m : rows(group.get("members"))) {
                    Map<String, Object> u = store.find("users", "user_id", m.get("user_id"));
                    members.add(obj("user_id", m.get("user_id"), "is_leader", m.get("is_leader"), "state", m.get("state"),
                            "name", u == null ? "" : nickname(u), "avatar", u == null ? "" : u.get("avatar")));
                }
                item.put("members_info", members);
                items.add(item);
            }
        }
        return ok("user_group", mine, "items", items);
    }

    /** The union (bundle) of a goods, or with history=1 the union an order was bought in. */
    private Object union(Request request) {
        Map<String, Object> user = store.user(request);
        Map<String, Object> union = null;
        if (request.intParam("history", 0) == 1 && request.param("order_no") != null && user != null) {
            Map<String, Object> order = data.order(userId(user), request.param("order_no"));
            if (order != null) {
                for (Map<String, Object> item : rows(order.get("items"))) {
                    if (num(item.get("activity_type")) == 2) union = store.find("live_unions", "union_id", item.get("activity_id"));
                }
            }
        } else {
            Map<String, Object> course = data.courseByGoods(request.param("goods_id"));
            union = course == null ? null : data.unionOf(course);
        }
        if (union == null) return fail(-1, "没有联报活动");
        return ok("data", new OrderRoutes().with(data, store).unionData(union, userId(user)));
    }

    /** Booking a free course: every free sub-class of it is kept for the user (with the mobile to remind). */
    private Object booking(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        String mobile = request.param("mobile", str(user.get("mobile")));
        if (mobile == null || !mobile.matches("1\\d{10}")) return fail(-1, "请输入正确的手机号");
        List<String> ids = ids(request.param("product_id"));
        if (ids.isEmpty()) return fail(-1, "请选择课程");
        synchronized (store) {
            boolean open = false;
            for (String id : ids) {
                Map<String, Object> sub = data.subclass(id);
                if (sub == null) return fail(-1, "课程不存在");
                if (num(sub.get("price")) != 0) return fail(-1, "付费课程需购买");
                open |= now() <= num(sub.get("end_at"));
            }
            if (!open) return fail(-1, "课程已结束");
            for (String id : ids) {
                boolean booked = false;
                for (Map<String, Object> row : store.where("live_bookings", "subclass_id", id)) booked |= Store.same(row.get("user_id"), userId(user));
                if (!booked) store.table("live_bookings").add(obj("user_id", userId(user), "subclass_id", num(id), "mobile", mobile, "booked_at", now()));
            }
        }
        return ok();
    }

    // ---- the live room

    static String nickname(Map<String, Object> user) {
        Object name = user.get("nickname");
        if (name == null) name = user.get("real_name");
        return name == null ? "学员" + user.get("user_id") : String.valueOf(name);
    }

    /** The sub-class the request names, when the user may watch it now; else an answer to refuse with. */
    private Object watchable(Request request, Map<String, Object> user) {
        Map<String, Object> sub = data.subclass(request.param("subclass_id"));
        if (sub == null || (request.param("class_id") != null && !Store.same(sub.get("class_id"), request.param("class_id")))) {
            return fail(-1, "课程不存在");
        }
        if (!data.canWatch(user, sub)) return user == null && num(sub.get("price")) > 0 ? notLoggedIn() : fail(20701, "未购买此课程");
        return sub;
    }

    private static boolean isLive(Map<String, Object> sub) {
        long now = now();
        return num(sub.get("begin_at")) - 1800 <= now && now <= num(sub.get("end_at")) + 1800;
    }

    /** Replays end at the deadline that applies to the user (0 = none). */
    private boolean expired(Map<String, Object> user, Map<String, Object> sub) {
        long deadline = data.deadline(user, sub);
        return deadline > 0 && now() > deadline;
    }

    private Object enterClass(Request request) {
        Map<String, Object> user = store.user(request);
        Object found = watchable(request, user);
        if (!(found instanceof Map) || ((Map<?, ?>) found).containsKey("code")) return found;
        @SuppressWarnings("unchecked") Map<String, Object> sub = (Map<String, Object>) found;
        if (!isLive(sub) && now() < num(sub.get("begin_at"))) return fail(-1, "直播尚未开始");
        if (!isLive(sub) && expired(user, sub)) return fail(-1, "回放已过期");
        Map<String, Object> course = data.course(sub.get("class_id"));
        String roomId = str(sub.get("room_id"));
        if (user != null) {
            synchronized (data.roomDevice) {
                // the latest device to enter keeps the room; keepAlive sends the others out (20016)
                data.roomDevice.put(userId(user) + "/" + roomId, request.token());
            }
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (String id : onlineUsers(roomId)) users.add(obj("user_id", id, "online", true, "can_talk", true));
        Map<String, Object> out = ok("room_id", roomId, "chat_group_id", roomId, "im_group_id", roomId, "class_subject", course.get("subject"),
                "subclass_subject", sub.get("subject"), "teachers", data.teacherNames(course), "begin_at", sub.get("begin_at"),
                "end_at", sub.get("end_at"), "deadline_at", data.deadline(user, sub), "online_persons", online(roomId),
                "correct_time", now(), "init_user_status", 1, "init_room_status", num(sub.get("chat_closed")) == 1 ? 2 : 1,
                "account_type", "0", "sdkapp_id", 0, "usersig", user == null ? "" : request.token(), "chat_password", "",
                "chat_app_key", "", "gray_list", List.of(), "users", users);
        out.put("playUrl", isLive(sub) && sub.get("play_url") != null ? List.of(sub.get("play_url")) : List.of());
        return out;
    }

    /** The users whose last keepAlive in the room is under two minutes old. */
    private final Map<String, Long> lastSeen = new LinkedHashMap<>();

    private List<String> onlineUsers(String roomId) {
        List<String> out = new ArrayList<>();
        long now = now();
        synchronized (lastSeen) {
            for (Map.Entry<String, Long> entry : lastSeen.entrySet()) {
                String[] key = entry.getKey().split("/", 2);
                if (key.length == 2 && key[1].equals(roomId) && now - entry.getValue() < 120) out.add(key[0]);
            }
        }
        return out;
    }

    private int online(String roomId) {
        return roomId == null ? 0 : onlineUsers(roomId).size();
    }

    private Object keepAlive(Request request) {
        Map<String, Object> user = store.user(request);
        Object found = watchable(request, user);
        if (!(found instanceof Map) || ((Map<?, ?>) found).containsKey("code")) return found;
        @SuppressWarnings("unchecked") Map<String, Object> sub = (Map<String, Object>) found;
        String roomId = str(sub.get("room_id"));
        if (user != null) {
            String key = userId(user) + "/" + roomId;
            synchronized (data.roomDevice) {
                String device = data.roomDevice.get(key);
                if (device != null && !device.equals(request.token())) return fail(20016, "您的账号已在其他设备或浏览器进入直播间");
            }
            synchronized (lastSeen) {
                lastSeen.put(key, now());
            }
        }
        int issues = 0;
        for (Map<String, Object> issue : store.where("live_issues", "subclass_id", sub.get("subclass_id"))) {
            if (user != null && Store.same(issue.get("user_id"), userId(user))) issues++;
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (String id : onlineUsers(roomId)) users.add(obj("user_id", id, "online", true, "can_talk", true));
        boolean feedbackDue = now() > num(sub.get("end_at")) - 600 && user != null && findFeedback(userId(user), sub.get("subclass_id")) == null;
        return ok("status", isLive(sub) && now() >= num(sub.get("begin_at")) ? 1 : 0, "online_persons", online(roomId),
                "issues_count", issues, "push_feedback", feedbackDue ? 1 : 0, "users", users);
    }

    /** MessageType23Data of one pushed card (link, courses, quiz, material, union). */
    private Map<String, Object> pushData(Map<String, Object> push, Map<String, Object> user) {
        Map<String, Object> out = pick(push, "id", "class_id", "subclass_id", "duration", "type", "point", "link");
        out.put("messageType", 23);
        List<Map<String, Object>> classes = new ArrayList<>();
        for (Object classId : list(push.get("class_ids"))) {
            Map<String, Object> course = data.course(classId);
            if (course == null) continue;
            boolean inCart = false;
            if (user != null) {
                for (Map<String, Object> row : store.where("live_cart", "user_id", userId(user))) inCart |= Store.same(row.get("goods_id"), course.get("goods_id"));
            }
            classes.add(obj("class_id", course.get("class_id"), "goods_id", str(course.get("goods_id")), "subject", course.get("subject"),
                    "begin_at", course.get("begin_at"), "end_at", course.get("end_at"), "price", data.coursePrice(course, false),
                    "virtual_price", num(course.get("virtual_price")), "cart_exist", inCart));
        }
        out.put("class_list", classes);
        List<Map<String, Object>> questions = new ArrayList<>();
        for (Object id : list(push.get("question_ids"))) {
            Map<String, Object> q = store.find("live_questions", "id", id);
            if (q != null) questions.add(question(q, user, false));
        }
        out.put("question", questions);
        return out;
    }

    private Object pushInfo(Request request) {
        Map<String, Object> user = store.user(request);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> push : store.where("live_push", "subclass_id", request.param("subclass_id"))) out.add(pushData(push, user));
        out.sort(Comparator.comparingLong(row -> num(row.get("point"))));
        return ok("push_info", out);
    }

    private Object courseware(Request request) {
        Map<String, Object> user = store.user(request);
        Object found = watchable(request, user);
        if (!(found instanceof Map) || ((Map<?, ?>) found).containsKey("code")) return found;
        @SuppressWarnings("unchecked") Map<String, Object> sub = (Map<String, Object>) found;
        String url = str(sub.get("courseware"));
        boolean has = url != null && !url.isEmpty();
        return ok("hasCourseware", has, "courseware_url", has ? url : "",
                "courseware", has ? obj("subclass_id", str(sub.get("subclass_id")), "courseware", url) : null);
    }

    /** Replay info: only for a sub-class the user may watch, after it ended, before its deadline. */
    private Object replayInfo(Request request) {
        Map<String, Object> user = store.user(request);
        Object found = watchable(request, user);
        if (!(found instanceof Map) || ((Map<?, ?>) found).containsKey("code")) return found;
        @SuppressWarnings("unchecked") Map<String, Object> sub = (Map<String, Object>) found;
        if (now() < num(sub.get("end_at"))) return fail(-1, "回放尚未生成");
        if (expired(user, sub)) return fail(-1, "回放已过期");
        String videoId = str(sub.get("video_id"));
        if (videoId == null) return fail(-1, "暂无回放");
        Map<String, Object> replay = obj("video_encryption", 1, "video_cloud", "aliyun", "video_id", videoId);
        Map<String, Object> out = ok("data", replay);
        out.putAll(replay);
        out.put("file_id", videoId);
        out.put("urls", List.of());
        return out;
    }

    /** A play auth for a replay video: the user must be allowed to watch its sub-class, and it must not have expired. */
    private Object playAuth(Request request) {
        Map<String, Object> user = store.user(request);
        String videoId = request.param("video_id");
        Map<String, Object> sub = request.param("subclass_id") != null ? data.subclass(request.param("subclass_id"))
                : store.find("live_subclasses", "video_id", videoId);
        if (sub == null || !Store.same(sub.get("video_id"), videoId)) return fail(-1, "视频不存在");
        if (!data.canWatch(user, sub)) return user == null ? notLoggedIn() : fail(20701, "未购买此课程");
        if (expired(user, sub)) return fail(-1, "视频已过期");
        String auth = Base64.getEncoder().encodeToString((videoId + ":" + userId(user) + ":" + UUID.randomUUID()).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> token = obj("video_id", videoId, "play_auth", auth, "auth_timeout", String.valueOf(now() + 3000));
        Map<String, Object> out = ok("data", token);
        out.putAll(token);
        return out;
    }

    private Map<String, Object> findFeedback(String userId, Object subclassId) {
        for (Map<String, Object> row : store.where("live_feedback", "user_id", userId)) {
            if (Store.same(row.get("subclass_id"), subclassId)) return row;
        }
        return null;
    }

    private Object feedback(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        return ok("feedback", findFeedback(userId(user), request.param("subclass_id")));
    }

    /** Ratings 1-5; a user rates a sub-class once (create) and may change it (update). */
    private Object saveFeedback(Request request, boolean update) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        Map<String, Object> sub = data.subclass(request.param("subclass_id"));
        if (sub == null) return fail(-1, "课程不存在");
        if (!data.canWatch(user, sub)) return fail(20701, "未购买此课程");
        int score = request.intParam("score", 0);
        if (score < 1 || score > 5) return fail(-1, "请选择评分");
        synchronized (store) {
            Map<String, Object> row = findFeedback(userId(user), sub.get("subclass_id"));
            if (update && row == null) return fail(-1, "还没有评价");
            if (!update && row != null) return fail(-1, "已评价过");
            if (row == null) {
                row = obj("id", String.valueOf(store.table("live_feedback").size() + 1), "user_id", userId(user),
                        "subclass_id", str(sub.get("subclass_id")), "created_at", String.valueOf(now()));
                store.table("live_feedback").add(row);
            }
            row.put("score", score);
            row.put("difficult", request.intParam("difficult", 0));
            row.put("smooth", request.intParam("smooth", 0));
            row.put("rhythm", request.intParam("rhythm", 0));
            row.put("content", request.param("content", ""));
        }
        return ok();
    }

    /** The user's questions to the teacher in a sub-class; with a text, asks one first. */
    private Object issues(Request request, String ask) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        Map<String, Object> sub = data.subclass(request.param("subclass_id"));
        if (sub == null) return fail(-1, "课程不存在");
        if (ask != null) {
            if (ask.trim().isEmpty()) return fail(-1, "请输入问题");
            if (!data.canWatch(user, sub)) return fail(20701, "未购买此课程");
            synchronized (store) {
                store.table("live_issues").add(obj("user_id", userId(user), "subclass_id", sub.get("subclass_id"), "issue", ask.trim(),
                        "answer", "", "andswer_at", 0L, "asked_at", now()));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> issue : store.where("live_issues", "subclass_id", sub.get("subclass_id"))) {
            if (Store.same(issue.get("user_id"), userId(user))) out.add(pick(issue, "issue", "answer", "andswer_at"));
        }
        return ok("issues", out);
    }

    /** Watching statistics (enter / keep live or playback): kept per user and sub-class. */
    private Object watch(Request request, String kind, boolean keep) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        Map<String, Object> sub = data.subclass(request.param("subClassId"));
        if (sub == null || !Store.same(sub.get("class_id"), request.param("classId"))) return fail(-1, "课程不存在");
        if (!data.canWatch(user, sub)) return fail(20701, "未购买此课程");
        synchronized (store) {
            Map<String, Object> row = null;
            for (Map<String, Object> r : store.where("live_watch", "user_id", userId(user))) {
                if (Store.same(r.get("subclass_id"), sub.get("subclass_id")) && kind.equals(r.get("kind"))) row = r;
            }
            if (row == null) {
                row = obj("user_id", userId(user), "subclass_id", sub.get("subclass_id"), "kind", kind, "entered_at", now(), "seconds", 0L);
                store.table("live_watch").add(row);
            }
            if (keep) row.put("seconds", num(row.get("seconds")) + 60);
            if (request.param("currentTime") != null) row.put("position", request.param("currentTime"));
            if (request.param("totalTime") != null) row.put("duration", request.param("totalTime"));
            row.put("seen_at", now());
        }
        return ok();
    }

    // ---- chat and danmu

    private Map<String, Object> chatMessage(Map<String, Object> chat) {
        return pick(chat, "type", "user_id", "head_icon", "nickname", "role", "subclass_id", "message", "chat_at", "relative_time", "is_question");
    }

    /** A page (20) of a sub-class's chat, newest first, up to max_chat_at (0 = now). */
    private Object chatRecords(Request request) {
        long until = request.param("max_chat_at") == null || "0".equals(request.param("max_chat_at")) ? Long.MAX_VALUE : num(request.param("max_chat_at"));
        List<Map<String, Object>> chats = new ArrayList<>();
        for (Map<String, Object> chat : store.where("live_chats", "subclass_id", request.param("subclass_id"))) {
            if (num(chat.get("chat_at")) <= until) chats.add(chatMessage(chat));
        }
        chats.sort((a, b) -> Long.compare(num(b.get("chat_at")), num(a.get("chat_at"))));
        Map<String, Object> out = page(chats, Math.max(1, request.intParam("current_page", 1)), 20, ok(), "items");
        out.put("server_time", now());
        return out;
    }

    /** Danmu: the messages sent between begin_at and end_at of the class's play time (relative_time, seconds). */
    private Object barrage(Request request) {
        long from = num(request.param("begin_at")), to = num(request.param("end_at"));
        List<Map<String, Object>> chats = new ArrayList<>();
        for (Map<String, Object> chat : store.where("live_chats", "subclass_id", request.param("subclass_id"))) {
            long at = num(chat.get("relative_time"));
            if (at >= from && at <= to) chats.add(chatMessage(chat));
        }
        chats.sort(Comparator.comparingLong(row -> num(row.get("relative_time"))));
        Map<String, Object> out = page(chats, Math.max(1, request.intParam("current_page", 1)), 50, ok(), "items");
        out.put("server_time", now());
        return out;
    }

    /** Sends a chat message (form, or multipart with an image). Only viewers of the sub-class may, while chat is open. */
    private Object createChat(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        multipart(request, fields, files);
        String subclassId = fields.containsKey("subclass_id") ? fields.get("subclass_id") : request.param("subclass_id");
        String type = fields.containsKey("type") ? fields.get("type") : request.param("type", "text");
        String message = fields.containsKey("message") ? fields.get("message") : request.param("message");
        Map<String, Object> sub = data.subclass(subclassId);
        if (sub == null) return fail(-1, "课程不存在");
        if (!data.canWatch(user, sub)) return fail(20701, "未购买此课程");
        if (num(sub.get("chat_closed")) == 1) return fail(-500, "全员禁言中");
        if (files.containsKey("message")) {
            message = "data:image/*;base64," + Base64.getEncoder().encodeToString(files.get("message"));
            type = "image";
        }
        if (message == null || message.trim().isEmpty()) return fail(-1, "消息不能为空");
        long relative = num(fields.containsKey("relative_time") ? fields.get("relative_time") : request.param("relative_time"));
        synchronized (store) {
            store.table("live_chats").add(obj("type", type, "user_id", num(userId(user)), "head_icon", user.get("avatar"),
                    "nickname", nickname(user), "role", LiveData.isTeacher(user) ? 1 : 0, "subclass_id", sub.get("subclass_id"),
                    "message", message, "chat_at", now(), "relative_time", relative,
                    "is_question", num(fields.containsKey("is_question") ? fields.get("is_question") : request.param("is_question"))));
        }
        return ok();
    }

    /** Reads a multipart/form-data body into its text fields and files (by field name). */
    static void multipart(Request request, Map<String, String> fields, Map<String, byte[]> files) {
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || at < 0) return;
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    // ---- quizzes

    private Map<String, Object> question(Map<String, Object> q, Map<String, Object> user, boolean withUser) {
        Map<String, Object> out = pick(q, "id", "type_2", "title", "sub_type", "options", "subclass_id", "class_id", "created_at", "stop_at");
        out.put("is_stop", now() > num(q.get("stop_at")) ? 1 : 0);
        List<Map<String, Object>> answers = rows(q.get("answers"));
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Object option : list(q.get("options"))) counts.put(String.valueOf(option), 0);
        int right = 0;
        Map<String, Object> mine = null;
        for (Map<String, Object> answer : answers) {
            for (Object a : list(answer.get("answer"))) counts.merge(String.valueOf(a), 1, Integer::sum);
            if (bool(answer.get("is_right"))) right++;
            if (user != null && Store.same(answer.get("user_id"), userId(user))) mine = answer;
        }
        List<Map<String, Object>> countList = new ArrayList<>();
        for (Map.Entry<String, Integer> c : counts.entrySet()) countList.add(obj("answer", c.getKey(), "count", c.getValue()));
        out.put("answer_count", countList);
        out.put("all_answer_count", countList);
        out.put("right_count", right);
        out.put("submit_count", answers.size());
        if (withUser) {
            out.put("user_answer", mine == null ? obj("answered", false, "answer", List.of(), "is_right", false, "right_answer", List.of())
                    : obj("answered", true, "answer", mine.get("answer"), "is_right", mine.get("is_right"),
                    "right_answer", q.get("right_answer")));
        }
        return out;
    }

    /** The quiz put up last in the sub-class (published, not withdrawn), with the user's answer. */
    private Object currentQuestion(Request request) {
        Map<String, Object> user = store.user(request);
        Map<String, Object> current = null;
        long now = now();
        for (Map<String, Object> q : store.where("live_questions", "subclass_id", request.param("subclass_id"))) {
            if (num(q.get("created_at")) <= now && (current == null || num(q.get("created_at")) > num(current.get("created_at")))) current = q;
        }
        return ok("data", current == null ? null : question(current, user, true));
    }

    private Object seeQuestion(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        Map<String, Object> q = store.find("live_questions", "id", request.param("question_id"));
        if (q == null) return fail(-1, "题目不存在");
        synchronized (store) {
            List<Object> seen = list(q.get("seen_by"));
            if (!seen.contains(userId(user))) seen.add(userId(user));
            q.put("seen_by", seen);
        }
        return ok();
    }

    /** One answer per user, while the quiz is open; answers whether it is right and the right answer. */
    private Object submitAnswer(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        if (request.json == null || !request.json.isJsonObject()) return fail(-1, "参数错误");
        Map<String, Object> q = store.find("live_questions", "id", request.param("question_id"));
        if (q == null) return fail(-1, "题目不存在");
        if (!data.canWatch(user, data.subclass(q.get("subclass_id")))) return fail(20701, "未购买此课程");
        if (now() > num(q.get("stop_at"))) return fail(-1, "答题已结束");
        List<String> answer = new ArrayList<>();
        JsonElement given = request.json.getAsJsonObject().get("answer");
        if (given != null && given.isJsonArray()) for (JsonElement a : given.getAsJsonArray()) answer.add(a.getAsString());
        if (answer.isEmpty()) return fail(-1, "请选择答案");
        List<String> right = new ArrayList<>();
        for (Object a : list(q.get("right_answer"))) right.add(String.valueOf(a));
        boolean isRight = new java.util.TreeSet<>(answer).equals(new java.util.TreeSet<>(right));
        synchronized (store) {
            List<Map<String, Object>> answers = rows(q.get("answers"));
            for (Map<String, Object> a : answers) if (Store.same(a.get("user_id"), userId(user))) return fail(-1, "已提交过答案");
            answers.add(obj("user_id", userId(user), "answer", answer, "is_right", isRight, "at", now()));
            q.put("answers", answers);
        }
        return ok("data", obj("is_right", isRight, "answer", answer, "right_answer", right));
    }

    // ---- gifts and protons

    private Map<String, Object> roomSubclass(String roomId) {
        return roomId == null ? null : store.find("live_subclasses", "room_id", roomId);
    }

    private Object giftSwitch(Request request) {
        Map<String, Object> gifts = store.object("app").containsKey("gift_switch") ? map(store.object("app").get("gift_switch")) : obj();
        boolean global = !gifts.containsKey("global") || bool(gifts.get("global"));
        boolean proton = !gifts.containsKey("proton") || bool(gifts.get("proton"));
        Map<String, Object> sub = roomSubclass(request.param("room_id"));
        boolean room = sub != null && num(sub.get("gift_closed")) != 1;
        return ok("data", obj("global_switch", global, "proton_switch", proton, "room_switch", room));
    }

    private long balance(Map<String, Object> user) {
        return num(user.get("proton"));
    }

    /** Sends gifts in a room: costs price x num protons from the user's balance. */
    private Object sendGift(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        Map<String, Object> sub = roomSubclass(request.param("room_id"));
        if (sub == null) return fail(-1, "直播间不存在");
        if (num(sub.get("gift_closed")) == 1) return fail(-1, "本直播间已关闭礼物");
        Map<String, Object> gift = store.find("live_gifts", "code", request.param("code"));
        if (gift == null) return fail(-1, "礼物不存在");
        long count = num(request.param("num"));
        if (count <= 0 || count > 999) return fail(-1, "数量不正确");
        long cost = num(gift.get("price")) * count;
        synchronized (store) {
            if (balance(user) < cost) return fail(-2, "质子不足，请充值");
            user.put("proton", balance(user) - cost);
            store.table("live_protons").add(obj("user_id", userId(user), "title", "送出" + gift.get("name") + "x" + count,
                    "changedNum", -cost, "createdAt", now()));
            store.table("live_gift_sends").add(obj("user_id", userId(user), "room_id", request.param("room_id"), "code", gift.get("code"),
                    "name", gift.get("name"), "num", count, "proton", cost, "at", now()));
        }
        // the room sees the gift (MessageType 4, the gift in Data)
        if (im != null) {
            im.broadcast(request.param("room_id"), obj("MessageKey", UUID.randomUUID().toString().replace("-", ""), "RoomId",
                    request.param("room_id"), "UserId", userId(user), "NickName", nickname(user), "HeadIcon", user.get("avatar"),
                    "Role", LiveData.isTeacher(user) ? 1 : 0, "IsQuestion", 0, "Message", "", "MessageType", 4,
                    "Data", StubServer.GSON.toJson(obj("uid", userId(user), "code", gift.get("code"), "name", gift.get("name"),
                            "icon", gift.get("icon"), "resource_svga", gift.get("resource_svga"), "num", count))));
        }
        return ok();
    }

    private Object roomGifts(Request request) {
        Map<String, Map<String, Object>> byCode = new LinkedHashMap<>();
        for (Map<String, Object> send : store.where("live_gift_sends", "room_id", request.param("room_id"))) {
            Map<String, Object> item = byCode.computeIfAbsent(str(send.get("code")), k -> obj("name", send.get("name"), "code", k, "num", 0L));
            item.put("num", num(item.get("num")) + num(send.get("num")));
        }
        return ok("data", obj("statistics", new ArrayList<>(byCode.values())));
    }

    private Object roomRanking(Request request) {
        String roomId = request.param("room_id");
        Map<String, Long> byUser = new LinkedHashMap<>();
        for (Map<String, Object> send : store.where("live_gift_sends", "room_id", roomId)) byUser.merge(str(send.get("user_id")), num(send.get("proton")), Long::sum);
        List<Map.Entry<String, Long>> sorted = new ArrayList<>(byUser.entrySet());
        sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Long> entry : sorted) {
            Map<String, Object> u = store.find("users", "user_id", entry.getKey());
            out.add(obj("nickname", u == null ? "学员" + entry.getKey() : nickname(u), "room_id", roomId, "user_id", entry.getKey(),
                    "head_icon", u == null ? "" : u.get("avatar"), "rank", String.valueOf(out.size() + 1), "proton", String.valueOf(entry.getValue())));
        }
        return ok("data", out);
    }

    /** A proton recharge order (1 proton = 1 fen x 10) and its charge; it stays unpaid like every order here. */
    private Object protonPay(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        long number = num(request.param("number"));
        String channel = request.param("channel", "");
        if (number <= 0) return fail(-1, "请选择充值数量");
        if (!List.of("alipay", "wx", "alipay_qr", "wx_pub_qr").contains(channel)) return fail(-1, "不支持的支付方式");
        long now = now();
        String orderNo = LiveData.newOrderNo(now);
        long price = number * 10;
        synchronized (store) {
            store.table("live_proton_orders").add(obj("order_no", orderNo, "user_id", userId(user), "number", number, "price", price,
                    "channel", channel, "version", request.param("version"), "state", UNPAID, "product_type", 4, "order_at", now,
                    "created_at", now, "time_expire", now + PAY_WINDOW, "charged_at", 0L));
        }
        return ok("chargeData", OrderRoutes.pingppCharge(channel, orderNo, price, number + "质子", now + PAY_WINDOW, request),
                "data", obj("order_at", now, "time_expire", now + PAY_WINDOW, "order_no", orderNo, "price", price));
    }

    private Object protonCancel(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        synchronized (store) {
            Map<String, Object> order = store.find("live_proton_orders", "order_no", request.param("order_no"));
            if (order == null || !Store.same(order.get("user_id"), userId(user))) return fail(-1, "订单不存在");
            if (num(order.get("state")) != UNPAID) return fail(-1, "只能取消待支付的订单");
            order.put("state", CANCELED);
        }
        return ok();
    }

    /** Paid recharges, newest first. */
    private Object protonHistory(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        List<Map<String, Object>> paid = new ArrayList<>();
        for (Map<String, Object> order : store.where("live_proton_orders", "user_id", userId(user))) {
            if (num(order.get("state")) != PAID) continue;
            paid.add(obj("number", str(order.get("number")), "charged_at", order.get("charged_at"), "price", str(order.get("price")),
                    "version", order.get("version"), "channel", order.get("channel"), "created_at", order.get("created_at"),
                    "order_no", order.get("order_no"), "user_id", userId(user)));
        }
        paid.sort((a, b) -> Long.compare(num(b.get("created_at")), num(a.get("created_at"))));
        Map<String, Object> page = page(paid, Math.max(1, (int) num(request.param("page", "1"))), Math.max(1, (int) num(request.param("page_size", "20"))), new LinkedHashMap<>(), "list");
        return ok("data", obj("total", String.valueOf(paid.size()), "list", page.get("list")));
    }

    /** The proton changes (gifts sent, rewards, recharges), newest first. */
    private Object myProperty(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        List<Map<String, Object>> changes = new ArrayList<>();
        for (Map<String, Object> row : store.where("live_protons", "user_id", userId(user))) changes.add(pick(row, "title", "changedNum", "createdAt"));
        changes.sort((a, b) -> Long.compare(num(b.get("createdAt")), num(a.get("createdAt"))));
        Map<String, Object> page = page(changes, Math.max(1, (int) num(request.param("page", "1"))), Math.max(1, (int) num(request.param("page_size", "20"))), new LinkedHashMap<>(), "list");
        return ok("data", obj("total", changes.size(), "list", page.get("list")));
    }

    // ---- IM over HTTP

    private synchronized ImSocketServer im() throws Exception {
        if (im == null) {
            im = ImSocketServer.start(store, data);
            server.onStop(im::stop);
        }
        return im;
    }

    /** The IM nodes: the WebSocket node (host:port) that the app's "wss://<node>/sub" reaches. */
    private Object imServers(Request request) throws Exception {
        String host = im().node();
        int colon = host.lastIndexOf(':');
        int port = Integer.parseInt(host.substring(colon + 1));
        Map<String, Object> im = store.object("app").containsKey("im") ? map(store.object("app").get("im")) : obj();
        long heartbeat = im.containsKey("heartbeat") ? num(im.get("heartbeat")) : 30;
        return ok("data", obj("nodes", List.of(host), "domain", host.substring(0, colon > 0 ? colon : host.length()),
                "tcp_port", port, "ws_port", port, "wss_port", port, "heartbeat", heartbeat, "heartbeat_max", 3,
                "backoff", obj("base_dealy", 3, "factor", 1.6, "jitter", 0.2, "max_dealy", 120)));
    }

    private Map<String, Object> roomMessage(Map<String, Object> m) {
        return pick(m, "Id", "MessageKey", "RoomId", "UserId", "NickName", "HeadIcon", "Role", "IsQuestion", "Message", "MessageType", "CreatedAt");
    }

    /** A page of a room's messages: the newest page_size, or those before the message id (key) given. */
    private Object roomMessages(Request request) {
        String roomId = request.param("room_id");
        String before = request.param("id");
        int size = Math.max(1, request.intParam("page_size", 20));
        String notDisplay = request.param("not_display");
        List<Map<String, Object>> all = new ArrayList<>(store.where("live_room_messages", "RoomId", roomId));
        all.sort(Comparator.comparingLong(row -> num(row.get("CreatedAt"))));
        int end = all.size();
        if (before != null && !"0".equals(before)) {
            for (int i = 0; i < all.size(); i++) if (Store.same(all.get(i).get("MessageKey"), before) || Store.same(all.get(i).get("Id"), before)) end = i;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = end - 1; i >= 0 && out.size() < size; i--) {
            Map<String, Object> m = all.get(i);
            if (notDisplay != null && Store.same(m.get("MessageType"), Math.abs(num(notDisplay)))) continue;
            out.add(0, roomMessage(m));
        }
        return ok("data", obj("list", out));
    }

    /** Pushes a message to a room (kept for get-message); muted rooms answer -500. */
    private Object pushRoom(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        String roomId = request.param("room");
        Map<String, Object> sub = roomSubclass(roomId);
        if (sub == null) return fail(-1, "房间不存在");
        if (num(sub.get("chat_closed")) == 1) return fail(-500, "全员禁言中");
        String text = request.param("msg");
        if (text == null || text.trim().isEmpty()) return fail(-1, "消息不能为空");
        String key = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> message;
        synchronized (store) {
            List<Map<String, Object>> messages = store.table("live_room_messages");
            message = obj("Id", String.valueOf(messages.size() + 1), "MessageKey", key, "RoomId", roomId, "UserId", userId(user),
                    "NickName", nickname(user), "HeadIcon", user.get("avatar"), "Role", LiveData.isTeacher(user) ? 1 : 0,
                    "IsQuestion", request.intParam("is_question", 0), "Message", text, "MessageType", request.intParam("message_type", 1),
                    "CreatedAt", now());
            messages.add(message);
        }
        // to the others in the room, over the IM node
        if (im != null) im.broadcast(roomId, roomMessage(message));
        Map<String, Object> out = ok("data", obj("MessageKey", key));
        out.put("code", 0);
        return out;
    }

    /** Keeps the uploaded chat images and answers their keys (the app puts its image host in front). */
    private Object uploadImages(Request request) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLoggedIn();
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        multipart(request, fields, files);
        if (files.isEmpty()) return fail(-1, "请选择图片");
        List<String> keys = new ArrayList<>();
        synchronized (store) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                String key = "Chat/" + fields.getOrDefault("room_id", "0") + "/" + UUID.randomUUID().toString().replace("-", "");
                store.table("live_images").add(obj("key", key, "user_id", userId(user), "bytes", Base64.getEncoder().encodeToString(file.getValue())));
                keys.add(key);
            }
        }
        return ok("data", keys);
    }
}
