/*
 * Fetches a ranking list after the host activity is created and shows it in one recycler view,
 * with an image in its place when the list is empty. In onCreateView, initViews wires the adapter
 * and sets the column headers. onActivityCreated then starts the single POST request, and its
 * reply is parsed into RankInfo items and handed to the adapter.
 */
package com.sytanix.hainan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

public class CourseRankFragment extends Fragment{
	private View view;
	RecyclerView rankRv;

	private TextView tv_stu;
	private TextView tv_score;
	private ImageView noDataIv;
	SegmentControlView rankSv;
	PadRankItemAdapter rankItemAdapter;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is cached in the field, but initViews still runs on each call and
		// creates a fresh adapter.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_rank, container, false);
		}


		initViews();

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The rank list is requested again each time the activity is created.
		loadDatas();
	}


	public  void initViews(){
		rankRv=(RecyclerView) view.findViewById(R.id.rankRv);
		noDataIv=(ImageView) view.findViewById(R.id.Rank_noDataIv);
		rankRv.setLayoutManager(new LinearLayoutManager(getActivity()));
		rankItemAdapter = new PadRankItemAdapter(getActivity());
		rankRv.setAdapter(rankItemAdapter);

		rankSv = (SegmentControlView) view.findViewById(R.id.rankSv);
		tv_stu = (TextView) view.findViewById(R.id.tv_stu);
		tv_score = (TextView) view.findViewById(R.id.tv_score);
		// The column headers are labelled for course and play count, and the segment control is
		// hidden, so only this one ranking is shown.
		tv_stu.setText("课程");
		tv_score.setText("播放次数");
		rankSv.setVisibility(View.GONE);
	}



	public void loadDatas(){
		getRankList();
	}

	/**
	 * Posts the rank request with the user's sign in the ASPXAUTH header and fixed RankType and
	 * TotalCount values; the callback below handles the reply.
	 */
	public void getRankList(){
		Map<String, String> headsMap = new HashMap<>();
		headsMap.put("ASPXAUTH",User.getInstance().getSign()+"");
		Map<String, String> paramesmap = new HashMap<>();
		paramesmap.put("RankType", "2");
		paramesmap.put("TotalCount", "20");

		OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://www.course-portal.example/api/mobile/GetRankInfoList?")
				.addHeads(headsMap).addParams(paramesmap).build(), new Callback() {
			@Override
			public void onSuccess(HttpInfo info) throws Exception {
				String ret =info.getRetDetail();
				JSONObject json=new JSONObject(ret);
				LogUtils.e("getRankList",info.getRetDetail());

				// A Type of 401 shows the logout dialog and leaves the list and its empty state
				// unchanged.
				if("401".equals(json.optString("Type"))){
					DialogShowUtils.showLoginOutDialog(getActivity());
					return;
				}

				// A missing Data object or List array throws JSONException before the adapter is
				// touched.
				JSONArray jsonArray = json.getJSONObject("Data").getJSONArray("List");
				List<RankInfo> rankInfos= JsonUitl.stringToList(jsonArray.toString(),RankInfo.class);
				LogUtils.e("getRankList",rankInfos.size()+"===");
				rankItemAdapter.AddHeaderItem(rankInfos);
				// The empty check uses the full adapter count, so the image shows only when the
				// adapter holds zero rows.
				setEmptyNoData(rankRv,noDataIv,rankItemAdapter.getItemCount());
			}

			@Override
			public void onFailure(HttpInfo info) throws IOException {
				LogUtils.e("getRankList",info.getRetDetail());
				// A failure is only logged; the list keeps its rows, and the empty state is
				// rechecked from them.
				setEmptyNoData(rankRv,noDataIv,rankItemAdapter.getItemCount());
			}
		});
	}

	public void setEmptyNoData(RecyclerView view,ImageView iv,int count){
		if(count==0){
			view.setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
		}
	}

}
