// Part of the stand-in for the app's server: the user's info and profile, role, subject, avatar (OSS token, upload), daily
// sign-in, achievements, share rewards and feedback.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Accounts.fail;
import static stubserver.Accounts.notLogin;
import static stubserver.Accounts.now;
import static stubserver.Accounts.number;
import static stubserver.Accounts.ok;
import static stubserver.Accounts.route;
import static stubserver.Accounts.setting;
import static stubserver.Accounts.text;

/** All on the API host (api/); each needs a session. */
final class UserRoutes implements StubServer.Routes {

    @Override
    public void register(StubServer server) {
        Store store = server.store;

        route(server, "GET", "api/v1/User/getInfo", request -> {
            Map<String, Object> user = store.user(request);
            return user == null ? notLogin() : Accounts.userInfo(store, user);
        });

        // 设置角色: once, for an account that has none yet (2 teacher, 3 student, 4 parent)
        route(server, "POST", "api/v1/User/chooseRole", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            if (number(user.get("role"), 0) != 0) return fail(0, "you cannt choose role again");
            long role = number(request.param("role"), 0);
            if (role != 2 && role != 3 && role != 4) return fail(20006, "非法参数");
            user.put("role", role);
            if (role == 2) user.put("graduation_year", "");
            user.put("is_complete", complete(user) ? 1 : 0);
            return ok();
        });

        // 修改个人信息: the nickname is required; the first time the profile is complete it earns protons
        route(server, "POST", "api/v1/User/saveInfo", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            String nickname = request.param("nickname");
            if (nickname == null ? text(user.get("nickname")).isEmpty() : nickname.trim().isEmpty()) return fail(20006, "昵称不能为空");
            if (nickname != null && nickname.trim().length() > 16) return fail(20006, "昵称长度超出限制");
            String birthdate = request.param("birthdate");
            if (birthdate != null && !birthdate.isEmpty()) {
                try {
                    LocalDate.parse(birthdate.replace('/', '-'), DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                } catch (Exception e) {
                    return fail(20006, "生日格式错误");
                }
                birthdate = birthdate.replace('/', '-');
            }
            long gender = number(request.param("gender"), number(user.get("gender"), 0));
            if (gender < 0 || gender > 2) return fail(20006, "非法参数");
            String graduation = request.param("graduation_year");
            if (graduation != null && !graduation.isEmpty() && !graduation.matches("\\d{4}")) return fail(20006, "毕业年份错误");
            user.put("gender", gender);
            if (nickname != null) user.put("nickname", nickname.trim());
            if (birthdate != null) user.put("birthdate", birthdate);
            if (graduation != null) user.put("graduation_year", number(user.get("role"), 0) == 2 ? "" : graduation);
            for (String column : new String[]{"real_name", "signature", "province", "school", "target_university", "grade"}) {
                String value = request.param(column);
                if (value != null && !(value.isEmpty() && ("target_university".equals(column) || "grade".equals(column)))) {
                    user.put(column, value.trim());
                }
            }
            List<Map<String, Object>> awards = new ArrayList<>();
            boolean complete = complete(user);
            user.put("is_complete", complete ? 1 : 0);
            if (complete && user.get("profile_award_at") == null) {
                user.put("profile_award_at", now());
                long proton = setting(store, "profile_award_proton", 20);
                user.put("proton", number(user.get("proton"), 0) + proton);
                awards.add(award(1, "完善个人资料", proton));
            }
            Map<String, Object> answer = Accounts.userInfo(store, user);
            answer.put("awards", awards);
            return answer;
        });

        // 切换科目: the subject (its code in data/subjects.json) goes into the account and into the "subject" cookie the app follows
        route(server, "POST", "api/v1/User/switchSubject", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            String subject = request.param("subject", "");
            Map<String, Object> row = store.find("subjects", "subject", subject);
            if (row == null) return fail(0, "学科不存在");
            user.put("subject_type", text(row.get("subject")));
            request.setCookie("subject", text(row.get("subject")));
            return ok();
        });

        route(server, "POST", "api/v1/User/setState", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            long state = number(request.param("state"), 0);
            if (state < 1 || state > 3) return fail(20006, "非法参数");
            user.put("state", state);
            return ok();
        });

        // OSS 临时凭证 for the avatar: the object key is the user's next avatar, which the account points at from now on
        route(server, "GET", "api/v1/Oss/getSts", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            long now = now();
            String key = "avatar/" + text(user.get("user_id")) + "/" + now + ".png";
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", 200);
            answer.put("Endpoint", Accounts.settings(store).getOrDefault("oss_endpoint", ""));
            answer.put("Bucket", Accounts.settings(store).getOrDefault("oss_bucket", ""));
            answer.put("ObjectKey", key);
            // The key id, secret and token are random text made up here rather than credentials
            // issued by an STS service, so they carry no real permission, and the OSS service
            // itself would reject an upload signed with them.
            answer.put("AccessKeyId", "STS." + Accounts.randomText(20));
            answer.put("AccessKeySecret", Accounts.randomText(30));
            answer.put("SecurityToken", Accounts.randomText(64));
            answer.put("Expiration", DateTimeFormatter.ISO_INSTANT.format(java.time.Instant.ofEpochSecond(now + setting(store, "oss_sts_seconds", 900))));
            user.put("avatar", text(Accounts.settings(store).getOrDefault("avatar_url", "")) + key);
            return answer;
        });

        // 上传头像 (the form the edit-profile screen sends): avatar_data {width,height} and the picture; the server keeps
        // the picture and serves it at avatar/<user_id>/<time>.png on its own root, which the account points at from now on
        route(server, "POST", "api/v1/User/uploadAvatar", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, byte[]> parts = multipart(request);
            byte[] picture = parts.get("file");
            if (picture == null || picture.length == 0 || !parts.containsKey("avatar_data")) return fail(20006, "请选择头像图片");
            String key = "avatar/" + text(user.get("user_id")) + "/" + now() + ".png";
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("key", key);
            row.put("bytes", picture);
            store.table("avatar_files").add(row);
            user.put("avatar", "http://" + request.headers.getOrDefault("host", "127.0.0.1") + "/" + key);
            return Accounts.userInfo(store, user);
        });
        server.route("GET", "avatar/{user_id}/{file}", request -> {
            Map<String, Object> row = store.find("avatar_files", "key", request.path);
            return row == null ? fail(404, "no such file") : row.get("bytes");
        });

        // 每日签到: once per calendar day; every 7th day in a row adds a bonus
        route(server, "GET", "api/v1/Task/signin", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            long now = now();
            String today = Accounts.day(store, now);
            if (signinOn(store, user, today) != null) return fail(0, "今天已经签到过了");
            Map<String, Object> yesterday = signinOn(store, user, LocalDate.parse(today).minusDays(1).toString());
            long streak = yesterday == null ? 1 : number(yesterday.get("streak"), 0) + 1;
            List<Map<String, Object>> awards = new ArrayList<>();
            long proton = setting(store, "signin_proton", 5);
            awards.add(award(1, "每日签到", proton));
            if (streak % 7 == 0) {
                long bonus = setting(store, "signin_week_bonus_proton", 10);
                awards.add(award(2, "连续签到" + streak + "天", bonus));
                proton += bonus;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("user_id", user.get("user_id"));
            row.put("day", today);
            row.put("done_at", now);
            row.put("streak", streak);
            row.put("proton", proton);
            store.table("signins").add(row);
            user.put("proton", number(user.get("proton"), 0) + proton);
            // 收支明细 lists each award
            for (Map<String, Object> award : awards) {
                store.table("live_protons").add(LiveData.obj("user_id", user.get("user_id"), "title", award.get("subject"),
                        "changedNum", award.get("proton"), "createdAt", now));
            }
            return ok("awards", awards);
        });

        // 我的成就: counts, ranks among all users, this month's sign-ins and the achievements earned
        route(server, "GET", "api/v1/User/shareSelfInfo", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> answer = ok();
            answer.put("head_icon", user.get("avatar"));
            answer.put("nickname", user.get("nickname"));
            answer.put("gender", text(user.get("gender")));
            answer.put("school", user.get("school"));
            answer.put("role", text(user.get("role")));
            answer.put("proton", number(user.get("proton"), 0));
            answer.put("proton_rank", rank(store, user, "proton"));
            answer.put("neutron", number(user.get("neutron"), 0));
            answer.put("neutron_rank", rank(store, user, "neutron"));
            answer.put("questionNum", number(user.get("question_answed"), 0));
            answer.put("question_rank", rank(store, user, "question_answed"));
            answer.put("questionPerDay", number(user.get("question_today"), 0));
            answer.put("questionPerMonth", number(user.get("question_month"), 0));
            answer.put("skillNum", number(user.get("skill_count"), 0));
            answer.put("skill_rank", rank(store, user, "skill_count"));
            answer.put("skillPerDay", number(user.get("skill_today"), 0));
            answer.put("skillPerMonth", number(user.get("skill_month"), 0));
            String month = Accounts.day(store, now()).substring(0, 7);
            int ofMonth = 0;
            for (Map<String, Object> row : store.where("signins", "user_id", user.get("user_id"))) {
                if (text(row.get("day")).startsWith(month)) ofMonth++;
            }
            answer.put("signinOfMonth", ofMonth);
            answer.put("signinContinuous", streak(store, user));
            answer.put("getDoneAchievement", achievements(store, user, true));
            return answer;
        });

        // 分享奖励: the first share of a video or a live lesson on a day earns protons, up to share_awards_per_day a day
        StubServer.Handler shareVideo = request -> share(store, request, "video");
        StubServer.Handler shareLive = request -> share(store, request, "live");
        route(server, "GET", "api/v1/Task/shareVideo/{id}", shareVideo);
        route(server, "GET", "api/v1/Task/shareLive/{subclass_id}", shareLive);
        route(server, "GET", "api/v1/Task/shareInfo", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            List<Map<String, Object>> awards = new ArrayList<>();
            for (Map<String, Object> row : todaysShares(store, user)) {
                awards.add(award(number(row.get("id"), 0), text(row.get("title")), number(row.get("proton"), 0)));
            }
            return ok("awards", awards);
        });

        // 年度回顾: the site's page YearEndAty shows (its www host is served at the root), made from this year's records
        route(server, "GET", "user/share2019", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return YEAR_PAGE.replace("%BODY%", "<p>请先登录后查看你的年度回顾</p>");
            String year = Accounts.day(store, now()).substring(0, 4);
            int signins = 0;
            long protons = 0;
            for (Map<String, Object> row : store.where("signins", "user_id", user.get("user_id"))) {
                if (text(row.get("day")).startsWith(year)) {
                    signins++;
                    protons += number(row.get("proton"), 0);
                }
            }
            for (Map<String, Object> row : store.where("share_awards", "user_id", user.get("user_id"))) {
                if (text(row.get("day")).startsWith(year)) protons += number(row.get("proton"), 0);
            }
            StringBuilder earned = new StringBuilder();
            for (Map<String, Object> row : store.where("user_achievements", "user_id", user.get("user_id"))) {
                if (!Accounts.day(store, number(row.get("done_at"), 0)).startsWith(year)) continue;
                Map<String, Object> item = store.find("achievements", "achievement_id", row.get("achievement_id"));
                if (item != null) earned.append("<li>").append(html(text(item.get("title")))).append("</li>");
            }
            String body = "<h2>" + html(text(user.get("nickname"))) + "的" + year + "年度回顾</h2>"
                    + "<p>这一年你签到了 <b>" + signins + "</b> 天，获得质子 <b>" + protons + "</b> 个</p>"
                    + "<p>累计做题 <b>" + number(user.get("question_answed"), 0) + "</b> 道，看完视频 <b>"
                    + number(user.get("video_watched"), 0) + "</b> 个</p>"
                    + (earned.length() == 0 ? "" : "<p>今年获得的成就：</p><ul>" + earned + "</ul>");
            return YEAR_PAGE.replace("%BODY%", body);
        });

        // 意见反馈
        route(server, "POST", "api/v1/Feedback/create", request -> {
            Map<String, Object> user = store.user(request);
            String desc = request.param("desc", "").trim();
            if (desc.isEmpty() || request.param("desc_type", "").isEmpty()) return fail(20006, "请填写反馈内容并选择类型");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", Accounts.nextId(store, "feedback", "id"));
            row.put("user_id", user == null ? null : user.get("user_id"));
            row.put("desc", desc);
            for (String column : new String[]{"desc_type", "app_version", "device", "client_type"}) row.put(column, request.param(column, ""));
            row.put("created_at", now());
            store.table("feedback").add(row);
            return ok();
        });
    }

    private static final String YEAR_PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>年度回顾</title></head>\n"
            + "<body style=\"font-family:sans-serif;padding:24px\">%BODY%</body></html>\n";

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Map<String, Object> award(long id, String subject, long proton) {
        Map<String, Object> award = new LinkedHashMap<>();
        award.put("id", id);
        award.put("subject", subject);
        award.put("proton", proton);
        award.put("neutron", 0);
        award.put("quark", 0);
        return award;
    }

    /** The parts of a multipart/form-data body by their names (the bytes of each part's content). */
    static Map<String, byte[]> multipart(Request request) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) return parts;
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headerStart = start + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = headerEnd < 0 ? -1 : indexOf(body, boundary, headerEnd + 4);
            if (next < 0) break;
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) parts.put(name.group(1), Arrays.copyOfRange(body, headerEnd + 4, next - 2));
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) j++;
            if (j == pattern.length) return i;
        }
        return -1;
    }

    /** A profile is complete when the fields the edit screen asks for are filled (teachers have no graduation year). */
    static boolean complete(Map<String, Object> user) {
        long role = number(user.get("role"), 0);
        if (role == 0) return false;
        for (String column : new String[]{"nickname", "real_name", "birthdate", "province", "school"}) {
            if (text(user.get(column)).isEmpty()) return false;
        }
        return number(user.get("gender"), 0) != 0 && (role == 2 || !text(user.get("graduation_year")).isEmpty());
    }

    static Map<String, Object> signinOn(Store store, Map<String, Object> user, String day) {
        for (Map<String, Object> row : store.where("signins", "user_id", user.get("user_id"))) {
            if (day.equals(text(row.get("day")))) return row;
        }
        return null;
    }

    /** Days signed in a row up to today (or up to yesterday while today is still open). */
    static long streak(Store store, Map<String, Object> user) {
        LocalDate day = LocalDate.parse(Accounts.day(store, now()));
        Map<String, Object> row = signinOn(store, user, day.toString());
        if (row == null) row = signinOn(store, user, day.minusDays(1).toString());
        return row == null ? 0 : number(row.get("streak"), 0);
    }

    /** 1 + the number of users with more of the column. */
    static long rank(Store store, Map<String, Object> user, String column) {
        long mine = number(user.get(column), 0);
        long rank = 1;
        for (Map<String, Object> other : store.table("users")) {
            if (number(other.get(column), 0) > mine) rank++;
        }
        return rank;
    }

    /** The catalogue with done for the user; the rules that can be read from the account are checked (and kept) now. */
    static List<Map<String, Object>> achievements(Store store, Map<String, Object> user, boolean doneOnly) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : store.table("achievements")) {
            String id = text(item.get("achievement_id"));
            boolean done = false;
            for (Map<String, Object> row : store.where("user_achievements", "user_id", user.get("user_id"))) {
                done |= Store.same(row.get("achievement_id"), id);
            }
            if (!done && earned(store, user, text(item.get("rule")), number(item.get("value"), 0))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("user_id", user.get("user_id"));
                row.put("achievement_id", id);
                row.put("done_at", now());
                store.table("user_achievements").add(row);
                done = true;
            }
            if (doneOnly && !done) continue;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("achievement_id", id);
            entry.put("title", item.get("title"));
            entry.put("explain", item.get("explain"));
            entry.put("description", item.get("description"));
            entry.put("done", done ? 1 : 0);
            out.add(entry);
        }
        return out;
    }

    private static boolean earned(Store store, Map<String, Object> user, String rule, long value) {
        switch (rule) {
            case "profile_complete":
                return complete(user);
            case "signin_continuous":
                return streak(store, user) >= value;
            case "questions":
                return number(user.get("question_answed"), 0) >= value;
            case "protons":
                return number(user.get("proton"), 0) >= value;
            default:
                return false;
        }
    }

    private static List<Map<String, Object>> todaysShares(Store store, Map<String, Object> user) {
        String today = Accounts.day(store, now());
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : store.where("share_awards", "user_id", user.get("user_id"))) {
            if (today.equals(text(row.get("day")))) out.add(row);
        }
        out.sort(Comparator.comparingLong(row -> number(row.get("at"), 0)));
        return out;
    }

    private static Object share(Store store, Request request, String kind) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLogin();
        String target = request.path.substring(request.path.lastIndexOf('/') + 1);
        List<Map<String, Object>> today = todaysShares(store, user);
        List<Map<String, Object>> awards = new ArrayList<>();
        boolean shared = false;
        for (Map<String, Object> row : today) {
            shared |= kind.equals(row.get("kind")) && target.equals(text(row.get("target")));
        }
        if (!shared && today.size() < setting(store, "share_awards_per_day", 3)) {
            long proton = setting(store, "share_award_proton", 2);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", Accounts.nextId(store, "share_awards", "id"));
            row.put("user_id", user.get("user_id"));
            row.put("kind", kind);
            row.put("target", target);
            row.put("title", "video".equals(kind) ? "分享课程视频" : "分享直播课");
            row.put("day", Accounts.day(store, now()));
            row.put("at", now());
            row.put("proton", proton);
            store.table("share_awards").add(row);
            user.put("proton", number(user.get("proton"), 0) + proton);
            awards.add(award(number(row.get("id"), 0), text(row.get("title")), proton));
        }
        return ok("awards", awards);
    }
}
