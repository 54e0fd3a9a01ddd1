/*
 * Robolectric tests that drive the app's exam screens against the server state that
 * Backend.start() returns. They cover the exam list and its filter, taking a phone exam, review,
 * the countdown, a tablet knowledge contest and the learning surveys. setUp snapshots every user's
 * exam and survey records and exam 201, and tearDown puts them back, because the tests write into
 * that shared state. Most tests log in, start the launcher, tap a home banner, and build the next
 * screen from the intent it recorded. They then poll with Backend.await until the expected text
 * shows. The helpers at the end find views by the text they show, by walking view trees.
 */
package com.sytanix.hainan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sytanix.hainan.activity.KnowledgeCompleteActivity;
import com.sytanix.hainan.activity.MyExamActivity;
import com.sytanix.hainan.adapter.ExamItemAdapter;
import com.sytanix.hainan.event.ExamResult;
import com.sytanix.hainan.fragment.PadHomeFragment;

import exam.PadExamDetailActivity;
import exam.PadLearningSurveyDetailActivity;
import exam.PhoneExamContentActivity;
import exam.PhoneLearningSurveyDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.State;

/** The exam list, taking and reviewing an exam, knowledge contests and surveys. */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {

    /**
     * Server state from Backend.start(), fetched again in each setUp; mine() and the tests write
     * straight into its JSON objects, and the backend reads them from there.
     */
    private State state;
    /** What the tests change in the stand-in, put back afterwards: other classes share it. */
    private final Map<JsonObject, JsonElement> savedExams = new HashMap<>();
    /**
     * Holds a deep copy of each user's survey replies, or null for a user without any, so tearDown
     * can drop what a survey test added.
     */
    private final Map<JsonObject, JsonElement> savedSurveys = new HashMap<>();
    /**
     * Deep copy of exam 201 taken before a test changes it, for example TimeLimit set to "1" or
     * SeeAnwserFlag set to false, so tearDown can write the old values back.
     */
    private JsonObject savedExam;

    /**
     * Runs before each test: the state must be fetched first, because every snapshot below reads
     * from it.
     */
    @Before
    public void setUp() throws Exception {
        state = Backend.start().state();
        // As App.start() does: the login screen asks for this one before it logs in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // remove() both saves and strips each user's exam records, so every test starts with no
        // tries, scores or sign-ups; mine() then builds fresh empty records.
        for (JsonObject u : state.list("users")) {
            savedExams.put(u, u.remove("_Exams"));
            // Survey replies are copied, not removed, so a user keeps the replies they already had
            // while the test runs.
            savedSurveys.put(u, u.has("_Surveys") ? u.get("_Surveys").deepCopy() : null);
        }
        // Deep copy, so later edits to the live exam 201 object don't reach the snapshot.
        savedExam = state.byId("exams", 201).deepCopy();
        // Clears earlier toasts, so getTextOfLatestToast sees only those this test caused.
        ShadowToast.reset();
    }

    /**
     * Runs after each test, even a failed one, so the next test gets the state as setUp found it.
     */
    @After
    public void tearDown() {
        // The exam screens' clocks run on timer threads: pausing stops them.
        for (ActivityController<?> ctl : controllers.values()) {
            // Only controllers registered in the controllers map are paused: those from
            // openPhoneExam and the tablet contest's exam screen.
            ctl.pause();
        }
        // Runs whatever the pauses posted to the main looper before the state is restored.
        shadowOf(Looper.getMainLooper()).idle();
        // Each user loses whatever the test wrote, then gets the snapshot back; a user that had no
        // records before stays without the field.
        for (JsonObject u : state.list("users")) {
            u.remove("_Exams");
            u.remove("_Surveys");
            if (savedExams.get(u) != null) {
                u.add("_Exams", savedExams.get(u));
            }
            if (savedSurveys.get(u) != null) {
                u.add("_Surveys", savedSurveys.get(u));
            }
        }
        // Writes every member of the snapshot back onto the live exam 201 as a fresh copy,
        // overwriting the values a test changed.
        for (Map.Entry<String, JsonElement> e : savedExam.entrySet()) {
            state.byId("exams", 201).add(e.getKey(), e.getValue().deepCopy());
        }
    }

    // ---------------------------------------------------------------- exam list

    @Test
    public void examListShowsTheExamsFiltersThemAndRefusesAClosedOne() throws Exception {
        // Exam 204's record gets one try, a best score of 80 and a pass; the list shows that as
        // "最好成绩: 80.0", and the 已过 filter keeps it.
        mine("student01", "204").addProperty("Tries", 1);
        mine("student01", "204").addProperty("High", 80);
        mine("student01", "204").addProperty("Passed", true);
        // openExamList logs in as student01 and waits until the first page of exams shows.
        MyExamActivity list = openExamList().get();
        String shown = App.texts(list);
        assertTrue(shown.contains("理论学习测试"));
        assertTrue(shown.contains("年度知识竞赛"));
        // The credit of 0.5 keeps its own decimals; a whole credit gets ".0".
        assertTrue(shown.contains("0.5学时"));
        assertTrue(shown.contains("1.0学时"));
        assertTrue(shown.contains("最好成绩: 80.0"));

        // The slide-down filter: 已过 leaves only the passed exam.
        list.findViewById(R.id.screenLst).performClick();
        pickFilter(list, "已过");
        // The filter reloads the list asynchronously, so the test waits for the untaken exam to go
        // rather than checking at once.
        Backend.await(() -> !App.texts(list.findViewById(R.id.myExamRv)).contains("理论学习测试"));
        assertTrue(App.texts(list.findViewById(R.id.myExamRv)).contains("上年度测试"));
        // 未考 leaves the others.
        list.findViewById(R.id.screenLst).performClick();
        pickFilter(list, "未考");
        Backend.await(() -> App.texts(list.findViewById(R.id.myExamRv)).contains("理论学习测试"));
        assertFalse(App.texts(list.findViewById(R.id.myExamRv)).contains("上年度测试"));

        // A closed exam is refused with a toast, and nothing opens.
        list.findViewById(R.id.screenLst).performClick();
        pickFilter(list, "默认");
        Backend.await(() -> App.texts(list.findViewById(R.id.myExamRv)).contains("上年度测试"));
        // Clears starts recorded earlier on the list screen, so the null check below sees only
        // what the tap on the closed exam started.
        drainStarted(list);
        row(list, "上年度测试").performClick();
        assertEquals("考试截止日期已过！", ShadowToast.getTextOfLatestToast());
        // Null means the refused tap started no screen.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void usedUpTriesAndAnExpiredSessionAreRefused() throws Exception {
        // Exam 201 allows three tries: with no record the dialog reports 3 left, and after one try
        // it reports 2. Three tries used leaves 3 - 3 = 0, so the tap is refused.
        mine("student01", "201").addProperty("Tries", 3);
        MyExamActivity list = openExamList().get();
        drainStarted(list);
        row(list, "理论学习测试").performClick();
        assertEquals("考试次数已用完", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        // A session the server no longer knows: the list shows the login-expired dialog.
        com.sytanix.hainan.bean.User.getInstance().setSign("stale-session");
        list.findViewById(R.id.screenLst).performClick();
        pickFilter(list, "未考");
        // Polls until the latest alert dialog's window holds the login-expired text.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && App.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains("登录已过期，请重新登录"));
    }

    // ---------------------------------------------------------------- take an exam (phone)

    @Test
    public void phoneExamTakesEachQuestionTypeScoresItAndRetakes() throws Exception {
        // The controller is kept so the list screen stays alive behind the exam.
        ActivityController<MyExamActivity> listCtl = openExamList();
        // No record for exam 201 yet, so the dialog reports all 3 tries left.
        PhoneExamContentActivity exam = openPhoneExam(listCtl.get(), "理论学习测试", "当前考试剩余3次考试机会，是否继续考试？");
        TextView counter = exam.findViewById(R.id.tv_exam_totalcount);
        // Exam 201 has four questions, shown as position/total.
        assertEquals("1/4", counter.getText().toString());
        // The clock is running: 30:00 turned into 29:5x.
        TextView minutes = exam.findViewById(R.id.tv_min);
        Backend.await(() -> "29".equals(minutes.getText().toString()));

        answerAllRight(exam.findViewById(R.id.vp_eaxm_contain));
        // Next, next, next: the last page's button submits.
        for (int i = 0; i < 3; i++) {
            // Three taps move from page 1 to page 4; the fourth tap, further down, submits.
            exam.findViewById(R.id.btn_exam_next).performClick();
        }
        Backend.await(() -> "4/4".equals(counter.getText().toString()));
        assertEquals("提交答案", ((TextView) exam.findViewById(R.id.btn_exam_next)).getText().toString());

        // The answer card shows every question answered.
        exam.findViewById(R.id.ivShowAnswer).performClick();
        List<TextView> cells = cardCells();
        // One cell for each of the four questions, summed over the card's question-type groups.
        assertEquals(4, cells.size());
        // On the last page the next button submits, after a confirm dialog.
        exam.findViewById(R.id.btn_exam_next).performClick();
        assertTrue(App.texts(tipDialog().getWindow().getDecorView()).contains("是否确认提交考试"));
        tipDialog().findViewById(R.id.tv_yes).performClick();

        AlertDialog result = awaitResult();
        // Each question is worth 25 (the review shows "本题分数:25.0"), so 4 right × 25 = 100.
        assertEquals("100", text(result, R.id.tvMySource));
        assertEquals("考试通过", text(result, R.id.tvMyState));
        assertEquals("4", text(result, R.id.tvExamYesNumber));
        JsonObject mine = mine("student01", "201");
        // The backend counts the try and keeps the best score in the user's record for exam 201.
        assertEquals(1, mine.get("Tries").getAsInt());
        assertEquals(100, mine.get("High").getAsDouble(), 0);

        // Retake: the tries left, a fresh paper, an empty submit scores 0.
        result.getWindow().findViewById(R.id.btnRight).performClick();
        assertTrue(App.texts(tipDialog().getWindow().getDecorView()).contains("当前考试剩余2次考试机会"));
        tipDialog().findViewById(R.id.tv_yes).performClick();
        // The old result must be gone and the new paper loaded before the card is opened, or the
        // card would belong to the old attempt.
        Backend.await(() -> !result.isShowing() && !loadingShown());
        exam.findViewById(R.id.ivShowAnswer).performClick();
        // The card's own submit button, with nothing answered, gives the "not finished" wording
        // instead of the plain confirm.
        latestPopup().getContentView().findViewById(R.id.btnSub).performClick();
        assertTrue(App.texts(tipDialog().getWindow().getDecorView()).contains("试卷未做完，是否确认提交考试"));
        tipDialog().findViewById(R.id.tv_yes).performClick();
        // The second try is counted before the result dialog is awaited, so awaitResult cannot
        // pick up the first result.
        Backend.await(() -> mine.get("Tries").getAsInt() == 2);
        AlertDialog second = awaitResult();
        // An empty paper scores 0 and fails.
        assertEquals("0", text(second, R.id.tvMySource));
        assertEquals("考试未通过", text(second, R.id.tvMyState));
    }

    @Test
    public void aFillInAnswerCorrectedAfterClearingIsSentAsTyped() throws Exception {
        // The fourth question (index 3) is rewritten with one "[@]" in its title and a single
        // right answer, so its page has one box and the test can find the page by the title's
        // text.
        JsonObject blank = state.byId("exams", 201).getAsJsonArray("ThemeInfoList").get(3).getAsJsonObject();
        blank.addProperty("ThemeTitle", "材料要按时[@]。");
        blank.addProperty("_RightAnswer", "报告");
        PhoneExamContentActivity exam = openPhoneExam(openExamList().get(), "理论学习测试", null);
        EditText box = blanks(page(exam.findViewById(R.id.vp_eaxm_contain), "材料要按时")).get(0);
        // Typed, cleared and typed again, a character at a time.
        box.setText("上交");
        box.setText("");
        box.setText("报");
        box.setText("报告");
        exam.findViewById(R.id.ivShowAnswer).performClick();
        latestPopup().getContentView().findViewById(R.id.btnSub).performClick();
        tipDialog().findViewById(R.id.tv_yes).performClick();
        // Only this rewritten question is answered, and it is right: 1 × 25 = 25.
        assertEquals("25", text(awaitResult(), R.id.tvMySource));
    }

    // ---------------------------------------------------------------- review

    @Test
    public void reviewShowsRightAnswerOwnAnswerScoreAndExplanation() throws Exception {
        // Exam 201 is submitted with question 1 wrong and question 3 right, then its review is
        // opened in the same activity.
        PhoneExamContentActivity exam = reviewOfOneWrongOneRight();
        View pager = exam.findViewById(R.id.vp_eaxm_contain);
        // The review loads asynchronously; its first page's right answer, B, showing means the
        // pages are filled.
        Backend.await(() -> App.texts(exam).contains("正确答案：B"));
        String first = App.texts(page(pager, "学习的首要目的"));
        assertTrue(first.contains("您的答案：A"));
        // Question 1 was answered A against a right answer of B, so it earns 0.0 of its 25.0.
        assertTrue(first.contains("本题分数:25.0，获得分数：0.0"));
        assertTrue(first.contains("学习为了应用。"));
        // The true/false question answered A earns its full 25.0.
        assertTrue(App.texts(page(pager, "理论学习需要联系实际")).contains("获得分数：25.0"));
        // A fill-in answer shows in its box, read only.
        EditText blank = blanks(page(pager, "学习要做到")).get(0);
        // The review shows the one blank the helper filled, with the box disabled so it can't be
        // edited.
        assertEquals("学而时习", blank.getText().toString());
        assertFalse(blank.isEnabled());
        assertCardMarksQuestionOneWrongAndThreeRight(exam);
    }

    @Test
    public void reviewCardOfAnExamHidingItsKeyMarksRightAndWrong() throws Exception {
        // With SeeAnwserFlag false the review must hide the right answer, but the card below still
        // marks right and wrong.
        state.byId("exams", 201).addProperty("SeeAnwserFlag", false);
        PhoneExamContentActivity exam = reviewOfOneWrongOneRight();
        // The user's own answer still shows; the right answer must not.
        Backend.await(() -> App.texts(exam).contains("您的答案：A"));
        assertFalse(App.texts(exam).contains("正确答案：B"));
        assertCardMarksQuestionOneWrongAndThreeRight(exam);
    }

    // ---------------------------------------------------------------- countdown

    @Test
    public void countdownSubmitsTheExamByItselfAtZero() throws Exception {
        // TimeLimit is stored as a string of minutes, so "1" gives a one-minute clock.
        state.byId("exams", 201).addProperty("TimeLimit", "1");
        PhoneExamContentActivity exam = openPhoneExam(openExamList().get(), "理论学习测试", null);
        TextView minutes = exam.findViewById(R.id.tv_min);
        // The minutes read 00 once the first second of the single minute has gone.
        Backend.await(() -> "00".equals(minutes.getText().toString()));
        // Only question 1 is answered, with the right option B, so the automatic submit should
        // score 1 × 25 = 25.
        check(page(exam.findViewById(R.id.vp_eaxm_contain), "学习的首要目的"), "B:");
        // The clock runs a minute of real time, then the paper goes in with what was answered.
        awaitLong(() -> mine("student01", "201").has("Tries"), 90);
        assertEquals("考试时间结束！将自动提交考试成绩", ShadowToast.getTextOfLatestToast());
        AlertDialog result = awaitResult();
        assertEquals("25", text(result, R.id.tvMySource));
        // The seconds display stops at 00 after the automatic submit.
        assertEquals("00", ((TextView) exam.findViewById(R.id.tv_sec)).getText().toString());
    }

    @Test
    public void theClockRunsOnWhenSendingFailsAndStaysStoppedOnceTheExamIsIn() throws Exception {
        PhoneExamContentActivity exam = openPhoneExam(openExamList().get(), "理论学习测试", null);
        TextView clock = exam.findViewById(R.id.tv_sec);
        answerAllRight(exam.findViewById(R.id.vp_eaxm_contain));
        // The server cannot be reached: the paper stays with the user and the clock goes on.
        System.setProperty("hainan.server", "http://127.0.0.1:1");
        submit(exam);
        Backend.await(() -> !loadingShown());
        // The clock text is captured after the failure and must then change, which shows the clock
        // kept running.
        String failedAt = clock.getText().toString();
        Backend.await(() -> !failedAt.equals(clock.getText().toString()));

        // Calling Backend.start() again is what lets the second submit reach the server.
        Backend.start();
        submit(exam);
        awaitResult();
        // Leaving the app and coming back to the result does not start the clock again.
        String inAt = clock.getText().toString();
        // Pausing and resuming the exam's own controller, registered by openPhoneExam, acts like
        // leaving the app and coming back.
        controllerOf(exam).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Real time passes, because the clock runs on timer threads; 2.5 seconds is long enough
        // for the seconds display to change if the clock were running.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(inAt, clock.getText().toString());
    }

    // ---------------------------------------------------------------- result reaches the list

    @Test
    public void resultIsPostedAndReachesTheListWhenItComesBack() throws Exception {
        ActivityController<MyExamActivity> listCtl = openExamList();
        MyExamActivity list = listCtl.get();
        // Scroll to the end: page 2 is empty.
        RecyclerView rv = list.findViewById(R.id.myExamRv);
        // App.quiet() is called before the scroll.
        App.quiet();
        // Scrolling to the end asks the list for its next page, which the backend returns empty.
        scrollToEnd(rv);
        Backend.await(() -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));

        PhoneExamContentActivity exam = openPhoneExam(list, "理论学习测试", null);
        // Pausing and stopping the list acts as the exam screen covering it, so the list's return
        // is a restart.
        listCtl.pause().stop();
        answerAllRight(exam.findViewById(R.id.vp_eaxm_contain));
        exam.findViewById(R.id.ivShowAnswer).performClick();
        latestPopup().getContentView().findViewById(R.id.btnSub).performClick();
        tipDialog().findViewById(R.id.tv_yes).performClick();
        AlertDialog result = awaitResult();

        // Catcher is registered only around the close click, so it records only the event that
        // click posts.
        Catcher catcher = new Catcher();
        EventBus.getDefault().register(catcher);
        try {
            // btnLeft closes the exam screen. The ExamResult it posts reaches the Catcher during
            // this click, because EventBus's default thread mode calls subscribers on the posting
            // thread.
            result.getWindow().findViewById(R.id.btnLeft).performClick();
        } finally {
            EventBus.getDefault().unregister(catcher);
        }
        assertTrue(exam.isFinishing());
        assertEquals(1, catcher.results.size());
        assertTrue(catcher.results.get(0).getStatus());
        assertEquals(100, catcher.results.get(0).getScore(), 0);
        // The event's index names the adapter row of the exam that was taken.
        assertEquals("理论学习测试", ((ExamItemAdapter) rv.getAdapter()).getItem(catcher.results.get(0).getIndex()).getExamTitle());

        // Back on the list, page 1 comes again with the new best score.
        ShadowToast.reset();
        // Restarting and resuming the stopped list makes it fetch page 1 again, with the new best
        // score of 100.
        listCtl.restart().resume();
        Backend.await(() -> App.texts(rv).contains("最好成绩: 100.0"));
        // Three exam rows plus one more adapter item after the reload.
        assertEquals(3, rv.getAdapter().getItemCount() - 1);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- knowledge contest on a tablet

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletKnowledgeContestSignsUpTakesAndReviews() throws Exception {
        App.loginAs("student01", "123456");
        Activity shell = startApp();
        PadHomeFragment home = null;
        // Looks through the shell's fragments for the tablet home tab; if there were several, the
        // last match would win.
        for (Fragment f : ((PadMainActivity) shell).getSupportFragmentManager().getFragments()) {
            if (f instanceof PadHomeFragment) {
                home = (PadHomeFragment) f;
            }
        }
        final PadHomeFragment padHome = home;
        // linkList is read through reflection; once it is set the banners have loaded, so the
        // index from banner() points at a real banner.
        Backend.await(() -> field(padHome, "linkList") != null);
        // The index is the position of the link whose Url is "Knowledge" in the backend's links
        // list.
        padHome.OnBannerClick(banner("Knowledge"));
        Intent next = shadowOf(shell).getNextStartedActivity();
        KnowledgeCompleteActivity contests = Robolectric.buildActivity(KnowledgeCompleteActivity.class, next).setup().get();
        Backend.await(() -> App.texts(contests).contains("年度知识竞赛"));

        // Sign up first, then the same button opens the contest.
        clickText(contests.findViewById(R.id.competition_list), "立即报名");
        Backend.await(() -> App.texts(contests).contains("立即参赛"));
        // Signing up is stored by the backend as Joined on the user's record for contest 202.
        assertTrue(mine("student01", "202").get("Joined").getAsBoolean());
        clickText(contests.findViewById(R.id.competition_list), "立即参赛");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // This contest allows one try, and none has been used yet.
        assertTrue(App.texts(ask.getWindow().getDecorView()).contains("当前考试剩余1次考试机会"));
        ask.getWindow().findViewById(R.id.dlg_btn_confim).performClick();
        Intent open = shadowOf(contests).getNextStartedActivity();
        assertEquals(PadExamDetailActivity.class.getName(), open.getComponent().getClassName());

        // Registered so tearDown pauses this screen and its clock.
        ActivityController<PadExamDetailActivity> ctl = Robolectric.buildActivity(PadExamDetailActivity.class, open).setup();
        controllers.put(ctl.get(), ctl);
        PadExamDetailActivity exam = ctl.get();
        View pager = exam.findViewById(R.id.vp_eaxm_contain);
        Backend.await(() -> App.texts(pager).contains("一年有几个季度"));
        // The ten-minute clock is running.
        TextView minutes = exam.findViewById(R.id.tv_min);
        // A ten-minute clock reads 09 once its first second has passed.
        Backend.await(() -> "09".equals(minutes.getText().toString()));
        check(page(pager, "一年有几个季度"), "C:");
        check(page(pager, "一周有七天"), "B:");
        // The side panel's 交卷 with every question answered.
        exam.findViewById(R.id.ivShowAnswer).performClick();
        assertTrue(App.texts(latestPopup().getContentView()).contains("已作答"));
        latestPopup().getContentView().findViewById(R.id.btnSub).performClick();
        assertTrue(App.texts(tipDialog().getWindow().getDecorView()).contains("是否确认提交考试"));
        tipDialog().findViewById(R.id.tv_yes).performClick();
        AlertDialog result = awaitResult();
        // On this screen the score is shown with a decimal part, unlike the phone result's "100".
        assertEquals("50.0", text(result, R.id.tvMySource));
        assertEquals("考试通过", text(result, R.id.tvMyState));
        // One try only: no retake left.
        result.getWindow().findViewById(R.id.btnRight).performClick();
        // One try allowed and one used: 1 - 1 = 0 left.
        assertTrue(App.texts(tipDialog().getWindow().getDecorView()).contains("当前考试剩余0次考试机会"));
        // tv_no declines the retake, so the result dialog stays and its review button can be used.
        tipDialog().findViewById(R.id.tv_no).performClick();

        // Review: this contest hides the right answers but shows the user's own.
        result.getWindow().findViewById(R.id.btnAnswer).performClick();
        // The review intent is delivered to the same exam activity, so pager still refers to the
        // views the review fills.
        ctl.newIntent(shadowOf(exam).getNextStartedActivity());
        Backend.await(() -> App.texts(pager).contains("本题不允许查看答案"));
        assertTrue(App.texts(page(pager, "一周有七天")).contains("您的答案：B"));

        // The contest list's 已完成 tab now holds it with the score and the credit earned.
        contests.findViewById(R.id.tv_complete).performClick();
        Backend.await(() -> App.texts(contests).contains("最高得分：50"));
        assertTrue(App.texts(contests).contains("获取学时：0.5"));
    }

    // ---------------------------------------------------------------- surveys

    @Test
    public void phoneSurveyPromptAfterLoginKeepsOtherTextSubmitsOnlyOnce() throws Exception {
        // student02 has a survey waiting, so the shell asks about it after login.
        App.loginAs("student02", "123456");
        MainActivity shell = (MainActivity) startApp();
        // showDlg is the shell's field for the prompt; it is null until the prompt is built.
        Backend.await(() -> shell.showDlg != null && shell.showDlg.isShowing());
        assertTrue(App.texts(shell.showDlg.getWindow().getDecorView()).contains("是否进入调查问卷页面?"));
        shell.showDlg.getWindow().findViewById(R.id.dlg_btn_confim).performClick();
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertEquals(PhoneLearningSurveyDetailActivity.class.getName(), next.getComponent().getClassName());
        PhoneLearningSurveyDetailActivity survey = Robolectric.buildActivity(PhoneLearningSurveyDetailActivity.class, next).setup().get();
        View pager = survey.findViewById(R.id.vp_eaxm_contain);
        Backend.await(() -> App.texts(pager).contains("您最希望学习哪类课程"));
        // The survey has three items, and the counter starts at the first.
        assertEquals("调查项(1/3)", ((TextView) survey.findViewById(R.id.tv_exam_totalcount)).getText().toString());

        fillSurvey(pager);
        // Three items: two taps reach the last page, and the third asks to confirm the submit.
        for (int i = 0; i < 3; i++) {
            survey.findViewById(R.id.btn_exam_next).performClick();
        }
        assertTrue(App.texts(tipDialog().getWindow().getDecorView()).contains("是否确认提交问卷"));
        tipDialog().findViewById(R.id.tv_yes).performClick();
        // The survey screen closes itself after a successful submit.
        Backend.await(survey::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertSurveySaved("student02");

        // The shell asks again on its next intent; the server refuses a second reply.
        drainStarted(null);
        // A new intent makes the shell show the survey prompt again.
        shell.onNewIntent(new Intent(shell, MainActivity.class));
        Backend.await(() -> shell.showDlg.isShowing());
        shell.showDlg.getWindow().findViewById(R.id.dlg_btn_confim).performClick();
        PhoneLearningSurveyDetailActivity again = Robolectric.buildActivity(PhoneLearningSurveyDetailActivity.class,
                shadowOf(shell).getNextStartedActivity()).setup().get();
        // The backend already holds this user's reply, so the survey screen reports that and
        // closes itself.
        Backend.await(again::isFinishing);
        assertEquals("您已提交过该问卷", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletSurveyPromptOpensThePadSurveyAndSubmits() throws Exception {
        App.loginAs("student02", "123456");
        PadMainActivity shell = (PadMainActivity) startApp();
        Backend.await(() -> shell.showDlg != null && shell.showDlg.isShowing()
                && App.texts(shell.showDlg.getWindow().getDecorView()).contains("是否进入调查问卷页面?"));
        shell.showDlg.getWindow().findViewById(R.id.dlg_btn_confim).performClick();
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertEquals(PadLearningSurveyDetailActivity.class.getName(), next.getComponent().getClassName());
        // Same flow as the phone survey, on the tablet survey screen opened from the tablet
        // shell's prompt.
        PadLearningSurveyDetailActivity survey = Robolectric.buildActivity(PadLearningSurveyDetailActivity.class, next).setup().get();
        View pager = survey.findViewById(R.id.vp_eaxm_contain);
        Backend.await(() -> App.texts(pager).contains("您最希望学习哪类课程"));

        fillSurvey(pager);
        for (int i = 0; i < 3; i++) {
            survey.findViewById(R.id.btn_exam_next).performClick();
        }
        // The third next tap brings up the confirm dialog, as on the phone.
        tipDialog().findViewById(R.id.tv_yes).performClick();
        Backend.await(survey::isFinishing);
        assertSurveySaved("student02");
    }

    // ---------------------------------------------------------------- helpers

    public static class Catcher {
        final List<ExamResult> results = new ArrayList<>();

        @Subscribe
        public void on(ExamResult result) {
            // Called once for each ExamResult posted while this object is registered.
            results.add(result);
        }
    }

    /**
     * Keyed by activity so tearDown can pause every registered exam screen and controllerOf can
     * find a screen's controller.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    private ActivityController<?> controllerOf(Activity a) {
        // Returns null for an activity that was never registered.
        return controllers.get(a);
    }

    /** The user's exam record in the stand-in (created when missing). */
    private JsonObject mine(String account, String examId) {
        // The returned object is the live one inside the backend state, so properties added to it
        // are what the backend reads.
        JsonObject u = state.user(account);
        // Creates each missing level, the _Exams object and then the exam's entry, so callers can
        // write into a record that does not exist yet.
        if (!u.has("_Exams")) {
            u.add("_Exams", new JsonObject());
        }
        JsonObject exams = u.getAsJsonObject("_Exams");
        if (!exams.has(examId)) {
            exams.add(examId, new JsonObject());
        }
        return exams.getAsJsonObject(examId);
    }

    /** The launcher after a login: what the login screen started is not the launcher's. */
    private static Activity startApp() throws Exception {
        // The login's own answers (the tag check) may still start screens: let them arrive first.
        App.settle();
        // Starts recorded during login are dropped so the caller sees only the launcher's.
        drainStarted(null);
        return App.start();
    }

    /**
     * With null it drains the starts recorded on the application; with an activity it drains those
     * recorded on that activity. In both cases it loops until none is left.
     */
    private static void drainStarted(Activity a) {
        if (a == null) {
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                // drained
            }
            return;
        }
        while (shadowOf(a).getNextStartedActivity() != null) {
            // earlier starts (the shells) are not what the next tap opens
        }
    }

    /**
     * Returns the banner's position in the backend's links list, which OnBannerClick takes as its
     * index; a missing Url fails the test.
     */
    private int banner(String url) {
        List<JsonObject> links = state.list("links");
        for (int i = 0; i < links.size(); i++) {
            if (url.equals(links.get(i).get("Url").getAsString())) {
                return i;
            }
        }
        throw new AssertionError("no banner " + url);
    }

    /** Logs in, starts the app and taps the "my exams" banner of the home tab. */
    private ActivityController<MyExamActivity> openExamList() throws Exception {
        App.loginAs("student01", "123456");
        MainActivity shell = (MainActivity) startApp();
        // The home tab's links must have loaded before a banner is clicked, or the index has no
        // banner.
        Backend.await(() -> field(shell.homeFragment, "linkList") != null);
        shell.homeFragment.OnBannerClick(banner("MyExam"));
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertEquals(MyExamActivity.class.getName(), next.getComponent().getClassName());
        // setup() takes the exam list through create, start and resume, so it begins loading at
        // once.
        ActivityController<MyExamActivity> ctl = Robolectric.buildActivity(MyExamActivity.class, next).setup();
        // Waits for exam 201's title, so callers can find its row right away.
        Backend.await(() -> App.texts(ctl.get().findViewById(R.id.myExamRv)).contains("理论学习测试"));
        return ctl;
    }

    /** Taps the exam's row, confirms the tries dialog and opens the exam screen with its paper. */
    private PhoneExamContentActivity openPhoneExam(MyExamActivity list, String title, String ask) {
        // The tap opens the tries dialog, which is taken to be the latest alert dialog.
        row(list, title).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null ask skips checking the dialog's text.
        if (ask != null) {
            assertTrue(App.texts(dialog.getWindow().getDecorView()).contains(ask));
        }
        dialog.getWindow().findViewById(R.id.dlg_btn_confim).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PhoneExamContentActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PhoneExamContentActivity> ctl = Robolectric.buildActivity(PhoneExamContentActivity.class, open).setup();
        controllers.put(ctl.get(), ctl);
        // Waits until the pager shows text with a period and the loading dialog is gone, which is
        // when the paper has reached the pages.
        Backend.await(() -> App.texts(ctl.get().findViewById(R.id.vp_eaxm_contain)).contains(".") && !loadingShown());
        return ctl.get();
    }

    /** Exam 201 with question 1 answered wrong and question 3 right, submitted; its review opened. */
    private PhoneExamContentActivity reviewOfOneWrongOneRight() throws Exception {
        // Question 1 gets A against a right answer of B, question 3 gets its right A, question 2
        // is left empty and only one of the two blanks is filled. That scores 1 × 25 = 25.
        PhoneExamContentActivity exam = openPhoneExam(openExamList().get(), "理论学习测试", null);
        View pager = exam.findViewById(R.id.vp_eaxm_contain);
        check(page(pager, "学习的首要目的"), "A:");
        check(page(pager, "理论学习需要联系实际"), "A:");
        blanks(page(pager, "学习要做到")).get(0).setText("学而时习");
        exam.findViewById(R.id.ivShowAnswer).performClick();
        latestPopup().getContentView().findViewById(R.id.btnSub).performClick();
        tipDialog().findViewById(R.id.tv_yes).performClick();
        AlertDialog result = awaitResult();
        assertEquals("25", text(result, R.id.tvMySource));

        // btnAnswer starts the review as a new start of the same exam activity.
        result.getWindow().findViewById(R.id.btnAnswer).performClick();
        Intent review = shadowOf(exam).getNextStartedActivity();
        assertEquals(PhoneExamContentActivity.class.getName(), review.getComponent().getClassName());
        // Delivering the review intent to the existing activity, not building a new one, keeps the
        // caller's view references valid.
        controllerOf(exam).newIntent(review);
        return exam;
    }

    /** The review's card: question 1 wrong, question 3 (the true/false group) right. */
    private static void assertCardMarksQuestionOneWrongAndThreeRight(PhoneExamContentActivity exam) {
        // In review the card hides its submit button, as checked below.
        exam.findViewById(R.id.ivShowAnswer).performClick();
        assertEquals(View.GONE, latestPopup().getContentView().findViewById(R.id.btnSub).getVisibility());
        List<TextView> cells = cardCells();
        // Cells come out in question order, so index 0 is question 1 and index 2 is question 3;
        // each cell's background resource marks wrong or right.
        assertEquals(R.drawable.btn_exam_error, shadowOf(cells.get(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_exam_right, shadowOf(cells.get(2).getBackground()).getCreatedFromResId());
    }

    /** Exam 201 answered right: B, A+C, A and the two blanks. */
    private void answerAllRight(View pager) {
        // The multiple-choice question needs both A and C, and the fill-in question has exactly
        // two boxes.
        check(page(pager, "学习的首要目的"), "B:");
        check(page(pager, "好的学习习惯"), "A:");
        check(page(pager, "好的学习习惯"), "C:");
        check(page(pager, "理论学习需要联系实际"), "A:");
        List<EditText> blanks = blanks(page(pager, "学习要做到"));
        assertEquals(2, blanks.size());
        blanks.get(0).setText("学以致用");
        blanks.get(1).setText("知行合一");
    }

    /** The boxes of a fill-in question's page, one a blank. */
    private static List<EditText> blanks(View page) {
        List<EditText> blanks = new ArrayList<>();
        for (EditText e : views(page, EditText.class)) {
            // Only boxes whose hint is "在此输入" count as blanks; other edit texts on the page are
            // skipped.
            if (e.getHint() != null && "在此输入".contentEquals(e.getHint())) {
                blanks.add(e);
            }
        }
        return blanks;
    }

    /** Survey 401: "其他" typed before the option is picked, two times, an opinion. */
    private void fillSurvey(View pager) {
        View first = page(pager, "您最希望学习哪类课程");
        for (EditText e : views(first, EditText.class)) {
            // The box with the "其他" hint is filled before option C is picked; the test checks that
            // this order still sends the text.
            if ("其他".contentEquals(e.getHint())) {
                e.setText("线上直播");
            }
        }
        check(first, "C:");
        // Picked C then A, yet the saved answer is expected as "AC".
        check(page(pager, "您常用的学习时间"), "C:");
        check(page(pager, "您常用的学习时间"), "A:");
        views(page(pager, "您对平台的建议"), EditText.class).get(0).setText("多开课");
    }

    private void assertSurveySaved(String account) {
        JsonObject saved = null;
        // If the account has several saved replies, the last one in the list is the one checked.
        for (JsonObject r : state.list("surveyResults")) {
            if (account.equals(r.get("UserAccount").getAsString())) {
                saved = r;
            }
        }
        assertNotNull(saved);
        Map<String, JsonObject> byId = new HashMap<>();
        // Indexes the reply's answers by QuestionId so each item can be checked by id.
        for (JsonElement e : saved.getAsJsonArray("Data")) {
            byId.put(e.getAsJsonObject().get("QuestionId").getAsString(), e.getAsJsonObject());
        }
        assertEquals("C", byId.get("4011").get("Answer").getAsString());
        // The "其他" text typed before the option was picked is sent with it.
        assertTrue(byId.get("4011").has("Content"));
        assertEquals("线上直播", byId.get("4011").get("Content").getAsString());
        assertEquals("AC", byId.get("4012").get("Answer").getAsString());
        assertEquals("多开课", byId.get("4013").get("Content").getAsString());
        // The backend also marks survey 401 as done on the user, which is what refuses a second
        // reply.
        assertTrue(state.user(account).getAsJsonObject("_Surveys").has("401"));
    }

    /**
     * Reads only a field declared on the object's own class, not one inherited; a missing field
     * fails the test.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper's clock ahead, for the screens' delayed posts. */
    private static void later(long ms) {
        // Moves the main looper's clock ahead without real waiting, running every post due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls against real time, idling the main looper each round so results handed over from timer
     * threads get run.
     */
    private static void awaitLong(java.util.function.BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            // Fails the test once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last idle runs what the final change posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickFilter(MyExamActivity list, String label) {
        ListView lv = list.findViewById(R.id.lv_screen);
        // Each item's view is built through the adapter, because the filter list may have no
        // laid-out children.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View item = lv.getAdapter().getView(i, null, lv);
            if (App.texts(item).contains(label)) {
                lv.performItemClick(item, i, i);
                // Runs the filter's delayed posts due within 600 ms before the caller checks the
                // list.
                later(600);
                return;
            }
        }
        throw new AssertionError("no filter " + label);
    }

    /**
     * Lays the view out at 1080 by 4000 pixels so a RecyclerView creates rows for its items;
     * without a layout it has no children to search.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** The row of a RecyclerView that shows the text. */
    private static View row(Activity a, String text) {
        RecyclerView rv = a.findViewById(R.id.myExamRv);
        layout(rv);
        // Only rows that the layout created are searched, so a row beyond the laid-out height
        // would not be found.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (App.texts(rv.getChildAt(i)).contains(text)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static void clickText(View root, String text) {
        layout(root);
        for (TextView t : views(root, TextView.class)) {
            if (t.getVisibility() == View.VISIBLE && text.contentEquals(t.getText())) {
                t.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void scrollToEnd(RecyclerView rv) {
        layout(rv);
        // Scrolls to the last adapter position and lays out again, so the end of the list is
        // really on screen.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        layout(rv);
        // Reads the scroll listener from RecyclerView's private field and calls it by hand: a
        // scroll of 10 pixels down, then idle, which starts loading the next page.
        RecyclerView.OnScrollListener l = (RecyclerView.OnScrollListener) field(rv, RecyclerView.class, "mScrollListener");
        l.onScrolled(rv, 0, 10);
        l.onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * Takes the declaring class explicitly, so a private field of a superclass such as
     * RecyclerView can be read on a subclass instance.
     */
    private static Object field(Object o, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The pager page whose question title contains the text. */
    private static View page(View pager, String title) {
        ViewGroup group = (ViewGroup) pager;
        for (int i = 0; i < group.getChildCount(); i++) {
            // textsAll, joining every TextView's text, is the second try after App.texts for
            // finding a page by its title.
            if (App.texts(group.getChildAt(i)).contains(title) || textsAll(group.getChildAt(i)).contains(title)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no page " + title);
    }

    private static String textsAll(View v) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : views(v, TextView.class)) {
            sb.append(t.getText()).append('\n');
        }
        return sb.toString();
    }

    private static void check(View page, String flag) {
        for (CheckBox c : views(page, CheckBox.class)) {
            // Matches the first check box whose trimmed label starts with the flag, such as "B:".
            // performClick toggles the box, so picking the same option twice would clear it.
            if (c.getText().toString().trim().startsWith(flag)) {
                c.performClick();
                return;
            }
        }
        throw new AssertionError("no option " + flag);
    }

    /**
     * Depth-first and in child order, the root first, so lists come out in the order the views
     * appear in the tree.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** The answer card's 交卷, confirmed. */
    private static void submit(PhoneExamContentActivity exam) {
        exam.findViewById(R.id.ivShowAnswer).performClick();
        latestPopup().getContentView().findViewById(R.id.btnSub).performClick();
        tipDialog().findViewById(R.id.tv_yes).performClick();
    }

    private static Dialog tipDialog() {
        // Simply the latest dialog of any kind; callers rely on the confirm dialog being the last
        // one shown.
        return ShadowDialog.getLatestDialog();
    }

    private static boolean loadingShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Matched by the class's simple name as spelled, "LoadingDailog".
        return d != null && d.isShowing() && d.getClass().getSimpleName().equals("LoadingDailog");
    }

    private static AlertDialog awaitResult() {
        // The result dialog is the latest alert dialog that is showing, holds tvMySource and has
        // no loading dialog above it. The last condition keeps an earlier result or a tries dialog
        // from matching.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.tvMySource) != null
                && !loadingShown());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog d, int id) {
        return ((TextView) d.getWindow().findViewById(id)).getText().toString();
    }

    private static PopupWindow latestPopup() {
        // Fails at once when no popup has been shown, since every caller expects the answer card.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(p);
        return p;
    }

    /** The cells of the phone answer card, built as its list shows them. */
    private static List<TextView> cardCells() {
        ExpandableListView groups = latestPopup().getContentView().findViewById(R.id.eLExamlist);
        List<TextView> cells = new ArrayList<>();
        // Each group's single child view is built through the adapter, whether or not the group is
        // expanded. That view holds a grid of cells, and the first TextView of each cell is taken.
        // Cells come out group by group in grid order.
        for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
            View child = groups.getExpandableListAdapter().getChildView(g, 0, true, null, groups);
            GridView grid = child.findViewById(R.id.gv_eaxm_select);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                cells.add(views(grid.getAdapter().getView(i, null, grid), TextView.class).get(0));
            }
        }
        return cells;
    }
}
