/*
 * Backs a list of course nodes where each row shows the node name, a circle marking finished
 * nodes, and a play icon and background that highlight one selected row. setData swaps in a new
 * list, setNode replaces one entry in place, and selected moves the highlight; getView reads both
 * the list and selectPosition on every redraw.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.NodeBean;

import java.util.ArrayList;
import java.util.List;

public class PadNodeItemAdapter extends BaseAdapter {

    private Context mContext;

    private List<NodeBean> nodeList = new ArrayList<>();

    /**
     * Starts at 0, so the first row is highlighted before any tap; a value outside the list
     * highlights no row.
     */
    private int selectPosition = 0; //点击位置

    public PadNodeItemAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the live list, not a copy, so callers editing it change what the adapter shows.
     */
    public List<NodeBean> getNodeList() {
        return nodeList;
    }

    /**
     * Replaces the entry at pos without notifying, so the row redraws only at the next notify, for
     * example from selected; pos must already exist in the list.
     */
    public void setNode(NodeBean nodeBean, int pos) {
        nodeList.set(pos, nodeBean);
    }

    /**
     * A null list is ignored and the previous data stays on screen.
     */
    public void setData(List<NodeBean> nodeList) {
        if (nodeList != null) {
            this.nodeList = nodeList;
            notifyDataSetChanged();
        }
    }

    public void selected(int pos) {
        selectPosition = pos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nodeList.size();
    }

    @Override
    public NodeBean getItem(int i) {
        return nodeList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {

        ViewHolder holder = null;
        // A recycled row carries its holder in the view tag, so findViewById runs only when a new
        // row is inflated.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_node_item_pad, viewGroup, false);
            holder = new ViewHolder();
            holder.nodeIsPlayIv = (ImageView) view.findViewById(R.id.nodeIsPlayIv);
            holder.nodeNameTv = (TextView) view.findViewById(R.id.nodeNameTv);
            holder.nodeCircleIv = (ImageView) view.findViewById(R.id.nodeCircleIv);
            holder.padNodeItemRat = (RelativeLayout) view.findViewById(R.id.padNodeItemRat);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        NodeBean bean = nodeList.get(pos);
        holder.nodeNameTv.setText(bean.getNodeName());
        //红圈图标
        if (bean.getStatus().equals("C")) { //完成显示红圈
            holder.nodeCircleIv.setImageResource(R.mipmap.quan_current);
        } else {
            holder.nodeCircleIv.setImageResource(R.mipmap.quan);
        }

        // Both branches set every styled view because rows are recycled and would otherwise keep
        // another row's highlight.
        if (selectPosition == pos) { //选中显示红色
            holder.padNodeItemRat.setBackgroundColor(Color.parseColor("#FEF2F3"));
            holder.nodeIsPlayIv.setImageResource(R.mipmap.play_current);
            holder.nodeNameTv.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.padNodeItemRat.setBackgroundColor(Color.parseColor("#F6F6F6"));
            holder.nodeIsPlayIv.setImageResource(R.mipmap.play_normal);
            holder.nodeNameTv.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        return view;
    }

    private class ViewHolder {
        TextView nodeNameTv;
        ImageView nodeIsPlayIv, nodeCircleIv;
        RelativeLayout padNodeItemRat;
    }
}
