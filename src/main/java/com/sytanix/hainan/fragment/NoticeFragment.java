/*
 * Shows a paged list of notices fetched from a remote endpoint. Pulling down reloads page one, and
 * stopping a scroll on the last row requests the next page. onActivityCreated wires the views and
 * listeners, then loadDatas calls getNoticeList, whose async callback fills the adapter, resets
 * its footer status and switches between the list and an empty-state image. The currentPage field
 * is shared by the refresh listener, the scroll listener and the failure callback. The refresh
 * spinner also acts as a busy flag, because load-more only fires while it is not showing.
 */
package com.sytanix.hainan.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.NoticeItemAdapter;
import com.sytanix.hainan.bean.Notice;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeFragment extends Fragment {

    private View view;
    SwipeRefreshLayout noticeSrlt;
    RecyclerView noticeRv;
    ImageView noDataIv;
    NoticeItemAdapter noticeItemAdapter;
    LinearLayoutManager mLinearLayoutManager;
    private int currentPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only on the first call and the same instance is returned
        // afterwards, so widgets found in initViews belong to that single view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_notice, null);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListener();
        // Reset so the initial load always asks for page one, even if the field still holds a
        // later page from an earlier run.
        currentPage = 1;
        loadDatas();
    }

    public void initViews() {
        noDataIv = (ImageView) view.findViewById(R.id.notice_noDataIv);
        noticeSrlt = (SwipeRefreshLayout) view.findViewById(R.id.notice_infoSrlt);
        noticeSrlt.setColorSchemeColors(Color.RED);
        noticeRv = (RecyclerView) view.findViewById(R.id.notice_infoRv);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        noticeRv.setItemAnimator(new DefaultItemAnimator());
        noticeRv.setLayoutManager(mLinearLayoutManager);
        noticeItemAdapter = new NoticeItemAdapter(getActivity());
        noticeRv.setAdapter(noticeItemAdapter);
        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
        // The spinner stays on until a response callback clears it. While it shows, the scroll
        // listener skips load-more, so no second page is requested during the first load.
        noticeSrlt.post(new Runnable() {
            @Override
            public void run() {
                noticeSrlt.setRefreshing(true);
            }
        });
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
    }


    public void initPullRefresh() {
        noticeSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs 500 ms after the pull. The page is reset inside the runnable, so
                // a load-more that advanced the field in the meantime is overridden back to 1.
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


    private void initLoadMoreListener() {
        noticeRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll in onScrolled and read only once scrolling has stopped.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // True when the last adapter position is visible. For example, with 11 rows the
                // request fires when position 10 is shown and the list comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == noticeItemAdapter.getItemCount()) {
                    if (!noticeSrlt.isRefreshing()) {
                        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.PULLUP_LOAD_MORE);
                        // The page number advances before the request and is rolled back on
                        // failure, so a failed load-more requests that page again next time.
                        currentPage = currentPage + 1;
                        getNoticeList(currentPage);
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

    public void loadDatas() {
        getNoticeList(currentPage);
    }

    /**
     * The parameter shadows the field, so checks inside the callback compare against the page this
     * request asked for, not the field's current value.
     */
    public void getNoticeList(int currentPage) {
        Map<String, String> header = new HashMap<>();
        // Concatenating with an empty string turns a null sign into the text "null" instead of
        // throwing.
        header.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("page", currentPage + "");
        // Each request asks for ten rows per page.
        params.put("Rows", "10");
        HttpInfo info = HttpInfo.Builder().setUrl("https://www.training.example/api/mobile/GetNoticeInfoList?").addHeads(header).addParams(params).build();
        OkHttpUtil.Builder().build(NoticeFragment.this).doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // The spinner is cleared before parsing, so it also stops on a 401 reply or when
                // the body is not valid JSON.
                if (noticeSrlt.isRefreshing()) {
                    noticeSrlt.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                JSONObject object = new JSONObject(retDetail);
                // A 401 type opens the logout dialog and returns without changing the list, the
                // footer status or the empty-state view.
                if ("401".equals(object.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                // When Data or List is missing, the list is left untouched and only the adapter
                // status and empty check are updated.
                JSONObject dataObject = object.optJSONObject("Data");
                JSONArray array = dataObject == null ? null : dataObject.optJSONArray("List");
                if (array == null) {
                    noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                    setEmptyNoData(noticeRv, noDataIv, (noticeItemAdapter.getItemCount() - 1));
                    return;
                }
                List<Notice> list = JsonUitl.stringToList(array.toString(), Notice.class);
                // Page one goes to AddHeaderItem and every later page goes to AddFooterItem.
                if (currentPage == 1) {
                    noticeSrlt.setRefreshing(false);
                    noticeItemAdapter.AddHeaderItem(list);
                } else {
                    noticeItemAdapter.AddFooterItem(list);
                    // An empty later page shows a toast. The footer status is reset after every
                    // successful parse anyway.
                    if (list.size() == 0) {
                        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                        ToastUtil.showToast("数据已加载完毕");
                    }
                }
                noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                // One is subtracted from the adapter count, so an adapter holding a single row is
                // treated as having no notices and the image is shown.
                setEmptyNoData(noticeRv, noDataIv, (noticeItemAdapter.getItemCount() - 1));
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (noticeSrlt.isRefreshing()) {
                    noticeSrlt.setRefreshing(false);
                }
                // The rollback applies only if the field still equals the failed page. If the
                // field was 3 and page 3 fails, it becomes 2. If a refresh set the field to 1
                // before the failure arrived, it stays 1.
                if (currentPage > 1 && NoticeFragment.this.currentPage == currentPage) {
                    NoticeFragment.this.currentPage = currentPage - 1;
                }
                noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                // The toast shows the failure detail text returned by the HTTP layer.
                ToastUtil.showToast(info.getRetDetail());
                setEmptyNoData(noticeRv, noDataIv, (noticeItemAdapter.getItemCount() - 1));
            }
        });
    }

    /**
     * Shows exactly one of the list and the no-data image. Only a count of zero hides the list, so
     * a negative count leaves the list visible.
     */
    public void setEmptyNoData(RecyclerView body, ImageView nodata, int itemCount) {
        if (itemCount == 0) {
            body.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        } else {
            body.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
        }
    }
}
