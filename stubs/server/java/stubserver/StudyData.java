// Part of the stand-in for the app's server: the study side's data (knowledge tree, courses, questions and their
// grading, exams, materials) over the shared Store, used by StudyRoutes, QuestionRoutes, ExamRoutes and DownloadRoutes.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Accounts.number;
import static stubserver.Accounts.text;

/**
 * Seed files: study_skills (chapters, parent_id 0, and their sections), study_skill_locks (a chapter that needs an
 * achievement), study_courses (the knowledge points of a section, each with its video), study_questions (each with
 * its sub-questions and their stored correct answers), study_exams, study_materials, study_board; what users did is
 * kept in study_course_stats, study_answers, study_paid, study_wrong_questions, study_exam_attempts,
 * study_material_buys, study_targets. Times are epoch seconds; a seed may write "now-3d", "now+2h", "now-15d+900s".
 */
final class StudyData {
    /** Sub-question types: single choice, multiple choice, a computed value, a proof (nothing to answer). */
    static final int SINGLE = 1, MULTIPLE = 2, VALUE = 3, PROOF = 4;
    /** A video counts as watched from 90 percent on, as the player reports it. */
    static final int WATCHED = 90;
    private static final Pattern RELATIVE = Pattern.compile("([+-])(\\d+)([smhd])");

    final Store store;

    StudyData(Store store) {
        this.store = store;
        String[] times = {"created_at", "finished_at", "first_at", "submitted_at", "create_at", "online_at", "offline_at",
                "release_at", "start_at", "end_at", "date"};
        for (String table : new String[]{"study_questions", "study_course_stats", "study_video_replies", "study_answers",
                "study_wrong_questions", "study_exams", "study_exam_attempts", "study_materials"}) {
            for (Map<String, Object> row : store.table(table)) {
                for (String column : times) {
                    if (row.get(column) instanceof String) row.put(column, when((String) row.get(column)));
                }
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** "now", "now-3d", "now-15d+900s" or plain seconds. */
    static long when(String text) {
        if (!text.startsWith("now")) return number(text, 0);
        long at = now();
        Matcher m = RELATIVE.matcher(text.substring(3));
        while (m.find()) {
            long amount = Long.parseLong(m.group(2)) * ("d".equals(m.group(3)) ? 86400 : "h".equals(m.group(3)) ? 3600 : "m".equals(m.group(3)) ? 60 : 1);
            at += "-".equals(m.group(1)) ? -amount : amount;
        }
        return at;
    }

    static Map<String, Object> ok(Object... keyValues) {
        return Accounts.ok(keyValues);
    }

    /** A refusal the app reads through getResult() == -1 (and getCode() != 1) with the message it shows. */
    static Map<String, Object> refuse(String msg) {
        Map<String, Object> out = StubServer.fail(-1, msg);
        out.put("result", -1);
        return out;
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) out.put((String) keyValues[i], keyValues[i + 1]);
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> rows(Object value) {
        return value instanceof List ? (List<Map<String, Object>>) value : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    static int integer(Object value) {
        return (int) number(value, 0);
    }

    /** Absolute address on this server for a root-relative path, from the Host the app used. */
    static String url(Request request, String path) {
        return "http://" + request.headers.getOrDefault("host", "127.0.0.1") + "/" + path;
    }

    // ---- who asks, in which subject, with how many protons ----

    /** The subject the request is in: the account's subject, else the "subject" cookie, else physics. */
    String subject(Request request) {
        Map<String, Object> user = store.user(request);
        String subject = user == null ? null : text(user.get("subject_type"));
        if (subject == null || subject.isEmpty()) subject = request.cookies.get("subject");
        return code(subject);
    }

    /** The app's subject codes (PHY, CHEM, BIO, MATH) for the codes the accounts and the subject list may carry. */
    static String code(String subject) {
        if (subject == null || subject.isEmpty()) return "PHY";
        switch (subject.toLowerCase()) {
            case "wuli": case "phy": return "PHY";
            case "huaxue": case "chem": return "CHEM";
            case "shengwu": case "bio": return "BIO";
            case "shuxue": case "math": return "MATH";
            default: return subject.toUpperCase();
        }
    }

    static String userId(Map<String, Object> user) {
        return user == null ? null : text(user.get("user_id"));
    }

    static long protons(Map<String, Object> user) {
        return number(user.get("proton"), 0);
    }

    /** Takes the protons when the balance holds them; false (and nothing taken) when it does not. */
    static boolean spend(Map<String, Object> user, long protons) {
        if (protons < 0 || protons(user) < protons) return false;
        user.put("proton", protons(user) - protons);
        return true;
    }

    static void add(Map<String, Object> user, String column, long amount) {
        user.put(column, number(user.get(column), 0) + amount);
    }

    /** Role 1 (管理员) and 2 (老师) pass the students' limits. */
    static boolean staff(Map<String, Object> user) {
        long role = number(user.get("role"), 0);
        return role == 1 || role == 2;
    }

    // ---- the knowledge tree ----

    Map<String, Object> skill(Object id) {
        return store.find("study_skills", "id", id);
    }

    /** The chapters of a subject, or the sections of a chapter, in their order. */
    List<Map<String, Object>> children(String subject, Object parentId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : store.where("study_skills", "parent_id", parentId)) {
            if (subject == null || subject.equals(text(row.get("subject")))) out.add(row);
        }
        out.sort(Comparator.comparingLong(row -> number(row.get("sort"), 0)));
        return out;
    }

    /** The knowledge points (courses) of a section, in their order. */
    List<Map<String, Object>> courses(Object sectionId) {
        List<Map<String, Object>> out = new ArrayList<>(store.where("study_courses", "skill_id", sectionId));
        out.sort(Comparator.comparingLong(row -> number(row.get("sort"), 0)));
        return out;
    }

    Map<String, Object> course(Object id) {
        return store.find("study_courses", "id", id);
    }

    /** The chapter (top node) a section or a course lies under. */
    Map<String, Object> chapterOf(Map<String, Object> course) {
        Map<String, Object> section = skill(course.containsKey("skill_id") ? course.get("skill_id") : course.get("parent_id"));
        if (section == null) return null;
        return number(section.get("parent_id"), 0) == 0 ? section : skill(section.get("parent_id"));
    }

    /** The achievement lock of a chapter, or null. */
    Map<String, Object> lockOf(Map<String, Object> chapter) {
        return chapter == null ? null : store.find("study_skill_locks", "skill_id", chapter.get("id"));
    }

    /** Does the user hold the achievement a locked chapter needs (a chapter without a lock is open). */
    boolean chapterOpen(Map<String, Object> user, Map<String, Object> chapter) {
        Map<String, Object> lock = lockOf(chapter);
        if (lock == null) return true;
        if (user == null) return false;
        for (Map<String, Object> achievement : UserRoutes.achievements(store, user, true)) {
            if (Store.same(achievement.get("achievement_id"), lock.get("achievement_id"))) return true;
        }
        return false;
    }

    // ---- a user's progress on a course ----

    /** The user's row of a course (progress, likes, collect, finished_at, unlocked_at), made when asked to. */
    Map<String, Object> stat(Map<String, Object> user, Object courseId, boolean make) {
        for (Map<String, Object> row : store.where("study_course_stats", "user_id", userId(user))) {
            if (Store.same(row.get("course_id"), courseId)) return row;
        }
        if (!make) return null;
        Map<String, Object> row = obj("user_id", userId(user), "course_id", number(courseId, 0), "progress", 0, "top", 0,
                "step", 0, "interesting", 0, "collect", 0, "finished_at", 0, "unlocked_at", 0);
        store.table("study_course_stats").add(row);
        return row;
    }

    /** Course.state: 0 locked, 1 may be learned, 2 finished, 3 unlocked with protons (counts as finished). */
    int state(Map<String, Object> user, Map<String, Object> course) {
        Map<String, Object> stat = user == null ? null : stat(user, course.get("id"), false);
        if (stat != null && number(stat.get("unlocked_at"), 0) > 0) return 3;
        if (stat != null && number(stat.get("finished_at"), 0) > 0) return 2;
        List<Map<String, Object>> list = courses(course.get("skill_id"));
        int index = list.indexOf(course);
        if (number(course.get("type"), 1) == 2) {
            // 里程碑: lit once every other point of its section is done
            for (Map<String, Object> other : list) {
                if (other != course && number(other.get("type"), 1) != 2 && state(user, other) < 2) return 0;
            }
            return 2;
        }
        if (index <= 0) return 1;
        if (stat != null && number(stat.get("progress"), 0) > 0) return 1;
        return state(user, list.get(index - 1)) >= 2 ? 1 : 0;
    }

    /** The questions of a course's exercise, or of a section's practice (its own and its courses'). */
    List<Map<String, Object>> questionsOf(Object origin) {
        List<Map<String, Object>> out = new ArrayList<>();
        boolean isCourse = course(origin) != null;
        for (Map<String, Object> q : store.table("study_questions")) {
            if (isCourse ? Store.same(q.get("course_id"), origin) : Store.same(q.get("skill_id"), origin)) out.add(q);
        }
        return out;
    }

    Map<String, Object> question(Object id) {
        return store.find("study_questions", "question_id", id);
    }

    /** [questions, finished] of a course's exercise for the user: finished ones were answered right. */
    int[] exerciseCount(Map<String, Object> user, Map<String, Object> course) {
        List<Map<String, Object>> list = questionsOf(course.get("id"));
        int done = 0;
        for (Map<String, Object> q : list) {
            Map<String, Object> answer = user == null ? null : answer(user, q.get("question_id"));
            if (answer != null && number(answer.get("is_right"), 0) == 1) done++;
        }
        return new int[]{list.size(), done};
    }

    /**
     * Marks the course finished (过关) when its video is watched and its exercise answered right; then lights the chapter's
     * achievement when all its points are done. Answers the finished course, or null.
     */
    Map<String, Object> finishIfDone(Map<String, Object> user, Map<String, Object> course) {
        Map<String, Object> stat = stat(user, course.get("id"), true);
        int[] count = exerciseCount(user, course);
        if (number(stat.get("finished_at"), 0) > 0 || number(stat.get("unlocked_at"), 0) > 0
                || number(stat.get("progress"), 0) < WATCHED || count[1] < count[0]) {
            return null;
        }
        stat.put("finished_at", now());
        add(user, "skill_count", 1);
        lightChapter(user, course);
        return course;
    }

    /** Gives the chapter's achievement (牛顿, 法拉第...) once every knowledge point of it is finished or unlocked. */
    void lightChapter(Map<String, Object> user, Map<String, Object> course) {
        Map<String, Object> chapter = chapterOf(course);
        if (chapter != null && chapter.get("achievement_id") != null && chapterDone(user, chapter)) {
            boolean held = false;
            for (Map<String, Object> row : store.where("user_achievements", "user_id", userId(user))) {
                held |= Store.same(row.get("achievement_id"), chapter.get("achievement_id"));
            }
            if (!held) {
                store.table("user_achievements").add(obj("user_id", userId(user), "achievement_id",
                        text(chapter.get("achievement_id")), "done_at", now()));
            }
        }
    }

    private boolean chapterDone(Map<String, Object> user, Map<String, Object> chapter) {
        for (Map<String, Object> section : children(null, chapter.get("id"))) {
            for (Map<String, Object> course : courses(section.get("id"))) {
                if (number(course.get("type"), 1) != 2 && state(user, course) < 2) return false;
            }
        }
        return true;
    }

    /** The ids of the user's courses that may now be learned and were not finished: what opened after a change. */
    List<Integer> learnable(Map<String, Object> user, Map<String, Object> course) {
        List<Integer> out = new ArrayList<>();
        for (Map<String, Object> other : courses(course.get("skill_id"))) {
            if (state(user, other) == 1) out.add(integer(other.get("id")));
        }
        return out;
    }

    // ---- answers and their grading ----

    /** The user's answer row of a question (answers per sub-question, is_right, first_at), or null. */
    Map<String, Object> answer(Map<String, Object> user, Object questionId) {
        for (Map<String, Object> row : store.where("study_answers", "user_id", userId(user))) {
            if (Store.same(row.get("question_id"), questionId)) return row;
        }
        return null;
    }

    boolean paid(Map<String, Object> user, Object questionId) {
        for (Map<String, Object> row : store.where("study_paid", "user_id", userId(user))) {
            if (Store.same(row.get("question_id"), questionId)) return true;
        }
        return false;
    }

    /** A choice as the option bit mask the app sends: the mask itself ("5") or option letters ("AC"). */
    static int mask(String answer) {
        String text = answer.trim();
        if (text.matches("^\\d+$")) return Integer.parseInt(text);
        int mask = 0;
        for (char c : text.toUpperCase().toCharArray()) {
            if (c >= 'A' && c <= 'Z') mask |= 1 << (c - 'A');
        }
        return mask;
    }

    /** Is one sub-question's answer right: choices as masks, values as numbers within 1% (or as the same text). */
    static boolean right(Map<String, Object> sub, String given) {
        if (given == null || given.trim().isEmpty()) return false;
        String correct = text(sub.get("answer"));
        int type = integer(sub.get("type"));
        if (type == SINGLE || type == MULTIPLE) return mask(given) != 0 && mask(given) == mask(correct);
        try {
            double want = Double.parseDouble(correct);
            double got = Double.parseDouble(given.trim());
            return Math.abs(got - want) <= Math.max(Math.abs(want) * 0.01, 1e-9);
        } catch (NumberFormatException e) {
            return correct.trim().equalsIgnoreCase(given.trim());
        }
    }

    /** Each sub-question's answer of the list (null where none), read from the app's {id, answer} entries. */
    static List<String> given(Map<String, Object> question, List<Map<String, Object>> subAnswers) {
        List<String> out = new ArrayList<>();
        int count = rows(question.get("subs")).size();
        for (int i = 0; i < count; i++) out.add(null);
        for (Map<String, Object> entry : subAnswers) {
            int index = integer(entry.get("id"));
            Object value = entry.get("answer");
            if (index >= 0 && index < count && value != null && !text(value).isEmpty()) out.set(index, text(value));
        }
        return out;
    }

    /** A question is right when every sub-question that takes an answer is right. */
    static boolean allRight(Map<String, Object> question, List<String> answers) {
        List<Map<String, Object>> subs = rows(question.get("subs"));
        boolean any = false;
        for (int i = 0; i < subs.size(); i++) {
            if (integer(subs.get(i).get("type")) == PROOF) continue;
            any = true;
            if (!right(subs.get(i), i < answers.size() ? answers.get(i) : null)) return false;
        }
        return any;
    }

    /**
     * The question as the app reads it (QuestionResponse). answers: the user's answers (null when none);
     * reveal: whether the correct answers and is_right may be shown; analysis: whether the analysis is theirs.
     */
    Map<String, Object> view(Map<String, Object> q, Map<String, Object> user, List<String> answers, boolean reveal, boolean analysis) {
        Map<String, Object> out = ok();
        String id = text(q.get("question_id"));
        out.put("question_id", id);
        out.put("subject", q.get("subject"));
        out.put("difficult", q.get("difficult"));
        out.put("attributes", q.get("attributes"));
        out.put("module", q.get("module"));
        out.put("html_head", q.get("html_head"));
        out.put("html_parameters", "");
        List<Map<String, Object>> subs = rows(q.get("subs"));
        List<Map<String, Object>> html = new ArrayList<>();
        int[] types = new int[subs.size()];
        List<String> correct = new ArrayList<>();
        List<Map<String, Object>> userAnswers = new ArrayList<>();
        for (int i = 0; i < subs.size(); i++) {
            Map<String, Object> sub = subs.get(i);
            types[i] = integer(sub.get("type"));
            html.add(obj("sub", sub.get("sub"), "result_name", sub.get("result_name"), "result_unit", sub.get("result_unit"),
                    "options", sub.get("options")));
            correct.add(types[i] == PROOF ? "" : text(sub.get("answer")));
            String given = answers == null || i >= answers.size() ? null : answers.get(i);
            userAnswers.add(obj("question_id", number(id, 0), "question_index", i, "answer", given == null ? "" : given,
                    "answered", given == null ? 0 : 1, "difficult", 0, "img_answer", new ArrayList<>(),
                    "is_right", reveal && given != null && right(sub, given) ? 1 : 0));
        }
        out.put("html_subquestion", html);
        out.put("question_type", types);
        out.put("predifficult", new int[subs.size()]);
        out.put("right_answer", reveal ? correct : new ArrayList<>());
        out.put("user_answer", answers == null ? new ArrayList<>() : userAnswers);
        out.put("submitted", answers != null);
        out.put("is_right", reveal && answers != null && allRight(q, answers) ? 1 : 0);
        out.put("skipped", 0);
        boolean has = q.get("analysis") != null;
        out.put("hasAnalysis", has);
        out.put("price", number(q.get("price"), 0));
        out.put("paid_result", analysis ? 1 : 0);
        out.put("html_analysis", has && analysis ? q.get("analysis") : null);
        int[] counts = likes(q.get("question_id"), user);
        out.put("top", counts[0]);
        out.put("interesting", counts[1]);
        out.put("step", counts[2]);
        out.put("self_top", counts[3]);
        out.put("self_interesting", counts[4]);
        out.put("self_step", counts[5]);
        out.put("total_mark", 0);
        return out;
    }

    /** [top, interesting, step] of a question over all users, then the user's own three. */
    int[] likes(Object questionId, Map<String, Object> user) {
        int[] out = new int[6];
        for (Map<String, Object> row : store.where("study_question_likes", "question_id", questionId)) {
            boolean mine = user != null && Store.same(row.get("user_id"), userId(user));
            String[] kinds = {"top", "interesting", "step"};
            for (int k = 0; k < 3; k++) {
                if (number(row.get(kinds[k]), 0) == 1) {
                    out[k]++;
                    if (mine) out[k + 3] = 1;
                }
            }
        }
        return out;
    }

    /** The user's row of likes on a question, made when missing. */
    Map<String, Object> like(Map<String, Object> user, Object questionId) {
        for (Map<String, Object> row : store.where("study_question_likes", "question_id", questionId)) {
            if (Store.same(row.get("user_id"), userId(user))) return row;
        }
        Map<String, Object> row = obj("user_id", userId(user), "question_id", text(questionId), "top", 0, "interesting", 0, "step", 0);
        store.table("study_question_likes").add(row);
        return row;
    }

    /** Puts a question into the user's mistakes book (type 0 刷题, 1 考试, 2 知识点); false when the book is full. */
    boolean addWrong(Map<String, Object> user, Map<String, Object> q, int type, String note) {
        for (Map<String, Object> row : store.where("study_wrong_questions", "user_id", userId(user))) {
            if (Store.same(row.get("question_id"), q.get("question_id"))) {
                if (note != null) row.put("note", note);
                return true;
            }
        }
        if (store.where("study_wrong_questions", "user_id", userId(user)).size() >= wrongQuota()) return false;
        store.table("study_wrong_questions").add(obj("user_id", userId(user), "question_id", text(q.get("question_id")),
                "type", type, "note", note == null ? "" : note, "create_at", now()));
        return true;
    }

    long wrongQuota() {
        return number(store.object("study").get("wrong_quota"), 200);
    }

    // ---- exams: a user's attempts, their grading against the clock ----

    Map<String, Object> exam(Object id) {
        return store.find("study_exams", "id", id);
    }

    /** The user's latest attempt at the exam, or null; a running attempt past its time is closed and graded first. */
    Map<String, Object> attempt(Map<String, Object> user, Map<String, Object> exam) {
        Map<String, Object> latest = null;
        for (Map<String, Object> row : store.where("study_exam_attempts", "user_id", userId(user))) {
            if (Store.same(row.get("exam_id"), exam.get("id")) && (latest == null || number(row.get("attempt"), 0) > number(latest.get("attempt"), 0))) {
                latest = row;
            }
        }
        if (latest != null && number(latest.get("end_at"), 0) == 0 && now() > deadline(exam, latest)) {
            grade(exam, latest, number(latest.get("start_at"), 0) + number(exam.get("exam_time"), 0));
        }
        return latest;
    }

    /** The last moment answers of a running attempt are taken: its start + the exam time + a short grace. */
    long deadline(Map<String, Object> exam, Map<String, Object> attempt) {
        return number(attempt.get("start_at"), 0) + number(exam.get("exam_time"), 0)
                + number(store.object("study").get("exam_grace_seconds"), 60);
    }

    /** The answers of an attempt to one question, by sub-question index (null where none). */
    List<String> examAnswers(Map<String, Object> attempt, Map<String, Object> q) {
        Map<String, Object> byIndex = map(map(attempt.get("answers")).get(text(q.get("question_id"))));
        if (byIndex.isEmpty()) return null;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows(q.get("subs")).size(); i++) {
            Object value = byIndex.get(String.valueOf(i));
            out.add(value == null || text(value).isEmpty() ? null : text(value));
        }
        return out;
    }

    /** Closes an attempt: each question earns its mark in proportion to its right sub-questions. */
    void grade(Map<String, Object> exam, Map<String, Object> attempt, long endAt) {
        Map<String, Object> marks = new LinkedHashMap<>();
        long total = 0;
        for (Map<String, Object> item : rows(exam.get("questions"))) {
            Map<String, Object> q = question(item.get("question_id"));
            List<String> answers = q == null ? null : examAnswers(attempt, q);
            long mark = 0;
            if (answers != null) {
                List<Map<String, Object>> subs = rows(q.get("subs"));
                int answerable = 0, right = 0;
                for (int i = 0; i < subs.size(); i++) {
                    if (integer(subs.get(i).get("type")) == PROOF) continue;
                    answerable++;
                    if (right(subs.get(i), answers.get(i))) right++;
                }
                mark = answerable == 0 ? 0 : number(item.get("mark"), 0) * right / answerable;
            }
            marks.put(text(item.get("question_id")), mark);
            total += mark;
        }
        attempt.put("marks", marks);
        attempt.put("mark", total);
        attempt.put("end_at", Math.max(endAt, number(attempt.get("start_at"), 0)));
    }

    /** Answers, right answers and analyses of an exam are open once the attempt is over and the exam released them. */
    static boolean released(Map<String, Object> exam, Map<String, Object> attempt) {
        return attempt != null && number(attempt.get("end_at"), 0) > 0 && now() >= number(exam.get("release_at"), 0);
    }

    /** An exam question as the app reads it: the attempt's answers, and the key only once released. */
    Map<String, Object> examView(Map<String, Object> user, Map<String, Object> exam, Map<String, Object> attempt, Map<String, Object> q) {
        boolean open = released(exam, attempt);
        List<String> given = attempt == null ? null : examAnswers(attempt, q);
        Map<String, Object> out = view(q, user, given, open, open);
        // once handed in the marks are known (the info screen shows them): right or wrong shows before the key is released
        if (!open && given != null && number(attempt.get("end_at"), 0) > 0) out.put("is_right", allRight(q, given) ? 1 : 0);
        for (Map<String, Object> item : rows(exam.get("questions"))) {
            if (Store.same(item.get("question_id"), q.get("question_id"))) out.put("total_mark", number(item.get("mark"), 0));
        }
        return out;
    }

    /** Is the question one of an exam's only (not in the practice or a course). */
    static boolean examOnly(Map<String, Object> q) {
        return number(q.get("skill_id"), 0) == 0 && number(q.get("course_id"), 0) == 0;
    }

    /** For an exam-only question outside its exam: {exam, attempt} of the user's released attempt holding it, or null. */
    Object[] releasedAttempt(Map<String, Object> user, Map<String, Object> q) {
        for (Map<String, Object> exam : store.table("study_exams")) {
            for (Map<String, Object> item : rows(exam.get("questions"))) {
                if (!Store.same(item.get("question_id"), q.get("question_id"))) continue;
                Map<String, Object> attempt = attempt(user, exam);
                if (released(exam, attempt) && examAnswers(attempt, q) != null) return new Object[]{exam, attempt};
            }
        }
        return null;
    }
}
