/*
 * Stand-in of the backend server for development and tests: information actions.
 * Banner links, notices and their pages, the message center, news channels, articles and their
 * pages, books, live lessons (sign-up, attendance, classroom token) and the discussion board.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.State.arr;
import static backend.State.contains;
import static backend.State.num;
import static backend.State.peek;
import static backend.State.pub;
import static backend.State.str;
import static backend.State.sub;

final class InfoApi extends Api {

    /** Where the notice and article pages are linked; any host reaches this server. */
    private static final String PAGES = "http://www.training-portal.example/api/mobile/";

    InfoApi(State st) {
        super(st);
    }

    @Override
    void register(BackendServer s) {
        s.on("getlink", true, r -> ok(array(page(st.list("links"), r))));
        s.on("GetNoticeInfoList", true, this::notices);
        s.on("GetNoticeInfoContent", true, r -> {
            JsonObject n = st.byId("notices", r.get("id"));
            return n == null ? page("未找到", "该公告不存在", "")
                    : page(str(n, "NoticeTitle"), str(n, "_Body"), str(n, "NoticeCreatedate") + " " + str(n, "NoticeAuthor"));
        });
        s.on("GetMessageCenter", false, this::messages);
        s.on("GetArticleChannelInfoList", true, r -> ok(obj("ArticleCategoryResult", articleChannels("0"))));
        s.on("GetArticleInfoList", true, this::articles);
        s.on("GetArticleDetail", true, this::articlePage);
        s.on("GetBookInfoList", true, this::books);
        s.on("LiveList", true, r -> ok(obj("DataList", lives(r))));
        s.on("LiveSign", false, this::liveSign);
        s.on("LiveSignIn", false, this::liveSignIn);
        s.on("GetStudentToken", false, this::studentToken);
        s.on("DiscussList", false, r -> ok(listData(array(page(sort(discussions("0"), r, "CreateDate", "desc"), r)))));
        s.on("AddDiscuss", false, this::addDiscuss);
    }

    private static String page(String title, String body, String line) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3><p>" + esc(line) + "</p><div>" + esc(body).replace("\n", "<br>") + "</div></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private JsonObject noticeView(JsonObject n) {
        JsonObject v = pub(n);
        String url = PAGES + "GetNoticeInfoContent?id=" + str(n, "Id");
        v.addProperty("NoticeContent", url);
        v.addProperty("Name", str(n, "NoticeTitle"));
        v.addProperty("Author", str(n, "NoticeAuthor"));
        v.addProperty("Content", url);
        v.addProperty("CreatedDate", str(n, "NoticeCreatedate"));
        return v;
    }

    private JsonObject notices(BackendServer.Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject n : st.list("notices")) {
            if (matches(r.get("Keyword"), n, "NoticeTitle", "_Body")) {
                found.add(noticeView(n));
            }
        }
        return ok(listData(array(page(sort(found, r, "NoticeCreatedate", "desc"), r))));
    }

    /** Notices, and the courses appointed to the user (read once studied). */
    private JsonObject messages(BackendServer.Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject n : st.list("notices")) {
            found.add(message(n.get("Id").getAsInt(), "Notice", str(n, "NoticeTitle"), str(n, "_Body"),
                    str(n, "NoticeCreatedate"), false));
        }
        for (JsonObject c : st.list("courses")) {
            if (contains(arr(r.user, "_Appointed"), str(c, "Id"))) {
                found.add(message(c.get("Id").getAsInt(), "Course", "课程提醒：" + str(c, "Name"),
                        "您有一门指定课程《" + str(c, "Name") + "》，请按时学习。", str(c, "CreateDate"),
                        peek(r.user, "_Study").has(str(c, "Id"))));
            }
        }
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject m : found) {
            if (matches(r.get("Keyword"), m, "Title", "Content")) {
                shown.add(m);
            }
        }
        return ok(listData(array(page(sort(shown, r, "Createdate", "desc"), r))));
    }

    private static JsonObject message(int id, String type, String title, String content, String date, boolean read) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", id);
        m.addProperty("Type", type);
        m.addProperty("Title", title);
        m.addProperty("Content", content);
        m.addProperty("Createdate", date);
        m.addProperty("ReadFlag", read);
        return m;
    }

    private JsonArray articleChannels(String parentId) {
        JsonArray list = new JsonArray();
        for (JsonObject c : st.list("articleChannels")) {
            if (str(c, "ParentId").equals(parentId)) {
                JsonObject v = new JsonObject();
                v.add("Id", c.get("Id"));
                v.addProperty("Name", str(c, "Name"));
                v.add("Nodes", articleChannels(str(c, "Id")));
                list.add(v);
            }
        }
        return list;
    }

    private JsonObject articles(BackendServer.Req r) {
        String category = r.get("CategoryId");
        List<String> tree = category.isEmpty() || "0".equals(category) ? null : channelTree("articleChannels", category);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : st.list("articles")) {
            if ((tree == null || tree.contains(str(a, "ArticleChannel")))
                    && matches(r.get("Keyword"), a, "ArticleTitle", "Description", "Tag")) {
                JsonObject v = pub(a);
                v.addProperty("ArticleContent", PAGES + "GetArticleDetail?id=" + str(a, "ArticleId"));
                found.add(v);
            }
        }
        return ok(listData(array(page(sort(found, r, "ArticleCreateDate", "desc"), r))));
    }

    private String articlePage(BackendServer.Req r) {
        JsonObject a = st.find("articles", "ArticleId", r.get("id"));
        if (a == null) {
            return page("未找到", "该文章不存在", "");
        }
        a.addProperty("ClickCount", String.valueOf((int) num(a, "ClickCount") + 1));
        return page(str(a, "ArticleTitle"), str(a, "_Body"), str(a, "ArticleCreateDate") + " " + str(a, "ArticleAuthor"));
    }

    private JsonObject books(BackendServer.Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject b : st.list("books")) {
            if ((r.get("bookTypeId").isEmpty() || r.get("bookTypeId").equals(str(b, "_TypeId")))
                    && matches(r.get("Keyword"), b, "BookName", "AutoName")) {
                found.add(pub(b));
            }
        }
        return ok(listData(array(page(found, r))));
    }

    // ---- live lessons ----

    private int signedUp(JsonObject live, String way) {
        int n = 0;
        for (JsonObject u : st.list("users")) {
            String w = str(peek(u, "_Lives"), str(live, "Id"));
            n += !w.isEmpty() && (way == null || way.equals(w)) ? 1 : 0;
        }
        return n;
    }

    /** 0 not started, 1 on air, 2 ended. */
    private static int status(JsonObject live) {
        String now = State.now();
        return now.compareTo(str(live, "StartDate")) < 0 ? 0 : now.compareTo(str(live, "EndDate")) <= 0 ? 1 : 2;
    }

    private static boolean signUpOpen(JsonObject live) {
        String now = State.now();
        return now.compareTo(str(live, "SignStartTime")) >= 0 && now.compareTo(str(live, "SignEnd")) <= 0;
    }

    private JsonArray lives(BackendServer.Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject live : page(sort(st.list("lives"), r, "StartDate", "desc"), r)) {
            JsonObject v = pub(live);
            String way = str(peek(r.user, "_Lives"), str(live, "Id"));
            int status = status(live);
            boolean in = !way.isEmpty() && (status == 1 || status == 2 && num(live, "replay") != 0);
            v.addProperty("status", status);
            v.addProperty("initnum", signedUp(live, null));
            v.addProperty("IsSign", way.isEmpty() ? 0 : 1);
            v.addProperty("SignStatus", way.isEmpty() ? "未报名" : "Offline".equals(way) ? "已报名（面授）" : "已报名（线上）");
            v.addProperty("ButtonShow", way.isEmpty() ? (signUpOpen(live) && status < 2 ? "立即报名" : "报名已结束")
                    : status == 0 ? "直播未开始" : status == 1 ? "进入直播" : in ? "观看回放" : "直播已结束");
            v.addProperty("IsAllowIn", String.valueOf(way.isEmpty() ? signUpOpen(live) && status < 2 : in));
            list.add(v);
        }
        return list;
    }

    private JsonObject liveSign(BackendServer.Req r) {
        JsonObject live = st.byId("lives", r.get("LiveId"));
        String way = r.get("SignType");
        if (live == null || !"Online".equals(way) && !"Offline".equals(way)) {
            return fail("参数错误");
        }
        if (peek(r.user, "_Lives").has(str(live, "Id"))) {
            return fail("您已报名");
        }
        if (!signUpOpen(live)) {
            return fail("不在报名时间内");
        }
        if ("Offline".equals(way) && signedUp(live, "Offline") >= num(live, "maxnum")) {
            return fail("面授名额已满");
        }
        sub(r.user, "_Lives").addProperty(str(live, "Id"), way);
        return ok("报名成功");
    }

    private List<JsonObject> signIns(String liveId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject w : st.list("liveSignIns")) {
            if (str(w, "LiveId").equals(liveId)) {
                list.add(w);
            }
        }
        return list;
    }

    private JsonObject liveSignIn(BackendServer.Req r) {
        JsonObject live = st.byId("lives", r.get("LiveId"));
        if (live == null) {
            return fail("直播不存在");
        }
        if (!peek(r.user, "_Lives").has(str(live, "Id"))) {
            return fail("您未报名该直播");
        }
        String now = State.now();
        String key = null;
        for (JsonObject w : signIns(str(live, "Id"))) {
            if (now.compareTo(str(w, "Begin")) >= 0 && now.compareTo(str(w, "End")) <= 0) {
                key = str(live, "Id") + ":" + str(w, "Id");
            }
        }
        if (key == null && status(live) == 1 && !"true".equals(r.get("IsOnlineLive"))) {
            key = str(live, "Id") + ":0";
        }
        if (key == null) {
            return fail("当前不在签到时间内");
        }
        if (contains(arr(r.user, "_LiveSigns"), key)) {
            return fail("您已签到");
        }
        arr(r.user, "_LiveSigns").add(key);
        return ok("签到成功");
    }

    private JsonObject studentToken(BackendServer.Req r) {
        JsonObject live = st.byId("lives", r.get("LiveId"));
        if (live == null) {
            return fail("直播不存在");
        }
        if (!peek(r.user, "_Lives").has(str(live, "Id"))) {
            return fail("请先报名");
        }
        JsonArray windows = new JsonArray();
        for (JsonObject w : signIns(str(live, "Id"))) {
            String key = str(live, "Id") + ":" + str(w, "Id");
            int count = 0;
            for (JsonObject u : st.list("users")) {
                count += contains(arr(u, "_LiveSigns"), key) ? 1 : 0;
            }
            JsonObject v = pub(w);
            v.addProperty("SignNum", String.valueOf(count));
            v.addProperty("isSign", contains(arr(r.user, "_LiveSigns"), key));
            windows.add(v);
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", st.newToken());
        data.add("LiveSignInList", windows);
        return ok(data);
    }

    // ---- discussion board ----

    private List<JsonObject> discussions(String parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : st.list("discussions")) {
            if (str(d, "ParentId").equals(parentId)) {
                JsonObject v = pub(d);
                v.add("List", array(discussions(str(d, "Id"))));
                list.add(v);
            }
        }
        return list;
    }

    private JsonObject addDiscuss(BackendServer.Req r) {
        String parent = r.get("ParentId").isEmpty() ? "0" : r.get("ParentId");
        if (r.get("Content").isEmpty()) {
            return fail("内容不能为空");
        }
        if (!"0".equals(parent) && st.byId("discussions", parent) == null) {
            return fail("回复的内容不存在");
        }
        JsonObject d = new JsonObject();
        d.addProperty("Id", st.nextId("discussions"));
        d.addProperty("MainId", r.getInt("mainId", 0));
        d.addProperty("ParentId", r.getInt("ParentId", 0));
        d.addProperty("UserName", str(r.user, "Username"));
        d.addProperty("CreateDate", State.now());
        d.addProperty("Content", r.get("Content"));
        d.addProperty("Title", "");
        d.addProperty("ClassCode", "");
        d.addProperty("TopNum", 0);
        st.list("discussions").add(d);
        return ok("发表成功");
    }
}
