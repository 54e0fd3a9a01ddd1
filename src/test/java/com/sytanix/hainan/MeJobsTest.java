/*
 * Drives the Me tab on phone and tablet layouts and the screens it opens, checking started
 * intents, dialogs, toasts and backend state. openMe logs in, starts the shell, opens the tab and
 * waits for the user name. assertOpens empties the started-intent queue, clicks an entry and
 * returns the one intent it started, which start() turns into a running screen. call() posts
 * straight to the backend over HTTP the way another client would; it reads the current user data
 * and logs the same account in again, which makes the app's token fail. Tests that change backend
 * objects do it under the state's lock and restore them in finally.
 */
package com.sytanix.hainan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytanix.hainan.Loading.TipDialog;
import com.sytanix.hainan.activity.DownloadActivity;
import com.sytanix.hainan.activity.FeedbackActivity;
import com.sytanix.hainan.activity.H5blendActivity;
import com.sytanix.hainan.activity.LoginActivity;
import com.sytanix.hainan.activity.MyCourseActivity;
import com.sytanix.hainan.activity.MyCreditsActivity;
import com.sytanix.hainan.activity.PadMyCourseActivity;
import com.sytanix.hainan.activity.SelectTagActivity;
import com.sytanix.hainan.activity.SetActivity;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.widget.LoginDialog;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The Me tab and what it opens: credits, settings and logout, feedback, the update check, the H5 page. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {

    // ---- the jobs ----

    @Test
    public void phoneMeTabShowsTheUserAndOpensEachEntry() throws Exception {
        Activity shell = openMe(R.id.btn_me);
        JsonObject info = userInfo();
        // Phone and tablet layouts use the same view ids, so text() reads both.
        assertEquals("学员甲", text(shell, R.id.userNamePadTv));
        // Expected numbers come from the backend's answer at this moment rather than from
        // constants, since other tests change the credits.
        assertEquals(info.get("NeedCredit").getAsString(), text(shell, R.id.requireCreditsPadTv));
        assertEquals(info.get("TotalCredit").getAsString(), text(shell, R.id.getCreditsPadTv));
        assertEquals(info.get("ScoreRank").getAsString(), text(shell, R.id.scoreRankPadTv));

        assertOpens(shell, R.id.fg_mycreditsPadRat, MyCreditsActivity.class);
        assertOpens(shell, R.id.fg_mycoursePadRat, MyCourseActivity.class);
        assertOpens(shell, R.id.fg_mycourseDownRat, DownloadActivity.class);
        assertOpens(shell, R.id.fg_feelBack, FeedbackActivity.class);
        assertOpens(shell, R.id.fg_mySetPadRat, SetActivity.class);
        assertOpens(shell, R.id.fg_ganbuPadRat, H5blendActivity.class);
        // The tag screen learns through "SOURCE" that it was opened from the Me tab.
        assertEquals("ME", assertOpens(shell, R.id.fg_biaoqianPadRat, SelectTagActivity.class).getStringExtra("SOURCE"));

        // Its logout ends the session and offers the login, which leads back to the shell.
        shell.findViewById(R.id.loginOut).performClick();
        Intent login = confirmLogout(LoginActivity.class);
        // "needBackMain" tells the login screen to return to the shell after the login.
        assertTrue(login.getBooleanExtra("needBackMain", false));
        assertLoggedOut();
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletMeTabShowsTheUserAndOpensEachEntry() throws Exception {
        // The tablet layout opens the tab with its own button.
        Activity shell = openMe(R.id.btn_me_pad);
        JsonObject info = userInfo();
        assertEquals("学员甲", text(shell, R.id.userNamePadTv));
        assertEquals(info.get("TotalCredit").getAsString(), text(shell, R.id.getCreditsPadTv));
        assertEquals(info.get("ScoreRank").getAsString(), text(shell, R.id.scoreRankPadTv));

        assertOpens(shell, R.id.fg_mycreditsPadRat, MyCreditsActivity.class);
        // On a tablet "My courses" opens the pad version of the screen.
        assertOpens(shell, R.id.fg_mycoursePadRat, PadMyCourseActivity.class);
        assertOpens(shell, R.id.fg_mycourseDownRat, DownloadActivity.class);
        assertOpens(shell, R.id.fg_mySetPadRat, SetActivity.class);
        assertOpens(shell, R.id.fg_ganbuPadRat, H5blendActivity.class);
        assertOpens(shell, R.id.fg_biaoqianPadRat, SelectTagActivity.class);

        // On a tablet the logout offers the login dialog.
        shell.findViewById(R.id.loginOut).performClick();
        clickInDialog(ShadowAlertDialog.getLatestAlertDialog(), R.id.dlg_btn_confim);
        // On a tablet the logout confirmation leads to a LoginDialog instead of a started
        // LoginActivity.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertLoggedOut();
    }

    @Test
    public void myCreditsShowTheStandingTheServerWorksOut() throws Exception {
        Activity shell = openMe(R.id.btn_me);
        Activity credits = start(assertOpens(shell, R.id.fg_mycreditsPadRat, MyCreditsActivity.class));
        // The name field is filled only when the answer arrives, so the wait must come before any
        // value is read.
        Backend.await(() -> !text(credits, R.id.Username_mycredits).isEmpty());
        JsonObject info = userInfo();
        assertEquals("学员甲", text(credits, R.id.Username_mycredits));
        assertEquals("教务处", text(credits, R.id.Company_mycredits));
        assertEquals("科员", text(credits, R.id.post_mycredits));
        assertEquals("2026年度", text(credits, R.id.Username_BatchName));
        assertEquals("50(其中规定必修学时不小于30)", text(credits, R.id.RegulationsScoreTv));
        String total = info.get("TotalCredit").getAsString();
        // The total always shows a decimal part: "50" from the backend appears as "50.0", while
        // "12.5" stays as it is.
        assertEquals(total.contains(".") ? total : total + ".0", text(credits, R.id.total_mycredits));
        // PassFlag becomes the text "通过" when true and "未通过" when false.
        assertEquals(info.get("PassFlag").getAsBoolean() ? "通过" : "未通过", text(credits, R.id.Assessment_mycredits));
        assertEquals(info.get("ShowMess").getAsString(), text(credits, R.id.showMessTv));
    }

    @Test
    public void settingsLogoutEndsTheSessionAndReturnsToTheHomeTab() throws Exception {
        MainActivity shell = (MainActivity) openMe(R.id.btn_me);
        Activity settings = start(assertOpens(shell, R.id.fg_mySetPadRat, SetActivity.class));
        settings.findViewById(R.id.setLoginOut).performClick();
        Intent back = confirmLogout(MainActivity.class);
        // The settings logout goes back to MainActivity and marks the intent with LOGIN_OUT_TAG.
        assertEquals("LOGIN_OUT_SUCCESS", back.getStringExtra("LOGIN_OUT_TAG"));
        assertLoggedOut();
        // The single shell gets the intent and shows its home tab again.
        shell.onNewIntent(back);
        App.settle();
        assertTrue(App.texts(shell).contains("二十大专题"));
        // After the logout the home tab is shown again and the user's name is no longer on screen.
        assertFalse(App.texts(shell).contains("学员甲"));
    }

    @Test
    public void feedbackIsStoredByTheServer() throws Exception {
        Activity shell = openMe(R.id.btn_me);
        Activity feedback = start(assertOpens(shell, R.id.fg_feelBack, FeedbackActivity.class));
        GridView types = feedback.findViewById(R.id.gv);
        // Input is filled only after all three types are loaded, because the click below needs the
        // adapter.
        Backend.await(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        ((EditText) feedback.findViewById(R.id.title)).setText("视频卡顿");
        ((EditText) feedback.findViewById(R.id.content)).setText("第二章播放时卡顿");
        // The type at position 1 is stored as ClassCode "2", as the assertion below checks.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        feedback.findViewById(R.id.publish).performClick();
        // The screen finishes only after the backend has accepted the feedback.
        Backend.await(feedback::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = lastFeedback();
        assertEquals("视频卡顿", stored.get("Title").getAsString());
        assertEquals("第二章播放时卡顿", stored.get("Content").getAsString());
        assertEquals("2", stored.get("ClassCode").getAsString());
        assertEquals("student01", stored.get("UserAccount").getAsString());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // The app took its APK path from the storage of the first test in this JVM; a device
        // keeps one storage, so this test's storage is put back there.
        ShadowEnvironment.setExternalStorageDirectory(
                new File(AppConstants.APK_SAVE_PATH).getParentFile().getParentFile().toPath());
        Activity shell = openMe(R.id.btn_me);
        // "1.8.10" is newer than the app's 1.8.9 only when the parts compare as numbers.
        setUpdate("version", "1.8.10");
        try {
            shell.findViewById(R.id.fg_appUpdate).performClick();
            TipDialog offer = awaitTip("有新版本啦");
            assertTrue(App.texts(offer.getWindow().getDecorView()).contains("修复已知问题"));
            // The started-intent queue is emptied before the download, so the install intent is
            // the next one read.
            clear();
            // On this offer the tv_no button is the one that starts the download.
            offer.findViewById(R.id.tv_no).performClick();
            TipDialog install = awaitTip("下载完成，请安装");
            byte[] served = Files.readAllBytes(new File("stubs/backend/files/app/app.apk").toPath());
            // The saved file must match the served APK byte for byte.
            assertArrayEquals(served, Files.readAllBytes(new File(AppConstants.APK_SAVE_PATH).toPath()));
            install.findViewById(R.id.tv_yes).performClick();
            Intent view = app().getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("application/vnd.android.package-archive", view.getType());
            assertEquals("com.sytanix.hainan.updateFileProvider", view.getData().getAuthority());
            // The install intent uses a FileProvider content URI with a read grant, so the
            // installer can open the file.
            assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        } finally {
            // The backend version is set back to the app's own version, so other tests get no
            // update offer.
            setUpdate("version", "1.8.9");
        }
    }

    @Test
    public void cadreGrowthPageCarriesTheSessionAndClosesFromThePage() throws Exception {
        Activity shell = openMe(R.id.btn_me);
        Intent open = assertOpens(shell, R.id.fg_ganbuPadRat, H5blendActivity.class);
        String url = open.getStringExtra("H5PageUrl");
        // The page address carries the current backend token for student01 and "source=android".
        assertTrue(url.contains("cadreGrowthIndex?token=" + Backend.start().state().token("student01") + "&source=android"));
        H5blendActivity page = (H5blendActivity) start(open);
        WebView web = page.findViewById(R.id.blendWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page's "hngb.closePage()" closes the screen.
        ((H5blendActivity) shadowOf(web).getJavascriptInterface("hngb")).closePage();
        assertTrue(page.isFinishing());
    }

    // ---- rules and error paths ----

    @Test
    public void feedbackIsRefusedWithoutTitleContentOrType() throws Exception {
        Activity shell = openMe(R.id.btn_me);
        Activity feedback = start(assertOpens(shell, R.id.fg_feelBack, FeedbackActivity.class));
        GridView types = feedback.findViewById(R.id.gv);
        Backend.await(() -> types.getAdapter() != null);
        // The feedback count is taken first, so the end of the test can show that nothing was
        // stored.
        int stored = Backend.start().state().list("feedback").size();
        View publish = feedback.findViewById(R.id.publish);
        publish.performClick();
        // The checks run in a fixed order, title first, then content, then type, and each click
        // stops at the first one that is missing.
        assertEquals("请输入反馈标题", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.title)).setText("标题");
        publish.performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.content)).setText("内容");
        publish.performClick();
        assertEquals("请选择反馈类型", ShadowToast.getTextOfLatestToast());
        App.settle();
        assertEquals(stored, Backend.start().state().list("feedback").size());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void anExpiredSessionOnTheMeTabAsksToLogInAgain() throws Exception {
        Activity shell = openMe(R.id.btn_me);
        // Switching to home first means that coming back to Me starts a new request for the user
        // data.
        shell.findViewById(R.id.btn_home).performClick();
        App.settle();
        // Meanwhile the same account logs in elsewhere: the stand-in drops this session, and the
        // Me tab shown again asks for the user's data with it.
        call("ValidateUser", null, "Account=student01&Password=123456");
        shell.findViewById(R.id.btn_me).performClick();
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已过期，请重新登录", shadowOf(expired).getMessage().toString());
        // Emptying the intent queue makes LoginActivity the only screen started by the positive
        // button.
        clear();
        expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        App.settle();
        assertFalse(User.getInstance().isLogin());
        assertEquals(LoginActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void maintenanceShowsItsNoticeInsteadOfAnUpdateAndExits() throws Exception {
        Activity shell = openMe(R.id.btn_me);
        JsonObject maintenance = Backend.start().state().object("maintenance");
        // Backend objects are changed under the state's lock, as setUpdate and lastFeedback also
        // do.
        synchronized (Backend.start().state()) {
            maintenance.addProperty("Alert", "1");
        }
        try {
            // The same version as the app's: no offer, the maintenance file is read instead.
            shell.findViewById(R.id.fg_appUpdate).performClick();
            TipDialog notice = awaitTip("系统维护中，请稍后再试");
            String shown = App.texts(notice.getWindow().getDecorView());
            assertTrue(shown.contains("确定并退出"));
            assertFalse(shown.contains("有新版本啦"));
            notice.findViewById(R.id.tv_yes).performClick();
            assertTrue(shell.isFinishing());
            // Confirming the notice finishes the shell and kills the process, which ShadowProcess
            // records.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            synchronized (Backend.start().state()) {
                maintenance.addProperty("Alert", "0");
            }
        }
    }

    // ---- helpers ----

    /** Logs in, starts the app and opens its Me tab by the given tab button. */
    private static Activity openMe(int tab) throws Exception {
        // The login screen asks for the phone state first; granted, as App.start() grants it.
        app().grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        App.loginAs("student01", "123456");
        // The login opens the phone shell once its tags are read: that screen is not the launcher's.
        Backend.await(() -> app().peekNextStartedActivity() != null);
        clear();
        // App.start() brings up the shell that the test drives, and the second clear drops what
        // its start queued.
        Activity shell = App.start();
        clear();
        shell.findViewById(tab).performClick();
        // Waiting for the name makes sure the tab has its user data before any test reads it.
        Backend.await(() -> "学员甲".equals(text(shell, R.id.userNamePadTv)));
        return shell;
    }

    private static Intent assertOpens(Activity shell, int entry, Class<?> screen) {
        clear();
        shell.findViewById(entry).performClick();
        // peek leaves the intent in the queue, and get then removes it, so the next assertOpens
        // starts from an empty queue.
        Backend.await(() -> app().peekNextStartedActivity() != null);
        Intent next = app().getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The screen class is looked up from the intent's component, and setup() runs it through
        // create, start and resume with that intent.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        App.settle();
        return a;
    }

    /** Confirms the shown logout dialog and returns the screen the reply opens. */
    private static Intent confirmLogout(Class<?> next) {
        clickInDialog(ShadowAlertDialog.getLatestAlertDialog(), R.id.dlg_btn_confim);
        Backend.await(() -> app().peekNextStartedActivity() != null);
        Intent intent = app().getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertLoggedOut() throws Exception {
        assertFalse(User.getInstance().isLogin());
        // A null token means the backend no longer holds a session for student01.
        assertNull(Backend.start().state().token("student01"));
    }

    private static void clickInDialog(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    private static TipDialog awaitTip(String content) {
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof TipDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(content));
        return (TipDialog) ShadowDialog.getLatestDialog();
    }

    private static void setUpdate(String key, String value) throws Exception {
        synchronized (Backend.start().state()) {
            Backend.start().state().object("update").getAsJsonObject("results").addProperty(key, value);
        }
    }

    private static String text(Activity a, int id) {
        TextView view = a.findViewById(id);
        // A missing view reads as "", so awaits on text can run before the view exists.
        return view == null ? "" : view.getText().toString();
    }

    private static org.robolectric.shadows.ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private static void clear() {
        // Each call removes one started intent, and the loop stops when the queue is empty.
        while (app().getNextStartedActivity() != null) {
            // drop the screens started so far
        }
    }

    private static JsonObject lastFeedback() throws Exception {
        // The last item is the newest feedback, read under the same lock as the changes.
        synchronized (Backend.start().state()) {
            List<JsonObject> items = Backend.start().state().list("feedback");
            return items.get(items.size() - 1);
        }
    }

    /** The user's data as the stand-in works it out now (credits change as other tests study). */
    private static JsonObject userInfo() throws Exception {
        // The user values sit under "Data" in the reply.
        return call("GetUserInfo", Backend.start().state().token("student01"), "").getAsJsonObject("Data");
    }

    /** One request to the stand-in, as another client makes it. */
    private static JsonObject call(String action, String token, String form) throws Exception {
        // NO_PROXY keeps the local request off any system proxy.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.start().port()
                + "/api/mobile/" + action).openConnection(Proxy.NO_PROXY);
        // The token header is sent only when a token is given; the login call passes null.
        if (token != null) {
            c.setRequestProperty("ASPXAUTH", token);
        }
        // Writing a body makes HttpURLConnection send a POST with the form-encoded parameters.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    public void myCreditsSwipedAfterComingBackLoadsAgain() throws Exception {
        Activity shell = openMe(R.id.btn_me);
        org.robolectric.android.controller.ActivityController<MyCreditsActivity> credits = Robolectric.buildActivity(
                MyCreditsActivity.class, assertOpens(shell, R.id.fg_mycreditsPadRat, MyCreditsActivity.class)).setup();
        android.support.v4.widget.SwipeRefreshLayout pull = credits.get().findViewById(R.id.message_swipeRefreshLayout);
        // The first load must end before the lifecycle cycle, so the spinner state after it comes
        // from the new request alone.
        Backend.await(() -> !pull.isRefreshing());
        // Stopping and restarting the screen reproduces coming back to it from another screen.
        credits.pause().stop().restart().start().resume();
        // The swipe, as the layout ends it: the spinner on, then its listener.
        pull.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) TrainingJobsTest.field(pull,
                android.support.v4.widget.SwipeRefreshLayout.class, "mListener")).onRefresh();
        // The spinner stops only when the new load ends, which shows the refresh still works after
        // the restart.
        Backend.await(() -> !pull.isRefreshing());
    }

    @Test
    public void anExpiredSessionAsksToLogInAgainWhenTheTagsAreOpened() throws Exception {
        Activity shell = openMe(R.id.btn_me);
        // The same account logs in elsewhere, so the tags request is answered with a 401.
        call("ValidateUser", null, "Account=student01&Password=123456");
        // The tag entry's request carries the replaced token, so it is refused and the expiry
        // alert appears.
        shell.findViewById(R.id.fg_biaoqianPadRat).performClick();
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("登录已过期，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
