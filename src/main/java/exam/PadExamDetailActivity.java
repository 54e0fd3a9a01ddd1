/*
 * Runs a timed exam on a tablet screen and, after it is handed in, can show the same paper again
 * with its answers. The exam id and time limit come from the launching intent; the paper is
 * fetched over HTTP and turned into one ViewPager page per question. Each question also gets a
 * SaveQuestionInfo record in the public questionInfos list, which the answer card and the upload
 * read. A one-second Timer posts ticks to a main-thread Handler that counts the minute and second
 * fields down, and pause, resume, upload and timeout start or stop it through a second Handler.
 * After the upload a result dialog offers to leave, retake or see the answers; the answer view
 * reloads in this same instance through onNewIntent, with isSeeAnswer switching labels, the timer
 * row and the request sent.
 */
package exam;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import book.utils.ToastUtils;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.Loading.LoadingDailog;
import com.sytanix.hainan.Loading.PadTipDialog;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.ExamResultInfo;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.SaveQuestionInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.event.ExamResult;
import com.sytanix.hainan.question.AnswerItem;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.ScreenUtil;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.widget.ViewPagerScroller;

import exam.bean.AnSwerInfo;
import exam.bean.ExamPop;
import exam.bean.ItemInfo;
import exam.bean.ThemeInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  平板考试页面
 */
public class PadExamDetailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backRat;
    private TextView tv_title, tv_exam_total, minTv, secTv, timeTv;
    private com.sytanix.hainan.widget.NoScrollViewPager viewPager;
    private LinearLayout bottom_layout;
    private Button btn_exam_previous, btn_exam_next;

    /**
     * One record per question, in paper order, with title number i+1; the upload reads its
     * QuestionSelect and QuestionContent, and the answer card groups these same objects by type.
     */
    public List<SaveQuestionInfo> questionInfos = new ArrayList<>(); //所有题目的list
    /**
     * Replaced rather than refilled by loadViews with the list parsed from the server; its
     * positions match the pager pages and questionInfos one to one.
     */
    private List<AnSwerInfo> anSwerInfoList = new ArrayList<>(); //所有题目答案的list
    /**
     * Time limit in seconds, built from a minute count; 0 means untimed, which hides the timer row
     * and never starts the countdown.
     */
    private int time; //考试时间
    private PadTipDialog tipDialog;
    private ExamListInfo examListInfo;
    List<View> viewItems = new ArrayList<>();
    /**
     * Keyed by question type; the LinkedHashMap keeps the answer-card groups in the order in which
     * each type first appears in the paper.
     */
    private Map<String, List<SaveQuestionInfo>> examMap = new LinkedHashMap<>();
    /**
     * The popup is constructed with this same list object, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<ExamPop> examList = new ArrayList<>();
    private PadExamPopWindow popWindow;
    private LinearLayout timeLimitLv, llTime;
    private ImageView ivShowAnswer;
    /**
     * Title number of the page on screen, passed to the answer-card popup so it can mark the
     * current question.
     */
    private int clickTitleNumber = 1; //点击item题目的题号
    /**
     * Set to true only by onNewIntent; nothing in this class sets it back to false.
     */
    private boolean isSeeAnswer = false; //是否查看考试答案
    private LoadingDailog loadingDailog; //加载框

    /**
     * Position of this exam in the calling list, sent back unchanged in the ExamResult event.
     */
    private int index; //考试列表index
    /**
     * The result dialog, built on the first upload and reused for later ones.
     */
    AlertDialog alertDialog;
    /**
     * Remaining time on screen; handlerTime counts them down and they are rebuilt from time before
     * each new paper.
     */
    int  minute = 0 , second = 0;
    /**
     * isPause records that onPause stopped the countdown so onResume knows to restart it;
     * isSuccess is set once the intent data has been read.
     */
    boolean isPause = false , isSuccess = false ;
    // True from the moment the answers are sent until the sending fails or a new paper is loaded.
    boolean isSubmitted = false;
    /*
        提示框类型：1.退出考试--2.提交考试--3.重新考试
     */
    int type = 0;

    /**
     * The order matters: initDatas reads the intent data that initViews needs for the title and
     * timer, initViews builds the loading dialog that loadDatas shows, and the listeners are
     * attached last while the fetch is still in flight.
     */
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_content_copy);
        initDatas();
        initViews();
        loadDatas(examListInfo.getExamId() + "" , null);
        initListener();
    }

    /**
     * TimeLimit is a minute count held as a string, so "30" gives time 1800 seconds; text that is
     * not an integer makes parseInt throw while the screen opens.
     */
    private void initDatas() {
        examListInfo = (ExamListInfo) getIntent().getSerializableExtra("EXAM_INFO");
        index = getIntent().getIntExtra("index", 0);
        time = Integer.parseInt(examListInfo.getTimeLimit()) * 60;
        isSuccess = true;
    }

    private void initViews() {
        // The tip dialog reports its button clicks to this activity's onClick, which is why tv_yes
        // and tv_no are handled there.
        tipDialog = new PadTipDialog.Builder(this)
                .setCancelable(false)
                .setCancelOutside(false)
                .setClickListener(this).create();

        // The message is set again by loadDatas and uploadExamination, since this one dialog
        // serves both the fetch and the upload.
        loadingDailog = new LoadingDailog.Builder(this)
                .setCancelOutside(true)
                .setCancelable(false)
                .setShowMessage(true)
                .setMessage("获取试卷中...")
                .create();

        backRat = findViewById(R.id.backRat);
        timeLimitLv = findViewById(R.id.ll_exam_timeLimit);
        llTime = findViewById(R.id.ll_time);

        bottom_layout = findViewById(R.id.bottom_layout);
        minTv = findViewById(R.id.tv_min);
        secTv = findViewById(R.id.tv_sec);
        timeTv = findViewById(R.id.tv_time);
        tv_title = findViewById(R.id.tv_title);
        viewPager = findViewById(R.id.vp_eaxm_contain);
        viewPager.setPagerEnabled(false);
        viewPager.setScrollEnabled(false);
        initViewPagerScroll();

        btn_exam_previous = findViewById(R.id.btn_exam_previous);
        tv_exam_total = findViewById(R.id.tv_exam_totalcount);
        btn_exam_next = findViewById(R.id.btn_exam_next);
        ivShowAnswer = findViewById(R.id.ivShowAnswer);

        // The answer-card button sits 15 dp from the right and 30% of the screen height above the
        // bottom, e.g. 480 px up on a 1600 px tall screen; onConfigurationChanged repeats this
        // because the height changes on rotation.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivShowAnswer.getLayoutParams();
        layoutParams.setMargins(0,  0,  DpPxUtil.dip2px(mContext, 15),  (int) (ScreenUtil.getScreenHeight(mContext) * 0.3));
        ivShowAnswer.setLayoutParams(layoutParams);

        if (examListInfo.getExamTitle() != null && !examListInfo.getExamTitle().equals("")) {
            tv_title.setText(examListInfo.getExamTitle());
        } else {
            tv_title.setText("考试中心");
        }
        if (time == 0) {
            timeLimitLv.setVisibility(View.GONE);
        } else {
            timeLimitLv.setVisibility(View.VISIBLE);
        }
        // Splits the seconds into minutes and seconds: 2700 gives 45 and 0; since time is a whole
        // minute count times 60, second always comes out 0 here.
        if (time > 0) {
            minute = time;
            second = 0;
            minute = minute / 60;
            second = time - minute * 60;
        }
        //显示时间
        countTime();
    }

    /**
     * 显示考试时间
     */
    private void countTime() {
        // 显示时间
        if (minute >= 10) {
            // Values under 10 get a leading zero, so 5 shows as "05"; a 120-minute limit shows
            // "120" unchanged.
            minTv.setText(minute + "");
        } else {
            minTv.setText("0" + minute);
        }

        if (second >= 10) {
            secTv.setText(second + "");
        } else {
            secTv.setText("0" + second);
        }
    }

    /**
     * A null or empty userExamDetailId fetches a fresh paper to answer; a detail id fetches the
     * answers of that finished attempt instead.
     */
    private void loadDatas(String examId, String userExamDetailId) {
        loadingDailog.setMessage("获取试卷中...");
        loadingDailog.show();
        getExamContent(examId, userExamDetailId);
    }

    private void initListener() {
        backRat.setOnClickListener(this);
        btn_exam_previous.setOnClickListener(this);
        btn_exam_next.setOnClickListener(this);
        ivShowAnswer.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //切换时将高度重置为自适应
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                viewPager.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                // Pages map one to one onto anSwerInfoList, so page 0 carries title number 1.
                clickTitleNumber = anSwerInfoList.get(position).getTitleNumber();
                if (popWindow != null)
                    popWindow.clickItemTitleNumber(clickTitleNumber);
                setTvExamTotalStely((position + 1) + "/" + anSwerInfoList.size(), tv_exam_total);

                // On the last page of a live exam the next button becomes the hand-in button; in
                // answer view it stays "next" and onClick answers it with a toast.
                if (position + 1 == anSwerInfoList.size() && !isSeeAnswer) {
                    btn_exam_next.setText("提交答案");
                    btn_exam_next.setTextColor(getResources().getColor(R.color.white));
                    btn_exam_next.setBackgroundResource(R.drawable.white_shape_radius);
                } else {
                    btn_exam_next.setText("下一题");
                    btn_exam_next.setTextColor(getResources().getColor(R.color.colorPrimary));
                    btn_exam_next.setBackgroundResource(R.drawable.red_shape_radius_copy);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 设置文字显示样式
     */
    private void setTvExamTotalStely(String trim, TextView textView) {
        // Only the part before the slash is styled: for "3/20", index 0 to 1 covers "3", drawn
        // bold italic, 1.5 times larger and red. The text must contain a slash, or indexOf returns
        // -1 and setSpan throws; both callers build it as position, slash, count.
        SpannableString spannableString = new SpannableString(trim);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ec4747"));
        spannableString.setSpan(styleSpan, 0, trim.indexOf("/"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(relativeSizeSpan, 0, trim.indexOf("/"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(colorSpan, 0, trim.indexOf("/"), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);
    }

    /**
     * 替换ViewPager的滚动器
     */
    private void initViewPagerScroll() {
        // Reflection swaps the pager's private mScroller for a ViewPagerScroller so that
        // setCurrentItem page changes run through it; if the field is missing or not writable the
        // exception is swallowed and the default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {

        }
    }

    /**
     * 获取考试内容
     */
    public void getExamContent(String examId, String userExamDetailId) {
        // The user's sign value goes in the ASPXAUTH header, as it does in submitAnswer.
        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", User.getInstance().getSign() + "");
        String url = "";
        Map<String, String> params = new HashMap<>();
        // A non-empty detail id selects the answer request with ExamId and UserExamDetailId;
        // otherwise the paper is requested by Id alone.
        if (userExamDetailId != null && !userExamDetailId.isEmpty()) {
            url = "https://www.training-center.example/api/mobile/GetKnowledgeExamReview?";
            params.put("ExamId", examId);
            params.put("UserExamDetailId", userExamDetailId);
        } else {
            url = "https://www.training-center.example/api/mobile/GetExam?";
            params.put("Id", examId);
        }
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url)
                .addHeads(head)
                .addParams(params)
                .build(), new com.minovio.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String retDetail = info.getRetDetail();
                handleExamType(retDetail);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Any transport failure closes the screen; the toast wording depends on whether
                // answers or a live paper were requested.
                loadingDailog.dismiss();
                ToastUtil.showToast(isSeeAnswer?"获取答案失败":"获取考试失败，请重试");
                finish();
            }
        });
    }

    private void handleExamType(String retDetail) throws IOException, Exception {
        JSONObject jsonObject = new JSONObject(retDetail);
        // This local hides the dialog-type field of the same name; Type 1 means success, and any
        // other value shows Message and closes the screen.
        int type = jsonObject.getInt("Type");
        String message = jsonObject.getString("Message");
        if (type == 1) {
            JSONObject data = jsonObject.getJSONObject("Data");
            // Replaces the ExamListInfo from the intent with the server's copy, so a retake's time
            // limit, the result flags and the attempt counts are read from the fetched data.
            examListInfo = JsonUitl.stringToObject(data.toString(), ExamListInfo.class);

            JSONArray jsonArray = data.getJSONArray("ThemeInfoList");
            List<ThemeInfo> themeInfos = new ArrayList<>();
            List<AnSwerInfo> answerList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                ThemeInfo themeInfo = new ThemeInfo(
                        object.getInt("ThemeId"),
                        object.getString("ThemeTitle"),
                        object.getString("ThemeType"),
                        object.getDouble("ThemeScore")
                );
                JSONArray itemArr;
                // Answer responses list options under ReviewItemInfo and add the right answer, the
                // user's answer, score and explanation; the opt reads give an empty string for a
                // missing text and NaN for a missing score.
                if (isSeeAnswer) {
                    itemArr = object.getJSONArray("ReviewItemInfo");
                    themeInfo.setRightAnswer(object.optString("RightAnswer"));
                    themeInfo.setUserAnswer(object.optString("UserAnswer"));
                    themeInfo.setUserScore(object.optDouble("UserScore"));
                    themeInfo.setAnswerParsing(object.optString("AnswerParsing"));
                } else {
                    itemArr = object.getJSONArray("ItemInfo");
                }

                List<ItemInfo> itemInfos = new ArrayList<>();
                for (int j = 0; j < itemArr.length(); j++) {
                    JSONObject itemObject = itemArr.getJSONObject(j);
                    ItemInfo itemInfo = new ItemInfo(itemObject.getString("ThemeItemFlag"), itemObject.getString("ThemeItemTitle"));
                    itemInfos.add(itemInfo);
                }
                themeInfo.setItemInfoList(itemInfos);

                themeInfos.add(themeInfo);
            }

            // themeInfos was created just above and is never null; the size check sends an empty
            // paper to the error toast and closes the screen.
            if (themeInfos != null && themeInfos.size() > 0) {
                for (ThemeInfo themeInfo : themeInfos) {
                    // Flattens each ThemeInfo into the AnSwerInfo the pager adapter draws; the
                    // answer fields are copied in a live exam too, where they were not filled.
                    AnSwerInfo anSwerInfo = new AnSwerInfo();
                    anSwerInfo.setQuestionId(themeInfo.getThemeId() + "");
                    anSwerInfo.setQuestionName(themeInfo.getThemeTitle());
                    anSwerInfo.setQuestionType(themeInfo.getThemeType());

                    anSwerInfo.setRightAnswer(themeInfo.getRightAnswer());
                    anSwerInfo.setUserAnswer(themeInfo.getUserAnswer());
                    anSwerInfo.setUserScore(themeInfo.getUserScore());
                    anSwerInfo.setThemeScore(themeInfo.getThemeScore());
                    anSwerInfo.setAnswerParsing(themeInfo.getAnswerParsing());

                    List<AnswerItem> itemList = new ArrayList<>();
                    for (ItemInfo info : themeInfo.getItemInfoList()) {
                        AnswerItem item = new AnswerItem();
                        item.setThemeItemFlag(info.getThemeItemFlag());
                        item.setThemeItemTitle(info.getThemeItemTitle());
                        itemList.add(item);
                    }
                    anSwerInfo.setAnswerItemList(itemList);
                    answerList.add(anSwerInfo);
                }
                loadViews(answerList);
            } else {
                loadingDailog.dismiss();
                ToastUtil.showToast(isSeeAnswer ? "获取答案异常" : "考试异常，请联系管理员");
                //退出考试界面
                finish();
            }
        } else {
            ToastUtil.showToast(message);
            loadingDailog.dismiss();
            finish();
        }
    }

    //加载view
    private void loadViews(List<AnSwerInfo> anSwerInfoList) {
        //考试记录
        questionInfos.clear(); //清空
        //所有题的结果
        this.anSwerInfoList.clear();
        // Rebuilds every per-question list for a new paper, which also covers a retake in this
        // same instance. Each question gets one inflated page and one SaveQuestionInfo with title
        // number i+1, so a 20-question paper yields pages 0 to 19 numbered 1 to 20.
        viewItems.clear();
        // The field now refers to the caller's list, so the clear two lines above only emptied the
        // previous paper's list.
        this.anSwerInfoList = anSwerInfoList;
        for (int i = 0; i < this.anSwerInfoList.size(); i++) {
            viewItems.add(getLayoutInflater().inflate(R.layout.viewpager_exam_item, null));
            SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo();
            saveQuestionInfo.setQuestionId(this.anSwerInfoList.get(i).questionId);
            saveQuestionInfo.setQuestionType(this.anSwerInfoList.get(i).QuestionType);
            saveQuestionInfo.setTitleNumber(i+1);
            this.anSwerInfoList.get(i).setTitleNumber(i+1);
            questionInfos.add(saveQuestionInfo);
        }
        // The adapter receives the page views, the questions, the answer-view flag and the exam's
        // show flag, all fixed for this paper.
        pagerAdapter = new PadExamSubmitAdapter(PadExamDetailActivity.this, viewItems, this.anSwerInfoList, isSeeAnswer, examListInfo.isShowFlag());
        setTvExamTotalStely("1/" + this.anSwerInfoList.size(), tv_exam_total);
        viewPager.setAdapter(pagerAdapter);
        // Keeps every page alive, so the pager never destroys a page's view while the paper is
        // open.
        viewPager.setOffscreenPageLimit(this.anSwerInfoList.size());
        viewPager.getParent().requestDisallowInterceptTouchEvent(false); //允许父布局拦截事件

        if (this.anSwerInfoList.size() > 0) {
            bottom_layout.setVisibility(View.VISIBLE);
            ivShowAnswer.setVisibility(View.VISIBLE);
        }
        // Elapsed time is measured from here, once the paper is on screen, and feeds FinishTime
        // and the result dialog.
        examStartTime = System.currentTimeMillis();
        // A new paper is not yet handed in, which lets onResume restart the countdown for a
        // retake.
        isSubmitted = false;
        // Starting goes through handlerStopTime, where 1 starts and 0 stops, so every start and
        // stop request runs in order on the main thread.
        if (!isSeeAnswer && time > 0) {
            Message message = new Message();
            message.what = 1;
            handlerStopTime.sendMessage(message);
        }
        loadingDailog.dismiss(); //关闭加载框
    }

    PadExamSubmitAdapter pagerAdapter;

    /**
     * 显示答题卡弹窗
     */
    public void showExamPopwindow() {
        // Regroups the questions by type on every opening: types 0, 0, 3, 0 give group "0" with
        // titles 1, 2, 4 and group "3" with title 3. The popup itself is built once and reused.
        examMap.clear();
        examList.clear();
        if (popWindow == null) {
            popWindow = new PadExamPopWindow(PadExamDetailActivity.this, examList, clickTitleNumber);
        }
        for (int i = 0; i < questionInfos.size(); i++) {
            // Score and correctness are copied by index, which relies on both lists having the
            // same order and length, as loadViews builds them.
            questionInfos.get(i).setUserScore(anSwerInfoList.get(i).getUserScore());
            questionInfos.get(i).setRight(anSwerInfoList.get(i).isRight()); //是否正确
            if (examMap.containsKey(questionInfos.get(i).getQuestionType())) {
                examMap.get(questionInfos.get(i).getQuestionType()).add(questionInfos.get(i));
            } else {
                List<SaveQuestionInfo> saveQuestionInfos = new ArrayList<>();
                saveQuestionInfos.add(questionInfos.get(i));
                examMap.put(anSwerInfoList.get(i).getQuestionType(), saveQuestionInfos);
            }
        }
        for (String key : examMap.keySet()) {
            ExamPop examPop = new ExamPop();
            examPop.setType(key);
            examPop.setList(examMap.get(key));
            examList.add(examPop);
        }
        popWindow.setExamList(examList, isSeeAnswer); //设置list集合
        popWindow.setShowContentClick(new PadExamPopWindow.ShowContentClick() { //接口回调
            // Title numbers start at 1 and pages at 0, so title 5 opens page 4.
            @Override public void onShowContent(int count) {
                //跳转到对应的item
                viewPager.setCurrentItem(count - 1);
            }

            // Same test as the next button: types 0, 1 and 2 count as answered when QuestionSelect
            // is non-empty, any other type when QuestionContent is non-empty. The first gap only
            // changes the dialog wording; confirming either dialog hands the paper in, as both use
            // type 2.
            @Override public void onSubmitQuest() {
                // 是否全部答完
                for (int i = 0; i < questionInfos.size(); i++) {
                    if (questionInfos.get(i).getQuestionType().equals("0") || questionInfos.get(i).getQuestionType().equals("1") || questionInfos.get(i).getQuestionType().equals("2")) {
                        //判断选框
                        if (questionInfos.get(i).getQuestionSelect().equals("")) {
                            showExamDialog("交卷提醒", "试卷未做完，是否确认提交考试", 2);
                            return;
                        }
                    } else {
                        //判断答案
                        if (questionInfos.get(i).getQuestionContent().equals("")) {
                            showExamDialog("交卷提醒", "试卷未做完，是否确认提交考试", 2);
                            return;
                        }
                    }
                }
                //提交
                showExamDialog("交卷提醒", "是否确认提交考试", 2);
            }
        });
        View view = LayoutInflater.from(PadExamDetailActivity.this).inflate(R.layout.activity_exam_content_copy, null);
        popWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        popWindow.changSiza();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After rotation an open popup is resized and the answer-card button margin is recomputed
        // for the new screen height.
        if (popWindow != null){
            if (popWindow.isShowing()) {
                popWindow.changSiza();
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivShowAnswer.getLayoutParams();
        layoutParams.setMargins(0,  0,  DpPxUtil.dip2px(mContext, 15),  (int) (ScreenUtil.getScreenHeight(mContext) * 0.3));
        ivShowAnswer.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilt by startTime and cleared by stopTime; a cancelled Timer or TimerTask cannot be
     * scheduled again.
     */
    Timer  timer;
    TimerTask timerTask ;

    /**
     * The Timer is kept across restarts while the task is replaced each time, since a cancelled or
     * already scheduled TimerTask cannot be scheduled again; the new task fires at once and then
     * every 1000 ms. It runs on the Timer's own thread, so it only posts a message and handlerTime
     * changes the fields and views on the main thread. Ticks never change time, so the time != 0
     * test only suppresses ticks for an untimed exam.
     */
    private void startTime() {
        if (null == timer) {
            timer = new Timer();
        }
        if (null == timerTask) {
            timerTask = new TimerTask() {
                public void run() {
                    if (time != 0) {
                        Message message = new Message();
                        message.what = 0;
                        handlerTime.sendMessage(message);
                    }
                }
            };
        } else {
            timerTask.cancel();
            timerTask = new TimerTask() {
                public void run() {
                    if (time != 0) {
                        Message message = new Message();
                        message.what = 0;
                        handlerTime.sendMessage(message);
                    }
                }
            };
        }
        if (timer != null && timerTask != null)
            timer.schedule(timerTask, 0, 1000); //每秒执行一次
    }

    /**
     * Both references are cleared so the next startTime builds a fresh Timer, because a cancelled
     * Timer refuses new tasks.
     */
    private void stopTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so each tick runs there. Each
     * tick removes one second: 45:00 becomes 44:59 and 00:01 becomes 00:00. The tick that finds
     * 00:00 cancels the timer and starts the automatic upload, so the exam ends one tick after
     * 00:00 is shown.
     */
    android.os.Handler handlerTime = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (minute == 0) {
                if (second == 0) { //考试定时时间终止
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (timerTask != null) {
                        timerTask = null;
                    }
                    // Set only here, when the clock runs out.
                    forceSubmit = true;
                    showExamTimeEnd();
                } else {
                    second--;
                }
                countTime();
            } else {
                if (second == 0) {
                    second = 59;
                    minute--;
                } else {
                    second--;
                }
                countTime();
            }
        }
    };

    /* 0，暂停考试时间；1，开始考试时间*/
    private Handler handlerStopTime = new Handler() {
        // Message 0 stops and 1 starts the countdown; any other value does nothing.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    stopTime();
                    break;

                case 1:
                    startTime();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Back in a live exam is consumed and replaced by a type 1 confirmation whose yes button
     * closes the screen; in answer view back keeps its default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (!isSeeAnswer) {
                showExamDialog("退出提示", "是否放弃考试？", 1);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理提示对话框
     *
     * @param strTitle   标题
     * @param strContent 内容提示
     */
    public void showExamDialog(String strTitle, String strContent, int type) {
        // The type is kept in a field so the shared yes button in onClick knows whether to leave
        // (1), hand in (2) or retake (3); each new dialog overwrites it.
        this.type = type;
        tipDialog.setStrTitle(strTitle);
        tipDialog.setStrContent(strContent);
        tipDialog.show();
    }

    /**
     * 考试时间结束，弹框提示
     */
    public void showExamTimeEnd() {
        // The countdown is already stopped here; the delayed task, posted from the main thread,
        // uploads whatever questionInfos holds at that moment without any confirmation dialog.
        showToast("考试时间结束！将自动提交考试成绩");
        //延时两秒后提交试卷
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //提交试卷
                try {
                    uploadExamination(questionInfos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 2000);
    }

    long examStartTime, examEndTime;
    boolean forceSubmit = false;

    public void uploadExamination(List<SaveQuestionInfo> questionInfos) throws JSONException {
        // A timeout upload can arrive while the answer card is open, so it is closed first.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        // The countdown stops before the request goes out; onFailure restarts it if time is left.
        Message message = new Message();
        message.what = 0;
        handlerStopTime.sendMessage(message);
        // Keeps onResume from restarting the countdown while the upload is pending or done.
        isSubmitted = true;
        loadingDailog.setMessage("正在提交答案...");
        loadingDailog.show();
        //存放试卷内容
        JSONObject object = new JSONObject();
        //存放试卷id
        object.put("ExamId", examListInfo.getExamId() + "");
        //存放一个题的内容
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < questionInfos.size(); i++) {
            JSONObject answerObject = new JSONObject();
            SaveQuestionInfo saveQuestionInfo = questionInfos.get(i);
            answerObject.put("QuestionId", saveQuestionInfo.getQuestionId());
            //对答案A-Z排序
            char[] digits = saveQuestionInfo.getQuestionSelect().toCharArray();
            Arrays.sort(digits);
            String result = new String(digits);
            answerObject.put("Answer", result);
            answerObject.put("Content", saveQuestionInfo.getQuestionContent());
            jsonArray.put(i, answerObject);
        }
        object.put("Data", jsonArray);
        examEndTime = System.currentTimeMillis();
        // Whole seconds since loadViews, truncated: 95400 ms gives 95.
        int examTime = (int) ((examEndTime - examStartTime) / 1000);
        Log.d("TAG", "uploadExamination: " + examTime);
        object.put("FinishTime", "" + examTime); //秒

        submitAnswer(object); //提交试卷
    }

    /**
     * 提交答案
     */
    public void submitAnswer(JSONObject content) {
        // Posts the JSON built by uploadExamination as the request body rather than as form
        // fields. On Type 1 the Data object becomes an ExamResultInfo for the result dialog; any
        // other Type shows the server message and closes the screen.
        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", User.getInstance().getSign() + "");
        //请求的数据
        OkHttpUtil okHttpUtil = OkHttpUtil.getDefault(this);
        okHttpUtil.doAsync(HttpInfo.Builder().setUrl("https://www.training-center.example/api/mobile/UpdateUserExam?").addHeads(head) //设置头
                .addParamJson(content.toString()).setRequestType(HttpInfo.POST).build(), new com.minovio.callback.Callback() {
            @Override public void onSuccess(HttpInfo info) throws IOException, Exception {
                loadingDailog.dismiss();
                String retDetail = info.getRetDetail();
                HttpResult httpResult = JsonUitl.stringToObject(retDetail, HttpResult.class);
                if (httpResult.getType() == 1) {
                    JSONObject object = new JSONObject(retDetail);
                    ExamResultInfo examResultInfo = JsonUitl.stringToObject(object.getJSONObject("Data").toString(), ExamResultInfo.class);
                    showExamResult(examResultInfo);
                } else {
                    showToast(httpResult.getMessage());
                    finish(); //退出考试
                }
            }

            @Override public void onFailure(HttpInfo info) throws IOException {
                loadingDailog.dismiss();
                // A failed upload keeps the exam open so the user can hand it in again.
                showToast(info.getRetDetail());
                // The countdown was stopped for the upload; it goes on while time is left.
                isSubmitted = false;
                // Restarting needs a live timed exam, the screen in the foreground and time still
                // on the clock; after a timeout at 00:00 the countdown stays stopped.
                if (!isSeeAnswer && !isPause && time > 0 && (minute > 0 || second > 0)) {
                    Message message = new Message();
                    message.what = 1;
                    handlerStopTime.sendMessage(message);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Restarts the countdown only when onPause stopped it in a live exam; a pending or
        // finished upload keeps it stopped, while isPause is cleared either way.
        if (!isSeeAnswer  && isPause && isSuccess) {
            if (time > 0 && !isSubmitted) {
                Message message = new Message();
                message.what = 1;
                handlerStopTime.sendMessage(message);
            }
            isPause = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Stops the countdown whenever a live exam leaves the foreground, so the clock does not
        // run while another screen covers this one; FinishTime is wall-clock time and still
        // includes that gap.
        if (!isSeeAnswer) {
            isPause = true;
            Message message = new Message();
            message.what = 0;
            handlerStopTime.sendMessage(message);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Open dialogs and the popup are dismissed so none outlives the activity's window.
        super.onDestroy();
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (loadingDailog != null && loadingDailog.isShowing()) {
            loadingDailog.dismiss();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRat:
                if (!isSeeAnswer) {
                    showExamDialog("退出提示", "是否放弃考试？", 1);
                } else {
                    //退出考试界面
                    finish();
                }
                break;
            //最后一题时提交试卷
            case R.id.btn_exam_next:
                // viewItems holds one page per question, so this detects the last question.
                if (viewPager.getCurrentItem() + 1 == viewItems.size()) { //提交
                    if (!isSeeAnswer) {
                        // 是否全部答完
                        for (int i = 0; i < questionInfos.size(); i++) {
                            // Mirrors the answer card's hand-in test; either dialog confirms with
                            // type 2.
                            if (questionInfos.get(i).getQuestionType().equals("0") || questionInfos.get(i).getQuestionType().equals("1") || questionInfos.get(i).getQuestionType().equals("2")) {
                                //判断选框
                                if (questionInfos.get(i).getQuestionSelect().equals("")) {
                                    showExamDialog("交卷提醒", "试卷未做完，是否确认提交考试", 2);
                                    return;
                                }
                            } else {
                                //判断答案
                                if (questionInfos.get(i).getQuestionContent().equals("")) {
                                    showExamDialog("交卷提醒", "试卷未做完，是否确认提交考试", 2);
                                    return;
                                }
                            }
                        }
                        //提交
                        showExamDialog("交卷提醒", "是否确认提交考试", 2);
                    } else {
                        // In answer view there is nothing to hand in, so the last page only
                        // reports that it is the last.
                        ToastUtils.showToast("已经是最后一题");
                    }
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }

                break;

            case R.id.btn_exam_previous:
                //上一题提示
                if (viewPager.getCurrentItem() == 0) {
                    ToastUtils.showToast("已经是第一题");
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;

            case R.id.ivShowAnswer:
                showExamPopwindow();
                break;

            // tv_no and tv_yes belong to the tip dialog, which sends its clicks to this listener.
            case R.id.tv_no:
                //取消提交
                tipDialog.dismiss();
                break;
            case R.id.tv_yes:
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                tipDialog.dismiss();
                // The type stored by showExamDialog picks the action; 1 and any other value fall
                // through to closing the screen.
                if (type == 2) {
                    try { //提交试卷
                        uploadExamination(questionInfos);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (type == 3) {
                    if (alertDialog != null && alertDialog.isShowing()){
                        alertDialog.dismiss();
                    }

                    // A retake restarts the full limit: "45" gives time 2700 and a 45:00 display;
                    // an untimed exam leaves the fields at 0 and the display unchanged. The null
                    // detail id then fetches a new live paper, and loadViews resets the start time
                    // and restarts the countdown.
                    time = Integer.parseInt(examListInfo.getTimeLimit()) * 60;
                    minute = 0;
                    second = 0;
                    if (time > 0) {
                        minute = time;
                        second = 0;
                        minute = minute / 60;
                        second = time - minute * 60;
                        countTime();
                    }
                    loadDatas(examListInfo.getExamId() + "" , null);
                } else {
                    finish(); //退出考试
                }
                break;
        }
    }

    /**
     * 显示考试结果
     */
    public void showExamResult(ExamResultInfo examResultInfo) {
        // Built once and reused on each upload, and not cancellable, so the user must leave
        // through one of its buttons. The content view is set after show() so the custom layout
        // replaces the dialog's own.
        if (alertDialog == null){
            alertDialog = new AlertDialog.Builder(this, R.style.MyTipDialogStyle).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
        }
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_pad_exam_result);
        TextView tvMySource = window.findViewById(R.id.tvMySource);
        TextView tvMyState = window.findViewById(R.id.tvMyState);
        TextView useTimeTv = window.findViewById(R.id.useTimeTv);

        TextView tvExamNumber = window.findViewById(R.id.tvExamNumber);
        TextView tvExamYesNumber = window.findViewById(R.id.tvExamYesNumber);
        TextView tvExamNoNumber = window.findViewById(R.id.tvExamNoNumber);

        Button bntLeft = window.findViewById(R.id.btnLeft);
        Button bntRight = window.findViewById(R.id.btnRight);
        Button bntAnswer = window.findViewById(R.id.btnAnswer);

        tvMySource.setText(examResultInfo.getScore() + "");
        tvExamNumber.setText(examResultInfo.getTotalCount() + "");
        tvExamYesNumber.setText(examResultInfo.getRightCount() + "");
        // The wrong count is derived: 20 questions with 17 right shows 3.
        tvExamNoNumber.setText((examResultInfo.getTotalCount() - examResultInfo.getRightCount()) + "");
        if (examResultInfo.isPassFlag()) {
            tvMyState.setText("考试通过");
        } else {
            tvMyState.setText("考试未通过");
        }
        //考试时间
        Date date = new Date(examEndTime - examStartTime);
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        String seconds =sdf.format(date).toString();
        seconds = seconds.substring(seconds.length()-2, seconds.length());
        minute += hour * 60;
        if (minute == 0) {
            useTimeTv.setText(Integer.parseInt(seconds) + "s");
        } else {
            useTimeTv.setText(minute + "m" + Integer.parseInt(seconds) + "s");
        }
        // The answer button is offered only when the exam allows its results to be seen.
        bntAnswer.setVisibility(examListInfo.isSeeResultFlag() ? View.VISIBLE : View.GONE);

        bntLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries the list index, exam id, pass flag, score and attempt number
                // for whatever subscribes to ExamResult on EventBus.
                EventBus.getDefault().post(new ExamResult(index, examListInfo.getExamId(), examResultInfo.isPassFlag(), examResultInfo.getScore(), examListInfo.getLattemptNumber()));

                finish();
            }
        });

        //重新考试
        bntRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both counts are parsed as decimals: TriesLimit "3" and LattemptNumber "1" give
                // 2, and the prompt offers 1, the number left after this retake; 0 ends with a
                // toast instead.
                int remaining = (int) (Double.parseDouble(examListInfo.getTriesLimit()) - Double.parseDouble(examListInfo.getLattemptNumber()));
                if (remaining != 0) {
                    showExamDialog("考试提醒", "当前考试剩余" + (remaining - 1) + "次考试机会，是否继续考试？", 3);
                } else {
                    ToastUtil.showToast("考试次数已用完");
                }
            }
        });

        bntAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SINGLE_TOP with CLEAR_TOP delivers this intent to the running instance through
                // onNewIntent when it is on top, which switches it to the answer view.
                Intent intent = new Intent(PadExamDetailActivity.this, PadExamDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("examDetailId", examResultInfo.getDetailId());
                intent.putExtra("examId", examListInfo.getExamId());
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both ids are read as int extras and must be positive; otherwise the intent is ignored
        // and the screen stays as it is.
        int detailId = intent.getIntExtra("examDetailId", -1);
        int examId = intent.getIntExtra("examId", -1);
        if (examId > 0 && detailId > 0) {
            // The answer view hides the timer row and requests this attempt's answers by detail
            // id.
            isSeeAnswer = true; // 显示答案
            llTime.setVisibility(View.GONE);
            loadDatas(examId + "" , detailId + "");
            viewPager.setCurrentItem(0);
        }
    }
}
