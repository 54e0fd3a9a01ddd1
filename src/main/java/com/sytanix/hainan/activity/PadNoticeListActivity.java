/*
 * Shows a notice list by hosting PadNoticeFragment, passing the TITLE string and PX parcelable
 * from the starting intent on as the fragment arguments title and px.
 */
package com.sytanix.hainan.activity;

import android.os.Bundle;

import com.minovio.base.BaseActivity;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.fragment.PadNoticeFragment;

public class PadNoticeListActivity extends BaseActivity {
    private PxbInfo pxbInfo;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pad_notice);
        if (getIntent()!=null){
            title=getIntent().getStringExtra("TITLE");
            pxbInfo=getIntent().getParcelableExtra("PX");
        }
        if (savedInstanceState == null) {
            addFragment();
        }
    }

    /**
     * Reads title and pxbInfo, so it has to run after onCreate has copied them from the intent; an
     * absent extra is handed on as null.
     */
    private void addFragment() {
        PadNoticeFragment fragment=new PadNoticeFragment();
        Bundle bundle=new Bundle();
        bundle.putString("title",title);
        bundle.putParcelable("px",pxbInfo);
        fragment.setArguments(bundle);
        // The fragment is added only on the first onCreate. If the activity is recreated, the copy
        // restored by the system is kept instead.
        getSupportFragmentManager().beginTransaction().add(R.id.notice_fragment,fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
