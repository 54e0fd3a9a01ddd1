/*
 * Drives the training-class screens under Robolectric against the backend that Backend.start()
 * runs, logging in as student01 before every test. Each test reaches a screen the way a user does:
 * it taps views, then follow() builds the activity that the last tap started and keeps its
 * controller so comeBack() or recreate can drive that same instance later. The helpers see() and
 * Backend.await poll until the wanted text or state shows. Tests read the backend's state through
 * Backend.start().state() to check what the app sent, and remove what they added or changed there.
 */
package com.sytanix.hainan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sytanix.hainan.activity.AssessmentActivity;
import com.sytanix.hainan.activity.CommentActivity;
import com.sytanix.hainan.activity.CommentTopicActivity;
import com.sytanix.hainan.activity.ExperienceListActivity;
import com.sytanix.hainan.activity.NoticeListActivity;
import com.sytanix.hainan.activity.PhotoListActivity;
import com.sytanix.hainan.activity.PhotoPreviewActivity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.activity.PxAddExperienceActivity;
import com.sytanix.hainan.activity.SubmitCommectActivity;
import com.sytanix.hainan.activity.TrainingExamActivity;
import com.sytanix.hainan.activity.TrainingTopicActivity;
import exam.PhoneExamContentActivity;
import com.sytanix.hainan.activity.LeaveFeedbackActivity;
import com.sytanix.hainan.activity.OfflinePxActivity;
import com.sytanix.hainan.activity.SignDetatlActivity;
import com.sytanix.hainan.bean.Notice;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.User;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.activity.PadNoticeListActivity;
import com.sytanix.hainan.activity.PadPxActivity;
import com.sytanix.hainan.activity.PadTypeCourseActivity;
import com.sytanix.hainan.activity.PadTrainingTopicActivity;
import com.sytanix.hainan.activity.PxActivity;
import com.sytanix.hainan.activity.PxDetailActivity;
import com.sytanix.hainan.activity.ScsnnerQrActivity;
import com.sytanix.hainan.activity.TypeCourseActivity;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Training classes: lists, class detail, check-in, class courses, topics, exams, notes, photos. */
@RunWith(RobolectricTestRunner.class)
public class TrainingJobsTest {

    /**
     * Runs before every test, so each test begins logged in with the record of started activities
     * empty.
     */
    @Before
    public void login() throws Exception {
        App.loginAs("student01", "123456");
        // The login screen opens the next screen once its tag check answers: wait for that, so
        // that the launcher's shell is the last screen started.
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Drops every start recorded so far, so a test's first started() or follow() only sees
        // starts the test itself caused.
        started();
    }

    /**
     * Checks the class list's type segments and its status filter against the classes the backend
     * holds for each type.
     */
    @Test
    public void classListsByTypeAndStatus() throws Exception {
        PxActivity list = openClassList();
        // First the face-to-face type (TypeId 2), all statuses.
        see(list, "面授专题培训班");
        assertFalse(App.texts(list).contains("年度在线培训班"));
        // The online type (the first segment, marked from the start), then only the classes not
        // enrolled in.
        showType(list, "在线培训");
        Backend.await(() -> App.texts(list).contains("年度在线培训班"));
        // screenLst opens the status filter and tv_unsign asks for classes not enrolled in; class
        // 11 is enrolled (its detail offers cancelling), so it drops out while class 13 stays.
        list.findViewById(R.id.screenLst).performClick();
        list.findViewById(R.id.tv_unsign).performClick();
        Backend.await(() -> !App.texts(list).contains("年度在线培训班"));
        assertTrue(App.texts(list).contains("新学员入门班"));
    }

    /**
     * Walks class 13 through enrolment and back: entry refused, enrol, entry allowed, cancel.
     */
    @Test
    public void onlineClassEnrolGatesAndCancel() throws Exception {
        PxActivity list = openClassList();
        showType(list, "在线培训");
        see(list, "新学员入门班");
        row(list.findViewById(R.id.pxRecyclerView), "新学员入门班").performClick();
        PxDetailActivity detail = follow(list, PxDetailActivity.class);
        Backend.await(() -> App.texts(detail).contains("立即报名"));
        assertTrue(App.texts(detail).contains("未报名"));
        // An entry is refused before enrolment.
        started();
        detail.findViewById(R.id.px_require_subject).performClick();
        assertEquals("当前未报名该培训班", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started());

        // The same submit button enrols here and cancels at the second tap below; after enrolling,
        // the backend maps class id 13 to Join in the user's _Classes.
        detail.findViewById(R.id.submit).performClick();
        Backend.await(() -> App.texts(detail).contains("取消报名"));
        assertEquals("Join", classes("student01").get("13").getAsString());
        detail.findViewById(R.id.px_require_subject).performClick();
        // Once enrolled, the required-subject entry starts the course list with the
        // required-courses title as its TITLE extra.
        Intent courses = started();
        assertEquals(TypeCourseActivity.class.getName(), courses.getComponent().getClassName());
        assertEquals("必修课程", courses.getStringExtra("TITLE"));

        // The second tap cancels; the backend then drops key 13 from _Classes instead of storing
        // another status, which also leaves the state as the test found it.
        detail.findViewById(R.id.submit).performClick();
        Backend.await(() -> App.texts(detail).contains("立即报名"));
        assertFalse(classes("student01").has("13"));
    }

    /**
     * Checks the study-progress dialog and the QR-code sign-in of class 11.
     */
    @Test
    public void onlineClassCheckInByLocationAndQrCode() throws Exception {
        // Gives the location service a fix before the detail opens, so a sign-in attempt finds a
        // known location.
        placeDevice(20.02, 110.35);
        PxDetailActivity detail = openDetail(PxDetailActivity.class, 11, "年度在线培训班");
        see(detail, "取消报名");
        // The study progress of the class.
        detail.findViewById(R.id.px_study_details).performClick();
        // The progress dialog is not part of the activity's window, so its texts are read from the
        // dialog's own decor view.
        String study = App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(study, study.contains("学员甲") && study.contains("未通过") && study.contains("班级还有【"));
        ShadowDialog.getLatestDialog().dismiss();
        detail.findViewById(R.id.sign_in).performClick();
        // The sign-in tap does not start the scanner at once, so the start record is polled until
        // an entry appears.
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent scan = started();
        assertEquals(ScsnnerQrActivity.class.getName(), scan.getComponent().getClassName());
        // Another class's code is refused; this class's code signs in for the half day.
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", base64("13,2026")));
        assertEquals("请选择对应培训班的二维码", ShadowToast.getTextOfLatestToast());
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", base64("11,2026")));
        Backend.await(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend keeps class sign-ins per user under _ClassSigns, keyed by class id and then
        // by day, and the entry for the signed half day holds In.
        JsonObject days = Backend.start().state().user("student01").getAsJsonObject("_ClassSigns").getAsJsonObject("11");
        assertTrue(days.toString().contains("In"));
        // Removes the sign record so other tests see class 11 unsigned.
        clearClassSigns();
    }

    /**
     * Checks the face-to-face class 12's detail texts, then enrolment in class 15, which needs
     * approval.
     */
    @Test
    public void offlineClassDetailWithItsCoursesAndEnrolment() throws Exception {
        OfflinePxActivity detail = openDetail(OfflinePxActivity.class, 12, "面授专题培训班");
        see(detail, "专题讲座二");
        assertTrue(App.texts(detail).contains("已报名"));
        assertTrue(App.texts(detail).contains("培训地点: 第一教室"));
        assertTrue(App.texts(detail).contains("讲师乙"));
        // A class that needs approval: enrolment leaves it under review.
        OfflinePxActivity other = openDetail(OfflinePxActivity.class, 15, "骨干研修班");
        see(other, "立即报名");
        other.findViewById(R.id.pxDetailSignuPTv).performClick();
        see(other, "审核中");
        // Class 15's enrolment is stored as UnAudit, shown on the detail as under review; the key
        // is removed again at once so later runs can enrol anew.
        assertEquals("UnAudit", classes("student01").get("15").getAsString());
        classes("student01").remove("15");
    }

    /**
     * Checks that a lecture's assessment is refused until the lecture is signed in, then signs in
     * by QR code and submits the assessment.
     */
    @Test
    public void courseCheckInByQrCodeThenItsAssessment() throws Exception {
        placeDevice(20.02, 110.35);
        OfflinePxActivity detail = openDetail(OfflinePxActivity.class, 12, "面授专题培训班");
        see(detail, "专题讲座一");
        RecyclerView courses = detail.findViewById(R.id.online_px_courseRv);
        // Not signed in yet: no assessment.
        row(courses, "专题讲座一").findViewById(R.id.offPxCourseAssTv).performClick();
        assertEquals("请先进行签到", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.off_sign_inLat).performClick();
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent scan = started();
        assertEquals(ScsnnerQrActivity.class.getName(), scan.getComponent().getClassName());
        // For a lecture, the Base64 payload is a JSON object naming class 12 and offline course
        // 1201, unlike the comma form used for a class sign-in.
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result",
                base64("{\"TrainingId\":\"12\",\"TrainingOfflineCourseID\":\"1201\"}")));
        Backend.await(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        // The toast and the row's signed mark can come at different times, so the row of lecture
        // 1201 is polled on its own.
        Backend.await(() -> App.texts(row(courses, "专题讲座一")).contains("已签到"));

        row(courses, "专题讲座一").findViewById(R.id.offPxCourseAssTv).performClick();
        AssessmentActivity assessment = follow(detail, AssessmentActivity.class);
        see(assessment, "授课效果");
        assertEquals("专题讲座一", ((TextView) assessment.findViewById(R.id.assmentTitle)).getText().toString());
        // Lays the assessment out so its question rows exist as views before pick() walks the view
        // tree.
        layOut(assessment);
        // The index chooses among equal texts in view-tree order: the first match for option A and
        // the second match for option B.
        pick(assessment, "A、满意", 0);
        pick(assessment, "B、一般", 1);
        assessment.findViewById(R.id.submitQuestionBtn).performClick();
        // The assessment finishes itself once the submission is answered, so isFinishing ends the
        // wait.
        Backend.await(assessment::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JsonObject me = Backend.start().state().user("student01");
        // The backend marks the appraisal under _Appraised with the key course followed by the
        // offline course id, here course1201.
        assertTrue(me.getAsJsonObject("_Appraised").get("course1201").getAsBoolean());
        // Both the appraisal and the lecture sign-in are removed so other tests see lecture 1201
        // unsigned and unrated.
        me.remove("_Appraised");
        me.remove("_Offline");
    }

    /**
     * Checks that an empty leave request is refused and a filled one reaches the backend.
     */
    @Test
    public void leaveRequestForAnOfflineCourse() throws Exception {
        LeaveFeedbackActivity leave = openLeaveForm();
        leave.findViewById(R.id.publish).performClick();
        assertEquals("请输入请假内容", ShadowToast.getTextOfLatestToast());
        ((EditText) leave.findViewById(R.id.content)).setText("单位有会议");
        leave.findViewById(R.id.publish).performClick();
        Backend.await(leave::isFinishing);
        assertEquals("请假申请已提交", ShadowToast.getTextOfLatestToast());
        JsonObject me = Backend.start().state().user("student01");
        // The leave is stored under _Offline for lecture 1202, the lecture whose leave button
        // openLeaveForm taps.
        assertTrue(me.getAsJsonObject("_Offline").getAsJsonObject("1202").get("Leave").getAsBoolean());
        me.remove("_Offline");
    }

    /**
     * Checks the class sign-in sheet: its day rows, a stale page answer, and a scan that marks
     * today's row.
     */
    @Test
    public void classSignInSheetMarksTheScannedSlot() throws Exception {
        // Nothing starts the sheet; it is given the class as the detail screens hold it.
        PxbInfo info = JsonUitl.stringToObject("{\"Id\":11,\"Status\":\"Join\"}", PxbInfo.class);
        SignDetatlActivity sheet = Robolectric.buildActivity(SignDetatlActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignDetatlActivity.class).putExtra("PxbInfo", info))
                .setup().get();
        // Advances the main looper by 500 ms so work the sheet posts during setup runs before the
        // list is read.
        idleFor(500);
        RecyclerView days = sheet.findViewById(R.id.signRv);
        // Today's date in yyyy-MM-dd form, the key the backend stores; the rows show the same date
        // with dots in place of dashes, hence the replace below.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        Backend.await(() -> days.getAdapter().getItemCount() > 1);
        // A later page that answers after the list went back to page 1 leaves the list as it is.
        int count = days.getAdapter().getItemCount();
        sheet.getPxSignList(11, 2);
        App.quiet();
        // The count taken before the page-2 call must still hold once that call has been answered.
        assertEquals(count, days.getAdapter().getItemCount());
        // The unsigned row must not show signed yet and must carry today's date.
        assertFalse(App.texts(row(days, "未签")).contains("已签"));
        assertTrue(App.texts(row(days, "未签")).contains(today.replace('-', '.')));
        sheet.findViewById(R.id.scannerRat).performClick();
        Intent scan = started();
        shadowOf(sheet).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", base64("11,x")));
        Backend.await(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(App.texts(row(days, "未签")).contains("已签"));
        // The backend keys the class sign by the same yyyy-MM-dd day, so the check ties the
        // backend's day to the test machine's clock.
        assertTrue(Backend.start().state().user("student01").getAsJsonObject("_ClassSigns")
                .getAsJsonObject("11").has(today));
        clearClassSigns();
    }

    /**
     * Checks that the required and the elective entries each list only their own courses and that
     * a course opens its player.
     */
    @Test
    public void classRequiredAndElectiveCourses() throws Exception {
        PxDetailActivity detail = openDetail(PxDetailActivity.class, 11, "年度在线培训班");
        see(detail, "取消报名");
        // Both entries start the same list screen, so each list is checked for a course the other
        // must not show.
        detail.findViewById(R.id.px_require_subject).performClick();
        TypeCourseActivity required = follow(detail, TypeCourseActivity.class);
        see(required, "重点专题解读");
        assertTrue(App.texts(required).contains("新时代理论学习导读"));
        assertFalse(App.texts(required).contains("公共管理实务"));
        detail.findViewById(R.id.px_selective_course).performClick();
        TypeCourseActivity elective = follow(detail, TypeCourseActivity.class);
        see(elective, "公共管理实务");
        assertFalse(App.texts(elective).contains("重点专题解读"));
        // A course opens in its player.
        row(elective.findViewById(R.id.courseTypeRv), "公共管理实务").performClick();
        Intent play = started();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the course id as a string extra, here 102 for the elective course.
        assertEquals("102", play.getStringExtra("CourseId"));
    }

    /**
     * Checks the topic's comment count, the length rule for a post, and a successful post.
     */
    @Test
    public void classTopicsAndPostingToADiscussion() throws Exception {
        CommentTopicActivity topic = openFirstTopic();
        assertTrue(App.texts(topic).contains("全部2条评论"));

        topic.findViewById(R.id.submitView).performClick();
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's input manager is set a moment after the popup shows, so the private field is
        // polled before anything is submitted.
        Backend.await(() -> field(topic, "mInputManager") != null);
        ((EditText) input.findViewById(R.id.comment_input)).setText("太短");
        input.findViewById(R.id.submit).performClick();
        // A post of two characters is under the 200-character floor and is refused with a toast.
        assertEquals("评论不能少于200字", ShadowToast.getTextOfLatestToast());
        // Ten characters repeated 20 times gives exactly 200, the shortest post the topic accepts.
        String post = repeat("学以致用，知行合一。", 20);
        ((EditText) input.findViewById(R.id.comment_input)).setText(post);
        input.findViewById(R.id.submit).performClick();
        see(topic, "全部3条评论");
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(App.texts(topic).contains(post));
        // The post is removed by its content so the topic keeps two comments for other tests.
        Backend.start().state().list("topicDiscuss").removeIf(d -> post.equals(d.get("Content").getAsString()));
    }

    /**
     * Checks that a reply to a top-level comment shows in that comment's own reply list.
     */
    @Test
    public void aReplyToATopLevelCommentIsListedUnderIt() throws Exception {
        CommentTopicActivity topic = openFirstTopic();
        RecyclerView comments = topic.findViewById(R.id.commentRv);
        row(comments, "学习要联系实际工作。").performClick();
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Backend.await(() -> field(topic, "mInputManager") != null);
        // Twelve characters repeated 20 times gives 240, above the 200-character floor.
        String reply = repeat("说得对，学习要落到实处。", 20);
        ((EditText) input.findViewById(R.id.comment_input)).setText(reply);
        input.findViewById(R.id.submit).performClick();
        see(topic, "全部3条评论");
        try {
            // The replies sit in a ListView inside the comment's row; the row is looked up again
            // on each poll and every adapter view is built and searched for the reply.
            Backend.await(() -> {
                ListView replies = row(comments, "学习要联系实际工作。").findViewById(R.id.topicCommentChildLv);
                for (int i = 0; i < replies.getAdapter().getCount(); i++) {
                    if (App.texts(replies.getAdapter().getView(i, null, replies)).contains(reply)) {
                        return true;
                    }
                }
                return false;
            });
        } finally {
            // Runs even when the wait fails, so the reply never stays behind for other tests.
            Backend.start().state().list("topicDiscuss").removeIf(d -> reply.equals(d.get("Content").getAsString()));
        }
    }

    /** The face-to-face class's leave form for its lecture 专题讲座二. */
    private static LeaveFeedbackActivity openLeaveForm() throws Exception {
        OfflinePxActivity detail = openDetail(OfflinePxActivity.class, 12, "面授专题培训班");
        see(detail, "专题讲座二");
        // The leave button sits inside the lecture's row, so the row is found first and its own
        // button clicked.
        row(detail.findViewById(R.id.online_px_courseRv), "专题讲座二").findViewById(R.id.offPxCourseLeaveTv).performClick();
        return follow(detail, LeaveFeedbackActivity.class);
    }

    /** The class detail's topics, and the topic 如何学以致用 opened with its comments in. */
    private static CommentTopicActivity openFirstTopic() throws Exception {
        PxDetailActivity detail = openDetail(PxDetailActivity.class, 11, "年度在线培训班");
        see(detail, "取消报名");
        detail.findViewById(R.id.px_class_topic).performClick();
        NoticeListActivity topics = follow(detail, NoticeListActivity.class);
        see(topics, "学习方法交流");
        // The topic row is found on the class's topic list, then follow() builds the comment page
        // that tap started.
        row(topics.findViewById(R.id.notice_infoRv), "如何学以致用").performClick();
        CommentTopicActivity topic = follow(topics, CommentTopicActivity.class);
        see(topic, "学习要联系实际工作。");
        return topic;
    }

    /**
     * Checks that an exam opens after confirming, and that the list's filter is sent and changes
     * what is listed.
     */
    @Test
    public void classExamsWithTheirFilter() throws Exception {
        PxDetailActivity detail = openDetail(PxDetailActivity.class, 11, "年度在线培训班");
        see(detail, "取消报名");
        detail.findViewById(R.id.px_exam).performClick();
        TrainingExamActivity exams = follow(detail, TrainingExamActivity.class);
        see(exams, "在线培训班结业考试");
        row(exams.findViewById(R.id.myExamRv), "在线培训班结业考试").performClick();
        // Tapping an exam shows a confirm dialog; its confirm button starts the phone exam screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_btn_confim).performClick();
        assertEquals(PhoneExamContentActivity.class.getName(), started().getComponent().getClassName());
        // The filter is sent: no exam of the class is passed yet, the untaken one is listed.
        exams.findViewById(R.id.screenLst).performClick();
        // The filter is chosen by position: item 1 leaves the list empty, so the no-data image
        // shows, and item 3 lists the untaken exam again.
        shadowOf((ListView) exams.findViewById(R.id.lv_screen)).performItemClick(1);
        // Moves the looper on so the filter's request goes out before the polling starts.
        idleFor(500);
        Backend.await(() -> exams.findViewById(R.id.myexam_noDataIv).getVisibility() == View.VISIBLE);
        exams.findViewById(R.id.screenLst).performClick();
        shadowOf((ListView) exams.findViewById(R.id.lv_screen)).performItemClick(3);
        idleFor(500);
        see(exams, "在线培训班结业考试");
    }

    /**
     * Checks writing a study essay with a Word attachment, then editing it from the list.
     */
    @Test
    public void studyEssayWrittenWithAnAttachmentThenEdited() throws Exception {
        PxDetailActivity detail = openDetail(PxDetailActivity.class, 11, "年度在线培训班");
        see(detail, "取消报名");
        detail.findViewById(R.id.px_experience).performClick();
        ExperienceListActivity essays = follow(detail, ExperienceListActivity.class);
        see(essays, "第一期学习心得");

        essays.findViewById(R.id.addTv).performClick();
        PxAddExperienceActivity write = follow(essays, PxAddExperienceActivity.class);
        write.findViewById(R.id.SubmitBt).performClick();
        // Submitting before a category is picked is refused first.
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        write.findViewById(R.id.px_type).performClick();
        // The category picker is a dialog holding a ListView; position 1 is the report category
        // that then shows on the form.
        ListView categories = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        shadowOf(categories).performItemClick(1);
        assertEquals("调研报告", ((TextView) write.findViewById(R.id.px_type)).getText().toString());
        ((EditText) write.findViewById(R.id.ApplicationItemsET)).setText("基层调研报告");
        ((EditText) write.findViewById(R.id.ApplicationReasonsET)).setText("调研了三个社区。");
        // A Word file from the file picker goes up first, then the essay with its address.
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.docx");
        // Four known bytes in the file let the download at the end be compared with what was
        // uploaded.
        Files.write(doc.toPath(), "word".getBytes(StandardCharsets.UTF_8));
        write.findViewById(R.id.uploadWordIv).performClick();
        Intent pick = started();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picker answers with a file: URI, and the form shows the file's name as the
        // attachment.
        shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        assertEquals("report.docx", ((TextView) write.findViewById(R.id.px_fujianTv)).getText().toString());
        write.findViewById(R.id.SubmitBt).performClick();
        Backend.await(write::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // find returns the stored object itself, so the checks after the edit read the edited
        // values from it.
        JsonObject added = Backend.start().state().find("classArticles", "Name", "基层调研报告");
        String path = added.get("Attachment").getAsString();
        assertTrue(path.endsWith("report.docx"));
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + Backend.start().port() + path).openStream()) {
            assertEquals("word", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // Back on the list, the new essay is there; its edit opens the form filled.
        comeBack(essays);
        see(essays, "基层调研报告");
        row(essays.findViewById(R.id.notice_infoRv), "基层调研报告").findViewById(R.id.edit).performClick();
        // The edit tap does not start the form at once, so the start record is polled first.
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PxAddExperienceActivity edit = follow(essays, PxAddExperienceActivity.class);
        assertEquals("调研了三个社区。", ((EditText) edit.findViewById(R.id.ApplicationReasonsET)).getText().toString());
        ((EditText) edit.findViewById(R.id.ApplicationItemsET)).setText("社区调研报告");
        edit.findViewById(R.id.SubmitBt).performClick();
        Backend.await(edit::isFinishing);
        // The edit changes the same stored essay instead of adding one, and keeps the attachment
        // path though no new file was picked.
        assertEquals("社区调研报告", added.get("Name").getAsString());
        assertEquals(path, added.get("Attachment").getAsString());
        Backend.start().state().list("classArticles").remove(added);
    }

    /**
     * Checks the class's albums, one album's pictures, and that a picture opens in a viewer.
     */
    @Test
    public void classAlbumsAndTheirPictures() throws Exception {
        PxDetailActivity detail = openDetail(PxDetailActivity.class, 11, "年度在线培训班");
        see(detail, "取消报名");
        detail.findViewById(R.id.px_class_photo).performClick();
        PhotoListActivity albums = follow(detail, PhotoListActivity.class);
        see(albums, "结业合影");
        row(albums.findViewById(R.id.photoInfoRv), "开班仪式").performClick();
        PhotoPreviewActivity pictures = follow(albums, PhotoPreviewActivity.class);
        see(pictures, "开班二");
        assertTrue(App.texts(pictures).contains("开班一"));
        // A picture of the other album must not show among this album's pictures.
        assertFalse(App.texts(pictures).contains("合影"));
        row(pictures.findViewById(R.id.photoInfoRv), "开班一").performClick();
        Intent view = started();
        // Tapping a picture starts a view intent whose URI ends with that picture's file.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("/photo1.png"));
    }

    /**
     * Checks that a post written on the board's write screen is listed when the board gets its
     * result back.
     */
    @Test
    public void discussionBoardPostComesBackToTheList() throws Exception {
        // Nothing starts the board; it is built as declared.
        CommentActivity board = Robolectric.buildActivity(CommentActivity.class).setup().get();
        board.findViewById(R.id.commentRat).performClick();
        Intent write = started();
        // The write screen is built from the very intent the board started, so it gets the board's
        // extras.
        SubmitCommectActivity submit = Robolectric.buildActivity(SubmitCommectActivity.class, write).setup().get();
        ((EditText) submit.findViewById(R.id.commectEt)).setText("大家一起学习。");
        submit.findViewById(R.id.submitBtn).performClick();
        Backend.await(submit::isFinishing);
        // The write screen ends with result code 20, and the board receives that code with the
        // result intent as the system would hand them back.
        assertEquals(20, shadowOf(submit).getResultCode());
        shadowOf(board).receiveResult(write, shadowOf(submit).getResultCode(), shadowOf(submit).getResultIntent());
        layOut(board);
        assertTrue(App.texts(board).contains("大家一起学习。"));
        Backend.start().state().list("discussions").removeIf(d -> d.toString().contains("大家一起学习。"));
    }

    /**
     * On a tablet, checks the class list filter, the class panel and the start of the tablet topic
     * list.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletClassListOnlinePanelAndItsTopics() throws Exception {
        PadPxActivity list = openPadClassList();
        see(list, "面授专题培训班");
        showType(list, "在线培训");
        see(list, "年度在线培训班");
        list.findViewById(R.id.screenLst).performClick();
        list.findViewById(R.id.tv_unsign).performClick();
        Backend.await(() -> !App.texts(list).contains("年度在线培训班"));
        list.findViewById(R.id.tv_all).performClick();
        see(list, "年度在线培训班");

        row(list.findViewById(R.id.pxRecyclerView), "年度在线培训班").performClick();
        // On a tablet a class opens as a popup panel over the list, not as a new screen.
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The panel asks for the class detail after a delay, so the looper clock is moved on by
        // 500 ms first.
        idleFor(500);
        Backend.await(() -> App.texts(panel).contains("取消报名"));
        assertTrue(App.texts(panel).contains("目前已有1人报名"));
        panel.findViewById(R.id.px_class_topic).performClick();
        Intent next = started();
        assertEquals(PadNoticeListActivity.class.getName(), next.getComponent().getClassName());
        // The tablet topic list is built from the intent the panel started.
        PadNoticeListActivity topics = Robolectric.buildActivity(PadNoticeListActivity.class, next).setup().get();
        see(topics, "如何学以致用");
        assertTrue(App.texts(topics).contains("学习方法交流"));
    }

    /**
     * On a tablet, checks a lecture sign-in started from the face-to-face class panel.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletOfflinePanelCheckInAtACourse() throws Exception {
        placeDevice(20.02, 110.35);
        PadPxActivity list = openPadClassList();
        see(list, "面授专题培训班");
        row(list.findViewById(R.id.pxRecyclerView), "面授专题培训班").performClick();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        idleFor(500);
        RecyclerView courses = panel.findViewById(R.id.online_px_courseRv);
        // The panel's course list is laid out before each check so its rows exist as views.
        Backend.await(() -> App.texts(layOut(courses)).contains("专题讲座二"));
        panel.findViewById(R.id.off_sign_inLat).performClick();
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent scan = started();
        assertEquals(ScsnnerQrActivity.class.getName(), scan.getComponent().getClassName());
        // The scan result goes to the list activity, since the panel is a popup of that activity
        // and not an activity of its own.
        shadowOf(list).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result",
                base64("{\"TrainingId\":\"12\",\"TrainingOfflineCourseID\":\"1202\"}")));
        Backend.await(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject me = Backend.start().state().user("student01");
        // The lecture sign-in is stored under _Offline for lecture 1202 with Sign set, and removed
        // again below.
        assertTrue(me.getAsJsonObject("_Offline").getAsJsonObject("1202").get("Sign").getAsBoolean());
        me.remove("_Offline");
    }

    /**
     * Checks that an enrolment sent with a session sign the backend does not accept ends in the
     * login-expired dialog.
     */
    @Test
    public void expiredSessionOnEnrolAsksToLogInAgain() throws Exception {
        PxDetailActivity detail = openDetail(PxDetailActivity.class, 13, "新学员入门班");
        see(detail, "立即报名");
        // Replaces the user's sign with one the backend does not accept, so the next request is
        // answered as expired.
        User.getInstance().setSign("expired");
        detail.findViewById(R.id.submit).performClick();
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("登录已过期，请重新登录",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The failed request leaves class 13 not enrolled.
        assertFalse(classes("student01").has("13"));
    }

    /**
     * Checks that coming back to a topic list that loaded two pages shows only the first page
     * again.
     */
    @Test
    public void topicListComingBackStartsAgainFromTheFirstPage() throws Exception {
        List<JsonObject> topics = Backend.start().state().list("classTopics");
        List<JsonObject> added = new java.util.ArrayList<>();
        // Adds 25 topics to class 11 so its topics fill more than one page: the first page shows
        // 21 rows and the second adds 7.
        for (int i = 0; i < 25; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("Id", 100 + i);
            t.addProperty("TrainingId", 11);
            t.addProperty("Name", "讨论题" + i);
            t.addProperty("Author", "教务处");
            t.addProperty("Content", "讨论。");
            t.addProperty("CreatedDate", "2026-05-01 09:00:00");
            added.add(t);
        }
        topics.addAll(added);
        try {
            PxDetailActivity detail = openDetail(PxDetailActivity.class, 11, "年度在线培训班");
            see(detail, "取消报名");
            detail.findViewById(R.id.px_class_topic).performClick();
            NoticeListActivity list = follow(detail, NoticeListActivity.class);
            RecyclerView rows = list.findViewById(R.id.notice_infoRv);
            // The first frame starts the spinner; a pull then loads page 1 and stops it.
            idleFor(100);
            SwipeRefreshLayout pull = list.findViewById(R.id.notice_infoSrlt);
            ((SwipeRefreshLayout.OnRefreshListener) field(pull, SwipeRefreshLayout.class, "mListener")).onRefresh();
            idleFor(500);
            Backend.await(() -> !pull.isRefreshing() && rows.getAdapter().getItemCount() == 21);
            // Swiping to the end loads the second page (7 more).
            for (int i = 0; i < 20 && rows.getAdapter().getItemCount() == 21; i++) {
                swipeUp(rows);
                App.settle();
            }
            assertEquals(28, rows.getAdapter().getItemCount());
            // Coming back reloads from page 1, so the 7 rows of page 2 are gone.
            comeBack(list);
            App.settle();
            assertEquals(21, rows.getAdapter().getItemCount());
        } finally {
            // Runs even when the test fails, so the 25 added topics never stay in the backend.
            topics.removeAll(added);
        }
    }

    /**
     * Checks the topic page's comment count and its comment popup.
     */
    @Test
    public void topicPageWithItsCommentPopup() throws Exception {
        // Nothing starts the topic page; it is given a topic as the lists hold it.
        Notice topic = JsonUitl.stringToObject("{\"Id\":1,\"Name\":\"如何学以致用\",\"Content\":"
                + "\"http://www.training-portal.example/api/mobile/GetArticleDetail?id=4\"}", Notice.class);
        TrainingTopicActivity page = Robolectric.buildActivity(TrainingTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainingTopicActivity.class).putExtra("TOPIC", topic))
                .setup().get();
        see(page, "2");
        // The comment popup's list is laid out before each check so its rows exist as views.
        page.findViewById(R.id.topicCommentLat).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView comments = popup.findViewById(R.id.commentRv);
        Backend.await(() -> App.texts(layOut(comments)).contains("学习要联系实际工作。"));
        assertTrue(App.texts(popup).contains("全部2条评论"));
    }

    /**
     * On a tablet, checks that an empty comment is refused and a long one is posted from the topic
     * page.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletTopicPagePostsAComment() throws Exception {
        // Nothing starts the tablet topic page either; in landscape its comments sit beside it.
        Notice topic = JsonUitl.stringToObject("{\"Id\":1,\"Name\":\"如何学以致用\",\"Content\":"
                + "\"http://www.training-portal.example/api/mobile/GetArticleDetail?id=4\"}", Notice.class);
        PadTrainingTopicActivity page = Robolectric.buildActivity(PadTrainingTopicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PadTrainingTopicActivity.class).putExtra("TOPIC", topic))
                .setup().get();
        see(page, "全部2条评论");
        page.findViewById(R.id.topicsubmitCommentRat).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // Twelve characters repeated 20 times gives 240 characters.
        String post = repeat("理论联系实际，学以致用。", 20);
        ((EditText) page.findViewById(R.id.topiccommentPadEt)).setText(post);
        page.findViewById(R.id.topicsubmitCommentRat).performClick();
        see(page, "全部3条评论");
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
        // removeIf returns true only if the post reached the backend, and the same call removes
        // it.
        assertTrue(Backend.start().state().list("topicDiscuss").removeIf(d -> post.equals(d.get("Content").getAsString())));
    }

    /**
     * On a tablet, checks that a pull on the class's required courses keeps the old rows and adds
     * a course the backend gained meanwhile.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletClassCoursesStayOnRefresh() throws Exception {
        PadPxActivity list = openPadClassList();
        showType(list, "在线培训");
        see(list, "年度在线培训班");
        row(list.findViewById(R.id.pxRecyclerView), "年度在线培训班").performClick();
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        idleFor(500);
        Backend.await(() -> App.texts(panel).contains("取消报名"));
        panel.findViewById(R.id.px_require_subject).performClick();
        Intent next = started();
        assertEquals(PadTypeCourseActivity.class.getName(), next.getComponent().getClassName());
        PadTypeCourseActivity courses = Robolectric.buildActivity(PadTypeCourseActivity.class, next).setup().get();
        RecyclerView rows = courses.findViewById(R.id.infoList);
        Backend.await(() -> App.texts(layOut(rows)).contains("重点专题解读"));
        // A course added to the class meanwhile shows after a pull.
        JsonArray required = Backend.start().state().byId("classes", 11).getAsJsonArray("_RequiredCourses");
        required.add("105");
        try {
            SwipeRefreshLayout pull = courses.findViewById(R.id.refreshLayout);
            ((SwipeRefreshLayout.OnRefreshListener) field(pull, SwipeRefreshLayout.class, "mListener")).onRefresh();
            Backend.await(() -> App.texts(layOut(rows)).contains("传统文化十讲"));
            assertTrue(App.texts(rows).contains("重点专题解读"));
            // The no-data image stays hidden after the refresh.
            assertEquals(View.GONE, courses.findViewById(R.id.noDataIv).getVisibility());
        } finally {
            // Removes the last entry, the one added above.
            required.remove(required.size() - 1);
        }
    }

    // ---- helpers ----

    private static PxActivity openClassList() throws Exception {
        // The shell is the one the launcher opens for the current qualifiers; its home menu row
        // starts the class list.
        Activity shell = App.start();
        RecyclerView menu = shell.findViewById(R.id.homeMenuRv);
        row(menu, "培训班").performClick();
        return follow(shell, PxActivity.class);
    }

    private static PadPxActivity openPadClassList() throws Exception {
        Activity shell = App.start();
        row(shell.findViewById(R.id.homeMenuRv), "培训班").performClick();
        return follow(shell, PadPxActivity.class);
    }

    /** Opens a class detail screen as the class list does, with the class the list would pass. */
    private static <T extends Activity> T openDetail(Class<T> cls, int id, String name) throws Exception {
        PxActivity list = openClassList();
        // Classes 12, 14 and 15 are face-to-face and any other id is looked for under the online
        // type; for example id 11 gives the online segment.
        showType(list, id == 12 || id == 14 || id == 15 ? "面授培训" : "在线培训");
        see(list, name);
        row(list.findViewById(R.id.pxRecyclerView), name).performClick();
        return follow(list, cls);
    }

    /** Picks a class type; the list opens on type 2 with the first segment marked. */
    private static void showType(Activity list, String type) {
        see(list, "面授培训");
        RecyclerView rows = list.findViewById(R.id.pxRecyclerView);
        // A one-element array, since the observer and the lambdas can only capture effectively
        // final values.
        int[] loads = {0};
        rows.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        // The face-to-face segment is always tapped and awaited first, so the online switch starts
        // from a finished load.
        tap(list, "面授培训");
        Backend.await(() -> loads[0] > 0);
        if (type.equals("在线培训")) {
            // Counts taken before the second tap make the wait need a new reload, not the one
            // already seen.
            int before = loads[0];
            tap(list, type);
            Backend.await(() -> loads[0] > before);
        }
    }

    private static JsonObject classes(String account) throws Exception {
        // Returns the user's _Classes object from the backend's state, so removing a key from it
        // changes the backend's record.
        return Backend.start().state().user(account).getAsJsonObject("_Classes");
    }

    /** Starts the activity the given one started last, as the system does. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = started();
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup() takes the activity through create, start and resume to visible, as a real start
        // does.
        ActivityController<T> controller = Robolectric.buildActivity(cls, next).setup();
        // Keeps the controller so comeBack and recreate can drive this same activity later.
        CONTROLLERS.put(controller.get(), controller);
        App.settle();
        return controller.get();
    }

    /**
     * Controllers of the activities follow() built, keyed by activity; nothing here removes
     * entries.
     */
    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.HashMap<>();

    /** The user comes back to a screen from the one it started. */
    static void comeBack(Activity activity) {
        // Replays returning from another screen: pause, stop, restart, start, resume; only
        // activities built by follow() have a controller here, others end in a
        // NullPointerException.
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
    }

    /** The activity started last (the record is app-wide, newest first); clears the record. */
    static Intent started() {
        // getNextStartedActivity takes the newest start off the record, and the loop takes the
        // older ones; returns null when nothing was started.
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // older starts
        }
        return last;
    }

    /** Clicks the shown view whose own text is the given one. */
    static void tap(Activity activity, String text) {
        // Fails the test when no shown TextView has exactly that text.
        View v = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view " + text, v);
        v.performClick();
    }

    /**
     * Depth-first search in child order for the first TextView, EditText or Button included, whose
     * whole text equals the given one; null if none.
     */
    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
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

    /** The laid-out row of a list that shows the text. */
    static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, so a row is found only if it falls within the
        // 4000-pixel window layOut gives.
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (App.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The error lists the list's texts so a failing test shows what was there.
        throw new AssertionError("no row " + text + " in\n" + App.texts(list));
    }

    /** Waits until the screen shows the text. */
    static void see(Activity activity, String text) {
        try {
            // A failed wait is rethrown with the screen's texts, so the failure shows what the
            // screen held.
            Backend.await(() -> App.texts(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in\n" + App.texts(activity));
        }
    }

    /** Gives the device a location fix, as its location service would. */
    static void placeDevice(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Sets the GPS provider's last known location, the fix a screen gets when it asks the
        // location manager.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static String base64(String text) {
        // NO_WRAP keeps the encoding on one line with no line break, as a scanned code's text
        // would be.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static void clearClassSigns() throws Exception {
        Backend.start().state().user("student01").remove("_ClassSigns");
    }

    /** Lays a list out again, tall enough for all its rows. */
    static RecyclerView layOut(RecyclerView list) {
        // Measures exactly 1080 wide and 4000 tall, tall enough for all the rows these tests need
        // at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** Lays the screen out again, as the next frame would. */
    static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // 1080 by 1920, the same size the phone screens are laid out at here.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Taps the nth shown text as a user does: on the row that listens. */
    static void pick(Activity activity, String text, int nth) {
        java.util.List<View> found = new java.util.ArrayList<>();
        all(activity.getWindow().getDecorView(), text, found);
        // Throws when there are nth or fewer matches.
        View v = found.get(nth);
        // Climbs from the text to the first ancestor with a click listener; a text with no such
        // ancestor ends in an exception once the climb leaves the views.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static void all(View view, String text, java.util.List<View> into) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), text, into);
            }
        }
    }

    static Object field(Object owner, String name) {
        // Looks only in the object's own class, so a field declared in a superclass needs the
        // three-argument form.
        return field(owner, owner.getClass(), name);
    }

    static Object field(Object owner, Class<?> cls, String name) {
        try {
            // getDeclaredField finds only fields declared in that class itself; a missing field or
            // a failed read fails the test with an AssertionError.
            java.lang.reflect.Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String repeat(String text, int times) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < times; i++) {
            out.append(text);
        }
        return out.toString();
    }

    /**
     * Depth-first search for the first ListView in child order; null if none.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A slow upward swipe over a list, laid out shorter than its rows. */
    static void swipeUp(RecyclerView list) {
        // Lays the list out 800 tall, shorter than its rows, so it has room to scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 700, then ten moves of 60 pixels 100 ms apart reach y 100; the up comes 3000
        // ms after the down at that same y, so the swipe is slow.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 700, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 500, 700 - i * 60, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 3000, MotionEvent.ACTION_UP, 500, 100, 0));
    }

    static void idleFor(long ms) {
        // Moves the main looper's clock on by that many milliseconds and runs the tasks that fall
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Checks that closing the comment input at once by tapping its outer container shows the input
     * bar again.
     */
    @Test
    public void theCommentInputClosedAtOnceGivesTheInputBarBack() throws Exception {
        CommentTopicActivity topic = openFirstTopic();
        topic.findViewById(R.id.submitView).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.rl_input_container).performClick();
        assertEquals(View.VISIBLE, topic.findViewById(R.id.submitView).getVisibility());
    }

    @Test
    public void leavePhotoComesBackToARecreatedScreen() throws Exception {
        LeaveFeedbackActivity leave = openLeaveForm();
        // The system recreates the screen while the camera app runs; the photo comes back to the new
        // one (2000: the screen's camera request).
        Activity again = CONTROLLERS.get(leave).recreate().get();
        // With RESULT_OK but no data, the recreated screen can only report that the photo is lost.
        shadowOf(again).callOnActivityResult(2000, Activity.RESULT_OK, null);
        assertEquals("拍照结果已丢失，请重新拍照", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Checks that the class-rating entry starts nothing while the class detail has not come.
     */
    @Test
    public void classRatingTappedWhileTheClassDetailHasNotCome() throws Exception {
        PxActivity list = openClassList();
        showType(list, "面授培训");
        see(list, "面授专题培训班");
        row(list.findViewById(R.id.pxRecyclerView), "面授专题培训班").performClick();
        // The server cannot be reached, so the class detail never comes.
        System.setProperty("hainan.server", "http://127.0.0.1:1");
        OfflinePxActivity detail = follow(list, OfflinePxActivity.class);
        // Tapped while the detail is still missing, the rating entry must start no screen.
        detail.findViewById(R.id.pxDetailClassTv).performClick();
        org.junit.Assert.assertNull(started());
    }

    /**
     * Checks the same on the tablet panel, tapped before its delayed detail request runs.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletClassRatingTappedBeforeThePanelHasItsClassDetail() throws Exception {
        PadPxActivity list = openPadClassList();
        see(list, "面授专题培训班");
        row(list.findViewById(R.id.pxRecyclerView), "面授专题培训班").performClick();
        // The panel asks for the class detail 500 ms after it opens.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pxDetailClassTv).performClick();
        // The tap comes before the looper is moved on, so the panel has no class detail yet and
        // nothing is started.
        org.junit.Assert.assertNull(started());
    }
}
