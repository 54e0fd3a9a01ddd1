/*
 * Shows a two-level channel tree flattened into one list, where trunk rows of type 0 and leaf rows
 * of type 1 share a list owned by the caller. Expanding a trunk copies its children into leaf
 * rows, inserts them right after it and stores the copies back on the trunk, so that hideChildern
 * can later remove exactly that many rows. Expanding one trunk collapses any other expanded trunk.
 * Tapping a leaf marks only the rows with the same id as selected. Outside code learns of
 * expansions, clicks and scroll targets through OnTreeBeanClickItemListener and OnScrollListener.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.TreeBean;
import com.sytanix.hainan.holder.BaseTelecomHolder;
import com.sytanix.hainan.holder.ItemClickListener;
import com.sytanix.hainan.holder.LeafViewHolder;
import com.sytanix.hainan.holder.TrunkHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道适配器
 */
public class TreeAdapter extends RecyclerView.Adapter<BaseTelecomHolder> {

    private Context context;
    /**
     * The same list object the caller passed in, so inserts and removals made here also change the
     * caller's list.
     */
    private List<TreeBean> dataBeanList;
    private LayoutInflater mInflater;
    private OnTreeBeanClickItemListener onTreeBeanClickItemListener;
    private OnScrollListener mOnScrollListener;

    /**
     * Leaf tap handler: it notifies the outer listener first, then sets select on every row,
     * trunks included, to whether that row's id equals the tapped id, and redraws all rows.
     */
    private ItemChildClickListener itemChildClickListener = new ItemChildClickListener() {
        @Override
        public void onChildItemClick( TreeBean treeBean,int position) {

            if(onTreeBeanClickItemListener!=null){
                onTreeBeanClickItemListener.treeBeanClick(treeBean);
            }
            for (TreeBean row : dataBeanList) {
                if(row.getId()==treeBean.getId()){
                    row.setSelect(true);
                }else{
                    row.setSelect(false);
                }
            }
            notifyDataSetChanged();
        }
    };

    private ItemClickListener itemClickListener = new ItemClickListener() {

        /**
         * 展开的时候执行的操作
         *
         * @param bean 一个频道的JavaBean
         */
        @Override
        public void onExpandChildren(TreeBean bean) {
            //获取当前的位置
            int current = dataBeanList.lastIndexOf(bean);
            //获取子列表数据
            List<TreeBean> list = getLeafData(current);

            //增加item之前先缓存子列表数据
            dataBeanList.get(current).setTreeBeanList(list);

            // A trunk without children acts as a plain item: it is reported as a click, any other
            // expanded trunk with a different trunk1 is collapsed, and no rows are inserted.
            if (list == null || list.size() == 0) {
                if(null != onTreeBeanClickItemListener){
                    onTreeBeanClickItemListener.treeBeanClick(bean);
                }

                //收起其他已展开的item
                int changedPostion = 0;
                for (int i = 0; i < dataBeanList.size(); i++) {
                    if (dataBeanList.get(i).isExpand() && !dataBeanList.get(i).getTrunk1().equals(bean.getTrunk1()) ) {
                        dataBeanList.get(i).setExpand(false);
                        changedPostion = i;
                        // hideChildern removes only rows after index i, so the loop can go on over
                        // the shortened list.
                        hideChildern(dataBeanList.get(i));
                        notifyItemChanged(changedPostion);
                    }
                }
                return;
            }
            if(null != onTreeBeanClickItemListener){
                onTreeBeanClickItemListener.onExpand(bean);
            }
            // Inserting in reverse at one fixed index keeps the original order: children A, B, C
            // go in as C, then B before it, then A, which leaves A, B, C after the trunk.
            for ( int i = list.size() - 1; i > -1 ; i--) {
                add(list.get(i), current + 1);
            }

            //当点击最后一条item的时候让scrollview滚到最底部
            if (current == dataBeanList.size() - 1 - list.size()) {
                if(mOnScrollListener!=null){
                    mOnScrollListener.scrollTo(current + list.size());
                }
            }

            //取出已经展开了一次的item所在的position
            TreeBean treeBeanTemp = null;
            int changedPostion = 0;
            // Keeps the last other expanded trunk found; if there is none, changedPostion stays 0
            // and row 0 is still refreshed below.
            for (int i = 0; i < dataBeanList.size(); i++) {
                if (dataBeanList.get(i).isExpand() && !dataBeanList.get(i).getTrunk1().equals(bean.getTrunk1())) {
                    treeBeanTemp = dataBeanList.get(i);
                    dataBeanList.get(i).setExpand(false);
                    changedPostion = i;
                }
            }

            //只能展开一条item
            if (treeBeanTemp != null && treeBeanTemp.getTreeBeanList().size() > 0) {
                hideChildern(treeBeanTemp);
            }
            notifyItemChanged(changedPostion);
        }

        @Override
        public void onHideChildren(TreeBean bean) {
            hideChildern(bean);
        }
    };

    public TreeAdapter(Context context, List<TreeBean> dataBeanList) {
        this.context = context;
        this.dataBeanList = dataBeanList;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in a new backing list by reference rather than copying it.
     */
    public void notifyDataSetChanged(List<TreeBean> dataBeanList) {
        this.dataBeanList = dataBeanList;
        notifyDataSetChanged();
    }

    public void clearDatas() {
        dataBeanList.clear();
        notifyDataSetChanged();
    }

    //创建不同类型的子条目（0为父条目，1为子条目）
    @Override
    public BaseTelecomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type other than 0 or 1 falls back to the trunk layout.
        switch (viewType){
            case 0:
                View rootView = mInflater.inflate(R.layout.trunk_item, parent, false);
                return new TrunkHolder(context, rootView);
            case 1:
                View leafView = mInflater.inflate(R.layout.leaf_item, parent, false);
                return new LeafViewHolder(context,leafView);
        }
        View rootView = mInflater.inflate(R.layout.trunk_item, parent, false);
        return new  TrunkHolder(context,rootView);

    }

    //绑定数据显示到相应的条目
    @Override
    public void onBindViewHolder(BaseTelecomHolder holder, int position) {
        //根据相应的类型来显示相应的布局
        switch(getItemViewType(position)){
            case 0:
                TrunkHolder rootViewHolder = (TrunkHolder) holder;
                rootViewHolder.bindView(dataBeanList.get(position), position,itemClickListener,rootViewHolder.nodeNameTv);
                break;
            case 1:
                LeafViewHolder leafViewHolder = (LeafViewHolder) holder;
                leafViewHolder.bindView(dataBeanList.get(position),position,itemChildClickListener,leafViewHolder.nodeChildNameTv);
                break;
        }

    }

    public void setOnTreeBeanClickItemListener(OnTreeBeanClickItemListener onTreeBeanClickItemListener) {
        this.onTreeBeanClickItemListener = onTreeBeanClickItemListener;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener){
        mOnScrollListener=onScrollListener;
    }

    @Override
    public int getItemCount() {
        return dataBeanList.size();
    }

  @Override
    public int getItemViewType(int position) {
        // The type comes from the bean itself; getLeafData sets 1 on every leaf it builds.
        return dataBeanList.get(position).getType();
    }

    //隐藏
    public void hideChildern(TreeBean bean) {
        // Removes as many rows after the trunk as its stored child list has entries; with a null
        // list it removes nothing and leaves the expand flag as it was.
        int current = dataBeanList.lastIndexOf(bean);
        List<TreeBean> childList = bean.getTreeBeanList();
        if(childList == null){
            return;
        }
        for (int i = 1; i < childList.size() + 1; i++) {
            remove(current + 1);
        }
        if(mOnScrollListener!=null){
            mOnScrollListener.scrollTo(current);
        }
        dataBeanList.get(current).setExpand(false);
    }

    /**
     * 获取子列表数据
     *
     * @param current 已经打开的父列表的位置
     * @return 获取需要打开的子列表的数据
     */
    @NonNull
    private List<TreeBean> getLeafData(int current) {
        List<TreeBean> leafList = new ArrayList<>();
        TreeBean rootBean = dataBeanList.get(current);
        // A null or empty child list yields a new empty list, never null, which keeps the @NonNull
        // contract.
        if (rootBean.getTreeBeanList() == null || rootBean.getTreeBeanList().size() <= 0) {
            return leafList;
        }
        for (TreeBean child : rootBean.getTreeBeanList()) {
            // Each leaf is a new bean with the child's id, channel type and topic type, and with
            // the child's trunk1 copied into both trunk1 and leaf1.
            TreeBean bean = new TreeBean();
            bean.setLeaf1(child.getTrunk1());
            bean.setTrunk1(child.getTrunk1());
            bean.setId(child.getId());
            bean.setChannelType(child.getChannelType());
            bean.setTopicType(child.getTopicType());
            bean.setType(1);
            leafList.add(bean);
        }
        return leafList;
    }

    /**
     * 添加子列表
     *
     * @param bean            子列表的数据Bean
     * @param currentPosition 需要添加的位置
     */
    public void add(TreeBean bean, int currentPosition) {
        // Every row from currentPosition onward moves down by one; callers pass the index right
        // after the trunk.
        notifyItemInserted(currentPosition);
        dataBeanList.add(currentPosition, bean);
    }

    /**
     * 删除子列表
     *
     * @param position 需要删除的子列表的位置
     */
    protected void remove(int position) {
        // Later rows move up by one, which is why hideChildern removes current + 1 again and again
        // instead of advancing the index.
        dataBeanList.remove(position);
        notifyItemRemoved(position);
    }


    public interface OnTreeBeanClickItemListener {
        /**
         * 展开频道的时候触发的回调
         *
         * @param bean 展开的频道
         */
        void onExpand(TreeBean bean);
        /**
         * Called for leaf taps and for trunks that have no children.
         */
        void treeBeanClick(TreeBean treeBean);
    }

    public interface OnScrollListener{
        void scrollTo(int index);
    }

}
