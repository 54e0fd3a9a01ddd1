/*
 * One no-argument method, used as a bare notification carrying no data.
 */
package com.sytanix.hainan;

public interface FragmentCallBack {
    void callBack();
}
