/*
 * Stand-in of the backend server for development and tests: course actions.
 * Channels, course lists and detail, study progress (time nodes and chapters), comments,
 * my courses, recommendations, topics (specials), rankings and skills.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.State.arr;
import static backend.State.contains;
import static backend.State.fmt;
import static backend.State.num;
import static backend.State.peek;
import static backend.State.pub;
import static backend.State.str;
import static backend.State.sub;

final class CourseApi extends Api {

    /** The recommendation groups: type and title. */
    private static final String[][] GROUPS = {{"hot", "热门课程"}, {"like", "猜你喜欢"}, {"new", "最新课程"}};

    CourseApi(State st) {
        super(st);
    }

    @Override
    void register(BackendServer s) {
        s.on("GetChannelInfoList", true, this::channelList);
        s.on("GetCourseInfoList", true, this::courseList);
        s.on("GetCourseDetail", true, this::courseDetail);
        s.on("UploadTimeNode", false, this::uploadTimeNode);
        s.on("SyncUserStudyData", false, this::syncStudyData);
        s.on("getCourseCommentList", true, this::commentList);
        s.on("AddCourseComment", false, this::addComment);
        s.on("getusercourseinfolist", false, this::myCourses);
        s.on("UpdateUserCourse", false, this::updateUserCourse);
        s.on("CourseListByAuto", false, r -> ok(listData(courseViews(page(group(r.get("Type"), r.user), r), r.user))));
        s.on("CourseListByAutoIndex", false, this::groups);
        s.on("RecommendCourse", false, r -> ok(listData(courseViews(page(group("like", r.user), r), r.user))));
        s.on("GetHistoryCourse", false, this::history);
        s.on("StudySpecial", false, this::specials);
        s.on("GetRankInfoList", false, this::ranks);
        s.on("GetUserSkill", false, this::skills);
    }

    /** A channel with its CourseCount and its sub-channels under Nodes, at every depth. */
    private JsonObject channelView(JsonObject c) {
        JsonObject v = pub(c);
        List<String> tree = channelTree("channels", str(c, "Id"));
        int count = 0;
        for (JsonObject course : st.list("courses")) {
            count += tree.contains(str(course, "ChannelId")) ? 1 : 0;
        }
        v.addProperty("CourseCount", String.valueOf(count));
        JsonArray nodes = new JsonArray();
        for (JsonObject child : children(str(c, "Id"))) {
            nodes.add(channelView(child));
        }
        v.add("Nodes", nodes);
        return v;
    }

    private List<JsonObject> children(String parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.list("channels")) {
            if (str(c, "ParentId").equals(parentId)) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonObject channelList(BackendServer.Req r) {
        String parent = r.get("ParentId").isEmpty() ? "0" : r.get("ParentId");
        JsonArray list = new JsonArray();
        for (JsonObject c : page(sort(children(parent), r, "Sort,Id", "asc,asc"), r)) {
            list.add(channelView(c));
        }
        return ok(obj("CourseCategoryResult", list));
    }

    private JsonObject courseList(BackendServer.Req r) {
        String channel = r.get("ChannelId");
        List<String> tree = channel.isEmpty() || "0".equals(channel) ? null : channelTree("channels", channel);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : st.list("courses")) {
            if ((tree == null || tree.contains(str(c, "ChannelId")))
                    && matches(r.get("Keyword"), c, "Name", "TeacherName", "Description")
                    && matches(r.get("TeacherName"), c, "TeacherName")) {
                found.add(c);
            }
        }
        return ok(listData(courseViews(page(sort(found, r, "CreateDate", "desc"), r), r.user)));
    }

    private JsonObject courseDetail(BackendServer.Req r) {
        JsonObject c = st.byId("courses", r.get("Id"));
        if (c == null) {
            return fail("课程不存在或已下架");
        }
        c.addProperty("ClickCount", String.valueOf((int) num(c, "ClickCount") + 1));
        return ok(courseView(c, r.user));
    }

    /** The user's study record of a course for writing, stamped with the time of study. */
    private static JsonObject studyRecord(JsonObject user, String courseId) {
        JsonObject s = sub(sub(user, "_Study"), courseId);
        s.addProperty("ActiveDate", State.now());
        return s;
    }

    private JsonObject uploadTimeNode(BackendServer.Req r) {
        JsonObject c = st.byId("courses", r.get("CourseId"));
        String t = r.get("TimeNode");
        if (c == null || !t.matches("\\d{6}")) {
            return fail("参数错误");
        }
        int seconds = Integer.parseInt(t.substring(0, 2)) * 3600 + Integer.parseInt(t.substring(2, 4)) * 60
                + Integer.parseInt(t.substring(4, 6));
        JsonObject s = studyRecord(r.user, r.get("CourseId"));
        s.addProperty("Position", seconds);
        s.addProperty("Max", Math.max(seconds, (int) num(s, "Max")));
        return ok(obj("CurrentProgress", new JsonPrimitive(progress(c, s) + "%")));
    }

    private JsonObject syncStudyData(BackendServer.Req r) {
        JsonObject c = st.byId("courses", r.get("CourseId"));
        if (c == null || r.json == null || !r.json.has("Data")) {
            return fail("参数错误");
        }
        List<String> nodeIds = new ArrayList<>();
        for (JsonElement n : arr(c, "NodeList")) {
            nodeIds.add(str(n.getAsJsonObject(), "NodeId"));
        }
        JsonObject s = studyRecord(r.user, r.get("CourseId"));
        for (JsonElement e : r.json.getAsJsonArray("Data")) {
            JsonObject item = e.getAsJsonObject();
            String nodeId = str(item, "NodeId");
            if (nodeIds.contains(nodeId)) {
                JsonObject mark = sub(sub(s, "Nodes"), nodeId);
                mark.addProperty("Time", (int) num(item, "Time"));
                if (!"C".equals(str(mark, "Status"))) {
                    mark.addProperty("Status", str(item, "Status"));
                }
                s.addProperty("LastNodeId", nodeId);
            }
        }
        return ok(obj("CurrentProgress", new JsonPrimitive(progress(c, s) + "%")));
    }

    private JsonObject commentList(BackendServer.Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject cm : st.list("comments")) {
            if (str(cm, "CourseId").equals(r.get("CourseId")) && matches(r.get("Keyword"), cm, "Content")) {
                found.add(pub(cm));
            }
        }
        JsonObject data = listData(array(page(sort(found, "PostDate"), r)));
        data.addProperty("TotalCount", String.valueOf(found.size()));
        return ok(data);
    }

    private JsonObject addComment(BackendServer.Req r) {
        if (st.byId("courses", r.get("CourseId")) == null) {
            return fail("课程不存在");
        }
        if (r.get("Content").isEmpty()) {
            return fail("评论内容不能为空");
        }
        JsonObject cm = new JsonObject();
        cm.addProperty("Id", st.nextId("comments"));
        cm.addProperty("CourseId", r.get("CourseId"));
        cm.addProperty("UserName", str(r.user, "Username"));
        cm.addProperty("_UserAccount", str(r.user, "UserAccount"));
        cm.addProperty("PostDate", State.now());
        cm.addProperty("Content", r.get("Content"));
        cm.addProperty("Score", Math.max(1, Math.min(5, r.getInt("Score", 5))));
        st.list("comments").add(cm);
        return ok("评论成功");
    }

    /** Courses the user has studied or been appointed. */
    private List<JsonObject> userCourses(JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.list("courses")) {
            String id = str(c, "Id");
            if (peek(user, "_Study").has(id) || contains(arr(user, "_Appointed"), id)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Courses the user has studied, last studied first; BrowseScore as a plain number here. */
    private JsonObject history(BackendServer.Req r) {
        List<JsonObject> views = new ArrayList<>();
        for (JsonObject c : st.list("courses")) {
            if (peek(r.user, "_Study").has(str(c, "Id"))) {
                JsonObject v = courseView(c, r.user);
                v.addProperty("BrowseScore", str(v, "BrowseScore").replace("%", ""));
                views.add(v);
            }
        }
        return ok(listData(array(sort(views, "ActiveDate"))));
    }

    private static List<JsonObject> sort(List<JsonObject> items, String descField) {
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort((a, b) -> str(b, descField).compareTo(str(a, descField)));
        return sorted;
    }

    private JsonObject myCourses(BackendServer.Req r) {
        List<JsonObject> studying = new ArrayList<>();
        List<JsonObject> finished = new ArrayList<>();
        List<JsonObject> appointed = new ArrayList<>();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : userCourses(r.user)) {
            String id = str(c, "Id");
            if (peek(r.user, "_Study").has(id)) {
                (progress(c, study(r.user, id)) >= 100 ? finished : studying).add(c);
            }
            if (contains(arr(r.user, "_Appointed"), id)) {
                appointed.add(c);
            }
            if (matches(r.get("Keyword"), c, "Name", "TeacherName")) {
                found.add(c);
            }
        }
        String finish = r.get("Finish");
        List<JsonObject> list = "1".equals(finish) ? finished : "2".equals(finish) ? appointed
                : "0".equals(finish) ? studying : found;
        JsonObject data = listData(courseViews(page(sort(list, r, "CreateDate", "desc"), r), r.user));
        data.addProperty("UnfinishCount", studying.size());
        data.addProperty("FinishCount", finished.size());
        data.addProperty("AppointedCount", appointed.size());
        return ok(data);
    }

    private JsonObject updateUserCourse(BackendServer.Req r) {
        String id = r.get("CourseId");
        if (st.byId("courses", id) == null) {
            return fail("课程不存在");
        }
        JsonArray appointed = arr(r.user, "_Appointed");
        boolean add = "add".equalsIgnoreCase(r.get("addAndDel")) || "1".equals(r.get("addAndDel"));
        for (int i = appointed.size() - 1; i >= 0; i--) {
            if (appointed.get(i).getAsString().equals(id)) {
                appointed.remove(i);
            }
        }
        if (add) {
            appointed.add(id);
        }
        return ok(add ? "已加入我的课程" : "已移出我的课程");
    }

    /** A recommendation group: hot (most clicked), like (matching the user's tags, not finished), new. */
    private List<JsonObject> group(String type, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : st.list("courses")) {
            boolean liked = false;
            for (JsonElement tag : arr(c, "_Tags")) {
                liked |= contains(arr(user, "_Tags"), tag.getAsString());
            }
            if (!"like".equals(type) || liked && progress(c, study(user, str(c, "Id"))) < 100) {
                list.add(c);
            }
        }
        List<JsonObject> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> "hot".equals(type) ? Double.compare(num(b, "ClickCount"), num(a, "ClickCount"))
                : str(b, "CreateDate").compareTo(str(a, "CreateDate")));
        return sorted;
    }

    private JsonObject groups(BackendServer.Req r) {
        JsonArray list = new JsonArray();
        for (String[] g : GROUPS) {
            JsonObject item = new JsonObject();
            item.addProperty("Title", g[1]);
            item.addProperty("Type", g[0]);
            item.add("List", courseViews(page(group(g[0], r.user), 1, 2), r.user));
            list.add(item);
        }
        return ok(listData(list));
    }

    private JsonObject specials(BackendServer.Req r) {
        List<JsonObject> topics = new ArrayList<>();
        for (JsonObject c : st.list("channels")) {
            if (str(c, "Type").equals(r.get("ChannelType").isEmpty() ? "Topics" : r.get("ChannelType"))
                    && !str(c, "TopicType").isEmpty()) {
                JsonObject v = channelView(c);
                v.addProperty("Type", str(c, "TopicType"));
                v.remove("Nodes");
                topics.add(v);
            }
        }
        return ok(obj("Topics", array(page(topics, r))));
    }

    private JsonObject ranks(BackendServer.Req r) {
        String type = r.get("RankType");
        Map<String, Double> values = new LinkedHashMap<>();
        if ("2".equals(type)) {
            for (JsonObject c : st.list("courses")) {
                values.put(str(c, "Name"), num(c, "ClickCount"));
            }
        } else {
            for (JsonObject u : st.list("users")) {
                if (r.get("BatchId").isEmpty() || r.get("BatchId").equals(str(u, "_BatchId"))) {
                    String name = "3".equals(type) ? str(u, "GroupName") : str(u, "Username");
                    values.put(name, total(u) + ("3".equals(type) && values.containsKey(name) ? values.get(name) : 0));
                }
            }
        }
        List<Map.Entry<String, Double>> sorted = new ArrayList<>(values.entrySet());
        sorted.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Double> e : page(sorted, 1, r.getInt("TotalCount", 20))) {
            JsonObject item = new JsonObject();
            item.addProperty("Name", e.getKey());
            item.addProperty("Value", fmt(e.getValue()));
            list.add(item);
        }
        JsonObject data = listData(list);
        data.add("RankBatch", array(st.list("batches")));
        return ok(data);
    }

    /** One skill per interest tag: credits of finished courses with that tag. */
    private double skill(JsonObject user, String tagId) {
        double sum = 0;
        for (JsonObject c : st.list("courses")) {
            if (contains(arr(c, "_Tags"), tagId) && progress(c, study(user, str(c, "Id"))) >= 100) {
                sum += num(c, "Credit");
            }
        }
        return sum;
    }

    private JsonObject skills(BackendServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject t : st.list("tags")) {
            double all = 0;
            for (JsonObject u : st.list("users")) {
                all += skill(u, str(t, "Id"));
            }
            JsonObject item = new JsonObject();
            item.add("SkillId", t.get("Id"));
            item.addProperty("SkillCode", str(t, "Code"));
            item.addProperty("SkillName", str(t, "Name"));
            item.addProperty("SkillValue", skill(r.user, str(t, "Id")));
            item.addProperty("RequiredValue", num(t, "RequiredValue"));
            item.addProperty("AvgValue", all / Math.max(1, st.list("users").size()));
            list.add(item);
        }
        return ok(list);
    }
}
