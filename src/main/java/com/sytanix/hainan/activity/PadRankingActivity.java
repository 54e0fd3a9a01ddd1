/*
 * Shows ranking lists fetched from a remote GetRankInfoList endpoint. Tabs switch among student,
 * unit and (in portrait) course rankings, and a bar of batch buttons re-queries within the current
 * type. onCreate records the orientation, initViews binds the views for that orientation, and
 * loadDatas starts the first requests. Each response callback rebuilds its batch bar when needed,
 * hands the parsed rows to an adapter and toggles an empty-state image. In landscape a second list
 * beside the main one always shows ranking type 2 with its own batch bar, while RankType, BatchId
 * and ClickType are shared state read and written by tab taps, batch taps and response handling.
 */
package com.sytanix.hainan.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PadRankItemAdapter;
import com.sytanix.hainan.bean.RankBatch;
import com.sytanix.hainan.bean.RankInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.widget.Segmented.SegmentedButton;
import com.sytanix.hainan.widget.Segmented.SegmentedButtonGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so the back button and every tab container route through
 * onClick.
 */
public class PadRankingActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backRat;

    //学员 课程 单位
    private TextView tv_stu;
    /**
     * Column headings above the list; changeRankListView relabels them per ranking type, e.g. unit
     * and study hours for type 3.
     */
    private TextView tv_score;

    /**
     * Each tab is a container, a label and an underline. The active tab is disabled so it cannot
     * be tapped again, its label gets the primary colour and its underline is shown.
     */
    private LinearLayout llStudent;
    private TextView tvStudent;
    private View vStudent;

    private LinearLayout llGroup;
    private TextView tvGroup;
    private View vGroup;

    /**
     * Course tab views are looked up only in portrait, so they stay null in landscape.
     */
    private LinearLayout llCourse;
    private TextView tvCourse;
    private View vCourse;


    /**
     * Hosts for the batch-button bars: linearLayout above the main list, linearLayout1 beside the
     * second list in landscape only. Each starts GONE and becomes VISIBLE once its bar is built.
     */
    private LinearLayout linearLayout,linearLayout1;

    /**
     * The second list and adapter exist only in landscape, where they always show ranking type 2.
     */
    RecyclerView studentRankRv,studentRankRv1;
    PadRankItemAdapter rankItemAdapter,rankItemAdapter1;

    private boolean isLandScape;//是否横屏

    /**
     * Batches for the main bar; the button at position i fetches rankBatches.get(i), so this list
     * must stay in step with the bar's buttons.
     */
    private List<RankBatch> rankBatches = new ArrayList<>();
    /**
     * Batches for the side bar, indexed by that bar's button positions in the same way.
     */
    private List<RankBatch> rankBatches1 = new ArrayList<>();
    private String RankType="1";//学员排行榜--1  课程排行榜--2 单位排行榜--3
    /**
     * Batch sent with the next main fetch; an empty string means the parameter is left out.
     * Side-bar taps also write this field, but every fetch after the first assigns it right before
     * reading it.
     */
    private String BatchId="7";
    /**
     * RankType of the last response that rebuilt the main bar; "-1" matches no type, so the first
     * response always builds it.
     */
    private String ClickType = "-1";
    private ImageView noDataIv,noDataIv1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pad_activity_ranking);
        // When the orientation is neither landscape nor portrait, isLandScape keeps its default
        // false and the portrait path is taken.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            isLandScape = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
            isLandScape = false;
        }
        // Views must be bound before loadDatas, since the response handlers use the adapters,
        // lists and bar hosts.
        initViews();
        loadDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Binds views shared by both orientations, then either the side list in landscape or the
     * course tab in portrait. The student tab starts disabled as the active tab, matching the
     * initial RankType "1".
     */
    @SuppressLint("WrongViewCast")
    public void initViews() {
        backRat = findViewById(R.id.backRat);
        noDataIv =  findViewById(R.id.Rank_noDataIv);


        tv_stu = findViewById(R.id.tv_stu);
        tv_score = findViewById(R.id.tv_score);

        llStudent = findViewById(R.id.llStudent);
        tvStudent = findViewById(R.id.tvStudent);
        vStudent = findViewById(R.id.vStudent);

        llGroup = findViewById(R.id.llGroup);
        tvGroup = findViewById(R.id.tvGroup);
        vGroup = findViewById(R.id.vGroup);

        linearLayout = findViewById(R.id.linearLayout);

        backRat.setOnClickListener(this);
        llStudent.setOnClickListener(this);
        llGroup.setOnClickListener(this);

        llStudent.setEnabled(false);
        llGroup.setEnabled(true);

        if (isLandScape){
            noDataIv1 =  findViewById(R.id.Rank_noDataIv1);
            linearLayout1 = findViewById(R.id.linearLayout1);
            studentRankRv1 = findViewById(R.id.rankRv1);
            studentRankRv1.setLayoutManager(new LinearLayoutManager(this));
            rankItemAdapter1 = new PadRankItemAdapter(this);
            studentRankRv1.setAdapter(rankItemAdapter1);
            // Kept GONE until its bar is built; getRankList1 reads this GONE state as "side bar
            // not built yet".
            linearLayout1.setVisibility(View.GONE);
        }else{
            llCourse = findViewById(R.id.llCourse);
            tvCourse = findViewById(R.id.tvCourse);
            vCourse = findViewById(R.id.vCourse);
            llCourse.setOnClickListener(this);
            llCourse.setEnabled(true);
        }


        tv_stu.setText("学员");
        tv_score.setText("学时");

        studentRankRv = findViewById(R.id.rankRv);
        studentRankRv.setLayoutManager(new LinearLayoutManager(this));
        rankItemAdapter = new PadRankItemAdapter(this);
        studentRankRv.setAdapter(rankItemAdapter);
        linearLayout.setVisibility(View.GONE);
    }

    /**
     * The main list starts with the field values RankType "1" and BatchId "7"; in landscape the
     * side list starts with type 2 and no BatchId.
     */
    public void loadDatas(){
        getRankList(BatchId,RankType);

        if (isLandScape){
            getRankList1("","2");
        }
    }

    /**
     * POSTs the ranking query and, on success, updates the main bar and list. The parameters
     * shadow the fields, so the values passed in are what get sent. Example: getRankList("", "2")
     * sends RankType=2 and TotalCount=20 with no BatchId.
     */
    public void getRankList(String BatchId, final String RankType){
        Map<String,String> headers = new HashMap<>();
        // The session sign goes in an ASPXAUTH header; concatenating with an empty string turns a
        // null sign into the text "null" rather than throwing.
        headers.put("ASPXAUTH",""+ User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        if (!"".equals(BatchId)){
            params.put("BatchId", BatchId);
        }
        params.put("RankType", RankType);
        params.put("TotalCount", "20");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training.example/api/mobile/GetRankInfoList?").addHeads(headers).addParams(params).build(), new com.minovio.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String retDetail = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(retDetail);
                // A body Type of "401" means the session was rejected: the logout dialog is shown
                // and nothing else is updated.
                if("401".equals(jsonObject.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(PadRankingActivity.this);
                    return;
                }
                // getJSONObject and getJSONArray throw when a key is missing, so a malformed body
                // skips the remaining steps and leaves the list as it was.
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = data.getJSONArray("List");
                JSONArray jsonArray2 = data.getJSONArray("RankBatch");
                List<RankBatch> batches = JsonUitl.stringToList(jsonArray2.toString(), RankBatch.class);

                // ClickType holds the last RankType whose batch bar was rebuilt. The bar is
                // rebuilt only when the ranking type changes, so paging between batches of the
                // same type keeps the existing bar and its batch list.
                if (!ClickType.equals(RankType)){
                    rankBatches.clear();
                    rankBatches= batches;
                    laodGroupView();
                    ClickType = RankType;
                }

                List<RankInfo> list = JsonUitl.stringToList(jsonArray.toString(), RankInfo.class);
                // The empty check below reads the adapter's count after this call, not the size of
                // this response.
                rankItemAdapter.AddHeaderItem(list);

                setEmptyNoData(studentRankRv,noDataIv,rankItemAdapter.getItemCount());
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On a failed request the rows are left as they were; only the empty-state image
                // is brought in line with the adapter's current count.
                setEmptyNoData(studentRankRv,noDataIv,rankItemAdapter.getItemCount());
            }
        });
    }

    /**
     * Shows the list when size is positive and the no-data image when it is zero, so the two are
     * never visible together.
     */
    public  void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv,int size){
        if (size==0){
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }

    /**
     * Landscape-only twin of getRankList for the side list; it uses linearLayout1 and
     * rankItemAdapter1, which are null in portrait. Unlike the main path it ignores ClickType and
     * decides on rebuilding from the bar's visibility.
     */
    public void getRankList1(String BatchId, final String RankType){
        Map<String,String> headers = new HashMap<>();
        headers.put("ASPXAUTH",""+ User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        if (!"".equals(BatchId)){
            params.put("BatchId", BatchId);
        }
        params.put("RankType", RankType);
        params.put("TotalCount", "20");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training.example/api/mobile/GetRankInfoList?").addHeads(headers).addParams(params).build(), new com.minovio.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String retDetail = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(retDetail);
                if("401".equals(jsonObject.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(PadRankingActivity.this);
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = data.getJSONArray("List");

                // The side bar is built once, like the main bar within one type, so a batch tap
                // keeps its highlight and the list its taps index.
                if (linearLayout1.getVisibility() != View.VISIBLE) {
                    rankBatches1.clear();
                    JSONArray jsonArray2 = data.getJSONArray("RankBatch");
                    rankBatches1= JsonUitl.stringToList(jsonArray2.toString(), RankBatch.class);
                    laodGroupView1();
                }



                List<RankInfo> list = JsonUitl.stringToList(jsonArray.toString(), RankInfo.class);
                rankItemAdapter1.AddHeaderItem(list);

                setEmptyNoData(studentRankRv1,noDataIv1,rankItemAdapter1.getItemCount());
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                setEmptyNoData(studentRankRv1,noDataIv1,rankItemAdapter1.getItemCount());
            }
        });
    }


    /**
     * Updates tab highlights and column headings for type 1, 3 or 2; any other value changes
     * nothing. It neither fetches nor sets RankType, so onClick does those separately.
     */
    private  void changeRankListView(int type){
        if (type==1){ //学员排行榜
            llStudent.setEnabled(false);
            llGroup.setEnabled(true);


            tvStudent.setTextColor(getResources().getColor(R.color.colorPrimary));
            vStudent.setVisibility(View.VISIBLE);


            tvGroup.setTextColor(getResources().getColor(R.color.course_title));
            vGroup.setVisibility(View.INVISIBLE);

            tv_stu.setText("学员");
            tv_score.setText("学时");

            if (!isLandScape){
                llCourse.setEnabled(true);
                tvCourse.setTextColor(getResources().getColor(R.color.course_title));
                vCourse.setVisibility(View.INVISIBLE);
            }
        }else if (type==2){ //课程排行榜
            llStudent.setEnabled(true);
            llGroup.setEnabled(true);
            // Type 2 is requested only by the course tab, which is wired only in portrait, so the
            // course views are non-null here.
            llCourse.setEnabled(false);

            tvStudent.setTextColor(getResources().getColor(R.color.course_title));
            vStudent.setVisibility(View.INVISIBLE);

            tvGroup.setTextColor(getResources().getColor(R.color.course_title));
            vGroup.setVisibility(View.INVISIBLE);

            tvCourse.setTextColor(getResources().getColor(R.color.colorPrimary));
            vCourse.setVisibility(View.VISIBLE);

            tv_stu.setText("课程");
            tv_score.setText("播放次数");

        }else if (type==3){ //单位排行榜
            llStudent.setEnabled(true);
            llGroup.setEnabled(false);

            tvStudent.setTextColor(getResources().getColor(R.color.course_title));
            vStudent.setVisibility(View.INVISIBLE);

            tvGroup.setTextColor(getResources().getColor(R.color.colorPrimary));
            vGroup.setVisibility(View.VISIBLE);

            tv_stu.setText("单位");
            tv_score.setText("学时");

            if (!isLandScape){
                llCourse.setEnabled(true);
                tvCourse.setTextColor(getResources().getColor(R.color.course_title));
                vCourse.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Rebuilds the main batch bar from rankBatches. An empty list gets one placeholder batch
     * labelled "all" with an empty id, so the bar still has a button and tapping it fetches
     * without BatchId.
     */
    public void laodGroupView(){
        if ( rankBatches ==null || rankBatches.size()<1){
            rankBatches.add(new RankBatch("","全部"));
        }
        linearLayout.setVisibility(View.VISIBLE);
        // Old buttons are removed first so a rebuild after a type change replaces the bar instead
        // of stacking a second one.
        linearLayout.removeAllViews();
        addSBGChildView();
    }

    /**
     * Inflates a segmented group and adds one button per batch, content-wide and 28dp high, in
     * list order, so button positions match rankBatches indices.
     */
    private void addSBGChildView(){
        View inflate1 = View.inflate(this, R.layout.sbggroup, null);
        SegmentedButtonGroup sbgGroup = (SegmentedButtonGroup) inflate1.findViewById(R.id.sbgGroup1);

        for (int i = 0; i < rankBatches.size(); i++) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DpPxUtil.dip2px(this, 28));
            p.gravity = Gravity.CENTER;

            View inflate = View.inflate(this, R.layout.segmented_button, null);
            SegmentedButton sbbtn = (SegmentedButton) inflate.findViewById(R.id.sss);
            sbbtn.setText(rankBatches.get(i).getName());
            sbbtn.init(this, null);

            inflate.setLayoutParams(p);
            sbgGroup.addView(inflate);
        }
        linearLayout.addView(sbgGroup);
        sbgGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                // A batch tap keeps the current RankType and fetches again; ClickType already
                // equals it, so the response leaves this bar in place.
                BatchId = rankBatches.get(position).getId();
                getRankList(BatchId,RankType);
            }
        });
    }

    /**
     * Side-bar counterpart of laodGroupView; making linearLayout1 VISIBLE here is what stops
     * getRankList1 from rebuilding the bar on later responses.
     */
    public void laodGroupView1(){
        if ( rankBatches1 ==null || rankBatches1.size()<1){
            rankBatches1.add(new RankBatch("","全部"));
        }
        linearLayout1.setVisibility(View.VISIBLE);
        linearLayout1.removeAllViews();
        addSBGChildView1();
    }

    private void addSBGChildView1(){
        View inflate1 = View.inflate(this, R.layout.sbggroup, null);
        SegmentedButtonGroup sbgGroup = (SegmentedButtonGroup) inflate1.findViewById(R.id.sbgGroup1);

        for (int i = 0; i < rankBatches1.size(); i++) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DpPxUtil.dip2px(this, 28));
            p.gravity = Gravity.CENTER;

            View inflate = View.inflate(this, R.layout.segmented_button, null);
            SegmentedButton sbbtn = (SegmentedButton) inflate.findViewById(R.id.sss);
            sbbtn.setText(rankBatches1.get(i).getName());
            sbbtn.init(this, null);

            inflate.setLayoutParams(p);
            sbgGroup.addView(inflate);
        }
        linearLayout1.addView(sbgGroup);
        sbgGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                // Writes the shared BatchId field but always fetches type 2, leaving the main
                // list's RankType untouched.
                BatchId = rankBatches1.get(position).getId();
                getRankList1(BatchId,"2");
            }
        });
    }

    /**
     * Tab taps relabel the UI first, then set RankType and BatchId, then fetch. The new RankType
     * differs from ClickType because the active tab is disabled, so the response rebuilds the main
     * bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backRat:
                finish();
                break;
            case R.id.llStudent:
                changeRankListView(1);
                RankType="1";
                // Student and unit rankings restart from batch "7"; the course tab below sends an
                // empty BatchId, which omits the parameter.
                BatchId="7";
                getRankList(BatchId,RankType);
                break;
            case R.id.llGroup:
                changeRankListView(3);
                RankType="3";
                BatchId="7";
                getRankList(BatchId,RankType);
                break;
            case R.id.llCourse:
                changeRankListView(2);
                RankType="2";
                BatchId="";
                getRankList(BatchId,RankType);
                break;
            default:
                break;
        }
    }
}
