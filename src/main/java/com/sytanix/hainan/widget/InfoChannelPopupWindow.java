/*
 * Shows a side popup listing information channels and, when a channel with child nodes is picked,
 * lists those children as a two-level tree in a second list. The constructor builds the window,
 * wires its views and click handlers, then asks InformationPresenter for the channel list. The
 * presenter is given this object as its callback, and responseInformationChannelList fills the top
 * list. Channel clicks and tree-item clicks go to an optional ClickChannelListener, and a
 * tree-item click also closes the popup. show dims the host activity, and the dismiss listener
 * restores full opacity.
 */
package com.sytanix.hainan.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PadArticleChannelAdapter;
import com.sytanix.hainan.adapter.TreeAdapter;
import com.sytanix.hainan.bean.ArticleInfo;
import com.sytanix.hainan.bean.InformaticaChannelBean;
import com.sytanix.hainan.bean.TreeBean;
import com.sytanix.hainan.present.InformationPresenter;
import com.sytanix.hainan.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class InfoChannelPopupWindow  implements ChnnelCallBack.InformationCallBack{
    private PopupWindow popupWindow;
    private View mView;
    private RecyclerView infoChannelRv;
    private PadArticleChannelAdapter articleChannelAdapter;
    private Activity context;
    private InformationPresenter informationPresenter;
    public List<InformaticaChannelBean> informaticaChannelBeanList=new ArrayList<>();
    private TreeAdapter treeAdapter;
    private RecyclerView treeRecycleView;
    List<TreeBean> treeBeanList;

    /**
     * The call order matters: initView reads mView, so createPopupWindow must run first.
     * initListener needs the adapters that initView creates. The request goes out last, so the
     * channel adapter exists when the response arrives.
     */
    public InfoChannelPopupWindow(Activity context,int popHeight) {
        this.context = context;
        createPopupWindow(popHeight);
        initView();
        initListener();
        informationPresenter=new InformationPresenter(this,context);
        informationPresenter.getInformationChannelList();
    }

    /**
     * The popup is placed at x 0 and at the anchor's on-screen y, so its top edge lines up with
     * the anchor's top edge. The 0.7 alpha set here stays until the dismiss listener in
     * createPopupWindow puts it back to 1.0.
     */
    public void show(View viewLocation){
        int[] location = new int[2];
        viewLocation.getLocationOnScreen(location);
        // Dim the activity while the popup is shown
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha=0.7f;
        context.getWindow().setAttributes(params);
        popupWindow.showAtLocation(viewLocation, Gravity.NO_GRAVITY, 0, location[1]);
    }

    /**
     * This may stay null; every callback checks it before use.
     */
    public ClickChannelListener clickChannelListener;

    public void setClickChannelListener(ClickChannelListener clickChannelListener) {
        this.clickChannelListener = clickChannelListener;
    }

    public void initView(){
        infoChannelRv=mView.findViewById(R.id.infoChannelRv);
        treeRecycleView=mView.findViewById(R.id.info_leftrcyView);
        treeRecycleView.setLayoutManager(new LinearLayoutManager(context));
        treeBeanList=new ArrayList<>();
        treeAdapter=new TreeAdapter(context,treeBeanList);
        treeRecycleView.setAdapter(treeAdapter);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        infoChannelRv.setLayoutManager(layoutManager);
        articleChannelAdapter=new PadArticleChannelAdapter(context);
        infoChannelRv.setAdapter(articleChannelAdapter);

    }

    public void initListener(){
        articleChannelAdapter.setOnChannelClickListener(new PadArticleChannelAdapter.ChannelClickListener() {
            @Override
            public void onChannelClick(InformaticaChannelBean informaticaChannelBean, int position) {
                // The clicked row is highlighted before the listener is told, whether or not the
                // channel has children.
                articleChannelAdapter.changeSelectIndex(position);
                if(clickChannelListener!=null){
                    clickChannelListener.onCallBackInfoChannelBean(informaticaChannelBean);
                }
                // This local shadows the field of the same name and holds only the clicked
                // channel's direct children.
                List<InformaticaChannelBean> informaticaChannelBeanList=informaticaChannelBean.getNodes();
                if(informaticaChannelBeanList!=null&&informaticaChannelBeanList.size()>0){
                    if(treeRecycleView.getVisibility()== View.GONE){
                        treeRecycleView.setVisibility(View.VISIBLE);
                    }
                    parseData(informaticaChannelBeanList);
                }else{
                    if(treeRecycleView.getVisibility()==View.VISIBLE){
                        closeChannelLat();
                    }

                }
            }
        });

        treeAdapter.setOnTreeBeanClickItemListener(new TreeAdapter.OnTreeBeanClickItemListener() {
            @Override
            public void treeBeanClick(TreeBean treeBean) {
                if(clickChannelListener!=null){
                    clickChannelListener.onCallBackTreeBean(treeBean);
                }
                // Dismissing here fires the dismiss listener, which undoes the dimming that show
                // applied.
                popupWindow.dismiss();
            }

            @Override
            public void onExpand(TreeBean treeBean) {

            }
        });
    }

    /**
     * Clearing the adapter data as well as hiding the list means reopening the tree never shows
     * stale entries.
     */
    public void closeChannelLat(){
        treeAdapter.clearDatas();
        treeRecycleView.setVisibility(View.GONE);
    }

    private void createPopupWindow(int popHeight) {
        popupWindow = new PopupWindow(context);
        mView = LayoutInflater.from(context).inflate(R.layout.info_left_layout, null);
        popupWindow.setContentView(mView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The background drawable, outside touch and focus let a tap outside the popup or the back
        // key close it, and each close runs the dismiss listener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The width is 70% of the screen width, truncated. For example, a 1080 px screen gives 756
        // px.
        int width = (int) (ScreenUtil.getScreenWidth(context) * 0.7f);
        popupWindow.setWidth(width);
        popupWindow.setHeight(popHeight);
        popupWindow.setAnimationStyle(R.style.CourseChannelAnimation);
        // With clipping off, the window may extend past the screen edges instead of being pushed
        // inside them.
        popupWindow.setClippingEnabled(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = context.getWindow().getAttributes();
                params.alpha=1.0f;
                context.getWindow().setAttributes(params);
            }
        });

    }

    /**
     * This rebuilds treeBeanList in place, and it is the same list the TreeAdapter was built with.
     * Each child channel becomes a TreeBean, and that child's own nodes become its sub-list, so
     * deeper levels are dropped. Example: children B (with nodes C and D) and E give two entries,
     * B with the sub-list [C, D] and E with no sub-list.
     */
    private void parseData(List<InformaticaChannelBean> informaticaChannelBeans) {
        treeBeanList.clear();
        for (InformaticaChannelBean itemBean:informaticaChannelBeans) {
            TreeBean treeBean = new TreeBean();
            treeBean.setTrunk1(itemBean.getName());
            treeBean.setId(itemBean.getId());
            if (null != itemBean.getNodes() && itemBean.getNodes().size() > 0) {
               List<TreeBean> list = new ArrayList<>();
                for (int i = 0; i < itemBean.getNodes().size(); i++) {
                    InformaticaChannelBean channelBean = itemBean.getNodes().get(i);
                    TreeBean tree = new TreeBean();
                    tree.setId(channelBean.getId());
                    tree.setTrunk1(channelBean.getName());
                    list.add(tree);
                }
                treeBean.setTreeBeanList(list);
            }
            treeBeanList.add(treeBean);
        }
        treeAdapter.notifyDataSetChanged(treeBeanList);
    }

    public interface ClickChannelListener {
        void  onCallBackInfoChannelBean(InformaticaChannelBean informaticaChannelBean);
        void onCallBackTreeBean(TreeBean treeBean);
    }

    /**
     * The public field keeps collecting across responses, while the adapter gets only the list
     * from this response.
     */
    @Override
    public void responseInformationChannelList(List<InformaticaChannelBean> informaticaChannelList) {
        informaticaChannelBeanList.addAll(informaticaChannelList);
        articleChannelAdapter.changeDatas(informaticaChannelList);
    }

    /**
     * Article list results are not used by this popup.
     */
    @Override
    public void responseInformationList(List<ArticleInfo> articleInfos) {

    }
}
