package com.sytanix.hainan;

import android.view.View;

import com.sytanix.hainan.bean.LiveBean;

/**
 * Click events for the live list: sign-in, and opening a room live or as playback.
 */
public interface SignClickListener {
    void onSignClick(View view, LiveBean liveBean);
    /**
     * The replay value follows getStudentToken: 0 opens the live page, and any other value opens
     * playback.
     */
    void openLive(String id, String nameS, int replay);
}
