/*
 * Callback a trunk row fires after toggling a TreeBean's expanded flag.
 */
package com.sytanix.hainan.holder;

import com.sytanix.hainan.bean.TreeBean;

public interface ItemClickListener {

    void onExpandChildren(TreeBean treeBean);

    void onHideChildren(TreeBean treeBean);
}
