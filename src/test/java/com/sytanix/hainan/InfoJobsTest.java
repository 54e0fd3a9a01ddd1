/*
 * Robolectric tests that drive the live-lesson list, detail and room screens, the book shelf and
 * reader, the learning topics and the intelligent guidance screen against the backend returned by
 * Backend.start(), checking both what the screens show and what the backend then holds. Each test
 * logs in, starts the shell with App.start() and clicks an entry. It then checks the intent the
 * click started and builds the next activity from that intent, so every screen runs with the
 * extras the app really passed. Tests that add rows to a backend list, or change a user's "_Lives"
 * entry, undo the change in a finally block so later tests see the seed data. resetLives runs
 * first wherever a test depends on the student's sign-ups.
 */
package com.sytanix.hainan;

import static com.sytanix.hainan.HomeJobsTest.drain;
import static com.sytanix.hainan.HomeJobsTest.linkSeventhBanner;
import static com.sytanix.hainan.HomeJobsTest.login;
import static com.sytanix.hainan.HomeJobsTest.open;
import static com.sytanix.hainan.HomeJobsTest.pull;
import static com.sytanix.hainan.HomeJobsTest.started;
import static com.sytanix.hainan.HomeJobsTest.tap;
import static com.sytanix.hainan.HomeJobsTest.tapBookBanner;
import static com.sytanix.hainan.HomeJobsTest.tapBanner;
import static com.sytanix.hainan.HomeJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sytanix.hainan.Loading.TipDialog;
import com.sytanix.hainan.activity.BookListActivity;
import com.sytanix.hainan.activity.IntelligenceActivity;
import com.sytanix.hainan.activity.LiveDetailedActivity;
import com.sytanix.hainan.activity.LiveListActivity;
import com.sytanix.hainan.activity.LiveWebActivity;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.activity.ScsnnerQrActivity;
import com.sytanix.hainan.activity.SpecialActivity;
import com.sytanix.hainan.activity.TypeCourseActivity;
import com.sytanix.hainan.widget.ActionSheet;

import backend.State;
import book.ui.ReadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Live lessons, books, learning topics and intelligent guidance. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    @Test
    public void liveSignUpThenTheRoomPromptsSignInAndAQrScanIsRefusedAsDone() throws Exception {
        // Resetting first makes lesson 2 unsigned, so the detail offers "立即报名", and it empties the
        // sign-in list, so the size of 1 checked at the end counts only this test's sign-in.
        resetLives();
        login();
        Activity shell = App.start();
        drain();
        shell.findViewById(R.id.tvLiveMore).performClick();
        // The click only records an intent, and building the activity from it is what brings the
        // list up; the controller is kept so the same list can be paused and resumed later.
        ActivityController<LiveListActivity> lists =
                Robolectric.buildActivity(LiveListActivity.class, started(LiveListActivity.class)).setup();
        LiveListActivity list = lists.get();
        until(() -> App.texts(list).contains("新年学习动员会"));

        tap(list.findViewById(R.id.live_RecyclerView), "新年学习动员会");
        Activity detail = open(LiveDetailedActivity.class, started(LiveDetailedActivity.class));
        assertEquals("立即报名", ((TextView) detail.findViewById(R.id.liveSignTv)).getText().toString());
        detail.findViewById(R.id.liveSignTv).performClick();
        tap(sheet(), "线上直播");
        until(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
        // Choosing "线上直播" in the action sheet makes the backend store "Online" under the lesson id
        // "2" in student01's "_Lives" object.
        assertEquals("Online", lives("student01").get("2").getAsString());

        // Back on the list: the lesson signed up for earlier is on air.
        lists.pause().resume();
        // Pausing and resuming makes the list load again, and waiting for a known title ensures
        // the rows exist before one is tapped.
        until(() -> App.texts(list).contains("新年学习动员会"));
        tap(list.findViewById(R.id.live_RecyclerView), "年度学习专题直播");
        Activity onAir = open(LiveDetailedActivity.class, started(LiveDetailedActivity.class));
        // For this lesson the same button shows "进入直播" instead of the sign-up text, and its click
        // starts the web room rather than the action sheet.
        assertEquals("进入直播", ((TextView) onAir.findViewById(R.id.liveSignTv)).getText().toString());
        onAir.findViewById(R.id.liveSignTv).performClick();
        Intent room = started(LiveWebActivity.class);
        // The room's address carries the session token as a query parameter.
        assertTrue(room.getStringExtra("URL").contains("stu-h5liveclass?token="));
        ActivityController<LiveWebActivity> rooms = Robolectric.buildActivity(LiveWebActivity.class, room).setup();
        // The room is destroyed in finally, so it is torn down even when an assertion inside the
        // block fails.
        try {
            until(() -> ShadowDialog.getLatestDialog() instanceof TipDialog
                    && ShadowDialog.getLatestDialog().isShowing());
            String prompt = App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            assertTrue(prompt.contains("温馨提示"));
            assertTrue(prompt.contains("该签到啦!"));
            // The first sign-in cannot reach the server: the prompt comes back for another try.
            String server = System.getProperty("hainan.server");
            // The current server property is saved before it is replaced and is put back at the
            // next step, before the second tap.
            System.setProperty("hainan.server", "http://127.0.0.1:1");
            Dialog first = ShadowDialog.getLatestDialog();
            tap(first.getWindow().getDecorView(), "签到");
            // Waiting on the same dialog object shows that the failed sign-in left the prompt
            // open, so the second tap goes to that same dialog.
            until(first::isShowing);
            System.setProperty("hainan.server", server);
            tap(first.getWindow().getDecorView(), "签到");
            until(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
            // The check is only on the text of the "_LiveSigns" array: some entry must contain
            // "1:1".
            assertTrue(signs("student01").toString().contains("1:1"));
        } finally {
            rooms.destroy();
        }

        // A QR scan at the lesson: the scanner hands back Base64 JSON; this window is signed.
        list.findViewById(R.id.Scancode).performClick();
        // Idling the main looper lets the click handler run, so the scanner start is recorded
        // before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ScsnnerQrActivity.class.getName(), scan.intent.getComponent().getClassName());
        // NO_WRAP leaves out all line breaks, so the Base64 text has no trailing newline.
        String code = Base64.encodeToString("{\"LiveId\":1}".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The scanned text goes back in the "result" extra with RESULT_OK, the way the scanner
        // screen answers the list's request.
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", code));
        until(() -> ShadowDialog.getLatestDialog() != null
                && App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您已签到"));
        // The scan adds no second record, because the window was already signed in the room.
        assertEquals(1, signs("student01").size());
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void tabletLiveCardRefusesAFullFaceToFaceClassAndSignsUpOnline() throws Exception {
        resetLives();
        State state = Backend.start().state();
        JsonObject other = new JsonObject();
        other.addProperty("2", "Offline");
        // student02 holds a face-to-face place in lesson 2, which is enough to make this user's
        // face-to-face sign-up fail with "面授名额已满".
        state.user("student02").add("_Lives", other);
        try {
            login();
            Activity shell = App.start();
            // With xlarge-port the shell shows the live card list itself, so the sign-up runs from
            // the home card without the detail screen.
            View card = shell.findViewById(R.id.liveCourseRv);
            until(() -> App.texts(card).contains("立即报名"));
            tap(card, "立即报名");
            tap(sheet(), "面授听课");
            until(() -> "面授名额已满".equals(ShadowToast.getTextOfLatestToast()));
            // The refused sign-up leaves no "2" key in student01's sign-ups.
            assertFalse(lives("student01").has("2"));

            tap(card, "立即报名");
            tap(sheet(), "线上直播");
            until(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
            // After the online sign-up the card's text changes to "已报名（线上）" and also shows
            // "直播未开始".
            until(() -> App.texts(card).contains("已报名（线上）"));
            assertTrue(App.texts(card).contains("直播未开始"));
        } finally {
            state.user("student02").remove("_Lives");
        }
    }

    @Test
    public void liveListComingBackShowsPageOneAgain() throws Exception {
        resetLives();
        State state = Backend.start().state();
        List<JsonObject> added = new ArrayList<>();
        // Nine deep copies of lesson 3 get ids 30 to 38 and distinct titles, so the list has
        // enough rows to need a second page.
        for (int i = 0; i < 9; i++) {
            JsonObject live = state.byId("lives", 3).deepCopy();
            live.addProperty("Id", 30 + i);
            live.addProperty("title", "往期回看" + i);
            added.add(live);
        }
        state.list("lives").addAll(added);
        try {
            login();
            Activity shell = App.start();
            drain();
            shell.findViewById(R.id.tvLiveMore).performClick();
            ActivityController<LiveListActivity> lists =
                    Robolectric.buildActivity(LiveListActivity.class, started(LiveListActivity.class)).setup();
            RecyclerView rows = lists.get().findViewById(R.id.live_RecyclerView);
            // The first page shows 11 rows, and the scroll to the end then loads a second page
            // that brings the count to 13.
            until(() -> rows.getAdapter().getItemCount() == 11);
            // The screen asks for page 1 twice as it opens (onCreate and onResume).
            App.quiet();
            scrollToEnd(rows);
            until(() -> rows.getAdapter().getItemCount() == 13);
            lists.pause().resume();
            // Waiting for any count other than 13 and then asserting 11 shows that the resume
            // reload replaces the rows with page one instead of adding to them.
            until(() -> rows.getAdapter().getItemCount() != 13);
            assertEquals(11, rows.getAdapter().getItemCount());
        } finally {
            // Gson's JsonObject compares by content, so removeAll takes out exactly these copies,
            // which are told apart by their Ids.
            state.list("lives").removeAll(added);
        }
    }

    @Test
    public void bookShelfOpensABookAndReadsItsText() throws Exception {
        State state = Backend.start().state();
        List<JsonObject> added = new ArrayList<>();
        // Ten copies of the first book get ids "3" to "12", so the shelf has a second page to
        // load.
        for (int i = 3; i <= 12; i++) {
            JsonObject book = state.list("books").get(0).deepCopy();
            book.addProperty("BookNameId", "" + i);
            book.addProperty("BookName", "书目" + i);
            added.add(book);
        }
        state.list("books").addAll(added);
        // The seventh home banner is pointed at book "2" for this test, and the finally block
        // points it back at the exam list.
        linkSeventhBanner("Book", "2", "管理常识读本");
        try {
            login();
            Activity shell = App.start();
            drain();
            // A book's banner opens that book in the reader.
            tapBookBanner(shell);

            // The banner at index 5 opens the book shelf.
            tapBanner(shell.findViewById(R.id.roll_view_pager), 5);
            Activity shelf = open(BookListActivity.class, started(BookListActivity.class));
            RecyclerView books = shelf.findViewById(R.id.bookRv);
            until(() -> books.getAdapter().getItemCount() == 11);
            tap(books, "学习方法漫谈");
            Intent reading = started(ReadActivity.class);
            // The reader gets a local file path for the book text, not a web address.
            assertTrue(reading.getStringExtra(AppConstants.BOOK_PATH).endsWith("/files/books/1.txt"));
            Activity reader = open(ReadActivity.class, reading);
            // The chapter heading appearing shows the reader has loaded and parsed the text.
            until(() -> App.texts(reader).contains("第一章 制定计划"));
            assertTrue(App.texts(reader).contains("学习方法漫谈"));
            // The shelf's second page comes when the user scrolls to its end.
            scrollToEnd(books);
            until(() -> books.getAdapter().getItemCount() == 13);
        } finally {
            state.list("books").removeAll(added);
            linkSeventhBanner("ExamList", "MyExam", "我的考试");
        }
    }

    @Test
    public void learningTopicsOpenTheTopicsCourses() throws Exception {
        login();
        Activity shell = App.start();
        drain();
        shell.findViewById(R.id.courseLL).performClick();
        Activity topics = open(SpecialActivity.class, started(SpecialActivity.class));
        until(() -> App.texts(topics).contains("法治专题"));
        tap(topics.getWindow().getDecorView(), "重点专题");
        Intent courses = started(TypeCourseActivity.class);
        // The chosen topic opens the course list with its channel id "152" and the channel type
        // "Topics".
        assertEquals("152", courses.getStringExtra("ChannelID"));
        assertEquals("Topics", courses.getStringExtra("ChannelType"));
    }

    @Test
    public void intelligentGuidanceRecommendsCoursesThatOpenTheirPlayers() throws Exception {
        login();
        Activity shell = App.start();
        drain();
        shell.findViewById(R.id.IntelligentLL).performClick();
        Activity guide = open(IntelligenceActivity.class, started(IntelligenceActivity.class));
        View rows = guide.findViewById(R.id.intellCourseRv);
        // Both the "热门课程" header and exactly three adapter rows are awaited, so that taps later in
        // the test find their rows.
        until(() -> App.texts(rows).contains("热门课程") && ((RecyclerView) rows).getAdapter().getItemCount() == 3);
        tap(rows, "重点专题解读");
        // A video course starts PlayVideoActivity with its id in the "CourseId" extra.
        assertEquals("103", started(PlayVideoActivity.class).getStringExtra("CourseId"));
        tap(rows, "更多");
        Intent more = started(TypeCourseActivity.class);
        // "更多" opens the general course list, marked with IS_INTELL and the "hot" type.
        assertTrue(more.getBooleanExtra("IS_INTELL", false));
        assertEquals("hot", more.getStringExtra("Type"));
        // An h5 course opens the web player at its own address.
        tap(rows, "数字化工作方法");
        assertEquals("http://www.training.example/files/h5/course104.html",
                started(PlayH5Activity.class).getStringExtra("url"));
        // Pulling the list down asks for it again, and the spinner stops with the answer.
        SwipeRefreshLayout srl = guide.findViewById(R.id.intelligenceSrlt);
        // The pull is only done once the spinner has stopped, which happens when the reloaded
        // answer arrives.
        pull(srl);
        until(() -> !srl.isRefreshing());
    }

    // ---- helpers ----

    @Before
    public void grantPermissions() {
        // Permissions are granted before each test, so no permission dialog comes up during the
        // tests.
        HomeJobsTest.grant();
    }

    /** The student's live sign-ups as the seed has them: online for lesson 1, no sign-ins. */
    private static void resetLives() throws Exception {
        // Lesson 1 is set to "Online" and the "_LiveSigns" key is removed, so signs() then reports
        // an empty array.
        JsonObject user = Backend.start().state().user("student01");
        JsonObject lives = new JsonObject();
        lives.addProperty("1", "Online");
        user.add("_Lives", lives);
        user.remove("_LiveSigns");
    }

    private static JsonObject lives(String account) throws Exception {
        JsonObject user = Backend.start().state().user(account);
        // A user without "_Lives" gets an empty object, so callers can use has() without checking
        // for null.
        return user.has("_Lives") ? user.getAsJsonObject("_Lives") : new JsonObject();
    }

    private static JsonArray signs(String account) throws Exception {
        JsonObject user = Backend.start().state().user(account);
        // A user without "_LiveSigns" gets an empty array, so the size is 0 rather than an error.
        return user.has("_LiveSigns") ? user.getAsJsonArray("_LiveSigns") : new JsonArray();
    }

    /** The shown action sheet's window. */
    private static View sheet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting the dialog type first makes a missing sheet fail here rather than in the
        // following tap.
        assertTrue(dialog instanceof ActionSheet);
        return dialog.getWindow().getDecorView();
    }

    /** Scrolls a list to its last row and lets it come to rest, as a user's fling does. */
    private static void scrollToEnd(RecyclerView rv) throws Exception {
        // Moving to the last position puts the end of the list on screen, but it does not call the
        // screen's scroll listener.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // 100 ms of main looper time lets the layout for the new position run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The private field holds the single listener set through setOnScrollListener, so this
        // reaches the app's listener only if it was set that way.
        Field field = RecyclerView.class.getDeclaredField("mScrollListener");
        field.setAccessible(true);
        RecyclerView.OnScrollListener listener = (RecyclerView.OnScrollListener) field.get(rv);
        // A dy of 1 reports a downward scroll, and the IDLE state that follows is the moment a
        // list's listener would check whether the last row is visible.
        listener.onScrolled(rv, 0, 1);
        listener.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
    }
}
