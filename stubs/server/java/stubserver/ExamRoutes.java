// Part of the stand-in for the app's server: online exams (在线测试): the list, an exam's rules and the user's
// attempt, starting inside the exam's window and attempt limit, answers saved while the time runs, grading on
// submission (or when the time is up), and the results with the ranking once the exam is over.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Accounts.notLogin;
import static stubserver.Accounts.number;
import static stubserver.Accounts.route;
import static stubserver.Accounts.text;
import static stubserver.StudyData.integer;
import static stubserver.StudyData.map;
import static stubserver.StudyData.now;
import static stubserver.StudyData.obj;
import static stubserver.StudyData.ok;
import static stubserver.StudyData.refuse;
import static stubserver.StudyData.rows;
import static stubserver.StudyData.userId;

/** ExamApi. */
final class ExamRoutes implements StubServer.Routes {
    private Store store;
    private StudyData data;
    private LiveData live;

    @Override
    public void register(StubServer server) {
        store = server.store;
        data = new StudyData(store);
        live = new LiveData(store);
        Map<String, Object> settings = store.object("study");

        // 考试列表: the subject's exams of a kind ("" all), newest first, with the user's attempt
        route(server, "GET", "api/v1/Exam/getPages", request -> {
            Map<String, Object> user = store.user(request);
            String subject = data.subject(request);
            String type = request.param("exam_type", "");
            List<Map<String, Object>> picked = new ArrayList<>();
            for (Map<String, Object> exam : store.table("study_exams")) {
                if (subject.equals(text(exam.get("subject"))) && (type.isEmpty() || Store.same(exam.get("exam_type"), type))) picked.add(exam);
            }
            picked.sort(Comparator.comparingLong((Map<String, Object> exam) -> number(exam.get("online_at"), 0)).reversed());
            int size = integer(settings.getOrDefault("page_size", 10));
            int pages = Math.max(1, (picked.size() + size - 1) / size);
            int page = Math.min(Math.max(1, request.intParam("current_page", 1)), pages);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map<String, Object> exam : picked.subList((page - 1) * size, Math.min(page * size, picked.size()))) {
                Map<String, Object> attempt = user == null ? null : data.attempt(user, exam);
                items.add(obj("id", integer(exam.get("id")), "title", exam.get("title"), "brief", exam.get("brief"),
                        "exam_time", integer(exam.get("exam_time")), "exam_type", integer(exam.get("exam_type")),
                        "start_at", attempt == null ? 0 : number(attempt.get("start_at"), 0),
                        "end_at", attempt == null ? 0 : number(attempt.get("end_at"), 0),
                        "release_at", number(exam.get("release_at"), 0), "answer_num", attempts(user, exam),
                        "answer_limit", integer(exam.get("answer_limit")), "online_at", number(exam.get("online_at"), 0),
                        "offline_at", number(exam.get("offline_at"), 0)));
            }
            return ok("items", items, "current", page, "total_pages", pages, "before", Math.max(1, page - 1),
                    "next", Math.min(pages, page + 1), "last", pages, "current_time", now());
        });

        // 考试信息: the rules, the window and the user's attempt (start_at/end_at/mark 0 while there is none)
        route(server, "GET", "api/v1/Exam/getInfo", request -> {
            Map<String, Object> user = store.user(request);
            Map<String, Object> exam = data.exam(request.param("exam_id", ""));
            if (exam == null) return refuse("考试不存在");
            Map<String, Object> attempt = user == null ? null : data.attempt(user, exam);
            long mark = attempt == null ? 0 : number(attempt.get("mark"), 0);
            boolean ended = attempt != null && number(attempt.get("end_at"), 0) > 0;
            return ok("exam_id", integer(exam.get("id")), "title", exam.get("title"), "brief", exam.get("brief"),
                    "content", exam.get("content"), "forecast", ended ? forecast(exam, mark) : "",
                    "exam_time", integer(exam.get("exam_time")), "class_id", integer(exam.get("class_id")),
                    "start_at", attempt == null ? 0 : number(attempt.get("start_at"), 0),
                    "end_at", attempt == null ? 0 : number(attempt.get("end_at"), 0),
                    "release_at", number(exam.get("release_at"), 0), "submitted", ended,
                    "can_start", user != null && mayTake(user, exam), "answer_num", attempts(user, exam),
                    "mark", ended ? mark : 0, "current_time", now(), "answer_limit", integer(exam.get("answer_limit")),
                    "online_at", number(exam.get("online_at"), 0), "offline_at", number(exam.get("offline_at"), 0),
                    "is_answer_pic", integer(exam.get("is_answer_pic")));
        });

        // 开始考试: not before the window opens, not past the attempt limit; a new attempt clears the last one's answers
        route(server, "GET", "api/v1/Exam/start", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> exam = data.exam(request.param("exam_id", ""));
            if (exam == null) return refuse("考试不存在");
            if (!mayTake(user, exam)) return refuse("该测试仅限报名对应直播课的同学参加");
            boolean staff = StudyData.staff(user);
            if (!staff && now() < number(exam.get("online_at"), 0)) return refuse("考试尚未开始");
            Map<String, Object> attempt = data.attempt(user, exam);
            if (attempt != null && number(attempt.get("end_at"), 0) == 0) return ok("start_at", number(attempt.get("start_at"), 0));
            if (!staff && attempts(user, exam) >= number(exam.get("answer_limit"), 1)) return refuse("考试次数已用完");
            Map<String, Object> next = obj("exam_id", integer(exam.get("id")), "user_id", userId(user),
                    "attempt", attempt == null ? 1 : number(attempt.get("attempt"), 0) + 1, "start_at", now(), "end_at", 0,
                    "mark", 0, "answers", new LinkedHashMap<>(), "marks", new LinkedHashMap<>());
            store.table("study_exam_attempts").add(next);
            return ok("start_at", now());
        });

        // 考试题目: the question ids of the exam with their numbers in the paper (question_mark: the exam screen titles them 第N题); is_right once the answers are released
        route(server, "GET", "api/v1/Exam/getList", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> exam = data.exam(request.param("exam_id", ""));
            if (exam == null) return refuse("考试不存在");
            Map<String, Object> attempt = data.attempt(user, exam);
            if (attempt == null) return refuse("请先开始考试");
            boolean open = StudyData.released(exam, attempt);
            List<Integer> ids = new ArrayList<>();
            List<Map<String, Object>> marks = new ArrayList<>();
            long total = 0;
            for (Map<String, Object> item : rows(exam.get("questions"))) {
                Map<String, Object> q = data.question(item.get("question_id"));
                ids.add(integer(item.get("question_id")));
                total += number(item.get("mark"), 0);
                List<String> answers = q == null ? null : data.examAnswers(attempt, q);
                marks.add(obj("question_id", text(item.get("question_id")), "question_mark", marks.size() + 1,
                        "is_right", open && answers != null && StudyData.allRight(q, answers) ? 1 : 0));
            }
            boolean ended = number(attempt.get("end_at"), 0) > 0;
            return ok("exam_id", integer(exam.get("id")), "title", exam.get("title"), "brief", exam.get("brief"),
                    "content", exam.get("content"), "exam_time", number(exam.get("exam_time"), 0),
                    "online_at", number(exam.get("online_at"), 0), "offline_at", number(exam.get("offline_at"), 0),
                    "start_at", number(attempt.get("start_at"), 0), "end_at", number(attempt.get("end_at"), 0),
                    "release_at", number(exam.get("release_at"), 0), "current_time", now(), "submitted", ended,
                    "mark", ended ? number(attempt.get("mark"), 0) : 0, "total_mark", total, "ids", ids, "questions_mark", marks,
                    "forecast", ended ? forecast(exam, number(attempt.get("mark"), 0)) : "");
        });

        // 保存答案 of one sub-question, only while the attempt runs
        route(server, "POST", "api/v1/Exam/answer", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> exam = data.exam(request.param("exam_id", ""));
            if (exam == null) return refuse("考试不存在");
            Map<String, Object> attempt = data.attempt(user, exam);
            if (attempt == null) return refuse("请先开始考试");
            if (number(attempt.get("end_at"), 0) > 0) return refuse("考试已结束，答案未保存");
            Map<String, Object> q = data.question(request.param("id", ""));
            if (q == null || !inExam(exam, q)) return refuse("题目不存在");
            int sub = request.intParam("sub_id", -1);
            if (sub < 0 || sub >= rows(q.get("subs")).size()) return refuse("小题不存在");
            String answer = request.param("answer", "");
            Map<String, Object> answers = map(attempt.get("answers"));
            attempt.put("answers", answers);
            Map<String, Object> byIndex = map(answers.get(text(q.get("question_id"))));
            answers.put(text(q.get("question_id")), byIndex);
            if (answer.isEmpty() || "0".equals(answer) && integer(rows(q.get("subs")).get(sub).get("type")) != StudyData.VALUE) {
                byIndex.remove(String.valueOf(sub));
            } else {
                byIndex.put(String.valueOf(sub), answer);
            }
            return ok();
        });

        // 交卷: graded now; the first finished attempt earns protons
        route(server, "POST", "api/v1/Exam/submit", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> exam = data.exam(request.param("exam_id", ""));
            if (exam == null) return refuse("考试不存在");
            Map<String, Object> attempt = data.attempt(user, exam);
            if (attempt == null) return refuse("请先开始考试");
            List<Map<String, Object>> awards = new ArrayList<>();
            if (number(attempt.get("end_at"), 0) > 0) {
                // the time ran out before the app sent it: already graded, answers as they stood
                return ok("awards", awards, "mark", number(attempt.get("mark"), 0));
            }
            data.grade(exam, attempt, now());
            long proton = number(settings.get("exam_first_proton"), 0);
            if (proton > 0 && number(attempt.get("attempt"), 0) == 1) {
                StudyData.add(user, "proton", proton);
                awards.add(UserRoutes.award(integer(exam.get("id")), "完成考试「" + text(exam.get("title")) + "」", proton));
            }
            for (Map<String, Object> item : rows(exam.get("questions"))) {
                Map<String, Object> q = data.question(item.get("question_id"));
                List<String> answers = q == null ? null : data.examAnswers(attempt, q);
                if (answers != null && !StudyData.allRight(q, answers)) data.addWrong(user, q, 1, null);
            }
            return ok("awards", awards, "mark", number(attempt.get("mark"), 0));
        });

        // 成绩与排名: among everyone's last attempt started inside the window
        StubServer.Handler statistic = request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> exam = data.exam(request.param("exam_id", ""));
            if (exam == null) return refuse("考试不存在");
            Map<String, Object> mine = data.attempt(user, exam);
            if (mine == null || number(mine.get("end_at"), 0) == 0) return refuse("还没有考试成绩");
            long online = number(exam.get("online_at"), 0), offline = number(exam.get("offline_at"), 0);
            Map<String, Map<String, Object>> last = new LinkedHashMap<>();
            for (Map<String, Object> row : store.where("study_exam_attempts", "exam_id", exam.get("id"))) {
                long start = number(row.get("start_at"), 0);
                if (number(row.get("end_at"), 0) == 0 || start <= online || start >= offline) continue;
                Map<String, Object> before = last.get(text(row.get("user_id")));
                if (before == null || number(row.get("attempt"), 0) > number(before.get("attempt"), 0)) last.put(text(row.get("user_id")), row);
            }
            long self = number(mine.get("mark"), 0);
            int lower = 0, higher = 0;
            for (Map<String, Object> row : last.values()) {
                if (Store.same(row.get("user_id"), userId(user))) continue;
                if (number(row.get("mark"), 0) < self) lower++;
                if (number(row.get("mark"), 0) > self) higher++;
            }
            int others = last.size() - (last.containsKey(userId(user)) ? 1 : 0);
            List<Map<String, Object>> bands = rows(exam.get("forecasts"));
            List<Map<String, Object>> forecasts = new ArrayList<>();
            for (int i = 0; i < bands.size(); i++) {
                long from = number(bands.get(i).get("mark"), 0);
                long to = i + 1 < bands.size() ? number(bands.get(i + 1).get("mark"), 0) : Long.MAX_VALUE;
                int count = 0;
                for (Map<String, Object> row : last.values()) {
                    long mark = number(row.get("mark"), 0);
                    if (mark >= from && mark < to) count++;
                }
                forecasts.add(obj("exam_id", integer(exam.get("id")), "mark", from, "forecast", bands.get(i).get("forecast"),
                        "earth_story", "", "user_count", count));
            }
            List<Long> selfMarks = new ArrayList<>();
            List<Map<String, Object>> stats = new ArrayList<>();
            for (Map<String, Object> item : rows(exam.get("questions"))) {
                String id = text(item.get("question_id"));
                selfMarks.add(number(map(mine.get("marks")).get(id), 0));
                double sum = 0;
                for (Map<String, Object> row : last.values()) sum += number(map(row.get("marks")).get(id), 0);
                stats.add(obj("exam_id", integer(exam.get("id")), "question_id", integer(id), "full", integer(item.get("mark")),
                        "average", last.isEmpty() ? 0 : (float) (sum / last.size())));
            }
            return ok("rank", higher + 1, "beat_percent", others == 0 ? 0 : (double) lower / others, "forecasts", forecasts,
                    "biref", exam.get("brief"), "all_given_mark", 1, "self_total", self, "self_marks", selfMarks,
                    "time", Math.max(0, (number(mine.get("end_at"), 0) - number(mine.get("start_at"), 0) + 59) / 60),
                    "statistic", stats, "title", exam.get("title"), "start_at", number(mine.get("start_at"), 0),
                    "offline_at", offline, "online_at", online);
        };
        route(server, "GET", "api/v1/Exam/getStatistic", statistic);
    }

    /** Attempts the user has begun at the exam. */
    private int attempts(Map<String, Object> user, Map<String, Object> exam) {
        if (user == null) return 0;
        int count = 0;
        for (Map<String, Object> row : store.where("study_exam_attempts", "user_id", userId(user))) {
            if (Store.same(row.get("exam_id"), exam.get("id"))) count++;
        }
        return count;
    }

    /** A live class's own test is for its students (a sub-class bought or booked), its teachers and the staff. */
    private boolean mayTake(Map<String, Object> user, Map<String, Object> exam) {
        long classId = number(exam.get("class_id"), 0);
        if (classId == 0 || StudyData.staff(user)) return true;
        Set<String> owned = live.ownedSubclasses(userId(user));
        for (Map<String, Object> sub : store.where("live_subclasses", "class_id", classId)) {
            if (owned.contains(text(sub.get("subclass_id")))) return true;
        }
        return false;
    }

    /** The forecast of the band the mark falls in. */
    private static String forecast(Map<String, Object> exam, long mark) {
        String out = "";
        for (Map<String, Object> band : rows(exam.get("forecasts"))) {
            if (mark >= number(band.get("mark"), 0)) out = text(band.get("forecast"));
        }
        return out;
    }

    private static boolean inExam(Map<String, Object> exam, Map<String, Object> q) {
        for (Map<String, Object> item : rows(exam.get("questions"))) {
            if (Store.same(item.get("question_id"), q.get("question_id"))) return true;
        }
        return false;
    }
}
