/*
 * Single-method callback receiving a TreeBean item and an int position.
 */
package com.sytanix.hainan.adapter;

import com.sytanix.hainan.bean.TreeBean;

public interface ItemChildClickListener {
public void onChildItemClick (TreeBean item, int position);
}
