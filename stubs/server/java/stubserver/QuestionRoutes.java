// Part of the stand-in for the app's server: practice questions (刷题) and a course's exercise, graded here against
// the stored answers; the paid analysis; likes; the mistakes book; the notice board and the weekly ranking.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Accounts.notLogin;
import static stubserver.Accounts.number;
import static stubserver.Accounts.route;
import static stubserver.Accounts.text;
import static stubserver.StudyData.integer;
import static stubserver.StudyData.now;
import static stubserver.StudyData.obj;
import static stubserver.StudyData.ok;
import static stubserver.StudyData.refuse;
import static stubserver.StudyData.rows;
import static stubserver.StudyData.userId;

/** QuestionApi and the same paths of ExerciseApi. */
final class QuestionRoutes implements StubServer.Routes {
    private Store store;
    private StudyData data;

    @Override
    public void register(StubServer server) {
        store = server.store;
        data = new StudyData(store);
        Map<String, Object> settings = store.object("study");

        // 一道题: the user's answers; the key once submitted; the analysis once paid for (or free and submitted)
        StubServer.Handler one = request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> q = data.question(request.param("question_id", ""));
            if (q == null) return refuse("题目不存在");
            return practiceView(user, q);
        };
        route(server, "GET", "api/v1/Question/getQuestion", one);
        route(server, "GET", "api/v1/Exercise/getQuestion", one);

        // 多道题 (in an exam when exam_id is given)
        StubServer.Handler many = request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> exam = request.param("exam_id") == null ? null : data.exam(request.param("exam_id"));
            if (request.param("exam_id") != null && exam == null) return refuse("考试不存在");
            Map<String, Object> attempt = exam == null ? null : data.attempt(user, exam);
            if (exam != null && attempt == null) return refuse("请先开始考试");
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : request.param("questions", "").split(",")) {
                Map<String, Object> q = data.question(id.trim());
                if (q == null) continue;
                if (exam != null) {
                    if (!inExam(exam, q)) continue;
                    out.add(data.examView(user, exam, attempt, q));
                } else {
                    Map<String, Object> view = practiceView(user, q);
                    if (number(view.get("result"), 0) == 1) out.add(view);
                }
            }
            if (out.isEmpty()) return refuse("题目不存在");
            return ok("questions", out);
        };
        route(server, "GET", "api/v1/Question/getMultiQuestions", many);
        route(server, "GET", "api/v1/Exercise/getMultiQuestions", many);

        // 题目列表 of a section's practice or a course's exercise, with the user's state of each
        StubServer.Handler list = request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            String origin = request.param("origin", "");
            if (data.course(origin) == null && data.skill(origin) == null) return refuse("没有这个知识点");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> q : data.questionsOf(origin)) {
                Map<String, Object> answer = data.answer(user, q.get("question_id"));
                out.add(obj("question_id", text(q.get("question_id")), "is_right", answer == null ? 0 : integer(answer.get("is_right")),
                        "skipped", 0, "paid_result", data.paid(user, q.get("question_id")) ? 1 : 0, "submitted", answer != null));
            }
            return ok("questions", out);
        };
        route(server, "GET", "api/v1/Question/getList", list);
        route(server, "GET", "api/v1/Exercise/getList", list);

        // 提交答案: [{"id": 题号, "sub_answers": [{"id": 小题序号, "answer": ...}]}], graded against the stored answers
        StubServer.Handler submit = request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            JsonElement json;
            try {
                json = JsonParser.parseString(request.param("answer", ""));
            } catch (RuntimeException e) {
                return refuse("答案格式错误");
            }
            if (!json.isJsonArray() || json.getAsJsonArray().size() == 0) return refuse("请填写答案后再提交");
            List<Map<String, Object>> awards = new ArrayList<>();
            int graded = 0;
            for (JsonElement item : (JsonArray) json) {
                Map<String, Object> entry = StudyData.map(StubServer.GSON.fromJson(item, Map.class));
                Map<String, Object> q = data.question(text(entry.get("id")));
                if (q == null || StudyData.examOnly(q)) continue;
                graded++;
                grade(user, q, rows(entry.get("sub_answers")), awards, settings);
            }
            if (graded == 0) return refuse("题目不存在");
            return ok("awards", awards, "achievements", new ArrayList<>());
        };
        route(server, "POST", "api/v1/Question/submit", submit);
        route(server, "POST", "api/v1/Exercise/submit", submit);

        // 付费看解析: the price in protons, refused without enough
        route(server, "POST", "api/v1/Exercise/payForResult", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> q = data.question(request.param("question_id", ""));
            if (q == null || StudyData.examOnly(q)) return refuse("题目不存在");
            if (q.get("analysis") == null) return refuse("此题没有解析");
            if (data.paid(user, q.get("question_id"))) return refuse("已经查看过此题解析");
            long price = number(q.get("price"), 0);
            if (!StudyData.spend(user, price)) return refuse("质子不足");
            store.table("study_paid").add(obj("user_id", userId(user), "question_id", text(q.get("question_id")), "proton", price, "paid_at", now()));
            return ok("user_proton", StudyData.protons(user));
        });

        like(server, "api/v1/Question/top", "top");
        like(server, "api/v1/Question/interesting", "interesting");
        like(server, "api/v1/Question/step", "step");

        // 错题本: counts per chapter of the current subject
        StubServer.Handler tree = request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            String subject = data.subject(request);
            Map<String, Integer> out = new LinkedHashMap<>();
            for (Map<String, Object> row : store.where("study_wrong_questions", "user_id", userId(user))) {
                Map<String, Object> q = data.question(row.get("question_id"));
                Map<String, Object> chapter = q == null || StudyData.examOnly(q) ? null : data.chapterOf(q);
                if (chapter == null || !subject.equals(text(chapter.get("subject")))) continue;
                out.merge(text(chapter.get("id")), 1, Integer::sum);
            }
            return ok("item", out);
        };
        route(server, "GET", "api/v1/Question/getSkillTree", tree);

        // 错题列表 of a chapter (paged, newest or oldest first), or the notes of some questions (is_detail=1)
        route(server, "GET", "api/v1/Question/getWrongQuestionList", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            List<Map<String, Object>> mine = new ArrayList<>(store.where("study_wrong_questions", "user_id", userId(user)));
            String parent = request.param("parent_id", "");
            List<Map<String, Object>> picked = new ArrayList<>();
            if (request.intParam("is_detail", 0) == 1) {
                // 错题详情: the wrong questions (with notes) of the knowledge node the book shows, or of the question ids given
                Set<String> ids = new HashSet<>();
                for (String id : request.param("question_ids", parent).split(",")) ids.add(id.trim());
                for (Map<String, Object> row : mine) {
                    Map<String, Object> q = data.question(row.get("question_id"));
                    Map<String, Object> chapter = q == null || StudyData.examOnly(q) ? null : data.chapterOf(q);
                    if (ids.contains(text(row.get("question_id"))) || (chapter != null && ids.contains(text(chapter.get("id"))))) picked.add(item(row));
                }
                return ok("item", picked);
            }
            String subject = data.subject(request);
            for (Map<String, Object> row : mine) {
                Map<String, Object> q = data.question(row.get("question_id"));
                if (q == null || !subject.equals(text(q.get("subject")))) continue;
                Map<String, Object> chapter = StudyData.examOnly(q) ? null : data.chapterOf(q);
                if (parent.isEmpty() || "0".equals(parent) || (chapter != null && Store.same(chapter.get("id"), parent))) picked.add(row);
            }
            Comparator<Map<String, Object>> byTime = Comparator.comparingLong(row -> number(row.get("create_at"), 0));
            picked.sort(request.intParam("order", 0) == 1 ? byTime : byTime.reversed());
            int size = integer(settings.getOrDefault("page_size", 10));
            int page = Math.max(1, request.intParam("current_page", 1));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> row : picked.subList(Math.min((page - 1) * size, picked.size()), Math.min(page * size, picked.size()))) {
                out.add(item(row));
            }
            return ok("item", out, "current", page, "total_pages", Math.max(1, (picked.size() + size - 1) / size));
        });

        // 移出错题本: question_id[] repeated in the form
        route(server, "POST", "api/v1/Question/delWrongQuestion", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Set<String> ids = new HashSet<>();
            for (String pair : new String(request.body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).startsWith("question_id")) {
                    ids.add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            if (ids.isEmpty()) return refuse("请选择题目");
            store.table("study_wrong_questions").removeIf(row -> Store.same(row.get("user_id"), userId(user)) && ids.contains(text(row.get("question_id"))));
            return ok();
        });

        // 加入错题本 / 写笔记
        route(server, "POST", "api/v1/Question/addWrongQuestion", request -> addWrong(request, null));
        route(server, "POST", "api/v1/Question/addWrongNote", request -> addWrong(request, request.param("note", "")));

        route(server, "GET", "api/v1/Question/getWrongQuota", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            return ok("item", obj("num", store.where("study_wrong_questions", "user_id", userId(user)).size(), "total_num", data.wrongQuota()));
        });

        // 公告
        route(server, "GET", "api/v1/Question/getBoard", request -> {
            String subject = data.subject(request);
            for (Map<String, Object> board : store.table("study_board")) {
                if (subject.equals(text(board.get("subject"))) && number(board.get("online"), 0) == 1) {
                    return ok("board", obj("id", text(board.get("id")), "subject_type", subject, "title", board.get("title"),
                            "content", board.get("content"), "online", 1));
                }
            }
            return ok("board", false);
        });

        // 周排行: first answers since Monday 0:00, by count then rate
        route(server, "GET", "api/v1/Question/getWeekRanking", request -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> row : ranking()) {
                if (out.size() >= 20) break;
                Map<String, Object> user = store.find("users", "user_id", row.get("user_id"));
                out.add(obj("id", row.get("id"), "ranking", out.size() + 1, "rate", row.get("rate"), "top", worships(row.get("id")),
                        "brush_num", row.get("brush_num"), "is_check", user == null ? 0 : number(user.get("is_complete"), 0),
                        "user_name", user == null ? "" : user.get("nickname"), "user_id", row.get("user_id"),
                        "avatar", user == null ? "" : user.get("avatar"), "user_profile", user == null ? "" : user.get("signature")));
            }
            return ok("ranking", out, "luckUser", null);
        });

        route(server, "GET", "api/v1/Question/getWeekUserRanking", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            List<Map<String, Object>> rank = ranking();
            for (int i = 0; i < rank.size(); i++) {
                if (Store.same(rank.get(i).get("user_id"), userId(user))) {
                    return ok("userRankInfo", obj("ranking", i < 100 ? i + 1 : 0, "correctRate", rank.get(i).get("rate"), "brushNum", rank.get(i).get("brush_num")));
                }
            }
            return ok("userRankInfo", obj("ranking", 0, "correctRate", "0%", "brushNum", 0));
        });

        // 膜拜: once a week for each ranked user, not oneself
        route(server, "POST", "api/v1/Question/worship", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            String id = request.param("rank_info_id", "");
            Map<String, Object> target = null;
            for (Map<String, Object> row : ranking()) {
                if (id.equals(row.get("id"))) target = row;
            }
            if (target == null) return refuse("排行已更新，请刷新");
            if (Store.same(target.get("user_id"), userId(user))) return refuse("不能膜拜自己");
            for (Map<String, Object> row : store.where("study_worships", "rank_info_id", id)) {
                if (Store.same(row.get("user_id"), userId(user))) return refuse("本周已经膜拜过了");
            }
            store.table("study_worships").add(obj("rank_info_id", id, "user_id", userId(user), "at", now()));
            return ok("top", worships(id));
        });

        // 设置题目难度标记 (in an exam)
        route(server, "GET", "api/v1/Question/setdifficult", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> q = data.question(request.param("question_id", ""));
            if (q == null) return refuse("题目不存在");
            int level = request.intParam("setdifficult", 0);
            if (level < 0 || level > 5) return refuse("难度无效");
            String index = request.param("question_index", "0");
            store.table("study_difficulty").removeIf(row -> Store.same(row.get("user_id"), userId(user))
                    && Store.same(row.get("question_id"), q.get("question_id")) && Store.same(row.get("question_index"), index));
            store.table("study_difficulty").add(obj("user_id", userId(user), "question_id", text(q.get("question_id")),
                    "question_index", integer(index), "difficult", level));
            return ok();
        });
    }

    /** A practice or course question for the user; an exam's own question only through a released attempt. */
    private Map<String, Object> practiceView(Map<String, Object> user, Map<String, Object> q) {
        if (StudyData.examOnly(q)) {
            Object[] found = data.releasedAttempt(user, q);
            if (found == null) return refuse("题目不存在");
            @SuppressWarnings("unchecked")
            Map<String, Object> exam = (Map<String, Object>) found[0];
            @SuppressWarnings("unchecked")
            Map<String, Object> attempt = (Map<String, Object>) found[1];
            return data.examView(user, exam, attempt, q);
        }
        Map<String, Object> answer = data.answer(user, q.get("question_id"));
        List<String> answers = answer == null ? null : strings(answer.get("answers"));
        boolean analysis = data.paid(user, q.get("question_id")) || (answer != null && number(q.get("price"), 0) == 0);
        return data.view(q, user, answers, answer != null, analysis);
    }

    /** Grades one question's answers (kept over earlier ones where a part is left blank) and keeps the result. */
    private void grade(Map<String, Object> user, Map<String, Object> q, List<Map<String, Object>> subAnswers,
                       List<Map<String, Object>> awards, Map<String, Object> settings) {
        Map<String, Object> row = data.answer(user, q.get("question_id"));
        if (row != null && number(row.get("is_right"), 0) == 1) return;
        List<String> given = StudyData.given(q, subAnswers);
        if (row != null) {
            List<String> before = strings(row.get("answers"));
            for (int i = 0; i < given.size(); i++) {
                if (given.get(i) == null && i < before.size()) given.set(i, before.get(i));
            }
        }
        boolean right = StudyData.allRight(q, given);
        if (row == null) {
            row = obj("user_id", userId(user), "question_id", text(q.get("question_id")), "first_at", now());
            store.table("study_answers").add(row);
            StudyData.add(user, "question_answed", 1);
        }
        row.put("answers", given);
        row.put("is_right", right ? 1 : 0);
        row.put("submitted_at", now());
        long proton = number(settings.get("first_right_proton"), 0);
        if (right && proton > 0 && number(row.get("rewarded"), 0) == 0) {
            row.put("rewarded", 1);
            StudyData.add(user, "proton", proton);
            awards.add(UserRoutes.award(integer(q.get("question_id")), "答对题目", proton));
        }
        boolean inCourse = number(q.get("course_id"), 0) != 0;
        if (!right) data.addWrong(user, q, inCourse ? 2 : 0, null);
        Map<String, Object> course = inCourse ? data.course(q.get("course_id")) : null;
        if (course != null && data.finishIfDone(user, course) != null) {
            long finishProton = number(settings.get("course_finish_proton"), 0);
            if (finishProton > 0) {
                StudyData.add(user, "proton", finishProton);
                awards.add(UserRoutes.award(integer(course.get("id")), "学完知识点「" + text(course.get("text")) + "」", finishProton));
            }
        }
    }

    private Object addWrong(Request request, String note) {
        Map<String, Object> user = store.user(request);
        if (user == null) return notLogin();
        Map<String, Object> q = data.question(request.param("question_id", ""));
        if (q == null) return refuse("题目不存在");
        int type = StudyData.examOnly(q) ? 1 : number(q.get("course_id"), 0) != 0 ? 2 : 0;
        if (!data.addWrong(user, q, type, note)) return refuse("错题本已满，请先整理错题本");
        return ok();
    }

    private void like(StubServer server, String path, String kind) {
        route(server, "GET", path, request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> q = data.question(request.param("question_id", ""));
            if (q == null) return refuse("题目不存在");
            int value = request.intParam(kind, -1);
            if (value != 0 && value != 1) return refuse("参数错误");
            data.like(user, q.get("question_id")).put(kind, value);
            int[] counts = data.likes(q.get("question_id"), user);
            return ok(kind, counts["top".equals(kind) ? 0 : "interesting".equals(kind) ? 1 : 2]);
        });
    }

    private Map<String, Object> item(Map<String, Object> row) {
        Map<String, Object> q = data.question(row.get("question_id"));
        String head = q == null ? "" : text(q.get("html_head")).replaceAll("<[^>]*>", "").trim();
        return obj("question_id", text(row.get("question_id")), "create_at", number(row.get("create_at"), 0),
                "type", integer(row.get("type")), "text", head, "note", text(row.get("note")), "online", q == null ? 0 : 1);
    }

    /** Everyone's first answers since this Monday 0:00: {id, user_id, brush_num, rate}, most first. */
    private List<Map<String, Object>> ranking() {
        ZonedDateTime monday = Accounts.time(store, now()).toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .atStartOfDay(Accounts.zone(store));
        long since = monday.toEpochSecond();
        Map<String, int[]> counts = new LinkedHashMap<>();
        for (Map<String, Object> row : store.table("study_answers")) {
            if (number(row.get("first_at"), 0) < since) continue;
            int[] count = counts.computeIfAbsent(text(row.get("user_id")), k -> new int[2]);
            count[0]++;
            count[1] += integer(row.get("is_right"));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        counts.forEach((user, count) -> out.add(obj("id", user + "-" + since, "user_id", user, "brush_num", count[0],
                "right", count[1], "rate", (count[1] * 100 / count[0]) + "%")));
        out.sort(Comparator.comparingInt((Map<String, Object> row) -> (Integer) row.get("brush_num"))
                .thenComparingInt(row -> (Integer) row.get("right")).reversed());
        return out;
    }

    private int worships(Object rankInfoId) {
        return store.where("study_worships", "rank_info_id", rankInfoId).size();
    }

    private static boolean inExam(Map<String, Object> exam, Map<String, Object> q) {
        for (Map<String, Object> item : rows(exam.get("questions"))) {
            if (Store.same(item.get("question_id"), q.get("question_id"))) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static List<String> strings(Object value) {
        List<String> out = new ArrayList<>();
        if (value instanceof List) {
            for (Object item : (List<Object>) value) out.add(item == null ? null : text(item));
        }
        return out;
    }
}
