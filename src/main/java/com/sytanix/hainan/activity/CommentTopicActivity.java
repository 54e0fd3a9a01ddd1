/*
 * Shows the paged comments of one topic, named by the commentId and Title extras, and lets the
 * user post a comment or reply from a bottom popup with the soft keyboard. TopicCommentPresenter
 * does the network work and reports back through the CommentCallBack methods. Those methods fill
 * the adapter, update the total count and step currentPage back on errors. Tapping the input bar
 * starts a top-level comment. Tapping reply on a row points mainId and replyTypeId at that row,
 * and both are sent when the popup's submit button is pressed. When isGraduate is set, the input
 * bar stays hidden.
 */
package com.sytanix.hainan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.base.BaseActivity;
import com.sytanix.hainan.CommentCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.TopicCommentAdapter;
import com.sytanix.hainan.bean.TopicCommentBean;
import com.sytanix.hainan.present.TopicCommentPresenter;
import com.sytanix.hainan.utils.SoftInputHelper;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CommentTopicActivity extends BaseActivity implements View.OnClickListener, CommentCallBack {

    private RecyclerView commentRv;

    private RelativeLayout commectNoDataRat;

    private TextView addCommentPopWindowLat;

    private LinearLayout submitView;
    private EditText comment_input;
    private TextView submitTv;
    private TextView webTitleTv;
    private TextView commentNumTv;
    private TextView btn_submit;
    private ImageView closeIv;
    private RelativeLayout backRat;
    /**
     * Topic id from the intent, replaced by an empty string when missing; every list request and
     * every top-level comment uses it.
     */
    private String commentId;
    /**
     * Id of the comment being answered; "0" marks a top-level comment. It is parsed to an int when
     * a comment is posted.
     */
    private String replyTypeId = "0";
    /**
     * Main id sent with a new comment; it starts as commentId and is changed by the reply
     * listener.
     */
    private String mainId;
    private String Title;
    private String nInputContentText;
    List<TopicCommentBean> topicCommentBeanList = new ArrayList<>();
    TopicCommentAdapter commentAdapter;
    private Context context;
    private int currentPage = 1;
    private boolean isGraduate = false;

    private TopicCommentPresenter topicCommentPresenter;
    private PopupWindow popupWindow;
    private EditText inputComment;
    private CharSequence defaultHint;
    private LinearLayout rl_input_container;

    private SoftInputHelper mHelper;
    private InputMethodManager mInputManager;
    /**
     * Inflated once, so the same input field, submit button and container back every opening of
     * the single PopupWindow.
     */
    private View popupView = null;//评论框布局
    private RelativeLayout llInput;
    private SwipeRefreshLayout commentSwipeRt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_top);
        Intent intent = getIntent();
        commentId = intent.getStringExtra("commentId");
        Title = intent.getStringExtra("Title");
        isGraduate = intent.getBooleanExtra("isGraduate",false);
        if (TextUtils.isEmpty(commentId)){
            commentId = "";
        }
        mainId = commentId;

        context = this;

        initViews();
    }


    private void initViews() {
        commentSwipeRt = findViewById(R.id.commentSwipeRt);
        closeIv = (ImageView) findViewById(R.id.cancelCommentIv);
        webTitleTv = (TextView) findViewById(R.id.webTitleTv);
        if (!TextUtils.isEmpty(Title)) {
            webTitleTv.setText(Title);
        }
        closeIv.setVisibility(View.GONE);
        commentNumTv = (TextView) findViewById(R.id.commentCountIv);
        commentRv = (RecyclerView) findViewById(R.id.commentRv);
        commectNoDataRat = (RelativeLayout) findViewById(R.id.commectNoDataRat);

        backRat = (RelativeLayout) findViewById(R.id.backRat);
        backRat.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        commentRv.setLayoutManager(layoutManager);
        submitView = (LinearLayout) findViewById(R.id.submitView);

        if (isGraduate){
            submitView.setVisibility(View.GONE);
        }else {
            submitView.setVisibility(View.VISIBLE);
        }
        if (popupView == null) {
            popupView = LayoutInflater.from(context).inflate(R.layout.layout_soft_input, null);
        }
        inputComment = (EditText) popupView.findViewById(R.id.comment_input);
        // The layout's original hint is saved so onClick can restore it after a reply has replaced
        // it.
        defaultHint = inputComment.getHint();
        btn_submit = (TextView) popupView.findViewById(R.id.submit);
        rl_input_container = (LinearLayout) popupView.findViewById(R.id.rl_input_container);


        btn_submit.setOnClickListener(this);
        submitView.setOnClickListener(this);

        topicCommentPresenter = new TopicCommentPresenter(this);
        // Requests page 1 for the topic; the presenter answers through getTopicCommentListSuccess
        // or getTopicCommentListError.
        topicCommentPresenter.getCommentList(currentPage, commentId);

        commentAdapter = new TopicCommentAdapter(context);
        commentRv.setAdapter(commentAdapter);
        commentAdapter.setOnReplyClickListener(new TopicCommentAdapter.CommentReplyClickListener() {
            @Override
            public void clickReplyTo(TopicCommentBean replayToInfo, boolean isMainComment) {

                // A reply always points replyTypeId at the tapped comment. For a main comment,
                // mainId takes that comment's own mainId field; for any other row, mainId becomes
                // the tapped id, the same value as replyTypeId.
                replyTypeId = replayToInfo.getId() + "";
                if (isMainComment) {
                    mainId = replayToInfo.getMainId() + "";
                } else {
                    mainId = replyTypeId;
                }
                showPopupcomment();
                // The hint is set after the popup opens and names the user being answered.
                inputComment.setHint("回复" + replayToInfo.getUserName() + ":");
            }
        });

        commentSwipeRt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh resets to page 1, so the success callback sees currentPage == 1
                // and replaces the list.
                currentPage = 1;
                topicCommentPresenter.getCommentList(currentPage, commentId);
            }
        });
        initLoadMoreListener();
    }

    private void initLoadMoreListener() {
        commentRv.setOnScrollListener(new RecyclerView.OnScrollListener() {

            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling settles on the last adapter row: with 21 rows the last
                // visible position must be 20, and 20 + 1 == 21 requests the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == commentAdapter.getItemCount()) {
                    // No next page is requested while the refresh spinner is active.
                    if (!commentSwipeRt.isRefreshing()) {
                        commentAdapter.changeMoreStatus(TopicCommentAdapter.PULLUP_LOAD_MORE);
                        currentPage++;
                        topicCommentPresenter.getCommentList(currentPage, commentId);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.backRat) {
            finish();
        }
        // Tapping the input bar hides it and resets the target to a new top-level comment on the
        // topic: replyTypeId "0", mainId = commentId and the default hint.
        if (v.getId() == R.id.submitView) {

            Log.e("sx","1111");
            submitView.setVisibility(View.GONE);
            replyTypeId = "0";
            mainId = commentId;
            inputComment.setHint(defaultHint);
            showPopupcomment();
        }
        // showPopupcomment replaces this activity as the submit button's click listener, so once
        // the popup has been shown, its own handler processes submit.
        if (v.getId() == R.id.submit) {
            String idea = comment_input.getText().toString();
            // A comment shorter than 200 characters is rejected with a toast, and the popup stays
            // open.
            if (idea.length() < 200){
                ToastUtil.showToast("评论不能少于200字");
                return;
            }
            if (TextUtils.isEmpty(idea)) {
                ToastUtils.showShortToast("请输入评论内容");
                return;
            }
            mInputManager.hideSoftInputFromWindow(inputComment.getWindowToken(), 0);
            popupWindow.dismiss();
            submitView.setVisibility(View.VISIBLE);

            topicCommentPresenter.addDynamicComment(mainId, Integer.parseInt(replyTypeId), idea);

        }

    }


    @Override
    public void getTopicCommentListSuccess(String commentId, String totalCount, List<TopicCommentBean> beanList) {
        commentSwipeRt.setRefreshing(false);
        String commentNum = "全部<font color=\"#ec4747\">" + totalCount + "</font>条评论";
        commentNumTv.setText(Html.fromHtml(commentNum));
        if (currentPage == 1) {
            commentAdapter.AddHeaderItem(beanList);
        } else {
            commentAdapter.AddFooterItem(beanList);
            // An empty later page switches the footer to NO_LOAD_MORE and a non-empty one to
            // HIDE_MORE; currentPage keeps the empty page's number.
            if (beanList.size() == 0) {
                commentAdapter.changeMoreStatus(TopicCommentAdapter.NO_LOAD_MORE);
            } else {
                commentAdapter.changeMoreStatus(TopicCommentAdapter.HIDE_MORE);
            }
        }
        // The adapter count is passed minus one, so a single remaining adapter row counts as empty
        // and shows commectNoDataRat.
        setEmptyNoData(commentRv, commectNoDataRat, commentAdapter.getItemCount() - 1);


    }

    /**
     * Count 0 shows only the no-data layout; any other value shows only the list.
     */
    public void setEmptyNoData(RecyclerView go_recyclerView, RelativeLayout go_noDataLayout, int itemCount) {
        if (itemCount == 0) {
            go_recyclerView.setVisibility(View.GONE);
            go_noDataLayout.setVisibility(View.VISIBLE);
        } else {
            go_recyclerView.setVisibility(View.VISIBLE);
            go_noDataLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public void getTopicCommentListError() {
        commentSwipeRt.setRefreshing(false);
        // A failed later page steps currentPage back so the next scroll retries it: a failed page
        // 4 sets it to 3. A failed page 1 stays at 1.
        if (currentPage > 1) {
            currentPage--;
            commentAdapter.changeMoreStatus(TopicCommentAdapter.HIDE_MORE);
        }
    }

    @Override
    public void addTopicCommentSuccess() {
        ToastUtils.showShortToast("评论成功!");
        // After posting, page 1 is reloaded so the list and the total count come from the server
        // again.
        currentPage = 1;
        topicCommentPresenter.getCommentList(currentPage, commentId);

    }

    @Override
    public void addTopicCommentFailer(String error) {
        ToastUtils.showShortToast(error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 显示评论框
     */
    @SuppressLint("WrongConstant")
    private void showPopupcomment() {
        Log.e("sx", "222");
        // The keyboard is requested 200 ms later, on a Timer thread, so the popup can be shown
        // first. mInputManager is assigned before the task is scheduled, so the dismiss and close
        // handlers can use it at once.
        mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("sx","33333");
                mInputManager.showSoftInput(inputComment, 0);
            }
        }, 200);

        // The window is built once and reused; the settings and listeners below are applied again
        // on every call.
        if (popupWindow == null) {
            Log.e("sx","4444");
            popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        }
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        // A touch outside the popup dismisses it; returning false lets the window go on handling
        // the event as usual.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("sx","5555");
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        // The second setSoftInputMode call replaces the mode set by the first, leaving
        // SOFT_INPUT_ADJUST_RESIZE in effect.
        popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored to the bottom of the screen at offset 0,0, full width and as tall as its
        // content; update() applies the flags set above to the shown window.
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        // Every way of closing the popup hides the keyboard and shows the input bar again, except
        // for graduates.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onDismiss() {
                Log.e("sx","6666");
                mInputManager.hideSoftInputFromWindow(inputComment.getWindowToken(), 0);
                submitView.setVisibility(isGraduate ? View.GONE : View.VISIBLE);
            }
        });
        // Tapping the container view closes the popup; hiding the keyboard and restoring the bar
        // are done here as well as in the dismiss listener.
        rl_input_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sx","7777");
                mInputManager.hideSoftInputFromWindow(inputComment.getWindowToken(), 0);
                popupWindow.dismiss();
                submitView.setVisibility(isGraduate ? View.GONE : View.VISIBLE);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sx","888");
                // Reads the popup's own EditText, inputComment. Text under 200 characters is
                // rejected with a toast, and the popup stays open.
                String idea = inputComment.getText().toString();
                if (idea.length() < 200){
                    ToastUtil.showToast("评论不能少于200字");
                    return;
                }
                if (TextUtils.isEmpty(idea)) {
                    ToastUtils.showShortToast("请输入评论内容");
                    return;
                }
                mInputManager.hideSoftInputFromWindow(inputComment.getWindowToken(), 0);
                popupWindow.dismiss();
                submitView.setVisibility(isGraduate ? View.GONE : View.VISIBLE);
                // replyTypeId holds "0" or an id turned into text by the reply listener; it is
                // parsed back to an int and passed to the presenter with mainId and the text.
                topicCommentPresenter.addDynamicComment(mainId, Integer.parseInt(replyTypeId), idea);
            }
        });

    }


}
