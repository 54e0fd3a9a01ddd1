/*
 * Shows one questionnaire, chosen by the ExamListInfo passed in the intent under "EXAM_INFO", one
 * question per page. It fetches the questions, turns them into pages and sends the answers back.
 * onCreate runs initDatas, initViews, loadDatas and initListener in that order. The async fetch
 * goes through handleExamType into loadViews, which builds three lists with the same indexes:
 * views, AnSwerInfo and SaveQuestionInfo. questionInfos is the shared answer state: the side panel
 * groups it and submission reads it. The reused confirmation dialog reports back through onClick,
 * and the type field decides whether "yes" means leave or submit.
 */
package exam;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.Loading.LoadingDailog;
import com.sytanix.hainan.Loading.PadTipDialog;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.SaveQuestionInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.question.AnswerItem;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.ScreenUtil;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;
import com.sytanix.hainan.widget.ViewPagerScroller;

import exam.bean.AnSwerInfo;
import exam.bean.ExamPop;
import exam.bean.ItemInfo;
import exam.bean.ThemeInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问卷内容 界面
 */
public class PadLearningSurveyDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One confirmation dialog serves both exit and submit. Its yes/no buttons call back into this
     * activity's onClick as R.id.tv_yes and R.id.tv_no.
     */
    private PadTipDialog tipDialog;
    /**
     * The question-index panel. It stays null until showExamPopwindow first runs and is reused
     * after that, which is why every other use checks for null.
     */
    private PadExamPopWindow popWindow;
    /**
     * Shared by the question fetch and by submission. Its message is set again before each show.
     */
    private LoadingDailog loadingDailog;

    private RelativeLayout backRat;
    private LinearLayout bottom_layout, ll_time;
    private TextView tv_title;
    private com.sytanix.hainan.widget.NoScrollViewPager viewPager;
    PadLearningSurveyDetailAdapter pagerAdapter;
    /**
     * One entry per page, at the same index as anSwerInfoList and viewItems. Each entry holds the
     * question id, type and 1-based title number, plus the selection and content that validation
     * and upload read.
     */
    public List<SaveQuestionInfo> questionInfos = new ArrayList<>();
    private List<AnSwerInfo> anSwerInfoList = new ArrayList<>();
    /**
     * Inflated page views. onClick compares its size with the current page to detect the last
     * question.
     */
    List<View> viewItems = new ArrayList<>();
    /**
     * A LinkedHashMap, so the panel lists question types in the order they first appear among the
     * questions.
     */
    private Map<String, List<SaveQuestionInfo>> examMap = new LinkedHashMap<>();
    private Button btn_exam_next;
    private Button btn_exam_previous;
    private ImageView ivShowAnswer;
    private List<ExamPop> examList = new ArrayList<>();
    private ExamListInfo examListInfo;
    /**
     * 1-based title number of the current page, kept in sync with the panel highlight.
     */
    private int clickTitleNumber = 1;
    private TextView tv_exam_total;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_content_copy);
        // initDatas must run first: initViews reads the exam title and loadDatas reads the exam id
        // from examListInfo.
        initDatas();
        initViews();
        loadDatas();
        initListener();

    }

    private void initDatas() {
        // The caller must put an ExamListInfo under "EXAM_INFO". Both initViews and loadDatas
        // dereference it without checking for null.
        examListInfo = (ExamListInfo) getIntent().getSerializableExtra("EXAM_INFO");
    }

    private void initViews() {
        // Neither cancelable nor closed by an outside touch, so only the tv_yes/tv_no buttons
        // routed through onClick dismiss it.
        tipDialog = new PadTipDialog.Builder(this)
                .setCancelable(false)
                .setCancelOutside(false)
                .setClickListener(PadLearningSurveyDetailActivity.this)
                .create();
        loadingDailog = new LoadingDailog.Builder(this)
                .setCancelOutside(true)
                .setCancelable(false)
                .setShowMessage(true)
                .setMessage("获取问卷中...")
                .create();
        backRat = findViewById(R.id.backRat);
        bottom_layout = findViewById(R.id.bottom_layout);
        tv_title = findViewById(R.id.tv_title);
        ll_time = findViewById(R.id.ll_time);
        ll_time.setVisibility(View.GONE);

        viewPager = findViewById(R.id.vp_eaxm_contain);
        // Swiping is off, so pages change only through the previous/next buttons and the panel.
        viewPager.setPagerEnabled(false);//设置是否可以滑动，默认为可以滑动
        viewPager.setScrollEnabled(false);//设置是否可以滑动，默认为可以滑动
        // Installs a custom scroller into the pager before any paging happens.
        initViewPagerScroll();

        btn_exam_previous = findViewById(R.id.btn_exam_previous);
        tv_exam_total = findViewById(R.id.tv_exam_totalcount);
        btn_exam_next = findViewById(R.id.btn_exam_next);
        ivShowAnswer = findViewById(R.id.ivShowAnswer);
        RelativeLayout.LayoutParams ivShowAnswerParams = (RelativeLayout.LayoutParams) ivShowAnswer.getLayoutParams();
        // Right margin 15dp, bottom margin 30% of the screen height; on a 2000px-tall screen that
        // is 600px. onConfigurationChanged repeats this because the height changes on rotation.
        ivShowAnswerParams.setMargins(0, 0, DpPxUtil.dip2px(mContext, 15), (int) (ScreenUtil.getScreenHeight(mContext) * 0.3));
        ivShowAnswer.setLayoutParams(ivShowAnswerParams);

        // Null or empty titles fall back to the default heading.
        if (null != examListInfo.getExamTitle() && !examListInfo.getExamTitle().equals("")) {
            tv_title.setText(examListInfo.getExamTitle());
        } else {
            tv_title.setText("调查问卷");
        }
    }

    private void loadDatas() {
        loadingDailog.setMessage("获取问卷中...");
        loadingDailog.show();
        // Concatenating with "" turns the exam id into the string the request parameter needs.
        getExamContent(examListInfo.getExamId() + "");
    }

    private void initListener() {
        backRat.setOnClickListener(this);
        btn_exam_previous.setOnClickListener(this);
        btn_exam_next.setOnClickListener(this);
        ivShowAnswer.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Resizes the pager to the measured height of the child plus 60px while scrolling.
                // The child is measured with an unspecified height so it reports its full content
                // height and is not clipped to the pager.
                View childAt = viewPager.getChildAt(position);
                int widthMeasureSpec = MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(mContext), MeasureSpec.EXACTLY);
                //喊它去测量子View的宽高
                childAt.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                android.view.ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
                layoutParams.height = childAt.getMeasuredHeight() + 60;//子View的高度加上间隙
                viewPager.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                // Page positions are 0-based and title numbers are 1-based, as set in loadViews.
                // Position 2 therefore selects title number 3, which is passed to the panel.
                clickTitleNumber = anSwerInfoList.get(position).getTitleNumber();
                if (popWindow != null) {
                    popWindow.clickItemTitleNumber(clickTitleNumber);
                }
                setTvExamTotalStely((position + 1) + "/" + anSwerInfoList.size(), tv_exam_total);
                // On the last page the next button turns into the submit button. With 5 questions,
                // position 4 gives "5/5" and the submit style; any other position restores the
                // next style.
                if ((position + 1) == (anSwerInfoList.size())) {
                    btn_exam_next.setText("提交问卷");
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
     * Styles only the text before "/", so in "3/10" just "3" is bold italic, 1.5 times the size
     * and red. Both callers build the string with a "/", which keeps indexOf from returning -1.
     */
    private void setTvExamTotalStely(String examTotalStr, TextView tv_exam_total) {
        SpannableString numSpan = new SpannableString(examTotalStr);
        // 设置粗斜体显示
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD_ITALIC);
        // 字体大小,是默认字体的1.5倍
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(1.5f);
        //设置前景色为红色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ec4747"));
        numSpan.setSpan(styleSpan, 0, examTotalStr.indexOf("/"), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        numSpan.setSpan(relativeSizeSpan, 0, examTotalStr.indexOf("/"), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        numSpan.setSpan(colorSpan, 0, examTotalStr.indexOf("/"), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

        tv_exam_total.setText(numSpan);
    }

    private void initViewPagerScroll() {
        try {
            // Uses reflection to swap ViewPager's private mScroller for a ViewPagerScroller. If
            // the field is missing or cannot be set, the exceptions are swallowed and the default
            // scroller stays.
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
     * 获取问卷题目
     *
     * @param talkTestId
     */
    public void getExamContent(String talkTestId) {

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("Id", talkTestId);

        HttpInfo httpInfo = HttpInfo.Builder().setUrl("https://www.survey-host.example/api/mobile/GetQuestionNaireQuestions?")
                .addHeads(heads)
                .addParams(params)
                .build();
        // Posts the questionnaire id asynchronously and passes the raw body to handleExamType. On
        // failure the screen closes, because it has nothing to show without questions.
        OkHttpUtil.Builder().build(PadLearningSurveyDetailActivity.this).doPostAsync(httpInfo, new com.minovio.callback.Callback() {


            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String retDatail = info.getRetDetail();

                handleExamType(retDatail);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                loadingDailog.dismiss();
                ToastUtil.showToast("获取问卷失败，请重试");
                finish();
            }
        });
    }

    /**
     * 处理数据
     *
     * @param retDetail
     */
    private void handleExamType(String retDetail) throws IOException, Exception {
        // Expects Type, Message and, on success, Data.ThemeInfoList. A missing key makes the
        // org.json getters throw JSONException out of onSuccess.
        JSONObject json = new JSONObject(retDetail);
        int type = json.getInt("Type");
        String Message = json.getString("Message");

        // Only Type 1 is success. Any other value shows the server's Message and closes the
        // screen.
        if (type == 1) {

            JSONObject jsonObj = json.getJSONObject("Data");
            JSONArray jsonArray = jsonObj.getJSONArray("ThemeInfoList");
            //接受服务器返回的json信息
            List<ThemeInfo> infos = new ArrayList<>();
            List<AnSwerInfo> serverInfos = new ArrayList<>();
            // Each theme becomes a ThemeInfo carrying its ItemInfo options, in the server's order.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);

                ThemeInfo info = new ThemeInfo(obj.getInt("ThemeId"), obj.getString("ThemeTitle"), obj.getString("ThemeType"),
                        obj.getDouble("ThemeScore"), obj.getBoolean("TextFlag"));

                JSONArray items = obj.getJSONArray("ItemInfo");
                List<ItemInfo> itemInfos = new ArrayList<>();
                for (int j = 0; j < items.length(); j++) {
                    JSONObject itemObject = items.getJSONObject(j);
                    ItemInfo itemInfo = new ItemInfo(itemObject.getString("ThemeItemFlag"), itemObject.getString("ThemeItemTitle"));
                    itemInfos.add(itemInfo);
                }
                info.setItemInfoList(itemInfos);
                infos.add(info);

            }
            // An empty ThemeInfoList ends the screen with an error toast instead of showing an
            // empty pager.
            if (infos != null && infos.size() > 0) {
                //将服务器返回的数据转成本地对象
                for (ThemeInfo themeInfo : infos) {
                    AnSwerInfo anSwerInfo = new AnSwerInfo();
                    anSwerInfo.setQuestionId(themeInfo.getThemeId() + "");
                    anSwerInfo.setQuestionName(themeInfo.getThemeTitle());
                    anSwerInfo.setQuestionType(themeInfo.getThemeType());
                    anSwerInfo.setTextFlag(themeInfo.isTextFlag());
                    List<AnswerItem> list = new ArrayList<>();
                    for (ItemInfo itemInfo : themeInfo.getItemInfoList()) {
                        AnswerItem item = new AnswerItem();
                        item.setThemeItemFlag(itemInfo.getThemeItemFlag());
                        item.setThemeItemTitle(itemInfo.getThemeItemTitle());
                        list.add(item);
                    }
                    anSwerInfo.setAnswerItemList(list);
                    serverInfos.add(anSwerInfo);
                }
                loadViews(serverInfos);
            } else {
                loadingDailog.dismiss();
                ToastUtil.showToast("问卷异常，请联系管理员");
                finish();
            }
        } else {
            ToastUtil.showToast(Message);
            loadingDailog.dismiss();
            finish();
        }
    }

    private void loadViews(List<AnSwerInfo> ansInofos) {
        // Clears the old lists first, then points anSwerInfoList at the new list, so calling this
        // twice replaces the content rather than adding to it.
        questionInfos.clear();
        anSwerInfoList.clear();
        viewItems.clear();
        anSwerInfoList = ansInofos;
        for (int i = 0; i < anSwerInfoList.size(); i++) {
            View examContent = getLayoutInflater().inflate(R.layout.viewpager_exam_item, null);
            viewItems.add(examContent);
            SaveQuestionInfo info = new SaveQuestionInfo();
            info.setQuestionId(anSwerInfoList.get(i).questionId);
            info.setQuestionType(anSwerInfoList.get(i).QuestionType);
            // The same 1-based number goes to both parallel entries, so the panel's number n
            // always maps to pager position n - 1.
            info.setTitleNumber(i + 1);
            anSwerInfoList.get(i).setTitleNumber(i + 1);
            questionInfos.add(info);
        }
        // The adapter receives the same viewItems and anSwerInfoList instances that this activity
        // keeps.
        pagerAdapter = new PadLearningSurveyDetailAdapter(PadLearningSurveyDetailActivity.this, viewItems, anSwerInfoList);
        //设置viewpager总页数
        setTvExamTotalStely("1/" + anSwerInfoList.size(), tv_exam_total);
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the question count keeps every page attached, so the pager does not
        // destroy a page's views when the user moves away from it.
        viewPager.setOffscreenPageLimit(anSwerInfoList.size());
        viewPager.getParent().requestDisallowInterceptTouchEvent(false);
        // The bottom bar and the panel button only appear when at least one question exists.
        if (anSwerInfoList.size() > 0) {
            bottom_layout.setVisibility(View.VISIBLE);
            ivShowAnswer.setVisibility(View.VISIBLE);
        }
        //按第一页内容的高度设置ViewPager高度
        if (viewPager.getChildCount() > 0) {
            View childAt = viewPager.getChildAt(0);
            int widthMeasureSpec = MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenWidth(mContext), MeasureSpec.EXACTLY);
            childAt.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            android.view.ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = childAt.getMeasuredHeight() + 60;
            viewPager.setLayoutParams(layoutParams);
        }
        // Dismissed only after the pages are ready. The failure branches dismiss it on their own.
        loadingDailog.dismiss();
    }

    /**
     * 显示问卷设题栏
     */
    public void showExamPopwindow() {
        // Regroups from scratch on every open, so the panel reflects the current answers.
        examMap.clear();
        examList.clear();
        if (popWindow == null) {
            popWindow = new PadExamPopWindow(PadLearningSurveyDetailActivity.this, examList, clickTitleNumber);
        }
        for (int i = 0; i < questionInfos.size(); i++) {
            // Groups questions by type. Types "0","0","3" give the groups "0":[1,2] and "3":[3].
            // The key comes from anSwerInfoList on insert, which holds the same type value because
            // loadViews copied it at the same index.
            if (examMap.containsKey(questionInfos.get(i).getQuestionType())) {
                examMap.get(questionInfos.get(i).getQuestionType()).add(questionInfos.get(i));
            } else {
                List<SaveQuestionInfo> list = new ArrayList<>();
                list.add(questionInfos.get(i));
                examMap.put(anSwerInfoList.get(i).getQuestionType(), list);
            }
        }
        for (String key : examMap.keySet()) {
            ExamPop examPop = new ExamPop();
            examPop.setType(key);
            examPop.setList(examMap.get(key));
            examList.add(examPop);
        }
        popWindow.setExamList(examList, false);
        popWindow.setShowContentClick(new PadExamPopWindow.ShowContentClick() {
            @Override
            public void onShowContent(int number) {
                // The panel reports 1-based numbers, and the pager uses 0-based positions.
                viewPager.setCurrentItem(number - 1);
            }

            @Override
            public void onSubmitQuest() {
                // Types "0", "1" and "2" count as answered when a selection exists; all other
                // types need text content. The first unanswered question triggers the "incomplete"
                // prompt. Both prompts use type 2, so confirming submits either way.
                for (int i = 0; i < questionInfos.size(); i++) {
                    if (questionInfos.get(i).getQuestionType().equals("0") || questionInfos.get(i).getQuestionType().equals("1") || questionInfos.get(i).getQuestionType().equals("2")) {
                        if (questionInfos.get(i).getQuestionSelect().equals("")) {
                            showExamDialog("交卷提醒", "问卷未做完，是否确认提交问卷", 2);
                            return;
                        }
                    } else {
                        if (questionInfos.get(i).getQuestionContent().equals("")) {
                            showExamDialog("交卷提醒", "问卷未做完，是否确认提交问卷", 2);
                            return;
                        }
                    }
                }
                showExamDialog("交卷提醒", "是否确认提交问卷", 2);
            }
        });
        View rootView = LayoutInflater.from(PadLearningSurveyDetailActivity.this).inflate(R.layout.activity_exam_content_copy, null);
        // Shows the panel at the bottom-right of the window, then adjusts its size.
        popWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
        popWindow.changSiza();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-sizes an open panel and recomputes the floating button's margins for the new screen
        // height.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.changSiza();
        }

        RelativeLayout.LayoutParams ivShowAnswerParams = (RelativeLayout.LayoutParams) ivShowAnswer.getLayoutParams();
        ivShowAnswerParams.setMargins(0, 0, DpPxUtil.dip2px(mContext, 15), (int) (ScreenUtil.getScreenHeight(mContext) * 0.3));
        ivShowAnswer.setLayoutParams(ivShowAnswerParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and asks for exit confirmation (type 1) instead of closing at
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExamDialog("退出提示", "是否放弃问卷？", 1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Which action tv_yes confirms: 1 leaves the screen and 2 uploads the answers. It is set on
     * every showExamDialog call.
     */
    int type = 0;

    public void showExamDialog(String title, String content, int type) {
        this.type = type;
        tipDialog.setStrTitle(title);
        tipDialog.setStrContent(content);
        tipDialog.show();
    }

    /**
     * Builds {"ExamId", "Data":[{"QuestionId", "Content"?, "Answer"}]} from the given list and
     * hands it to submitAnswer. The panel is closed first so it does not stay over the loading
     * dialog.
     */
    public void uploadExamination(List<SaveQuestionInfo> list) throws JSONException {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        loadingDailog.setMessage("正在提交问卷...");
        loadingDailog.show();
        //提交答案
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ExamId", examListInfo.getExamId() + "");
        JSONArray ja = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject arrayObj = new JSONObject();
            SaveQuestionInfo info = list.get(i);
            arrayObj.put("QuestionId", info.getQuestionId());
            // Content is sent only when it is non-empty, so choice questions without text leave
            // the key out.
            if (!TextUtils.isEmpty(info.getQuestionContent())) {
                arrayObj.put("Content", info.getQuestionContent());
            }
            //str.toCharArray()，将字符串转换为字符数组。
            //Arrays.sort();，排序。
            //new String()，重新转换为字符。
            char[] arr = info.getQuestionSelect().toCharArray();
            Arrays.sort(arr);
            arrayObj.put("Answer", new String(arr));
            ja.put(i, arrayObj);
        }
        jsonObject.put("Data", ja);
        submitAnswer(jsonObject);
    }

    /**
     * 提交问卷
     *
     * @param jsonObject
     */
    public void submitAnswer(JSONObject jsonObject) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        HttpInfo httpInfo = HttpInfo.Builder().setUrl("https://www.survey-host.example/api/mobile/InsertQuestionNaireResults?")
                .addHeads(heads)
                .addParamJson(jsonObject.toString())
                .setRequestType(HttpInfo.POST)
                .build();
        OkHttpUtil.getDefault(PadLearningSurveyDetailActivity.this).doAsync(httpInfo, new com.minovio.callback.Callback() {

            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                loadingDailog.dismiss();
                // On Type 1 the screen shows a success toast and closes. Otherwise the server
                // message is shown and the screen stays open, so the user can submit again.
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                if (result.getType() == 1) {
                    ToastUtils.showShortToast("提交成功");
                    finish();
                } else {
                    showToast(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failed request shows the raw detail and keeps the answers on screen.
                loadingDailog.dismiss();
                showToast(info.getRetDetail());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any dialog or panel still attached to this activity's window as it is destroyed.
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        if (null != tipDialog && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        if (null != loadingDailog && loadingDailog.isShowing()) {
            loadingDailog.dismiss();
        }
    }


    @Override
    public void onClick(View v) {
        // Handles both the activity's own views and the tip dialog's tv_yes/tv_no buttons, which
        // were registered through setClickListener.
        switch (v.getId()) {
            case R.id.backRat:
                showExamDialog("退出提示", "是否放弃问卷？", 1);
                break;
            case R.id.btn_exam_previous:
                // On the first page, a toast appears instead of paging back.
                if (viewPager.getCurrentItem() == 0) {
                    book.utils.ToastUtils.showToast("已经是第一题");
                    return;
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                break;
            case R.id.btn_exam_next:
                // On the last page, next runs the same completeness check as the panel's submit
                // and asks for confirmation instead of paging.
                if ((viewPager.getCurrentItem() + 1) == viewItems.size()) {
                    for (int i = 0; i < questionInfos.size(); i++) {
                        if (questionInfos.get(i).getQuestionType().equals("0") || questionInfos.get(i).getQuestionType().equals("1") || questionInfos.get(i).getQuestionType().equals("2")) {
                            if (questionInfos.get(i).getQuestionSelect().equals("")) {
                                showExamDialog("交卷提醒", "问卷未做完，是否确认提交问卷", 2);
                                return;
                            }
                        } else {
                            if (questionInfos.get(i).getQuestionContent().equals("")) {
                                showExamDialog("交卷提醒", "问卷未做完，是否确认提交问卷", 2);
                                return;
                            }
                        }
                    }
                    showExamDialog("交卷提醒", "是否确认提交问卷", 2);
                    return;
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                break;
            case R.id.tv_yes:
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                tipDialog.dismiss();
                // Type 2 uploads questionInfos after closing the panel and dialog, and any other
                // type closes the screen. A JSONException from building the payload is only
                // printed.
                if (type == 2) {
                    try {
                        uploadExamination(questionInfos);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
                break;
            case R.id.tv_no:
                tipDialog.dismiss();
                break;
            case R.id.ivShowAnswer:
                showExamPopwindow();
                break;
        }
    }
}
