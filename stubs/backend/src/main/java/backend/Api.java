/*
 * Stand-in of the backend server for development and tests: what the action groups share.
 * The reply envelope {Type, Message, Data}, paging by Page/Rows, sorting by Sort/Order, and the
 * per-user views of courses and the user's credits, which several groups need.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map.Entry;

import static backend.State.arr;
import static backend.State.contains;
import static backend.State.flag;
import static backend.State.fmt;
import static backend.State.num;
import static backend.State.peek;
import static backend.State.pub;
import static backend.State.str;

abstract class Api {

    final State st;

    Api(State st) {
        this.st = st;
    }

    abstract void register(BackendServer s);

    static JsonObject reply(int type, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("Type", type);
        o.addProperty("Message", message);
        if (data instanceof JsonElement) {
            o.add("Data", (JsonElement) data);
        } else {
            o.addProperty("Data", String.valueOf(data));
        }
        return o;
    }

    static JsonObject ok(Object data) {
        return reply(1, "成功", data);
    }

    static JsonObject ok(String message) {
        return reply(1, message, "");
    }

    static JsonObject fail(String message) {
        return reply(0, message, "");
    }

    /** {key: value} as a new object. */
    static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonObject listData(JsonArray items) {
        return obj("List", items);
    }

    static JsonArray array(Collection<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    /** The page asked by Page and Rows (or pageCount); everything when no row count is sent. */
    static <T> List<T> page(List<T> items, BackendServer.Req r) {
        return page(items, r.page(), r.rows());
    }

    static <T> List<T> page(List<T> items, int page, int rows) {
        if (rows <= 0) {
            return items;
        }
        int from = Math.min(items.size(), (page - 1) * rows);
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + rows)));
    }

    /** Sorts by the Sort fields ("CreateDate" or "Sort,Id") and Order ("desc" or "asc,asc"). */
    static List<JsonObject> sort(List<JsonObject> items, BackendServer.Req r, String dfltSort, String dfltOrder) {
        String[] fields = (r.get("Sort").isEmpty() ? dfltSort : r.get("Sort")).split(",");
        String[] orders = (r.get("Order").isEmpty() ? dfltOrder : r.get("Order")).split(",");
        Comparator<JsonObject> c = (a, b) -> 0;
        for (int i = 0; i < fields.length; i++) {
            final String f = fields[i].trim();
            final boolean desc = "desc".equalsIgnoreCase(orders[Math.min(i, orders.length - 1)].trim());
            Comparator<JsonObject> one = (a, b) -> compare(str(a, f), str(b, f));
            c = c.thenComparing(desc ? one.reversed() : one);
        }
        List<JsonObject> sorted = new ArrayList<>(items);
        sorted.sort(c);
        return sorted;
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    static boolean matches(String keyword, JsonObject o, String... fields) {
        if (keyword.isEmpty()) {
            return true;
        }
        for (String f : fields) {
            if (str(o, f).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** Ids of a channel and every channel below it. */
    List<String> channelTree(String kind, String id) {
        List<String> ids = new ArrayList<>();
        ids.add(id);
        for (int i = 0; i < ids.size(); i++) {
            for (JsonObject c : st.list(kind)) {
                if (str(c, "ParentId").equals(ids.get(i))) {
                    ids.add(str(c, "Id"));
                }
            }
        }
        return ids;
    }

    // ---- study progress and credits ----

    /** The user's study record of a course (Max and Position in seconds, LastNodeId, Nodes, ActiveDate). */
    static JsonObject study(JsonObject user, String courseId) {
        return peek(peek(user, "_Study"), courseId);
    }

    /** Progress in whole percent: nodes done for node courses, else furthest second over duration. */
    static int progress(JsonObject course, JsonObject study) {
        JsonArray nodes = course.has("NodeList") ? course.getAsJsonArray("NodeList") : new JsonArray();
        if (nodes.size() > 0) {
            int done = 0;
            JsonObject marks = peek(study, "Nodes");
            for (JsonElement n : nodes) {
                if ("C".equals(str(peek(marks, str(n.getAsJsonObject(), "NodeId")), "Status"))) {
                    done++;
                }
            }
            return done * 100 / nodes.size();
        }
        double total = num(course, "Duration") * 60;
        return total <= 0 ? 0 : (int) Math.min(100, num(study, "Max") * 100 / total);
    }

    /** A course as CourseInfo, with the user's progress (anonymous when user is null). */
    JsonObject courseView(JsonObject c, JsonObject user) {
        JsonObject v = pub(c);
        String id = str(c, "Id");
        JsonObject s = study(user, id);
        int p = progress(c, s);
        JsonObject channel = st.byId("channels", str(c, "ChannelId"));
        v.addProperty("CourseId", id);
        v.addProperty("CourseName", str(c, "Name"));
        v.addProperty("ChannelName", str(channel, "Name"));
        v.addProperty("BrowseScore", p + "%");
        v.addProperty("LastLocation", fmt(num(s, "Position")));
        if (s.has("LastNodeId")) {
            v.addProperty("LastNodeId", str(s, "LastNodeId"));
        }
        v.addProperty("ActiveDate", str(s, "ActiveDate"));
        v.addProperty("Remainder", fmt(Math.ceil(num(c, "Duration") * (100 - p) / 100)));
        v.addProperty("SelectFlag", user != null && contains(arr(user, "_Appointed"), id) ? "已选" : "未选");
        double sum = 0;
        int count = 0;
        for (JsonObject cm : st.list("comments")) {
            if (str(cm, "CourseId").equals(id)) {
                sum += num(cm, "Score");
                count++;
            }
        }
        v.addProperty("CommentCount", String.valueOf(count));
        v.addProperty("AvgScore", count == 0 ? "0" : fmt(sum / count));
        int learners = 0;
        for (JsonObject u : st.list("users")) {
            if (peek(u, "_Study").has(id)) {
                learners++;
            }
        }
        v.addProperty("UserCount", String.valueOf(learners));
        if (v.has("NodeList")) {
            JsonObject marks = peek(s, "Nodes");
            for (JsonElement n : v.getAsJsonArray("NodeList")) {
                JsonObject node = n.getAsJsonObject();
                JsonObject mark = peek(marks, str(node, "NodeId"));
                node.addProperty("Status", str(mark, "Status"));
                node.addProperty("Time", fmt(num(mark, "Time")));
            }
        }
        return v;
    }

    JsonArray courseViews(List<JsonObject> courses, JsonObject user) {
        JsonArray a = new JsonArray();
        for (JsonObject c : courses) {
            a.add(courseView(c, user));
        }
        return a;
    }

    /** The user's credits, from finished courses, passed exams and finished classes. */
    JsonObject credits(JsonObject user) {
        double required = 0;
        double elective = 0;
        double appointedDone = 0;
        double appointedAll = 0;
        for (JsonObject c : st.list("courses")) {
            String id = str(c, "Id");
            boolean done = peek(user, "_Study").has(id) && progress(c, study(user, id)) >= 100;
            boolean appointed = contains(arr(user, "_Appointed"), id);
            if (done && flag(c, "RequiredFlag")) {
                required += num(c, "Credit");
            } else if (done) {
                elective += num(c, "Credit");
            }
            appointedAll += appointed ? num(c, "Credit") : 0;
            appointedDone += appointed && done ? num(c, "Credit") : 0;
        }
        double exam = 0;
        for (Entry<String, JsonElement> e : peek(user, "_Exams").entrySet()) {
            JsonObject exam1 = st.byId("exams", e.getKey());
            if (exam1 != null && flag(e.getValue().getAsJsonObject(), "Passed")) {
                exam += num(exam1, "ExamCredit");
            }
        }
        double training = 0;
        for (Entry<String, JsonElement> e : peek(user, "_Classes").entrySet()) {
            JsonObject cls = st.byId("classes", e.getKey());
            if (cls != null && "Join".equals(e.getValue().getAsString()) && str(cls, "EndDate").compareTo(State.now()) < 0) {
                training += num(cls, "ClassCredits");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("RequiredCredit", fmt(required));
        o.addProperty("ElectiveCredit", fmt(elective));
        o.addProperty("ExamCredit", fmt(exam));
        o.add("TrainningCredit", new JsonPrimitive(training));
        o.addProperty("TotalCredit", fmt(required + elective + exam + training));
        o.addProperty("MobileCredit", fmt(required + elective));
        o.addProperty("PcCredit", "0");
        o.addProperty("AppointCreadit", fmt(appointedDone));
        o.addProperty("AppointRequired", fmt(appointedAll));
        return o;
    }

    double total(JsonObject user) {
        return num(credits(user), "TotalCredit");
    }
}
