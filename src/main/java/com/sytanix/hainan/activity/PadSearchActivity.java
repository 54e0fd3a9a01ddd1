/*
 * Runs keyword searches over one of eight list kinds, picked by the "SRARCH_TYPE" intent extra,
 * and shows the paged results in a single RecyclerView with pull-to-refresh and
 * load-on-scroll-end. onCreate picks the adapter and initLayoutManager picks the column count for
 * that kind. The search button, the refresh gesture and reaching the list end all lead to a
 * per-kind request method, either directly from search() or through getList. Each request posts
 * the keyword, a page number and the User sign as the ASPXAUTH header, then parses Data.List into
 * beans, giving page 1 to the adapter's AddHeaderItem and later pages to AddFooterItem. The shared
 * indexPage counter links these steps: search and refresh reset it to 1, loadType raises it, a
 * failed latest page lowers it, and callbacks use it to ignore replies for pages beyond it.
 */
package com.sytanix.hainan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.BookSearchItemAdapter;
import com.sytanix.hainan.adapter.CourseItemAdapter;
import com.sytanix.hainan.adapter.ExamItemAdapter;
import com.sytanix.hainan.adapter.InfoItemAdapter;
import com.sytanix.hainan.adapter.PadCourseFragmentAdapter;
import com.sytanix.hainan.adapter.PadCourseItemAdapter;
import com.sytanix.hainan.adapter.PxItemAdapter;
import com.sytanix.hainan.bean.ArticleInfo;
import com.sytanix.hainan.bean.BookInfo;
import com.sytanix.hainan.bean.CourseChannelBean;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.Notice;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.SpecialEntity;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.fragment.PadNoticeItemAdapter;
import com.sytanix.hainan.present.CoursePresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ProgressDlgUtil;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.widget.RecycleGridDivider;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PadSearchActivity extends BaseActivity implements ChnnelCallBack.CourseCallBack {
    /**
     * Its refreshing flag also serves as a guard: onScrollStateChanged starts no load-more while a
     * refresh is running.
     */
    SwipeRefreshLayout searchSrlt;
    /**
     * search() makes this view visible; nothing in this class hides it again.
     */
    private View search_View;
    Button searchBtn;
    EditText searchContentEt;
    /**
     * The empty-result image. setNoEmptyData shows or hides it, and clearing the search text hides
     * it.
     */
    ImageView noDataIv;
    RelativeLayout searchBackRat;
    RelativeLayout clearRat;
    RecyclerView searchRv;
    /**
     * Only the adapter that matches searchType is created in onCreate; the others stay null. The
     * "CourseFragment" and "myCourse" kinds both use this one field.
     */
    PadCourseItemAdapter mPadCourseItemAdapter;
    InfoItemAdapter infoItemAdapter;
    PadCourseFragmentAdapter mCourseFragmentAdapter;
    BookSearchItemAdapter bookSearchItemAdapter;
    ExamItemAdapter examItemAdapter;
    PxItemAdapter pxItemAdapter;
    CourseItemAdapter courseItemAdapter;
    /**
     * onCreate creates one dialog, and search() replaces it with the one ProgressDlgUtil returns.
     * Every callback dismisses whichever dialog the field holds at that moment, including for
     * refresh and load-more requests, which never show a new one.
     */
    ProgressDialog pd;
    /**
     * Set once in onCreate. Every branch compares it to a literal string, so an unknown value
     * creates no adapter, sets no layout manager and sends no request.
     */
    String searchType;
    /**
     * search() uses it to hide the soft keyboard before sending a request.
     */
    private InputMethodManager mInputMethodManager;

    //上拉加载更多的页数
    private int indexPage = 1;
    /**
     * Built in onCreate and handed only to the "TypeCourse" adapter.
     */
    CoursePresenter mCoursepresent;
    PadNoticeItemAdapter mPadNoticeItemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // This gives callbacks a dialog to dismiss even when the first request comes from a
        // refresh gesture and search() has not run yet.
        pd = new ProgressDialog(this);

        // The activity is passed as both arguments. It implements ChnnelCallBack.CourseCallBack,
        // whose methods are the empty overrides at the end of the class.
        mCoursepresent = new CoursePresenter(this, this);

        // A required extra. Without it searchType is null, and the first equals call in
        // initLayoutManager throws a NullPointerException.
        searchType = getIntent().getStringExtra("SRARCH_TYPE");
        // initViews runs initLayoutManager, which reads searchType, so it has to be assigned first.
        // The adapters are attached only after the views exist.
        initViews();
        //设置搜索监听
        initListener();
        //加载列表
        if (searchType.equals("information")) {
            infoItemAdapter = new InfoItemAdapter(this);
            infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
            searchRv.setAdapter(infoItemAdapter);
        } else if (searchType.equals("CourseFragment")) {
            mPadCourseItemAdapter = new PadCourseItemAdapter(this, false);
            mPadCourseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
            searchRv.setAdapter(mPadCourseItemAdapter);
        } else if (searchType.equals("TypeCourse")) {

            mCourseFragmentAdapter = new PadCourseFragmentAdapter(this);
            // Only this adapter receives the presenter. The adapters for the other kinds are built
            // with the context alone.
            mCourseFragmentAdapter.setCoursePresenter(mCoursepresent);
            mCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.NO_LOAD_MORE);
            searchRv.setAdapter(mCourseFragmentAdapter);


        } else if (searchType.equals("bookList")) {
            bookSearchItemAdapter = new BookSearchItemAdapter(this);
            bookSearchItemAdapter.changeMoreStatus(BookSearchItemAdapter.NO_LOAD_MORE);
            searchRv.setAdapter(bookSearchItemAdapter);
        } else if (searchType.equals("exam")) {
            examItemAdapter = new ExamItemAdapter(this);
            searchRv.setAdapter(examItemAdapter);
            examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
        } else if (searchType.equals("px")) {
            pxItemAdapter = new PxItemAdapter(this);
            searchRv.setAdapter(pxItemAdapter);
            pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
        } else if (searchType.equals("myCourse")) {
            // Same adapter class and field as "CourseFragment". The request methods and the scroll
            // listener tell the two kinds apart by searchType.
            mPadCourseItemAdapter = new PadCourseItemAdapter(this, false);
            mPadCourseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
            searchRv.setAdapter(mPadCourseItemAdapter);
        } else if (searchType.equals("noticeInfo")) {
            mPadNoticeItemAdapter = new PadNoticeItemAdapter(this, true);
            searchRv.setAdapter(mPadNoticeItemAdapter);
            mPadNoticeItemAdapter.changeMoreStatus(PadNoticeItemAdapter.NO_LOAD_MORE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // When the system delivers the rotation here instead of recreating the activity, the grid
        // is rebuilt so the course kinds change between 1 column in portrait and 2 in landscape.
        super.onConfigurationChanged(newConfig);
        initLayoutManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the course search for "CourseFragment" (channel "0") and "TypeCourse" (channel from
     * the TYPE_COURSE_FLAG extra). Page is final because the anonymous callback reads it later to
     * detect stale replies and to roll back indexPage.
     */
    public void getCourseList(String typeId, String searchContent, final int Page) {

        Map<String, String> heads = new HashMap<>();
        // The empty-string prefix turns the sign into text before it goes into the String map.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("ChannelId", typeId);
        params.put("Keyword", searchContent);
        // The page number is sent as text, with 20 rows per page in descending order. Paging
        // depends on the server returning an empty List once the pages run out.
        params.put("Page", Page + "");
        params.put("Rows", "20");
        params.put("Order", "desc");

        // The request runs asynchronously and the method returns at once. The results arrive only
        // through onSuccess or onFailure below.
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder()
                        .addHeads(heads).setUrl("https://learning.example/api/mobile/GetCourseInfoList?")
                        .addParams(params).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        // A reply whose page is above the current counter is left over from before
                        // a reset and is ignored. Example: pages up to 3 were requested, then a
                        // new search set indexPage to 1; the late page-3 reply returns here and
                        // does not dismiss the dialog or stop the spinner.
                        if (Page > indexPage) return;
                        Log.e("xxx", info.getRetDetail());
                        // The dialog and the refresh spinner are cleared before parsing. The 401
                        // branch and any JSON error further down therefore leave no spinner
                        // running.
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);
                        String json = info.getRetDetail();
                        JSONObject jobject = new JSONObject(json);
                        String Type = jobject.optString("Type");
                        // The server reports an expired login as Type "401" inside a normal reply.
                        // In that case only the logout dialog is shown and the list is left
                        // unchanged.
                        if ("401".equals(Type)) {
                            DialogShowUtils.showLoginOutDialog(PadSearchActivity.this);
                            return;
                        }
                        // getJSONObject and getJSONArray throw JSONException when Data or List is
                        // missing. onSuccess declares Exception, so the exception leaves this
                        // callback and the adapter is not updated.
                        JSONObject data = jobject.getJSONObject("Data");
                        List<CourseInfo> infoList = JsonUitl.stringToList(data.getJSONArray("List").toString(), CourseInfo.class);
                        // Both course kinds share this request, so searchType decides which
                        // adapter receives the rows. Any other kind reaching this point only gets
                        // the dialog and spinner cleared.
                        if ("CourseFragment".equals(searchType)) {
                            // A later page that arrives after indexPage was reset to 1 has been
                            // dropped above; page 1 replaces the list, and any later page is
                            // appended.
                            if (indexPage == 1) {
                                mPadCourseItemAdapter.AddHeaderItem(infoList);
                            } else {
                                mPadCourseItemAdapter.AddFooterItem(infoList);
                                if (infoList.size() == 0) {
                                    mPadCourseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
                                    showToast("数据已加载完毕");
                                }
                            }
                            // changeMoreStatus(NO_LOAD_MORE) is called on every success, so the footer always
                            // returns to its idle state after a page. The call inside the
                            // empty-page branch repeats the same state before the toast.
                            mPadCourseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
                            // Rechecked after every page, so page 1 with no rows switches the list
                            // to the empty image.
                            setNoEmptyData(mPadCourseItemAdapter);
                        }
                        else if ("TypeCourse".equals(searchType)) {

                            if (indexPage == 1) {
                                mCourseFragmentAdapter.AddHeaderItem(infoList);
                            } else {
                                mCourseFragmentAdapter.AddFooterItem(infoList);
                                if (infoList.size() == 0) {
                                    mCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.NO_LOAD_MORE);
                                    showToast("数据已加载完毕");
                                }
                            }
                            mCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.NO_LOAD_MORE);
                            setNoEmptyData(mCourseFragmentAdapter);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // Only the latest page is rolled back, and never below 1. Example:
                        // indexPage 3 and page 3 fails, so indexPage becomes 2. If a refresh had
                        // already reset indexPage to 1, the condition is false and the counter
                        // stays at 1.
                        if (Page > 1 && Page == indexPage) indexPage--;
                        pd.dismiss();

                        // On failure, setNoEmptyData runs before the footer is reset, the reverse
                        // of the success order. Both steps still complete before the toast.
                        if ("CourseFragment".equals(searchType)) {
                            setNoEmptyData(mPadCourseItemAdapter);
                            mPadCourseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
                        }
                        else if ("TypeCourse".equals(searchType)) {
                            setNoEmptyData(mCourseFragmentAdapter);
                            mCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.NO_LOAD_MORE);
                        }
                        searchSrlt.setRefreshing(false);
                        // The message shown is the library's raw detail text for the failed
                        // request.
                        showToast(info.getRetDetail());
                    }
                });
    }


    /**
     * The user's own course search. It sends no ChannelId or Order and always writes to
     * mPadCourseItemAdapter, so it is called only for "myCourse".
     */
    public void getMyCourseRequest(final String searchContent, final int Page) {
        Map<String, String> heads = new HashMap<String, String>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<String, String>();
        params.put("Keyword", searchContent);

        params.put("Page", Page + "");
        params.put("Rows", "20");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://learning.example/api/mobile/getusercourseinfolist?")
                        .addHeads(heads).addParams(params)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // The same stale-page guard as the other requests: a reply for a page
                        // above indexPage is dropped with the dialog still up.
                        if (Page > indexPage) return;
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);

                        String json = info.getRetDetail();
                        JSONObject jobject = new JSONObject(json);
                        String Type = jobject.optString("Type");
                        if ("401".equals(Type)) {
                            DialogShowUtils.showLoginOutDialog(PadSearchActivity.this);
                            return;
                        }
                        JSONObject data = jobject.getJSONObject("Data");
                        List<CourseInfo> infoList = JsonUitl.stringToList(data.getJSONArray("List").toString(), CourseInfo.class);
                        // The choice between first page and later page comes from the shared
                        // counter, not from Page. A reply that passed the guard with a lower page
                        // number while indexPage is higher is appended.
                        if (indexPage == 1) {
                            mPadCourseItemAdapter.AddHeaderItem(infoList);
                        } else {
                            mPadCourseItemAdapter.AddFooterItem(infoList);
                            if (infoList.size() == 0) {
                                mPadCourseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        mPadCourseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
                        setNoEmptyData(mPadCourseItemAdapter);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // Lowers the counter only when this was the most recent page above 1, so
                        // the next scroll to the end requests the same page again.
                        if (Page > 1 && Page == indexPage) indexPage--;
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);
                        mPadCourseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
                        setNoEmptyData(mPadCourseItemAdapter);
                        showToast(info.getRetDetail());
                    }
                });

    }

    //资讯列表
    public void getInformationList(String keyword, final int page) {
        // Article search. Its parameter names differ from the course requests: page size goes in
        // "pageCount" and the page number in lowercase "page".
        Map<String, String> heads = new HashMap<String, String>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<String, String>();
        params.put("Keyword", keyword);
        params.put("pageCount", "20");
        params.put("page", "" + page);
        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(HttpInfo.Builder()
                                .setUrl("https://learning.example/api/mobile/GetArticleInfoList?").addHeads(heads).addParams(params).build(),
                        new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                // Drops replies for pages above the current counter, as in the
                                // course requests.
                                if (page > indexPage) return;
                                pd.dismiss();
                                searchSrlt.setRefreshing(false);
                                final String json = info.getRetDetail();
                                JSONObject jobject = new JSONObject(json);

                                String Type = jobject.optString("Type");
                                if ("401".equals(Type)) {

                                    DialogShowUtils.showLoginOutDialog(PadSearchActivity.this);
                                    return;
                                }
                                JSONObject data = jobject.getJSONObject("Data");
                                List<ArticleInfo> infoList = JsonUitl.stringToList(
                                        data.getJSONArray("List").toString(),
                                        ArticleInfo.class);
                                // Page 1 goes to AddHeaderItem and later pages to AddFooterItem.
                                // An empty later page also shows the "all data loaded" toast.
                                if (indexPage == 1) {
                                    infoItemAdapter.AddHeaderItem(infoList);
                                } else {
                                    infoItemAdapter.AddFooterItem(infoList);
                                    if (infoList.size() == 0) {
                                        infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                                        showToast("数据已加载完毕");
                                    }
                                }
                                infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                                setNoEmptyData(infoItemAdapter);
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // Rolls back only the latest page above 1. A stale failure after a
                                // reset leaves indexPage at 1.
                                if (page > 1 && page == indexPage) indexPage--;
                                pd.dismiss();
                                searchSrlt.setRefreshing(false);
                                infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                                setNoEmptyData(infoItemAdapter);
                                showToast(info.getRetDetail());
                            }
                        });
    }

    /**
     * Decides between the list and the empty image from the adapter's item count alone. A count of
     * exactly 1 counts as empty. Example: 1 shows the image and hides the list; 21 shows the list;
     * 0 gives -1, so the list is shown.
     */
    public void setNoEmptyData(RecyclerView.Adapter<RecyclerView.ViewHolder> itemAdapter) {
        if (itemAdapter.getItemCount() - 1 == 0) {
            noDataIv.setVisibility(View.VISIBLE);
            searchRv.setVisibility(View.GONE);
        } else {
            noDataIv.setVisibility(View.GONE);
            searchRv.setVisibility(View.VISIBLE);
        }
    }

    //图书列表
    public void getBookList(String keyword, final int page) {
        // Book search. It uses the same "pageCount"/"page" parameters as the article search and
        // writes to bookSearchItemAdapter.
        Map<String, String> heads = new HashMap<String, String>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<String, String>();
        params.put("Keyword", keyword);
        params.put("pageCount", "20");
        params.put("page", "" + page);
        // Logs the keyword, then the raw reply in onSuccess, under the same tag.
        LogUtils.e("eeeeeee", keyword + "");
        OkHttpUtil
                .Builder()
                .build(this)
                .doPostAsync(HttpInfo.Builder()
                                .setUrl("https://learning.example/api/mobile/GetBookInfoList?").addHeads(heads)
                                .addParams(params).build(),
                        new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                // A reply for a page above the counter returns before the spinner
                                // or dialog is touched.
                                if (page > indexPage) return;
                                searchSrlt.setRefreshing(false);
                                pd.dismiss();
                                String json = info.getRetDetail();
                                LogUtils.e("eeeeeee", json);
                                JSONObject jobject = new JSONObject(json);
                                String Type = jobject.optString("Type");
                                if ("401".equals(Type)) {
                                    DialogShowUtils.showLoginOutDialog(PadSearchActivity.this);
                                    return;
                                }
                                JSONObject data = jobject.getJSONObject("Data");
                                List<BookInfo> bookList = JsonUitl.stringToList(data.getJSONArray("List")
                                        .toString(), BookInfo.class);
                                // A null list from JsonUitl skips the adapter update. The footer
                                // reset and the empty check below still run.
                                if (bookList != null) {
                                    if (indexPage == 1) {
                                        bookSearchItemAdapter.AddHeaderItem(bookList);
                                    } else {
                                        bookSearchItemAdapter.AddFooterItem(bookList);
                                        if (bookList.size() == 0) {
                                            bookSearchItemAdapter.changeMoreStatus(BookSearchItemAdapter.NO_LOAD_MORE);
                                            showToast("数据已加载完毕");
                                        }
                                    }
                                }
                                bookSearchItemAdapter.changeMoreStatus(BookSearchItemAdapter.NO_LOAD_MORE);
                                setNoEmptyData(bookSearchItemAdapter);
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // Unlike the other failure paths, this one does not call
                                // setNoEmptyData, so the visibility of the list and the image
                                // stays as it was.
                                if (page > 1 && page == indexPage) indexPage--;
                                pd.dismiss();
                                searchSrlt.setRefreshing(false);

                                bookSearchItemAdapter.changeMoreStatus(BookSearchItemAdapter.NO_LOAD_MORE);
                                showToast(info.getRetDetail());
                            }
                        });
    }

    /**
     * Must run before initListener, which attaches listeners to the views looked up here.
     * initLayoutManager at the end needs searchType to be set already.
     */
    public void initViews() {
        mInputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        searchSrlt = (SwipeRefreshLayout) findViewById(R.id.searchSrlt);
        // Sets red as the colour of the pull-to-refresh spinner.
        searchSrlt.setColorSchemeColors(Color.RED);
        search_View = findViewById(R.id.search_View);
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        searchBtn = (Button) findViewById(R.id.searchBtn);
        searchContentEt = (EditText) findViewById(R.id.searchContentEt);
        searchRv = (RecyclerView) findViewById(R.id.searchRv);
        clearRat = (RelativeLayout) findViewById(R.id.clearRat);
        searchBackRat = (RelativeLayout) findViewById(R.id.searchBackRat);
        //添加布局管理器
        initLayoutManager();

    }

    /**
     * Sets the column count for each kind. "information" and "noticeInfo" use a single column; the
     * three course kinds use 2 columns in landscape and 1 in portrait. Other kinds keep whatever
     * manager searchRv already has.
     */
    private void initLayoutManager() {
        if (searchType.equals("information")) {
            searchRv.setLayoutManager(new GridLayoutManager(PadSearchActivity.this, 1));
        } else if (searchType.equals("CourseFragment")) {
            // The orientation is read at call time, so this branch gives the right column count
            // both at startup and after rotation.
            int orientation = getResources().getConfiguration().orientation;
            searchRv.setLayoutManager(new GridLayoutManager(PadSearchActivity.this, orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1));
        } else if (searchType.equals("TypeCourse")) {

            // Spacing is 15 dp converted to pixels for the current screen density. The divider is
            // added on every call to this method, including those from onConfigurationChanged.
            searchRv.addItemDecoration(new RecycleGridDivider(DpPxUtil.dip2px(this, 15)));
            int orientation = getResources().getConfiguration().orientation;

            searchRv.setLayoutManager(new GridLayoutManager(PadSearchActivity.this, orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1));

        } else if (searchType.equals("bookList")) {

        } else if (searchType.equals("exam")) {

        } else if (searchType.equals("px")) {

        } else if (searchType.equals("myCourse")) {
            // Same rule as "CourseFragment": example, landscape gives 2 columns and portrait gives
            // 1.
            int orientation = getResources().getConfiguration().orientation;
            searchRv.setLayoutManager(new GridLayoutManager(PadSearchActivity.this, orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1));
        } else if (searchType.equals("noticeInfo")) {
            // One column, matching "information".
            searchRv.setLayoutManager(new GridLayoutManager(PadSearchActivity.this, 1));
        }
    }

    /**
     * Registers the text watcher and the back and search buttons, then the refresh and load-more
     * listeners. Everything goes through fields that initViews has already filled.
     */
    public void initListener() {
        searchContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only when the field becomes empty, and clears the adapter for the current
                // kind. The null checks cover kinds whose adapter onCreate did not create.
                if (s.length() == 0) {
                    if (searchType.equals("information") && infoItemAdapter != null) {
                        infoItemAdapter.clearItems();
                    } else if (searchType.equals("CourseFragment") && mPadCourseItemAdapter != null) {
                        mPadCourseItemAdapter.clearItems();
                    }
                    else if (searchType.equals("TypeCourse") && mCourseFragmentAdapter != null) {
                        mCourseFragmentAdapter.clearItems();
                    }

                    else if (searchType.equals("bookList") && bookSearchItemAdapter != null) {
                        bookSearchItemAdapter.clearItems();
                    } else if (searchType.equals("exam") && examItemAdapter != null) {
                        examItemAdapter.clearItems();
                    } else if (searchType.equals("px") && pxItemAdapter != null) {
                        pxItemAdapter.clearItems();
                    } else if (searchType.equals("myCourse") && mPadCourseItemAdapter != null) {
                        mPadCourseItemAdapter.clearItems();
                    } else if (searchType.equals("noticeInfo") && mPadNoticeItemAdapter != null) {
                        mPadNoticeItemAdapter.clearItems();

                    }
                    // Hides the empty image but does not change searchRv's visibility, so the list
                    // may remain hidden from an earlier empty result.
                    noDataIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 返回
         */
        searchBackRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the activity without affecting any requests still running; their
                // callbacks may still arrive.
                finish();
            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Button clicks go straight to search(), which checks for empty input itself.
                search();
            }
        });
        // These two listeners read searchContentEt each time they fire, so refresh and load-more
        // always use the current text, not the text of the last search.
        initPullRefresh();
        initLoadMoreListener();
    }

    /**
     * Starts a new search from page 1. Empty text only shows a toast and leaves the list and the
     * counter unchanged.
     */
    public void search() {
        String searchContent = searchContentEt.getText().toString();
        // TextUtils.isEmpty covers both null and "". Text made only of spaces still passes and is
        // sent as the keyword.
        if (TextUtils.isEmpty(searchContent)) {
            showToast("请输入搜索内容");
            return;
        }
        // Hides the keyboard using the input field's window token so the results are not covered.
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(searchContentEt.getWindowToken(), 0);
        }
        // Resetting before the request makes the callbacks treat the reply as page 1
        // (AddHeaderItem), and any older page still in flight is dropped by its stale-page guard.
        indexPage = 1;
        search_View.setVisibility(View.VISIBLE);
        // Replaces the pd field. Callbacks dismiss this new dialog; the one created in onCreate is
        // no longer referenced.
        pd = ProgressDlgUtil.showPD(PadSearchActivity.this, "正在搜索...");
        if (searchType.equals("information")) {
            getInformationList(searchContent, indexPage);
        } else if (searchType.equals("CourseFragment")) {
            getCourseList("0", searchContent, indexPage);
        }
        else  if  (searchType.equals("TypeCourse"))
        {
            // The course channel for "TypeCourse" comes from the launching intent, read again on
            // every search. getList reads it the same way.
            String type= getIntent().getStringExtra("TYPE_COURSE_FLAG");
            getCourseList(type, searchContent, indexPage);
        }

        else if (searchType.equals("bookList")) {
            getBookList(searchContent, indexPage);
        } else if (searchType.equals("exam")) {
            getExamList(searchContent, indexPage);
        } else if (searchType.equals("px")) {
            getPxList(searchContent, indexPage);
        } else if (searchType.equals("myCourse")) {
            getMyCourseRequest(searchContent, indexPage);
        } else if (searchType.equals("noticeInfo")) {
            getNoticeInfo(searchContent, indexPage);
        }
    }

    /**
     * Notice search, used for "noticeInfo". Page size goes in "Rows", as in the course requests,
     * while the page number uses lowercase "page".
     */
    private void getNoticeInfo(String searchContent, final int page) {
        Map<String, String> heads = new HashMap<String, String>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("Rows", "20");
        params.put("Keyword", searchContent);
        OkHttpUtil
                .Builder()
                .build(this)
                .doPostAsync(HttpInfo.Builder()
                                .setUrl("https://learning.example/api/mobile/GetNoticeInfoList?")
                                .addHeads(heads).addParams(params).build(),
                        new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                // Drops replies for a page above the counter before logging,
                                // parsing or dismissing the dialog.
                                if (page > indexPage) return;
                                pd.dismiss();
                                Log.e("getNoticeList", info.getRetDetail());
                                // Stops the spinner only when it is running. This has the same
                                // effect as the unconditional calls in the other callbacks.
                                if (searchSrlt.isRefreshing()) {
                                    searchSrlt.setRefreshing(false);
                                }
                                final String json = info.getRetDetail();
                                JSONObject jobject = new JSONObject(json);

                                String Type = jobject.optString("Type");
                                if ("401".equals(Type)) {

                                    DialogShowUtils.showLoginOutDialog(PadSearchActivity.this);
                                    return;
                                }
                                JSONObject data = jobject.getJSONObject("Data");

                                List<Notice> infoList = JsonUitl.stringToList(
                                        data.getJSONArray("List").toString(),
                                        Notice.class);
                                // This request decides first page against later page from its own
                                // page argument, where the other requests read indexPage. A page-1
                                // reply always goes to AddHeaderItem.
                                if (page == 1) {
                                    mPadNoticeItemAdapter.AddHeaderItem(infoList);
                                } else {
                                    mPadNoticeItemAdapter.AddFooterItem(infoList);
                                    if (infoList.size() == 0) {
                                        mPadNoticeItemAdapter.changeMoreStatus(PadNoticeItemAdapter.NO_LOAD_MORE);
                                        ToastUtil.showToast("数据已加载完毕");
                                    }
                                }
                                // No setNoEmptyData call follows here, so an empty notice result
                                // does not switch to the empty image.
                                mPadNoticeItemAdapter.changeMoreStatus(PadNoticeItemAdapter.NO_LOAD_MORE);
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // Rolls back only when this failed page is still the latest, so
                                // the next scroll to the end asks for it again.
                                if (page > 1 && page == indexPage) indexPage--;
                                pd.dismiss();
                                if (searchSrlt.isRefreshing()) {
                                    searchSrlt.setRefreshing(false);
                                }
                                // Uses ToastUtil directly, where the other requests use
                                // BaseActivity's showToast.
                                ToastUtil.showToast(info.getRetDetail());
                            }
                        });
    }

    /**
     * Searches exams. Success does not reset the footer on the first page; failure resets the
     * footer and the empty image.
     */
    public void getExamList(String keyword, final int page) {
        // Exam search with the "pageCount"/"page" parameters. It returns its rows through
        // examItemAdapter.
        Map<String, String> heads = new HashMap<String, String>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<String, String>();
        params.put("Keyword", keyword);
        params.put("pageCount", "20");
        params.put("page", "" + page);
        OkHttpUtil
                .Builder()
                .build(this)
                .doPostAsync(HttpInfo.Builder()
                                .setUrl("https://learning.example/api/mobile/GetExamList?").addHeads(heads).addParams(params).build(),
                        new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                // A stale reply for a page above the counter is ignored before any
                                // UI change.
                                if (page > indexPage) return;
                                pd.dismiss();
                                searchSrlt.setRefreshing(false);
                                String json = info.getRetDetail();
                                // Logs the raw reply before parsing, so a reply that fails to
                                // parse still appears in the log.
                                LogUtils.e("getExamList", json);
                                JSONObject jobject = new JSONObject(json);

                                String Type = jobject.optString("Type");
                                if ("401".equals(Type)) {

                                    DialogShowUtils.showLoginOutDialog(PadSearchActivity.this);
                                    return;
                                }
                                JSONObject data = jobject.getJSONObject("Data");
                                List<ExamListInfo> infoList = JsonUitl.stringToList(
                                        data.getJSONArray("List").toString(),
                                        ExamListInfo.class);
                                // Page 1 goes to AddHeaderItem and later pages are appended. An
                                // empty later page sets NO_LOAD_MORE and shows the toast.
                                if (indexPage == 1) {
                                    examItemAdapter.AddHeaderItem(infoList);
                                } else {
                                    examItemAdapter.AddFooterItem(infoList);
                                    if (infoList.size() == 0) {
                                        examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                                        showToast("数据已加载完毕");
                                    }
                                }
                                // The empty check runs after every successful page.
                                setNoEmptyData(examItemAdapter);
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // This failure path resets the footer and the empty image but
                                // shows no toast.
                                if (page > 1 && page == indexPage) indexPage--;
                                pd.dismiss();
                                searchSrlt.setRefreshing(false);
                                searchSrlt.setRefreshing(false);
                                examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                                setNoEmptyData(examItemAdapter);
                            }
                        });
    }

    /**
     * Training class search. The keyword goes in "TrainName" instead of "Keyword".
     */
    public void getPxList(String keyword, final int page) {
        Map<String, String> heads = new HashMap<String, String>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<String, String>();
        params.put("TrainName", keyword);
        params.put("pageCount", "20");
        params.put("page", "" + page);
        OkHttpUtil
                .Builder()
                .build(this)
                .doPostAsync(HttpInfo.Builder()
                                .setUrl("https://learning.example/api/mobile/GetTrainingClass?").addHeads(heads).addParams(params).build(),
                        new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                // Replies for a page above indexPage are ignored without touching
                                // the UI.
                                if (page > indexPage) return;
                                pd.dismiss();
                                searchSrlt.setRefreshing(false);
                                final String json = info.getRetDetail();
                                JSONObject jobject = new JSONObject(json);

                                String Type = jobject.optString("Type");
                                if ("401".equals(Type)) {
                                    DialogShowUtils.showLoginOutDialog(PadSearchActivity.this);
                                    return;
                                }
                                JSONObject data = jobject.getJSONObject("Data");
                                List<PxbInfo> infoList = JsonUitl.stringToList(
                                        data.getJSONArray("List").toString(),
                                        PxbInfo.class);
                                // Page 1 goes to AddHeaderItem and later pages to AddFooterItem;
                                // an empty later page also shows the toast.
                                if (indexPage == 1) {
                                    pxItemAdapter.AddHeaderItem(infoList);
                                } else {
                                    pxItemAdapter.AddFooterItem(infoList);
                                    if (infoList.size() == 0) {
                                        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                                        showToast("数据已加载完毕");
                                    }
                                }
                                // The footer leaves the loading state after each successful page,
                                // and the empty check follows.
                                pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                                setNoEmptyData(pxItemAdapter);
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // Rolls back the latest failed page above 1. As with the exam
                                // failure path, no toast is shown.
                                if (page > 1 && page == indexPage) indexPage--;
                                pd.dismiss();
                                searchSrlt.setRefreshing(false);
                                pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                                setNoEmptyData(pxItemAdapter);
                            }
                        });
    }

    /**
     * The refresh gesture reloads page 1 of the current text. It has no empty-text check, so an
     * empty field is sent as the keyword.
     */
    public void initPullRefresh() {
        searchSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A Handler created in this listener posts to the main thread's looper, so the
                // reload starts about 500 ms after the gesture, on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting before the request makes callbacks treat the reply as page 1
                        // and drop late replies for higher pages.
                        indexPage = 1;
                        getList(searchContentEt.getText().toString(), indexPage);
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        // Load-more works in two steps: onScrolled records the last visible position, and
        // onScrollStateChanged reads it once scrolling stops.
        searchRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Kept in the listener object between the two callbacks. It is 0 until onScrolled has
            // run at least once.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Each kind runs the same test against its own adapter: the scroll is idle, the
                // last row is visible, and no refresh is running.
                if (searchType.equals("information")) {
                    // Example: with 21 items the last visible position must be 20, since 20 + 1
                    // equals 21.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == infoItemAdapter
                            .getItemCount() && !searchSrlt.isRefreshing()) {
                        // Switches the footer to its loading state before the request. The success
                        // and failure callbacks return it to NO_LOAD_MORE.
                        infoItemAdapter.changeMoreStatus(InfoItemAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem, newState, infoItemAdapter);
                    }
                } else if (searchType.equals("CourseFragment")) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == mPadCourseItemAdapter
                            .getItemCount() && !searchSrlt.isRefreshing()) {
                        mPadCourseItemAdapter.changeMoreStatus(PadCourseItemAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem, newState, mPadCourseItemAdapter);
                    }
                }
                else if (searchType.equals("TypeCourse")) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == mCourseFragmentAdapter
                            .getItemCount() && !searchSrlt.isRefreshing()) {
                        mCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem, newState, mCourseFragmentAdapter);
                    }
                }

                else if (searchType.equals("bookList")) {
                    // As in the phone's search, the book list does not switch the footer to
                    // status 0 before loading.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == bookSearchItemAdapter
                            .getItemCount() && !searchSrlt.isRefreshing()) {
                        // Only the page request runs here; the book adapter's footer status is not
                        // changed before loading.
                        loadType(lastVisibleItem, newState, bookSearchItemAdapter);
                    }
                } else if (searchType.equals("exam")) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == examItemAdapter
                            .getItemCount() && !searchSrlt.isRefreshing()) {
                        examItemAdapter.changeMoreStatus(ExamItemAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem, newState, examItemAdapter);
                    }
                } else if (searchType.equals("px")) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == pxItemAdapter
                            .getItemCount() && !searchSrlt.isRefreshing()) {
                        pxItemAdapter.changeMoreStatus(PxItemAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem, newState, pxItemAdapter);
                    }
                } else if (searchType.equals("myCourse")) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == mPadCourseItemAdapter
                            .getItemCount() && !searchSrlt.isRefreshing()) {
                        mPadCourseItemAdapter.changeMoreStatus(PadCourseItemAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem, newState, mPadCourseItemAdapter);
                    }
                } else if (searchType.equals("noticeInfo")) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == mPadNoticeItemAdapter
                            .getItemCount() && !searchSrlt.isRefreshing()) {
                        mPadNoticeItemAdapter.changeMoreStatus(PadNoticeItemAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem, newState, mPadNoticeItemAdapter);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast assumes a LinearLayoutManager; GridLayoutManager is a subclass, so it
                // passes. initLayoutManager sets no manager for bookList, exam or px, so
                // getLayoutManager may return whatever the layout file defines, or null.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Updated on every scroll step, so it holds the position from the last movement
                // before the list became idle.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Loads the next page for the current text. Only the indexPage field and the search field are
     * used to build the request.
     */
    public void loadType(int lastVisibleItem, int newState,
                         RecyclerView.Adapter itemAdapter) {
        // indexPage is advanced before the request and rolled back when that page fails, so the
        // next scroll asks for the failed page again.
        indexPage = indexPage + 1;
        // The counter has already been raised, so the request asks for the next page. Example:
        // after page 1, indexPage becomes 2 and page 2 is requested.
        getList(searchContentEt.getText().toString(), indexPage);
    }

    /**
     * Sends the request for the current kind with the given page, the same way search() does. The
     * indexPage parameter hides the field, and this method does not change the field.
     */
    public void getList(String keyword, int indexPage) {
        if (searchType.equals("information")) {
            getInformationList(keyword, indexPage);
        } else if (searchType.equals("CourseFragment")) {
            // "CourseFragment" always searches channel "0"; "TypeCourse" below uses the intent's
            // channel.
            getCourseList("0", keyword, indexPage);
        }
        else if (searchType.equals("TypeCourse")) {
            String type= getIntent().getStringExtra("TYPE_COURSE_FLAG");
            getCourseList(type, keyword, indexPage);
        }



        else if (searchType.equals("bookList")) {
            getBookList(keyword, indexPage);
        } else if (searchType.equals("exam")) {
            getExamList(keyword, indexPage);
        } else if (searchType.equals("px")) {
            getPxList(keyword, indexPage);
        } else if (searchType.equals("myCourse")) {
            getMyCourseRequest(keyword, indexPage);
        } else if (searchType.equals("noticeInfo")) {
            getNoticeInfo(keyword, indexPage);
        }
    }

    /**
     * The five CourseCallBack overrides are empty, so any result the presenter sends through this
     * activity has no effect here.
     */
    @Override
    public void onCourseDetail(CourseInfo mod) {

    }

    @Override
    public void onCourseDetailfail(String msg) {

    }

    @Override
    public void responseSpecialChnnelList(List<SpecialEntity> list) {

    }

    @Override
    public void responseCourseChannelList(List<CourseChannelBean> list) {

    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> list) {

    }
}
