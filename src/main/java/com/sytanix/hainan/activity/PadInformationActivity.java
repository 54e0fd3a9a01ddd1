/*
 * Shows articles filtered by a channel tree. A presenter fetches the top-level channels, and the
 * first channel's articles then load by themselves. Picking a channel or sub-channel, or pulling
 * to refresh, reloads page 1, and scrolling to the last item requests the next page. The fields
 * currentPage and mCurrentChannelID are the shared state that every request reads and that clicks,
 * refreshes and scrolls write. A second list of sub-channels slides open or closed by animating
 * its width, and the content column's layout weight follows the screen orientation.
 */
package com.sytanix.hainan.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.InfoItemAdapter;
import com.sytanix.hainan.adapter.PadArticleChannelAdapter;
import com.sytanix.hainan.adapter.TreeAdapter;
import com.sytanix.hainan.bean.ArticleInfo;
import com.sytanix.hainan.bean.InformaticaChannelBean;
import com.sytanix.hainan.bean.TreeBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.present.InformationPresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the presenter callback, so the channel list fetched in loadData arrives in
 * responseInformationChannelList.
 */
public class PadInformationActivity extends BaseActivity implements ChnnelCallBack.InformationCallBack{

    private RelativeLayout backRat;
    private TextView infoTitle;
    private RecyclerView infoChannel;
    private RecyclerView infoChildChannel;
    private RecyclerView infoList;
    private SwipeRefreshLayout refreshLayout;

    private PadArticleChannelAdapter channelAdapter;
    private TreeAdapter childChannelAdapter;
    private InfoItemAdapter infoAdapter;

    /**
     * One-based page number last requested for the article list. Any channel change or
     * pull-to-refresh sets it back to 1, and only the scroll listener raises it.
     */
    private int currentPage = 1;
    //当前频道
    private String mCurrentChannelID = "";
    /**
     * Filled from the "info_title" extra. When there are no extras it stays empty and the header
     * keeps the text from the layout.
     */
    private String title = "";

    /**
     * Backing list given to childChannelAdapter at construction. parseData clears and refills this
     * same instance, so it must never be reassigned.
     */
    private List<TreeBean> childChannelList;
    private InformationPresenter informationPresenter;
    //搜索触发
    private RelativeLayout searchRat;
    private LinearLayout contentLat;
    private ImageView noDataIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pad_info);

        // Extras are read before initView because initView uses title to set the header text.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            mCurrentChannelID = bundle.getString("mCurrentChannelID");
            title = bundle.getString("info_title");
        }

        // The order matters: views are bound first, adapters are created from them, contentLat
        // must exist before the weight is set, listeners need the adapters, and loading starts
        // last so its callbacks find everything wired.
        initView();

        initList();

        changeLayoutByOrientation();

        initListener();

        loadData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the weight so the content column follows the new orientation without
        // rebuilding the views.
        changeLayoutByOrientation();
    }

    /**
     * Portrait gives the content column weight 4 and landscape weight 7. Any other orientation
     * value leaves the weight as it was. setLayoutParams is what makes the change take effect in
     * layout.
     */
    private void changeLayoutByOrientation(){
        int currentorientation = getResources().getConfiguration().orientation;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLat.getLayoutParams();
        if (currentorientation == Configuration.ORIENTATION_PORTRAIT){
            layoutParams.weight = 4;
        }else if (currentorientation == Configuration.ORIENTATION_LANDSCAPE){
            layoutParams.weight = 7;
        }
        contentLat.setLayoutParams(layoutParams);
    }

    private void initView() {
        backRat = findViewById(R.id.backRat);
        infoTitle = findViewById(R.id.info_title);
        searchRat = findViewById(R.id.searchRat);
        noDataIv = findViewById(R.id.noDataIv);
        infoChannel = findViewById(R.id.infoChannel);
        infoChildChannel = findViewById(R.id.infoChildChannel);
        infoList = findViewById(R.id.infoList);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED);
        contentLat = findViewById(R.id.contentLat);
        if (!title.isEmpty()){
            infoTitle.setText(title);
        }
    }

    private void initList() {
        infoChannel.setLayoutManager(new LinearLayoutManager(this));
        channelAdapter = new PadArticleChannelAdapter(this);
        infoChannel.setAdapter(channelAdapter);

        infoChildChannel.setLayoutManager(new LinearLayoutManager(this));
        childChannelList = new ArrayList<>();
        childChannelAdapter = new TreeAdapter(this,childChannelList);
        infoChildChannel.setAdapter(childChannelAdapter);

        infoList.setLayoutManager(new LinearLayoutManager(this));
        infoList.setItemAnimator(new DefaultItemAnimator());
        infoAdapter = new InfoItemAdapter(this);
        infoList.setAdapter(infoAdapter);
        // onScrolled records the last visible position, and the idle check compares it with the
        // adapter size. For example, with 11 adapter items a last visible position of 10 gives 10
        // + 1 == 11 and requests the next page. Nothing loads while a page-1 refresh spinner is
        // showing.
        infoList.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Stays 0 until the first scroll event updates it.
            int currentPosition;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    if (currentPosition + 1 == infoAdapter.getItemCount()){
                        if (!refreshLayout.isRefreshing()){
                            // 0: loading-more footer state
                            infoAdapter.changeMoreStatus(InfoItemAdapter.PULLUP_LOAD_MORE);
                            // The page number is advanced before the request and is rolled
                            // back on failure, so a failed page is requested again on the next scroll.
                            currentPage += 1;
                            getArticleInfoList(currentPage,mCurrentChannelID);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                currentPosition = manager.findLastVisibleItemPosition();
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

        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PadInformationActivity.this, PadSearchActivity.class);
                intent.putExtra("SRARCH_TYPE","information");
                startActivity(intent);
            }
        });

        // Selecting a top-level channel highlights it, makes it the current channel from page 1,
        // then opens, refills or closes the sub-channel panel according to its nodes.
        channelAdapter.setOnChannelClickListener(new PadArticleChannelAdapter.ChannelClickListener() {
            @Override
            public void onChannelClick(InformaticaChannelBean bean, int position) {
                channelAdapter.changeSelectIndex(position);
                // The id is turned into a string because it is sent as the CategoryId request
                // parameter.
                mCurrentChannelID = "" + bean.getId();
                currentPage = 1;
                getArticleInfoList(currentPage,mCurrentChannelID);

                toggleChildChannel(bean.getNodes());
            }
        });

        // A sub-channel click replaces the current channel id but leaves the top-level highlight
        // and the open panel as they are.
        childChannelAdapter.setOnTreeBeanClickItemListener(new TreeAdapter.OnTreeBeanClickItemListener() {
            @Override
            public void onExpand(TreeBean treeBean) {

            }

            @Override
            public void treeBeanClick(TreeBean bean) {
                currentPage = 1;
                mCurrentChannelID = "" + bean.getId();
                getArticleInfoList(currentPage,mCurrentChannelID);
            }
        });

        // Pull-to-refresh reloads page 1 of whichever channel or sub-channel is current.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currentPage = 1;
                getArticleInfoList(currentPage,mCurrentChannelID);
            }
        });
    }

    private void loadData() {
        // The presenter is created only after views and listeners exist, because its reply
        // immediately drives the article request.
        informationPresenter = new InformationPresenter(this,this);
        informationPresenter.getInformationChannelList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The currentPage parameter shadows the field. The callbacks use the parameter to know which
     * page this reply belongs to, and they compare it with the field to see whether a newer action
     * has reset paging.
     */
    public void getArticleInfoList(final int currentPage, String channelID) {
        // The spinner shows only for page 1. For later pages this call hides any spinner, and the
        // list footer shows the loading state instead.
        refreshLayout.setRefreshing(currentPage == 1);

        Map<String,String> headers = new HashMap<>();
        // Concatenating with "" sends the text "null" when no sign is stored, instead of failing.
        headers.put("ASPXAUTH",User.getInstance().getSign()+"");

        Map<String,String> params = new HashMap<>();
        params.put("CategoryId",channelID);
        params.put("CategoryCode","");
        params.put("Keyword","");
        params.put("page",currentPage+"");
        // Ten rows per page, matching the size check in onSuccess that decides whether more data
        // exists.
        params.put("Rows","10");
        OkHttpUtil.Builder().build(PadInformationActivity.this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl("https://www.training-portal.example/api/mobile/GetArticleInfoList?")
                                .addHeads(headers)
                                .addParams(params)
                                .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // The spinner is stopped before parsing, so it clears even if the body
                        // cannot be parsed.
                        if(refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        String data = info.getRetDetail();
                        LogUtils.e("getArticleInfoList",data);
                        JSONObject jsonObj = new JSONObject(data);
                        String type = jsonObj.optString("Type");
                        // A Type of "401" shows the logout dialog and returns, leaving the list
                        // and paging untouched.
                        if ("401".equals(type)){
                            DialogShowUtils.showLoginOutDialog(PadInformationActivity.this);
                            return;
                        }

                        // getJSONObject and getJSONArray throw if Data or List is missing, which
                        // ends the method before the adapter changes.
                        JSONObject object = jsonObj.getJSONObject("Data");
                        List<ArticleInfo> articleList = JsonUitl.stringToList(object.getJSONArray("List").toString(), ArticleInfo.class);
                        // The request's own page, not the field, chooses between AddHeaderItem and
                        // AddFooterItem. A late reply is therefore placed according to the page it
                        // asked for.
                        if (currentPage == 1){
                            refreshLayout.setRefreshing(false);
                            infoAdapter.AddHeaderItem(articleList);
                        }else {
                            infoAdapter.AddFooterItem(articleList);
                            if (articleList.size() == 0){
                                // 2: no-more footer state
                                infoAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        // A page shorter than the ten requested rows means there is no more data,
                        // so only then does the footer end in state 2; a full page leaves state 0.
                        infoAdapter.changeMoreStatus(articleList.size() < 10 ? 2 : 0);

                        // One is subtracted from the adapter count before the empty check. For
                        // example, an adapter reporting 1 item gives 0 and shows the no-data
                        // image.
                        setEmptyNoData(PadInformationActivity.this.infoList,noDataIv,infoAdapter.getItemCount() -1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if(refreshLayout.isRefreshing()){
                            refreshLayout.setRefreshing(false);
                        }
                        showToast(info.getRetDetail());
                        // The rollback only happens while the field still equals this request's
                        // page. If a refresh or channel click set it to 1 in the meantime, that
                        // reset is kept. Example: page 3 fails while the field is 3, so it becomes
                        // 2.
                        if (currentPage > 1 && PadInformationActivity.this.currentPage == currentPage){
                            PadInformationActivity.this.currentPage = currentPage - 1;
                        }
                        setEmptyNoData(infoList,noDataIv,infoAdapter.getItemCount() -1);
                    }
                });
    }

    /**
     * Only a size of exactly 0 hides the list and shows the image. Any other value, including a
     * negative one, shows the list.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView imgv,int listSize) {

        if (listSize==0) {
            recyclerView.setVisibility(View.GONE);
            imgv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            imgv.setVisibility(View.GONE);
        }
    }

    @Override
    public void responseInformationChannelList(List<InformaticaChannelBean> infos) {
        channelAdapter.changeDatas(infos);
        // An empty channel list loads no articles; otherwise the first channel is read and
        // it loads with whatever currentPage holds, which is 1 at start-up.
        if (infos.isEmpty()){
            return;
        }
        mCurrentChannelID = "" + infos.get(0).getId();
        getArticleInfoList(currentPage,mCurrentChannelID);
    }

    @Override
    public void responseInformationList(List<ArticleInfo> infos) {

    }

    /**
     * Four cases: panel open with children refills it without animating, panel open without
     * children closes it, panel hidden with children opens it, and panel hidden without children
     * does nothing.
     */
    private void toggleChildChannel(List<InformaticaChannelBean> datas){
        if (infoChildChannel.getVisibility() == View.VISIBLE){
            if (datas != null && datas.size() > 0){
                parseData(datas);
            }else {
                closeChannelAnimation();
            }
        }else {
            if (datas != null && datas.size() > 0){
                openChannelAnimation(datas);
            }
        }
    }

    private void openChannelAnimation(final List<InformaticaChannelBean> infos){
        // The width runs from 0 to 200 pixels over 800 ms.
        ValueAnimator animator = ValueAnimator.ofInt(0,200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int w = (int) animation.getAnimatedValue();
                // Setting the panel visible on every frame makes a hidden panel appear from the
                // first frame of the opening animation.
                infoChildChannel.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) infoChildChannel.getLayoutParams();
                layoutParams.width = w;
                infoChildChannel.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The rows are filled when the animation starts, so they are present while the
                // panel widens.
                parseData(infos);
            }
        });
        animator.setDuration(800);
        animator.start();
    }

    private void closeChannelAnimation(){
        // Reverses the opening animation from 200 to 0 pixels. The panel counts as visible until
        // the end, when it becomes GONE.
        ValueAnimator animator = ValueAnimator.ofInt(200,0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int w = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) infoChildChannel.getLayoutParams();
                layoutParams.width = w;
                infoChildChannel.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                infoChildChannel.setVisibility(View.GONE);
            }
        });
        animator.setDuration(800);
        animator.start();
    }

    /**
     * Flattens two levels of channels into TreeBeans, with each name going into trunk1 and the id
     * carried over. Nodes deeper than the second level are not copied: a channel A whose node B
     * has node C yields A with child B only.
     */
    private void parseData(List<InformaticaChannelBean> datas){
        childChannelList.clear();
        for (InformaticaChannelBean bean : datas){
            TreeBean treeBean = new TreeBean();
            treeBean.setTrunk1(bean.getName());
            treeBean.setId(bean.getId());
            if (bean.getNodes() != null && bean.getNodes().size() > 0){
                List<TreeBean> treeBeans = new ArrayList<>();
                for (int i = 0 ; i < bean.getNodes().size(); i++){
                    InformaticaChannelBean channelBean = bean.getNodes().get(i);
                    TreeBean treeBean1 = new TreeBean();
                    treeBean1.setId(channelBean.getId());
                    treeBean1.setTrunk1(channelBean.getName());
                    treeBeans.add(treeBean1);
                }
                treeBean.setTreeBeanList(treeBeans);
            }
            childChannelList.add(treeBean);
        }
        // The adapter is given the same list it already holds, so its own notify overload sees the
        // refilled contents.
        childChannelAdapter.notifyDataSetChanged(childChannelList);
    }
}
