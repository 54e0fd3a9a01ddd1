/*
 * Shows a leaderboard screen with three tabs. Each tab sets a rank type and a default batch id,
 * rewrites the three column headers and posts a request for up to 20 entries. One response carries
 * both the ranked rows, which go to RankItemAdapter, and a list of batch options that fills a
 * drop-down PopupWindow under rankOptions. Picking an option changes only BatchId and requests
 * again with the current RankType, while switching tabs resets both fields through initParams. The
 * tab listener, the popup and the network callback all share RankType, BatchId, rankBatches and
 * changeOptionContent.
 */
package com.sytanix.hainan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.RankItemAdapter;
import com.sytanix.hainan.bean.RankBatch;
import com.sytanix.hainan.bean.RankInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingActivity extends BaseActivity {

    private RelativeLayout backRat;
    private TabLayout rankTab;
    private TextView rankOptions;
    private RecyclerView rankList;

    /**
     * Tab titles in display order. The array index is the position later passed to initParams and
     * initRankTitle.
     */
    private final String[] tabContents = {"学员排行", "单位排行", "课程排行"};
    /**
     * Batch options from the most recent successful response. Each response replaces the list, and
     * showOptions reads it to build the popup.
     */
    private List<RankBatch> rankBatches = new ArrayList<>();
    private RankItemAdapter rankItemAdapter;
    private TextView tvOption0;
    private TextView tvOption1;
    private TextView tvOption2;
    private ImageView noDataIv;
    /**
     * Current request parameters. initParams sets them on every tab change, and a popup pick
     * overwrites BatchId alone, so switching tabs discards any chosen batch.
     */
    private String RankType;
    private String BatchId;
    /**
     * When true, the next successful response resets the option label to the first batch name, or
     * to "全部" when there are none, and then clears the flag. It is raised only on the first load
     * and on tab changes, so a label chosen from the popup is not overwritten.
     */
    private boolean changeOptionContent = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        // Views and the adapter must exist before listeners are attached and before initData
        // starts a request whose callback writes to them.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        rankTab = (TabLayout) findViewById(R.id.rank_tab);
        rankOptions = (TextView) findViewById(R.id.rank_options);
        tvOption0 = (TextView) findViewById(R.id.tv_option_0);
        tvOption1 = (TextView) findViewById(R.id.tv_option_1);
        tvOption2 = (TextView) findViewById(R.id.tv_option_2);
        rankList = (RecyclerView) findViewById(R.id.rank_list);
        noDataIv = (ImageView) findViewById(R.id.noDataIv);

        // 初始化tab
        initTabLayout();
        // 初始化排行列表
        initRankList();
    }

    private void initRankList() {
        rankList.setLayoutManager(new LinearLayoutManager(this));
        rankItemAdapter = new RankItemAdapter(this);
        rankList.setAdapter(rankItemAdapter);
    }

    private void initTabLayout() {
        for (int i = 0; i < tabContents.length; i++) {
            TabLayout.Tab tab = rankTab.newTab();
            tab.setCustomView(R.layout.layout_rank_tab);
            TabHolder tabHolder = new TabHolder(tab.getCustomView());
            tabHolder.tvContent.setText(tabContents[i]);
            // The first tab is styled by hand because the listener is attached only after all tabs
            // are added. Adding the first tab selects it without any callback, and initData loads
            // its data instead.
            if (i == 0) {
                tabHolder.select();
            }
            rankTab.addTab(tab);
        }
        rankTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // TabHolder keeps no state, so a fresh one is built around the tab's custom view
                // on each callback.
                TabHolder tabHolder = new TabHolder(tab.getCustomView());
                tabHolder.select();
                // 改变请求参数
                initParams(tab.getPosition());
                // 改变表头
                initRankTitle(tab.getPosition());
                // 请求数据
                getRankList(BatchId, RankType);
                // Set after the asynchronous request is issued. The success callback reads it when
                // it handles the response, so the option label is reset for the new tab.
                changeOptionContent = true;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TabHolder tabHolder = new TabHolder(tab.getCustomView());
                tabHolder.unSelect();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rankOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions();
            }
        });
    }

    private void initData() {
        // 初始化请求参数
        initParams(0);
        // 初始化表头
        initRankTitle(0);
        // 更改内容
        changeOptionContent = true;
        // 请求数据
        getRankList(BatchId, RankType);
    }

    /**
     * 初始化参数
     *
     * @param position 0：学员排行，1：单位排行，2：课程排行
     */
    private void initParams(int position) {
        // Maps a tab position to request values: 0 gives RankType "1" with BatchId "7", 1 gives
        // "3" with "7", and 2 gives "2" with an empty BatchId. Any other position leaves both
        // fields unchanged.
        if (position == 0) {
            RankType = "1";
            BatchId = "7";
        } else if (position == 1) {
            RankType = "3";
            BatchId = "7";
        } else if (position == 2) {
            RankType = "2";
            BatchId = "";
        }
    }

    /**
     * 修改标题
     *
     * @param position tab位置
     */
    private void initRankTitle(int position) {
        if (position == 0) {
            tvOption0.setText("排名");
            tvOption1.setText("学员");
            tvOption2.setText("学时");
        } else if (position == 1) {
            tvOption0.setText("排名");
            tvOption1.setText("单位");
            tvOption2.setText("学时");
        } else if (position == 2) {
            tvOption0.setText("排名");
            tvOption1.setText("课程");
            tvOption2.setText("播放次数");
        }
    }

    /**
     * 获取排行榜
     *
     * @param BatchId  下拉选项id
     * @param RankType 类型id
     */
    public void getRankList(final String BatchId, String RankType) {
        Map<String, String> headers = new HashMap<>();
        // String concatenation turns a null sign into the text "null" rather than leaving the
        // header out.
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");

        Map<String, String> param = new HashMap<>();
        // An empty BatchId, as set for the third tab, leaves the parameter out of the request
        // entirely. A null BatchId would still be sent.
        if (!"".equals(BatchId)) {
            param.put("BatchId", BatchId);
        }
        param.put("RankType", RankType);
        param.put("TotalCount", "20");

        HttpInfo info = HttpInfo.Builder().setUrl("https://www.ranking-portal.example/api/mobile/GetRankInfoList?")
                .addHeads(headers).addParams(param).build();

        OkHttpUtil okHttpUtil = OkHttpUtil.Builder().build(RankingActivity.this);
        okHttpUtil.doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String retDetail = info.getRetDetail();
                JSONObject jsonObject_main = new JSONObject(retDetail);
                // A "Type" of "401" skips all list handling. The rows and options then stay as
                // they were, and only the logout dialog is shown.
                if ("401".equals(jsonObject_main.optString("Type"))) {
                    //登录授权异常时自动登出
                    DialogShowUtils.showLoginOutDialog(RankingActivity.this);
                } else {
                    JSONObject object = jsonObject_main.getJSONObject("Data");
                    JSONArray jsonArray = object.getJSONArray("List");
                    // 清空筛选项集合数据
                    rankBatches.clear();
                    JSONArray rankBatchArray = object.getJSONArray("RankBatch");
                    // The field is reassigned to a new list, so an options popup that is already
                    // open keeps its own copy made by OptionsAdapter.
                    rankBatches = JsonUitl.stringToList(rankBatchArray.toString(), RankBatch.class);

                    // 显示选择项
                    if (changeOptionContent) {
                        // Example: after switching to a tab whose response has an empty RankBatch
                        // array, the label reads "全部" and showOptions will not open.
                        rankOptions.setText(rankBatches.isEmpty() ? "全部" : rankBatches.get(0).getName());
                        changeOptionContent = false;
                    }

                    List<RankInfo> rankInfos = JsonUitl.stringToList(jsonArray.toString(), RankInfo.class);
                    // The empty-state check reads the adapter's count after the new rows are
                    // added, not the size of rankInfos.
                    rankItemAdapter.AddHeaderItem(rankInfos);
                    // 显示无数据
                    setEmptyNoData(rankList, noDataIv, rankItemAdapter.getItemCount());
                }
            }

            // On failure the adapter is left untouched, so rows from an earlier load stay visible.
            // The placeholder appears only if nothing was ever loaded.
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // 显示无数据
                setEmptyNoData(rankList, noDataIv, rankItemAdapter.getItemCount());
            }
        });
    }

    /**
     * Toggles between the list and the no-data image so exactly one of them is visible: a count of
     * 0 hides the list.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int count) {
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }


    private void showOptions() {
        // No popup is built until a response has supplied at least one batch option.
        if (rankBatches.isEmpty()) return;

        View contentView = LayoutInflater.from(this).inflate(R.layout.window_rank_options, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置各个参数
        popupWindow.setOutsideTouchable(true);
        // Being focusable, together with outside-touchable, lets a tap outside or the back key
        // close the popup without a selection.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupWindowTopAnimation);
        //各项设置结束
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        OptionsAdapter optionsAdapter = new OptionsAdapter(rankBatches);
        optionsAdapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItem(RankBatch item, int position) {
                // Only BatchId changes here. RankType stays at the current tab's value, and
                // changeOptionContent is still false, so the label just set is kept.
                BatchId = item.getId();
                rankOptions.setText(item.getName());
                // 刷新数据
                getRankList(BatchId, RankType);
                popupWindow.dismiss();
            }
        });
        recyclerView.setAdapter(optionsAdapter);
        popupWindow.showAsDropDown(rankOptions);
    }

    class TabHolder {
        TextView tvContent;
        View indicator;

        TabHolder(View view) {
            tvContent = (TextView) view.findViewById(R.id.tv_tab_content);
            indicator = view.findViewById(R.id.tab_indicator);
        }

        /**
         * Highlighted tab style, reversed by unSelect. Text size is in the TextView default unit,
         * so 17 here against 14 there.
         */
        void select() {
            tvContent.setTextSize(17);
            tvContent.setTextColor(Color.parseColor("#FED803"));
            indicator.setVisibility(View.VISIBLE);
        }

        void unSelect() {
            tvContent.setTextSize(14);
            tvContent.setTextColor(Color.WHITE);
            indicator.setVisibility(View.GONE);
        }
    }

    class OptionsAdapter extends RecyclerView.Adapter<OptionsAdapter.VH> {

        private List<RankBatch> datas = new ArrayList<>(); // 筛选项集合

        private ItemClickListener listener;

        OptionsAdapter(List<RankBatch> list) {
            // Copies the given list, so later changes to the caller's list do not shift the
            // positions shown.
            datas.addAll(list);
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_options, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, final int position) {
            holder.tvContent.setText(datas.get(position).getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before a listener is set are ignored. The position passed is the one
                    // the row was bound with.
                    if (listener != null) {
                        listener.onItem(datas.get(position), position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            this.listener = listener;
        }

        class VH extends RecyclerView.ViewHolder {

            View itemView;
            TextView tvContent;

            public VH(View itemView) {
                super(itemView);
                this.itemView = itemView;
                tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            }

        }

    }

    /**
     * Callback used by OptionsAdapter to report the picked batch and its row index back to the
     * activity.
     */
    interface ItemClickListener {
        void onItem(RankBatch item, int position);
    }
}
