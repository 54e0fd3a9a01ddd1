/*
 * Shows a paged, vertical list of training classes fetched from a remote endpoint, with an image
 * shown in place of the list when nothing comes back. The list reloads from page 1 when a Pxevent
 * arrives on the event bus or when the host PxActivity's swipe refresh fires, and scrolling to
 * rest at the last item asks for the next page. getPxList posts each request asynchronously; in
 * its callbacks, page 1 results go to the adapter's header and later pages to its footer.
 * currentPage, typeId and joinStatus are shared between the listeners and these callbacks.
 */
package com.sytanix.hainan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.PxActivity;
import com.sytanix.hainan.adapter.PxItemAdapter;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.event.Pxevent;
import com.sytanix.hainan.event.Screenevent;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PxFragment extends Fragment {
    ImageView noDataIv;
    private View view;
    PxActivity pxActivity;
    RecyclerView pxRv;
    PxItemAdapter pxItemAdapter;
    int typeId;
    /**
     * Last page number requested; starts at 1, is reset to 1 by each refresh or category event,
     * and steps back when a later page fails or comes back empty.
     */
    private int currentPage = 1;
    /**
     * Stays null until the first Pxevent; swipe refreshes reuse whatever the last event set, as
     * they do for typeId, which starts at 0.
     */
    String joinStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is recreated, but initViews still
        // runs each time, so a new adapter replaces the old one.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_px, container, false);
        }
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs pxActivity and pxRv, which initViews set in onCreateView; registering only after
        // this means events never reach the fragment before its listeners exist.
        initListrener();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onActivityCreated, so the fragment gets events only while it
        // has a view.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 培训班分类
     */
    public void onEventMainThread(Pxevent pxevent) {
        // A category change always restarts at page 1 and passes no swipe layout, since no refresh
        // spinner is running.
        typeId = pxevent.getTypeId();
        currentPage = 1;
        joinStatus = pxevent.getStatus();
        getPxList(currentPage, joinStatus, typeId, null);
    }

    public void onEventMainThread(Screenevent screenevent) {
        // Only Screenevents tagged "PxActivity" change the adapter's screen flag; all others are
        // ignored.
        if (screenevent.getType().equals("PxActivity")) {
            pxItemAdapter.setIsShowScreen(screenevent.isShow());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void initViews() {
        noDataIv = view.findViewById(R.id.px_noDataIv);
        pxActivity = (PxActivity) getActivity();
        pxRv = view.findViewById(R.id.pxRv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        pxRv.setItemAnimator(new DefaultItemAnimator());
        pxRv.setLayoutManager(layoutManager);
        pxItemAdapter = new PxItemAdapter(getActivity());
        pxRv.setAdapter(pxItemAdapter);
        // The footer starts in the no-load-more state until a pull-up changes it.
        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
    }

    public void initListrener() {
        // The typeId argument from the activity is ignored; the request uses the fragment's typeId
        // from the last Pxevent.
        pxActivity.setPxRefresh(new PxActivity.PxRefreshListener() {
            @Override
            public void onPxRefresh(int typeId, SwipeRefreshLayout pxSwipeRefresh) {
                currentPage = 1;
                getPxList(currentPage, joinStatus, PxFragment.this.typeId, pxSwipeRefresh);
            }
        });
        initLoadMoreListener();//上拉下拉
    }

    /**
     * 上拉加载
     */
    private void initLoadMoreListener() {
        // lastVisibleItem and lastDy are updated on every scroll step and read only when scrolling
        // stops.
        pxRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;
            int lastDy;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when the list comes to rest with its last adapter position
                // visible; with an item count of 11, lastVisibleItem must be 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == pxItemAdapter.getItemCount()) {
                    // dy of the final scroll step must exceed 5, so the list was still moving
                    // toward its end; a slight drift or a scroll back up does not trigger a load.
                    if (lastDy > 5) {
                        pxItemAdapter.changeMoreStatus(PxItemAdapter.PULLUP_LOAD_MORE);
                        // The page is advanced before the request and stepped back if that request
                        // fails or returns nothing.
                        currentPage++;
                        getPxList(currentPage, joinStatus, typeId, null);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastDy = dy;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    public void getPxList(final int page, String joinType, int type, final SwipeRefreshLayout swipeRefreshLayout) {
        Map<String, String> heads = new HashMap<>();
        // Concatenating with "" turns a null sign into the text "null" rather than leaving the
        // header out.
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("TypeId", type + "");
        params.put("JoinStatus", joinType);
        params.put("Page", page + "");
        // Every request asks for a fixed page size of 10 rows.
        params.put("Rows", 10 + "");
        OkHttpUtil.Builder()
                .setCacheType(2)
                .build(this)
                .doPostAsync(HttpInfo.Builder()
                        .setUrl("https://www.training-portal.example/api/mobile/GetTrainingClass?")
                        .addHeads(heads)
                        .addParams(params)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // The swipe spinner, when one started this request, stops before the body
                        // is read, whatever the response holds.
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        String result = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(result);
                        LogUtils.e("getPxList", result);
                        String type = jsonObject.optString("Type");
                        // A Type of "401" opens the log-out dialog and leaves the list, footer and
                        // empty-state image unchanged.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(getActivity());
                            return;
                        }
                        // getJSONObject and getJSONArray throw if Data or List is absent, which
                        // skips every update below.
                        JSONObject Data = jsonObject.getJSONObject("Data");
                        JSONArray listJA = Data.getJSONArray("List");
                        List<PxbInfo> infolist = JsonUitl.stringToList(listJA.toString(), PxbInfo.class);
                        // Page 1 comes from a refresh or category change; any later page comes
                        // from a pull-up.
                        if (page == 1) {
                            pxItemAdapter.AddHeaderItem(infolist);//设置头部数据
                        } else {
                            pxItemAdapter.AddFooterItem(infolist);//设置脚数据
                            // An empty later page means the end of the data; the tip is shown, and
                            // currentPage steps back, so each further pull asks for the same page
                            // number again.
                            if (infolist.size() == 0) {
                                // Skips the step back if a refresh reset currentPage while this
                                // request was in flight.
                                if (currentPage == page) {
                                    currentPage = page - 1;
                                }
                                pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                                Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs on every parsed response, so the loading footer clears whether or
                        // not the page had rows.
                        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                        // One is taken off the adapter's item count, so an adapter count of 1
                        // counts as empty and shows the no-data image.
                        setEmptyNoData(pxRv, noDataIv, pxItemAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Log.e("getPxList", info.getRetDetail());
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // A failed page 1 leaves currentPage alone; a failed page 3 with
                        // currentPage still 3 sets it to 2, so the next pull asks for page 3
                        // again.
                        if (page > 1 && currentPage == page) {
                            currentPage = page - 1;
                        }
                        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                        setEmptyNoData(pxRv, noDataIv, pxItemAdapter.getItemCount() - 1);
                    }
                });
    }

    /**
     * Shows either the list or the image: only a count of exactly 0 hides the list, and any other
     * value, negative included, shows it.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView nolayout, int count) {
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            nolayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            nolayout.setVisibility(View.GONE);
        }
    }
}
