/*
 * Shows the signed-in user's credit summary, fetched in onCreate and on each swipe through
 * UserInfoPresenter, which reports back to responseUserInfo. That callback stops the spinner,
 * disables swipe-to-refresh and copies the bean's fields into the text views. Some credit values
 * are padded with a decimal part. onStart turns swiping back on, so after one response a further
 * reload needs the screen to start again before a swipe works.
 */
package com.sytanix.hainan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.base.BaseActivity;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.UserInfoBean;
import com.sytanix.hainan.present.UserInfoPresenter;

/**
 * Implements UserInfoInterface so UserInfoPresenter can deliver its result to responseUserInfo.
 */
public class MyCreditsActivity extends BaseActivity implements ChnnelCallBack.UserInfoInterface {

    private TextView Username_mycredits;
    private TextView Company_mycredits;
    private TextView post_mycredits;
    private TextView total_mycredits;
    private TextView RegulationsScoreTv;
    private TextView Assessment_mycredits;
    private TextView one_mycredits;
    private TextView two_mycredits;
    private TextView Examination_mycredits;
    private TextView Train_mycredits;

    private RelativeLayout backRat;

    TextView Username_BatchName;
    TextView showMessTv;
    private TextView AppointCreaditTv;
    TextView titie;
    TextView zwyCreaditTv;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycredits);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart re-enables the layout each time the screen starts again, and a swipe then
        // reloads the user info through the refresh listener.
        swipeRefreshLayout.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        showMessTv = (TextView) findViewById(R.id.showMessTv);
        AppointCreaditTv = (TextView) findViewById(R.id.AppointCreaditTv);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        // Each swipe calls initData, so each refresh builds a fresh presenter and sends a new
        // request.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        // The spinner is shown before the first request, and only responseUserInfo turns it off.
        swipeRefreshLayout.setRefreshing(true);
        Username_BatchName = (TextView) findViewById(R.id.Username_BatchName);
        backRat = (RelativeLayout) findViewById(R.id.icon_back);
        titie = (TextView) findViewById(R.id.titie);
        titie.setText("\u6211\u7684\u5b66\u65f6");

        Username_mycredits = (TextView) findViewById(R.id.Username_mycredits);
        Company_mycredits = (TextView) findViewById(R.id.Company_mycredits);
        post_mycredits = (TextView) findViewById(R.id.post_mycredits);
        total_mycredits = (TextView) findViewById(R.id.total_mycredits);
        Assessment_mycredits = (TextView) findViewById(R.id.Assessment_mycredits);
        one_mycredits = (TextView) findViewById(R.id.one_mycredits);
        two_mycredits = (TextView) findViewById(R.id.two_mycredits);
        Examination_mycredits = (TextView) findViewById(R.id.Examination_mycredits);
        Train_mycredits = (TextView) findViewById(R.id.Train_mycredits);
        RegulationsScoreTv = (TextView) findViewById(R.id.RegulationsScoreTv);
        zwyCreaditTv = (TextView) findViewById(R.id.zwyCreaditTv);


        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * A new presenter is built for every load, and this activity is passed to it twice.
     */
    private void initData() {
        UserInfoPresenter presenter = new UserInfoPresenter(this,this);
        presenter.GetUserInfo();

    }

    @Override
    public void responseUserInfo(UserInfoBean bean) {
        // Disabling the layout here means a swipe cannot start another request until onStart
        // enables it again.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
        // With a null bean only the spinner stops, and every view keeps its previous text.
        if (bean != null) {
            // Shows the needed credit first, then the required amount inside the parentheses after
            // a fixed label.
            RegulationsScoreTv.setText(bean.getNeedCredit() + "(\u5176\u4e2d\u89c4\u5b9a\u5fc5\u4fee\u5b66\u65f6\u4e0d\u5c0f\u4e8e" + bean.getNeedRequiredCredit() + ")");
            Username_BatchName.setText(bean.getBatchName());
            Username_mycredits.setText(bean.getUsername());
            Company_mycredits.setText(bean.getGroupName());
            post_mycredits.setText(bean.getUserZW());
            if (bean.getTotalCredit().contains(".")) {//判断是否包含小数点,如果不包含就补上.0
                total_mycredits.setText(bean.getTotalCredit());
            } else {
                total_mycredits.setText(bean.getTotalCredit() + ".0");
            }

            // Appointed credit and its required amount are shown separated by a bar, for example 8
            // | 10.
            AppointCreaditTv.setText(bean.getAppointCreadit() + " | " + bean.getAppointRequired());

            if (bean.getRequiredCredit().contains(".")) {//判断是否包含小数点,如果不包含就补上.0
                one_mycredits.setText(bean.getRequiredCredit());
            } else {
                one_mycredits.setText(bean.getRequiredCredit() + ".0");
            }
            if (bean.getElectiveCredit().contains(".")) {//判断是否包含小数点,如果不包含就补上.0
                two_mycredits.setText(bean.getElectiveCredit());
            } else {
                two_mycredits.setText(bean.getElectiveCredit() + ".0");
            }

            // Same padding rule, but the branch without a dot trims the value first, so " 12"
            // becomes "12.0". Values that contain a dot keep any spaces.
            if (bean.getExamCredit().contains(".")) {//判断是否包含小数点,如果不包含就补上.0
                Examination_mycredits.setText(bean.getExamCredit());
            } else {
                Examination_mycredits.setText(bean.getExamCredit().trim() + ".0");
            }

            // Training and ZWY credits are shown as they arrive, with no decimal padding.
            Train_mycredits.setText(bean.getTrainningCredit() + "");

            zwyCreaditTv.setText(bean.getZWYCredit());
            // The pass flag picks one of two fixed labels for the assessment result.
            if (bean.isPassFlag()) {
                Assessment_mycredits.setText("\u901a\u8fc7");
            } else {
                Assessment_mycredits.setText("\u672a\u901a\u8fc7");
            }
            showMessTv.setText(bean.getShowMess());

        }
    }
}
