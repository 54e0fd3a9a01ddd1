/*
 * Runs a timed exam screen. It reads the exam descriptor from the launching intent, posts to the
 * server for the question set, parses the JSON into AnSwerInfo objects and shows one question per
 * ViewPager page. While answering, a Timer ticks once per second through handlerTime, which counts
 * minute and second down and submits automatically at zero; onPause and onResume stop and restart
 * it through handlerStopTime. Submission sorts each answer's selected flags, posts them with the
 * elapsed seconds, and shows a result dialog from which the user can leave, retake, or reopen this
 * same activity in review mode through onNewIntent. The type field remembers which confirmation
 * the TipDialog shows, and isSeeAnswer switches every path between exam and review behavior.
 */
package exam;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.Loading.LoadingDailog;
import com.sytanix.hainan.Loading.TipDialog;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.ExamResultInfo;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.SaveQuestionInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.event.ExamResult;
import com.sytanix.hainan.question.AnswerItem;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.widget.NoScrollViewPager;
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
 * Acts as its own click listener for the header, the navigation buttons and the answer-card icon,
 * and also for the TipDialog's yes and no buttons, because the dialog is built with
 * setClickListener(this).
 */
public class PhoneExamContentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Becomes true when the countdown reaches zero, just before the automatic submission starts.
     */
    boolean forceSubmit = false;
    /**
     * True from the moment the answers are sent until the submission fails or a new exam is loaded.
     */
    boolean isSubmitted = false;
    /**
     * One entry per question, in the same order as anSwerInfoList, with 1-based title numbers. It
     * holds the selected flags (getQuestionSelect) and the typed text (getQuestionContent) that
     * uploadExamination sends.
     */
    public List<SaveQuestionInfo> questionInfos = new ArrayList<>();//保存题目
    /**
     * Replaced as a whole by loadViews with each freshly parsed list; pager position i shows
     * element i.
     */
    private List<AnSwerInfo> anSwerInfoList = new ArrayList<>();

    /**
     * One inflated page per question; its size is what the next button uses to detect the last
     * page.
     */
    List<View> viewItems = new ArrayList<>();
    PhoneExamContentAdapter pagerAdapter;
    //试卷
    private ExamListInfo examListInfo;
    /**
     * Rebuilt each time the answer card opens; LinkedHashMap keeps question types in the order
     * they first appear, so groups follow the exam order.
     */
    private Map<String, List<SaveQuestionInfo>> examMap = new LinkedHashMap<>();//所有题目,初始化是空
    /**
     * The same list instance is handed to the popup when it is built and is then refilled in place
     * on every open.
     */
    private List<ExamPop> examList = new ArrayList<>();//所有分类题目,初始化是空
    /**
     * 1-based title number of the page on screen, passed to the answer card so it can highlight
     * that question.
     */
    private int clickTitleNumber = 1;//点击第几个题目
    /**
     * 控件
     */

    private ExamPopWindow popWindow;

    /**
     * Paging and scrolling are both disabled, so pages change only through the previous and next
     * buttons and the answer card.
     */
    private NoScrollViewPager viewPager;//滚动至第几题

    private RelativeLayout backRat;
    //做题时下一题或者是提交答案
    private Button btn_exam_previous, btn_exam_next;
    private ImageView ivShowAnswer;//展示答案的答题卡

    //标题
    private TextView tv_title;
    //当前题号/总题数
    private TextView tv_exam_total;

    private TextView timeTv;
    //剩余分钟、秒
    private TextView minTv, secTv;
    /**
     * Total limit in seconds, taken as the TimeLimit minutes times 60; 0 means there is no limit
     * and no countdown.
     */
    private int time;
    private LinearLayout timeLimitLv;
    private LinearLayout bottom_layout;
    private LinearLayout llTime;

    /**
     * 启动参数
     */
    private int index;
    /**
     * 是否查看答案
     */
    private boolean isSeeAnswer = false;//是否是查看答案
    /**
     * 计时器
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Remaining minutes and seconds of the countdown; countTime renders them, and handlerTime
     * lowers them once per tick.
     */
    int minute = 0;
    int second = 0;
    /**
     * 试卷开始时间
     */
    long examStartTime;
    /**
     * 试卷提交时间
     */
    long examEndTime;
    /**
     * loading
     */
    private LoadingDailog loadingDailog;
    /**
     * TipDialog
     */
    private TipDialog tipDialog;
    /**
     * Set in onPause so that onResume restarts the timer only after a real pause, not on the first
     * resume after onCreate.
     */
    boolean isPause = false;
    /**
     * Set once the intent data has been read; onResume requires it before restarting the timer.
     */
    boolean isSuccess = false;
    /**
     * 弹出框
     */
    AlertDialog alertDialog;
    /**
     * 0:默认
     * 1.代表点击退出考试
     * 2.代表提交考试
     * 3.代表重新考试
     */
    int type = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_content);
        // The order matters: initDatas must fill examListInfo and time before initViews reads
        // them, and initViews must build loadingDailog before loadDatas shows it.
        initDatas();
        initViews();
        // A null detail id selects the exam request rather than the review request.
        loadDatas(examListInfo.getExamId() + "", null);//获取试卷数据
        initListener();//设置监听
    }

    /**
     * 获取传值
     */
    private void initDatas() {
        // The extra must be present, because getExamId and getTimeLimit are dereferenced right
        // away.
        examListInfo = (ExamListInfo) getIntent().getSerializableExtra("EXAM_INFO");
        index = getIntent().getIntExtra("index", 0);
        // TimeLimit must be an integer string, or parseInt throws. For example, "45" gives 2700
        // seconds.
        time = Integer.parseInt(examListInfo.getTimeLimit()) * 60;//考试总时间
        isSuccess = true;
    }

    private void initViews() {
        // Neither cancelable nor dismissable from outside, so the user must press yes or no. Both
        // land in this activity's onClick (tv_yes / tv_no).
        tipDialog = new TipDialog.Builder(this).setCancelable(false).setCancelOutside(false).setClickListener(this).create();
        loadingDailog = new LoadingDailog.Builder(this).setCancelOutside(true).setCancelable(false).setShowMessage(true).setMessage("获取试卷中...").create();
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
        // Swaps in the custom scroller before any adapter is set, so every later page change uses
        // it.
        initViewPagerScroll();
        btn_exam_previous = findViewById(R.id.btn_exam_previous);
        tv_exam_total = findViewById(R.id.tv_exam_totalcount);
        btn_exam_next = findViewById(R.id.btn_exam_next);
        ivShowAnswer = findViewById(R.id.ivShowAnswer);
        if (examListInfo.getExamTitle() != null && !examListInfo.getExamTitle().equals("")) {
            tv_title.setText(examListInfo.getExamTitle());
        } else {
            tv_title.setText("考试中心");
        }
        // A limit of 0 hides the countdown row entirely.
        if (time == 0) {//认为没有时间限制，那就隐藏显示剩余时间的布局
            timeLimitLv.setVisibility(View.GONE);
        } else {//认为有时间限制，那就显示剩余时间的布局
            timeLimitLv.setVisibility(View.VISIBLE);
        }
        if (time > 0) {//有时间限制
            minute = time;
            second = 0;
            // Splits seconds into minutes and leftover seconds; the two assignments above are
            // overwritten here. For example, 2700 gives 45:00, and 125 would give 2:05.
            minute = time / 60;
            second = time - minute * 60;
        }
        // Draws the starting value before the first tick arrives.
        countTime();

    }

    /**
     * Renders the countdown with two-digit zero padding: 5 becomes "05" and 12 stays "12"; values
     * of 100 or more print in full.
     */
    private void countTime() {
        if (minute >= 10) {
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
     * 加载数据loadDatas
     *
     * @param examId
     * @param userExamDetailId
     */
    private void loadDatas(String examId, String userExamDetailId) {
        loadingDailog.setMessage("获取试卷中...");
        loadingDailog.show();
        getExamContent(examId, userExamDetailId);//获取试卷内容
    }

    private void initListener() {
        backRat.setOnClickListener(this);
        btn_exam_previous.setOnClickListener(this);
        btn_exam_next.setOnClickListener(this);//下一题或者是提交考试
        ivShowAnswer.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
                viewPager.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                // Title numbers were set to position + 1 in loadViews, so this is the 1-based
                // number of the selected page.
                clickTitleNumber = anSwerInfoList.get(position).getTitleNumber();//得到当前选中的题号
                if (popWindow != null) {
                    popWindow.clickItemTitleNumber(clickTitleNumber);//给答题卡设置选中的题号
                }
                // For example, page index 2 of 10 displays "3/10".
                setTvExamTotalStely((position + 1) + "/" + anSwerInfoList.size(), tv_exam_total);
                //最后一题,切换按钮文字
                if ((position + 1) == anSwerInfoList.size() && !isSeeAnswer) {//考试模式且是最后一道题
                    btn_exam_next.setText("提交答案");
                    btn_exam_next.setTextColor(getResources().getColor(R.color.white));
                    btn_exam_next.setBackgroundResource(R.drawable.white_shape_radius);
                } else {//考试模式的其他题或者说是查看答案模式下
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
     * 设置TvExamTotala数据
     *
     * @param value
     */
    private void setTvExamTotalStely(String value, TextView textView) {
        SpannableString spannableString = new SpannableString(value);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);//斜体,粗体
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);//设置前面的一个占1.5倍
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ec4747"));
        spannableString.setSpan(styleSpan, 0, value.indexOf("/"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(relativeSizeSpan, 0, value.indexOf("/"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(foregroundColorSpan, 0, value.indexOf("/"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableString);//当前页码数/总页码数
    }

    /**
     * 初始化viewPager的滚动速度
     */
    private void initViewPagerScroll() {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        }
    }

    /**
     * 获取试卷内容
     *
     * @param examId
     * @param userExamDetailId
     */
    public void getExamContent(String examId, String userExamDetailId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        String url;

        if (userExamDetailId == null || userExamDetailId.isEmpty()) {//考试状态下
            url = "https://www.training-portal.example/api/mobile/GetExam?";
            params.put("Id", examId);
        } else {//查看答案
            url = "https://www.training-portal.example/api/mobile/GetKnowledgeExamReview?";
            params.put("ExamId", examId);
            params.put("UserExamDetailId", userExamDetailId);
        }
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(headers).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String retDetail = info.getRetDetail();
                // Parsing, building the views and dismissing the loader all continue inside
                // handleExamType.
                handleExamType(retDetail);//处理试卷的类型
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On a network failure the screen closes, with a message that depends on whether
                // answers or an exam were requested.
                loadingDailog.dismiss();
                ToastUtil.showToast(isSeeAnswer ? "获取答案失败" : "获取考试失败，请重试");//网络异常
                finish();
            }
        });
    }

    private void handleExamType(String retDetail) throws IOException, Exception {
        // This local type shadows the dialog-reason field of the same name; it only holds the
        // response status, where 1 means success.
        JSONObject jsonObject = new JSONObject(retDetail);
        int type = jsonObject.getInt("Type");//返回的类型：1-成功
        // getString throws if Message is missing, even on a successful response.
        String message = jsonObject.getString("Message");//返回的信息:类型不为1时的提示信息
        List<ThemeInfo> themeInfoList;
        // This local list shadows the field; it is filled here and then handed to loadViews, which
        // makes it the field.
        List<AnSwerInfo> anSwerInfoList = new ArrayList<>();
        if (type == 1) {//请求成功
            JSONObject data = jsonObject.getJSONObject("Data");
            // Replaces the intent's exam descriptor with the server's Data object. From here on
            // ExamId, ShowFlag, SeeResultFlag, TriesLimit and LattemptNumber come from the
            // response.
            examListInfo = JsonUitl.stringToObject(data.toString(), ExamListInfo.class);//数据解析成了试卷实体类
            JSONArray themeInfoListArray = data.getJSONArray("ThemeInfoList");//考试内容对应的数据：包括题目类型，题目选项等
            themeInfoList = new ArrayList<>();
            for (int i = 0; i < themeInfoListArray.length(); i++) {
                JSONObject themeObject = themeInfoListArray.getJSONObject(i);//得到其中的题目
                ThemeInfo themeInfo = new ThemeInfo(themeObject.getInt("ThemeId"),//题目的Id
                        themeObject.getString("ThemeTitle"),//题目的标题
                        themeObject.getString("ThemeType"),//题目的类型
                        themeObject.getDouble("ThemeScore"));//题目的分数
                JSONArray itemInfoListArray;
                // Review responses carry ReviewItemInfo plus the answer fields. opt* tolerates
                // missing fields, giving "" for strings and NaN for optDouble.
                if (isSeeAnswer) {//如果是查看试卷
                    itemInfoListArray = themeObject.getJSONArray("ReviewItemInfo");//得到题目的选项
                    themeInfo.setRightAnswer(themeObject.optString("RightAnswer"));//设置正确答案
                    themeInfo.setUserAnswer(themeObject.optString("UserAnswer"));//设置用户答案
                    themeInfo.setUserScore(themeObject.optDouble("UserScore"));
                    themeInfo.setAnswerParsing(themeObject.optString("AnswerParsing"));//设置答案解析,查看试卷时才会获得答案解析
                } else {//如果是做试卷
                    // Exam responses must carry ItemInfo; getJSONArray throws if it is absent.
                    itemInfoListArray = themeObject.getJSONArray("ItemInfo");//得到题目的选项内容
                }
                List<ItemInfo> itemInfoList = new ArrayList<>();
                for (int j = 0; j < itemInfoListArray.length(); j++) {
                    JSONObject itemObject = itemInfoListArray.getJSONObject(j);
                    ItemInfo itemInfo = new ItemInfo(itemObject.getString("ThemeItemFlag"), itemObject.getString("ThemeItemTitle"));
                    itemInfoList.add(itemInfo);
                }
                themeInfo.setItemInfoList(itemInfoList);
                themeInfoList.add(themeInfo);//所有的题目包括题目内容，题目答案，等信息
            }
            // A response with no questions is treated as a failure: a toast is shown and the
            // screen closes.
            if (themeInfoList != null &&
                    themeInfoList.size() > 0) {//最终获取得到试卷的内容
                // Flattens each ThemeInfo and its options into the AnSwerInfo and AnswerItem
                // objects the pager adapter renders.
                for (ThemeInfo themeInfo : themeInfoList) {
                    AnSwerInfo anSwerInfo = new AnSwerInfo();
                    anSwerInfo.setQuestionId(String.valueOf(themeInfo.getThemeId()));
                    anSwerInfo.setQuestionName(themeInfo.getThemeTitle());
                    anSwerInfo.setQuestionType(themeInfo.getThemeType());
                    anSwerInfo.setRightAnswer(themeInfo.getRightAnswer());
                    anSwerInfo.setUserAnswer(themeInfo.getUserAnswer());
                    anSwerInfo.setUserScore(themeInfo.getUserScore());
                    anSwerInfo.setThemeScore(themeInfo.getThemeScore());
                    anSwerInfo.setAnswerParsing(themeInfo.getAnswerParsing());
                    List<AnswerItem> answerItemList = new ArrayList<>();
                    for (ItemInfo itemInfo : themeInfo.getItemInfoList()) {
                        AnswerItem answerItem = new AnswerItem();
                        answerItem.setThemeItemFlag(itemInfo.getThemeItemFlag());
                        answerItem.setThemeItemTitle(itemInfo.getThemeItemTitle());
                        answerItemList.add(answerItem);
                    }
                    anSwerInfo.setAnswerItemList(answerItemList);
                    anSwerInfoList.add(anSwerInfo);
                }
                loadViews(anSwerInfoList);
            } else {//获取数据异常
                loadingDailog.dismiss();
                ToastUtil.showToast(isSeeAnswer ? "获取答案异常" : "考试异常，请联系管理员");
                finish();
            }
        } else {
            ToastUtil.showToast(message);
            loadingDailog.dismiss();
            finish();
        }
    }

    /**
     * 加载View
     *
     * @param anSwerInfoList
     */
    private void loadViews(List<AnSwerInfo> anSwerInfoList) {
        questionInfos.clear();
        // Clears the previous list object before the field is pointed at the new one. The new list
        // is a separate instance created in handleExamType, so it is not emptied.
        this.anSwerInfoList.clear();
        viewItems.clear();
        this.anSwerInfoList = anSwerInfoList;

        for (int i = 0; i < this.anSwerInfoList.size(); i++) {
            viewItems.add(getLayoutInflater().inflate(R.layout.viewpager_exam_item, null));
            SaveQuestionInfo saveQuestionInfo = new SaveQuestionInfo();
            saveQuestionInfo.setQuestionId(this.anSwerInfoList.get(i).questionId);
            saveQuestionInfo.setQuestionType(this.anSwerInfoList.get(i).QuestionType);
            // Title numbers are 1-based in both lists, so an answer-card number n maps to pager
            // index n - 1, as in onShowContent.
            saveQuestionInfo.setTitleNumber(i + 1);
            this.anSwerInfoList.get(i).setTitleNumber(i + 1);
            questionInfos.add(saveQuestionInfo);
        }
        // The adapter is told whether this is review mode and receives the exam's ShowFlag.
        pagerAdapter = new PhoneExamContentAdapter(PhoneExamContentActivity.this, viewItems, this.anSwerInfoList, isSeeAnswer, examListInfo.isShowFlag());//渲染view
        setTvExamTotalStely((1) + "/" + this.anSwerInfoList.size(), tv_exam_total);
        viewPager.setAdapter(pagerAdapter);
        // Setting the offscreen limit to the question count keeps every page alive, so no page is
        // destroyed when the user moves far from it.
        viewPager.setOffscreenPageLimit(this.anSwerInfoList.size());
        viewPager.getParent().requestDisallowInterceptTouchEvent(false);


        if (this.anSwerInfoList.size() > 0) {
            bottom_layout.setVisibility(View.VISIBLE);
            ivShowAnswer.setVisibility(View.VISIBLE);
        }
        //开始考试
        examStartTime = System.currentTimeMillis();
        isSubmitted = false;
        // The timer starts only in exam mode with a limit; the start runs through handlerStopTime
        // with what 1, which calls startTime.
        if (!isSeeAnswer && time > 0) {//说明不是查看答案请求状态，则开始计时
            Message msg = new Message();
            msg.what = 1;
            handlerStopTime.sendMessage(msg);
        }
        loadingDailog.dismiss();
    }

    /**
     * 显示Popwindow
     * 展开答题卡
     */
    public void showExamPopwindow() {
        examMap.clear();
        examList.clear();
        if (popWindow == null) {
            popWindow = new ExamPopWindow(PhoneExamContentActivity.this, examList, clickTitleNumber);
        }
        for (int i = 0; i < questionInfos.size(); i++) {
            // Copies the score and right flag from AnSwerInfo into SaveQuestionInfo so the card
            // can show them; index i refers to the same question in both lists.
            questionInfos.get(i).setUserScore(anSwerInfoList.get(i).getUserScore());
            questionInfos.get(i).setRight(anSwerInfoList.get(i).isRight());
            // The lookup key comes from questionInfos and the insert key from anSwerInfoList;
            // loadViews copied both from the same QuestionType, so they match.
            if (examMap.containsKey(questionInfos.get(i).getQuestionType())) {//类型存在
                examMap.get(questionInfos.get(i).getQuestionType()).add(questionInfos.get(i));
            } else {
                List<SaveQuestionInfo> saveQuestionInfoList = new ArrayList<>();
                saveQuestionInfoList.add(questionInfos.get(i));
                examMap.put(anSwerInfoList.get(i).getQuestionType(), saveQuestionInfoList);
            }
        }
        // Produces one ExamPop group per question type, in first-seen order.
        for (String key : examMap.keySet()) {
            ExamPop examPop = new ExamPop();
            examPop.setType(key);
            examPop.setList(examMap.get(key));
            examList.add(examPop);
        }
        popWindow.setExamList(examList, isSeeAnswer);
        popWindow.setShowContentClick(new ExamPopWindow.ShowContentClick() {
            @Override
            public void onShowContent(int position) {//在答题卡中点击题号：跳转到对应的题目
                popWindow.dismiss();
                // The card passes a 1-based title number, so subtracting one gives the pager
                // index.
                viewPager.setCurrentItem(position - 1);
            }

            @Override
            public void onSubmitQuest() {//在答题卡中点击交卷
                // Types "0", "1" and "2" count as answered when selected flags exist; every other
                // type counts as answered when its text content is non-empty. The first unanswered
                // question switches the prompt to the "not finished" wording.
                for (int i = 0; i < questionInfos.size(); i++) {
                    if (!(questionInfos.get(i).getQuestionType().equals("0")) && !(questionInfos.get(i).getQuestionType().equals("1")) &&
                            !(questionInfos.get(i).getQuestionType().equals("2"))) {
                        if (questionInfos.get(i).getQuestionContent().equals("")) {//如果是还有题没有做完，那么弹出验证框，是否提交试卷？
                            // Reason 2 makes the dialog's yes button submit the exam.
                            showExamDialog("交卷提醒", "试卷未做完，是否确认提交考试", 2);
                            return;
                        }
                    } else {
                        if (questionInfos.get(i).getQuestionSelect().equals("")) {
                            showExamDialog("交卷提醒", "试卷未做完，是否确认提交考试", 2);
                            return;
                        }
                    }
                }
                showExamDialog("交卷提醒", "是否确认提交考试", 2);
            }
        });
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_exam_content_copy, null);
        popWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 开始计时
     */
    private void startTime() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The tick only posts a message; handlerTime changes the counters, so all
                    // countdown state is updated on the thread that owns the handler.
                    if (time != 0) {
                        Message msg = new Message();
                        msg.what = 0;
                        handlerTime.sendMessage(msg);
                    }
                }
            };
        } else {
            timerTask.cancel();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (time != 0) {
                        Message msg = new Message();
                        msg.what = 0;
                        handlerTime.sendMessage(msg);
                    }
                }
            };
        }
        if (timer != null && timerTask != null) {
            // Runs the first tick immediately and then one every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * Removes one second per tick. For example, 1:00 becomes 0:59, and 0:01 becomes 0:00; the tick
     * after 0:00 cancels the timer and starts the automatic submission.
     */
    Handler handlerTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (minute == 0) {//没有分钟了
                if (second == 0) {//秒没了，考试时间结束
                    if (timer != null) {
                        timer.cancel();//取消执行定时器里面的任务
                        timer = null;
                    }
                    if (timerTask != null) {
                        // Only the reference is dropped here, because timer.cancel above already
                        // stops all of its tasks.
                        timerTask = null;
                    }
                    forceSubmit = true;
                    showExamTimeEnd();
                } else {
                    second = second - 1;
                }
                countTime();
            } else {
                // Borrows a minute when the seconds are at zero, so 3:00 becomes 2:59.
                if (second == 0) {//分钟减1,秒数置为59
                    second = 59;
                    minute = minute - 1;
                } else {
                    second = second - 1;
                }
                countTime();
            }
        }
    };

    /**
     * 定时器结束
     */
    private void stopTime() {
        if (timer != null) {
            timer.cancel();//取消执行定时器里面的任务
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();//取消执行定时器里面的任务
            timerTask = null;
        }
    }

    /**
     * 按返回键触发的方法
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In exam mode the back key asks for confirmation with reason 1 instead of leaving; in
        // review mode it behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isSeeAnswer) {
            showExamDialog("退出提示", "是否放弃考试？", 1);
            return true;//return true;拦截事件传递,从而屏蔽back键。
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showExamDialog(String strTitle, String strContent, int type) {
        // Records the reason before showing the dialog, so the tv_yes case in onClick knows which
        // action the confirmation belongs to.
        this.type = type;
        tipDialog.setStrTitle(strTitle);
        tipDialog.setStrContent(strContent);
        tipDialog.show();
    }

    /**
     * 考试时间结束，提示弹框
     */
    public void showExamTimeEnd() {
        showToast("考试时间结束！将自动提交考试成绩");
        // Posting with no delay queues the submission behind the current timer message instead of
        // running it inside handleMessage.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadExamination(questionInfos);
                } catch (JSONException e) {//在到达考试时间结束后运行uploadExamination（）方法
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    /**
     * 上传考试
     *
     * @param questInfos
     */
    public void uploadExamination(List<SaveQuestionInfo> questInfos) throws JSONException {
        // Closes the answer card first so it does not stay over the loading and result dialogs.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        Message msg = new Message();
        msg.what = 0;
        // Stopping goes through handlerStopTime, so the timer is cancelled when that message is
        // handled.
        handlerStopTime.sendMessage(msg);//停止定时器
        isSubmitted = true;
        loadingDailog.setMessage("正在提交答案...");
        loadingDailog.show();
        JSONObject answerObject = new JSONObject();
        answerObject.put("ExamId", examListInfo.getExamId() + "");
        JSONArray array = new JSONArray();
        for (int i = 0; i < questInfos.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            SaveQuestionInfo info = questInfos.get(i);
            jsonObject.put("QuestionId", info.getQuestionId());
            // Sorting the selected flags makes the answer independent of click order: "CA" is sent
            // as "AC".
            char temp[] = info.getQuestionSelect().toCharArray();
            Arrays.sort(temp);
            String tempStr = new String(temp);
            jsonObject.put("Answer", tempStr);
            jsonObject.put("Content", info.getQuestionContent());
            array.put(i, jsonObject);
        }
        answerObject.put("Data", array);
        examEndTime = System.currentTimeMillis();//试卷提交时间
        // Whole seconds since loadViews, truncated; for example, 95,400 ms gives 95.
        int value = (int) ((examEndTime - examStartTime) / 1000);
        Log.d("TAG", "uploadExamination: " + value);
        answerObject.put("FinishTime", value + "");
        submitAnswer(answerObject);
    }

    /**
     * 上传请求到服务器
     *
     * @param answerObject
     */
    public void submitAnswer(JSONObject answerObject) {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/UpdateUserExam?").addHeads(headers).addParamJson(answerObject.toString()).setRequestType(HttpInfo.POST).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                loadingDailog.dismiss();
                HttpResult baseBean = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                if (baseBean.getType() == 1) {//1-成功
                    JSONObject jsonObject = new JSONObject(info.getRetDetail());
                    JSONObject dataObject = jsonObject.getJSONObject("Data");
                    ExamResultInfo tempInfo = JsonUitl.stringToObject(dataObject.toString(), ExamResultInfo.class);//获得数据进行试卷UI设计
                    showExamResult(tempInfo);
                } else {
                    showToast(baseBean.getMessage());
                    finish();
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                loadingDailog.dismiss();
                showToast(info.getRetDetail());
                isSubmitted = false;
                if (!isSeeAnswer && !isPause && time > 0 && (minute > 0 || second > 0)) {
                    Message msg = new Message();
                    msg.what = 1;
                    handlerStopTime.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Routes every timer start (what 1) and stop (what 0) through one message queue; other values
     * are ignored.
     */
    private Handler handlerStopTime = new Handler() {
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

    @Override
    protected void onResume() {
        // Restarts the countdown only in exam mode, after a pause, and when a limit exists; the
        // counters continue from where they stopped.
        if (!isSeeAnswer && isPause && isSuccess) {
            if (time > 0 && !isSubmitted) {
                Message msg = new Message();
                msg.what = 1;
                handlerStopTime.sendMessage(msg);
            }
            isPause = false;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pausing in exam mode stops the countdown, so time spent in the background is not counted
        // down.
        if (!isSeeAnswer) {
            isPause = true;
            Message msg = new Message();
            msg.what = 0;
            handlerStopTime.sendMessage(msg);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismisses any dialog or popup still showing, so none of their windows outlives the
        // activity.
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backRat: {
                if (!isSeeAnswer) {
                    showExamDialog("退出提示", "是否放弃考试？", 1);
                } else {
                    finish();
                }
            }
            break;
            case R.id.btn_exam_previous: {//切换上一题
                if (viewPager.getCurrentItem() == 0) {//说明当前页面是第一页
                    ToastUtils.showToast("已经是第一题");
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
            break;
            case R.id.btn_exam_next: {//切换下一题
                // The last page is detected by comparing the current index with the number of page
                // views.
                if ((viewPager.getCurrentItem() + 1) == viewItems.size()) {//当前页数是最后一页的逻辑
                    if (isSeeAnswer) {//在查看试卷里面：点击下一题
                        ToastUtils.showToast("已经是最后一题");
                    } else {//在做试卷：点击下一题相当于提交试卷
                        // Uses the same completeness rule as the answer card's submit button, and
                        // passes reason 2 either way.
                        for (int i = 0; i < questionInfos.size(); i++) {
                            if (!(questionInfos.get(i).getQuestionType().equals("0")) && !(questionInfos.get(i).getQuestionType().equals("1")) &&
                                    !(questionInfos.get(i).getQuestionType().equals("2"))) {
                                if (questionInfos.get(i).getQuestionContent().equals("")) {//如果是还有题没有做完，那么弹出验证框，是否提交试卷？
                                    showExamDialog("交卷提醒", "试卷未做完，是否确认提交考试", 2);
                                    return;
                                }
                            } else {
                                if (questionInfos.get(i).getQuestionSelect().equals("")) {
                                    showExamDialog("交卷提醒", "试卷未做完，是否确认提交考试", 2);
                                    return;
                                }
                            }
                        }
                        showExamDialog("交卷提醒", "是否确认提交考试", 2);
                    }
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }


            }
            break;
            case R.id.ivShowAnswer://点击了答题卡
                showExamPopwindow();
                break;
            // tv_no and tv_yes are the TipDialog's buttons, delivered here because the dialog uses
            // this listener.
            case R.id.tv_no:
                tipDialog.dismiss();
                break;
            case R.id.tv_yes:
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                tipDialog.dismiss();
                // Reason 2 submits the current answers.
                if (type == 2) {
                    try {
                        uploadExamination(questionInfos);//提交试卷结果
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (type == 3) {
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    time = Integer.parseInt(examListInfo.getTimeLimit()) * 60;
                    minute = 0;
                    second = 0;
                    if (time > 0) {//有时间限制
                        minute = time;
                        second = 0;
                        minute = time / 60;
                        second = time - minute * 60;
                        countTime();
                    }
                    loadDatas(examListInfo.getExamId() + "", null);//重新进行考试
                } else {
                    finish();
                }
                break;
        }
    }


    /**
     * 成绩模块弹窗
     */
    public void showExamResult(final ExamResultInfo resultInfo) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this, R.style.MyTipDialogStyle).create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
        }
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_exam_result);
        TextView tvMySource = window.findViewById(R.id.tvMySource);//我的得分
        TextView tvMyState = window.findViewById(R.id.tvMyState);//我的结果
        TextView useTimeTv = window.findViewById(R.id.useTimeTv);//答题时间
        TextView tvExamNumber = window.findViewById(R.id.tvExamNumber);//试卷总数
        TextView tvExamYesNumber = window.findViewById(R.id.tvExamYesNumber);//答对次数
        TextView tvExamNoNumber = window.findViewById(R.id.tvExamNoNumber);//答错次数

        Button btnLeft = window.findViewById(R.id.btnLeft);
        Button btnRight = window.findViewById(R.id.btnRight);
        Button btnAnswer = window.findViewById(R.id.btnAnswer);

        // The score is truncated to an int, so 87.5 shows as 87.
        tvMySource.setText("" + (int) resultInfo.getScore());
        tvExamNumber.setText(resultInfo.getTotalCount() + "");
        tvExamYesNumber.setText(resultInfo.getRightCount() + "");
        // Wrong answers are derived as total minus right, so unanswered questions count as wrong.
        tvExamNoNumber.setText((resultInfo.getTotalCount() - resultInfo.getRightCount()) + "");
        if (resultInfo.isPassFlag()) {
            tvMyState.setText("考试通过");
        } else {
            tvMyState.setText("考试未通过");
        }

        // Reads the elapsed milliseconds as a GMT date; the last two characters of the mm:ss text
        // give the seconds. For example, 95 s gives "1m35s" and 42 s gives "42s".
        Date date = new Date(examEndTime - examStartTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");   //答题用时按0时区计算
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTime(date);
        int hours = calendar.get(Calendar.HOUR);   //用时的小时数
        int minutes = calendar.get(Calendar.MINUTE);  //用时的分钟数
        String format = simpleDateFormat.format(date).toString();
        String seconds = format.substring(format.length() - 2, format.length());  //用时的秒数
        int totalMinutes = hours * 60 + minutes;
        if (totalMinutes == 0) {
            useTimeTv.setText(Integer.parseInt(seconds) + "s");
        } else {
            useTimeTv.setText(totalMinutes + "m" + Integer.parseInt(seconds) + "s");
        }

        // The review button is shown only when the exam's SeeResultFlag allows it.
        btnAnswer.setVisibility(examListInfo.isSeeResultFlag() ? View.VISIBLE : View.GONE);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the result over EventBus, together with the list index received in the
                // intent, then closes the screen.
                EventBus.getDefault().post(new ExamResult(index, examListInfo.getExamId(), resultInfo.isPassFlag(), resultInfo.getScore(), examListInfo.getLattemptNumber()));
                finish();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //剩余
                int num = (int) (Double.parseDouble(examListInfo.getTriesLimit()) - Double.parseDouble(examListInfo.getLattemptNumber()));
                if (num != 0) {
                    showExamDialog("考试提醒", "当前考试剩余" + (num - 1) + "次考试机会，是否继续考试？", 3);
                } else {
                    ToastUtil.showToast("考试次数已用完");
                }
            }
        });
        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reopens this same activity with CLEAR_TOP and SINGLE_TOP; because it is already
                // on top, the existing instance receives onNewIntent instead of a new one being
                // created.
                Intent intent = new Intent(PhoneExamContentActivity.this, PhoneExamContentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  //设置标记， activity已经存在于任务栈中，就不需要新建了   说白了，如果已经新建了就直接使用
                intent.putExtra("examDetailId", resultInfo.getDetailId());
                intent.putExtra("examId", examListInfo.getExamId());
                startActivity(intent);
                alertDialog.dismiss();
            }
        });
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //得到传回来的数值。
        int examDetailId = intent.getIntExtra("examDetailId", -1);
        int examId = intent.getIntExtra("examId", -1);

        if (examId > 0 && examDetailId > 0) {
            // isSeeAnswer must be set before loadDatas, so that handleExamType reads the review
            // fields and loadViews does not start the timer.
            isSeeAnswer = true;
            llTime.setVisibility(View.GONE);
            loadDatas(examId + "", examDetailId + "");
            viewPager.setCurrentItem(0);
        }

    }


}
