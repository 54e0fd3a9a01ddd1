package com.sytanix.hainan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.activity.IntelligenceActivity;
import com.sytanix.hainan.activity.MyCourseActivity;
import com.sytanix.hainan.activity.PadMyCourseActivity;
import com.sytanix.hainan.activity.PadSearchActivity;
import com.sytanix.hainan.activity.PadTypeCourseActivity;
import com.sytanix.hainan.activity.PlayHistoryActivity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.activity.SearchActivity;
import com.sytanix.hainan.activity.TypeCourseActivity;
import com.sytanix.hainan.adapter.CourseItemAdapter;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.State;

@RunWith(RobolectricTestRunner.class)
public class CourseListJobsTest {

    /** Courses a test adds to the stand-in; taken out again after the test. */
    private final List<JsonObject> added = new ArrayList<>();

    /**
     * Runs after each test while that test's application is still current, so Backend.start hands
     * back the same server and State that the test changed instead of starting a new one. Courses
     * are removed by identity with the objects in added, and IsRecommend is set back to "true".
     */
    @After
    public void removeAddedCourses() throws Exception {
        State st = Backend.start().state();
        synchronized (st) {
            st.list("courses").removeAll(added);
            student01().addProperty("IsRecommend", "true");
            JsonArray required = st.byId("classes", 11).getAsJsonArray("_RequiredCourses");
            // Keeps the first two required courses of class 11. The one test that appends to this
            // list adds a single id, so index 2 is that id.
            if (required.size() > 2) {
                required.remove(2);
            }
            JsonArray appointed = student01().getAsJsonArray("_Appointed");
            // Walks backwards so that a removal does not shift entries that are still to be
            // checked. The ids starting with "9" are the 900 to 924 that loadMoreOfChosenCourses
            // appoints.
            for (int i = appointed.size() - 1; i >= 0; i--) {
                if (appointed.get(i).getAsString().startsWith("9")) {
                    appointed.remove(i);
                }
            }
        }
    }

    /**
     * Backend.start starts nothing new within a test, so each call returns the same student01
     * object, and changes made through it stay visible.
     */
    private static JsonObject student01() throws Exception {
        return Backend.start().state().user("student01");
    }

    /** Logs in as student01 on the login screen (phone permission granted), then starts the app. */
    private static Activity loggedInShell() throws Exception {
        // loginAs starts the backend, grants the permissions, forgets any saved user and waits
        // until User reports a login for "student01".
        App.loginAs("student01", "123456");
        // The login screen goes on to the phone shell once its last answer is in; the launcher
        // is what picks the shell here (App.start forgets the login's screen).
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return App.start();
    }

    /** Taps a bottom tab and lets the fragment and its first answers come in. */
    private static void tab(Activity shell, int id) {
        // settle runs the main looper for about 600 ms, so the fragment's first requests can be
        // answered and bound.
        shell.findViewById(id).performClick();
        App.settle();
    }

    /** Lays a list out and taps the row at position. */
    private static void tapRow(RecyclerView list, int position) {
        layout(list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, hence the
        // layout first.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        App.settle();
    }

    private static void layout(RecyclerView list) {
        // Gives the list an exact 1080 x 4000 px size, so that it binds as many rows as fit in
        // that height. rows() and tapRow only see those bound rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    /** The texts of all the rows of a list, laid out tall enough to hold them. */
    private static String rows(RecyclerView list) {
        layout(list);
        return App.texts(list);
    }

    /** Scrolls a list to its end and lets the scroll come to rest, as a user's fling does. */
    private static void scrollToEnd(RecyclerView list) throws Exception {
        // Jumps to the last adapter position, lays out so that the row is bound, then calls the
        // private setScrollState through reflection, first dragging and then idle. Scroll
        // listeners thus see the list come to rest at its end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        Method setScrollState = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        setScrollState.setAccessible(true);
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Pulls a list down to refresh, as the user's gesture does. */
    private static void pull(SwipeRefreshLayout srl) throws Exception {
        // The refresh listener is private. setRefreshing(true) shows the spinner as a real pull
        // would, and onRefresh is called directly because setRefreshing alone does not call it.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(srl)).onRefresh();
    }

    /**
     * Takes the next screen that "from" started, asserts that it targets cls, and builds that
     * screen from the same intent, extras included, through create, start and resume.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The recommended-courses dialog, once the user's profile has come in and it shows. */
    private static Dialog recommendDialog() {
        // Other dialogs can show first, so the wait holds until the latest showing dialog is the
        // one that holds the course list.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_course_RecyclerView) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- the course tab ----

    @Test
    public void phoneCourseTabListsCoursesAndPicksAChannelFromTheTree() throws Exception {
        MainActivity shell = (MainActivity) loggedInShell();
        tab(shell, R.id.btn_course);
        RecyclerView list = shell.findViewById(R.id.courseFragment_rcyView);
        Backend.await(() -> rows(list).contains("新时代理论学习导读"));
        // The appointed course is marked chosen.
        assertTrue(rows(list).contains("已选"));

        shell.findViewById(R.id.courseFragment_mulu).performClick();
        RecyclerView tree = shell.findViewById(R.id.course_leftrcyView);
        Backend.await(() -> rows(tree).contains("案例教学"));
        // Tapping a tree row swaps the list to that channel. The wait ends once the first
        // channel's course has left the list.
        tapRow(tree, 2);
        Backend.await(() -> !rows(list).contains("新时代理论学习导读"));
        assertEquals("案例教学", text(shell, R.id.coursefragment_title));
        assertTrue(rows(list).contains("典型案例分析"));
        assertFalse(App.texts(shell).contains("精品微课"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padCourseTabShowsTheFirstChannelAndALeafChannelTappedLoadsItsCourses() throws Exception {
        Activity shell = loggedInShell();
        tab(shell, R.id.btn_course_pad);
        RecyclerView grid = shell.findViewById(R.id.courseFragmentRcyViewPad);
        Backend.await(() -> rows(grid).contains("重点专题解读"));
        // A leaf channel while the tree panel is closed.
        tapRow(shell.findViewById(R.id.courseChannelRv), 2);
        Backend.await(() -> rows(grid).contains("典型案例分析"));
        assertFalse(rows(grid).contains("重点专题解读"));
    }

    // ---- a channel's course list ----

    @Test
    public void homeMicroCoursesOpensTheChannelListWithItsSearch() throws Exception {
        MainActivity shell = (MainActivity) loggedInShell();
        // The third home menu entry opens the channel list, as the assertion on the title
        // confirms.
        tapRow(shell.findViewById(R.id.homeMenuRv), 2);
        TypeCourseActivity type = follow(shell, TypeCourseActivity.class);
        Backend.await(() -> App.texts(type).contains("传统文化十讲"));
        assertEquals("精品微课", text(type, R.id.titleTv));
        assertFalse(App.texts(type).contains("新时代理论学习导读"));
        type.findViewById(R.id.category_search).performClick();
        // The extra key is read as the app spells it.
        assertEquals("TypeCourse", shadowOf(type).getNextStartedActivity().getStringExtra("SRARCH_TYPE"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padClassRequiredCoursesRefreshFromTheClass() throws Exception {
        loggedInShell();
        PxbInfo px = JsonUitl.stringToObject(
                "{\"Id\":11,\"Name\":\"年度在线培训班\",\"TrainingStatus\":\"Join\"}", PxbInfo.class);
        // As the class detail's "必修课程" opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PadTypeCourseActivity.class)
                .putExtra("TITLE", "必修课程").putExtra("PX", px);
        PadTypeCourseActivity type = Robolectric.buildActivity(PadTypeCourseActivity.class, intent).setup().get();
        RecyclerView list = type.findViewById(R.id.infoList);
        Backend.await(() -> rows(list).contains("重点专题解读"));
        assertFalse(rows(list).contains("地方特色发展"));

        State st = Backend.start().state();
        synchronized (st) {
            // Adds course 108 on the server side only. Just the pull below should make it appear,
            // and @After removes it again.
            st.byId("classes", 11).getAsJsonArray("_RequiredCourses").add("108");
        }
        pull(type.findViewById(R.id.refreshLayout));
        Backend.await(() -> rows(list).contains("地方特色发展"));
        assertTrue(rows(list).contains("新时代理论学习导读"));
    }

    // ---- search ----

    @Test
    public void courseSearchFindsByKeywordRefusesAnEmptyOneAndCanBePulledFirst() throws Exception {
        MainActivity shell = (MainActivity) loggedInShell();
        tab(shell, R.id.btn_course);
        shell.findViewById(R.id.courseFragment_search).performClick();
        SearchActivity search = follow(shell, SearchActivity.class);
        // A pull before any search: its answer must stop the spinner.
        SwipeRefreshLayout srl = search.findViewById(R.id.searchSrlt);
        pull(srl);
        // Advances the main looper's clock by 600 ms, so that delayed posts from the refresh run
        // before the wait on the spinner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Backend.await(() -> !srl.isRefreshing());

        search.findViewById(R.id.searchBtn).performClick();
        // The empty-keyword toast comes without any request, so it is checked right after the
        // click.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.searchContentEt)).setText("理论");
        search.findViewById(R.id.searchBtn).performClick();
        RecyclerView results = search.findViewById(R.id.searchRv);
        // The list may still show the pull's answer until the search's own answer comes.
        Backend.await(() -> rows(results).contains("理论前沿问题") && !rows(results).contains("典型案例分析"));
        assertTrue(rows(results).contains("新时代理论学习导读"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padCourseSearchCanBePulledFirstAndFindsByTeacher() throws Exception {
        Activity shell = loggedInShell();
        tab(shell, R.id.btn_course_pad);
        shell.findViewById(R.id.searchCourseRat).performClick();
        PadSearchActivity search = follow(shell, PadSearchActivity.class);
        SwipeRefreshLayout srl = search.findViewById(R.id.searchSrlt);
        pull(srl);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Backend.await(() -> !srl.isRefreshing());

        ((EditText) search.findViewById(R.id.searchContentEt)).setText("讲师丙");
        search.findViewById(R.id.searchBtn).performClick();
        RecyclerView results = search.findViewById(R.id.searchRv);
        Backend.await(() -> rows(results).contains("数字化工作方法") && !rows(results).contains("重点专题解读"));
        assertTrue(rows(results).contains("典型案例分析"));
        // A search the server cannot answer says so instead of showing no results.
        ShadowToast.reset();
        System.setProperty("hainan.server", "http://127.0.0.1:1");
        search.findViewById(R.id.searchBtn).performClick();
        // Any toast passes; its text is not checked.
        Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    // ---- my courses ----

    @Test
    public void myCoursesCountsTheTabsAndListsTheFinished() throws Exception {
        MainActivity shell = (MainActivity) loggedInShell();
        tab(shell, R.id.btn_me);
        shell.findViewById(R.id.fg_mycoursePadRat).performClick();
        MyCourseActivity mine = follow(shell, MyCourseActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Backend.await(() -> App.texts(mine).contains("公共管理实务"));
        // These counts come from student01's seed data: 2 studying, 2 chosen and 1 finished.
        assertEquals("2", text(mine, R.id.studying_course_num));
        assertEquals("2", text(mine, R.id.selected_course_num));
        assertEquals("1", text(mine, R.id.completed_course_num));

        mine.findViewById(R.id.completed_course).performClick();
        Backend.await(() -> App.texts(mine).contains("重点专题解读"));
        assertFalse(App.texts(mine).contains("公共管理实务"));

        // Search among my courses only.
        mine.findViewById(R.id.mycourse_searchRat).performClick();
        SearchActivity search = follow(mine, SearchActivity.class);
        ((EditText) search.findViewById(R.id.searchContentEt)).setText("讲师乙");
        search.findViewById(R.id.searchBtn).performClick();
        RecyclerView results = search.findViewById(R.id.searchRv);
        Backend.await(() -> rows(results).contains("公共管理实务"));
        // 理论前沿问题 has the same teacher but is not one of my courses.
        assertFalse(rows(results).contains("理论前沿问题"));
    }

    @Test
    public void myCoursesStayOpenWhenTheCourseTappedIsGoneOnReturn() throws Exception {
        MainActivity shell = (MainActivity) loggedInShell();
        tab(shell, R.id.btn_me);
        shell.findViewById(R.id.fg_mycoursePadRat).performClick();
        // The controller is kept, unlike with follow, so that the screen can be paused and resumed
        // later.
        ActivityController<MyCourseActivity> mine = Robolectric.buildActivity(MyCourseActivity.class,
                shadowOf(shell).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Backend.await(() -> App.texts(mine.get()).contains("公共管理实务"));
        RecyclerView list = mine.get().findViewById(R.id.courseRv);
        tapRow(list, 0);
        State st = Backend.start().state();
        // clickId holds the id of the course the row tap opened. The course's index is kept, so
        // the finally block puts it back at the same place in the list.
        JsonObject course = st.byId("courses", ((CourseItemAdapter) list.getAdapter()).clickId);
        int at = st.list("courses").indexOf(course);
        synchronized (st) {
            st.list("courses").remove(at);
        }
        try {
            // Back from the course, its detail cannot be had: the list says so and stays.
            mine.pause().resume();
            Backend.await(() -> "课程不存在或已下架".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(mine.get().isFinishing());
        } finally {
            synchronized (st) {
                st.list("courses").add(at, course);
            }
        }
    }

    @Test
    public void myCoursesLoadMoreBringsTheNextRowsWithoutRepeats() throws Exception {
        loadMoreOfChosenCourses(R.id.btn_me, MyCourseActivity.class);
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padMyCoursesLoadMoreBringsTheNextRowsWithoutRepeats() throws Exception {
        loadMoreOfChosenCourses(R.id.btn_me_pad, PadMyCourseActivity.class);
    }

    /** 27 chosen courses: the first page holds 20, the scroll to its end brings the other 7. */
    private void loadMoreOfChosenCourses(int meTab, Class<? extends Activity> screen) throws Exception {
        State st = Backend.start().state();
        synchronized (st) {
            for (int i = 0; i < 25; i++) {
                JsonObject c = st.byId("courses", "108").deepCopy();
                // Each copy of course 108 gets its own id (900 + i), name and CreateDate, so a
                // repeated row would show up in the count.
                c.addProperty("Id", 900 + i);
                c.addProperty("Name", "补充课程" + i);
                c.addProperty("CreateDate", String.format("2025-01-%02d 09:00:00", i + 1));
                st.list("courses").add(c);
                added.add(c);
                // Adding the id to _Appointed counts the copy as chosen. @After removes the ids
                // starting with "9".
                student01().getAsJsonArray("_Appointed").add(String.valueOf(900 + i));
            }
        }
        Activity shell = loggedInShell();
        tab(shell, meTab);
        shell.findViewById(R.id.fg_mycoursePadRat).performClick();
        Activity mine = follow(shell, screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        RecyclerView list = mine.findViewById(R.id.courseRv);
        // Waits for the chosen-course count to show all 27.
        Backend.await(() -> "27".equals(text(mine, R.id.selected_course_num)));
        mine.findViewById(R.id.selected_course).performClick();
        Backend.await(() -> list.getAdapter().getItemCount() == 21);
        // Waits until no request is running or queued, so the first page's answers do not race the
        // load-more started by the scroll.
        App.quiet();
        scrollToEnd(list);
        Backend.await(() -> list.getAdapter().getItemCount() > 21);
        App.settle();
        // 27 chosen courses and the footer row.
        assertEquals(28, list.getAdapter().getItemCount());
    }

    // ---- recommended courses at start ----

    @Test
    public void courseTabShowsRecommendedCoursesAndDontRemindIsKept() throws Exception {
        // Set before login, so that the profile the app fetches asks for the recommendation
        // dialog.
        synchronized (Backend.start().state()) {
            student01().addProperty("IsRecommend", "true");
        }
        MainActivity shell = (MainActivity) loggedInShell();
        tab(shell, R.id.btn_course);
        Dialog dialog = recommendDialog();
        RecyclerView rows = dialog.findViewById(R.id.dialog_course_RecyclerView);
        // The two most clicked courses, and the footer row.
        Backend.await(() -> rows.getAdapter().getItemCount() == 3);
        assertTrue(rows(rows).contains("重点专题解读"));
        assertTrue(rows(rows).contains("新时代理论学习导读"));

        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        // With "don't remind" ticked, the "more" tap opens IntelligenceActivity and should make
        // the server's IsRecommend turn "false".
        dialog.findViewById(R.id.course_more).performClick();
        assertEquals(IntelligenceActivity.class.getName(),
                shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
        State st = Backend.start().state();
        JsonObject me = student01();
        // Backend threads write this flag, so it is read under the same lock.
        Backend.await(() -> {
            synchronized (st) {
                return "false".equals(me.get("IsRecommend").getAsString());
            }
        });
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padRecommendedCourseTappedOpensThePlayerAndKeepsReminding() throws Exception {
        synchronized (Backend.start().state()) {
            student01().addProperty("IsRecommend", "true");
        }
        Activity shell = loggedInShell();
        tab(shell, R.id.btn_course_pad);
        Dialog dialog = recommendDialog();
        RecyclerView rows = dialog.findViewById(R.id.dialog_course_RecyclerView);
        Backend.await(() -> rows.getAdapter().getItemCount() == 3);
        // The test expects that tapping a row closes the dialog and opens the player, and that the
        // flag stays "true" without the checkbox.
        tapRow(rows, 0);
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), next.getComponent().getClassName());
        // The first row is the most clicked course.
        JsonObject top = null;
        synchronized (Backend.start().state()) {
            for (JsonObject c : Backend.start().state().list("courses")) {
                // Picks the course with the highest ClickCount. The strict comparison keeps the
                // first one found on a tie.
                if (top == null || c.get("ClickCount").getAsDouble() > top.get("ClickCount").getAsDouble()) {
                    top = c;
                }
            }
        }
        assertEquals(top.get("Id").getAsString(), next.getStringExtra("CourseId"));
        App.settle();
        // The looper runs first, so any request the tap sent has had time to change the flag.
        assertEquals("true", student01().get("IsRecommend").getAsString());
    }

    // ---- watch history ----

    @Test
    public void watchHistoryGroupsStudiedCoursesAndOpensThePlayer() throws Exception {
        loggedInShell();
        // Built without an extra intent, as a screen that needs only the saved login.
        PlayHistoryActivity history = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.historyRv);
        Backend.await(() -> rows(list).contains("重点专题解读"));
        assertTrue(rows(list).contains("更早"));
        assertTrue(rows(list).contains("已看50%"));
        // Row 0 is the empty "今天" group's title, row 1 the "更早" title.
        tapRow(list, 2);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionOnTheHistoryAsksToLogInAgain() throws Exception {
        loggedInShell();
        // Replaces the saved sign after login. The test then expects the history's request to
        // bring up the "登录已过期" dialog.
        User.getInstance().setSign("expired");
        Robolectric.buildActivity(PlayHistoryActivity.class).setup();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录已过期"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void padCourseTabListsACourseWhoseExamIdIsEmpty() throws Exception {
        State st = Backend.start().state();
        synchronized (st) {
            // A copy of course 103 with an empty ExamId and its own id and name. It goes into
            // added, so @After removes it.
            JsonObject c = st.byId("courses", "103").deepCopy();
            c.addProperty("Id", 950);
            c.addProperty("Name", "补充专题");
            c.addProperty("ExamId", "");
            st.list("courses").add(c);
            added.add(c);
        }
        Activity shell = loggedInShell();
        tab(shell, R.id.btn_course_pad);
        RecyclerView grid = shell.findViewById(R.id.courseFragmentRcyViewPad);
        Backend.await(() -> rows(grid).contains("补充专题"));
    }
}
