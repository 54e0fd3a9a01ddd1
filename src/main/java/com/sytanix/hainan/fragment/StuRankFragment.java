/*
 * Shows a ranking list of students by study hours. onCreateView inflates the layout once and binds
 * views and a new adapter. onActivityCreated then asks getRankList for the list. That method POSTs
 * asking for up to 20 entries of rank type 1, and adds a BatchId only for main-portal users. A 401
 * reply opens the logout dialog; otherwise Data.List goes to the adapter. For main-portal users
 * Data.RankBatch also becomes the batch list and the segment labels. The segment control is
 * hidden, but its listener maps a chosen index to a batch id and reloads.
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
import com.sytanix.hainan.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * （成长墙定制）去掉SegmentControl View,默认不显示
 */

public class StuRankFragment extends Fragment {

    /**
     * Shown in place of the list whenever the adapter has no items.
     */
    private ImageView noDataIv;

    private View view;
    RecyclerView studentRankRv;
    PadRankItemAdapter rankItemAdapter;
    SegmentControlView rankSv;
    private TextView tv_stu, tv_score;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs on every call, even when the view is cached, so the views are bound again
        // and a fresh, empty adapter is attached each time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_rank, container, false);
        }
        //初始化控件
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //请求数据
        loadDatas();
    }

    public void initViews() {
        rankSv = (SegmentControlView) view.findViewById(R.id.rankSv);
        // Hidden here for every user, so batch switching is not offered on this screen.
        rankSv.setVisibility(View.GONE);
        noDataIv = (ImageView) view.findViewById(R.id.Rank_noDataIv);
        tv_stu = (TextView) view.findViewById(R.id.tv_stu);
        tv_score = (TextView) view.findViewById(R.id.tv_score);
        tv_stu.setText("学员");
        tv_score.setText("学时");
        studentRankRv = (RecyclerView) view.findViewById(R.id.rankRv);
        studentRankRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankItemAdapter = new PadRankItemAdapter(getActivity());
        studentRankRv.setAdapter(rankItemAdapter);
        if(!User.getInstance().getMainPortal()){
            rankSv.setVisibility(View.GONE);
        }
        // Looks up the chosen batch by index in rankBatches. That list is only filled after a
        // main-portal reply, and the listener reloads the ranks for that batch's id.
        rankSv.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int segmentIndex) {
                //获取选中批次ID
                String BatchId = rankBatches.get(segmentIndex).getId();
                //获取当前批次下的rank数据
                getRankList(BatchId);
            }
        });
    }

    //请求数据
    public void loadDatas() {
        // Passes the user's account as the batchId argument; it is only sent, as BatchId, for
        // main-portal users.
        getRankList(User.getInstance().getUserAccount());
    }


    /**
     * Batches from the latest main-portal reply; null until one arrives.
     */
    List<RankBatch> rankBatches;
    /**
     * The array is sized to the batch count of each reply before the loop fills it.
     */
    String[] RankBatchNames = new String[3];

    //请求学时排行列表
    public void getRankList(String batchId) {
        //Header
        Map<String, String> headMap = new HashMap<>();
        headMap.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> paramers = new HashMap<>();

        if(User.getInstance().getMainPortal()){
            Log.e("----------------BatchId",""+batchId);
            paramers.put("BatchId", batchId);
        }

        paramers.put("RankType", "1");
        paramers.put("TotalCount", "20");

        HttpInfo info = HttpInfo.Builder().setUrl("https://www.cadre-learning.example/api/mobile/GetRankInfoList?")
                .addHeads(headMap).addParams(paramers).build();
        OkHttpUtil.Builder().build(StuRankFragment.this).doPostAsync(info, new Callback() {

            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String retDetail = info.getRetDetail();
                LogUtils.e("getRankList====", info.getRetDetail());
                JSONObject jsonObject = new JSONObject(retDetail);
                //Type 401:是Token过期
                String type = jsonObject.optString("Type");
                // optString turns a numeric Type into text, so both 401 and "401" match here.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                // getJSONObject and getJSONArray throw if Data, List or RankBatch is missing, and
                // the exception leaves onSuccess.
                JSONObject object = jsonObject.getJSONObject("Data");
                //Rank数组
                JSONArray rankArray = object.getJSONArray("List");
                //批次信息
                if (User.getInstance().getMainPortal() == true) {
                    JSONArray RankBatchArray = object.getJSONArray("RankBatch");
                    rankBatches = JsonUitl.stringToList(RankBatchArray.toString(), RankBatch.class);
                    RankBatchNames = new String[rankBatches.size()];
                    for (int i = 0; i < rankBatches.size(); i++) {
                        RankBatchNames[i] = rankBatches.get(i).getName();
                    }
                    rankSv.setTexts(RankBatchNames);
                }
                List<RankInfo> rankList = JsonUitl.stringToList(rankArray.toString(), RankInfo.class);
                //填充数据
                rankItemAdapter.AddHeaderItem(rankList);
                setEmptyNoData(studentRankRv, noDataIv, rankItemAdapter.getItemCount());
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getRankList", info.getRetDetail());
                // On failure, the empty state follows whatever the adapter already holds, so
                // earlier rows stay visible.
                setEmptyNoData(studentRankRv, noDataIv, rankItemAdapter.getItemCount());
            }
        });
    }

    /**
     * With a count of 0 the list is hidden and the no-data image shown; with any other count, such
     * as 5, the reverse.
     */
    public void setEmptyNoData(RecyclerView rv, ImageView noData, int listCount) {

        if (listCount == 0) {
            rv.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }

    }


}
