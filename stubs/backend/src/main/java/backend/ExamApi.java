/*
 * Stand-in of the backend server for development and tests: exam, survey and assessment actions.
 * Exam lists (all, knowledge contests, class exams), sign-up, papers, scoring of submitted papers
 * with tries counted, review of a submitted paper, surveys and class/course assessments.
 * Exams carry "_Kind" (Exam, Survey or Assessment); answers sit in "_RightAnswer"/"_AnswerParsing".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static backend.State.flag;
import static backend.State.fmt;
import static backend.State.num;
import static backend.State.peek;
import static backend.State.pub;
import static backend.State.str;
import static backend.State.sub;

final class ExamApi extends Api {

    ExamApi(State st) {
        super(st);
    }

    @Override
    void register(BackendServer s) {
        s.on("GetExamType", true, r -> {
            List<JsonObject> types = new ArrayList<>();
            for (JsonObject t : st.list("examTypes")) {
                if (r.get("ParentId").isEmpty() || r.get("ParentId").equals(str(t, "ParentId"))) {
                    types.add(t);
                }
            }
            return ok(listData(array(types)));
        });
        s.on("GetExamList", false, r -> examList(r, e -> str(e, "TrainingId").isEmpty() || !r.get("ExamId").isEmpty()));
        s.on("GetKnowledgeExamList", false, r -> examList(r, e -> true));
        s.on("GetClassExamList", false, r -> examList(r, e -> str(e, "TrainingId").equals(r.get("Id"))));
        s.on("KnowledgeApplyCreate", false, this::apply);
        s.on("GetExam", false, this::paper);
        s.on("UpdateUserExam", false, this::submit);
        s.on("GetKnowledgeExamReview", false, this::review);
        s.on("GetQuestionNaireQuestions", false, this::survey);
        s.on("InsertQuestionNaireResults", false, this::submitSurvey);
        s.on("UpdateUserTrainExam", false, this::submitAssessment);
    }

    private static String kind(JsonObject e) {
        return str(e, "_Kind").isEmpty() ? "Exam" : str(e, "_Kind");
    }

    /** Finish (passed), UnFinish (tried, not passed) or UnJoin (not tried). */
    private static String status(JsonObject mine) {
        return flag(mine, "Passed") ? "Finish" : num(mine, "Tries") > 0 ? "UnFinish" : "UnJoin";
    }

    /** An exam as ExamListInfo, with the user's tries, best score and status. */
    private JsonObject examView(JsonObject e, JsonObject user) {
        JsonObject v = pub(e);
        v.remove("ThemeInfoList");
        String id = str(e, "Id");
        JsonObject mine = peek(peek(user, "_Exams"), id);
        int takers = 0;
        for (JsonObject u : st.list("users")) {
            takers += num(peek(peek(u, "_Exams"), id), "Tries") > 0 ? 1 : 0;
        }
        v.add("ExamId", e.get("Id"));
        v.addProperty("ThemeCount", String.valueOf(e.has("ThemeInfoList") ? e.getAsJsonArray("ThemeInfoList").size() : 0));
        v.addProperty("UserCount", takers);
        v.addProperty("HighScore", fmt(num(mine, "High")));
        v.addProperty("LattemptNumber", fmt(num(mine, "Tries")));
        v.addProperty("UserCredit", flag(mine, "Passed") ? str(e, "ExamCredit") : "0");
        v.addProperty("Status", status(mine));
        v.addProperty("JoinFlag", flag(mine, "Joined"));
        return v;
    }

    private JsonObject examList(BackendServer.Req r, Predicate<JsonObject> filter) {
        String wanted = r.get("ExamType");
        boolean knowledge = r.params.containsKey("TypeId") && "3".equals(r.get("TypeId"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : st.list("exams")) {
            String status = status(peek(peek(r.user, "_Exams"), str(e, "Id")));
            boolean statusOk = wanted.isEmpty() || (knowledge && "UnJoin".equals(wanted) ? !"Finish".equals(status) : wanted.equals(status));
            if ("Exam".equals(kind(e)) && filter.test(e) && statusOk
                    && (r.get("TypeId").isEmpty() || r.get("TypeId").equals(str(e, "TypeId")))
                    && (r.get("ExamId").isEmpty() || r.get("ExamId").equals(str(e, "Id")))
                    && matches(r.get("Keyword"), e, "ExamTitle")) {
                found.add(examView(e, r.user));
            }
        }
        return ok(listData(array(page(sort(found, r, "StartTime", "desc"), r))));
    }

    private JsonObject apply(BackendServer.Req r) {
        JsonObject e = st.byId("exams", r.get("ExamId"));
        if (e == null || !"Exam".equals(kind(e))) {
            return fail("考试不存在");
        }
        JsonObject mine = sub(sub(r.user, "_Exams"), str(e, "Id"));
        if (flag(mine, "Joined")) {
            return fail("您已报名");
        }
        mine.addProperty("Joined", true);
        return ok("报名成功");
    }

    /** Why the user may not sit the exam now, or null. */
    private String refusal(JsonObject e, JsonObject user) {
        String now = State.now();
        JsonObject mine = peek(peek(user, "_Exams"), str(e, "Id"));
        if (now.compareTo(str(e, "StartTime")) < 0) {
            return "考试尚未开始";
        }
        if (now.compareTo(str(e, "EndTime")) > 0) {
            return "考试截止日期已过！";
        }
        if (num(e, "TriesLimit") > 0 && num(mine, "Tries") >= num(e, "TriesLimit")) {
            return "考试次数已用完";
        }
        if ("3".equals(str(e, "TypeId")) && !flag(mine, "Joined")) {
            return "请先报名";
        }
        if (!str(e, "TrainingId").isEmpty() && !"Join".equals(TrainingApi.enrolment(user, str(e, "TrainingId")))) {
            return "您未报名该培训班";
        }
        return null;
    }

    private JsonObject paper(BackendServer.Req r) {
        JsonObject e = st.byId("exams", r.get("Id"));
        if (e == null) {
            return fail("试卷不存在");
        }
        String refusal = "Exam".equals(kind(e)) ? refusal(e, r.user) : null;
        if (refusal != null) {
            return fail(refusal);
        }
        JsonObject data = examView(e, r.user);
        data.add("ThemeInfoList", pub(e).getAsJsonArray("ThemeInfoList"));
        return ok(data);
    }

    /** The answers sent, by question id. */
    private static Map<String, JsonObject> answers(BackendServer.Req r) {
        Map<String, JsonObject> map = new HashMap<>();
        if (r.json != null && r.json.has("Data")) {
            for (JsonElement a : r.json.getAsJsonArray("Data")) {
                map.put(str(a.getAsJsonObject(), "QuestionId"), a.getAsJsonObject());
            }
        }
        return map;
    }

    /** The user's answer to a question: the choice flags, or the text for fill-in questions. */
    private static String answerOf(JsonObject theme, JsonObject answer) {
        return str(answer, "4".equals(str(theme, "ThemeType")) ? "Content" : "Answer");
    }

    private JsonObject submit(BackendServer.Req r) {
        JsonObject e = st.byId("exams", r.get("ExamId"));
        if (e == null || !"Exam".equals(kind(e))) {
            return fail("试卷不存在");
        }
        String refusal = refusal(e, r.user);
        if (refusal != null) {
            return fail(refusal);
        }
        if (r.json == null || !r.json.has("Data")) {
            return fail("没有收到答案");
        }
        Map<String, JsonObject> answers = answers(r);
        JsonObject scores = new JsonObject();
        double score = 0;
        int right = 0;
        JsonArray themes = e.getAsJsonArray("ThemeInfoList");
        for (JsonElement t : themes) {
            JsonObject theme = t.getAsJsonObject();
            String expected = str(theme, "_RightAnswer");
            boolean ok = !expected.isEmpty() && expected.equals(answerOf(theme, answers.get(str(theme, "ThemeId"))));
            scores.addProperty(str(theme, "ThemeId"), ok ? num(theme, "ThemeScore") : 0);
            score += ok ? num(theme, "ThemeScore") : 0;
            right += ok ? 1 : 0;
        }
        boolean pass = score >= num(e, "PassingScore");
        int seconds = r.getInt("FinishTime", 0);
        JsonObject detail = new JsonObject();
        detail.addProperty("Id", st.nextId("examDetails"));
        detail.addProperty("ExamId", str(e, "Id"));
        detail.addProperty("UserAccount", str(r.user, "UserAccount"));
        detail.add("Answers", r.json.getAsJsonArray("Data"));
        detail.add("Scores", scores);
        detail.addProperty("Score", score);
        detail.addProperty("FinishTime", seconds);
        detail.addProperty("CreateDate", State.now());
        st.list("examDetails").add(detail);
        JsonObject mine = sub(sub(r.user, "_Exams"), str(e, "Id"));
        mine.addProperty("Tries", (int) num(mine, "Tries") + 1);
        mine.addProperty("High", Math.max(score, num(mine, "High")));
        mine.addProperty("Passed", pass || flag(mine, "Passed"));
        JsonObject result = new JsonObject();
        result.add("DetailId", detail.get("Id"));
        result.addProperty("RightCount", right);
        result.addProperty("TotalCount", themes.size());
        result.addProperty("Score", score);
        result.addProperty("PassFlag", pass);
        result.addProperty("userTime", seconds / 60 + "分" + seconds % 60 + "秒");
        return reply(1, "交卷成功", result);
    }

    private JsonObject review(BackendServer.Req r) {
        JsonObject d = st.byId("examDetails", r.get("UserExamDetailId"));
        JsonObject e = st.byId("exams", r.get("ExamId"));
        if (d == null || e == null || !str(d, "ExamId").equals(str(e, "Id"))
                || !str(d, "UserAccount").equals(str(r.user, "UserAccount"))) {
            return fail("没有找到考试记录");
        }
        if (!flag(e, "SeeResultFlag")) {
            return fail("本考试不允许查看答案");
        }
        Map<String, JsonObject> answers = new HashMap<>();
        for (JsonElement a : d.getAsJsonArray("Answers")) {
            answers.put(str(a.getAsJsonObject(), "QuestionId"), a.getAsJsonObject());
        }
        boolean showAnswers = flag(e, "SeeAnwserFlag");
        JsonArray themes = new JsonArray();
        for (JsonElement t : e.getAsJsonArray("ThemeInfoList")) {
            JsonObject theme = t.getAsJsonObject();
            JsonObject v = pub(theme);
            v.add("ReviewItemInfo", v.remove("ItemInfo"));
            v.addProperty("UserAnswer", answerOf(theme, answers.get(str(theme, "ThemeId"))));
            v.addProperty("UserScore", num(d.getAsJsonObject("Scores"), str(theme, "ThemeId")));
            if (showAnswers) {
                v.addProperty("RightAnswer", str(theme, "_RightAnswer"));
                v.addProperty("AnswerParsing", str(theme, "_AnswerParsing"));
            }
            themes.add(v);
        }
        JsonObject data = examView(e, r.user);
        data.add("ThemeInfoList", themes);
        return ok(data);
    }

    private JsonObject survey(BackendServer.Req r) {
        JsonObject e = st.byId("exams", r.get("Id"));
        if (e == null || !"Survey".equals(kind(e))) {
            return fail("问卷不存在");
        }
        if (peek(r.user, "_Surveys").has(str(e, "Id"))) {
            return fail("您已提交过该问卷");
        }
        JsonObject data = pub(e);
        data.add("ExamId", e.get("Id"));
        return ok(data);
    }

    private JsonObject submitSurvey(BackendServer.Req r) {
        JsonObject e = st.byId("exams", r.get("ExamId"));
        if (e == null || !"Survey".equals(kind(e))) {
            return fail("问卷不存在");
        }
        if (peek(r.user, "_Surveys").has(str(e, "Id"))) {
            return fail("您已提交过该问卷");
        }
        return saveResults(r, e, "surveyResults", "_Surveys", str(e, "Id"), "提交成功");
    }

    private JsonObject submitAssessment(BackendServer.Req r) {
        JsonObject e = st.byId("exams", r.get("ExamId"));
        if (e == null || !"Assessment".equals(kind(e))) {
            return fail("评价表不存在");
        }
        if (!"Join".equals(TrainingApi.enrolment(r.user, r.get("TrainingId")))) {
            return fail("您未报名该培训班");
        }
        String key = r.getInt("CourseId", 0) == 0 ? "class" + r.get("TrainingId") : "course" + r.get("CourseId");
        if (flag(peek(r.user, "_Appraised"), key)) {
            return fail("您已评价过");
        }
        Map<String, JsonObject> answers = answers(r);
        for (JsonElement t : e.getAsJsonArray("ThemeInfoList")) {
            if (str(answers.get(str(t.getAsJsonObject(), "ThemeId")), "Answer").isEmpty()) {
                return fail("请完成所有评价项");
            }
        }
        return saveResults(r, e, "assessResults", "_Appraised", key, "评价成功");
    }

    /** Keeps the answers sent and marks the user's record under mark/key as done. */
    private JsonObject saveResults(BackendServer.Req r, JsonObject e, String kind, String mark, String key, String message) {
        JsonObject result = new JsonObject();
        result.addProperty("Id", st.nextId(kind));
        result.addProperty("ExamId", str(e, "Id"));
        result.addProperty("UserAccount", str(r.user, "UserAccount"));
        result.addProperty("TrainingId", r.get("TrainingId"));
        result.addProperty("CourseId", r.get("CourseId"));
        result.add("Data", r.json == null || !r.json.has("Data") ? new JsonArray() : r.json.get("Data"));
        result.addProperty("CreateDate", State.now());
        st.list(kind).add(result);
        sub(r.user, mark).addProperty(key, true);
        return ok(message);
    }
}
