/*
 * Lets the user pick a group from the children of the group whose id and name arrive as GROUP_ID
 * and GROUP_NAME extras. onCreate wires the views, reads the extras and fetches the child list
 * with GetGroupList, which puts the current group first as a header row. Tapping the header
 * returns that group to the caller. Tapping a child calls GetGroupListThree, which either returns
 * the child directly when it has no children or opens GroupThreeActivity with request code 1.
 * onActivityResult passes whatever GroupThreeActivity picks back to this screen's caller, so the
 * choice travels up the chain of screens.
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
import android.widget.TextView;
import android.widget.Toast;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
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

/**
 * 部门列表位置
 */
public class GroupChildActivity extends BaseActivity {
    RelativeLayout backRat;
    RecyclerView groupRv;
    ImageView nodataIv;
    GroupItemAdapter groupItemAdapter;
    LinearLayoutManager mLinearLayoutManager;
    TextView titleTv;
    /* 组织列表 */
    List<GetDegreeBean> GetGroupList;
    /**
     * Id and name of the group whose children are listed; set from the intent in loadDatas and
     * reused on every pull-to-refresh and for the header row.
     */
    int groupId;
    String groupName;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_child);
        // initView must run before loadDatas, because loadDatas writes to titleTv and starts a
        // request whose callback uses refreshLayout and the adapter.
        initView();
        loadDatas();
        initPullRefresh();
    }

    public void initView() {
        nodataIv = (ImageView) findViewById(R.id.noDataIv);
        groupRv = (RecyclerView) findViewById(R.id.groupRv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.groupChildrefreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED);
        refreshLayout.setEnabled(true);
        // onCreate calls initPullRefresh after initView, and that method replaces this listener,
        // so only the later one runs.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
//                通知服务器刷新
//                使用Handler 进行延时
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GetGroupList(groupId);
                    }
                }, 500);
            }
        });
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        groupRv.setItemAnimator(new DefaultItemAnimator());
        groupRv.setLayoutManager(mLinearLayoutManager);
        groupItemAdapter = new GroupItemAdapter(getApplicationContext());
        groupRv.setAdapter(groupItemAdapter);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        groupItemAdapter.changeMoreStatus(GroupItemAdapter.NO_LOAD_MORE);
        groupItemAdapter.setOnItemClick(new GroupItemAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                // Position 0 is the header row for the current group that GetGroupList inserts, so
                // adapter positions index GetGroupList directly; choosing the header returns the
                // current group and closes this screen.
                if (position == 0) {
                    Intent mIntent = getIntent();
                    mIntent.putExtra("groupName", GetGroupList.get(0).getName());
                    mIntent.putExtra("groupId", GetGroupList.get(0).getId());
                    setResult(RESULT_OK, mIntent);
                    finish();

                } else {
                    // A child row: its user group id and name go to GetGroupListThree, which
                    // decides between returning it and going one level deeper.
                    GetGroupListThree(GetGroupList.get(position).getUserGroupId(),GetGroupList.get(position).getUserGroupName());
                }
            }
        });

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    public void loadDatas() {
        // A missing GROUP_ID falls back to 0, which is then sent to the server as ParentId.
        groupId = getIntent().getIntExtra("GROUP_ID", 0);
        groupName=getIntent().getStringExtra("GROUP_NAME");
        titleTv.setText(groupName);
        GetGroupList(groupId);
    }

    public void initPullRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
//                通知服务器刷新
//                使用Handler 进行延时
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("onRefresh", "run: onRefresh");
                        GetGroupList(groupId);
                    }
                }, 500);
            }
        });
    }

    /**
     * 子组织信息
     */
    public void GetGroupListThree(int groupId,String groupName) {
//      请求头数据
        final Map<String, String> head = new HashMap<>();
        // The user's sign goes in the ASPXAUTH header; concatenating with an empty string turns a
        // null sign into the text null instead of throwing.
        head.put("ASPXAUTH", User.getInstance().getSign() + "");
//      填写传递参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("ParentId", groupId + "");
        // Same endpoint and ParentId parameter as GetGroupList, used here only to learn whether
        // the tapped group has children; the result never reaches the adapter or the spinner.
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/GetGroupList?").addHeads(head).addParams(params).build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String bodyStr = info.getRetDetail();//获取响应体返回的字符串
                        JSONObject jb = new JSONObject(bodyStr);
                        String retCode = jb.optString("Type");
                        // A Type of 401 shows the logout dialog and returns, leaving this screen
                        // open.
                        if ("401".equals(retCode)) {
                            DialogShowUtils.showLoginOutDialog(GroupChildActivity.this);
                            return;
                        }

                        JSONArray list = jb.getJSONObject("Data").getJSONArray("GroupInfoList");
                        List<GetDegreeBean> GetGroupListSon = JsonUitl.stringToList(list.toString(), GetDegreeBean.class);
                        // Example: if the tapped group returns three children, its name is stored
                        // under key 1 in the application's selectGroupMap and GroupThreeActivity
                        // opens for it; if it returns none, the tapped group itself is the choice.
                        if (GetGroupListSon.size() > 0) {
                            MyApplication.getInstance().selectGroupMap.put(1,groupName);
                            Intent intent = new Intent(GroupChildActivity.this, GroupThreeActivity.class);
                            intent.putExtra("GROUP_ID", groupId);
                            intent.putExtra("GROUP_NAME", groupName);
                           // Request code 1 is what onActivityResult matches to pass the deeper
                           // pick upward.
                           startActivityForResult(intent,1);

                        } else {

                            // The caller's own intent is reused as the result, so it gets back its
                            // extras with GROUP_NAME and GROUP_ID overwritten by the tapped group.
                            Intent mIntent = getIntent();
                            mIntent.putExtra("GROUP_NAME", groupName);
                            mIntent.putExtra("GROUP_ID", groupId);
                            setResult(RESULT_OK, mIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Toast.makeText(GroupChildActivity.this, info.getRetDetail(), Toast.LENGTH_SHORT).show();


                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request 1 is passed on; leaving GroupThreeActivity with its back
        // button sets no result, so this screen stays showing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                String groupName = data.getStringExtra("GROUP_NAME");
                int groupId = data.getIntExtra("GROUP_ID", 0);
                Intent mIntent = getIntent();
                mIntent.putExtra("GROUP_NAME", groupName);
                mIntent.putExtra("GROUP_ID", groupId);
                setResult(RESULT_OK, mIntent);
                finish();



            }
        }
    }

    /**
     * 设置列表无内容背景
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView nodataIv, int itemCount) {
        // A count of 0 hides the list and shows the no-data image; any other count, negative
        // included, shows the list.
        if (itemCount == 0) {
            recyclerView.setVisibility(View.GONE);
            nodataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            nodataIv.setVisibility(View.GONE);
        }
    }

    /**
     * 获取子组织列表
     */
    public void GetGroupList(final int groupId) {
//      请求头数据
        final Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", User.getInstance().getSign() + "");
//      填写传递参数
        Map<String, String> params = new HashMap<String, String>();
        params.put("ParentId", groupId + "");
        OkHttpUtil.Builder().setCacheType(2).build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/GetGroupList?").addHeads(head).addParams(params).build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        // Stopping the spinner first means it stops even when the 401 branch runs
                        // or the parsing below throws.
                        refreshLayout.setRefreshing(false);
                        String bodyStr = info.getRetDetail();//获取响应体返回的字符串
                        JSONObject jb = new JSONObject(bodyStr);
                        String retCode = jb.optString("Type");
                        if ("401".equals(retCode)) {
                            DialogShowUtils.showLoginOutDialog(GroupChildActivity.this);
                        } else {

                            // getJSONObject and getJSONArray throw if Data or GroupInfoList is
                            // missing, before the field is replaced, so the list and adapter keep
                            // their previous contents.
                            JSONArray list = jb.getJSONObject("Data").getJSONArray("GroupInfoList");
                            GetGroupList = JsonUitl.stringToList(list.toString(), GetDegreeBean.class);
                            if (GetGroupList != null) {
                                // The current group goes in at index 0 as the header, built from
                                // this call's groupId and the groupName field, so adapter position
                                // n matches list index n.
                                GetGroupList.add(0,new GetDegreeBean(groupId,groupName));
                                groupItemAdapter.AddHeaderItem(GetGroupList);
                                groupItemAdapter.setTag(true);
                            }
                            // One is subtracted from the adapter count: an adapter reporting 1
                            // item passes 0 and swaps the list for the no-data image. This runs
                            // even when parsing gave null and the adapter was not updated.
                            setEmptyNoData(groupRv, nodataIv, groupItemAdapter.getItemCount()-1);
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // On failure the spinner stops and the HttpInfo detail text is shown as a
                        // toast; the list keeps its previous rows.
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(GroupChildActivity.this, info.getRetDetail(), Toast.LENGTH_SHORT).show();


                    }
                }
        );
    }


}
