/*
 * Runs a keyword search over one of seven list kinds, chosen once from the intent's SRARCH_TYPE
 * string, with one adapter and one request method per kind. A button tap, a pull-to-refresh and a
 * scroll to the last row all reach the same page-numbered POST requests, which carry the keyword,
 * the page number, a page size of 20 and the user's sign as an ASPXAUTH header. The shared field
 * indexPage links them: searches and refreshes reset it to 1, scrolling raises it, and each reply
 * compares its own page with it to drop stale results or undo a failed step. setNoEmptyData then
 * swaps the list for an empty image when nothing came back.
 */
package com.sytanix.hainan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.sytanix.hainan.adapter.CourseFragmentAdapter;
import com.sytanix.hainan.adapter.CourseItemAdapter;
import com.sytanix.hainan.adapter.ExamItemAdapter;
import com.sytanix.hainan.adapter.InfoItemAdapter;
import com.sytanix.hainan.adapter.PxItemAdapter;
import com.sytanix.hainan.bean.ArticleInfo;
import com.sytanix.hainan.bean.BookInfo;
import com.sytanix.hainan.bean.CourseChannelBean;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.SpecialEntity;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.present.CoursePresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ProgressDlgUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements CourseCallBack so the activity can be passed as both constructor arguments of
 * CoursePresenter in onCreate; that presenter is then handed to CourseFragmentAdapter for the two
 * course search kinds.
 */
public class SearchActivity extends BaseActivity implements  ChnnelCallBack.CourseCallBack{


    EditText searchContentEt;
    ImageView noDataIv;
    RecyclerView searchRv;
    Button searchBtn;
    /**
     * Set in onCreate from the intent and compared with equals in every dispatch. It is one of
     * information, CourseFragment, TypeCourse, bookList, exam, px or myCourse; any other value
     * matches no branch, so no adapter is created and no request method is called.
     */
    String searchType;
    /**
     * Only the adapter for the current searchType is created and the others stay null, which is
     * why the text watcher pairs each type test with a null check. CourseFragment and TypeCourse
     * share mCourseFragmentAdapter.
     */
    InfoItemAdapter infoItemAdapter;
    CourseItemAdapter courseItemAdapter;
    PxItemAdapter pxItemAdapter;
    ExamItemAdapter examItemAdapter;
    RelativeLayout clearRat;
    /**
     * Starts as an unshown dialog built in onCreate and is replaced by each search() with the
     * dialog ProgressDlgUtil returns. Each failure, and each success not dropped as stale,
     * dismisses whichever dialog the field holds at that moment, including on refresh and
     * load-more, where no new dialog is shown.
     */
    ProgressDialog pd;
    RelativeLayout searchBackRat;
    SwipeRefreshLayout searchSrlt;
    /**
     * Made visible by search() and not hidden again anywhere in this class.
     */
    private View search_View;
    CoursePresenter mCoursepresent;
    /**
     * Page the list has reached, starting at 1. search() and pull-to-refresh set it to 1, loadType
     * adds one before requesting, and a failed request for the current page above 1 subtracts one;
     * success replies for a page above it are discarded. Example: after pages 1 and 2 load it is
     * 2; a scroll makes it 3 and requests page 3; if a refresh resets it to 1 before that reply
     * arrives, 3 > 1 and the reply is dropped.
     */
    private int indexPage = 1;
    /**
     * Fetched in initViews and used by search() to hide the soft keyboard that belongs to the
     * search box.
     */
    private InputMethodManager mInputMethodManager;
    BookSearchItemAdapter bookSearchItemAdapter;
    CourseFragmentAdapter mCourseFragmentAdapter;
    /**
     * The order matters: the presenter must exist before a course adapter receives it, and
     * initViews must find searchRv and the other views before initListener attaches listeners and
     * an adapter is set. searchType is read only when listeners fire, so assigning it after
     * initListener is enough. Each adapter starts with status NO_LOAD_MORE; scrolling later
     * switches most of them to PULLUP_LOAD_MORE and replies switch them back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        pd = new ProgressDialog(this);
        mCoursepresent=new CoursePresenter(this,this);
        initViews();
        initListener();
        // The extra must be present, because equals is called on it directly; its value picks
        // which adapter is built below.
        searchType= getIntent().getStringExtra("SRARCH_TYPE");
        if (searchType.equals("information")){
            infoItemAdapter =new InfoItemAdapter(this);
            infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
            searchRv.setAdapter(infoItemAdapter);
        }else if (searchType.equals("CourseFragment")){
            mCourseFragmentAdapter =new CourseFragmentAdapter(this);
            mCourseFragmentAdapter.setCoursePresenter(mCoursepresent);
            mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
            searchRv.setAdapter(mCourseFragmentAdapter);
        }else if (searchType.equals("TypeCourse")){
            mCourseFragmentAdapter =new CourseFragmentAdapter(this);
            mCourseFragmentAdapter.setCoursePresenter(mCoursepresent);
            mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
            searchRv.setAdapter(mCourseFragmentAdapter);
        }else if (searchType.equals("bookList")){
            bookSearchItemAdapter=new BookSearchItemAdapter(this);
            bookSearchItemAdapter.changeMoreStatus(BookSearchItemAdapter.NO_LOAD_MORE);
            searchRv.setAdapter(bookSearchItemAdapter);
        }else if (searchType.equals("exam")){
            examItemAdapter =new ExamItemAdapter(this);
            searchRv.setAdapter(examItemAdapter);
            examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
        }else if (searchType.equals("px")){
            pxItemAdapter = new PxItemAdapter(this);
            searchRv.setAdapter(pxItemAdapter);
            pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
        }else if (searchType.equals("myCourse")){
            courseItemAdapter = new CourseItemAdapter(this,false);
            searchRv.setAdapter(courseItemAdapter);
            courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取课程列表
     * @param channelid
     * @param keyWord
     * @param page
     */
    public void getCourseList(String channelid,String keyWord,final int page) {
        // Posts ChannelId, Keyword, Page and Rows=20 to the course list endpoint. The page
        // parameter is final so the callback can compare the page it asked for with indexPage when
        // the reply comes back, possibly after other searches have moved the counter.
        Map<String, String> heads = new HashMap();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        final Map<String,String> params=new HashMap<>();
        params.put("ChannelId",channelid);
        params.put("Keyword",keyWord);
        params.put("Page",page+"");
        params.put("Rows","20");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder()
                        .addHeads(heads)//添加请求头部
                        .setUrl("https://www.cadre-training.example/api/mobile/GetCourseInfoList?")
                        .addParams(params)//添加请求参数
                        .build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException,Exception {
                        // A later-page reply that arrives after a new search or a refresh has
                        // reset indexPage belongs to an older request and is dropped.
                        if (page>indexPage) return;
                        Log.e("========================xxx",info.getRetDetail());
                        // The progress dialog and the refresh spinner are stopped before any
                        // parsing, so a 401 reply or a malformed body below still leaves neither
                        // of them showing.
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);
                        String retDetail=  info.getRetDetail();
                        final JSONObject jsonObject=new JSONObject(retDetail);
                        String Type = jsonObject.optString("Type");
                        // A Type of "401" shows the logout dialog and returns before Data is read,
                        // so the list keeps the rows it already had and its footer status is not
                        // reset.
                        if (Type != null && "401".equals(Type)) {
                            DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                            return;
                        }
                        // getJSONObject and getJSONArray throw JSONException when Data or List is
                        // missing, so such a reply stops here and the adapter is not touched.
                        JSONObject jsonObjectdata=jsonObject.getJSONObject("Data");
                        List<CourseInfo> courseInfos=JsonUitl.stringToList(jsonObjectdata.getJSONArray("List").toString(),CourseInfo.class);
                        // The branch tests indexPage, not the requested page: since replies above
                        // the counter were dropped earlier, a reply is treated as the first page
                        // whenever the counter is at 1. Later pages are appended through
                        // AddFooterItem, and an empty later page toasts that everything has been
                        // loaded.
                        if (indexPage==1){
                            mCourseFragmentAdapter.AddHeaderItem(courseInfos);
                        }else {
                            mCourseFragmentAdapter.AddFooterItem(courseInfos);
                            if (courseInfos.size()==0){
                                mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        // Runs for every page that reaches this point, so the footer leaves
                        // PULLUP_LOAD_MORE even when a full page of 20 arrived; the next scroll to
                        // the last row sets it again.
                        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                        setNoEmptyData(mCourseFragmentAdapter);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        pd.dismiss();
                        // Rolls back only the step loadType made for this very request. Example:
                        // indexPage is 3 and page 3 fails, so it drops to 2 and the next scroll
                        // asks for page 3 again. A page-1 failure leaves it at 1, and a failure
                        // that arrives after a reset (page 3, indexPage 1) changes nothing.
                        if (page>1&&page==indexPage) indexPage--;
                        setNoEmptyData(mCourseFragmentAdapter);
                        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                        searchSrlt.setRefreshing(false);
                    }
                });
    }

    /**
     * 我的课程列表获取
     * @param keyWord
     * @param nextSearchPage
     */
    public void getMyCourseRequest(String keyWord,final int nextSearchPage) {
        // Same flow as getCourseList but against the user's own course list and without a
        // ChannelId; results go to courseItemAdapter, which exists only when searchType is
        // myCourse.
        Map<String, String> heads = new HashMap();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        final Map<String,String> params=new HashMap<>();
        params.put("Keyword",keyWord);
        params.put("Page",nextSearchPage+"");
        params.put("Rows","20");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder()
                        .setUrl("https://www.cadre-training.example/api/mobile/getusercourseinfolist?")
                        .addHeads(heads)//添加请求头部
                        .addParams(params)//添加请求参数
                        .build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // Example: a load-more for page 2 is still pending when a new search sets
                        // indexPage to 1; when it returns, 2 > 1 and the whole reply, including
                        // its dismiss and spinner calls, is skipped, leaving those to the newer
                        // request.
                        if (nextSearchPage>indexPage) return;
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);
                        String retDetail=  info.getRetDetail();
                        final JSONObject jsonObject=new JSONObject(retDetail);
                        String Type = jsonObject.optString("Type");
                        if (Type != null && "401".equals(Type)) {
                            DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                            return;
                        }
                        JSONObject jsonObjectdata=jsonObject.getJSONObject("Data");

                        List<CourseInfo> courseInfos=JsonUitl.stringToList(jsonObjectdata.getJSONArray("List").toString(),CourseInfo.class);
                        if (indexPage==1){
                            courseItemAdapter.AddHeaderItem(courseInfos);
                        }else {
                            courseItemAdapter.AddFooterItem(courseInfos);
                            if (courseInfos.size()==0){
                                courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                        setNoEmptyData(courseItemAdapter);
                    }
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);
                        courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                        setNoEmptyData(courseItemAdapter);
                        if (nextSearchPage>1&&nextSearchPage==indexPage) indexPage--;
                        // Unlike the course list failure, this one also toasts the reply detail
                        // text.
                        showToast(info.getRetDetail());
                    }
                });
    }

    /**
     * 获取资讯列表
     * @param keyWord
     * @param page
     */
    public void getInformationList(String keyWord,final int page) {
        // Article search; this endpoint takes lowercase page and pageCount instead of Page and
        // Rows, and its rows are parsed as ArticleInfo for infoItemAdapter.
        Map<String, String> heads = new HashMap();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        final Map<String,String> params=new HashMap<>();
        params.put("Keyword",keyWord);
        params.put("pageCount","20");
        params.put("page",page+"");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder()
                        .setUrl("https://www.cadre-training.example/api/mobile/GetArticleInfoList?")
                        .addHeads(heads)//添加请求头部
                        .addParams(params)//添加请求参数
                        .build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        if (page>indexPage) return;
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);
                        String retDetail=  info.getRetDetail();
                        final JSONObject jsonObject=new JSONObject(retDetail);
                        String Type = jsonObject.optString("Type");
                        if (Type != null && "401".equals(Type)) {
                            DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                            return;
                        }
                        JSONObject jsonObjectdata=jsonObject.getJSONObject("Data");
                        List<ArticleInfo> articleInfos=JsonUitl.stringToList(jsonObjectdata.getJSONArray("List").toString(),ArticleInfo.class);
                        if (indexPage==1){
                            infoItemAdapter.AddHeaderItem(articleInfos);
                        }else {
                            infoItemAdapter.AddFooterItem(articleInfos);
                            if (articleInfos.size()==0){
                                infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                        setNoEmptyData(infoItemAdapter);
                    }
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);
                        infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                        setNoEmptyData(infoItemAdapter);
                        if (page>1&&page==indexPage) indexPage--;
                        showToast(info.getRetDetail());
                    }
                });
    }

    /**
     * 列表只剩底部一项时显示空数据提示
     * @param adapter
     */
    public void setNoEmptyData(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter){
        // Only a count of exactly 1 counts as empty, matching an adapter that holds just its
        // bottom row; 0 or anything above 1 keeps the list visible. Example: 20 articles plus the
        // bottom row give 21, so the list shows; an empty first page gives 1, so the image
        // replaces the list.
        if (adapter.getItemCount()-1==0){
            noDataIv.setVisibility(View.VISIBLE);
            searchRv.setVisibility(View.GONE);
        }else
        {
            noDataIv.setVisibility(View.GONE);
            searchRv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取书籍列表
     * @param keyWord
     * @param page
     */
    public void getBookList(String keyWord,final int page) {
        // Book search with the same parameters as the article search; rows are parsed as BookInfo,
        // and a null list from JsonUitl is skipped instead of being handed to the adapter, while
        // the footer reset and empty check still run.
        Map<String, String> heads = new HashMap();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        final Map<String,String> params=new HashMap<>();
        params.put("Keyword",keyWord);
        params.put("pageCount","20");
        params.put("page",page+"");
        LogUtils.e("eeeeeee",""+keyWord);
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder()
                        .setUrl("https://www.cadre-training.example/api/mobile/GetBookInfoList?")
                        .addHeads(heads)//添加请求头部
                        .addParams(params)//添加请求参数
                        .build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        if (page>indexPage) return;
                        searchSrlt.setRefreshing(false);
                        pd.dismiss();
                        String retDetail=  info.getRetDetail();
                        LogUtils.e("eeeeeee",retDetail);
                        final JSONObject jsonObject=new JSONObject(retDetail);
                        String Type = jsonObject.optString("Type");
                        if (Type != null && "401".equals(Type)) {
                            DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                            return;
                        }
                        JSONObject jsonObjectdata=jsonObject.getJSONObject("Data");
                        List<BookInfo> articleInfos=JsonUitl.stringToList(jsonObjectdata.getJSONArray("List").toString(),BookInfo.class);
                        if (articleInfos!=null){
                            if (indexPage==1){
                                bookSearchItemAdapter.AddHeaderItem(articleInfos);
                            }else {
                                bookSearchItemAdapter.AddFooterItem(articleInfos);
                                if (articleInfos.size()==0){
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
                        // This failure handler does not call setNoEmptyData, so the empty image
                        // and the list keep whatever visibility the previous reply left.
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);
                        bookSearchItemAdapter.changeMoreStatus(BookSearchItemAdapter.NO_LOAD_MORE);
                        if (page>1&&page==indexPage) indexPage--;
                        showToast(info.getRetDetail());
                    }
                });
    }

    public void initViews(){
        // Must run before initListener and before any adapter is set, since both use the views
        // found here. The LinearLayoutManager set at the end is what the scroll listener casts the
        // layout manager to when it reads the last visible position.
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchSrlt = (SwipeRefreshLayout)findViewById(R.id.searchSrlt);
        searchSrlt.setColorSchemeColors(Color.RED);
        search_View = findViewById(R.id.search_View);
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        searchBtn = (Button) findViewById(R.id.searchBtn);
        searchContentEt = (EditText) findViewById(R.id.searchContentEt);
        searchRv = (RecyclerView) findViewById(R.id.searchRv);
        clearRat = (RelativeLayout) findViewById(R.id.clearRat);
        searchBackRat = (RelativeLayout) findViewById(R.id.searchBackRat);
        searchRv.setLayoutManager(new LinearLayoutManager(this));
    }

    public void initListener(){
        // Only onTextChanged acts. When the box is emptied, the current kind's list is cleared so
        // old results do not linger; indexPage is not reset here, since search() does that when
        // the next search starts.
        searchContentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    if (searchType.equals("information")&&infoItemAdapter!=null){
                        infoItemAdapter.clearItems();
                    }else if (searchType.equals("CourseFragment")&&mCourseFragmentAdapter !=null){
                        mCourseFragmentAdapter.clearItems();
                    } else if (searchType.equals("TypeCourse")&&mCourseFragmentAdapter !=null){
                        mCourseFragmentAdapter.clearItems();
                    }else if (searchType.equals("bookList")&& bookSearchItemAdapter !=null){
                        bookSearchItemAdapter.clearItems();
                    }else if (searchType.equals("exam")&& examItemAdapter !=null){
                        examItemAdapter.clearItems();
                    }else if (searchType.equals("px")&& pxItemAdapter !=null){
                        pxItemAdapter.clearItems();
                    }else if (searchType.equals("myCourse")&& courseItemAdapter!=null){
                        courseItemAdapter.clearItems();
                    }
                    // Hides an image left by an earlier search with no results; setNoEmptyData is
                    // not called, so searchRv keeps its current visibility.
                    noDataIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchBackRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // The refresh and load-more listeners are attached after the views they use have been
        // found in initViews.
        initPullRefresh();
        initLoadMoreListener();
    }
    public void search(){
        // Starts a new search: blank text only shows a toast; otherwise the keyboard is hidden,
        // indexPage restarts at 1 and a fresh progress dialog replaces pd before the request for
        // the current kind is sent. Restarting at 1 turns any pending load-more reply into a stale
        // one that its callback drops.
        String searchContent=searchContentEt.getText().toString();
        if (TextUtils.isEmpty(searchContent)) {
            showToast("请输入搜索内容");
            return;
        }
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(searchContentEt.getWindowToken(), 0);
        }
        indexPage=1;
        search_View.setVisibility(View.VISIBLE);
        // The dialog stored here is the one later replies close through pd.dismiss(); refresh and
        // load-more requests do not replace it.
        pd = ProgressDlgUtil.showPD(this,"正在搜索...");
        // Mirrors getList for page 1; the two dispatch chains must list the same kinds, channel
        // ids and methods, or a search and its later pages would hit different endpoints.
        if (searchType.equals("information")){
            getInformationList(searchContent,indexPage);
        }else if (searchType.equals("CourseFragment")){
            getCourseList("0",searchContent,indexPage);
        }else if (searchType.equals("TypeCourse")){
            getCourseList("394",searchContent,indexPage);
        }else if (searchType.equals("bookList")){
            getBookList(searchContent,indexPage);
        }else if (searchType.equals("exam")){
            getExamList(searchContent,indexPage);
        }else if (searchType.equals("px")){
            getPxList(searchContent,indexPage);
        }else if (searchType.equals("myCourse")){
            getMyCourseRequest(searchContent,indexPage);
        }
    }

    /**
     * 考试列表
     * @param searchContent
     * @param page
     */
    public void getExamList(String searchContent, final int page) {
        // Exam search with the same Keyword, pageCount and page parameters as the article search;
        // rows become ExamListInfo for examItemAdapter, and the raw reply is logged first.
        Map<String, String> heads = new HashMap();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        final Map<String,String> params=new HashMap<>();
        params.put("Keyword",searchContent);
        params.put("pageCount","20");
        params.put("page",page+"");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder()
                        .setUrl("https://www.cadre-training.example/api/mobile/GetExamList?")
                        .addHeads(heads)//添加请求头部
                        .addParams(params)//添加请求参数
                        .build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        if (page>indexPage) return;
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);
                        String retDetail=  info.getRetDetail();
                        LogUtils.e("getExamList",retDetail);
                        final JSONObject jsonObject=new JSONObject(retDetail);
                        String Type = jsonObject.optString("Type");
                        if (Type != null && "401".equals(Type)) {
                            DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                            return;
                        }
                        JSONObject jsonObjectdata=jsonObject.getJSONObject("Data");
                        List<ExamListInfo> examListInfos=JsonUitl.stringToList(jsonObjectdata.getJSONArray("List").toString(),ExamListInfo.class);
                        if (indexPage==1){
                            examItemAdapter.AddHeaderItem(examListInfos);
                        }else {
                            examItemAdapter.AddFooterItem(examListInfos);
                            if (examListInfos.size()==0){
                                examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        // The exam reply does not reset the footer status after a non-empty page.
                        // A failure resets the footer and re-evaluates the empty image.
                        setNoEmptyData(examItemAdapter);
                    }
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);
                        searchSrlt.setRefreshing(false);
                        if (page>1&&page==indexPage) indexPage--;
                        examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                        setNoEmptyData(examItemAdapter);

                    }
                });
    }

    /**
     * 获取培训班列表
     * @param keyWord
     * @param page
     */
    public void getPxList(String keyWord,final int page) {
        // Training-class search; the keyword is sent as TrainName rather than Keyword, with page
        // and pageCount as in the article search, and rows are parsed as PxbInfo.
        Map<String, String> heads = new HashMap();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        final Map<String,String> params=new HashMap<>();
        params.put("TrainName",keyWord);
        params.put("pageCount","20");
        params.put("page",page+"");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder()
                        .setUrl("https://www.cadre-training.example/api/mobile/GetTrainingClass?")
                        .addHeads(heads)//添加请求头部
                        .addParams(params)//添加请求参数
                        .build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        if (page>indexPage) return;
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);
                        String retDetail=  info.getRetDetail();
                        final JSONObject jsonObject=new JSONObject(retDetail);
                        String Type = jsonObject.optString("Type");
                        if (Type != null && "401".equals(Type)) {
                            DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                            return;
                        }
                        JSONObject jsonObjectdata=jsonObject.getJSONObject("Data");
                        List<PxbInfo> pxbInfos=JsonUitl.stringToList(jsonObjectdata.getJSONArray("List").toString(),PxbInfo.class);
                        if (indexPage==1){
                            pxItemAdapter.AddHeaderItem(pxbInfos);
                        }else {
                            pxItemAdapter.AddFooterItem(pxbInfos);
                            if (pxbInfos.size()==0){
                                pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                        setNoEmptyData(pxItemAdapter);
                    }
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        pd.dismiss();
                        searchSrlt.setRefreshing(false);
                        if (page>1&&page==indexPage) indexPage--;
                        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                        setNoEmptyData(pxItemAdapter);
                    }
                });
    }

    /**
     * 刷新数据
     */
    public void initPullRefresh() {
        // The reload runs 500 ms after the gesture through a Handler created in onRefresh. Unlike
        // search(), it neither checks for blank text nor shows a dialog; resetting indexPage to 1
        // makes pending load-more replies stale, and the reply's setRefreshing(false) ends the
        // spinner.
        searchSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        indexPage=1;
                        // Reads the search box when the delayed task runs, so the refresh queries
                        // whatever text is there now, which may differ from the last searched text
                        // or be blank.
                        getList(searchContentEt.getText().toString(),indexPage);
                    }
                }, 500);
            }
        });
    }

    /**
     * 配置一些监听器
     * <p/>
     * 1、RecyclerView的滚动监听，根据最后一条position判断是否已经滚动到最后面了
     */
    private void initLoadMoreListener() {
        // onScrolled keeps the last visible adapter position; when scrolling settles, a load
        // starts only if that position is the final row and no pull-to-refresh is running.
        // Example: 20 rows plus the bottom row give a count of 21, and a last visible position of
        // 20 satisfies 20 + 1 == 21.
        searchRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll step and read when the scroll state changes; as an int field
            // it starts at 0.
            int lastVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (searchType.equals("information")){
                    // The refresh test keeps a load-more from raising indexPage while a
                    // pull-to-refresh is about to reset it to 1.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == infoItemAdapter.getItemCount() && !searchSrlt.isRefreshing()) {
                        infoItemAdapter.changeMoreStatus(InfoItemAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem,newState,infoItemAdapter);

                    }
                }else if (searchType.equals("CourseFragment")){
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mCourseFragmentAdapter.getItemCount() && !searchSrlt.isRefreshing()) {
                        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem,newState,mCourseFragmentAdapter);
                    }
                }else if (searchType.equals("TypeCourse")){
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mCourseFragmentAdapter.getItemCount() && !searchSrlt.isRefreshing()) {
                        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem,newState,mCourseFragmentAdapter);
                    }
                }else if (searchType.equals("bookList")){
                    // The book branch calls loadType without first switching its footer to
                    // PULLUP_LOAD_MORE, unlike the other kinds.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == bookSearchItemAdapter.getItemCount() && !searchSrlt.isRefreshing()) {
                        loadType(lastVisibleItem,newState, bookSearchItemAdapter);
                    }
                }else if (searchType.equals("exam")){
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == examItemAdapter.getItemCount() && !searchSrlt.isRefreshing()) {
                        examItemAdapter.changeMoreStatus(ExamItemAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem,newState,examItemAdapter);
                    }
                }else if (searchType.equals("px")){
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == pxItemAdapter.getItemCount() && !searchSrlt.isRefreshing()) {
                        pxItemAdapter.changeMoreStatus(PxItemAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem,newState,pxItemAdapter);
                    }
                }else if (searchType.equals("myCourse")){
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == courseItemAdapter.getItemCount() && !searchSrlt.isRefreshing()) {
                        courseItemAdapter.changeMoreStatus(CourseItemAdapter.PULLUP_LOAD_MORE);
                        loadType(lastVisibleItem,newState,courseItemAdapter);
                    }
                }
            }
        });
    }
    /**
     * Called from the scroll listener once the last row is visible. The next page number comes
     * from indexPage, and the keyword is read again from the search box, so text edited since the
     * last search is what the next page is fetched with.
     */
    public void loadType (int lastVisibleItem,int newState,final RecyclerView.Adapter adapter) {
        // The page counter advances before the request. A failed load rolls it back, but an
        // empty load still leaves indexPage one higher and the next scroll asks for the page after
        // it.
        indexPage++;
        getList(searchContentEt.getText().toString(),indexPage);

    }
    /**
     * Shared by refresh and load-more: sends the request for the current kind with the given page,
     * but unlike search() it shows no new progress dialog and leaves the keyboard alone.
     */
    public void getList(String searchContent,int page){
        if (searchType.equals("information")){
            getInformationList(searchContent,page);
        }else if (searchType.equals("CourseFragment")){
            getCourseList("0",searchContent,page);
        }else if (searchType.equals("TypeCourse")){
            getCourseList("394",searchContent,page);
        }else if (searchType.equals("bookList")){
            getBookList(searchContent,page);
        }else if (searchType.equals("exam")){
            getExamList(searchContent,page);
        }else if (searchType.equals("px")){
            getPxList(searchContent,page);
        }else if (searchType.equals("myCourse")){
            getMyCourseRequest(searchContent,page);
        }
    }
    /**
     * The CourseCallBack methods have empty bodies, so results the presenter delivers back to this
     * activity change nothing on the search screen.
     */
    @Override
    public void responseSpecialChnnelList(List<SpecialEntity> list) {

    }

    @Override
    public void responseCourseChannelList(List<CourseChannelBean> list) {

    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> list) {

    }

    @Override
    public void onCourseDetail(CourseInfo info) {

    }

    @Override
    public void onCourseDetailfail(String msg) {

    }
}
