/*
 * Shows a list of IntelligenceAnalysisBean entries fetched from the server. onCreate finds the
 * views, sets the list's top margin by device type, wires the back button and pull to refresh,
 * then posts the first load. getCourseListByAutoIndex sends an authenticated POST. Its callbacks
 * stop the spinner and either show a message or hand the parsed List to the adapter.
 */
package com.sytanix.hainan.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.IntelligenceAnalysisAdapter;
import com.sytanix.hainan.bean.IntelligenceAnalysisBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.Utils;
import com.sytanix.hainan.widget.ChartBase;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligenceActivity extends ChartBase {
    RelativeLayout intelligenceBackRat;
    RecyclerView intellCourseRv;
    SwipeRefreshLayout intelligenceSrlt;
    IntelligenceAnalysisAdapter analysisAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligence);
        intelligenceSrlt=(SwipeRefreshLayout) findViewById(R.id.intelligenceSrlt);
        // The adapter is attached before any request starts, so each reply has an adapter to fill.
        analysisAdapter = new IntelligenceAnalysisAdapter(IntelligenceActivity.this);
        intelligenceBackRat = (RelativeLayout) findViewById(R.id.intelligenceBackRat);
        intellCourseRv = (RecyclerView) findViewById(R.id.intellCourseRv);
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) intellCourseRv.getLayoutParams();
        // The top margin is 260dp on a pad and 140dp otherwise, converted to pixels, which leaves
        // that much room above the list; the params are changed in place before the first layout.
        if (Utils.isPad(mContext)) {
            layoutParams.topMargin= DpPxUtil.dip2px(mContext,260);
        } else {
            layoutParams.topMargin= DpPxUtil.dip2px(mContext,140);
        }
        intellCourseRv.setLayoutManager(new LinearLayoutManager(this));
        intellCourseRv.setAdapter(analysisAdapter);
        intelligenceBackRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setRefreshing is posted so it runs after layout, and the request starts only after the
        // spinner is shown, so the reply always turns it off.
        intelligenceSrlt.setColorSchemeColors(Color.RED);
        intelligenceSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the whole list, because this screen has no paging.
                getCourseListByAutoIndex();
            }
        });
        intelligenceSrlt.post(new Runnable() {
            @Override
            public void run() {
                intelligenceSrlt.setRefreshing(true);
                getCourseListByAutoIndex();
            }
        });
    }

    private void fullScreen(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View decorView = activity.getWindow().getDecorView();
                int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(option);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
                localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
                activity.getWindow().setAttributes(localLayoutParams);
            }
        }
    }

    /**
     * Sends a POST with the user's sign in the ASPXAUTH header and no parameters; both the first
     * load and every pull come through here.
     */
    public void getCourseListByAutoIndex() {
        final Map<String, String> headsmap = new HashMap<String, String>();
        headsmap.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().setCacheSurvivalTime(10).build(IntelligenceActivity.this).doAsync(
                HttpInfo.Builder()
                        .setUrl("https://www.learning-portal.example/api/mobile/CourseListByAutoIndex")
                        .addHeads(headsmap)
                        .setRequestType(HttpInfo.POST)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (intelligenceSrlt.isRefreshing()) {
                            intelligenceSrlt.setRefreshing(false);
                        }
                        // The failure text is shown in a short message after the spinner stops.
                        Toast.makeText(IntelligenceActivity.this, info.getRetDetail(), Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String result = info.getRetDetail();
                        // The spinner is stopped before parsing, so it ends even when the JSON
                        // below throws.
                        if (intelligenceSrlt.isRefreshing()) {
                            intelligenceSrlt.setRefreshing(false);
                        }
                        JSONObject jsonObject = new JSONObject(result);
                        // Unlike the article list, there is no check for "401" here; a reply
                        // without Data shows its message.
                        JSONObject jsonObject1 = jsonObject.optJSONObject("Data");
                        // optJSONObject gives null when Data is missing or is not an object, and
                        // the call then ends after the message toast.
                        if (jsonObject1 == null) {
                            Toast.makeText(IntelligenceActivity.this, jsonObject.optString("Message"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // getJSONArray throws JSONException if List is missing, which onSuccess
                        // declares; the parsed beans go to AddHeaderItem on the first load and on
                        // every refresh.
                        JSONArray dataList = jsonObject1.getJSONArray("List");
                        String datalist = dataList.toString();
                        List<IntelligenceAnalysisBean> analysisBeanList = JsonUitl.stringToList(datalist, IntelligenceAnalysisBean.class);
                        analysisAdapter.AddHeaderItem(analysisBeanList);
                    }
                });
    }
}
