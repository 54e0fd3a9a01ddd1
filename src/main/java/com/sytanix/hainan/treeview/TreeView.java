package com.sytanix.hainan.treeview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of one channel tree: which nodes are open and which node was tapped last. It draws
 * nothing itself; TreeViewAdapter shows the rows it lists and makes them with the same factory.
 * A new tree starts with every node closed and nothing selected.
 */
public class TreeView {
    private TreeNode root;
    private TreeNode selectedNode;

    /**
     * The context and factory are the ones the adapter uses to make the rows; the tree state
     * needs only the root.
     */
    public TreeView(TreeNode root, Context context, MyNodeViewFactory factory) {
        this.root = root;
    }

    /**
     * The rows to show, top to bottom: every level-0 node, and below an open node its children,
     * and so on down the open branches.
     */
    public List<TreeNode> getShownNodes() {
        List<TreeNode> shown = new ArrayList<>();
        addShown(root, shown);
        return shown;
    }

    private void addShown(TreeNode parent, List<TreeNode> shown) {
        for (TreeNode child : parent.getChildren()) {
            shown.add(child);
            if (child.isExpanded()) {
                addShown(child, shown);
            }
        }
    }

    /**
     * Opens a closed node and closes an open one. A node without children stays as it is.
     */
    public void toggle(TreeNode node) {
        if (node.hasChild()) {
            node.setExpanded(!node.isExpanded());
        }
    }

    public void setSelectedNode(TreeNode node) {
        this.selectedNode = node;
    }

    public TreeNode getSelectedNode() {
        return selectedNode;
    }
}
