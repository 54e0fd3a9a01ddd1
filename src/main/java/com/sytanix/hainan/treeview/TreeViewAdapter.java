package com.sytanix.hainan.treeview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.hainan.ChnnelCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a channel tree as a list: one row per shown node, made by the factory. A tap on a row
 * selects its node, opens or closes it when it has children, redraws the list and then reports
 * the node through onChannelClick. setTreeView must be called before the first tap; until then
 * the closed tree is shown.
 */
public class TreeViewAdapter extends RecyclerView.Adapter<TreeViewAdapter.NodeViewHolder> {

    private Context context;
    private MyNodeViewFactory factory;
    private ChnnelCallBack.TreeViewCallBack callBack;
    private TreeView treeView;
    private List<TreeNode> shownNodes = new ArrayList<>();

    public TreeViewAdapter(Context context, TreeNode root, MyNodeViewFactory factory,
                           ChnnelCallBack.TreeViewCallBack callBack) {
        this.context = context;
        this.factory = factory;
        this.callBack = callBack;
        // Until a TreeView is set, the closed tree shows its level-0 nodes.
        shownNodes.addAll(root.getChildren());
    }

    public void setTreeView(TreeView treeView) {
        this.treeView = treeView;
        shownNodes = treeView.getShownNodes();
        notifyDataSetChanged();
    }

    @Override
    public NodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NodeViewHolder(factory.createNodeView(context));
    }

    @Override
    public void onBindViewHolder(final NodeViewHolder holder, int position) {
        final TreeNode node = shownNodes.get(position);
        factory.bindNodeView(holder.nodeTv, node, treeView != null && node == treeView.getSelectedNode());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                treeView.setSelectedNode(node);
                treeView.toggle(node);
                shownNodes = treeView.getShownNodes();
                notifyDataSetChanged();
                callBack.onChannelClick(node);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownNodes.size();
    }

    static class NodeViewHolder extends RecyclerView.ViewHolder {
        TextView nodeTv;

        NodeViewHolder(TextView itemView) {
            super(itemView);
            nodeTv = itemView;
        }
    }
}
