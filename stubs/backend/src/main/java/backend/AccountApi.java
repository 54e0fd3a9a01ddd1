/*
 * Stand-in of the backend server for development and tests: account actions.
 * Login and sessions, SMS codes, registration, profile, password, mobile, interest tags,
 * feedback, and the grade/degree/department lists.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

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

final class AccountApi extends Api {

    AccountApi(State st) {
        super(st);
    }

    @Override
    void register(BackendServer s) {
        s.on("ValidateUser", true, this::validateUser);
        s.on("LoginOut", true, r -> {
            // It ends the account's sessions on this device.
            JsonObject u = st.sessions.get(r.token);
            String device = st.devices.get(r.token);
            st.sessions.entrySet().removeIf(e -> e.getValue() == u && device.equals(st.devices.get(e.getKey())));
            return ok("退出成功");
        });
        s.on("CheckLoginStatus", false, r -> ok(obj("OnlineFlag", new JsonPrimitive(true))));
        s.on("SendMsg", true, this::sendMsg);
        s.on("ValidationSmgCode", true, this::validationSmgCode);
        s.on("Register", true, this::registerUser);
        s.on("GetGradeList", true, r -> ok(obj("GroupInfoList", array(st.list("grades")))));
        s.on("GetDegreeList", true, r -> ok(obj("GroupInfoList", array(st.list("degrees")))));
        s.on("GetGroupList", true, this::groupList);
        s.on("GetUserInfo", false, r -> ok(userInfo(r.user)));
        s.on("UpdateUserInfo", false, this::updateUserInfo);
        s.on("SetUserPassword", false, this::setPassword);
        s.on("SetUserAccount", false, this::setAccount);
        s.on("UpdateMobile", false, this::updateMobile);
        s.on("SetUserIsRecommend", false, r -> {
            r.user.addProperty("IsRecommend", "false");
            return ok("设置成功");
        });
        s.on("UserTagAll", false, this::tagAll);
        s.on("UserTagAdd", false, this::tagAdd);
        s.on("CommentType", false, r -> ok(listData(array(st.list("feedbackTypes")))));
        s.on("AddMessage", false, this::addMessage);
    }

    /** UserInfo / UserInfoBean: the profile with credits, rank and pass state worked out. */
    JsonObject userInfo(JsonObject u) {
        JsonObject v = pub(u);
        JsonObject credits = credits(u);
        for (Map.Entry<String, JsonElement> e : credits.entrySet()) {
            v.add(e.getKey(), e.getValue());
        }
        double total = num(credits, "TotalCredit");
        int rank = 1;
        for (JsonObject other : st.list("users")) {
            rank += total(other) > total ? 1 : 0;
        }
        boolean pass = total >= num(u, "NeedCredit") && num(credits, "RequiredCredit") >= num(u, "NeedRequiredCredit");
        v.addProperty("ScoreRank", String.valueOf(rank));
        v.addProperty("TotalUserCount", st.list("users").size());
        v.addProperty("PassFlag", pass);
        v.addProperty("Result", pass ? "合格" : "未合格");
        v.addProperty("Learncount", String.valueOf(peek(u, "_Study").size()));
        v.addProperty("ShowMess", pass ? "已完成年度学习任务" : "还需 " + State.fmt(Math.max(0, num(u, "NeedCredit") - total)) + " 学时");
        return v;
    }

    private JsonObject validateUser(BackendServer.Req r) {
        JsonObject u = st.user(r.get("Account"));
        if (u == null || !str(u, "_Password").equals(r.get("Password"))) {
            return fail("用户名或密码错误");
        }
        String device = r.get("Mac");
        st.sessions.entrySet().removeIf(e -> e.getValue() == u && !device.equals(st.devices.get(e.getKey())));
        String token = st.newToken();
        st.sessions.put(token, u);
        st.devices.put(token, device);
        r.replyHeaders.put("ASPXAUTH", token);
        String invite = str(u, "_InviteClassId");
        int type = flag(u, "_MustRename") ? 16
                : !invite.isEmpty() && st.byId("classes", invite) != null && !peek(u, "_Classes").has(invite) ? 15 : 1;
        String survey = "0";
        for (JsonObject e : st.list("exams")) {
            if ("Survey".equals(str(e, "_Kind")) && !peek(u, "_Surveys").has(str(e, "Id"))) {
                survey = str(e, "Id");
                break;
            }
        }
        JsonObject reply = reply(type, "登录成功", userInfo(u));
        reply.addProperty("Value", survey);
        return reply;
    }

    private JsonObject sendMsg(BackendServer.Req r) {
        String mobile = r.get("MobileNo");
        if (mobile.length() != 11) {
            return fail("请输入正确的手机号");
        }
        if (!r.get("Account").isEmpty()) {
            JsonObject u = st.user(r.get("Account"));
            if (u == null || !str(u, "Mobile").equals(mobile)) {
                return fail("账号与手机号不匹配");
            }
        }
        String code = st.digits(6);
        st.smsCodes.put(mobile, code);
        // No SMS goes out in this stub: the code is only printed to standard output, unlike the
        // real backend, where SendMsg sends it to the phone.
        System.out.println("SMS code for " + mobile + ": " + code);
        return ok("验证码已发送");
    }

    private boolean takeCode(String mobile, String code) {
        if (code.isEmpty() || !code.equals(st.smsCodes.get(mobile))) {
            return false;
        }
        st.smsCodes.remove(mobile);
        return true;
    }

    private JsonObject validationSmgCode(BackendServer.Req r) {
        JsonObject u = st.user(r.get("Account"));
        if (u == null || !str(u, "Mobile").equals(r.get("Mobile"))) {
            return fail("账号与手机号不匹配");
        }
        if (!takeCode(r.get("Mobile"), r.get("SmgCode"))) {
            return fail("验证码错误");
        }
        String password = st.digits(6);
        u.addProperty("_Password", password);
        return ok("验证成功，密码已重置为 " + password + "，请登录后尽快修改");
    }

    private JsonObject registerUser(BackendServer.Req r) {
        String account = r.get("Account");
        if (account.isEmpty() || r.get("PassWord").isEmpty() || r.get("Name").isEmpty()) {
            return fail("请填写账号、密码和姓名");
        }
        if (st.user(account) != null) {
            return fail("账号已存在");
        }
        if (!r.get("Mobile").isEmpty() && !takeCode(r.get("Mobile"), r.get("SmgCode"))) {
            return fail("验证码错误");
        }
        JsonObject u = st.object("userDefaults").deepCopy();
        u.addProperty("UserAccount", account);
        u.addProperty("_Password", r.get("PassWord"));
        u.addProperty("Username", r.get("Name"));
        u.addProperty("IdCard", r.get("IdCard"));
        u.addProperty("Mobile", r.get("Mobile"));
        u.addProperty("Portal", r.get("PortalId"));
        setGroup(u, r.get("GroupId"));
        setCode(u, "grades", r.get("Grade"), "Grade", "GradeName");
        st.list("users").add(u);
        return ok("注册成功");
    }

    /** Sets the department from its id or its name; unknown values change nothing. */
    private void setGroup(JsonObject u, String idOrName) {
        JsonObject g = st.find("groups", "UserGroupId", idOrName);
        g = g != null ? g : st.find("groups", "UserGroupName", idOrName);
        if (g != null) {
            u.add("GroupId", g.get("UserGroupId"));
            u.addProperty("GroupName", str(g, "UserGroupName"));
            u.addProperty("DepartmentName", str(g, "UserGroupName"));
        }
    }

    /** Sets a grade or degree code and its name; -1 or an unknown code changes nothing. */
    private void setCode(JsonObject u, String kind, String code, String codeField, String nameField) {
        JsonObject item = st.byId(kind, code);
        if (item != null) {
            u.addProperty(codeField, code);
            u.addProperty(nameField, str(item, "Name"));
        }
    }

    private JsonObject groupList(BackendServer.Req r) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonObject g : st.list("groups")) {
            if (str(g, "ParentId").equals(r.get("ParentId"))) {
                children.add(g);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : children) {
            list.add(pub(g));
        }
        return ok(obj("GroupInfoList", list));
    }

    private JsonObject updateUserInfo(BackendServer.Req r) {
        JsonObject u = r.user;
        if (!r.get("Account").isEmpty() && !r.get("Account").equals(str(u, "UserAccount"))) {
            return fail("账号不一致");
        }
        if (r.get("Name").isEmpty()) {
            return fail("姓名不能为空");
        }
        String[][] fields = {{"Name", "Username"}, {"IdCard", "IdCard"}, {"Email", "Email"}, {"Business", "UserZW"},
                {"Sex", "Sex"}, {"Nation", "Nation"}, {"Party", "Party"}, {"Birthday", "Birthday"}, {"Tel", "Tel"},
                {"Mobile", "Mobile"}};
        for (String[] f : fields) {
            if (r.params.containsKey(f[0])) {
                u.addProperty(f[1], r.get(f[0]));
            }
        }
        setGroup(u, r.get("GroupId"));
        setCode(u, "grades", r.get("Grade"), "Grade", "GradeName");
        setCode(u, "degrees", r.get("Degree"), "Degree", "DegreeName");
        return ok("修改成功");
    }

    private JsonObject setPassword(BackendServer.Req r) {
        if (!str(r.user, "_Password").equals(r.get("OldPassword"))) {
            return fail("原密码错误");
        }
        if (r.get("Password").isEmpty()) {
            return fail("新密码不能为空");
        }
        r.user.addProperty("_Password", r.get("Password"));
        st.sessions.values().removeIf(x -> x == r.user);
        return ok("密码修改成功，请重新登录");
    }

    private JsonObject setAccount(BackendServer.Req r) {
        String account = r.get("NewAccount");
        if (!r.get("OldAccount").equals(str(r.user, "UserAccount"))) {
            return fail("原用户名不正确");
        }
        if (account.length() < 6 || account.length() > 17) {
            return fail("用户名需为6到17位");
        }
        if (st.user(account) != null) {
            return fail("用户名已存在");
        }
        r.user.addProperty("UserAccount", account);
        r.user.addProperty("_MustRename", false);
        return ok("用户名修改成功");
    }

    private JsonObject updateMobile(BackendServer.Req r) {
        if (!str(r.user, "Mobile").isEmpty() && !str(r.user, "Mobile").equals(r.get("OldMobile"))) {
            return fail("原手机号不正确");
        }
        if (!takeCode(r.get("NewMobile"), r.get("SmgCode"))) {
            return fail("验证码错误");
        }
        r.user.addProperty("Mobile", r.get("NewMobile"));
        return ok("手机号修改成功");
    }

    private JsonObject tagAll(BackendServer.Req r) {
        JsonArray chosen = arr(r.user, "_Tags");
        JsonArray tags = new JsonArray();
        for (JsonObject t : st.list("tags")) {
            JsonObject v = pub(t);
            v.addProperty("IsSelect", contains(chosen, str(t, "Id")));
            tags.add(v);
        }
        JsonObject data = new JsonObject();
        data.addProperty("IsSelect", flag(r.user, "_TagsChosen"));
        data.add("DataList", tags);
        return ok(data);
    }

    private JsonObject tagAdd(BackendServer.Req r) {
        JsonArray ids = new JsonArray();
        JsonArray sent = r.json != null && r.json.has("ids") ? r.json.getAsJsonArray("ids") : new JsonArray();
        for (JsonElement id : sent) {
            if (st.byId("tags", id.getAsString()) != null) {
                ids.add(id);
            }
        }
        r.user.add("_Tags", ids);
        r.user.addProperty("_TagsChosen", true);
        return ok("保存成功");
    }

    private JsonObject addMessage(BackendServer.Req r) {
        if (r.get("Title").isEmpty() || r.get("Content").isEmpty()) {
            return fail("请填写标题和内容");
        }
        JsonObject m = new JsonObject();
        m.addProperty("Id", st.nextId("feedback"));
        m.addProperty("ClassCode", r.get("ClassCode"));
        m.addProperty("Title", r.get("Title"));
        m.addProperty("Content", r.get("Content"));
        m.addProperty("UserAccount", str(r.user, "UserAccount"));
        m.addProperty("CreateDate", State.now());
        st.list("feedback").add(m);
        return ok("提交成功");
    }
}
