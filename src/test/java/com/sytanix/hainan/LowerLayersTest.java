/*
 * Checks the app's lower layers directly, without going through its screens: saving and restoring
 * the User object, JSON-to-bean parsing with JsonUitl, TimeUtil's date comparisons, Utils.isPad
 * under different screen qualifiers, and OkHttpUtil's failure handling. The network tests point
 * the "hainan.server" system property at a local socket. requestFails then posts one notice-list
 * request and blocks in Backend.await until onFailure has recorded a detail, which is how a
 * refused connection and a reply cut off mid-body are both checked to end as failures.
 */
package com.sytanix.hainan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.TimeUtil;
import com.sytanix.hainan.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class LowerLayersTest {
    /**
     * The cache path that User.save() writes to, read back here without going through User.
     */
    private static final String USER_FILE = "/data/data/com.sytanix.hainan/cache/User";

    @Test
    public void theSavedUserComesBackAfterARestartAndABrokenFileGivesNone() throws Exception {
        User.getInstance().setUserAccount("student01");
        User.getInstance().setSign("token-1");
        User.getInstance().setLogin(true);
        User.getInstance().save();
        // A fresh object read from the file must carry the account, sign and login flag set just
        // before save().
        User again = (User) Utils.restoreObject(USER_FILE);
        assertEquals("student01", again.getUserAccount());
        assertEquals("token-1", again.getSign());
        assertTrue(again.isLogin());

        // The temporary file holds plain text, not a serialized object, so restoreObject has to
        // turn a bad stream into null; a path that does not exist gives null as well.
        File broken = File.createTempFile("user", "");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not an object".getBytes());
        }
        assertNull(Utils.restoreObject(broken.getPath()));
        assertNull(Utils.restoreObject(broken.getPath() + "-missing"));
        // Logging out afterwards keeps the saved login from carrying into other tests.
        App.logout();
    }

    @Test
    public void beansAreFilledByTheirExactKeysAndBadJsonGivesNull() {
        // The input has both "CourseName" and a lowercase "coursename", and the bean takes only
        // the exact-case key.
        List<CourseInfo> courses = JsonUitl.stringToList(
                "[{\"CourseName\":\"数字化工作方法\",\"coursename\":\"x\"}]", CourseInfo.class);
        assertTrue(courses instanceof Serializable);
        assertEquals("数字化工作方法", courses.get(0).getCourseName());
        HttpResult result = JsonUitl.stringToObject("{\"Type\":401,\"Message\":\"登录已失效\"}",
                HttpResult.class);
        assertEquals(401, result.getType());
        assertEquals("登录已失效", result.getMessage());
        // Malformed JSON, for a list or for an object, yields null instead of an exception.
        assertNull(JsonUitl.stringToList("{", CourseInfo.class));
        assertNull(JsonUitl.stringToObject("[", HttpResult.class));
    }

    @Test
    public void timesGateWhatIsStartedAndWhatHasEnded() {
        // compareNowTime is true for a time still in the future, and false for a past time or
        // null.
        assertTrue(TimeUtil.compareNowTime("2999-01-01 00:00:00"));
        assertFalse(TimeUtil.compareNowTime("2000-01-01 00:00:00"));
        assertFalse(TimeUtil.compareNowTime(null));
        // compare_date returns 1 when the first time is later, here by a single second.
        assertEquals(1, TimeUtil.compare_date("2026-12-02 00:00:00", "2026-12-01 23:59:59"));
        String pattern = "yyyy-MM-dd HH:mm:ss";
        // compareExamTime gives 1 when the window has started and not ended, 0 when it has not
        // started yet, and 2 when it has already ended.
        assertEquals(1, TimeUtil.compareExamTime("2000-01-01 00:00:00", "2999-01-01 00:00:00", pattern));
        assertEquals(0, TimeUtil.compareExamTime("2999-01-01 00:00:00", "2999-02-01 00:00:00", pattern));
        assertEquals(2, TimeUtil.compareExamTime("2000-01-01 00:00:00", "2000-02-01 00:00:00", pattern));
    }

    @Test
    public void aPhoneIsNoPad() {
        // The default qualifiers describe a phone screen, while the next test's xlarge qualifier
        // makes isPad true.
        assertFalse(Utils.isPad(RuntimeEnvironment.getApplication()));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void aLargeScreenIsAPad() {
        assertTrue(Utils.isPad(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anUnreachableServerIsAFailureAndAThrowingHandlerDoesNotStopTheApp() throws Exception {
        int port;
        // Binding port 0 gets a free port, and closing the socket right after leaves nothing
        // listening on it, so the request's connection fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        System.setProperty("hainan.server", "http://127.0.0.1:" + port);
        requestFails();

        // With the backend started, the same request is answered and reaches onSuccess.
        Backend.start();
        final AtomicReference<Boolean> answered = new AtomicReference<>(false);
        OkHttpUtil.getDefault(this).doPostAsync(HttpInfo.Builder()
                .setUrl("https://training.example/api/mobile/GetNoticeInfoList?").build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        answered.set(true);
                        // The handler sets the flag before it throws, so the await below ends only
                        // if the exception stays inside the library and the test carries on.
                        throw new Exception("a handler that fails");
                    }

                    @Override
                    public void onFailure(HttpInfo info) {
                    }
                });
        Backend.await(answered::get);
    }

    @Test
    public void aReplyCutOffAfterItsHeadersIsAFailure() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            new Thread(() -> {
                try (java.net.Socket s = socket.accept()) {
                    // The header promises 100 bytes of body but only one byte follows before the
                    // output is shut, so the reply breaks off in the middle of its body.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{".getBytes());
                    s.shutdownOutput();
                    // Reading until end of stream keeps the socket open until the app closes its
                    // side.
                    while (s.getInputStream().read() != -1) {
                        continue;
                    }
                } catch (java.io.IOException ignored) {
                    // the app hung up
                }
            }).start();
            System.setProperty("hainan.server", "http://127.0.0.1:" + socket.getLocalPort());
            // requestFails runs inside the try, so the server socket stays open until the request
            // has failed.
            requestFails();
        }
    }

    /** Posts a notice-list request and waits until it is answered as a failure. */
    private void requestFails() throws Exception {
        final AtomicReference<String> failure = new AtomicReference<>();
        OkHttpUtil.getDefault(this).doPostAsync(HttpInfo.Builder()
                .setUrl("https://training.example/api/mobile/GetNoticeInfoList?").build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) {
                    }

                    @Override
                    public void onFailure(HttpInfo info) {
                        // The failure detail is stored, and the await below ends once it is
                        // non-null.
                        failure.set(info.getRetDetail());
                    }
                });
        Backend.await(() -> failure.get() != null);
    }
}
