/*
 * Drives the comment panel under a course video: a RecyclerView of comments with a header row
 * (rating bar, comment count, tap area), swipe-to-refresh, load-more when scrolled to the end, and
 * a dialog for posting a rated comment. The constructor wires the views, then requests page 1.
 * Refresh, load-more, failure rollback and the reload after a successful post all share
 * currentPage. Both requests POST to the server with an ASPXAUTH header taken from the User
 * singleton. A reply whose Type is "401" opens the logout dialog instead of updating the list.
 */
package com.sytanix.hainan.present;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PlayVideoCommentAdapter;
import com.sytanix.hainan.bean.CourseCommentBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.widget.MyRatingBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoCommentController
{
    private Context mContext;
    private View view;
    private RecyclerView evaluate_rcylv;
    private SwipeRefreshLayout evaluate_Srlt;
    private PlayVideoCommentAdapter playVideoCommentAdapter;
    /**
     * Handed to the adapter when it is built; the last log line in the list callback reports its
     * size.
     */
    private List<CourseCommentBean> CommentList = new ArrayList<>();
    /**
     * Written by onScrolled on every scroll and read by onScrollStateChanged once scrolling stops,
     * to decide whether the list end is showing.
     */
    private int lastVisibleItem;
    private View header;
    private View headview;
    private RatingBar commenthead_RatingBar;
    /**
     * Sent as the post's Score. Because it is a field, a later dialog submits the previous rating
     * unless its bar is changed, and 5 is sent if the bar is never touched.
     */
    private int ratingscore = 5;
    private String courseId;
    /**
     * Stays 0 until initData sets it to 1. Refresh and a successful post reset it to 1, load-more
     * adds one, and a failed load-more takes one back.
     */
    private int currentPage = 0;
    int textLength = 0;
    private TextView comment_evalute, comment_count;
    private LinearLayout comment_layout;

    /**
     * The passed view must contain evaluate_rcylv and evaluate_Srlt. initView runs first because
     * the request started by initData uses the adapter and refresh layout in its callbacks.
     */
    public PlayVideoCommentController(Context mContext, View view, String courseId)
    {
        this.mContext = mContext;
        this.courseId = courseId;
        this.view = view;
        initView();
        initData();
    }

    private void initView()
    {
        evaluate_rcylv = (RecyclerView) view.findViewById(R.id.evaluate_rcylv);
        // onScrolled casts the layout manager to LinearLayoutManager, so swapping in a different
        // type here would fail that cast.
        evaluate_rcylv.setLayoutManager(new LinearLayoutManager(mContext));
        evaluate_Srlt = (SwipeRefreshLayout) view.findViewById(R.id.evaluate_Srlt);
        playVideoCommentAdapter = new PlayVideoCommentAdapter(mContext, CommentList);
        evaluate_rcylv.setAdapter(playVideoCommentAdapter);
        header = LayoutInflater.from(mContext).inflate(R.layout.playcomment_head, evaluate_rcylv, false);
        playVideoCommentAdapter.setHeaderView(header);
        comment_evalute = (TextView) header.findViewById(R.id.commenthead_evalute);
        comment_count = (TextView) header.findViewById(R.id.comment_count);
        comment_layout = (LinearLayout) header.findViewById(R.id.comment_layout);
        commenthead_RatingBar = (RatingBar) header.findViewById(R.id.commenthead_RatingBar);
        comment_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showCommentDialog();
            }
        });


        evaluate_Srlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull-to-refresh restarts at page 1, so its result goes down the Page == 1
                // branch in the list callback.
                currentPage = 1;
                getCourseCommentList(courseId, "", currentPage, 10);
            }
        });

        evaluate_rcylv.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only after scrolling stops with the last adapter position visible,
                // e.g. itemCount 12 and lastVisibleItem 11, and never while a pull-to-refresh is
                // running.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == playVideoCommentAdapter.getItemCount() && !evaluate_Srlt.isRefreshing())
                {
                    // Puts the footer in its loading state; both list callbacks reset it to
                    // NO_LOAD_MORE.
                    playVideoCommentAdapter.changeMoreStatus(PlayVideoCommentAdapter.PULLUP_LOAD_MORE);
                    // The page is advanced before the request is sent, so onFailure can take it
                    // back.
                    currentPage++;
                    getCourseCommentList(courseId, "", currentPage, 10);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }


    private void initData()
    {
        // The first load asks for page 1 and sets currentPage to 1, so the next load-more asks for
        // page 2.
        currentPage = 1;
        getCourseCommentList(courseId, "", currentPage, 10);
    }

    /*评论列表接口*/
    public void getCourseCommentList(String courseId, String Keyword, final int Page, int Rows)
    {

        Map<String, String> params = new HashMap<>();
        params.put("courseId", courseId);
        params.put("Keyword", Keyword);
        params.put("Page", String.valueOf(Page));
        params.put("Rows", String.valueOf(Rows));

        Map<String, String> heads = new HashMap<>();
        // String concatenation turns the sign into text, so a null sign is sent as "null".
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");


        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder().setUrl("https://www.training.example/api/mobile/getCourseCommentList?").addParams(params).addHeads(heads)
                        .setRequestType(HttpInfo.POST).build(), new Callback()
                {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException
                    {
                        LogUtils.e("getCourseCommentList", info.getRetDetail());
                        evaluate_Srlt.setRefreshing(false);
                        playVideoCommentAdapter.changeMoreStatus(PlayVideoCommentAdapter.NO_LOAD_MORE);
                        // Rolls back only a failed later page that is still current: if loading
                        // page 3 fails, currentPage returns to 2 and the next scroll asks for 3
                        // again. A page 1 failure leaves it at 1, and if a refresh has meanwhile
                        // reset currentPage, Page no longer matches and nothing changes.
                        if (Page > 1 && Page == currentPage)
                        {
                            currentPage--;
                        }
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException
                    {
                        String res = info.getRetDetail();
                        JSONObject root = new JSONObject(res);
                        // Returns before the list, count, spinner and footer updates below run.
                        if("401".equals(root.optString("Type"))){
                            DialogShowUtils.showLoginOutDialog(mContext);
                            return;
                        }
                        // getJSONObject throws JSONException when Data is absent; onSuccess
                        // declares it, so the exception leaves this callback.
                        JSONObject Data = root.getJSONObject("Data");
                        String TotalCount = Data.optString("TotalCount");
                        List<CourseCommentBean> comments = JsonUitl.stringToList(Data.optJSONArray("List").toString(), CourseCommentBean.class);
                        // The page number picks the adapter method: page 1 results go to
                        // AddHeaderItem and every later page to AddFooterItem.
                        if (Page == 1)
                        {
                            playVideoCommentAdapter.AddHeaderItem(comments);
                        } else
                        {
                            playVideoCommentAdapter.AddFooterItem(comments);
                        }
                        // TotalCount is the server's total, not the number loaded so far, e.g.
                        // "评论详情(25个评论)". optString yields an empty string if the key is missing.
                        comment_count.setText("评论详情" + "(" + TotalCount + "个评论)");
                        playVideoCommentAdapter.notifyDataSetChanged();
                        // Stop the refresh spinner and move the footer out of the loading state
                        // set by changeMoreStatus(PULLUP_LOAD_MORE) when load-more started.
                        evaluate_Srlt.setRefreshing(false);
                        playVideoCommentAdapter.changeMoreStatus(PlayVideoCommentAdapter.NO_LOAD_MORE);
                        LogUtils.e("getCourseCommentList", res);
                        LogUtils.e("getCourseCommentList", TotalCount+"集合长度"+CommentList.size());

                    }
                });

    }


    /*发表评论接口*/
    public void AddCourseComment(final String courseId, String Content, int Score)
    {

        // The course key is "CourseId" here, while the list request sends "courseId".
        Map<String, String> params = new HashMap<>();
        params.put("CourseId", courseId);
        params.put("Content", Content);
        params.put("Score", String.valueOf(Score));
        LogUtils.e("AddCourseComment", courseId + Content + Score);

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");


        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder().setUrl("https://www.training.example/api/mobile/AddCourseComment?").addParams(params).addHeads(heads)
                        .setRequestType(HttpInfo.POST).build(), new Callback()
                {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException
                    {
                        LogUtils.e("AddCourseComment", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException
                    {
                        String res = info.getRetDetail();
                        JSONObject root = new JSONObject(res);
                        if("401".equals(root.optString("Type"))){
                            DialogShowUtils.showLoginOutDialog(mContext);
                            return;
                        }
                        // getString throws if Type or Message is missing, unlike the optString
                        // check above.
                        String Type = root.getString("Type");
                        String Message = root.getString("Message");
                        // On "1" the list reloads from page 1 so the new comment can appear. On
                        // "0" the server's Message is shown in a toast. Any other Type is only
                        // logged.
                        if ("1".equals(Type))
                        {
                            ToastUtil.showToast("评论提交成功");
                            currentPage = 1;
                            getCourseCommentList(courseId, "", currentPage, 10);
                        } else if ("0".equals(Type))
                        {
                            ToastUtil.showToast("提交失败," + Message);
                        }
                        LogUtils.e("AddCourseComment", res);

                    }
                });

    }


    private void showCommentDialog()
    {
        // The dialog is shown before its content is set, and the content goes straight onto its
        // window rather than through the builder.
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_comment);
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // The width is 80% of the screen, truncated to whole pixels, e.g. 1080 px gives 864.
        lp.width = (int) (dm.widthPixels * 0.8); // 设置宽度
        window.setAttributes(lp);
        // Clearing these flags lets the EditText set via setContentView take focus and bring up
        // the soft keyboard inside the AlertDialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The keyboard starts hidden, and the window resizes when the keyboard appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        MyRatingBar myRatingBar = (MyRatingBar) window.findViewById(R.id.dialog_comment_RatingBar);
        EditText comment_et = (EditText) window.findViewById(R.id.dialog_comment_et);
        final TextView comment_recommend = (TextView) window.findViewById(R.id.comment_recommend);
        comment_et.requestFocus();
        comment_et.addTextChangedListener(new TextWatcher()
        {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Keeps the latest text so afterTextChanged can read its length.
                temp = charSequence;
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Stores the length of the most recent text. The commit check reads the EditText,
                // not this shared field.
                textLength = temp.length();
            }
        });
        final TextView commitButton = (TextView) window.findViewById(R.id.dialog_comment_commit);
        myRatingBar.setOnRatingChangeListener(new MyRatingBar.OnRatingChangeListener()
        {
            @Override
            public void onRatingChange(float RatingCount)
            {
                // The cast truncates, e.g. 3.5 becomes 3. The label below changes only on whole
                // values 1 to 5, so a fractional rating keeps the previous label.
                ratingscore = (int) RatingCount;

                if (RatingCount == 5)
                {
                    comment_recommend.setText("极佳");
                }
                if (RatingCount == 4)
                {
                    comment_recommend.setText("推荐");
                }
                if (RatingCount == 3)
                {
                    comment_recommend.setText("良好");
                }
                if (RatingCount == 2)
                {
                    comment_recommend.setText("一般");
                }
                if (RatingCount == 1)
                {
                    comment_recommend.setText("较差");
                }

            }
        });
        commitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String Content = comment_et.getText().toString();
                // The length counts UTF-16 chars of the raw text, spaces included. Under 10 shows
                // a toast and keeps the dialog open.
                if (Content.length() < 10)
                {
                    ToastUtil.showToast("评论内容不少于10个字 ");
                    return;
                }
                // The dialog closes before the request is sent; the outcome is reported only
                // through the toasts in AddCourseComment.
                alertDialog.dismiss();
                AddCourseComment(courseId, Content, ratingscore);
            }
        });


    }
}
