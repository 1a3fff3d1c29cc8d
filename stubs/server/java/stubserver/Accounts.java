// Part of the stand-in for the app's server: what the account routes share (answers, the session's user, SMS codes, the clock).
package stubserver;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Answers carry code and result (the app reads either: 1 is success), a request without an open session
 * answers code 60888 / msg "NotLogin" / result -1, which ErrorHandler and LoginAwareCallback treat as
 * "not logged in". SMS codes are issued into the in-memory table sms_codes and "delivered" into
 * sms_outbox (mobile, scene, code, sent_at), which is where a reader or a test finds them.
 */
final class Accounts {
    static final Pattern MOBILE = Pattern.compile("^1[0-9]{10}$");
    /** The field name the app puts before the session token in every form body (SP "tokenKey"). */
    static final String TOKEN_KEY = "tokenValue";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    /** Registers a route whose work runs under the store's lock, so a read-change-write is whole. */
    static void route(StubServer server, String method, String path, StubServer.Handler handler) {
        server.route(method, path, request -> {
            synchronized (server.store) {
                return clean(handler.handle(request));
            }
        });
    }

    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> out = StubServer.ok(keyValues);
        out.put("result", 1);
        return out;
    }

    static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> out = StubServer.fail(code, msg);
        out.put("result", 0);
        return out;
    }

    static Map<String, Object> notLogin() {
        Map<String, Object> out = StubServer.fail(60888, "NotLogin");
        out.put("result", -1);
        return out;
    }

    static Map<String, Object> settings(Store store) {
        return store.object("account");
    }

    static long setting(Store store, String name, long fallback) {
        Object value = settings(store).get(name);
        return value == null ? fallback : AppRoutes.number(value);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static ZoneId zone(Store store) {
        return ZoneId.of(String.valueOf(settings(store).getOrDefault("timezone", "Asia/Shanghai")));
    }

    /** The calendar day ("2026-12-16") of a unix time in the server's zone. */
    static String day(Store store, long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(zone(store)).toLocalDate().toString();
    }

    static ZonedDateTime time(Store store, long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(zone(store));
    }

    static long number(Object value, long fallback) {
        if (value == null || "".equals(value)) return fallback;
        try {
            return AppRoutes.number(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String text(Object value) {
        return value == null ? "" : Store.text(value);
    }

    static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    /** The next free integer id of a table's column. */
    static long nextId(Store store, String table, String column) {
        long max = 0;
        for (Map<String, Object> row : store.table(table)) {
            max = Math.max(max, number(row.get(column), 0));
        }
        return max + 1;
    }

    static String digits(int count) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) out.append(RANDOM.nextInt(10));
        return out.toString();
    }

    static String randomText(int count) {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) out.append(letters.charAt(RANDOM.nextInt(letters.length())));
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Map<String, Object> row, String column) {
        Object value = row.get(column);
        if (!(value instanceof List)) {
            value = new ArrayList<Map<String, Object>>();
            row.put(column, value);
        }
        return (List<Map<String, Object>>) value;
    }

    /** Gson reads every JSON number as a double; whole ones go out as integers again. */
    @SuppressWarnings("unchecked")
    static Object clean(Object value) {
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value) && !((Double) value).isInfinite()) {
            return ((Double) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> out.put(k, clean(v)));
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) out.add(clean(item));
            return out;
        }
        return value;
    }

    // ---- the session ----

    /** Opens a session for the user: the token goes back in the answer (tokenKey/tokenValue) and as the session cookie. */
    static Map<String, Object> login(Store store, Request request, Map<String, Object> user) {
        String token = store.openSession(text(user.get("user_id")));
        request.setCookie(Store.SESSION_COOKIE, token);
        // the IM node (ImSocketServer) takes the session from this cookie
        request.setCookie("Authorization", token + "; Max-Age=2592000");
        request.setCookie("subject", text(user.get("subject_type")));
        user.put("login_at", now());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("assess_token", token);
        data.put("tokenKey", TOKEN_KEY);
        data.put("tokenValue", token);
        return data;
    }

    static Map<String, Object> userByMobile(Store store, String mobile) {
        return empty(mobile) ? null : store.find("users", "mobile", mobile.trim());
    }

    /** Creates an account (quick login, third-party binding, registration). */
    static Map<String, Object> createUser(Store store, String mobile, String password, int role, String nickname) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("user_id", String.valueOf(Math.max(nextId(store, "users", "user_id"), 10001)));
        user.put("mobile", mobile);
        user.put("password", password == null ? "" : password);
        user.put("role", role);
        user.put("nickname", nickname == null ? "" : nickname);
        for (String column : new String[]{"real_name", "birthdate", "graduation_year", "province", "school", "target_university", "signature", "avatar"}) {
            user.put(column, "");
        }
        user.put("gender", 0);
        List<Map<String, Object>> subjects = store.table("subjects");
        user.put("subject_type", subjects.isEmpty() ? "" : text(subjects.get(0).get("subject")));
        user.put("is_complete", 0);
        for (String column : new String[]{"proton", "neutron", "quark", "withdraw_num", "question_answed", "video_watched", "modify_mobile_at"}) {
            user.put(column, 0);
        }
        user.put("question_total", 0);
        user.put("video_total", 0);
        user.put("skill_count", "0");
        user.put("can_notify", "1");
        user.put("is_tester", "0");
        user.put("state_record", "1");
        user.put("msg_read_at", 0);
        user.put("created_at", now());
        user.put("vip_plus", new ArrayList<>());
        user.put("auths", new ArrayList<>());
        store.table("users").add(user);
        return user;
    }

    static boolean validPassword(String password) {
        return password != null && password.length() >= 8 && password.length() <= 40
                && password.matches(".*[0-9].*") && password.matches(".*[a-zA-Z].*");
    }

    // ---- SMS codes ----

    /** The codes sent to a mobile within the last hour (for the risk rule). */
    static int sentLastHour(Store store, String mobile) {
        int count = 0;
        long since = now() - 3600;
        for (Map<String, Object> row : store.where("sms_outbox", "mobile", mobile)) {
            if (number(row.get("sent_at"), 0) > since) count++;
        }
        return count;
    }

    /** Issues a new code for mobile and scene (the earlier one of that pair stops counting) and delivers it to the outbox. */
    static String issueCode(Store store, String mobile, String scene) {
        store.table("sms_codes").removeIf(row -> Store.same(row.get("mobile"), mobile) && Store.same(row.get("scene"), scene));
        String code = digits(6);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("mobile", mobile);
        row.put("scene", scene);
        row.put("code", code);
        row.put("sent_at", now());
        row.put("tries", 0);
        store.table("sms_codes").add(row);
        store.table("sms_outbox").add(new LinkedHashMap<>(row));
        return code;
    }

    /** Seconds until a new code may be sent to mobile for scene (0 when it may). */
    static long resendWait(Store store, String mobile, String scene) {
        long wait = 0;
        for (Map<String, Object> row : store.where("sms_codes", "mobile", mobile)) {
            if (Store.same(row.get("scene"), scene)) {
                wait = Math.max(wait, number(row.get("sent_at"), 0) + setting(store, "sms_resend_seconds", 60) - now());
            }
        }
        return Math.max(wait, 0);
    }

    /**
     * Checks a code: 0 when right, else the app's codes: 20002 none issued (or used), 20003 expired,
     * 20001 wrong, 20012 wrong too often (the code is dropped). A right code is used up when consume is set.
     */
    static int checkCode(Store store, String mobile, String scene, String code, boolean consume) {
        for (Iterator<Map<String, Object>> it = store.table("sms_codes").iterator(); it.hasNext(); ) {
            Map<String, Object> row = it.next();
            if (!Store.same(row.get("mobile"), mobile) || !Store.same(row.get("scene"), scene)) continue;
            if (number(row.get("sent_at"), 0) + setting(store, "sms_code_ttl_seconds", 300) < now()) {
                it.remove();
                return 20003;
            }
            if (!text(row.get("code")).equals(code == null ? "" : code.trim())) {
                long tries = number(row.get("tries"), 0) + 1;
                row.put("tries", tries);
                if (tries >= setting(store, "sms_code_max_tries", 5)) {
                    it.remove();
                    return 20012;
                }
                return 20001;
            }
            if (consume) it.remove();
            return 0;
        }
        return 20002;
    }

    static Map<String, Object> codeFailure(int code) {
        switch (code) {
            case 20001:
                return fail(code, "验证码错误");
            case 20003:
                return fail(code, "验证码已过期，请重新获取");
            case 20012:
                return fail(code, "验证码错误次数过多，请重新获取");
            default:
                return fail(20002, "验证码无效，请重新获取");
        }
    }

    // ---- the user as the app reads it (UserInfo) ----

    static final String[] PRIVATE_COLUMNS = {"password", "login_at", "msg_read_at", "mobile_auth_at", "mobile_auth_tries",
            "mobile_auth_locked_until", "profile_award_at", "created_at", "state", "difficult", "subject_guide"};

    /** The answer of v1/User/getInfo for the user: its row less the private columns, with the counts made now. */
    static Map<String, Object> userInfo(Store store, Map<String, Object> user) {
        Map<String, Object> out = ok();
        for (Map.Entry<String, Object> entry : user.entrySet()) out.put(entry.getKey(), entry.getValue());
        for (String column : PRIVATE_COLUMNS) out.remove(column);
        long now = now();
        out.put("server_time", String.valueOf(now));
        out.put("UnreadMessageCount", String.valueOf(UserTabRoutes.unreadCount(store, user)));
        boolean vipPlus = false;
        for (Map<String, Object> vip : list(user, "vip_plus")) {
            vipPlus |= number(vip.get("begin_at"), 0) <= now && now <= number(vip.get("end_at"), 0);
        }
        out.put("is_vip_plus", vipPlus);
        // the daily sign-in task: done_at is today's sign-in, 0 while it is open
        Map<String, Object> task = new LinkedHashMap<>();
        Map<String, Object> today = UserRoutes.signinOn(store, user, day(store, now));
        task.put("done_at", today == null ? 0 : number(today.get("done_at"), 0));
        List<Map<String, Object>> tasks = new ArrayList<>();
        tasks.add(task);
        out.put("task", tasks);
        out.put("getAllAchievement", UserRoutes.achievements(store, user, false));
        return out;
    }
}
