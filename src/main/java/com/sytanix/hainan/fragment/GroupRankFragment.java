/*
 * Shows a ranking list whose column headers are set to unit and study hours. When the activity is
 * created, it posts a rank request with the user's sign as a header and parses the JSON reply into
 * RankInfo rows for PadRankItemAdapter. It then switches between the list and a no-data image by
 * the adapter's item count. For main-portal users the same reply also carries rank batches, whose
 * names feed the segment control; picking a segment requests ranks for that batch's id. The
 * callbacks use the adapter, list and image that initViews creates, so initViews must run before
 * any reply arrives.
 */
package com.sytanix.hainan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PadRankItemAdapter;
import com.sytanix.hainan.bean.RankBatch;
import com.sytanix.hainan.bean.RankInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupRankFragment extends Fragment {

    /**
     * Kept across onCreateView calls so the layout is inflated only once; initViews still runs on
     * every call and binds a new adapter to the same RecyclerView.
     */
    private View view;

    PadRankItemAdapter rankItemAdapter;
    List<RankBatch> rankBatches;
    /**
     * The starting size of 3 only lasts until a main-portal reply replaces the array with one
     * sized to the parsed batches.
     */
    String[] RankBatchNames = new String[3];
    RecyclerView rankRv;
    SegmentControlView rankSv;
    private ImageView noDataIv;//暂无数据
    private TextView tv_stu;
    private TextView tv_score;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_rank, container, false);
        }
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned, so initViews has already created the adapter and
        // views that the request callbacks touch.
        loadDatas();
    }

    public void initViews() {
        noDataIv = (ImageView) view.findViewById(R.id.Rank_noDataIv);
        rankRv = (RecyclerView) view.findViewById(R.id.rankRv);
        rankRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankItemAdapter = new PadRankItemAdapter(getActivity());
        rankRv.setAdapter(rankItemAdapter);
        tv_stu = view.findViewById(R.id.tv_stu);
        tv_score = view.findViewById(R.id.tv_score);
        tv_stu.setText("单位");
        tv_score.setText("学时");
        rankSv = (SegmentControlView) view.findViewById(R.id.rankSv);

        if (!User.getInstance().getMainPortal()) {
            rankSv.setVisibility(View.GONE);
        }
        // Hides the segment control whatever the portal flag is, so the batch switcher stays out
        // of view even after batch names are set on it.
        rankSv.setVisibility(View.GONE);

        // Segment positions line up with rankBatches because the names given to setTexts are
        // copied from rankBatches in the same order.
        rankSv.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int segmentCheckedPosition) {
                //切换后更换请求参数
                getRankList(rankBatches.get(segmentCheckedPosition).getId());
            }
        });
    }

    public void loadDatas() {
        // The first request passes the user account as the batch id; it reaches the server as
        // BatchId only for main-portal users.
        getRankList(User.getInstance().getUserAccount());
    }

    public void getRankList(String batchId) {
        Map<String, String> headers = new HashMap<>();
        // String concatenation turns a null sign into the text "null" rather than leaving the
        // header value null.
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("RankType", "3");
        params.put("TotalCount", "20");
        // For other users the request carries only the two fixed values above.
        if (User.getInstance().getMainPortal()) {//主会场
            params.put("BatchId", batchId);
        }


        OkHttpUtil.Builder().build(GroupRankFragment.this)
                .doPostAsync(HttpInfo.Builder()
                        .setUrl("https://www.learning-portal.example/api/mobile/GetRankInfoList?")
                        .addHeads(headers)
                        .addParams(params).build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        String retDetail = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(retDetail);
                        Log.e("getRankList-----", info.getRetDetail());
                        // optString returns the text of a numeric Type too, so a Type of 401
                        // matches; a missing Type gives an empty string and falls to the else
                        // branch.
                        if ("401".equals(jsonObject.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(getActivity());
                        } else {
                            // getJSONObject and getJSONArray throw when Data or List is absent,
                            // and the rest of this branch is then skipped.
                            JSONObject realData = jsonObject.getJSONObject("Data");//data 数据
                            JSONArray ranks = realData.getJSONArray("List");//排行榜
                            List<RankInfo> rankInfos = JsonUitl.stringToList(ranks.toString(), RankInfo.class);
                            Log.e("getRankList", rankInfos.size() + "===");
                            // Batches are parsed only for main-portal users, matching the request,
                            // which sends BatchId only in that case.
                            if (User.getInstance().getMainPortal()) {//解析批次
                                JSONArray rankBatchArray = realData.getJSONArray("RankBatch");//批次
                                // RankBatchNames is re-sized to match the batches in this
                                // response, so it holds exactly one name per batch.
                                rankBatches = JsonUitl.stringToList(rankBatchArray.toString(), RankBatch.class);
                                RankBatchNames = new String[rankBatches.size()];
                                for (int i = 0; i < rankBatches.size(); i++) {
                                    RankBatchNames[i] = rankBatches.get(i).getName();
                                }
                                rankSv.setTexts(RankBatchNames);
                            }
                            rankItemAdapter.AddHeaderItem(rankInfos);
                            // The count is read after the new rows are handed to the adapter, so
                            // an empty reply leaves the no-data image showing only when the
                            // adapter holds nothing at all.
                            setEmptyNoData(rankRv, noDataIv, rankItemAdapter.getItemCount());
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Log.e("getRankList", info.getRetDetail());
                        // On failure the visibility follows whatever the adapter already holds, so
                        // rows loaded earlier stay visible.
                        setEmptyNoData(rankRv, noDataIv, rankItemAdapter.getItemCount());
                    }
                });
    }

    /**
     * Shows exactly one of the two views: a count of 0 hides the list and shows the image, and any
     * other count does the reverse.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView imageView, int datalistSize) {
        if (datalistSize == 0) {
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

}
