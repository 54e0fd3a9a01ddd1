/*
 * Drives the home screen and the screens it leads to under Robolectric, against a local backend
 * whose records some tests edit and then put back. Each test logs out or in, starts the shell,
 * empties the queue of started activities with drain, and acts through tap, tapBanner or pull. It
 * then checks the next started intent with started, and builds that screen with open when it needs
 * to look inside it. until is what lets asynchronous server replies land: it advances the main
 * looper's clock in steps while real time passes. The before-hook resets two static login flags
 * and grants permissions, so no earlier test's login carries over.
 */
package com.sytanix.hainan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sytanix.hainan.activity.InfoDetailActivity;
import com.sytanix.hainan.activity.InformationActivity;
import com.sytanix.hainan.activity.IntelligenceActivity;
import com.sytanix.hainan.activity.KnowledgeCompleteActivity;
import com.sytanix.hainan.activity.LiveListActivity;
import com.sytanix.hainan.activity.LoginActivity;
import com.sytanix.hainan.activity.MessageActivity;
import com.sytanix.hainan.activity.NewNoticeActivity;
import com.sytanix.hainan.activity.PadInformationActivity;
import com.sytanix.hainan.activity.PadRankingActivity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.activity.RankingActivity;
import com.sytanix.hainan.activity.SpecialActivity;
import com.sytanix.hainan.activity.WebActivity;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.fragment.HomeFragment;
import com.sytanix.hainan.fragment.PadHomeFragment;
import com.sytanix.hainan.widget.LoginDialog;

import book.ui.ReadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The home tab, notices, messages, news and rankings. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Test
    public void phoneHomeShowsItsSectionsAndRoutesBannersNoticeAndMenus() throws Exception {
        // Logged out first, so the header and the mail button show the logged-out behaviour
        // checked below.
        App.logout();
        Activity shell = App.start();
        String shown = App.texts(shell);
        assertTrue(shown.contains("未登录|立即登录"));
        assertTrue(shown.contains("关于做好年度学习的通知"));
        assertTrue(shown.contains("数字化工作方法"));
        // 二十大专题, the two channels under 51 and 案例教学.
        assertEquals(4, ((RecyclerView) shell.findViewById(R.id.electiveCourseRv)).getAdapter().getItemCount());
        // Empties the started-activity queue after startup, so the next started() call sees only
        // what the click below starts.
        drain();
        // Without a session, the mail button leads to the login screen rather than the message
        // centre.
        shell.findViewById(R.id.home_mail_pad).performClick();
        started(LoginActivity.class);
        // The first notice opens in a WebActivity whose URL carries notice id 1; building that
        // screen then checks its title.
        shell.findViewById(R.id.firstNoticeTv).performClick();
        Intent notice = started(WebActivity.class);
        assertTrue(notice.getStringExtra("URL").endsWith("GetNoticeInfoContent?id=1"));
        assertTrue(App.texts(open(WebActivity.class, notice)).contains("公告详情"));

        // After login a fresh shell shows the greeting and the banners, which come from the
        // server, hence the wait before tapping.
        login();
        Activity home = App.start();
        until(() -> App.texts(home).contains("学员甲，欢迎登录") && App.texts(home).contains("新年学习动员会"));
        drain();
        View banner = home.findViewById(R.id.roll_view_pager);
        // Banner positions 0 to 4 each route by their link to a different screen: the course
        // player with id 101, an article detail for article 1, the knowledge page, a web page
        // whose URL carries the token, and the news list opened on channel 1.
        tapBanner(banner, 0);
        assertEquals("101", started(PlayVideoActivity.class).getStringExtra("CourseId"));
        tapBanner(banner, 1);
        Intent article = started(InfoDetailActivity.class);
        assertEquals("文章详情", article.getStringExtra("Title"));
        assertTrue(article.getStringExtra("URL").endsWith("GetArticleDetail?id=1"));
        tapBanner(banner, 2);
        started(KnowledgeCompleteActivity.class);
        tapBanner(banner, 3);
        assertTrue(started(WebActivity.class).getStringExtra("URL").contains("course104.html?token="));
        tapBanner(banner, 4);
        assertEquals("1", started(InformationActivity.class).getStringExtra("mCurrentChannelID"));

        // The menu row and the shortcut views each start their own screen; these intents are
        // checked only for their target class.
        tap(home.findViewById(R.id.homeMenuRv), "新闻资讯");
        started(InformationActivity.class);
        home.findViewById(R.id.courseLL).performClick();
        started(SpecialActivity.class);
        home.findViewById(R.id.IntelligentLL).performClick();
        started(IntelligenceActivity.class);
        home.findViewById(R.id.rankLL).performClick();
        started(RankingActivity.class);
        home.findViewById(R.id.tvLiveMore).performClick();
        started(LiveListActivity.class);

        // Pull to refresh reloads the notice line from the server.
        JsonObject first = Backend.start().state().byId("notices", 1);
        first.addProperty("NoticeTitle", "年度学习通知（修订）");
        try {
            pull(home.findViewById(R.id.home_Swiperlt));
            until(() -> App.texts(home).contains("年度学习通知（修订）"));
        } finally {
            first.addProperty("NoticeTitle", "关于做好年度学习的通知");
        }
        // Pulled with no server to answer, the spinner stops with the failures.
        SwipeRefreshLayout refresh = home.findViewById(R.id.home_Swiperlt);
        // Points the app at a loopback port where nothing listens, so this pull gets only
        // failures; the wait then shows the spinner is turned off on the failure path too.
        System.setProperty("hainan.server", "http://127.0.0.1:1");
        pull(refresh);
        until(() -> !refresh.isRefreshing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletHomeGatesItsMenuAndOpensRankingsNewsAndArticles() throws Exception {
        // Logged out, the tablet menu's ranking entry is gated: it shows the login dialog, which
        // is dismissed so it does not cover what follows.
        App.logout();
        Activity shell = App.start();
        drain();
        tap(shell.findViewById(R.id.homeMenuRv), "排行榜");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        login();
        Activity home = App.start();
        // Logged in, the tablet menu holds eight entries.
        assertEquals(8, ((RecyclerView) home.findViewById(R.id.homeMenuRv)).getAdapter().getItemCount());
        until(() -> App.texts(home).contains("传统文化十讲"));
        drain();
        // Banner 1 is the article; building the detail screen checks that its WebView actually
        // loaded the article URL, not only that the intent carried it.
        tapBanner(home.findViewById(R.id.roll_view_pager), 1);
        Intent article = started(InfoDetailActivity.class);
        InfoDetailActivity page = open(InfoDetailActivity.class, article);
        assertTrue(App.texts(page).contains("文章详情"));
        WebView web = webView(page.getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("GetArticleDetail?id=1"));

        tap(home.findViewById(R.id.homeMenuRv), "新闻资讯");
        Activity news = open(PadInformationActivity.class, started(PadInformationActivity.class));
        // The first channel's articles come first; another channel shows its own.
        until(() -> App.texts(news).contains("国内要闻一则"));
        assertFalse(App.texts(news).contains("学习经验分享"));
        tap(news.getWindow().getDecorView(), "学习动态");
        until(() -> App.texts(news).contains("学习经验分享") && !App.texts(news).contains("国内要闻一则"));

        // The batch bar of the tablet ranking lists the batches; a batch reloads the list.
        tap(home.findViewById(R.id.homeMenuRv), "排行榜");
        // The ranking starts on a batch that lists the logged-in student but not the other one;
        // picking 2025年度 in the batch bar reloads it. The last check looks only inside rankRv, not
        // the whole screen.
        Activity rank = open(PadRankingActivity.class, started(PadRankingActivity.class));
        until(() -> App.texts(rank).contains("学员甲"));
        assertFalse(App.texts(rank).contains("学员丙"));
        tap(rank.findViewById(R.id.linearLayout), "2025年度");
        until(() -> App.texts(rank).contains("学员丙"));
        assertFalse(App.texts(rank.findViewById(R.id.rankRv)).contains("学员甲"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletBookBannerOpensItsBook() throws Exception {
        // Relinks banner seven to book 2 for this test; finally puts back the exam link so other
        // tests see the banner they expect.
        linkSeventhBanner("Book", "2", "管理常识读本");
        try {
            login();
            Activity home = App.start();
            drain();
            tapBookBanner(home);
        } finally {
            linkSeventhBanner("ExamList", "MyExam", "我的考试");
        }
    }

    /** Points the seventh banner, 我的考试 in the seed, at another target. */
    static void linkSeventhBanner(String type, String url, String name) throws Exception {
        // Edits the backend's record for link 7; the callers here do this before login and
        // App.start, so the banners fetched after it carry the new link.
        JsonObject link = Backend.start().state().byId("links", 7);
        link.addProperty("Type", type);
        link.addProperty("Url", url);
        link.addProperty("Name", name);
    }

    /** Taps the seventh banner, linked to book 2, and sees the reader asked to open that book. */
    static void tapBookBanner(Activity home) throws Exception {
        // Position 6 is the seventh banner. The book path must end in the link's Url, 2, as 2.txt
        // under files/books, and the book name comes from the link's Name.
        tapBanner(home.findViewById(R.id.roll_view_pager), 6);
        Intent book = started(ReadActivity.class);
        assertTrue(book.getStringExtra(AppConstants.BOOK_PATH).endsWith("/files/books/2.txt"));
        assertEquals("管理常识读本", book.getStringExtra(AppConstants.BOOK_NAME));
    }

    @Test
    public void noticeListOpensANoticePage() throws Exception {
        // More-notices opens the notice list; tapping 平台维护公告 opens a detail titled 详情 whose
        // WebView loads the content of notice 2.
        login();
        Activity shell = App.start();
        drain();
        shell.findViewById(R.id.notice_more).performClick();
        Activity list = open(NewNoticeActivity.class, started(NewNoticeActivity.class));
        until(() -> App.texts(list).contains("新课上线"));
        assertTrue(App.texts(list).contains("平台维护公告"));
        tap(list.getWindow().getDecorView(), "平台维护公告");
        Intent detail = started(InfoDetailActivity.class);
        assertEquals("详情", detail.getStringExtra("Title"));
        WebView web = webView(open(InfoDetailActivity.class, detail).getWindow().getDecorView());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("GetNoticeInfoContent?id=2"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletNoticeTabOpensANoticePage() throws Exception {
        // On the tablet, even logged out, the exam-pad button shows the notices on the shell
        // itself; tapping 新课上线 starts a detail for notice 3.
        App.logout();
        Activity shell = App.start();
        drain();
        shell.findViewById(R.id.btn_exam_pad).performClick();
        until(() -> App.texts(shell).contains("新课上线"));
        assertTrue(App.texts(shell).contains("通知公告"));
        tap(shell.getWindow().getDecorView(), "新课上线");
        Intent detail = started(InfoDetailActivity.class);
        assertEquals("详情", detail.getStringExtra("Title"));
        assertTrue(detail.getStringExtra("URL").endsWith("GetNoticeInfoContent?id=3"));
    }

    @Test
    public void messageCentreListsNoticesAndAppointedCourses() throws Exception {
        login();
        Activity shell = App.start();
        drain();
        // Logged in, the mail button opens the message centre. A notice there opens as 消息详情, and a
        // course reminder opens the course player with course 101.
        shell.findViewById(R.id.home_mail_pad).performClick();
        Activity messages = open(MessageActivity.class, started(MessageActivity.class));
        until(() -> App.texts(messages).contains("课程提醒：公共管理实务"));
        tap(messages.getWindow().getDecorView(), "新课上线");
        Intent notice = started(InfoDetailActivity.class);
        assertEquals("消息详情", notice.getStringExtra("Title"));
        assertTrue(notice.getStringExtra("URL").endsWith("GetNoticeInfoContent?id=3"));
        tap(messages.getWindow().getDecorView(), "课程提醒：新时代理论学习导读");
        assertEquals("101", started(PlayVideoActivity.class).getStringExtra("CourseId"));
    }

    @Test
    public void newsListFiltersByChannelTreeAndOpensAnArticle() throws Exception {
        // Opens the news list logged out, where both channels' articles show at first. The
        // catalogue button shows the channel tree. Picking 时政要闻 narrows the list to it, and 国内新闻
        // then appears in the tree and narrows it further.
        App.logout();
        Activity shell = App.start();
        drain();
        tap(shell.findViewById(R.id.homeMenuRv), "新闻资讯");
        Activity news = open(InformationActivity.class, started(InformationActivity.class));
        until(() -> App.texts(news).contains("学习经验分享"));
        assertTrue(App.texts(news).contains("国内要闻一则"));
        news.findViewById(R.id.info_mulu).performClick();
        until(() -> App.texts(news).contains("时政要闻"));
        tap(news.findViewById(R.id.info_leftrcyView), "时政要闻");
        until(() -> !App.texts(news.findViewById(R.id.infoRv)).contains("学习经验分享"));
        assertTrue(App.texts(news.findViewById(R.id.infoRv)).contains("地方动态一则"));
        until(() -> App.texts(news.findViewById(R.id.info_leftrcyView)).contains("国内新闻"));
        tap(news.findViewById(R.id.info_leftrcyView), "国内新闻");
        until(() -> !App.texts(news.findViewById(R.id.infoRv)).contains("地方动态一则"));
        assertTrue(App.texts(news.findViewById(R.id.infoRv)).contains("国内要闻一则"));
        // The article intent carries the title, article id 2 in its URL and the click count as the
        // string "5".
        tap(news.findViewById(R.id.infoRv), "国内要闻一则");
        Intent article = started(InfoDetailActivity.class);
        assertEquals("文章详情", article.getStringExtra("Title"));
        assertTrue(article.getStringExtra("URL").endsWith("GetArticleDetail?id=2"));
        assertEquals("5", article.getStringExtra("ClickCount"));
    }

    @Test
    public void rankingsSwitchTabsAndBatches() throws Exception {
        login();
        Activity shell = App.start();
        drain();
        // The batch label starts at 2026年度. Its popup is taken as the application's latest popup
        // window, and the looper is idled so the popup's content is laid out before the tap.
        shell.findViewById(R.id.rankLL).performClick();
        Activity rank = open(RankingActivity.class, started(RankingActivity.class));
        View list = rank.findViewById(R.id.rank_list);
        until(() -> App.texts(list).contains("学员甲"));
        assertFalse(App.texts(list).contains("学员丙"));
        assertEquals("2026年度", ((TextView) rank.findViewById(R.id.rank_options)).getText().toString());
        rank.findViewById(R.id.rank_options).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        tap(popup.getContentView(), "2025年度");
        until(() -> App.texts(list).contains("学员丙"));
        assertFalse(App.texts(list).contains("学员甲"));

        // The unit tab and the course tab reload the same list view with their own rows; the
        // course tab also shows a play-count heading.
        tap(rank.findViewById(R.id.rank_tab), "单位排行");
        until(() -> App.texts(list).contains("教务处"));
        tap(rank.findViewById(R.id.rank_tab), "课程排行");
        until(() -> App.texts(list).contains("重点专题解读"));
        assertTrue(App.texts(rank).contains("播放次数"));
    }

    @Test
    public void anExpiredSessionShowsTheLoginExpiredDialogThatLeadsToLogin() throws Exception {
        login();
        Activity shell = App.start();
        drain();
        // The same account logs in on another device: this session ends on the server.
        loginElsewhere("student01", "123456");
        // The account has just logged in again through the HTTP API, outside the app, so the
        // session the app holds is replaced on the server; the message centre opened next gets the
        // expiry answer.
        shell.findViewById(R.id.home_mail_pad).performClick();
        Activity messages = open(MessageActivity.class, started(MessageActivity.class));
        // Waits for the latest dialog to be showing the expiry text. Its 重新登录 button must lead to
        // login, clear the user's login state and leave the notice list empty.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("登录已过期，请重新登录"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新登录");
        started(LoginActivity.class);
        assertFalse(User.getInstance().isLogin());
        assertFalse(App.texts(messages).contains("新课上线"));
    }

    // ---- helpers ----

    /** Logs in as student01; the login screen then opens the phone shell, which is let go. */
    static void login() throws Exception {
        // Drains first so that the MainActivity check below sees the intent this login starts, not
        // an earlier one; that intent is taken off the queue without building the screen.
        drain();
        App.loginAs("student01", "123456");
        started(MainActivity.class);
    }

    static void loginElsewhere(String account, String password) throws Exception {
        // Proxy.NO_PROXY keeps any configured system proxy out of the loopback call. The form body
        // is not URL-encoded, so account and password may only hold characters that need no
        // encoding in a form field.
        URL url = new URL("http://127.0.0.1:" + Backend.start().port() + "/api/mobile/ValidateUser");
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("Account=" + account + "&Password=" + password).getBytes(StandardCharsets.UTF_8));
        // Requires a 200 answer; the response body is only opened and closed.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** Forgets the activities started so far. */
    static void drain() {
        // Idles first so activities posted to the looper are started before the queue is emptied.
        // Each getNextStartedActivity call removes one intent, so the loop ends when none is left.
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** The next activity started, waiting for it when a reply starts it. */
    static Intent started(Class<?> cls) throws InterruptedException {
        // A one-slot array, because the lambda cannot assign a local. The got[0] != null check
        // comes first, so once an intent is taken, a later evaluation of the same condition does
        // not pop a second one and overwrite it.
        Intent[] got = new Intent[1];
        until(() -> got[0] != null
                || (got[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // Fails if the next started activity is another class, for example when an older intent
        // was left queued because drain was not called.
        assertEquals(cls.getName(), got[0].getComponent().getClassName());
        return got[0];
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Builds the screen from the intent and runs it through create, start, resume and visible.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits until the condition holds, running the main looper with its clock moving: several
     * screens post their first request after a delay, and the answers come from other threads.
     */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Each pass moves the looper's clock 100 ms, so a request posted with a 500 ms delay runs
        // after five passes. Each pass also sleeps 10 ms of real time for replies from other
        // threads. After 20 s of real time the loop gives up, and Backend.await is then given the
        // same condition.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        Backend.await(done);
    }

    /** Taps the shown text as a user does: the click goes to the view under it that listens. */
    static void tap(View root, String text) {
        // Up to ten more tries, each scrolling every visible scrollable container by 200 pixels,
        // so a row up to about 2000 pixels down can be reached.
        View view = find(root, text);
        // A row below the fold: the user scrolls the lists down to it.
        for (int i = 0; view == null && i < 10; i++) {
            scroll(root);
            shadowOf(Looper.getMainLooper()).idle();
            view = find(root, text);
        }
        // On failure the message lists the texts under root, to show what was on screen.
        assertNotNull("no \"" + text + "\" in:\n" + App.texts(root), view);
        // Climbs from the text view to the nearest ancestor with a click listener or the clickable
        // flag, since list rows listen on the row rather than on the label.
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View view, String text) {
        // Hidden subtrees are skipped, so text on a hidden tab or page cannot match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Tree rows put an arrow before the name.
        if (view instanceof TextView
                && text.equals(((TextView) view).getText().toString().replaceFirst("^[^\\p{L}\\p{N}]+", ""))) {
            // Only leading characters that are neither letters nor digits are stripped: "▶ 时政要闻"
            // becomes "时政要闻". The rest must equal text exactly.
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first; the first match in child order wins.
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void scroll(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only RecyclerView, ScrollView and NestedScrollView are scrolled, each by 200 pixels. The
        // walk still goes into their children, so nested lists move as well.
        if (view instanceof RecyclerView || view instanceof android.widget.ScrollView
                || view instanceof android.support.v4.widget.NestedScrollView) {
            view.scrollBy(0, 200);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Taps the banner's page at a position. */
    static void tapBanner(View banner, int position) throws Exception {
        // The banner's first child must be its ViewPager. Setting the item without a smooth
        // scroll, then idling, lays out that page at once.
        ViewPager pager = (ViewPager) ((ViewGroup) banner).getChildAt(0);
        pager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // ViewPager keeps each page's adapter position in a private LayoutParams field. Reading
        // that field by reflection finds the child for the position, since a child's index need
        // not equal its position.
        Field at = ViewPager.LayoutParams.class.getDeclaredField("position");
        at.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (at.getInt(page.getLayoutParams()) == position) {
                page.performClick();
                return;
            }
        }
        throw new AssertionError("no banner page " + position);
    }

    /** Pulls the list down: the refresh layout calls its listener as the gesture would. */
    static void pull(View refresh) throws Exception {
        // The listener is private to SwipeRefreshLayout, so it is read by reflection.
        // setRefreshing(true) comes first to match the spinner the gesture would show; without it,
        // a later wait for isRefreshing to turn false would pass at once.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout) refresh).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    static WebView webView(View view) {
        // Depth-first; returns null if the tree holds no WebView.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The permissions the app asks for at login and for the scanner, granted as App.start does. */
    @Before
    public void grantPermissions() {
        grant();
    }

    static void grant() {
        // Static: a login in an earlier test would have the home tab ask for the user's details
        // with a session the shell's own login is about to replace.
        HomeFragment.isLoginSuccess = false;
        PadHomeFragment.isLoginSuccess = false;
        // Granted on the shadow application before each test, so no permission request interrupts
        // the screens under test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void newsListOpenedWithoutATitleStillShowsItsChannel() throws Exception {
        // Starts the backend and opens the news screen straight from an intent carrying only a
        // channel id and no title extra; the screen must still load the articles of channel 1.
        Backend.start();
        Activity news = open(InformationActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                InformationActivity.class).putExtra("mCurrentChannelID", "1"));
        until(() -> App.texts(news).contains("地方动态一则"));
    }
}
