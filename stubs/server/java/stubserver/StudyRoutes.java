// Part of the stand-in for the app's server: the knowledge points (skill tree), the learning map and target, the
// proton unlock of a knowledge point, one knowledge course with its video, likes, collect, progress and comments.
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Accounts.notLogin;
import static stubserver.Accounts.number;
import static stubserver.Accounts.route;
import static stubserver.Accounts.text;
import static stubserver.StudyData.integer;
import static stubserver.StudyData.now;
import static stubserver.StudyData.obj;
import static stubserver.StudyData.ok;
import static stubserver.StudyData.refuse;
import static stubserver.StudyData.userId;

/** SkillTreeApi, LearnMapApi, CourseApi (and the video files the course answers point at), ExpressionApi. */
final class StudyRoutes implements StubServer.Routes {
    private static final Map<String, String> SUBJECT_NAMES = Map.of("PHY", "物理", "CHEM", "化学", "BIO", "生物", "MATH", "数学");

    /** The avatar a comment shows when its writer has none of their own. */
    static final String DEFAULT_AVATAR = "https://img-avatar.prod.example/avatar/default.png";
    private Store store;
    private StudyData data;

    @Override
    public void register(StubServer server) {
        store = server.store;
        data = new StudyData(store);
        Map<String, Object> settings = store.object("study");

        // 知识点树: chapters -> sections -> knowledge points, each with [题目总数, 已做, 新题] of the user
        route(server, "GET", "api/v1/SkillTree/get", request -> {
            Map<String, Object> user = store.user(request);
            String subject = data.subject(request);
            List<Map<String, Object>> locks = new ArrayList<>();
            List<Map<String, Object>> chapters = new ArrayList<>();
            int[] total = new int[3];
            for (Map<String, Object> chapter : data.children(subject, 0)) {
                Map<String, Object> lock = data.lockOf(chapter);
                if (lock != null) {
                    locks.add(obj("skill_id", integer(chapter.get("id")), "achievement_id", integer(lock.get("achievement_id")),
                            "description", lock.get("description"), "unLock", false));
                }
                List<Map<String, Object>> sections = new ArrayList<>();
                int[] chapterCount = new int[3];
                for (Map<String, Object> section : data.children(subject, chapter.get("id"))) {
                    List<Map<String, Object>> points = new ArrayList<>();
                    for (Map<String, Object> course : data.courses(section.get("id"))) {
                        int[] count = data.exerciseCount(user, course);
                        points.add(node(course, section.get("id"), new int[]{count[0], count[1], 0}, new ArrayList<>()));
                    }
                    int[] count = questionCount(user, section.get("id"), settings);
                    for (int i = 0; i < 3; i++) chapterCount[i] += count[i];
                    sections.add(node(section, chapter.get("id"), count, points));
                }
                for (int i = 0; i < 3; i++) total[i] += chapterCount[i];
                chapters.add(node(chapter, 0, chapterCount, sections));
            }
            Map<String, Object> root = obj("id", 0, "text", SUBJECT_NAMES.getOrDefault(subject, subject), "parent_id", 0,
                    "questions_count", total, "nodes", chapters);
            return ok("skill_locks", locks, "skill_tree", root);
        });

        // 刷题章节展开: [节id, 题目总数, 已做, 新题] for each section of the chapter
        route(server, "GET", "api/v1/SkillTree/getQuestionsCount", request -> {
            Map<String, Object> user = store.user(request);
            List<int[]> out = new ArrayList<>();
            for (Map<String, Object> section : data.children(null, request.param("parent", "0"))) {
                int[] count = questionCount(user, section.get("id"), settings);
                out.add(new int[]{integer(section.get("id")), count[0], count[1], count[2]});
            }
            return ok("questions_count", out);
        });

        // 一节的知识点与用户的学习状态
        route(server, "GET", "api/v1/Learning/getCoursesInfo", request -> {
            Map<String, Object> user = store.user(request);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> course : data.courses(request.param("parent", "0"))) {
                out.add(courseInfo(user, course));
            }
            return ok("courses", out);
        });

        // 解锁价格: the point's price and the user's balance
        route(server, "GET", "api/v1/Learning/getPrice", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> course = data.course(request.param("skill_id", ""));
            if (course == null) return refuse("知识点不存在");
            return ok("need_proton", number(course.get("price"), 0), "user_proton", StudyData.protons(user));
        });

        // 强制解锁: only a locked point of an open chapter, and only with enough protons, which are taken
        route(server, "POST", "api/v1/Learning/unlock", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> course = data.course(request.param("skill_id", ""));
            if (course == null) return refuse("知识点不存在");
            Map<String, Object> chapter = data.chapterOf(course);
            if (!data.chapterOpen(user, chapter)) {
                Map<String, Object> achievement = store.find("achievements", "achievement_id", text(data.lockOf(chapter).get("achievement_id")));
                return refuse("请先获得成就「" + (achievement == null ? "" : text(achievement.get("title"))) + "」解锁此章节");
            }
            if (number(course.get("type"), 1) == 2) return refuse("里程碑无需解锁");
            if (data.state(user, course) != 0) return refuse("该知识点已可学习，无需解锁");
            long price = number(course.get("price"), 0);
            if (!StudyData.spend(user, price)) return refuse("质子不足，解锁需要" + price + "个质子");
            data.stat(user, course.get("id"), true).put("unlocked_at", now());
            data.lightChapter(user, course);
            List<Integer> canLearn = data.learnable(user, course);
            return ok("unlock_skills", List.of(integer(course.get("id"))), "dec_proton", price,
                    "user_proton", StudyData.protons(user), "finished_skill_id", integer(course.get("id")),
                    "current_skill_id", canLearn.isEmpty() ? 0 : canLearn.get(0), "can_learn_skills", canLearn);
        });

        // 选择学习目标
        route(server, "POST", "api/v1/Learning/chooseTarget", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> course = data.course(request.param("skill_id", ""));
            if (course == null) return refuse("知识点不存在");
            String subject = text(course.get("subject"));
            store.table("study_targets").removeIf(row -> Store.same(row.get("user_id"), userId(user)) && subject.equals(text(row.get("subject"))));
            store.table("study_targets").add(obj("user_id", userId(user), "subject", subject, "skill_id", integer(course.get("id")), "chosen_at", now()));
            return ok();
        });

        // 学习图谱: the points of the target's chapter up to the target, in order
        route(server, "GET", "api/v1/Learning/get", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            String subject = data.subject(request);
            Map<String, Object> target = null;
            for (Map<String, Object> row : store.where("study_targets", "user_id", userId(user))) {
                if (subject.equals(text(row.get("subject")))) target = data.course(row.get("skill_id"));
            }
            List<Map<String, Object>> path = new ArrayList<>();
            int current = 0;
            if (target != null) {
                outer:
                for (Map<String, Object> section : data.children(subject, data.chapterOf(target).get("id"))) {
                    for (Map<String, Object> course : data.courses(section.get("id"))) {
                        if (number(course.get("type"), 1) == 2 && course != target) continue;
                        Map<String, Object> node = learnNode(user, course, path.size());
                        path.add(node);
                        if (current == 0 && number(node.get("end_at"), 0) == 0 && number(node.get("unlocked"), 0) == 0) current = integer(course.get("id"));
                        if (course == target) break outer;
                    }
                }
            }
            return ok("learning_map", path, "current_skill_id", current);
        });

        // 知识点视频: the video, its counts and the user's marks, one page of comments; a locked point can't be learned
        route(server, "GET", "api/v1/Courses/getCourse", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> course = data.course(request.param("video_id", ""));
            if (course == null) return refuse("知识点不存在");
            if (data.state(user, course) == 0) return refuse("CannotLearnTheVideo");
            Map<String, Object> stat = data.stat(user, course.get("id"), false);
            int[] counts = counts(course.get("id"));
            List<Map<String, Object>> urls = new ArrayList<>();
            if (!text(course.get("video")).isEmpty()) {
                urls.add(obj("name", "原画", "url", StudyData.url(request, "video/" + text(course.get("video"))), "defination", 20));
            }
            List<Map<String, Object>> replies = new ArrayList<>(store.where("study_video_replies", "vid", course.get("id")));
            replies.sort(Comparator.comparingLong((Map<String, Object> row) -> number(row.get("created_at"), 0)).reversed());
            int size = integer(settings.getOrDefault("page_size", 10));
            int pages = Math.max(1, (replies.size() + size - 1) / size);
            int page = Math.min(Math.max(1, request.intParam("current_page", 1)), pages);
            Map<String, Object> pageReplies = new LinkedHashMap<>();
            for (Map<String, Object> reply : replies.subList(Math.min((page - 1) * size, replies.size()), Math.min(page * size, replies.size()))) {
                pageReplies.put(text(reply.get("id")), obj("id", reply.get("id"), "user_id", number(reply.get("user_id"), 0),
                        "name", reply.get("name"), "avatar", text(reply.get("avatar")).isEmpty() ? DEFAULT_AVATAR : reply.get("avatar"), "content", reply.get("content"),
                        "created_at", reply.get("created_at"), "reply_to_id", reply.get("reply_to_id")));
            }
            Map<String, Object> out = ok("video_id", integer(course.get("id")), "vid", text(course.get("video")), "playcode", "",
                    "tx_video_id", "", "tx_playcode", urls, "title", course.get("text"), "desp", course.get("desp"),
                    "diffcult", course.get("diffcult"), "top", counts[0], "step", counts[1], "interesting", counts[2],
                    "self_top", mark(stat, "top"), "self_step", mark(stat, "step"), "self_interesting", mark(stat, "interesting"),
                    "self_collect", mark(stat, "collect"), "replies", pageReplies, "current", page, "total_pages", pages,
                    "before", Math.max(1, page - 1), "next", Math.min(pages, page + 1), "last", pages);
            return out;
        });

        toggle(server, "api/v1/Courses/collect", "collect");
        toggle(server, "api/v1/Courses/top", "top");
        toggle(server, "api/v1/Courses/interesting", "interesting");
        toggle(server, "api/v1/Courses/step", "step");

        // 我的收藏
        route(server, "GET", "api/v1/Courses/getCollects", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> stat : store.where("study_course_stats", "user_id", userId(user))) {
                Map<String, Object> course = data.course(stat.get("course_id"));
                if (course == null || number(stat.get("collect"), 0) != 1) continue;
                out.add(obj("parent", integer(course.get("skill_id")), "title", course.get("text"), "desp", course.get("desp"),
                        "video_id", integer(course.get("id")), "progress", integer(stat.get("progress"))));
            }
            return ok("collects", out);
        });

        // 视频进度: the furthest point is kept; a watched video with its exercise done finishes the point
        route(server, "POST", "api/v1/Courses/saveVideoProgress", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> course = data.course(request.param("video_id", ""));
            if (course == null) return refuse("知识点不存在");
            if (data.state(user, course) == 0) return refuse("CannotLearnTheVideo");
            int progress = request.intParam("progress", 0);
            if (progress <= 0 || progress > 100) return refuse("进度无效");
            Map<String, Object> stat = data.stat(user, course.get("id"), true);
            if (number(stat.get("progress"), 0) < StudyData.WATCHED && progress >= StudyData.WATCHED) StudyData.add(user, "video_watched", 1);
            stat.put("progress", Math.max(progress, integer(stat.get("progress"))));
            List<Map<String, Object>> awards = new ArrayList<>();
            List<Map<String, Object>> finished = new ArrayList<>();
            if (data.finishIfDone(user, course) != null) {
                finished.add(obj("id", integer(course.get("id")), "text", course.get("text")));
                long proton = number(settings.get("course_finish_proton"), 0);
                if (proton > 0) {
                    StudyData.add(user, "proton", proton);
                    awards.add(UserRoutes.award(integer(course.get("id")), "学完知识点「" + text(course.get("text")) + "」", proton));
                }
            }
            return ok("achievements", new ArrayList<>(), "awards", awards,
                    "can_learn_skills", data.learnable(user, course), "finished_skills", finished);
        });

        // 发表评论/回复: at most one every few seconds
        route(server, "POST", "api/v1/Videoreply/new", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> course = data.course(request.param("vid", ""));
            if (course == null) return refuse("视频不存在");
            String content = request.param("content", "").trim();
            if (content.isEmpty()) return refuse("评论内容不能为空");
            if (content.length() > 1024) content = content.substring(0, 1024);
            int replyTo = request.intParam("reply_to_id", 0);
            if (replyTo != 0 && store.find("study_video_replies", "id", replyTo) == null) return refuse("回复的评论不存在");
            long last = 0;
            for (Map<String, Object> row : store.where("study_video_replies", "user_id", userId(user))) {
                last = Math.max(last, number(row.get("created_at"), 0));
            }
            if (now() - last < number(settings.get("reply_interval_seconds"), 5)) return refuse("您需要休息一会!");
            long id = Accounts.nextId(store, "study_video_replies", "id");
            store.table("study_video_replies").add(obj("id", id, "vid", integer(course.get("id")), "user_id", userId(user),
                    "name", user.get("nickname"), "avatar", user.get("avatar"), "content", content, "created_at", now(), "reply_to_id", replyTo));
            return ok("id", id);
        });

        // 删除评论: only one's own
        route(server, "POST", "api/v1/Videoreply/delete", request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> reply = store.find("study_video_replies", "id", request.param("id", ""));
            if (reply == null) return refuse("评论不存在");
            if (!Store.same(reply.get("user_id"), userId(user))) return refuse("只能删除自己的评论");
            store.table("study_video_replies").remove(reply);
            return ok();
        });

        // 知识点视频文件 (the addresses getCourse hands out)
        server.route("GET", "video/{file}", request -> {
            String name = request.path.substring(request.path.lastIndexOf('/') + 1);
            for (Map<String, Object> course : store.table("study_courses")) {
                if (name.equals(text(course.get("video")))) return Files.readAllBytes(new File(new File(store.dir, "files"), name).toPath());
            }
            throw new IllegalStateException("no such video: " + name);
        });

        // 聊天表情配置
        server.route("GET", "api/express.json", request -> Accounts.clean(store.object("study_express")));
    }

    /** Likes/collect of a course: 1 sets the user's mark, 0 clears it; answers the new count. */
    private void toggle(StubServer server, String path, String kind) {
        route(server, "GET", path, request -> {
            Map<String, Object> user = store.user(request);
            if (user == null) return notLogin();
            Map<String, Object> course = data.course(request.param("video_id", ""));
            if (course == null) return refuse("知识点不存在");
            int given = request.intParam(kind, -2); // the course page sends 1 to set and -1 to clear
            if (given < -1 || given > 1) return refuse("参数错误");
            int value = Math.max(0, given);
            data.stat(user, course.get("id"), true).put(kind, value);
            int[] counts = counts(course.get("id"));
            return ok(kind, "collect".equals(kind) ? value : counts["top".equals(kind) ? 0 : "step".equals(kind) ? 1 : 2]);
        });
    }

    /** [top, step, interesting] of a course over all users. */
    private int[] counts(Object courseId) {
        int[] out = new int[3];
        for (Map<String, Object> stat : store.where("study_course_stats", "course_id", courseId)) {
            out[0] += mark(stat, "top");
            out[1] += mark(stat, "step");
            out[2] += mark(stat, "interesting");
        }
        return out;
    }

    private static int mark(Map<String, Object> stat, String kind) {
        return stat != null && number(stat.get(kind), 0) == 1 ? 1 : 0;
    }

    private static Map<String, Object> node(Map<String, Object> row, Object parentId, int[] count, List<Map<String, Object>> nodes) {
        return obj("id", integer(row.get("id")), "text", row.get("text"), "parent_id", integer(parentId), "questions_count", count, "nodes", nodes);
    }

    /** [题目总数, 已做, 新题] of a section's practice for the user; new ones came in the last days and are not done. */
    private int[] questionCount(Map<String, Object> user, Object sectionId, Map<String, Object> settings) {
        long since = now() - number(settings.getOrDefault("new_question_days", 7), 7) * 86400;
        int[] out = new int[3];
        for (Map<String, Object> q : data.questionsOf(sectionId)) {
            boolean done = user != null && data.answer(user, q.get("question_id")) != null;
            out[0]++;
            if (done) out[1]++;
            if (!done && number(q.get("created_at"), 0) >= since) out[2]++;
        }
        return out;
    }

    private Map<String, Object> courseInfo(Map<String, Object> user, Map<String, Object> course) {
        Map<String, Object> stat = user == null ? null : data.stat(user, course.get("id"), false);
        int[] count = data.exerciseCount(user, course);
        return obj("id", integer(course.get("id")), "text", course.get("text"), "desp", course.get("desp"),
                "diffcult", integer(course.get("diffcult")), "type", integer(course.get("type")), "state", data.state(user, course),
                "video", obj("progress", stat == null ? 0 : integer(stat.get("progress"))),
                "question", obj("questions", count[0], "finished", count[1]));
    }

    private Map<String, Object> learnNode(Map<String, Object> user, Map<String, Object> course, int priority) {
        Map<String, Object> stat = data.stat(user, course.get("id"), false);
        int state = data.state(user, course);
        int[] count = data.exerciseCount(user, course);
        return obj("id", integer(course.get("id")), "type", integer(course.get("type")), "text", course.get("text"),
                "end_at", state == 2 ? (stat == null ? 1 : Math.max(1, number(stat.get("finished_at"), 1))) : 0,
                "difficult", integer(course.get("diffcult")), "priority", priority,
                "video", obj("video_id", integer(course.get("id")), "user_id", number(userId(user), 0),
                        "progress", stat == null ? 0 : integer(stat.get("progress")), "step", mark(stat, "step"),
                        "top", mark(stat, "top"), "interesting", mark(stat, "interesting"), "collect", mark(stat, "collect")),
                "question", obj("questions", count[0], "finished", count[1]),
                "unlocked", state == 3 ? 1 : 0, "can_learn", state == 1 ? 1 : 0);
    }
}
