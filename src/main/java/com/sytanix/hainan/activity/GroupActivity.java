/*
 * Lets the user pick a group from a tree that the server serves by parent id. The top level,
 * parent 1, is loaded into a RecyclerView on start and again on each pull-to-refresh, and tapping
 * a row asks the server for that group's children. A group with children opens GroupChildActivity
 * with request code 0, and the result it returns is passed straight back to this screen's caller;
 * a group with no children is returned at once. Either way the caller receives the extras
 * groupName and groupId, and this screen finishes.
 */
package com.sytanix.hainan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.GroupItemAdapter;
import com.sytanix.hainan.bean.GetDegreeBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupActivity extends BaseActivity {

    RelativeLayout backRat;
    ImageView noDataIv;
    RecyclerView groupRv;
    LinearLayoutManager mLinearLayoutManager;
    private int currentPage = 1;
    GroupItemAdapter groupItemAdapter;

    /**
     * Top-level groups from the last successful load, null until then. The row click indexes into
     * this list. The field shares its name with the two GetGroupList methods, which Java keeps
     * apart.
     */
    List<GetDegreeBean> GetGroupList;
    SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        initView();
        loadDatas();
        initPullRefresh();
    }

    public void initView() {
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        groupRv = (RecyclerView) findViewById(R.id.groupRv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED);
        refreshLayout.setEnabled(true);

        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        groupRv.setItemAnimator(new DefaultItemAnimator());
        groupRv.setLayoutManager(mLinearLayoutManager);

        groupItemAdapter = new GroupItemAdapter(getApplicationContext());
        groupRv.setAdapter(groupItemAdapter);
        groupItemAdapter.changeMoreStatus(GroupItemAdapter.NO_LOAD_MORE);

        backRat = (RelativeLayout) findViewById(R.id.backRat);
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Passes the tapped group's id and name to the child lookup. The choice between going
        // deeper and returning is made in that request's reply.
        groupItemAdapter.setOnItemClick(new GroupItemAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                GetGroupList(GetGroupList.get(position).getUserGroupId(), GetGroupList.get(position).getUserGroupName());
            }
        });
    }

    /**
     * Runs the reload 500 ms after the pull, through a Handler on the thread that set it up. It is
     * called from both onCreate and loadDatas, and the second call just replaces the listener with
     * an identical one.
     */
    public void initPullRefresh() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //刷新页面数据
                        Log.e("onRefresh", "run: onRefresh");
                        currentPage = 1;
                        GetGroupList();

                    }

                }, 500);
            }
        });

    }

    //设置empty
    public void setEmptyNoData(RecyclerView normalRv, ImageView showNoData, int itemCount){
        // A count of exactly zero hides the list and shows the no-data image. Any other count does
        // the reverse.
        if (itemCount==0){
            normalRv.setVisibility(View.GONE);
            showNoData.setVisibility(View.VISIBLE);
        }else {
            normalRv.setVisibility(View.VISIBLE);
            showNoData.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the children of the tapped group, with setCacheType(2) on the client. A non-empty
     * GroupInfoList records groupName in MyApplication's selectGroupMap under key 0 and opens
     * GroupChildActivity with GROUP_ID and GROUP_NAME. An empty list returns the group to the
     * caller.
     */
    public void GetGroupList(int id, String groupName) {
        String Url = "https://www.portal.example/api/mobile/GetGroupList?";
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> parms = new HashMap<>();
        parms.put("ParentId", "" + id);

        OkHttpUtil.Builder().setCacheType(2).build(this).doPostAsync(
                HttpInfo.Builder().setUrl(Url)
                        .addHeads(heads)
                        .addParams(parms)
                        .build(), new com.minovio.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String detail = info.getRetDetail();
                        JSONObject jo = new JSONObject(detail);
                        String type = jo.optString("Type");
                        if ("401".equals(type)){
                            DialogShowUtils.showLoginOutDialog(GroupActivity.this);
                            return;
                        }
                        JSONObject data = jo.getJSONObject("Data");
                        JSONArray jsonArray = data.getJSONArray("GroupInfoList");
                        List<GetDegreeBean> list = JsonUitl.stringToList(jsonArray.toString(), GetDegreeBean.class);
                        //当子节点大于0的时候跳转至GroupChildActivity，再获取数据
                        if (list.size() > 0) {
                            MyApplication.getInstance().selectGroupMap.put(0, groupName);

                            Intent intent = new Intent(GroupActivity.this, GroupChildActivity.class);
                            intent.putExtra("GROUP_ID", id);
                            intent.putExtra("GROUP_NAME", groupName);
                            startActivityForResult(intent, 0);
                        } else {

                            // The result is written onto the intent that started this screen,
                            // with the same RESULT_OK used when a child's result is passed on.
                            Intent intent = getIntent();
                            intent.putExtra("groupName", groupName);
                            intent.putExtra("groupId", id);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast(info.getRetDetail());
                    }
                });
    }

    /**
     * Only a RESULT_OK reply to request 0 is forwarded. The child's GROUP_NAME and GROUP_ID extras
     * are renamed to groupName and groupId, with the id defaulting to 0 when absent, so the caller
     * sees the same keys as for a direct pick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == 0) {
                String groupName = data.getStringExtra("GROUP_NAME");
                int groupId = data.getIntExtra("GROUP_ID", 0);

                Intent intent = getIntent();
                intent.putExtra("groupName", groupName);
                intent.putExtra("groupId", groupId);

                setResult(RESULT_OK, intent);

                finish();
            }
        }
    }

    /**
     * Starts the first top-level load. Because the request is asynchronous, the refresh listener
     * is attached before any reply arrives.
     */
    public void loadDatas() {
        GetGroupList();
        initPullRefresh();
    }

    /**
     * Fetches the groups under parent 1 and clears the spinner. It stops with the log-out dialog
     * when Type reads 401.
     */
    public void GetGroupList() {
        String Url = "https://www.portal.example/api/mobile/GetGroupList?";
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<>();
        params.put("ParentId", "1");


        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl(Url)
                        .addHeads(heads)
                        .addParams(params)
                        .build(), new com.minovio.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        refreshLayout.setRefreshing(false);
                        String detail = info.getRetDetail();
                        JSONObject jo = new JSONObject(detail);
                        String type = jo.optString("Type");     //401表示token过期
                        if ("401".equals(type)){
                            DialogShowUtils.showLoginOutDialog(GroupActivity.this);
                            return;
                        }
                        JSONObject data = jo.getJSONObject("Data");
                        JSONArray jsonArray = data.getJSONArray("GroupInfoList");
                        // Replaces the field with the new list, so later taps index the latest
                        // data, and each successful load passes that list to AddHeaderItem.
                        GetGroupList = JsonUitl.stringToList(jsonArray.toString(), GetDegreeBean.class);
                        if (GetGroupList != null) {
                            groupItemAdapter.AddHeaderItem(GetGroupList);
                            groupItemAdapter.setTag(false);
                        }
                        // One is subtracted from the adapter count before the empty check. For
                        // example, an adapter reporting 1 item leads to the no-data image, while 5
                        // items keep the list visible.
                        setEmptyNoData(groupRv,noDataIv,groupItemAdapter.getItemCount()-1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        refreshLayout.setRefreshing(false);
                        showToast(info.getRetDetail());
                    }
                });
    }
}
