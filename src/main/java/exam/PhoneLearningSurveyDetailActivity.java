/*
 * Runs a questionnaire screen. It reads an ExamListInfo from the intent, posts its exam id to the
 * server, parses the returned themes into AnSwerInfo objects and shows one inflated page per
 * question in a NoScrollViewPager. loadViews builds two lists in step, both numbered from 1 by
 * position: anSwerInfoList for display and questionInfos for the answers. The grid popup and the
 * submission both read questionInfos. The previous and next buttons and the popup move the pager.
 * On the last page, next checks whether every question is answered and opens the shared confirm
 * dialog, whose type field decides between leaving and submitting.
 */
package exam;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.Loading.LoadingDailog;
import com.sytanix.hainan.Loading.TipDialog;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.SaveQuestionInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.question.AnswerItem;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;
import com.sytanix.hainan.widget.ViewPagerScroller;

import exam.bean.AnSwerInfo;
import exam.bean.ItemInfo;
import exam.bean.ThemeInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLearningSurveyDetailActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backRat;
    private NoScrollViewPager viewPager;
    /**
     * Holds one entry per question in pager order. This same list object is handed to the popup
     * and uploaded; loadViews clears and refills it rather than replacing it.
     */
    public List<SaveQuestionInfo> questionInfos = new ArrayList<>();
    PhoneLearningSurveyDetailAdapter pagerAdapter;
    private LoadingDailog loadingDailog;
    private TipDialog tipDialog;
    private Button btn_exam_previous, btn_exam_next;
    private TextView tv_exam_total;
    private LinearLayout ll_time;
    private LinearLayout bottom_layout;
    private PhoneExamPopWindow popWindow;
    private ExamListInfo examListInfo;
    /**
     * loadViews replaces this reference with the parsed list, so its indices match the pager
     * positions.
     */
    private List<AnSwerInfo> anSwerInfoList = new ArrayList<>();
    /**
     * Holds one inflated page per question; onClick uses its size to detect the last page.
     */
    List<View> viewItems = new ArrayList<>();
    private int clickTitleNumber = 1;//当前显示的题目（viewpager的当前位置+1）

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_content);
        // The order matters: initDatas sets examListInfo and initViews creates loadingDailog, and
        // loadDatas needs both before it shows the dialog and sends the request.
        initDatas();
        initViews();
        loadDatas();
        initListener();
    }

    private void initDatas() {
        // The caller must put an ExamListInfo under EXAM_INFO, because loadDatas calls getExamId
        // on it without a null check.
        examListInfo = (ExamListInfo) getIntent().getSerializableExtra("EXAM_INFO");
    }

    private void initViews() {
        // The dialog sends its button clicks to this activity's onClick (the tv_no and tv_yes
        // cases). Because it cannot be cancelled, the user has to choose one.
        tipDialog = new TipDialog
                .Builder(this).setCancelable(false).setCancelOutside(false).setClickListener(this)
                .create();
        loadingDailog = new LoadingDailog.Builder(this)
                .setCancelOutside(true)
                .setCancelable(false)
                .setShowMessage(true)
                .setMessage("获取问卷中...")
                .create();

        backRat = (RelativeLayout) findViewById(R.id.backRat);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_eaxm_contain);
        initViewPagerScroll();
        btn_exam_previous = (Button) findViewById(R.id.btn_exam_previous);
        tv_exam_total = (TextView) findViewById(R.id.tv_exam_totalcount);
        btn_exam_next = (Button) findViewById(R.id.btn_exam_next);
        ll_time = (LinearLayout) findViewById(R.id.ll_time);
        // The timer row is always hidden on this screen.
        ll_time.setVisibility(View.GONE);
    }

    private void loadDatas() {
        loadingDailog.setMessage("获取问卷中...");
        loadingDailog.show();
        // The numeric id becomes a String by concatenation, as the request parameter map needs.
        getExamContent(examListInfo.getExamId() + "");
    }

    private void initListener() {
        backRat.setOnClickListener(this);
        btn_exam_previous.setOnClickListener(this);
        btn_exam_next.setOnClickListener(this);
        tv_exam_total.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // loadViews set each title number to position + 1, so page 0 maps to 1; this keeps
                // the popup's highlighted cell in step with the pager.
                clickTitleNumber = anSwerInfoList.get(position).getTitleNumber();
                if (null != popWindow)
                    popWindow.clickItemTitleNumber(clickTitleNumber);
                tv_exam_total.setText("试题(" + (position + 1) + "/" + anSwerInfoList.size() + ")");
                // On the last page the next button's label becomes the submit label; onClick makes
                // the same check against viewItems.
                if (position + 1 == anSwerInfoList.size()) {
                    btn_exam_next.setText("提交问卷");
                } else {
                    btn_exam_next.setText("下一题");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 修改viewPager的初始滑动效果
     */
    private void initViewPagerScroll() {
        // Swaps ViewPager's private mScroller for a ViewPagerScroller by reflection to change how
        // pages animate. If the field is missing or cannot be set, the exception is swallowed and
        // the default scroller stays.
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
        }
    }

    /**
     * 获取问卷详细信息
     */
    public void getExamContent(String examRecordId) {
        Map<String, String> heads = new HashMap<>();
        // The auth header carries the user's sign; concatenation makes it a String.
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("Id", examRecordId);

        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder()
                        .setUrl("https://www.training.example/api/mobile/GetQuestionNaireQuestions?")
                        .addHeads(heads)
                        .addParams(params)
                        .build(), new com.minovio.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        String retDetail = info.getRetDetail();
                        // Any JSON exception thrown while parsing propagates out of onSuccess to
                        // the callback library.
                        handleExamType(retDetail);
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
     * 解析问卷内容json
     *
     * @param json json
     * @throws IOException io
     * @throws Exception   exception
     */
    private void handleExamType(String json) throws IOException, Exception {
        JSONObject jsonObject = new JSONObject(json);
        // A Type of 1 means success; any other value shows Message, dismisses loading and closes
        // the screen.
        int type = jsonObject.getInt("Type");
        String message = jsonObject.getString("Message");
        if (type == 1) {
            JSONObject dataObject = jsonObject.getJSONObject("Data");
            JSONArray listArray = dataObject.getJSONArray("ThemeInfoList");

            List<ThemeInfo> themeInfoList = new ArrayList<>();
            List<AnSwerInfo> answerInfoList = new ArrayList<>();

            for (int j = 0; j < listArray.length(); j++) {
                JSONObject itemObject = listArray.getJSONObject(j);
                // org.json getters throw if a key is missing or has the wrong type, so every theme
                // must carry all five fields.
                ThemeInfo themeInfo = new ThemeInfo(itemObject.getInt("ThemeId"), itemObject.getString("ThemeTitle"), itemObject.getString("ThemeType"), itemObject.getDouble("ThemeScore"), itemObject.getBoolean("TextFlag"));
                JSONArray jsonArray = itemObject.getJSONArray("ItemInfo");
                List<ItemInfo> ItemInfoList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ItemInfo itemInfo = new ItemInfo(object.getString("ThemeItemFlag"), object.getString("ThemeItemTitle"));
                    ItemInfoList.add(itemInfo);
                }
                themeInfo.setItemInfoList(ItemInfoList);
                themeInfoList.add(themeInfo);
            }

            // An empty ThemeInfoList closes the screen with an error toast instead of showing an
            // empty pager.
            if (null != themeInfoList && themeInfoList.size() > 0) {
                for (ThemeInfo themeInfo : themeInfoList) {
                    AnSwerInfo anSwerInfo = new AnSwerInfo();
                    anSwerInfo.setQuestionId(String.valueOf(themeInfo.getThemeId()));
                    anSwerInfo.setQuestionName(themeInfo.getThemeTitle());
                    anSwerInfo.setQuestionType(themeInfo.getThemeType());
                    anSwerInfo.setTextFlag(themeInfo.isTextFlag());
                    List<AnswerItem> answerItems = new ArrayList<>();
                    // The options are copied into AnswerItem objects in the server's order.
                    for (ItemInfo itemInfo : themeInfo.getItemInfoList()) {
                        AnswerItem item = new AnswerItem();
                        item.setThemeItemFlag(itemInfo.getThemeItemFlag());
                        item.setThemeItemTitle(itemInfo.getThemeItemTitle());
                        answerItems.add(item);
                    }
                    anSwerInfo.setAnswerItemList(answerItems);
                    answerInfoList.add(anSwerInfo);
                }
                //加载每个问题（界面），并为界面显示问题答案
                loadViews(answerInfoList);
            } else {
                loadingDailog.dismiss();
                ToastUtil.showToast("问卷异常，请联系管理员");
                finish();
            }
        } else {
            ToastUtil.showToast(message);
            loadingDailog.dismiss();
            finish();
        }
    }

    /**
     * 加载界面，显示问题
     */
    private void loadViews(List<AnSwerInfo> anSwerInfoList1) {
        // Clearing instead of reassigning keeps questionInfos the same object the popup already
        // holds.
        questionInfos.clear();
        anSwerInfoList.clear();
        viewItems.clear();

        this.anSwerInfoList = anSwerInfoList1;
        for (int i = 0; i < anSwerInfoList.size(); i++) {
            viewItems.add(getLayoutInflater().inflate(R.layout.viewpager_exam_item_copy, null));

            SaveQuestionInfo info = new SaveQuestionInfo();
            info.setQuestionId(anSwerInfoList.get(i).questionId);
            info.setQuestionType(anSwerInfoList.get(i).QuestionType);
            // Index i gets number i + 1 in both lists, so the third question is 3 in the popup,
            // the pager and the upload.
            info.setTitleNumber(i + 1);
            anSwerInfoList.get(i).setTitleNumber(i + 1);
            questionInfos.add(info);
        }
        pagerAdapter = new PhoneLearningSurveyDetailAdapter(this, viewItems, anSwerInfoList);
        // The counter starts at 1/N, for example 1/12 for twelve questions.
        tv_exam_total.setText("调查项(1/" + anSwerInfoList.size() + ")");
        viewPager.setAdapter(pagerAdapter);
        // Keeping every page alive (for example 12 of 12) means pages are not destroyed when the
        // user navigates away and back.
        viewPager.setOffscreenPageLimit(anSwerInfoList.size());

        viewPager.getParent().requestDisallowInterceptTouchEvent(false);
        // The bottom button bar is shown only when there is at least one question.
        if (anSwerInfoList.size() > 0) {
            bottom_layout.setVisibility(View.VISIBLE);
        }

        loadingDailog.dismiss();
    }

    public void showExamPopwindow() {
        // The popup is created once and reused; later calls pass the same questionInfos list again
        // and replace the listener.
        if (null == popWindow) {
            popWindow = new PhoneExamPopWindow(this, questionInfos, clickTitleNumber);
        }
        popWindow.setExamList(questionInfos);
        popWindow.setShowContentClick(new PhoneExamPopWindow.ShowContentClick() {
            @Override
            public void onShowContent(int clickPostion) {
                // The popup reports 1-based numbers, so 1 is subtracted to get the pager index.
                viewPager.setCurrentItem(clickPostion - 1);
            }
        });
        View rootview = LayoutInflater.from(this).inflate(R.layout.activity_exam_content_copy, null);
        popWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);//显示dialog的位置
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back does not close the screen directly; it asks for confirmation with type 1, which
            // finishes on confirm.
            case KeyEvent.KEYCODE_BACK: {
                showExamDialog("退出提示", "是否放弃问卷？", 1);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Holds the pending confirm action: only 2 submits, and any other value, including the initial
     * 0, finishes the activity in the tv_yes case.
     */
    int type = 0;

    /**
     * @param title 标题
     * @param text  内容
     * @param type  确认后的操作，1是退出本页面，2是提交问卷
     */
    public void showExamDialog(String title, String text, int type) {
        this.type = type;
        tipDialog.setStrTitle(title);
        tipDialog.setStrContent(text);
        tipDialog.show();
    }

    /**
     * 提交问卷
     *
     * @param examBeans 题目（内容和选择）数据
     */
    public void uploadExamination(final List<SaveQuestionInfo> examBeans) throws JSONException {
        // The question popup is closed before the loading dialog appears.
        if (null != popWindow && popWindow.isShowing()) {
            popWindow.dismiss();
        }

        loadingDailog.setMessage("正在提交问卷...");
        loadingDailog.show();

        JSONObject obj = new JSONObject();
        obj.put("ExamId", examListInfo.getExamId() + "");
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < examBeans.size(); i++) {
            JSONObject object = new JSONObject();
            SaveQuestionInfo question = examBeans.get(i);
            object.put("QuestionId", question.getQuestionId());
            // Content is sent only when the user typed something; empty or null text leaves the
            // key out.
            if (!TextUtils.isEmpty(question.getQuestionContent())) {
                object.put("Content", question.getQuestionContent());
            }
            // The selected option characters are sorted so the picking order does not matter: "CA"
            // and "AC" are both sent as "AC". getQuestionSelect must not be null here.
            char[] ca = question.getQuestionSelect().toCharArray();
            Arrays.sort(ca);
            String choice = new String(ca);
            object.put("Answer", choice);
            jsonArray.put(i, object);
        }
        obj.put("Data", jsonArray);
        submitAnswer(obj);
    }

    public void submitAnswer(final JSONObject jsonObject) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");

        HttpInfo info = HttpInfo.Builder()
                .setUrl("https://www.training.example/api/mobile/InsertQuestionNaireResults?")
                .addHeads(heads)
                .addParamJson(jsonObject.toString())
                .setRequestType(HttpInfo.POST)
                .build();
        OkHttpUtil.getDefault(this).doAsync(info, new com.minovio.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                loadingDailog.dismiss();
                // The reply is mapped to HttpResult. Type 1 closes the screen; otherwise the
                // server message is shown and the user stays on the page and can submit again.
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                if (result.getType() == 1) {
                    ToastUtils.showShortToast("提交成功");
                    PhoneLearningSurveyDetailActivity.this.finish();

                } else {
                    showToast(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                loadingDailog.dismiss();
                // On failure the raw response detail is shown and the screen stays open.
                showToast(info.getRetDetail());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Open windows are dismissed so that none outlives the activity.
        super.onDestroy();
        if (null != popWindow && popWindow.isShowing()) {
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backRat:
                showExamDialog("退出提示", "是否放弃问卷？", 1);
                break;
            case R.id.btn_exam_next:
                // Only on the last page is every question checked, in order; the first unanswered
                // one triggers the warning, which still lets the user submit.
                if (viewPager.getCurrentItem() + 1 == viewItems.size()) {
                    for (int i = 0; i < questionInfos.size(); i++) {
                        // Types "0", "1" and "2" count as answered when a selection exists; every
                        // other type needs non-empty content text.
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
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
                break;
            case R.id.btn_exam_previous:
                if (viewPager.getCurrentItem() == 0) {
                    // Previous on the first page only shows a toast.
                    book.utils.ToastUtils.showToast("已经是第一题");
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
                break;
            case R.id.tv_exam_totalcount:
                showExamPopwindow();
                break;
            //点击Dialog中的取消
            case R.id.tv_no:
                tipDialog.dismiss();
                break;
            //点击Dialog中的确认
            case R.id.tv_yes:
                // On confirm, the popup and the dialog close first, then the stored type decides
                // between uploading questionInfos and finishing.
                if (null != popWindow && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                tipDialog.dismiss();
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
        }
    }
}
