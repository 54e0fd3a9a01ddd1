/*
 * Backs a ListView of course nodes. Each row shows the node name, colored when its position is the
 * current selection, and a completed or uncompleted label taken from the node's status. selected
 * moves the highlight and redraws. setNode replaces the node at the currently selected index.
 * setData swaps in a new list, and getNodeList returns that same list object.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.NodeBean;

import java.util.ArrayList;
import java.util.List;

public class NodeItemAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * setData stores the given list itself, so this field and the caller's list are one object.
     */
    private List<NodeBean> nodeList = new ArrayList<>();
    /**
     * Row 0 is highlighted until selected is called.
     */
    private int selectPosition = 0;

    public NodeItemAdapter(Context context) {
        this.mContext = context;
    }

    public List<NodeBean> getNodeList() {
        return nodeList;
    }

    public void setNode(NodeBean nodeBean, int position) {
        // Writes at selectPosition, the index last passed to selected. No redraw is requested
        // here, so the change appears on the next refresh. On an empty list the set call throws.
        nodeList.set(selectPosition, nodeBean);
    }

    public void setData(List<NodeBean> list) {

        // A null list is ignored, and the previous list and rows stay as they were.
        if (list != null) {
            nodeList = list;
            notifyDataSetChanged();
        }
    }

    public void selected(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return nodeList.size();
    }

    @Override
    public NodeBean getItem(int position) {
        return nodeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NodeBean node = nodeList.get(position);
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Its holder is kept in the
        // view's tag, so later calls skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_node_adapter, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.node_title);
            holder.complete = (TextView) convertView.findViewById(R.id.node_complete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set the color, because a recycled row may still carry the highlight color
        // from its previous position.
        if (position == selectPosition) {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.title.setTextColor(mContext.getResources().getColor(R.color.course_title));
        }
        holder.title.setText(node.getNodeName());
        // Only status "C" counts as complete, and any other non-null status shows "未完成". The
        // status must not be null.
        if (node.getStatus().equals("C")){
            holder.complete.setText("已完成");
            holder.complete.setTextColor(mContext.getResources().getColor(R.color.node_complete));
        } else {
            holder.complete.setText("未完成");
            holder.complete.setTextColor(mContext.getResources().getColor(R.color.node_uncomplete));
        }
        return convertView;
    }


    private class ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView complete;
    }
}
