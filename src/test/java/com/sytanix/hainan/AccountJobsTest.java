/*
 * Drives the account screens through Robolectric against the backend's shared state: tests tap
 * real views, wait with Backend.await for asynchronous answers, and check what the app shows
 * (toasts, dialogs, started intents, field texts) as well as what the backend recorded.
 * Robolectric does not launch started activities, so awaitStarted takes their intents off the
 * application's started-activity queue and open builds them; a test walks from screen to screen by
 * hand, and passResult carries a child's result back to its parent. keepUsers and restoreUsers
 * snapshot the user records and put them back around every test, both logging out. The two grade
 * tests add a nameless grade and remove it in a finally block.
 */
package com.sytanix.hainan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sytanix.hainan.activity.ChangeUserInfoActivity;
import com.sytanix.hainan.activity.ForgotPasswordActivity;
import com.sytanix.hainan.activity.GroupActivity;
import com.sytanix.hainan.activity.GroupChildActivity;
import com.sytanix.hainan.activity.GroupThreeActivity;
import com.sytanix.hainan.activity.LoginActivity;
import com.sytanix.hainan.activity.ModifyPasswordactivity;
import com.sytanix.hainan.activity.ModifyPhoneActivity;
import com.sytanix.hainan.activity.PxDetailActivity;
import com.sytanix.hainan.activity.RegisterActivity;
import com.sytanix.hainan.activity.SelectTagActivity;
import com.sytanix.hainan.activity.SetActivity;
import com.sytanix.hainan.activity.UpdateUserNameActivity;
import com.sytanix.hainan.activity.WebActivity;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.State;

/** The account jobs: login (phone and tablet), register, password, mobile, name, profile, tags. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Backend state, fetched again before every test; its lists are locked while they are copied
     * or rewritten here.
     */
    private State state;
    /**
     * The live user objects, in list order; saved holds deep copies at the same indexes, so
     * restoreUsers can refill each original object from its copy.
     */
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> saved = new ArrayList<>();

    /** These tests change accounts on the shared stand-in: keep them as seeded for other tests. */
    @Before
    public void keepUsers() throws Exception {
        state = Backend.start().state();
        synchronized (state) {
            for (JsonObject u : state.list("users")) {
                users.add(u);
                // Gson's deepCopy gives an independent tree, so edits the test makes to the live
                // object do not reach the snapshot.
                saved.add(u.deepCopy());
            }
        }
        // Every test starts without a session; restoreUsers logs out again at the end.
        App.logout();
        // As on a device where the user granted it before (App.start() grants it too).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void restoreUsers() {
        synchronized (state) {
            // Drops accounts created during the test, such as trainee07 from the register test. A
            // renamed account, as in the rename tests, is the same object with changed fields, so
            // it stays and is reset by the loop below.
            state.list("users").retainAll(users);
            // Restoring in place keeps every holder of the object, the state list and any
            // reference a test kept, pointing at the restored data.
            for (int i = 0; i < users.size(); i++) {
                JsonObject u = users.get(i);
                // Iterates over a copy of the keys, because removing entries while iterating the
                // live key set would throw.
                for (String key : new ArrayList<>(u.keySet())) {
                    u.remove(key);
                }
                for (Map.Entry<String, JsonElement> e : saved.get(i).entrySet()) {
                    u.add(e.getKey(), e.getValue());
                }
            }
        }
        // Ends the session so that no login carries into the next test.
        App.logout();
    }

    // ---- Log in ----

    @Test
    public void phoneLoginFromTheMeTabRemembersThePasswordAndShowsThePrivacyPage() throws Exception {
        // Starts in the phone shell, logged out; the Me tab then leads to the login screen.
        Activity shell = App.start();
        shell.findViewById(R.id.btn_me).performClick();
        LoginActivity login = open(LoginActivity.class);

        // The first clickable span in the agreement text is tapped directly, and it must open
        // WebActivity showing the privacy policy.
        TextView privacy = login.findViewById(R.id.user_privacy_agreement);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        WebActivity web = open(WebActivity.class);
        assertTrue(App.texts(web).contains("隐私政策"));

        login.findViewById(R.id.pw_icon).performClick();
        type(login, R.id.loginAccountEt, "student01");
        type(login, R.id.loginPwEt, "123456");
        ((CheckBox) login.findViewById(R.id.checkbox1)).setChecked(true);
        // checkbox1 is the privacy agreement; without it the login is refused locally, as the next
        // test shows.
        login.findViewById(R.id.loginBtn).performClick();
        awaitStarted(MainActivity.class);
        assertTrue(User.getInstance().isLogin());
        // The session sign must be exactly the token the backend issued to student01.
        assertEquals(state.token("student01"), User.getInstance().getSign());

        // A fresh login screen, set up on its own, must come up with the account and password
        // already filled in from the login above.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("student01", text(again, R.id.loginAccountEt));
        assertEquals("123456", text(again, R.id.loginPwEt));
    }

    @Test
    public void loginRefusesAWrongPasswordAndInputTheAppRejects() throws Exception {
        // Kept so the end of the test can show that a failed login leaves the existing session
        // untouched.
        String session = state.token("student01");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.loginAccountEt, "student01");
        type(login, R.id.loginPwEt, "bad-password");
        login.findViewById(R.id.loginBtn).performClick();
        // Asserted right after the tap with no wait, so this refusal comes without a server round
        // trip.
        assertEquals("请先同意用户隐私政策协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.checkbox1)).setChecked(true);
        // The underscore breaks the letters-or-digits rule, again checked locally.
        type(login, R.id.loginAccountEt, "student_01");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("用户名只能是数字或者字母", ShadowToast.getTextOfLatestToast());

        type(login, R.id.loginAccountEt, "student01");
        login.findViewById(R.id.loginBtn).performClick();
        // The wrong password is only refused by the server, so the toast is awaited.
        Backend.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(User.getInstance().isLogin());
        assertEquals(session, state.token("student01"));
    }

    /**
     * xlarge-land selects the tablet layout, where the shell has btn_me_pad and login happens in a
     * dialog.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletLoginDialogLogsInAnAdministrator() throws Exception {
        // A logout keeps the flag: start from a device where no administrator logged in before.
        User.getInstance().setAdminFlag(false);
        Activity shell = App.start();
        shell.findViewById(R.id.btn_me_pad).performClick();
        // The tap shows the login dialog; it is the newest dialog Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        TextView privacy = dialog.findViewById(R.id.service_agreeement);
        ((Spanned) privacy.getText()).getSpans(0, privacy.length(), ClickableSpan.class)[0].onClick(privacy);
        assertTrue(App.texts(open(WebActivity.class)).contains("隐私政策"));

        ((EditText) dialog.findViewById(R.id.padUserNameEt)).setText("admin01");
        ((EditText) dialog.findViewById(R.id.padPasswordEt)).setText("123456");
        ((CheckBox) dialog.findViewById(R.id.checkbox1)).setChecked(true);
        dialog.findViewById(R.id.padLoginBtn).performClick();
        // The login answer arrives asynchronously; once it does, the dialog must have been
        // dismissed.
        Backend.await(() -> User.getInstance().isLogin());
        assertFalse(dialog.isShowing());
        assertEquals(state.token("admin01"), User.getInstance().getSign());
        // The administrator's bypass of class dates rests on this flag.
        assertTrue(User.getInstance().isAdminFlag());
    }

    @Test
    public void savedSessionLogsInAgainAtStartAndOpensTheClassItInvitesTo() throws Exception {
        App.loginAs("student02", "123456");
        // The first login goes on to the tag choice; the app is then started again.
        awaitStarted(SelectTagActivity.class);
        // The sign from the first login; the relaunch below must replace it.
        String before = User.getInstance().getSign();
        App.start();
        // A changed sign shows the relaunch logged in again from the saved session and got a new
        // token.
        Backend.await(() -> !before.equals(User.getInstance().getSign()));
        assertEquals(state.token("student02"), User.getInstance().getSign());

        // After the relaunch the app offers an invitation to a class; confirming it opens
        // PxDetailActivity with that class, id 13, as its trainInfo extra.
        Dialog invite = dialogWith("网络专题班");
        invite.findViewById(R.id.dlg_btn_confim).performClick();
        Intent detail = awaitStarted(PxDetailActivity.class);
        PxbInfo cls = detail.getParcelableExtra("trainInfo");
        assertEquals(13, cls.getId());
        // Built from the started intent so the screen receives the trainInfo parcelable, then
        // given time to load its data.
        Activity screen = Robolectric.buildActivity(PxDetailActivity.class, detail).setup().get();
        App.settle();
        assertTrue(App.texts(screen).contains("新学员入门班"));
    }

    @Test
    public void expiredSessionShowsTheLoginExpiredDialogThatLeadsToLogin() throws Exception {
        App.loginAs("student01", "123456");
        SetActivity settings = openSettings();
        // The stand-in no longer knows this session, as after a login on another device.
        User.getInstance().setSign("expired");
        // Opening the mobile screen makes a request with the unknown sign, and its answer brings
        // up the expired-login dialog.
        settings.findViewById(R.id.modifyphone).performClick();
        open(ModifyPhoneActivity.class);
        AlertDialog expired = (AlertDialog) awaitDialogWith("登录已过期，请重新登录");
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent login = awaitStarted(LoginActivity.class);
        assertFalse(User.getInstance().isLogin());
        // getBooleanExtra defaults to false here, so true proves the app set needBackMain on the
        // way to login.
        assertTrue(login.getBooleanExtra("needBackMain", false));
    }

    // ---- Register, with the department picker ----

    @Test
    public void registerWithAnSmsCodeAndADepartmentThreeLevelsDown() throws Exception {
        Activity shell = App.start();
        shell.findViewById(R.id.btn_me).performClick();
        open(LoginActivity.class).findViewById(R.id.login_bt_regin).performClick();
        RegisterActivity register = open(RegisterActivity.class);
        App.settle();
        type(register, R.id.reg_accountEt, "trainee07");
        type(register, R.id.reg_userPwEt, "abc12345");
        type(register, R.id.reg_confirmPwEt, "abc12345");
        type(register, R.id.reg_nameEt, "学员丁");
        type(register, R.id.reg_phoneEt, "13700000007");
        // Asks for an SMS code; the test waits until the backend has one for the number and types
        // it in.
        register.findViewById(R.id.reg_verCodeBtn).performClick();
        Backend.await(() -> state.smsCode("13700000007") != null);
        type(register, R.id.reg_verificationEt, state.smsCode("13700000007"));

        register.findViewById(R.id.reg_levelTv).performClick();
        // Position 2 of the seeded grade wheel is 科级.
        pickInWheel(2);
        assertEquals("科级", text(register, R.id.reg_levelTv));

        // Department picking runs three screens deep: row 0 on the first level, row 1 on the
        // second, row 1 on the third.
        register.findViewById(R.id.reg_departTv).performClick();
        Intent toGroups = awaitStarted(GroupActivity.class);
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, toGroups).setup().get();
        clickRow(groups, 0);
        Intent toChild = awaitStarted(GroupChildActivity.class);
        GroupChildActivity child = Robolectric.buildActivity(GroupChildActivity.class, toChild).setup().get();
        clickRow(child, 1);
        Intent toThree = awaitStarted(GroupThreeActivity.class);
        GroupThreeActivity three = Robolectric.buildActivity(GroupThreeActivity.class, toThree).setup().get();
        // The third level lists its current department first, followed by the sub-departments to
        // choose from.
        assertTrue(App.texts(rows(three, 2)).contains("当前部门\n教务一科\n教务二科"));
        clickRow(three, 1);
        // Results go back innermost first, in the order the screens were stacked, so each level
        // can pass on what the level below returned; passResult checks each child is finishing.
        passResult(three, child, toThree);
        passResult(child, groups, toChild);
        passResult(groups, register, toGroups);
        assertEquals("教务一科", text(register, R.id.reg_departTv));

        register.findViewById(R.id.reg_Btn).performClick();
        // Registration succeeds when the screen finishes itself; the backend record is then
        // checked field by field.
        Backend.await(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        JsonObject created = state.user("trainee07");
        assertEquals("教务一科", created.get("GroupName").getAsString());
        assertEquals("科级", created.get("GradeName").getAsString());
        assertEquals("13700000007", created.get("Mobile").getAsString());
        // Proves the new account can log in with the chosen password; restoreUsers removes it
        // afterwards.
        App.loginAs("trainee07", "abc12345");
    }

    @Test
    public void registerRefusesMismatchedPasswordsAndATakenAccount() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // student01 already exists, which only the server's answer reveals at the end.
        type(register, R.id.reg_accountEt, "student01");
        type(register, R.id.reg_userPwEt, "abc12345");
        type(register, R.id.reg_confirmPwEt, "abc12346");
        type(register, R.id.reg_nameEt, "学员戊");
        register.findViewById(R.id.reg_Btn).performClick();
        // Checked locally, before the department check that comes next.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(register, R.id.reg_confirmPwEt, "abc12345");
        register.findViewById(R.id.reg_Btn).performClick();
        assertEquals("请选择部门", ShadowToast.getTextOfLatestToast());

        // A department without sub-departments is picked on the first level.
        register.findViewById(R.id.reg_departTv).performClick();
        Intent toGroups = awaitStarted(GroupActivity.class);
        GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, toGroups).setup().get();
        // Row 1 on the first level has no sub-departments, so GroupActivity finishes with its
        // result at once.
        clickRow(groups, 1);
        Backend.await(groups::isFinishing);
        passResult(groups, register, toGroups);
        assertEquals("第二分院", text(register, R.id.reg_departTv));
        register.findViewById(R.id.reg_Btn).performClick();
        // The server refuses the taken account; the screen stays open, and the existing user's
        // name is unchanged.
        Backend.await(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertEquals("学员甲", state.user("student01").get("Username").getAsString());
    }

    // ---- Forgotten password ----

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.Forgotpassword).performClick();
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class);
        type(forgot, R.id.accountEt, "student01");
        type(forgot, R.id.mobileEt, "13800000001");
        forgot.findViewById(R.id.msgTv).performClick();
        Backend.await(() -> state.smsCode("13800000001") != null);

        // Types a code sure to differ from the real one: if the backend sent 000000 the test types
        // 111111, otherwise 000000.
        type(forgot, R.id.msgEt, "000000".equals(state.smsCode("13800000001")) ? "111111" : "000000");
        forgot.findViewById(R.id.submitTv).performClick();
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(forgot, R.id.msgEt, state.smsCode("13800000001"));
        forgot.findViewById(R.id.submitTv).performClick();
        // The dialog shows the new password, which the backend stores in _Password; the test
        // checks the dialog text contains it and then logs in with it.
        Dialog tip = awaitDialogWith("密码已重置为");
        String password = state.user("student01").get("_Password").getAsString();
        assertTrue(App.texts(tip.getWindow().getDecorView()).contains(password));
        // Closing the tip also finishes the forgotten-password screen.
        tip.findViewById(R.id.tv_yes).performClick();
        assertTrue(forgot.isFinishing());
        App.loginAs("student01", password);
    }

    // ---- Change the password ----

    @Test
    public void passwordChangeChecksTheOldOneThenLeadsToLogin() throws Exception {
        App.loginAs("student01", "123456");
        openSettings().findViewById(R.id.modifypassword).performClick();
        ModifyPasswordactivity modify = open(ModifyPasswordactivity.class);
        // The wrong old password is refused right after the tap, with no wait, so no request is
        // involved.
        type(modify, R.id.oldpassword, "1234567");
        type(modify, R.id.newpassword, "654321");
        type(modify, R.id.againpassword, "654321");
        modify.findViewById(R.id.submitBT).performClick();
        assertEquals("原始密码错误", ShadowToast.getTextOfLatestToast());

        type(modify, R.id.oldpassword, "123456");
        modify.findViewById(R.id.submitBT).performClick();
        // NeedCallback is read with default true, so false proves the app set it explicitly.
        Intent login = awaitStarted(LoginActivity.class);
        assertFalse(login.getBooleanExtra("NeedCallback", true));
        assertEquals("654321", state.user("student01").get("_Password").getAsString());
        // After the change the backend holds no token for the user, so the old session is gone.
        assertNull(state.token("student01"));
        App.loginAs("student01", "654321");
    }

    // ---- Change the mobile number ----

    @Test
    public void mobileChangeNeedsTheCodeSentToTheNewNumber() throws Exception {
        App.loginAs("student01", "123456");
        openSettings().findViewById(R.id.modifyphone).performClick();
        ModifyPhoneActivity modify = open(ModifyPhoneActivity.class);
        // The screen loads the current mobile number asynchronously; the test waits for it before
        // going on.
        Backend.await(() -> "13800000001".equals(text(modify, R.id.oldphone)));
        type(modify, R.id.newphone, "13800000099");
        modify.findViewById(R.id.Codebt).performClick();
        Backend.await(() -> state.smsCode("13800000099") != null);

        // Same trick as the forgotten-password test: whichever of 000000 and 111111 differs from
        // the code actually sent.
        type(modify, R.id.VerificationCode, "000000".equals(state.smsCode("13800000099")) ? "111111" : "000000");
        modify.findViewById(R.id.modify_bt).performClick();
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(modify, R.id.VerificationCode, state.smsCode("13800000099"));
        modify.findViewById(R.id.modify_bt).performClick();
        Backend.await(modify::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Only the correct code changes the stored number.
        assertEquals("13800000099", state.user("student01").get("Mobile").getAsString());
    }

    // ---- Forced rename ----

    @Test
    public void loginThatMustRenameLeadsToTheRenameScreen() throws Exception {
        // This account's name is a phone number; logging in asks for a rename, and button1 is the
        // dialog's positive button.
        App.loginAs("13900000003", "123456");
        dialogWith("请修改用户名").findViewById(android.R.id.button1).performClick();
        UpdateUserNameActivity rename = open(UpdateUserNameActivity.class);
        type(rename, R.id.et_old_name, "13900000003");
        // student02 is taken, so the server refuses it and the screen stays for another try.
        type(rename, R.id.et_new_name, "student02");
        rename.findViewById(R.id.btn_confirm).performClick();
        Backend.await(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
        type(rename, R.id.et_new_name, "trainee03");
        rename.findViewById(R.id.btn_confirm).performClick();
        // The confirmation dialog names the new account; confirming it leads on to the phone
        // shell.
        awaitDialogWith("trainee03").findViewById(android.R.id.button1).performClick();
        awaitStarted(MainActivity.class);
        assertEquals("trainee03", User.getInstance().getUserAccount());
        assertNotNull(state.user("trainee03"));
        // The backend keeps the record under its new name only.
        assertNull(state.user("13900000003"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletReloginThatMustRenamePromptsAndReturnsToTheTabletShell() throws Exception {
        App.loginAs("13900000003", "123456");
        // The record object is kept, because after the rename it can no longer be looked up by the
        // old name.
        JsonObject account = state.user("13900000003");
        // Clears the dialogs from the first login, so the rename prompt found below is the one
        // shown after the relaunch.
        ShadowDialog.reset();
        App.start();
        awaitDialogWith("请修改用户名").findViewById(android.R.id.button1).performClick();
        UpdateUserNameActivity rename = open(UpdateUserNameActivity.class);
        type(rename, R.id.et_old_name, "13900000003");
        type(rename, R.id.et_new_name, "trainee03");
        rename.findViewById(R.id.btn_confirm).performClick();
        awaitDialogWith("trainee03").findViewById(android.R.id.button1).performClick();
        // On the tablet layout the flow ends in PadMainActivity rather than MainActivity.
        awaitStarted(PadMainActivity.class);
        assertEquals("trainee03", account.get("UserAccount").getAsString());
    }

    // ---- Edit the profile ----

    @Test
    public void profileEditSendsTheChangedFieldsAndPickedCodes() throws Exception {
        App.loginAs("student01", "123456");
        openSettings().findViewById(R.id.changeUserInfoRat).performClick();
        ChangeUserInfoActivity edit = open(ChangeUserInfoActivity.class);
        // Waits until the profile has loaded; settle then lets the picked-code labels fill in.
        Backend.await(() -> "学员甲".equals(text(edit, R.id.name_userinfo)));
        App.settle();
        assertEquals("教务处", text(edit, R.id.GroupId_userinfo));
        assertEquals("科级", text(edit, R.id.Grade_userinfo));
        assertEquals("本科", text(edit, R.id.Degree_userinfo));

        type(edit, R.id.Email_userinfo, "not-an-email");
        edit.findViewById(R.id.submitBT).performClick();
        // The email format is checked locally, before anything is sent.
        assertEquals("电子邮箱格式不正确", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.Email_userinfo, "jia@example.com");
        type(edit, R.id.name_userinfo, "学员甲一");
        type(edit, R.id.GroupId_userinfo, "培训处");
        edit.findViewById(R.id.userinfo_Gradelayout).performClick();
        // Position 1 of the grade wheel is 处级; position 0 of the degree wheel is 研究生, as the
        // record checks show.
        pickInWheel(1);
        edit.findViewById(R.id.userinfo_degreelayout).performClick();
        pickInWheel(0);
        edit.findViewById(R.id.userinfo_birthlayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 4 is May and the field reads 1991-05-12.
        picker.updateDate(1991, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.settle();
        assertEquals("1991-05-12", text(edit, R.id.Birthday_userinfo));
        ((RadioButton) edit.findViewById(R.id.girl_userinfo)).setChecked(true);
        edit.findViewById(R.id.submitBT).performClick();
        Backend.await(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        JsonObject u = state.user("student01");
        assertEquals("学员甲一", u.get("Username").getAsString());
        assertEquals("jia@example.com", u.get("Email").getAsString());
        assertEquals("培训处", u.get("GroupName").getAsString());
        // Grade and degree reach the backend as the picked entries, not as the labels shown before
        // the edit.
        assertEquals("处级", u.get("GradeName").getAsString());
        assertEquals("研究生", u.get("DegreeName").getAsString());
        assertEquals("1991-05-12", u.get("Birthday").getAsString());
        assertEquals("女", u.get("Sex").getAsString());
    }

    // ---- Interest tags ----

    @Test
    public void firstLoginAsksForInterestTagsAndSavesThePicks() throws Exception {
        App.loginAs("student02", "123456");
        Intent toTags = awaitStarted(SelectTagActivity.class);
        SelectTagActivity tags = Robolectric.buildActivity(SelectTagActivity.class, toTags).setup().get();
        assertTrue(App.texts(tags).contains("科技创新"));
        ViewGroup chips = tags.findViewById(R.id.tagLayout);
        // Chip 0 is tapped twice, on and then off, leaving chips 1 and 3 chosen; the backend then
        // holds their ids 2 and 4.
        chips.getChildAt(0).performClick();
        chips.getChildAt(3).performClick();
        chips.getChildAt(0).performClick();
        chips.getChildAt(1).performClick();
        tags.findViewById(R.id.selectTagBtn).performClick();
        awaitStarted(MainActivity.class);
        assertTrue(tags.isFinishing());
        JsonObject u = state.user("student02");
        // The JsonArray is compared as its JSON text, so both the order and the ids must match.
        assertEquals("[2,4]", u.get("_Tags").toString());
        assertTrue(u.get("_TagsChosen").getAsBoolean());
    }

    // ---- helpers ----

    /** After a login: the shell from the launcher, Me tab, settings entry. */
    private static SetActivity openSettings() throws Exception {
        // The login opens the shell itself; the app is then started again from its launcher.
        awaitStarted(MainActivity.class);
        // The login opened MainActivity through an intent only; App.start builds a real shell to
        // tap through.
        Activity shell = App.start();
        shell.findViewById(R.id.btn_me).performClick();
        App.settle();
        shell.findViewById(R.id.fg_mySetPadRat).performClick();
        return open(SetActivity.class);
    }

    /** The next started activity of the class, set up and given time for its first answers. */
    private static <T extends Activity> T open(Class<T> cls) {
        // Built from the started intent, so the activity sees the extras the app passed.
        T activity = Robolectric.buildActivity(cls, awaitStarted(cls)).setup().get();
        App.settle();
        return activity;
    }

    /** Waits until the app starts an activity of the class; returns its intent. */
    private static Intent awaitStarted(Class<? extends Activity> cls) {
        // One-element array so the lambda can hand its find back to the method.
        final Intent[] found = new Intent[1];
        Backend.await(() -> {
            Intent next;
            // getNextStartedActivity removes each intent it returns, so intents for other classes
            // met before the match are dropped, while later ones stay queued for the next call.
            while (found[0] == null
                    && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component are skipped, since only an explicit target can match
                // the class.
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A child that finished with a result hands it to the screen that started it. */
    private static void passResult(Activity child, Activity parent, Intent startedWith) {
        assertTrue(child.isFinishing());
        // Hands the child's result code and data to the parent as the answer to the intent that
        // started the child.
        shadowOf(parent).receiveResult(startedWith, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        App.settle();
    }

    /** The screen's list, laid out once it holds the row at position. */
    private static RecyclerView rows(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.groupRv);
        // Waits for at least position + 2 rows: for position 2 the list must hold 4 or more.
        Backend.await(() -> list.getAdapter().getItemCount() > position + 1);
        // A fixed 800 by 2000 measure and layout makes the RecyclerView create view holders;
        // before that findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        return list;
    }

    /** Taps a row of the screen's list, once its rows are in. */
    private static void clickRow(Activity activity, int position) {
        rows(activity, position).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Picks an entry of the bottom wheel that is showing. */
    private static void pickInWheel(int position) {
        // The wheel is the first ListView inside the latest dialog's window.
        ListView wheel = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Passes a freshly built row view, with the position also as the item id, to the wheel's
        // item-click listener.
        wheel.performItemClick(wheel.getAdapter().getView(position, null, wheel), position, position);
    }

    /**
     * Depth-first search that returns the first view of the class, the root included, or null when
     * none matches.
     */
    private static <V extends View> V find(View view, Class<V> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The most recent showing dialog that shows the text. */
    private static Dialog dialogWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back, so the latest showing dialog with the text
        // wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && App.texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        // fail throws, so the return after it is never reached.
        fail("no dialog shows " + text);
        return null;
    }

    private static Dialog awaitDialogWith(String text) {
        // Waits until any showing dialog contains the text, then returns the newest such dialog.
        Backend.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && App.texts(d.getWindow().getDecorView()).contains(text)) {
                    return true;
                }
            }
            return false;
        });
        return dialogWith(text);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aGradeListedAfterAnUnnamedOneIsSentAsPicked() throws Exception {
        // With a nameless grade first in the backend list, the wheel still shows 处级 at position 1,
        // while the backend list is shifted by one; the test expects 处级 to be stored.
        JsonObject unnamed = unnamedGradeFirst();
        try {
            App.loginAs("student01", "123456");
            openSettings().findViewById(R.id.changeUserInfoRat).performClick();
            ChangeUserInfoActivity edit = open(ChangeUserInfoActivity.class);
            Backend.await(() -> "学员甲".equals(text(edit, R.id.name_userinfo)));
            App.settle();
            edit.findViewById(R.id.userinfo_Gradelayout).performClick();
            pickInWheel(1);
            edit.findViewById(R.id.submitBT).performClick();
            Backend.await(edit::isFinishing);
            assertEquals("处级", state.user("student01").get("GradeName").getAsString());
        } finally {
            // Removed in finally, so the extra grade does not outlast a failed run.
            state.list("grades").remove(unnamed);
        }
    }

    @Test
    public void registerSendsThePickedGradeWhenTheGradeListHasAnUnnamedEntry() throws Exception {
        JsonObject unnamed = unnamedGradeFirst();
        try {
            RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
            App.settle();
            type(register, R.id.reg_accountEt, "trainee08");
            type(register, R.id.reg_userPwEt, "abc12345");
            type(register, R.id.reg_confirmPwEt, "abc12345");
            type(register, R.id.reg_nameEt, "学员己");
            register.findViewById(R.id.reg_levelTv).performClick();
            // Position 2 still reads 科级 with the extra grade in place, and the new account must be
            // saved with 科级.
            pickInWheel(2);
            assertEquals("科级", text(register, R.id.reg_levelTv));
            register.findViewById(R.id.reg_departTv).performClick();
            Intent toGroups = awaitStarted(GroupActivity.class);
            GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, toGroups).setup().get();
            clickRow(groups, 1);
            Backend.await(groups::isFinishing);
            passResult(groups, register, toGroups);
            register.findViewById(R.id.reg_Btn).performClick();
            Backend.await(register::isFinishing);
            assertEquals("科级", state.user("trainee08").get("GradeName").getAsString());
        } finally {
            state.list("grades").remove(unnamed);
        }
    }

    /** A grade with an empty name, first in the stand-in's grade list; the caller removes it. */
    private JsonObject unnamedGradeFirst() {
        // The extra grade gets Id 9 and an empty Name, and is inserted at index 0 under the
        // state's lock.
        JsonObject unnamed = new JsonObject();
        unnamed.addProperty("Id", 9);
        unnamed.addProperty("Name", "");
        synchronized (state) {
            state.list("grades").add(0, unnamed);
        }
        return unnamed;
    }
}
