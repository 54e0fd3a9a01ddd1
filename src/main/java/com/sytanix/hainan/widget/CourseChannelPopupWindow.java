/*
 * Wraps a PopupWindow that lists course channels and, for a channel with sub-channels, a two-level
 * tree beside them. The constructor builds the window, then the views and adapters, then the click
 * listeners, and asks CoursePresenter for the channel list. The reply arrives in
 * responseCourseChannelList and fills the channel adapter. Clicking a channel reports it through
 * ClickChannelListener and then either shows its sub-channels as a tree or closes the popup.
 * Clicking a tree item reports it and closes the popup. The host activity's window is dimmed to
 * 0.7 alpha while showing and restored on dismiss.
 */
package com.sytanix.hainan.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PadCourseChannelAdapter;
import com.sytanix.hainan.adapter.TreeAdapter;
import com.sytanix.hainan.bean.CourseChannelBean;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.SpecialEntity;
import com.sytanix.hainan.bean.TreeBean;
import com.sytanix.hainan.present.CoursePresenter;
import com.sytanix.hainan.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseChannelPopupWindow implements ChnnelCallBack.CourseCallBack {

    private PopupWindow popupWindow;
    private View mView;
    private RecyclerView treeRecycleView;
    private Activity context;
    /**
     * The list handed to TreeAdapter at creation; parseData clears and refills this same instance.
     */
    List<TreeBean> treeBeanList;
    private TreeAdapter treeAdapter;
    private RecyclerView courseChannelRv;
    private PadCourseChannelAdapter padCourseChannelAdapter;
    /**
     * Each channel list response is appended here, and nothing in this class clears it.
     */
    public List<CourseChannelBean> courseChannelBeanList = new ArrayList<>();
    /**
     * May stay null; every call site checks before reporting a click.
     */
    public ClickChannelListener clickChannelListener;
    private CoursePresenter mCoursepresent;


    /**
     * pHeight is the popup height in pixels; the width is fixed at 70% of the screen width.
     */
    public CourseChannelPopupWindow(Activity context, int pHeight) {
        this.context = context;
        createPopupWindow(pHeight);
        initView();
        // initListener uses the adapters created in initView, so these two calls must stay in this
        // order.
        initListener();

        mCoursepresent=new CoursePresenter(this,context);
        mCoursepresent.getCourseChannelList("0");
    }

    public void initView() {
        courseChannelRv = (RecyclerView) mView.findViewById(R.id.courseChannelRv);

        treeRecycleView = (RecyclerView) mView.findViewById(R.id.course_leftrcyView);
        treeRecycleView.setLayoutManager(new LinearLayoutManager(context));
        treeBeanList = new ArrayList<>();
        treeAdapter = new TreeAdapter(context, treeBeanList);
        treeRecycleView.setAdapter(treeAdapter);
        LinearLayoutManager manager=new LinearLayoutManager(context);
        courseChannelRv.setLayoutManager(manager);
        padCourseChannelAdapter=new PadCourseChannelAdapter(context);
        courseChannelRv.setAdapter(padCourseChannelAdapter);
    }

    public void show(View rootView) {
        int[] location = new int[2];
        // The popup is placed at the left edge with its top at the root view's screen y. For
        // example, a view whose top is at 240 pixels puts the popup at (0, 240).
        rootView.getLocationOnScreen(location);
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        // Dims the whole activity window before showing; the dismiss listener sets alpha back to
        // 1.
        params.alpha = 0.7f;
        context.getWindow().setAttributes(params);
        popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, location[1]);
    }
    public void closeChannelLat(){
        // Empties the tree and hides its list. It runs when a leaf channel is chosen.
        treeAdapter.clearDatas();
        treeRecycleView.setVisibility(View.GONE);
    }

    public void setClickChannelListener(ClickChannelListener clickChannelListener) {
        this.clickChannelListener = clickChannelListener;
    }

    public void initListener(){
        padCourseChannelAdapter.setOnChannelClickListener(new PadCourseChannelAdapter.ChannelClickListener() {
            @Override
            public void onChannelClick(CourseChannelBean bean,int i) {
                // Highlights the clicked channel before the listener is told about it.
                padCourseChannelAdapter.changeSelectIndex(i);
                if(clickChannelListener!=null){
                    clickChannelListener.onCallBackCourseChannelBean(bean);
                }
                List<CourseChannelBean> nodes=bean.getNodes();
                // A channel with at least one child shows the tree and fills it. A leaf channel
                // clears the tree and closes the popup after the listener has already received the
                // channel.
                if(nodes!=null && nodes.size()>0){
                    if(treeRecycleView.getVisibility()==View.GONE){
                        treeRecycleView.setVisibility(View.VISIBLE);
                    }
                    parseData(nodes);
                }else{
                    closeChannelLat();
                    popupWindow.dismiss();
                }
            }
        });
        treeAdapter.setOnTreeBeanClickItemListener(new TreeAdapter.OnTreeBeanClickItemListener() {
            @Override
            public void treeBeanClick(TreeBean treeBean) {
                if(clickChannelListener!=null){
                    clickChannelListener.onCallBackTreeBean(treeBean);
                }
                // Any tree item click closes the popup once it has been reported.
                popupWindow.dismiss();
            }

            @Override
            public void onExpand(TreeBean treeBean) {
                // Expanding a tree node only logs its child count and the selected channel index.
                Log.e("onExpand",treeBean.getTreeBeanList().size()+" "+padCourseChannelAdapter.getCurrentIndex());
            }
        });
    }

    private void createPopupWindow(int pHeight) {
        popupWindow = new PopupWindow(context);
        mView = LayoutInflater.from(context).inflate(R.layout.left_layout, null);
        popupWindow.setContentView(mView);
        // 设置整个popupwindow的背景颜色
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The width is truncated to int, so 1080 * 0.7 gives 756.
        popupWindow.setWidth((int) (ScreenUtil.getScreenWidth(context) * 0.7f));
        popupWindow.setHeight(pHeight);
        popupWindow.setAnimationStyle(R.style.CourseChannelAnimation);
        // Turning clipping off lets the popup extend past the screen bounds.
        popupWindow.setClippingEnabled(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = context.getWindow().getAttributes();
                params.alpha = 1f;
                context.getWindow().setAttributes(params);
            }
        });
    }

    private void parseData(List<CourseChannelBean> bean){
        // Converts a channel's sub-nodes into TreeBeans, two levels deep, replacing the previous
        // tree contents.
        treeBeanList.clear();
        for (CourseChannelBean data : bean) {
            TreeBean treeBean = new TreeBean();
            treeBean.setTrunk1(data.getName());
            treeBean.setId(data.getId());
            treeBean.setChannelType(data.getType());
            treeBean.setTopicType(data.getTopicType());
            // Only direct children of each node are copied into its sub-list; deeper nodes are
            // dropped.
            if (data.getNodes()!=null && data.getNodes().size()>0){
                // This local list shadows the field only inside this block; the add after the
                // block goes to the field.
                List<TreeBean> treeBeanList =new ArrayList<>();
                for(int i = 0; i< data.getNodes().size(); i++) {
                    CourseChannelBean pr = data.getNodes().get(i);
                    TreeBean trunk = new TreeBean();
                    trunk.setId(pr.getId());
                    trunk.setTrunk1(pr.getName());
                    trunk.setChannelType(pr.getType());
                    trunk.setTopicType(pr.getTopicType());
                    treeBeanList.add(trunk);
                }
                treeBean.setTreeBeanList(treeBeanList);
            }
            treeBeanList.add(treeBean);
        }
        // Passes the refilled field list to the tree adapter to redraw.
        treeAdapter.notifyDataSetChanged(treeBeanList);
    }

    @Override
    public void responseCourseChannelList(List<CourseChannelBean> beanList) {
        // The stored list grows with every response, while the adapter receives only this
        // response's channels.
        courseChannelBeanList.addAll(beanList);
        padCourseChannelAdapter.changeDatas(beanList);
    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> beanList) {

    }

    @Override
    public void onCourseDetail(CourseInfo info) {

    }

    @Override
    public void onCourseDetailfail(String msg) {

    }

    @Override
    public void responseSpecialChnnelList(List<SpecialEntity> specialEntityList) {

    }

    /**
     * Reports a first-level channel click and a tree item click separately.
     */
    public interface ClickChannelListener{
        public void onCallBackCourseChannelBean(CourseChannelBean channelBean);
        public void onCallBackTreeBean(TreeBean treeBean );
    }

}
