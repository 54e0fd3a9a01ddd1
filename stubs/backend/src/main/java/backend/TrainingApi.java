/*
 * Stand-in of the backend server for development and tests: training class actions.
 * Class types and lists, detail, enrolment, study details, class courses, face-to-face courses
 * with check-in and leave, daily class check-in, topics and their discussion, study notes with
 * categories, albums and photos, and file upload.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.State.arr;
import static backend.State.contains;
import static backend.State.flag;
import static backend.State.num;
import static backend.State.peek;
import static backend.State.pub;
import static backend.State.str;
import static backend.State.sub;

final class TrainingApi extends Api {

    /** Daily check-in slots: type, begin, end. */
    private static final String[][] SLOTS = {{"AMIn", "08:00", "12:00"}, {"AMOut", "08:00", "12:00"},
            {"PMIn", "14:00", "18:00"}, {"PMOut", "14:00", "18:00"}};

    TrainingApi(State st) {
        super(st);
    }

    @Override
    void register(BackendServer s) {
        s.on("GetTrainingTypeList", false, r -> ok(obj("TrainClassList", array(st.list("trainingTypes")))));
        s.on("GetTrainingClass", false, this::classes);
        s.on("GetTrainingDetail", false, r -> {
            JsonObject c = st.byId("classes", r.get("Id"));
            return c == null ? fail("培训班不存在") : ok(classView(c, r.user));
        });
        s.on("UpdateTrainingStudentup", false, this::enrol);
        s.on("UpdateTrainingStudentdown", false, this::withdraw);
        s.on("ClassInformation", false, this::studyDetails);
        s.on("TrainingRequiredCourseList", false, r -> classCourses(r, "_RequiredCourses", "AppClassRequiredCourseList"));
        s.on("TrainingElectiveCourseList", false, r -> classCourses(r, "_ElectiveCourses", "AppClassElectiveCourseList"));
        s.on("GetClassOfflineCourseInfoList", false, this::offlineCourses);
        s.on("TrainingCourseSignIn", false, this::courseSignIn);
        s.on("TrainingSignIn", false, this::classSignIn);
        s.on("GetClassUserSignList", false, this::signSheet);
        s.on("TrainingLeaveAdd", false, this::leave);
        s.on("TrainingTopicList", false, r -> detailModel("ClassTopicList", items("classTopics", r.get("id"), r)));
        s.on("TrainingTopicDiscussList", false, this::topicDiscussList);
        s.on("AddTrainingTopicDiscuss", false, this::addTopicDiscuss);
        s.on("TrainingPaperList", false, this::papers);
        s.on("GetTrainingArticleCategory", false, r -> ok(array(st.list("articleCategories"))));
        s.on("ClassPublishArticle", false, r -> saveArticle(r, null));
        s.on("UpdateClassArticle", false, r -> saveArticle(r, st.byId("classArticles", r.get("Id"))));
        s.on("DelClassArticle", false, this::deleteArticle);
        s.on("GetUpdateClassArticle", false, r -> {
            JsonObject a = st.byId("classArticles", r.get("Id"));
            return a == null ? fail("心得不存在") : ok(pub(a));
        });
        s.on("TrainingPhotoList", false, r -> photos("ClassPhotoList", items("albums", r.get("id"), r)));
        s.on("PhotoPreview", false, r -> photos("ClassPictureList", items("photos", r.get("albumId"), r)));
        s.on("ToLead", false, this::upload);
    }

    /** The user's enrolment: Join, UnAudit or UnJoin. */
    static String enrolment(JsonObject user, String classId) {
        String s = str(peek(user, "_Classes"), classId);
        return s.isEmpty() ? "UnJoin" : s;
    }

    private JsonObject classView(JsonObject c, JsonObject user) {
        JsonObject v = pub(c);
        String id = str(c, "Id");
        int joined = 0;
        for (JsonObject u : st.list("users")) {
            joined += "Join".equals(enrolment(u, id)) ? 1 : 0;
        }
        v.addProperty("Status", enrolment(user, id));
        v.addProperty("UserCount", String.valueOf(joined));
        v.addProperty("TrainingStatus", str(c, "EndDate").compareTo(State.now()) < 0 ? "Graduate" : "Training");
        v.addProperty("TrainAppraise", String.valueOf(flag(peek(user, "_Appraised"), "class" + id)));
        return v;
    }

    private JsonObject classes(BackendServer.Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : st.list("classes")) {
            String id = str(c, "Id");
            if ((r.get("JoinStatus").isEmpty() || r.get("JoinStatus").equals(enrolment(r.user, id)))
                    && (r.get("TypeId").isEmpty() || r.get("TypeId").equals(str(c, "TypeId")))
                    && matches(r.get("TrainName"), c, "Name")) {
                found.add(classView(c, r.user));
            }
        }
        return ok(listData(array(page(sort(found, r, "StartDate", "desc"), r))));
    }

    private JsonObject enrol(BackendServer.Req r) {
        JsonObject c = st.byId("classes", r.get("Id"));
        if (c == null) {
            return fail("培训班不存在");
        }
        if (!"UnJoin".equals(enrolment(r.user, str(c, "Id")))) {
            return fail("您已报名该培训班");
        }
        String now = State.now();
        if (now.compareTo(str(c, "SignStartDate")) < 0 || now.compareTo(str(c, "SignEndDate")) > 0) {
            return fail("不在报名时间内");
        }
        boolean audit = flag(c, "_NeedAudit");
        sub(r.user, "_Classes").addProperty(str(c, "Id"), audit ? "UnAudit" : "Join");
        return ok(audit ? "报名成功，请等待审核" : "报名成功");
    }

    private JsonObject withdraw(BackendServer.Req r) {
        JsonObject c = st.byId("classes", r.get("Id"));
        if (c == null || "UnJoin".equals(enrolment(r.user, str(c, "Id")))) {
            return fail("您未报名该培训班");
        }
        sub(r.user, "_Classes").remove(str(c, "Id"));
        return ok("已取消报名");
    }

    /** Credits of the listed courses the user finished: {count, credit}. */
    private double[] finished(JsonObject user, JsonArray courseIds) {
        double[] done = {0, 0};
        for (JsonElement id : courseIds) {
            JsonObject c = st.byId("courses", id.getAsString());
            if (c != null && progress(c, study(user, id.getAsString())) >= 100) {
                done[0]++;
                done[1] += num(c, "Credit");
            }
        }
        return done;
    }

    private JsonObject studyDetails(BackendServer.Req r) {
        JsonObject c = st.byId("classes", r.get("Id"));
        if (c == null) {
            return fail("培训班不存在");
        }
        String id = str(c, "Id");
        JsonObject need = peek(c, "_Need");
        double[] required = finished(r.user, arr(c, "_RequiredCourses"));
        double[] elective = finished(r.user, arr(c, "_ElectiveCourses"));
        int comments = 0;
        for (JsonObject d : st.list("topicDiscuss")) {
            // A reply hangs under its main comment, a top-level comment under the topic.
            JsonObject main = "0".equals(str(d, "ParentId")) ? d : st.byId("topicDiscuss", str(d, "MainId"));
            JsonObject topic = st.byId("classTopics", str(main, "MainId"));
            comments += str(topic, "TrainingId").equals(id) && str(d, "_UserAccount").equals(str(r.user, "UserAccount")) ? 1 : 0;
        }
        int articles = 0;
        for (JsonObject a : st.list("classArticles")) {
            articles += contains(arr(a, "TrainingId"), id) && str(a, "UserAccount").equals(str(r.user, "UserAccount")) ? 1 : 0;
        }
        int exams = 0;
        int passed = 0;
        double examCredit = 0;
        for (JsonObject e : st.list("exams")) {
            if (str(e, "TrainingId").equals(id)) {
                JsonObject mine = peek(peek(r.user, "_Exams"), str(e, "Id"));
                exams++;
                passed += flag(mine, "Passed") ? 1 : 0;
                examCredit += flag(mine, "Passed") ? num(e, "ExamCredit") : 0;
            }
        }
        JsonObject m = new JsonObject();
        m.add("Id", c.get("Id"));
        m.addProperty("Name", str(c, "Name"));
        m.addProperty("StartTime", str(c, "StartDate"));
        m.addProperty("EndTime", str(c, "EndDate"));
        m.addProperty("Address", str(c, "Address"));
        m.addProperty("Status", enrolment(r.user, id));
        m.addProperty("RequiredCount", arr(c, "_RequiredCourses").size());
        m.addProperty("FinishRequiredCount", (int) required[0]);
        m.addProperty("ElectiveCount", arr(c, "_ElectiveCourses").size());
        m.addProperty("FinishElectiveCount", (int) elective[0]);
        m.addProperty("CommentCount", comments);
        m.addProperty("NeedCommentCount", (int) num(need, "CommentCount"));
        m.addProperty("ArticleCount", articles);
        m.addProperty("ExamCount", exams);
        m.addProperty("FinishExamCount", passed);
        m.addProperty("ExamPassCount", passed);
        double[][] pairs = {
                {required[1], num(need, "RequiredCredit")},
                {elective[1], num(need, "ElectiveCredit")},
                {comments >= num(need, "CommentCount") ? num(need, "CommentCredit") : 0, num(need, "CommentCredit")},
                {articles > 0 ? num(need, "PaperCredit") : 0, num(need, "PaperCredit")},
                {examCredit, num(need, "ExamCredit")},
                {0, num(need, "LanguageCredit")}};
        String[] names = {"Required", "Elective", "Comment", "Paper", "Exam", "Language"};
        double finishSum = 0;
        double needSum = 0;
        boolean pass = true;
        for (int i = 0; i < names.length; i++) {
            m.addProperty("Finish" + names[i] + "Credit", pairs[i][0]);
            m.addProperty("Need" + names[i] + "Credit", pairs[i][1]);
            finishSum += Math.min(pairs[i][0], pairs[i][1]);
            needSum += pairs[i][1];
            pass &= pairs[i][0] >= pairs[i][1];
        }
        m.addProperty("FinishTrainingSumCredit", finishSum);
        m.addProperty("NeedTrainingSumCredit", needSum);
        m.addProperty("Score", finishSum);
        long days = (parse(str(c, "EndDate")) - System.currentTimeMillis()) / 86400000L;
        m.addProperty("RemainingTime", days < 0 ? "已结束" : days + "天");
        JsonObject data = new JsonObject();
        data.addProperty("TitleNav", str(c, "Name"));
        data.addProperty("PassStatus", pass ? "通过" : "未通过");
        data.add("Model", m);
        return ok(data);
    }

    private static long parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /** Data.TrainingDetailmodel.{key} = list. */
    private static JsonObject detailModel(String key, JsonElement list) {
        return ok(obj("TrainingDetailmodel", obj(key, list)));
    }

    private JsonObject classCourses(BackendServer.Req r, String field, String key) {
        JsonObject c = st.byId("classes", r.get("id"));
        if (c == null) {
            return fail("培训班不存在");
        }
        List<JsonObject> courses = new ArrayList<>();
        for (JsonElement id : arr(c, field)) {
            JsonObject course = st.byId("courses", id.getAsString());
            if (course != null) {
                courses.add(course);
            }
        }
        return detailModel(key, listData(courseViews(page(sort(courses, r, "CreateDate", "desc"), r), r.user)));
    }

    /** Items of a kind that belong to a class (TrainingId) or album (AlbumId), paged. */
    private JsonArray items(String kind, String ownerId, BackendServer.Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : st.list(kind)) {
            if (ownerId.equals(str(o, "TrainingId")) || ownerId.equals(str(o, "AlbumId"))) {
                found.add(pub(o));
            }
        }
        return array(page(sort(found, r, "Id", "desc"), r));
    }

    private JsonObject photos(String key, JsonArray list) {
        JsonObject data = obj("TrainingDetailmodel", obj(key, list));
        data.addProperty("ImagePath", str(st.object("site"), "ImagePath"));
        return ok(data);
    }

    // ---- face-to-face courses ----

    private JsonObject offlineCourses(BackendServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : items("offlineCourses", r.get("TrainingId"), r)) {
            JsonObject v = e.getAsJsonObject();
            JsonObject mine = peek(peek(r.user, "_Offline"), str(v, "Id"));
            v.addProperty("IsSign", flag(mine, "Sign"));
            v.addProperty("IsSignOut", String.valueOf(flag(mine, "SignOut")));
            v.addProperty("IsLeave", String.valueOf(flag(mine, "Leave")));
            v.addProperty("Appraise", String.valueOf(flag(peek(r.user, "_Appraised"), "course" + str(v, "CourseId"))));
            list.add(v);
        }
        return ok(listData(list));
    }

    private JsonObject courseSignIn(BackendServer.Req r) {
        JsonObject oc = st.byId("offlineCourses", r.get("TrainingOfflineCourseID"));
        if (oc == null || !str(oc, "TrainingId").equals(r.get("TrainingId"))) {
            return fail("二维码与课程不符");
        }
        if (!"Join".equals(enrolment(r.user, r.get("TrainingId")))) {
            return fail("您未报名该培训班");
        }
        JsonObject mine = sub(sub(r.user, "_Offline"), str(oc, "Id"));
        String type = !flag(mine, "Sign") ? "Sign" : !flag(mine, "SignOut") ? "SignOut" : null;
        if (type == null) {
            return fail("您已签退");
        }
        mine.addProperty(type, true);
        return reply(1, "Sign".equals(type) ? "签到成功" : "签退成功",
                obj("SignType", new JsonPrimitive("Sign".equals(type) ? "SignIn" : "SignOut")));
    }

    private JsonObject classSignIn(BackendServer.Req r) {
        JsonObject c = st.byId("classes", r.get("TrainingId"));
        if (c == null || !"Join".equals(enrolment(r.user, str(c, "Id")))) {
            return fail("您未报名该培训班");
        }
        String now = State.now();
        JsonObject day = sub(sub(sub(r.user, "_ClassSigns"), str(c, "Id")), now.substring(0, 10));
        String half = now.substring(11, 13).compareTo("12") < 0 ? "AM" : "PM";
        String type = !day.has(half + "In") ? half + "In" : !day.has(half + "Out") ? half + "Out" : null;
        if (type == null) {
            return fail("本时段已签退");
        }
        day.addProperty(type, now);
        return reply(1, type.endsWith("In") ? "签到成功" : "签退成功", obj("SignType", new JsonPrimitive(type)));
    }

    private JsonObject signSheet(BackendServer.Req r) {
        String id = r.get("TrainingId");
        JsonObject days = peek(peek(r.user, "_ClassSigns"), id);
        List<String> dates = new ArrayList<>();
        dates.add(State.now().substring(0, 10));
        for (Map.Entry<String, JsonElement> e : days.entrySet()) {
            if (!dates.contains(e.getKey())) {
                dates.add(e.getKey());
            }
        }
        dates.sort((a, b) -> b.compareTo(a));
        JsonArray list = new JsonArray();
        for (String date : page(dates, r)) {
            JsonObject row = new JsonObject();
            row.addProperty("TrainingId", r.getInt("TrainingId", 0));
            row.addProperty("OpenFlag", true);
            row.addProperty("SignInDate", date + " 00:00:00");
            String[] keys = {"AmSignIn", "AmSignOut", "PmSignIn", "PmSignOut"};
            for (int i = 0; i < SLOTS.length; i++) {
                JsonObject slot = new JsonObject();
                slot.addProperty("BeginTime", SLOTS[i][1]);
                slot.addProperty("EndTime", SLOTS[i][2]);
                slot.addProperty("SignFlag", String.valueOf(peek(days, date).has(SLOTS[i][0])));
                slot.addProperty("SignType", SLOTS[i][0]);
                row.add(keys[i], slot);
            }
            list.add(row);
        }
        return ok(list);
    }

    private JsonObject leave(BackendServer.Req r) {
        JsonObject oc = st.byId("offlineCourses", r.get("TrainingOfflineCourseId"));
        if (oc == null || !str(oc, "TrainingId").equals(r.get("TrainingId"))) {
            return fail("课程不存在");
        }
        if (r.get("LeaveReason").isEmpty()) {
            return fail("请填写请假原因");
        }
        JsonObject mine = sub(sub(r.user, "_Offline"), str(oc, "Id"));
        if (flag(mine, "Leave")) {
            return fail("您已提交过请假申请");
        }
        mine.addProperty("Leave", true);
        JsonObject l = new JsonObject();
        l.addProperty("Id", st.nextId("leaves"));
        l.addProperty("UserAccount", str(r.user, "UserAccount"));
        l.addProperty("TrainingId", r.get("TrainingId"));
        l.addProperty("TrainingOfflineCourseId", str(oc, "Id"));
        l.addProperty("LeaveReason", r.get("LeaveReason"));
        l.addProperty("Attachment", r.get("Attachment"));
        l.addProperty("CreateDate", State.now());
        st.list("leaves").add(l);
        return ok("请假申请已提交");
    }

    // ---- topics ----

    /**
     * The replies under a top-level comment: MainId is a top-level comment's id for a reply, the
     * topic's for a top-level comment; ParentId is the comment replied to, 0 for none.
     */
    private List<JsonObject> replies(String mainId) {
        List<JsonObject> into = new ArrayList<>();
        for (JsonObject d : st.list("topicDiscuss")) {
            if (str(d, "MainId").equals(mainId) && !"0".equals(str(d, "ParentId"))) {
                JsonObject v = pub(d);
                v.addProperty("ReplyUserName", str(st.byId("topicDiscuss", str(d, "ParentId")), "UserName"));
                v.add("List", new JsonArray());
                into.add(v);
            }
        }
        return into;
    }

    private JsonObject topicDiscussList(BackendServer.Req r) {
        String topic = r.get("MainId");
        List<JsonObject> top = new ArrayList<>();
        int total = 0;
        for (JsonObject d : st.list("topicDiscuss")) {
            if (str(d, "MainId").equals(topic) && "0".equals(str(d, "ParentId"))) {
                JsonObject v = pub(d);
                v.addProperty("ReplyUserName", "");
                List<JsonObject> below = replies(str(d, "Id"));
                total += 1 + below.size();
                below.sort((a, b) -> str(a, "CreateDate").compareTo(str(b, "CreateDate")));
                v.add("List", array(below));
                top.add(v);
            }
        }
        JsonObject data = listData(array(page(sort(top, r, "CreateDate", "desc"), r)));
        data.addProperty("TotalCount", String.valueOf(total));
        return ok(data);
    }

    private JsonObject addTopicDiscuss(BackendServer.Req r) {
        String parent = r.get("ParentId").isEmpty() ? "0" : r.get("ParentId");
        JsonObject parentPost = st.byId("topicDiscuss", parent);
        JsonObject main = st.byId("topicDiscuss", r.get("MainId"));
        if ("0".equals(parent) && st.byId("classTopics", r.get("MainId")) == null) {
            return fail("专题不存在");
        }
        if (r.get("Content").isEmpty()) {
            return fail("内容不能为空");
        }
        if (!"0".equals(parent) && (parentPost == null || main == null || !"0".equals(str(main, "ParentId")))) {
            return fail("回复的评论不存在");
        }
        JsonObject d = new JsonObject();
        d.addProperty("Id", st.nextId("topicDiscuss"));
        d.addProperty("MainId", r.getInt("MainId", 0));
        d.addProperty("ParentId", r.getInt("ParentId", 0));
        d.addProperty("UserName", str(r.user, "Username"));
        d.addProperty("_UserAccount", str(r.user, "UserAccount"));
        d.addProperty("Content", r.get("Content"));
        d.addProperty("CreateDate", State.now());
        st.list("topicDiscuss").add(d);
        return ok("发表成功");
    }

    // ---- study notes ----

    private JsonObject papers(BackendServer.Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : st.list("classArticles")) {
            if (contains(arr(a, "TrainingId"), r.get("id"))) {
                JsonObject v = new JsonObject();
                v.add("Id", a.get("Id"));
                v.addProperty("Name", str(a, "Name"));
                v.addProperty("Author", str(a, "Author"));
                v.addProperty("Content", str(a, "Content"));
                v.addProperty("CreatedDate", str(a, "CreatedDate"));
                found.add(v);
            }
        }
        return detailModel("ClassPaperList", array(page(sort(found, r, "Id", "desc"), r)));
    }

    private JsonObject saveArticle(BackendServer.Req r, JsonObject a) {
        String account = str(r.user, "UserAccount");
        JsonObject c = st.byId("classes", r.get("TrainingId"));
        JsonObject category = st.byId("articleCategories", r.get("CategoryId"));
        if (r.params.containsKey("Id") && (a == null || !str(a, "UserAccount").equals(account))) {
            return fail("只能修改自己的心得");
        }
        if (c == null || !"Join".equals(enrolment(r.user, str(c, "Id")))) {
            return fail("您未报名该培训班");
        }
        if (category == null || r.get("Name").isEmpty() || r.get("Content").isEmpty() && r.get("Attachment").isEmpty()) {
            return fail("请选择分类并填写标题和内容或上传附件");
        }
        boolean added = a == null;
        if (added) {
            a = new JsonObject();
            a.addProperty("Id", st.nextId("classArticles"));
            a.addProperty("CreatedDate", State.now());
            a.addProperty("Author", str(r.user, "Username"));
            a.addProperty("Creator", account);
            a.addProperty("UserAccount", account);
            a.addProperty("GroupName", str(r.user, "GroupName"));
            a.addProperty("UserGrade", str(r.user, "GradeName"));
            a.addProperty("PortalId", 1);
            a.addProperty("Sort", 0);
            a.addProperty("Status", "Normal");
            a.addProperty("Source", "");
            a.addProperty("Description", "");
            a.addProperty("Img", "");
            a.addProperty("UserCheckFlag", false);
            a.addProperty("UserMyCategors", "");
            st.list("classArticles").add(a);
        }
        JsonArray classIds = new JsonArray();
        classIds.add(c.get("Id"));
        a.add("TrainingId", classIds);
        a.addProperty("TrainingName", str(c, "Name"));
        a.add("TrainingArticleCategoryId", category.get("Id"));
        a.addProperty("Name", r.get("Name"));
        a.addProperty("Content", r.get("Content"));
        a.addProperty("Type", r.get("Type").isEmpty() ? "Paper" : r.get("Type"));
        a.addProperty("Attachment", r.get("Attachment"));
        a.addProperty("ModifiedDate", State.now());
        return ok(added ? "发布成功" : "修改成功");
    }

    private JsonObject deleteArticle(BackendServer.Req r) {
        JsonObject a = st.byId("classArticles", r.get("Id"));
        if (a == null || !str(a, "UserAccount").equals(str(r.user, "UserAccount"))) {
            return fail("只能删除自己的心得");
        }
        st.list("classArticles").remove(a);
        return ok("删除成功");
    }

    private JsonObject upload(BackendServer.Req r) {
        if (r.fileBytes == null) {
            return fail("没有收到文件");
        }
        String name = r.fileName.replaceAll(".*[/\\\\]", "").replaceAll("[^\\w.\\-]", "_");
        String folder = r.get("fileType").replaceAll("[^\\w]", "");
        String path = "/files/upload/" + (folder.isEmpty() ? "file" : folder) + "/" + (st.uploads.size() + 1) + "/"
                + (name.isEmpty() ? "file" : name);
        st.uploads.put(path, r.fileBytes);
        return reply(1, "上传成功", new JsonPrimitive(path));
    }
}
