/*
 * Shows a paged list for a tablet screen, either the notice board or, when a title argument is
 * given, one of a training class's topic or paper lists. onCreate reads the arguments,
 * onActivityCreated wires views and listeners, and onStart, pull-to-refresh and scrolling to the
 * footer all go through getNoticeList. getNoticeList posts the request and feeds the parsed rows
 * into one shared PadNoticeItemAdapter. The field currentPage is shared by both scroll listeners
 * and the response callbacks: it is raised before a page loads and lowered again if that load does
 * not succeed. The portrait and landscape lists both exist, but only the one for the current
 * orientation is shown and holds the adapter.
 */
package com.sytanix.hainan.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.CommentTopicActivity;
import com.sytanix.hainan.activity.InfoDetailActivity;
import com.sytanix.hainan.activity.PadSearchActivity;
import com.sytanix.hainan.bean.Notice;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PadNoticeFragment extends Fragment {
    private View view;
    private RecyclerView noticePortRv, noticeLandRv;
    private SwipeRefreshLayout noticeSrlt;
    private PadNoticeItemAdapter padNoticeItemAdapter;
    /**
     * Next page to request; starts at 1 and is reset to 1 by onActivityCreated, onStart and
     * pull-to-refresh.
     */
    private int currentPage = 1;
    private String title;
    private PxbInfo pxbInfo;
    private boolean isLandScape;
    /**
     * Passed on to CommentTopicActivity; true only when the class's training status is exactly
     * "Graduate".
     */
    private boolean isGraduate = false;
    private RelativeLayout backRat, searchNoticeRat, landNoticeFragmentRat, portNoticeFragmentRat;
    private TextView tvTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString("title");
            pxbInfo = bundle.getParcelable("px");
            if (pxbInfo.getTrainingStatus().equals("Graduate")) {
                isGraduate = true;
            } else {
                isGraduate = false;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated hierarchy is kept in a field and returned again on later calls, so the same
        // views are reused when the fragment's view is recreated.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_notice_pad, container, false);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        currentPage = 1;
        changeContentlayout();
        initListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back to the fragment reloads the list from page 1.
        currentPage = 1;
        getNoticeList(currentPage);
    }

    public void initViews() {
        noticeSrlt = view.findViewById(R.id.padNoticeSrlt);
        noticePortRv = view.findViewById(R.id.padNoticePortRv);
        noticeLandRv = view.findViewById(R.id.padNoticeLandRv);
        landNoticeFragmentRat = view.findViewById(R.id.landNoticeFragmentRat);
        portNoticeFragmentRat = view.findViewById(R.id.portNoticeFragmentRat);
        backRat = view.findViewById(R.id.backRat);
        tvTitle = view.findViewById(R.id.title);

        noticeLandRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        noticePortRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter runs in its home mode, reading the notice title and date fields, when there
        // is no title or no class; otherwise it reads the name and created-date fields.
        padNoticeItemAdapter = new PadNoticeItemAdapter(getActivity(), (TextUtils.isEmpty(title) || pxbInfo == null));
        // The footer starts hidden and is shown only once a scroll reaches the end of the list.
        padNoticeItemAdapter.changeMoreStatus(padNoticeItemAdapter.NO_LOAD_MORE);
        // A back button appears only for the class-scoped lists, and the search button only on the
        // plain notice board.
        backRat.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvTitle.setText(TextUtils.isEmpty(title) ? "通知公告" : title);
        //设置下拉刷新的按钮的颜色
        noticeSrlt.setColorSchemeResources(R.color.colorPrimary);
        searchNoticeRat = getView().findViewById(R.id.searchNoticeRat);
        searchNoticeRat.setVisibility(TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);

        padNoticeItemAdapter.setClickNoticeListener(new PadNoticeItemAdapter.ClickNoticeListener() {
            @Override
            public void onClickNotice(Notice noticeInfo) {
                // Class topics and topic discussions open the comment screen for the clicked row's
                // id; every other list opens a detail page.
                if (!TextUtils.isEmpty(title) && (title.equals("班级话题") || title.equals("专题讨论"))) {
                    Intent intent = new Intent(getActivity(), CommentTopicActivity.class);
                    intent.putExtra("commentId", "" + noticeInfo.getId());
                    intent.putExtra("Title", "" + noticeInfo.getName());
                    intent.putExtra("isGraduate", isGraduate);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
                    // Uses NoticeContent when it is non-empty and falls back to Content, so the
                    // detail page gets whichever field the row has filled.
                    String url = (noticeInfo.getNoticeContent() != null && !noticeInfo.getNoticeContent().isEmpty()) ? noticeInfo.getNoticeContent() : noticeInfo.getContent();
                    intent.putExtra("URL", url);
                    intent.putExtra("Title", "详情");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        searchNoticeRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PadSearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "noticeInfo");
                startActivity(intent);
            }
        });
    }

    public void initPullRefresh() {
        noticeSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 500 ms the list goes back to page 1; the response clears the spinner and
                // replaces the rows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getNoticeList(currentPage);
                    }
                }, 500);
            }
        });
    }

    //初始化加载更多监听器
    private void initLoadMoreListener() {//设置滚动监听
        noticePortRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set on every scroll by onScrolled and read when scrolling stops, so it holds the
            // last position seen before the list came to rest.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //newState==RecyclerView.SCROLL_STATE_IDLE;0:静止状态；1：拖动状态；2：惯性拖动状态
                //SCROLL_STATE_DRAGGING  :手指接触屏幕，上拉或下拉，停止之前。 (1)
                //SCROLL_STATE_SETTLING :手指离开屏幕，自动完成惯性运动。   (2)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == padNoticeItemAdapter.getItemCount()) {
                    // No page is added while a pull-to-refresh is running, so a refresh and a
                    // next-page load never run together.
                    if (!noticeSrlt.isRefreshing()) {
                        padNoticeItemAdapter.changeMoreStatus(padNoticeItemAdapter.PULLUP_LOAD_MORE);
                        // The page is raised before the request; rollBackPage lowers it again if
                        // the load does not succeed.
                        currentPage++;
                        getNoticeList(currentPage);
                    }

                }
            }

            // 该方法第二个参数dy,表示当前列表整体滚动的偏移量，向上为正,向下为负
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }
        });

        // The landscape list has the same load-more logic and shares currentPage and the adapter
        // with the portrait list.
        noticeLandRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //newState==RecyclerView.SCROLL_STATE_IDLE;0:静止状态；1：拖动状态；2：惯性拖动状态
                //SCROLL_STATE_DRAGGING  :手指接触屏幕，上拉或下拉，停止之前。 (1)
                //SCROLL_STATE_SETTLING :手指离开屏幕，自动完成惯性运动。   (2)
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == padNoticeItemAdapter.getItemCount()) {
                    if (!noticeSrlt.isRefreshing()) {
                        padNoticeItemAdapter.changeMoreStatus(padNoticeItemAdapter.PULLUP_LOAD_MORE);
                        currentPage++;
                        getNoticeList(currentPage);
                    }

                }
            }

            // 该方法第二个参数dy,表示当前列表整体滚动的偏移量，向上为正,向下为负
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            }
        });
    }

    /**
     * The parameter shadows the field: inside the callbacks currentPage is the page this request
     * asked for, and PadNoticeFragment.this.currentPage is the fragment's current page.
     */
    public void getNoticeList(final int currentPage) {
        String url = null;
        // The notice board has its own endpoint; class topics and topic discussions share one
        // endpoint and the learning-experience papers use another.
        if (TextUtils.isEmpty(title)) {
            url = "https://www.training-portal.example/api/mobile/GetNoticeInfoList?";
        } else {
            if ("班级话题".equals(title)) {
                url = "https://www.training-portal.example/api/mobile/TrainingTopicList?";
            } else if ("学习心得".equals(title)) {
                url = "https://www.training-portal.example/api/mobile/TrainingPaperList?";
            } else if ("专题讨论".equals(title)) {
                url = "https://www.training-portal.example/api/mobile/TrainingTopicList?";
            }
        }
        Map<String, String> heads = new HashMap<>();
        // The login sign goes in a header; string concatenation turns a null sign into the text
        // "null" rather than failing.
        heads.put("ASPXAUTH", ""+ User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        // Class lists send the class id and name, 20 rows sorted by Id descending; the notice
        // board sends only the page and "Rows" 20.
        if (!TextUtils.isEmpty(title) && pxbInfo != null) {
            params.put("id", "" + pxbInfo.getId());
            params.put("page", "" + currentPage);
            params.put("titleNav", pxbInfo.getName());
            params.put("rows", String.valueOf(20));
            params.put("Sort", "Id");
            params.put("Order", "desc");
        } else {
            params.put("page", "" + currentPage);
            params.put("Rows", "20");
        }

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(heads).addParams(params).build(), new com.minovio.callback.Callback() {
            @Override
            public void onSuccess(final HttpInfo info) throws Exception {
                Log.e("getNoticeList", info.getRetDetail());
                // Clears the pull-to-refresh spinner on success as well as on failure.
                if (noticeSrlt.isRefreshing()) {
                    noticeSrlt.setRefreshing(false);
                }
                rollBackPage(currentPage);
                String data = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(data);
                // A "401" Type shows the logged-out dialog and leaves the list as it is.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                } else {
                    JSONObject jsonObjectData = jsonObject.getJSONObject("Data");
                    JSONArray array = null;
                    // The notice board reads Data.List, and class lists read
                    // Data.TrainingDetailmodel, then ClassTopicList or ClassPaperList depending on
                    // the title.
                    if (TextUtils.isEmpty(title)) {
                        array = jsonObjectData.getJSONArray("List");
                    } else {
                        JSONObject trainObject = jsonObjectData.getJSONObject("TrainingDetailmodel");
                        if ("班级话题".equals(title) || "专题讨论".equals(title)) {
                            array = trainObject.getJSONArray("ClassTopicList");
                        } else if ("学习心得".equals(title)) {
                            array = trainObject.getJSONArray("ClassPaperList");
                        }
                    }

                    List<Notice> lstInfo = JsonUitl.stringToList(array.toString(), Notice.class);
                    // Page 1 replaces the rows, so a refresh never keeps stale items; later pages
                    // are appended.
                    if (currentPage == 1) {
                        padNoticeItemAdapter.AddHeaderItem(lstInfo);
                    } else {
                        padNoticeItemAdapter.AddFooterItem(lstInfo);
                        // An empty later page means the server has no more rows; the toast tells
                        // the user the list is complete.
                        if (lstInfo.size() == 0) {
                            padNoticeItemAdapter.changeMoreStatus(padNoticeItemAdapter.NO_LOAD_MORE);
                            ToastUtil.showToast("数据已加载完毕");
                        }
                    }
                    // The footer is hidden after every data response, whether it came from a
                    // refresh or from loading more.
                    padNoticeItemAdapter.changeMoreStatus(padNoticeItemAdapter.NO_LOAD_MORE);
                    if (currentPage > 1 && PadNoticeFragment.this.currentPage == currentPage - 1) {
                        PadNoticeFragment.this.currentPage = currentPage;
                    }
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (noticeSrlt.isRefreshing()) {
                    noticeSrlt.setRefreshing(false);
                }
                rollBackPage(currentPage);
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }

    /**
     * Lowers the page only while it still equals the page that was requested, so a reset to 1 made
     * by a refresh during the request is kept.
     */
    private void rollBackPage(int page) {
        if (page > 1 && currentPage == page) {
            currentPage = page - 1;
        }
        padNoticeItemAdapter.changeMoreStatus(padNoticeItemAdapter.NO_LOAD_MORE);
    }

    /**
     * Android calls this only when the activity handles the configuration change itself; then the
     * same views switch layout without being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeContentlayout();
    }

    /**
     * Moves the single adapter to the list matching the orientation and shows that list's
     * container; any other orientation value leaves the layout as it is.
     */
    public void changeContentlayout() {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            portNoticeFragmentRat.setVisibility(View.GONE);
            landNoticeFragmentRat.setVisibility(View.VISIBLE);
            noticeLandRv.setAdapter(padNoticeItemAdapter);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            landNoticeFragmentRat.setVisibility(View.GONE);
            portNoticeFragmentRat.setVisibility(View.VISIBLE);
            noticePortRv.setAdapter(padNoticeItemAdapter);
        }
    }
}
