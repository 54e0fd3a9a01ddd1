/*
 * Robolectric tests drive the app's course screens end to end against a local backend: playing a
 * video course and a chapter course, sending study progress, working offline, a web course,
 * comments, chapter downloads, the tablet player and full screen. setUp resets the backend's
 * shared State from a seed file and puts the device on Wi-Fi, so each test starts from the same
 * courses, study records and comments. Each test logs in, opens the shell, and moves between
 * screens with tap and follow, which record every controller they build in STARTED. Device time
 * passes only through advance, which runs the main looper's scheduled work. The study, node and
 * lastComment helpers read the backend's records back for the assertions, and tearDown closes
 * every screen that was opened.
 */
package com.sytanix.hainan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sytanix.hainan.activity.DownNodeActivity;
import com.sytanix.hainan.activity.DownloadActivity;
import com.sytanix.hainan.activity.MyCourseActivity;
import com.sytanix.hainan.activity.PadMyCourseActivity;
import com.sytanix.hainan.activity.PadVideoDetailActivity;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.bean.NodeBean;
import com.sytanix.hainan.downmanager.DownManager;
import com.sytanix.hainan.widget.VideoControlView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import backend.State;

/** Playing video and web courses, progress, comments and downloads. */
@RunWith(RobolectricTestRunner.class)
public class CoursePlayJobsTest {

    /**
     * The metadata registered in setUp is keyed by this exact string, so the player only learns
     * the ten-minute duration when it opens this same address.
     */
    private static final String VIDEO = "http://www.training.example/files/video/sample.mp4";
    /**
     * Static because the helpers that fill it are static; follow adds each controller it builds,
     * and tearDown closes them all and empties the list so the next test starts with none.
     */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The stand-in's sample video lasts ten minutes for the player's metadata reader.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(VIDEO, new HashMap<String, String>()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "600000");
        // Each test starts on Wi-Fi; tests that go offline or onto mobile data change this
        // themselves afterwards.
        network(ConnectivityManager.TYPE_WIFI);
        // The stand-in outlives a test: its courses, study records and comments go back to the seed's.
        JsonObject seed;
        // The path is relative to the process's working directory, so the tests must run from the
        // directory that holds stubs.
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/backend/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        State st = Backend.start().state();
        // Every read and write of the backend's State in this class holds this monitor, as study,
        // lastComment and the tests that edit courses do.
        synchronized (st) {
            for (JsonElement user : seed.getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject();
                // JsonObject.add replaces any existing _Study, so each seeded user gets the seed's
                // record back, or an empty one when the seed has none; users missing from the seed
                // keep what they had.
                st.user(u.get("UserAccount").getAsString()).add("_Study",
                        u.has("_Study") ? u.get("_Study").deepCopy() : new JsonObject());
            }
            // Clearing before refilling drops edits made by earlier tests, such as a chapter's
            // file address being changed.
            st.list("courses").clear();
            for (JsonElement c : seed.getAsJsonArray("courses")) {
                st.list("courses").add(c.getAsJsonObject().deepCopy());
            }
            // This also removes comments posted by earlier tests and the twelve added by the
            // paging test.
            st.list("comments").clear();
            for (JsonElement c : seed.getAsJsonArray("comments")) {
                st.list("comments").add(c.getAsJsonObject().deepCopy());
            }
        }
    }

    /** Closes the screens a test opened: a player left open would go on sending its progress. */
    @After
    public void tearDown() {
        // close takes each screen through the rest of its lifecycle, including screens a test
        // already paused or destroyed itself.
        for (ActivityController<?> controller : STARTED) {
            controller.close();
        }
        STARTED.clear();
        App.settle();
    }

    @Test
    public void videoCourseResumesSendsEachMinuteRemindsAndCompletes() throws Exception {
        // Worked example: the seed leaves the user at 300 s of a 600 s video, which is the 50%
        // shown; one minute later the position is 360 s, which is 60%.
        Activity myCourses = myCourses(loggedInShell());
        ActivityController<PlayVideoActivity> player = play(myCourses, "新时代理论学习导读");
        PlayVideoActivity screen = player.get();
        VideoControlView video = screen.findViewById(R.id.videoControlView);
        // The shown text doubles as the assertion message, so a failure prints what the screen
        // held.
        String shown = App.texts(screen);
        assertTrue(shown, shown.contains("讲师: 讲师甲") && shown.contains("2.0分") && shown.contains("50%"));
        // It resumes where the stand-in says the user stopped (5:00), and a half-seen course cannot be skipped.
        assertEquals(300, video.videoView.getCurrentPosition() / 1000);
        assertFalse(video.videoSeekBar.isEnabled());

        // A minute later the whole minute is sent, and the stand-in's progress comes back.
        advance(60);
        // The condition reads a fresh copy of the record each time, so it sees the position once
        // the app's request has been handled.
        Backend.await(() -> study("student01", "101").get("Position").getAsInt() == 360);
        Backend.await(() -> App.texts(screen).contains("60%"));

        // The five-minute reminder pauses the video until the user goes on.
        ((TimerTask) field(screen, "mP4TimerTask")).run();
        Backend.await(() -> !video.videoView.isPlaying());
        View reminder = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(App.texts(reminder).contains("继续播放"));
        reminder.findViewById(R.id.btn_confim).performClick();
        assertTrue(video.videoView.isPlaying());

        // At the end the course is complete and may be sought; leaving sends the last position.
        advance(300);
        Backend.await(() -> App.texts(screen).contains("100%"));
        assertTrue(video.videoSeekBar.isEnabled());
        // Pausing is what sends the final position; Max reaching 600 shows the whole duration was
        // recorded.
        player.pause();
        Backend.await(() -> study("student01", "101").get("Max").getAsInt() == 600);
    }

    @Test
    public void chapterCourseMarksEachFinishedChapterAndOffersTheNext() throws Exception {
        Activity myCourses = myCourses(loggedInShell());
        PlayVideoActivity screen = play(myCourses, "公共管理实务").get();
        VideoControlView video = screen.findViewById(R.id.videoControlView);
        ListView chapters = screen.findViewById(R.id.nodeLv);
        // The seeded course 102 has three chapters, listed in order with the first one at index 0.
        assertEquals(3, chapters.getAdapter().getCount());
        assertEquals("第一章 概述", ((NodeBean) chapters.getAdapter().getItem(0)).getNodeName());
        // The last chapter studied is finished: it plays from its start and may be sought.
        assertEquals(0, video.videoView.getCurrentPosition() / 1000);
        assertTrue(video.videoSeekBar.isEnabled());

        // 600 s covers the ten-minute duration registered in setUp, so the chapter ends and the
        // next-chapter dialog appears for nextChapter to confirm.
        advance(600);
        nextChapter();
        // Chapter 2 is new: it cannot be skipped.
        Backend.await(() -> video.videoView.isPlaying());
        assertFalse(video.videoSeekBar.isEnabled());
        advance(600);
        nextChapter();
        // node returns an empty string until the record has chapter 1022, so this comparison stays
        // false instead of throwing.
        Backend.await(() -> "C".equals(node(study("student01", "102"), "1022", "Status")));
        assertEquals("1022", study("student01", "102").get("LastNodeId").getAsString());
    }

    @Test
    public void aChapterCourseNeverOpenedPlaysItsFirstChapterFromTheCourseTab() throws Exception {
        // student02 has no study record for this course in the seed, so the app must pick a
        // chapter without one.
        App.loginAs("student02", "123456");
        Activity shell = App.start();
        shell.findViewById(R.id.btn_course).performClick();
        App.settle();
        RecyclerView courses = shell.findViewById(R.id.courseFragment_rcyView);
        // The list is laid out tall enough to hold its rows, as a scroll would show them.
        Backend.await(() -> {
            // The exact 1080 by 4000 size is tall enough for the list to bind all of its rows at
            // once.
            courses.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            courses.layout(0, 0, 1080, 4000);
            return find(courses, "公共管理实务") != null;
        });
        PlayVideoActivity screen = play(shell, "公共管理实务").get();
        // 1021 is the id of the course's first chapter in the seed.
        assertEquals("1021", ((NodeBean) field(screen, "node")).getNodeId());
    }

    @Test
    public void progressStudiedOfflineIsKeptAndSentWhenBackOnline() throws Exception {
        Activity shell = loggedInShell();
        Activity myCourses = myCourses(shell);
        ActivityController<PlayVideoActivity> video = play(myCourses, "新时代理论学习导读");
        // -1 leaves no active network, so the app must keep what it would have sent.
        network(-1);
        advance(60);
        // The video screen is taken down before the chapter course opens, so only one player runs
        // during the next 90 seconds.
        video.pause().stop().destroy();
        ActivityController<PlayVideoActivity> chapters = play(myCourses, "公共管理实务");
        advance(90);
        chapters.pause();
        App.settle();
        // Nothing reached the stand-in while offline.
        assertEquals(300, study("student01", "101").get("Position").getAsInt());
        assertEquals("60", node(study("student01", "102"), "1021", "Time"));

        network(ConnectivityManager.TYPE_WIFI);
        // Resuming the shell directly is the only trigger the test gives for sending the kept
        // progress; the expected 360 is 300 + 60 and 90 is the chapter time played offline.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(shell);
        Backend.await(() -> study("student01", "101").get("Position").getAsInt() == 360
                && "90".equals(node(study("student01", "102"), "1021", "Time")));
    }

    @Test
    public void webCourseSendsItsStudyTimeAndClosesOnItsBackLink() throws Exception {
        Activity shell = loggedInShell();
        tap(shell, "数字化工作方法");
        PlayH5Activity page = follow(shell, PlayH5Activity.class).get();
        WebView web = page.findViewById(R.id.webView);
        // The page is loaded from the course's own h5 address rather than a local file.
        assertEquals("http://www.training.example/files/h5/course104.html", shadowOf(web).getLastLoadedUrl());

        // The page's timer counts whole minutes: the tenth minute goes out as 00:10:00.
        Backend.await(() -> minute(page) >= 0);
        // Setting 9 makes the next tick the tenth minute: 10 × 60 = 600 seconds sent as 00:10:00.
        setField(page, "minute", 9);
        timerTick(page);
        Backend.await(() -> study("student01", "104").has("Position"));
        assertEquals(600, study("student01", "104").get("Position").getAsInt());

        // Every five minutes the page asks to go on.
        ((TimerTask) field(page, "h5task")).run();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View reminder = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(App.texts(reminder).contains("继续播放"));
        reminder.findViewById(R.id.btn_confim).performClick();
        // The page's minute timer starts again once the dismissal is handled, before the page goes.
        shadowOf(Looper.getMainLooper()).idle();

        // Calling the page's WebViewClient with the back address acts as the page following its
        // back link; the client must answer by finishing the activity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.training.example/files/h5/back");
        assertTrue(page.isFinishing());
    }

    @Test
    public void courseCommentsShowPostAndPage() throws Exception {
        Activity myCourses = myCourses(loggedInShell());
        PlayVideoActivity screen = play(myCourses, "新时代理论学习导读").get();
        screen.findViewById(R.id.commentLat).performClick();
        // The comments open in a PopupWindow, which Robolectric's application shadow records as
        // its latest popup.
        PopupWindow comments = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View list = comments.getContentView();
        Backend.await(() -> App.texts(list).contains("讲得很清楚。"));
        // The seed holds two comments on course 101, and the same count shows on the player
        // screen.
        assertTrue(App.texts(list).contains("全部2条评论"));
        assertTrue(App.texts(screen).contains("2"));

        // An empty comment is refused; a written one reaches the stand-in and shows at once.
        list.findViewById(R.id.submitViewLL).performClick();
        // The comment input opens as a second popup, so the latest popup now is the input and no
        // longer the list.
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        App.settle();
        // Submitting before typing anything must be refused with a toast and send nothing.
        input.findViewById(R.id.submit).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.comment_input)).setText("案例很有启发。");
        input.findViewById(R.id.submit).performClick();
        Backend.await(() -> "评论成功,等待审核!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("案例很有启发。", lastComment("101").get("Content").getAsString());
        // No rating is chosen in this test, yet the stored comment carries a score of 5.
        assertEquals(5, lastComment("101").get("Score").getAsInt());
        Backend.await(() -> App.texts(list).contains("案例很有启发。"));
    }

    @Test
    public void theCommentInputClosedAtOnceGivesTheCommentBarBack() throws Exception {
        PlayVideoActivity screen = play(myCourses(loggedInShell()), "新时代理论学习导读").get();
        screen.findViewById(R.id.commentLat).performClick();
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.findViewById(R.id.submitViewLL).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rl_input_container).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.submitViewLL).getVisibility());
    }

    @Test
    public void theFirstCommentOnACourseIsShown() throws Exception {
        Activity myCourses = myCourses(loggedInShell());
        // The seed has no comment on this course, so the list starts empty.
        PlayVideoActivity screen = play(myCourses, "公共管理实务").get();
        screen.findViewById(R.id.commentLat).performClick();
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        App.quiet();
        list.findViewById(R.id.submitViewLL).performClick();
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        App.settle();
        ((EditText) input.findViewById(R.id.comment_input)).setText("章节安排合理。");
        input.findViewById(R.id.submit).performClick();
        Backend.await(() -> App.texts(list).contains("章节安排合理。"));
    }

    @Test
    public void commentPagingGoesOnUntilAnEmptyPage() throws Exception {
        State st = Backend.start().state();
        synchronized (st) {
            // Ids run 101 to 112, all on course 101 and all by the same user.
            for (int i = 1; i <= 12; i++) {
                JsonObject c = new JsonObject();
                c.addProperty("Id", 100 + i);
                c.addProperty("CourseId", "101");
                c.addProperty("UserName", "学员乙");
                c.addProperty("PostDate", String.format("2026-10-%02d 10:00:00", i));
                c.addProperty("Content", "第" + i + "条评论");
                c.addProperty("Score", 4);
                st.list("comments").add(c);
            }
        }
        Activity myCourses = myCourses(loggedInShell());
        PlayVideoActivity screen = play(myCourses, "新时代理论学习导读").get();
        screen.findViewById(R.id.commentLat).performClick();
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView rows = list.findViewById(R.id.commentRv);
        // The 2 seeded comments and these 12 make 14; page 2 holds the last 4, so page 1 holds 10,
        // and 10 rows plus one more row make the 11 counted here.
        Backend.await(() -> rows.getAdapter().getItemCount() == 11);
        App.quiet();

        // Page 2 holds the last 4 comments: more may still be asked for.
        scrollToEnd(rows);
        // The last 4 comments bring the count from 11 to 15.
        Backend.await(() -> rows.getAdapter().getItemCount() == 15);
        assertFalse(App.texts(list).contains("没有更多了"));
        // Page 3 is empty: the list says there is no more.
        scrollToEnd(rows);
        Backend.await(() -> App.texts(list).contains("没有更多了"));
        // The empty page adds no row; the count stays 15.
        assertEquals(15, rows.getAdapter().getItemCount());
    }

    @Test
    public void chaptersDownloadListPlayOfflineAndDelete() throws Exception {
        // Both maps are static and outlive a test, so entries left by an earlier download would
        // meet these conditions too early.
        MyApplication.downMap.clear();
        MyApplication.downloadInfoMap.clear();
        Activity shell = loggedInShell();
        Activity myCourses = myCourses(shell);
        ActivityController<PlayVideoActivity> player = play(myCourses, "公共管理实务");
        player.get().findViewById(R.id.downCourseIv).performClick();
        // Downloads go in a folder named after the course title, one file per chapter id.
        File folder = new File(AppConstants.downrootPath, "公共管理实务");
        for (String chapter : new String[] {"1021", "1022", "1023"}) {
            // Keys join the course title and the chapter id with nothing between them.
            Backend.await(() -> MyApplication.downMap.containsKey("公共管理实务" + chapter)
                    && MyApplication.downMap.get("公共管理实务" + chapter).getState() == DownManager.STATE_FINISH);
            // Every chapter file must have the full asserted length once its download is marked
            // finished.
            assertEquals(175, new File(folder, chapter + ".mp4").length());
        }
        // An empty info map shows every chapter's request handle has been released.
        Backend.await(MyApplication.downloadInfoMap::isEmpty);
        // The player is destroyed so it stops playing and sending progress while the download
        // screens are used.
        player.pause().stop().destroy();

        // The shell is still on the Me tab opened by myCourses, where this button lives.
        shell.findViewById(R.id.fg_mycourseDownRat).performClick();
        Activity downloads = follow(shell, DownloadActivity.class).get();
        Backend.await(() -> App.texts(downloads).contains("下载完成"));
        tap(downloads, "公共管理实务");
        Activity files = follow(downloads, DownNodeActivity.class).get();
        App.settle();
        String shown = App.texts(files);
        assertTrue(shown, shown.contains("第二章 方法") && shown.contains("100%"));

        // A downloaded chapter plays from the device's copy, with no network.
        network(-1);
        String copy = new File(folder, "1022.mp4").getAbsolutePath();
        // The local copy is registered at 120000 ms, unlike the 600000 of the online address, so
        // the asserted duration proves the device's copy was opened.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(files, Uri.parse(copy)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
        tap(files, "第二章 方法");
        PlayVideoActivity offline = follow(files, PlayVideoActivity.class).get();
        VideoControlView video = offline.findViewById(R.id.videoControlView);
        Backend.await(() -> video.videoView.isPlaying());
        assertEquals(120000, video.videoView.getDuration());

        // Edit, select all and delete: the files and the list go.
        tap(downloads, "编辑");
        tap(downloads, "全选");
        tap(downloads, "删除");
        // Deleting asks first; confirming the dialog removes the files and the list row.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_confim).performClick();
        App.settle();
        assertFalse(folder.exists());
        assertFalse(App.texts(downloads).contains("公共管理实务"));
    }

    @Test
    public void aFailedChapterDownloadIsOfferedToStartAgain() throws Exception {
        MyApplication.downMap.clear();
        MyApplication.downloadInfoMap.clear();
        // Any chapter files left by the previous test would leave nothing to download.
        deleteAll(new File(AppConstants.downrootPath, "公共管理实务"));
        State st = Backend.start().state();
        synchronized (st) {
            // The stand-in has lost the third chapter's file.
            st.byId("courses", 102).getAsJsonArray("NodeList").get(2).getAsJsonObject()
                    .addProperty("Mp4", "http://www.training.example/files/video/missing.mp4");
        }
        Activity shell = loggedInShell();
        ActivityController<PlayVideoActivity> player = play(myCourses(shell), "公共管理实务");
        player.get().findViewById(R.id.downCourseIv).performClick();
        Backend.await(() -> MyApplication.downMap.containsKey("公共管理实务1023")
                && MyApplication.downMap.get("公共管理实务1023").getState() == DownManager.STATE_ERROR);
        // The failed request's handle is gone, so a restarted download's own handle is kept.
        assertFalse(MyApplication.downloadInfoMap.containsKey("公共管理实务1023"));
        player.close();

        shell.findViewById(R.id.fg_mycourseDownRat).performClick();
        Activity downloads = follow(shell, DownloadActivity.class).get();
        tap(downloads, "公共管理实务");
        Activity files = follow(downloads, DownNodeActivity.class).get();
        // After a failure the chapters screen offers to start every download again.
        assertEquals("全部开始", ((TextView) files.findViewById(R.id.downnode_all)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletPlayerShowsRatingAndCommentsTakesACommentAndSendsProgress() throws Exception {
        Activity shell = loggedInShell();
        tap(shell, "我的课程");
        Activity myCourses = follow(shell, PadMyCourseActivity.class).get();
        // One second lets the first page of the list load.
        advance(1);
        Backend.await(() -> App.texts(myCourses).contains("新时代理论学习导读"));
        tap(myCourses, "新时代理论学习导读");
        PadVideoDetailActivity screen = follow(myCourses, PadVideoDetailActivity.class).get();
        VideoControlView video = screen.findViewById(R.id.videoControlViewPad);
        Backend.await(() -> video.videoView.isPlaying() && App.texts(screen).contains("讲得很清楚。"));
        String shown = App.texts(screen);
        // The seed's two ratings average 4.5, and both comments on course 101 are shown beside the
        // player.
        assertTrue(shown, shown.contains("4.5") && shown.contains("2人评分") && shown.contains("全部2条评论"));
        // The tolerance is needed because the rating is a float.
        assertEquals(4.5f, ((RatingBar) screen.findViewById(R.id.ratingBar)).getRating(), 0.01f);

        EditText input = screen.findViewById(R.id.commentPadEt);
        screen.findViewById(R.id.submitCommentRat).performClick();
        // The tablet screen refuses an empty comment with its own message.
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        input.setText("讲解清楚，受益匪浅。");
        screen.findViewById(R.id.submitCommentRat).performClick();
        // The input is emptied once the post succeeds, which is the sign to read the stored
        // comment.
        Backend.await(() -> input.getText().length() == 0);
        assertEquals("讲解清楚，受益匪浅。", lastComment("101").get("Content").getAsString());

        advance(60);
        // Progress works as on the phone: 300 s seeded plus 60 s played gives 360.
        Backend.await(() -> study("student01", "101").get("Position").getAsInt() == 360);
        Backend.await(() -> App.texts(screen).contains("60%"));
    }

    @Test
    public void playerKeepsTheScreenOnAndBackInFullscreenOnlyLeavesFullscreen() throws Exception {
        Activity myCourses = myCourses(loggedInShell());
        ActivityController<PlayVideoActivity> player = play(myCourses, "新时代理论学习导读");
        PlayVideoActivity screen = player.get();
        // The keep-screen-on bit must be set in the window's flags while the player is open.
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        screen.findViewById(R.id.screen_status_btn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // The orientation request alone does not change the configuration under Robolectric, so
        // the test moves it to landscape and delivers it as a rotation would.
        RuntimeEnvironment.setQualifiers("+land");
        player.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // In landscape, back only returns to portrait and leaves the screen open.
        pressBack(screen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertFalse(screen.isFinishing());

        RuntimeEnvironment.setQualifiers("+port");
        player.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // In portrait, back finishes the screen.
        pressBack(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void playerWarnsOnMobileDataAndAnExpiredSessionAsksToLogInAgain() throws Exception {
        Activity myCourses = myCourses(loggedInShell());
        // The network is switched to mobile data before the course opens, so the player asks
        // before it starts.
        network(ConnectivityManager.TYPE_MOBILE);
        tap(myCourses, "新时代理论学习导读");
        PlayVideoActivity screen = follow(myCourses, PlayVideoActivity.class).get();
        VideoControlView video = screen.findViewById(R.id.videoControlView);
        // The login screen's progress dialog came before; the player's own dialog is wanted.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("目前网络状态为:数据流量，是否继续播放视频?", shadowOf(warning).getMessage().toString());
        App.settle();
        // Nothing plays until the warning is accepted.
        assertFalse(video.videoView.isPlaying());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> video.videoView.isPlaying());

        // The account logs in on another device: the next minute sent is refused.
        loginElsewhere("student01", "123456");
        advance(60);
        Backend.await(() -> ShadowDialog.getLatestDialog() != null
                && App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录已过期，请重新登录"));
        // The refused minute leaves the seed's 300 s in place.
        assertEquals(300, study("student01", "101").get("Position").getAsInt());
    }

    // ---- helpers ----

    /** Opens My courses from the Me tab, its first page in. */
    private static Activity myCourses(Activity shell) {
        // My courses is reached from the Me tab; the shell must be shown first.
        shell.findViewById(R.id.btn_me).performClick();
        App.settle();
        shell.findViewById(R.id.fg_mycoursePadRat).performClick();
        Activity myCourses = follow(shell, MyCourseActivity.class).get();
        // One second lets the list request its first page; the condition then waits for a course
        // title in it.
        advance(1);
        Backend.await(() -> App.texts(myCourses).contains("公共管理实务"));
        return myCourses;
    }

    /** Taps a course row and returns its player, playing. */
    private static ActivityController<PlayVideoActivity> play(Activity list, String course) {
        // The tap must start a PlayVideoActivity, or follow fails its assertion.
        tap(list, course);
        ActivityController<PlayVideoActivity> player = follow(list, PlayVideoActivity.class);
        VideoControlView video = player.get().findViewById(R.id.videoControlView);
        Backend.await(() -> video.videoView.isPlaying());
        return player;
    }

    /** A slow upward swipe over a list, long enough to reach its end; the list comes to rest. */
    private static void scrollToEnd(RecyclerView rows) {
        // One second first lets pending layout and binding run so the list has its real size.
        advance(1);
        long t = SystemClock.uptimeMillis();
        float x = rows.getWidth() / 2f;
        // The swipe starts 10 px above the list's bottom and moves up 200 px a step, 40 steps or
        // 8000 px in all.
        float y = rows.getHeight() - 10;
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 40; i++) {
            y -= 200;
            // Steps are 500 ms apart, 20 seconds for the whole swipe, so it moves slowly.
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 41 * 500, MotionEvent.ACTION_UP, x, y, 0));
        App.settle();
    }

    /**
     * Removes a file or a folder tree depth first; listFiles returns null for a plain file or a
     * missing path, which ends the recursion, and a path that does not exist is left as it is.
     */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }

    private static void pressBack(Activity activity) {
        // Both the down and the up of the key are sent, as a real press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A login from another device, which takes the account's session. */
    private static void loginElsewhere(String account, String password) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:"
                + Backend.start().port() + "/api/mobile/ValidateUser?Account=" + account + "&Password=" + password)
                .openConnection(java.net.Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** Confirms the "play the next chapter" dialog. */
    private static void nextChapter() {
        // Confirming the latest dialog starts the next chapter.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.btn_confim).performClick();
        App.settle();
    }

    /**
     * Returns one field of a chapter's entry in a study record as a string, or an empty string
     * when the record has no Nodes or no entry for that chapter.
     */
    private static String node(JsonObject study, String nodeId, String key) {
        JsonObject nodes = study.getAsJsonObject("Nodes");
        return nodes != null && nodes.has(nodeId) ? nodes.getAsJsonObject(nodeId).get(key).getAsString() : "";
    }

    /**
     * Logs in as the seeded student01 and starts the shell.
     */
    private static Activity loggedInShell() throws Exception {
        App.loginAs("student01", "123456");
        return App.start();
    }

    /** Sets the device's network: a ConnectivityManager type, or -1 for none. */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device reports no connection; any other type is reported
        // as connected.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets the given seconds of device time pass (the player's clock). */
    private static void advance(int seconds) {
        // idleFor moves the main looper's clock forward and runs everything scheduled within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Takes the next intent the given screen started, which removes it from the shadow's queue, so
     * each start can be followed only once.
     */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, next);
        // The intent must name the expected activity class.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The controller is built with the started intent so its extras reach the new screen;
        // setup takes it through create, start and resume to visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, next);
        STARTED.add(controller);
        return controller.setup();
    }

    /** Taps the shown text as a user does: the nearest view around it that listens to clicks. */
    private static void tap(Activity activity, String text) {
        // The search starts at the window's decor view, so the whole screen is covered.
        tap(activity.getWindow().getDecorView(), text);
    }

    private static void tap(View root, String text) {
        Backend.await(() -> find(root, text) != null);
        View view = find(root, text);
        assertNotNull("no " + text, view);
        // A text view rarely listens to clicks itself, so the search climbs to the nearest parent
        // that does.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        App.settle();
    }

    /**
     * Depth-first search for a TextView whose whole text equals the given text; a view that is not
     * VISIBLE is skipped together with all of its children.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Wraps the reflective read in an unchecked exception so it can be used inside a lambda
     * condition.
     */
    private static int minute(PlayH5Activity page) {
        try {
            return (Integer) field(page, "minute");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** One tick of the web page's minute timer (a java.util.Timer the test cannot speed up). */
    private static void timerTick(PlayH5Activity page) throws Exception {
        // RequestTimerTask is an inner class that is not static, so its constructor takes the
        // enclosing page as its parameter.
        java.lang.reflect.Constructor<?> tick = Class.forName(PlayH5Activity.class.getName() + "$RequestTimerTask")
                .getDeclaredConstructor(PlayH5Activity.class);
        tick.setAccessible(true);
        ((TimerTask) tick.newInstance(page)).run();
    }

    private static void setField(Object owner, String name, Object value) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses, so the
        // field must be declared on that exact class.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        // For an int field, Field.set unboxes the Integer that is passed in.
        f.set(owner, value);
    }

    /** The stand-in's newest comment on a course. */
    private static JsonObject lastComment(String courseId) throws Exception {
        State st = Backend.start().state();
        synchronized (st) {
            JsonObject last = null;
            for (JsonObject c : st.list("comments")) {
                if (courseId.equals(c.get("CourseId").getAsString())) {
                    last = c;
                }
            }
            return last;
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // Reads a private field by reflection, with the same exact-class rule as setField.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The stand-in's study record of a user for a course. */
    private static JsonObject study(String account, String courseId) {
        // Backend.start can throw IOException, which is rethrown unchecked so the helper can run
        // inside lambda conditions.
        try {
            State st = Backend.start().state();
            synchronized (st) {
                JsonObject all = st.user(account).getAsJsonObject("_Study");
                // A deep copy is returned so callers read a snapshot outside the lock; an empty
                // object stands for a course with no record.
                return all != null && all.has(courseId) ? all.getAsJsonObject(courseId).deepCopy() : new JsonObject();
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aChapterCourseWhoseLastChapterIsGonePlaysItsFirstChapter() throws Exception {
        State st = Backend.start().state();
        synchronized (st) {
            // 1029 names no chapter of the course, so the app must fall back to its first chapter,
            // 1021.
            st.user("student01").getAsJsonObject("_Study").getAsJsonObject("102").addProperty("LastNodeId", "1029");
        }
        PlayVideoActivity screen = play(myCourses(loggedInShell()), "公共管理实务").get();
        assertEquals("1021", ((NodeBean) field(screen, "node")).getNodeId());
    }
}
