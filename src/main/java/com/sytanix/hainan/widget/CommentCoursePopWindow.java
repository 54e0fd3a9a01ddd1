/*
 * Shows a course's comments in a white popup with pull-to-refresh and paging, and opens a second
 * bottom popup with a text box for posting a new comment. The constructor inflates both layouts,
 * binds the list adapter to commentBeanList and asks CourseCommentPresenter for page 1 in pages of
 * 10. The presenter answers through the CourseCommentCallBack methods: getCourseCommentListSuccess
 * fills the list, and addCourseCommentSuccess or addCourseCommentFail handles a post. Every show
 * override dims the host screenWindow, and onDismiss restores it. currentPage is shared by the
 * refresh listener, the scroll listener and the list callback, which reads it to tell a first page
 * from a later one.
 */
package com.sytanix.hainan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import book.utils.ToastUtils;

import com.sytanix.hainan.CourseCommentCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PadCommentAdapter;
import com.sytanix.hainan.bean.CourseCommentBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.present.CourseCommentPresenter;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.ScreenUtil;
import com.sytanix.hainan.utils.SoftInputHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 课程详情评论列表
 */
public class CommentCoursePopWindow extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener, CourseCommentCallBack {
    private Context context;
    private Window screenWindow;
    private View window;
    private ImageView closeIv;
    private TextView commentNumTv;
    private LinearLayout submitViewLL;//底部点击按钮
    private RecyclerView commentRv;
    private SwipeRefreshLayout commentSwipeRt;
    private RelativeLayout commectNoDataRat;
    private String courseId;
    private TextView numTv;
    /**
     * The list handed to the adapter at construction; addCourseCommentSuccess inserts new comments
     * into it directly.
     */
    private List<CourseCommentBean> commentBeanList;
    PadCommentAdapter commentAdapter;
    /**
     * One-based page number sent to the presenter; the callback compares it with 1 to choose
     * between the first-page and append branches.
     */
    private int currentPage = 1;
    private CourseCommentPresenter courseCommentPresenter;
    /**
     * Stays null until showPopupcomment first runs; the keyboard calls in onClick and in the input
     * popup's listeners read it.
     */
    private InputMethodManager mInputManager;//软键盘管理类

    public CommentCoursePopWindow(Context context, Window screenWindow, String courseId, TextView courseCommentCountTv) {
        super(context);
        this.context = context;
        this.screenWindow = screenWindow;
        this.courseId = courseId;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because it becomes this popup's content view in
        // initPopupWindow.
        window = inflater.inflate(R.layout.popup_comment, null);
        closeIv = window.findViewById(R.id.cancelCommentIv);
        commentNumTv = window.findViewById(R.id.commentCountIv);
        submitViewLL = (LinearLayout) window.findViewById(R.id.submitViewLL);
        commentRv = (RecyclerView) window.findViewById(R.id.commentRv);
        commentSwipeRt = (SwipeRefreshLayout) window.findViewById(R.id.commentSwipeRt);
        commectNoDataRat = (RelativeLayout) window.findViewById(R.id.commectNoDataRat);

        submitViewLL.setOnClickListener(this);
        closeIv.setOnClickListener(this);

//软键盘根布局的处理
        if (popupView == null) {
            // The input layout is inflated once here, and the lazily created input popup in
            // showPopupcomment reuses it on every open.
            popupView = LayoutInflater.from(context).inflate(R.layout.layout_soft_input, null);
        }
        inputComment = (EditText) popupView.findViewById(R.id.comment_input);
        btn_submit = (TextView) popupView.findViewById(R.id.submit);
        rl_input_container = (LinearLayout) popupView.findViewById(R.id.rl_input_container);
        // This first routes submit taps to onClick, but showPopupcomment replaces the listener, so
        // after the input popup has opened, those taps go to the listener set there.
        btn_submit.setOnClickListener(this);
        numTv = courseCommentCountTv;
        initPopupWindow();
        commentBeanList = new ArrayList<>();
        commentAdapter = new PadCommentAdapter(context, commentBeanList);
        commentRv.setLayoutManager(new LinearLayoutManager(context));
        commentRv.setAdapter(commentAdapter);
        courseCommentPresenter = new CourseCommentPresenter(context, this);
        // First load: page 1, size 10, with an empty string as the second presenter argument.
        courseCommentPresenter.getCourseCommentList(courseId, "", currentPage, 10);

        commentSwipeRt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 before the request makes getCourseCommentListSuccess take the
                // first-page branch for the reply.
                currentPage = 1;
                courseCommentPresenter.getCourseCommentList(courseId, "", currentPage, 10);
            }
        });
        initLoadMoreListener();
    }

    private void initLoadMoreListener() {
        commentRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll by onScrolled, so the idle check compares against the latest
            // position.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling stops with the last adapter item visible and no
                // refresh running. For example, with 11 items the last visible index must be 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == commentAdapter.getItemCount() && !commentSwipeRt.isRefreshing()) {
                    // Shows the adapter's loading state before the request; the callback later
                    // sets it to hidden or no-more.
                    commentAdapter.changeMoreStatus(PadCommentAdapter.PULLUP_LOAD_MORE);
                    currentPage++;
                    courseCommentPresenter.getCourseCommentList(courseId, "", currentPage, 10);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    private int pHeight;

    private void initPopupWindow() {
        // The popup is full width and 640 dp tall. It closes on outside touches, takes focus and
        // uses a white background.
        this.setContentView(window);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        Log.e("getScreenHeight", ScreenUtil.getScreenHeight(context) + "");
        pHeight = (int) (ScreenUtil.getScreenHeight(context) * 0.8);
        this.setHeight(DpPxUtil.dip2px(context, 640));
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.commect_dialog_style);
        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        this.setOnDismissListener(this);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // Each show override calls the superclass first and then dims the host window, so every
        // way of showing this popup dims the screen behind it.
        super.showAsDropDown(anchor);
        lightOff();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        lightOff();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        lightOff();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        lightOff();
    }

    /**
     * 调暗背景
     */
    private void lightOff() {
        // Changes the attributes of the host screenWindow, not of this popup, so the whole screen
        // behind the popup is dimmed to 0.4 alpha.
        WindowManager.LayoutParams lp = screenWindow.getAttributes();
        // 0.0-1.0
        lp.alpha = 0.4f;
        screenWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        screenWindow.setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Runs on every dismissal path, including the close icon and outside touches, so the host
        // window is always restored.
        lightOn();
    }

    /**
     * 恢复亮度
     */
    private void lightOn() {
        // Reverses lightOff by setting alpha back to 1.0 and clearing the dim flag.
        WindowManager.LayoutParams lp = screenWindow.getAttributes();
        lp.alpha = 1.0f;
        screenWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        screenWindow.setAttributes(lp);

    }

    public void destroy() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancelCommentIv) {
            dismiss();
        }
        // Hides the bottom bar while the input popup is open; the input popup's listeners make it
        // visible again.
        if (v.getId() == R.id.submitViewLL) {
            Log.e("sx", "111");
            submitViewLL.setVisibility(View.GONE);
            showPopupcomment();
        }
        /**
         * 提交评论
         */
        if (v.getId() == R.id.submit) {
            Log.e("sx", "8585");
            String InputContentText = comment_input.getText().toString();
            if (TextUtils.isEmpty(InputContentText)) {
                ToastUtils.showToast("请输入评论内容");
                return;
            }

            submitViewLL.setVisibility(View.VISIBLE);
            mInputManager.hideSoftInputFromWindow(inputComment.getWindowToken(), 0);
            popupWindow.dismiss();
            Log.e("sx", "9999");
            courseCommentPresenter.AddCourseComment(courseId, InputContentText);

        }
    }

    /**
     * Called with the total count as a string. It updates both the caller's count TextView and
     * this popup's header, and it stops the refresh spinner for both refreshes and page loads.
     */
    @Override
    public void getCourseCommentListSuccess(String totalCount, List<CourseCommentBean> list) {
        numTv.setText("" + totalCount);
        commentNumTv.setText("全部" + totalCount + "条评论");
        commentSwipeRt.setRefreshing(false);
        if (currentPage == 1) {      //当前页是第一页
            commentAdapter.AddHeaderItem(list);
            commentAdapter.changeMoreStatus(PadCommentAdapter.HIDE_MORE);
        } else {
            // On a later page, an empty result switches the footer to the no-more state, and a
            // non-empty result hides it.
            commentAdapter.AddFooterItem(list);
            if (list.size() == 0) {    //当list的值为空的时候，返回为没有加载更多
                commentAdapter.changeMoreStatus(PadCommentAdapter.NO_LOAD_MORE);
            } else {       //不为空的时候，返回为上拉加载
                commentAdapter.changeMoreStatus(PadCommentAdapter.HIDE_MORE);
            }
        }
        // One less than the adapter's item count is taken as the number of comments. An adapter
        // count of 1 gives 0, which shows the no-data view instead of the list.
        setEmptyNoData(commentRv, commectNoDataRat, commentAdapter.getItemCount() - 1);//设置无数据View
    }

    /**
     * Toggles between the list and the empty view. Only an exact 0 shows the empty view; any other
     * value shows the list.
     */
    public void setEmptyNoData(RecyclerView rcyView, RelativeLayout rlNoData, int totalSize) {
        if (totalSize == 0) {
            rcyView.setVisibility(View.GONE);
            rlNoData.setVisibility(View.VISIBLE);
        } else {
            rcyView.setVisibility(View.VISIBLE);
            rlNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void addCourseCommentSuccess(String content) {

        // Formats the current time with a double space between date and time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        String formatDate = sdf.format(new Date());
        try {
            Date date = sdf.parse(formatDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Restores the bottom bar and shows a success toast that mentions the comment awaits
        // review.
        submitViewLL.setVisibility(View.VISIBLE);
        ToastUtils.showToast("评论成功,等待审核!");
        // A local bean with only content and the current user's name is added at the top, so the
        // comment appears without reloading the list.
        CourseCommentBean bean = new CourseCommentBean();
        bean.setContent(content);
        bean.setUserName(User.getInstance().getUserName());
        commentBeanList.add(0, bean);
        // The whole list is redrawn, and the empty view is rechecked because this may be the first
        // comment.
        commentAdapter.notifyDataSetChanged();
        setEmptyNoData(commentRv, commectNoDataRat, commentAdapter.getItemCount() - 1);
        // Clears the text box so the next time the input popup opens it starts empty.
        inputComment.setText("");

    }

    @Override
    public void addCourseCommentFail(String message) {
        Log.e("sx", "1010");
        // On failure the bar comes back and the presenter's message is shown. The typed text stays
        // in the box.
        submitViewLL.setVisibility(View.VISIBLE);
        ToastUtils.showToast(message);
    }


    //time
    public static String getStringDate() {
        // A new formatter is built on each call because SimpleDateFormat instances are not safe to
        // share across threads.
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }


    //以下是软键盘布局
    private PopupWindow popupWindow;
    /**
     * Inflated in the constructor and used as the input popup's content.
     */
    private View popupView = null;
    private String nInputContentText;
    private EditText comment_input;
    private TextView submitTv;
    private LinearLayout llInput;
    private TextView btn_submit;
    private EditText inputComment;
    private LinearLayout rl_input_container;
    private SoftInputHelper mHelper;

    /**
     * 含输入框的弹窗，弹出时底部点击按钮隐藏
     */
    @SuppressLint("WrongConstant")
    public void showPopupcomment() {
        Log.e("sx", "222");
        /**
         * 延迟弹出软件盘0.2秒
         */
        //定时器
        mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);//键盘管理类
        // A new Timer is created on each open; timer.cancel() inside the task ends its thread
        // after the single run.
        final Timer timer = new Timer();
        // The task runs on the Timer's own thread about 200 ms after the popup opens.
        // mInputManager is assigned before the task is scheduled, so listeners can use it at once.
        timer.schedule(new TimerTask() {
            public void run() {
                Log.e("sx", "33333");
                //自动弹出键盘
                // Delaying the call gives the input popup time to attach, so inputComment can take
                // the keyboard.
                mInputManager.showSoftInput(inputComment, 0);//显示软件盘
                timer.cancel();
            }
        }, 200);


        // Created only on the first open with match-parent width and wrap-content height, then
        // reused; the settings below are reapplied each time.
        if (popupWindow == null) {
            Log.e("sx", "4444");
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        popupWindow.setTouchable(true);
        // The popup must be focusable so that inputComment can receive focus and keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);//点击外部消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//透明
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("sx", "5555");
                // An outside touch closes the popup. Returning false leaves the event to the
                // popup's normal handling.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // Each setSoftInputMode call replaces the previous value, so after the next line only
        // SOFT_INPUT_ADJUST_RESIZE is in effect.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Anchored at the bottom of this popup's content view, with no offset.
        popupWindow.showAtLocation(window, Gravity.BOTTOM, 0, 0);
        popupWindow.update();
        // Any dismissal of the input popup brings back the bottom bar and hides the keyboard.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
            @Override
            public void onDismiss() {
                Log.e("sx", "6666");
                submitViewLL.setVisibility(View.VISIBLE);
                mInputManager.hideSoftInputFromWindow(inputComment.getWindowToken(), 0);
            }
        });
        // A tap on the container area around the input does the same as a dismissal and closes the
        // input popup.
        rl_input_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sx", "7777");
                submitViewLL.setVisibility(View.VISIBLE);
                mInputManager.hideSoftInputFromWindow(inputComment.getWindowToken(), 0);
                popupWindow.dismiss();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sx", "888");
                // Reads from inputComment, the text box inflated from the soft-input layout.
                String InputContentText = inputComment.getText().toString();
                // Empty input shows a toast and keeps the popup open, so no request is sent.
                if (TextUtils.isEmpty(InputContentText)) {
                    ToastUtils.showToast("请输入评论内容");
                    return;
                }
                // The keyboard is hidden and the popup closed before the request is sent; the
                // presenter's reply arrives through addCourseCommentSuccess or
                // addCourseCommentFail.
                mInputManager.hideSoftInputFromWindow(inputComment.getWindowToken(), 0);
                popupWindow.dismiss();
                submitViewLL.setVisibility(View.VISIBLE);
                courseCommentPresenter.AddCourseComment(courseId, InputContentText);

            }
        });

    }


}
