package com.sytanix.hainan.widget;

import com.minovio.base.BaseActivity;

/**
 * Base of the intelligence screens that draw skill charts. mContext and showToast come from
 * BaseActivity; mParties holds the chart's axis labels, one per skill.
 */
public class ChartBase extends BaseActivity {

    /**
     * Filled from index 0 with the skill names of the current load. It has room for 26 skills.
     */
    protected String[] mParties = new String[26];
}
