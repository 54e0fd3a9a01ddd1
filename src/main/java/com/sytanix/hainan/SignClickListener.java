package com.sytanix.hainan;

import android.view.View;

import com.sytanix.hainan.bean.LiveBean;

/**
 * Click events for the live list: sign-in, and opening a room live or as playback.
 */
public interface SignClickListener {
    void onSignClick(View view, LiveBean liveBean);
    /**
     * The position is the clicked item's adapter position; that item's replay value follows
     * getStudentToken: 0 opens the live page, and any other value opens playback.
     */
    void openLive(String roomId, String liveId, int position);
}
