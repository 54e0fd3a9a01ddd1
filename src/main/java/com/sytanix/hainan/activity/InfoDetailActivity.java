package com.sytanix.hainan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sytanix.hainan.R;

/**
 * The detail page of an article or a notice, shown in a WebView.
 * <p>
 * Callers name the extras in two spellings: "URL"/"Title" (HomeFragment, PadNoticeFragment and
 * the article, notice and message adapters) and "url"/"title" (PadHomeFragment,
 * PxDetailActivity, PadPxDetailPopupWindow, RollPagerAdapter). Both are read. The article list
 * also sends "ClickCount" as text; it is shown in the title bar when given.
 */
public class InfoDetailActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String clickCount = extra("ClickCount");
        if (!TextUtils.isEmpty(clickCount)) {
            TextView clickCountTv = (TextView) findViewById(R.id.infoDetailClickCountTv);
            clickCountTv.setText(getString(R.string.screen_click_count, clickCount));
            clickCountTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected String extra(String name) {
        String value = super.extra(name);
        return value != null ? value : super.extra(name.toLowerCase());
    }
}
