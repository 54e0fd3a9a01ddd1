/*
 * Shows a topic's comments in a popup that is 80% of the screen high, dims the host window while
 * it is open, and lets the user post a comment or a reply. The constructor builds the views and a
 * presenter that asks for page 1. Swipe-to-refresh resets to page 1, and scrolling to the last
 * item asks for the next page; results come back through the CommentCallBack methods. A reply
 * click sets mainId and replyTypeId from the clicked comment, tapping the input bar resets them to
 * the topic, and submit sends both. A successful post reloads the list from page 1.
 */
package com.sytanix.hainan.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytanix.hainan.CommentCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.TopicCommentAdapter;
import com.sytanix.hainan.bean.TopicCommentBean;
import com.sytanix.hainan.present.TopicCommentPresenter;
import com.sytanix.hainan.utils.ScreenUtil;
import com.sytanix.hainan.utils.SoftInputHelper;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentTopicPopWindow extends PopupWindow implements PopupWindow.OnDismissListener, View.OnClickListener,CommentCallBack {
    private Context context;
    private View window;
    /**
     * Popup height in pixels, set once in initPopupWindow.
     */
    private int pHeight;
    private LinearLayout addCommentPopWindowLat;
    private TextView commentNumTv;
    private SwipeRefreshLayout commentSwipeRt;
    private ImageView closeIv;
    private RecyclerView commentRv;
    private LinearLayout submitView;
    private EditText comment_input;
    private RelativeLayout llInput;//输入评论区域的容器
    /**
     * The host activity's window; its alpha and dim flag change while the popup shows.
     */
    private Window screenWindow;
    private RelativeLayout commectNoDataRat;
    /**
     * Owns the separate input bar layout, its keyboard toggling and its hint text.
     */
    private SoftInputHelper mHelper;
    /**
     * Id of the comment being replied to, kept as a string. "0" means a top-level comment on the
     * topic. It is parsed to int on submit.
     */
    private String replyTypeId = "0";
    private TextView submitTv;
    /**
     * Topic id used for every list request; it never changes after construction.
     */
    private String commentId;
    /**
     * Main comment id sent with a new comment. It starts equal to the topic id and is rewritten on
     * each reply click or input bar tap.
     */
    private String mainId;

    List<TopicCommentBean> topicCommentBeanList = new ArrayList<>();
    private TopicCommentPresenter topicCommentPresenter;
    /**
     * 1-based page of the latest list request. It is raised before a load-more and lowered again
     * if that load fails.
     */
    private int currentPage =1;
    TopicCommentAdapter commentAdapter;

    public CommentTopicPopWindow(Context context, Window window,String commentId) {
        super(context);
        this.context = context;
        this.screenWindow = window;
        this.commentId=commentId;
        mainId=commentId;
        this.window = LayoutInflater.from(context).inflate(R.layout.popup_comment, null);
        commentSwipeRt = (SwipeRefreshLayout) this.window.findViewById(R.id.commentSwipeRt);
        closeIv = (ImageView) this.window.findViewById(R.id.cancelCommentIv);
        commentNumTv = (TextView) this.window.findViewById(R.id.commentCountIv);

        commentRv = (RecyclerView) this.window.findViewById(R.id.commentRv);
        commectNoDataRat=(RelativeLayout)this.window.findViewById(R.id.commectNoDataRat);
        commentRv.setLayoutManager(new LinearLayoutManager(context));
        closeIv.setOnClickListener(this);

        // The input bar is inflated from its own layout and handed to SoftInputHelper. The cast
        // means the context must be an Activity.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_soft_input, null);
        mHelper=new SoftInputHelper((Activity) context, view);
        submitTv=(TextView) view.findViewById(R.id.submit);
        comment_input=(EditText)view.findViewById(R.id.comment_input);
        submitTv.setOnClickListener(this);
        initPopupWindow();
        topicCommentPresenter=new TopicCommentPresenter(this);
        topicCommentPresenter.getCommentList(currentPage,commentId);
        commentAdapter=new TopicCommentAdapter(context);
        commentRv.setAdapter(commentAdapter);
        submitView=(LinearLayout)this.window.findViewById(R.id.submitView);
        submitView.setOnClickListener(this);
        commentAdapter.setOnReplyClickListener(new TopicCommentAdapter.CommentReplyClickListener() {
            @Override
            public void clickReplyTo(TopicCommentBean topicCommentBean,boolean firstLevel) {
                // The clicked comment's id becomes the reply target. For a first-level comment,
                // mainId takes that comment's main id; otherwise the clicked id itself becomes
                // mainId.
                replyTypeId=topicCommentBean.getId()+"";
                if(firstLevel){//针对一级评论的主评论ID
                    mainId=topicCommentBean.getMainId()+"";
                }else{
                    mainId=replyTypeId;
                }
                //切换键盘状态
                mHelper.toggleSoftKeyboard();
                // The helper's content shows whom the reply addresses. Submit later compares the
                // hint against the top-level placeholder to tell replies apart.
                mHelper.setContent("回复"+topicCommentBean.getUserName()+":");
            }
        });
        commentSwipeRt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from the first page, so the success callback
                // takes the page-1 path.
                currentPage=1;
                topicCommentPresenter.getCommentList(currentPage,commentId);
            }
        });
        initLoadMoreListener();
    }

    private void initPopupWindow() {
        this.setContentView(window);
        // 设置宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Integer math multiplies before dividing, so a 1920-pixel screen gives 1920*8/10 = 1536.
        pHeight = ScreenUtil.getScreenHeight(context) * 8 / 10;
        this.setHeight(pHeight);
        // 设置PopupWindow可以获得焦点
        this.setFocusable(true);
        //设置PopupWindow可以触摸外部消失
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.commect_dialog_style);
        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Dismissal, whether by the close button or an outside touch, restores the host window
        // through onDismiss.
        this.setOnDismissListener(this);
    }

    private void initLoadMoreListener() {
        commentRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll, so the idle check below sees the position where scrolling
            // stopped.
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page loads only when scrolling stops with the last adapter item visible
                // and no refresh is running. For example, with 11 items the last visible position
                // must be 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1 == commentAdapter.getItemCount()) && !commentSwipeRt.isRefreshing()) {
                   commentAdapter.changeMoreStatus(TopicCommentAdapter.PULLUP_LOAD_MORE);
                    currentPage++;
                    topicCommentPresenter.getCommentList(currentPage,commentId);
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }
    /**
     * Detaches the SoftInputHelper listener. Only the close button calls it, not an outside-touch
     * dismissal.
     */
    public void destroy(){
        mHelper.removeListener();
    }

    /**
     * Each show variant calls the superclass first and then dims the host window; onDismiss undoes
     * the dimming.
     */
    @Override
    public void showAsDropDown(View parent) {
        super.showAsDropDown(parent);
        // 添加背景
        lightOff();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        // 添加背景
        lightOff();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // 添加背景
        lightOff();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // 添加背景
        lightOff();
    }
    /**
     * 底部全部弹出显示蒙版效果
     */
    private void lightOff() {
        //设置透明度
        WindowManager.LayoutParams lp = screenWindow.getAttributes();
        // Alpha 0.4 together with FLAG_DIM_BEHIND darkens the activity behind the popup.
        lp.alpha = 0.4f;
        screenWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        screenWindow.setAttributes(lp);
    }
    private void lightOn() {
        //设置透明度
        WindowManager.LayoutParams lp =screenWindow.getAttributes();
        // Resets to full opacity and clears the dim flag that lightOff set.
        lp.alpha = 1f;
        screenWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        screenWindow.setAttributes(lp);
    }
    @Override
    public void onClick(View v) {
        // The three id checks are separate ifs. Each view has its own id, so one branch runs per
        // click.
        if (v.getId() == R.id.cancelCommentIv) {
            dismiss();
            destroy();
        }
        if(v.getId()==R.id.submitView){
            // Tapping the input bar switches back to a top-level comment on the topic itself.
            replyTypeId="0";
            mainId=commentId;
            mHelper.toggleSoftKeyboard();
            mHelper.setContent("说点什么吧...");
        }
        if (v.getId() == R.id.submit) {
            //发布评论
            String comment=comment_input.getText().toString();
            // The length check applies only while the hint is the top-level placeholder set by the
            // input bar tap, so replies skip it.
            if(mHelper.getHintContent().equals("说点什么吧...") && comment.length()<200){
                ToastUtil.showToast("评论不能少于200字");
                return;
            }
            // Reached for replies or for long enough top-level text; an empty reply stops here.
            if(TextUtils.isEmpty(comment)){
                ToastUtils.showShortToast("请输入评论内容");
                return;
            }
            Log.e("replyTypeId",replyTypeId+" ");
            // mainId and replyTypeId hold the last reply click, or the topic itself once the input
            // bar was tapped.
            topicCommentPresenter.addDynamicComment(mainId,Integer.parseInt(replyTypeId),comment);
        }
    }

    @Override
    public void onDismiss() {
        //显示背景
        lightOn();
    }

    @Override
    public void getTopicCommentListSuccess(String total,String totalCount, List<TopicCommentBean> list) {
        // Stops the refresh spinner for both first-page and later-page results.
        commentSwipeRt.setRefreshing(false);
        // Html.fromHtml renders the font tag, so only the count appears in red. For example,
        // totalCount "12" shows the number 12 in red.
        String currentTotal = "全部<font color=\"#ec4747\">" + totalCount + "</font>条评论";
        commentNumTv.setText(Html.fromHtml(currentTotal));
       // Page 1 results go through AddHeaderItem and later pages through AddFooterItem. Only later
       // pages update the load-more footer state.
       if(currentPage==1){
            this.commentAdapter.AddHeaderItem(list);
       }else{
            this.commentAdapter.AddFooterItem(list);
            // An empty later page switches the footer to the no-more state. Any other later page
            // just hides the footer.
            if(list.size()==0){
                this.commentAdapter.changeMoreStatus(TopicCommentAdapter.NO_LOAD_MORE);
            }else{
                this.commentAdapter.changeMoreStatus(TopicCommentAdapter.HIDE_MORE);
            }
       }
        // One adapter item is not counted as a comment, so an adapter holding a single item shows
        // the no-data layout.
        setEmptyNoData(commentRv,commectNoDataRat,commentAdapter.getItemCount()-1);
    }
    /**
     * A count of 0 hides the list and shows the empty layout; any other count does the reverse.
     */
    public void setEmptyNoData(RecyclerView listView, RelativeLayout relat, int count) {
        if (count == 0) {
            listView.setVisibility(View.GONE);//没有数据，则隐藏
            relat.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            relat.setVisibility(View.GONE);
        }
    }



    @Override
    public void getTopicCommentListError() {
        commentSwipeRt.setRefreshing(false);
        // Only a failed later page rolls back the counter, so the next scroll asks for the same
        // page again. For example, if page 3 fails, currentPage goes back to 2.
        if(currentPage>1){
            currentPage--;
            commentAdapter.changeMoreStatus(TopicCommentAdapter.HIDE_MORE);
        }
    }

    @Override
    public void addTopicCommentSuccess() {
        // Toggles the keyboard state after sending, then reloads from page 1 so the new comment
        // appears.
        mHelper.toggleSoftKeyboard();
        ToastUtils.showShortToast("评论成功!");
        //刷新
        currentPage=1;
        topicCommentPresenter.getCommentList(currentPage,commentId);
    }

    @Override
    public void addTopicCommentFailer(String message) {
        // Shows the presenter's failure message. The input text and reply target stay as they
        // were.
        ToastUtils.showShortToast(message);
    }
}
