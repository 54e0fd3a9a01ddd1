/*
 * Shows a paged list of live sessions fetched from a mobile API, and lets the user sign in to a
 * session in two ways: by choosing online or in-person from an action sheet, or by scanning a QR
 * code. getLiveList does all the loading. Pull-to-refresh and onResume reset currentPage to 1
 * before calling it, and scrolling to the bottom increments currentPage first. Each response is
 * dropped unless its captured page still equals currentPage, so a refresh that resets the page
 * wins over a slower load-more. Action-sheet signs go through LiveAndSignUtil and report back
 * through the LiveAndSignCallBack methods, while QR results are posted here by LiveSignIn.
 */
package com.sytanix.hainan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.LiveAndSignCallBack;
import com.sytanix.hainan.LiveAndSignUtil;
import com.sytanix.hainan.R;
import com.sytanix.hainan.SignClickListener;
import com.sytanix.hainan.adapter.LiveNewListAdapter;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.LiveBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;
import com.sytanix.hainan.utils.Utils;
import com.sytanix.hainan.widget.ActionSheet;
import com.sytanix.hainan.widget.SpaceItemDecoration;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own LiveAndSignCallBack, so the LiveAndSignUtil it builds in initViews calls
 * getSignSuccess or getSignFail here.
 */
public class LiveListActivity extends BaseActivity implements LiveAndSignCallBack {
    RelativeLayout backRat;
    RecyclerView liveRv;
    SwipeRefreshLayout liveSrlt;
    private ImageView noDataIv;
    private LiveNewListAdapter liveListAdapter;
    private TextView titieTv;

    /**
     * The 1-based page sent as "Page". It is reset to 1 on refresh, increased before each
     * load-more request and decreased again if that request fails.
     */
    int currentPage = 1;

    private LinearLayout Scancode;
    /**
     * Request code passed to the scanner activity; onActivityResult only handles results carrying
     * this code.
     */
    public static final int SCANNIN_GREQUEST_CODE = 1;
    LiveAndSignUtil liveAndSignUtil;
    /**
     * Pixel height of the platform navigation bar, read once in onCreate.
     */
    private int navigationHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);
        // navigation_bar_height is not a public android.R constant, so its id is looked up by name
        // in the "android" package and then resolved to pixels.
        int resourceId = getResources().getIdentifier("navigation_bar_height",
                "dimen", "android");
        navigationHeight = getResources().getDimensionPixelSize(resourceId);
        // Views must be bound before initListener attaches listeners to liveSrlt and liveRv, and
        // loadDatas needs the adapter and refresh layout that initViews creates.
        initViews();
        initListener();
        loadDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initViews() {

        liveListAdapter = new LiveNewListAdapter(this);
        titieTv = (TextView) findViewById(R.id.titie);
        titieTv.setText("直播");
        Scancode = (LinearLayout) findViewById(R.id.Scancode);
        noDataIv = (ImageView) findViewById(R.id.live_noDataIv);
        liveRv = (RecyclerView) findViewById(R.id.live_RecyclerView);
        backRat = (RelativeLayout) findViewById(R.id.icon_back);
        liveSrlt = (SwipeRefreshLayout) findViewById(R.id.live_swipeRefreshLayout);
        liveSrlt.setColorSchemeColors(Color.RED);
        LinearLayoutManager llyLayoutManager = new LinearLayoutManager(this);
        liveRv.setLayoutManager(llyLayoutManager);
        // Both arguments are this: the activity as context and as the callback that receives sign
        // outcomes.
        liveAndSignUtil = new LiveAndSignUtil(this, this);
        liveRv.addItemDecoration(new SpaceItemDecoration(DpPxUtil.dip2px(this, 15)));
        liveRv.setAdapter(liveListAdapter);
        // The spinner is on from the start and is cleared by the first current response; while it
        // is on, the scroll listener will not start a load-more.
        liveSrlt.setRefreshing(true);

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Scancode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scanning needs the camera, so the scanner opens only after XXPermissions grants
                // it; a denial just shows a long toast.
                XXPermissions.with(LiveListActivity.this).permission("android.permission.CAMERA").request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Intent intent = new Intent();
                        intent.setClass(LiveListActivity.this, ScsnnerQrActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The scan result comes back to onActivityResult under
                        // SCANNIN_GREQUEST_CODE.
                        ActivityCompat.startActivityForResult(LiveListActivity.this, intent, SCANNIN_GREQUEST_CODE, null);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                        ToastUtils.showLongToast("你已拒绝相机权限，无法使用签到功能，如需开启，请前往手机设置界面打开相机权限");
                    }
                });

            }
        });
        liveListAdapter.setOnSignClick(new SignClickListener() {
            @Override
            public void onSignClick(View view, LiveBean itemLiveBean) {
                //弹出线上签到，和面授课程
                ActionSheet
                        .createBuilder(LiveListActivity.this) // 创建ActionSheet
                        .setActionItemTitles("线上直播", "面授听课")  //  设置选项按钮的标题
                        .setCancelableOnTouchOutside(true) // 点击外部可取消
                        .setCancelButtonTitle("取消") // 设置取消按钮的标题
                        .setListener(new ActionSheet.ActionSheetListener() { //  选项点击监听器
                            @Override
                            public void onActionButtonClick(ActionSheet actionSheet, int index) {
                                // Index 0 is the first title and 1 the second, mapping to the
                                // "Online" and "Offline" modes; the cancel button and outside
                                // touches reach only onDismiss, which does nothing.
                                if (index == 0) {
                                    liveAndSignUtil.liveSign(itemLiveBean.getId(), "Online");
                                } else if (index == 1) {
                                    liveAndSignUtil.liveSign(itemLiveBean.getId(), "Offline");
                                }
                            }

                            @Override
                            public void onDismiss(boolean isCancel) {
                            }
                        })
                        .show(); //显示ActionSheet

            }

            @Override
            public void openLive(String roomId, String liveId, int position) {
                // The position looks up the item's title and replay. Concatenating with "" turns a
                // null room id or live id into the text "null" instead of passing null.
                LiveAndSignUtil.getStudentToken(""+roomId,""+liveId, LiveListActivity.this,liveListAdapter.getItemLiveBean(position).getTitle(),liveListAdapter.getItemLiveBean(position).getReplay());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the first launch requests the list twice. It
        // starts again from page 1.
        currentPage = 1;
        loadDatas();
    }

    /**
     * 弹出提示对话框
     *
     * @param mess 显示的内容
     */
    public void showCompleteDialog(final String mess) {

        // mContext comes from BaseActivity.
        final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);
        // AlertDialog installs its own content when first shown, so the custom layout is set on
        // the window only after show() in order to replace it.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.diaolog_delete_active);
        TextView dialog_title = (TextView) window.findViewById(R.id.dialog_title_delete);
        TextView dialog_content = (TextView) window.findViewById(R.id.dialog_content_delete);
        dialog_content.setText(mess);
        Button btn_confirm_delete = (Button) window.findViewById(R.id.btn_confirm_delete);
        // Confirm is the only way to close this dialog, since outside touches were disabled above.
        btn_confirm_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner returns its text under the "result" extra, which is
                    // Base64-decoded and then parsed as JSON.
                    Bundle bundle = data.getExtras();
                    //扫码结果为Base64编码的JSON
                    String scanResult = Utils.getFromBase64(bundle.getString("result"));
                    // A payload that is not JSON, or that lacks a "LiveId" string, throws
                    // JSONException and ends in the invalid-QR toast instead of a sign-in request.
                    try {
                        JSONObject jsonObject = new JSONObject(scanResult);
                        String liveId = jsonObject.getString("LiveId");
                        Log.e("qrCode", liveId);
                        LiveSignIn(liveId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("二维码无效，请扫描正确的签到二维码");
                    }


                }
                break;
        }
    }

    /**
     * 扫码签到
     *
     * @param liveId
     */
    public void LiveSignIn(String liveId) {

        // Posts the scanned live id with the user's sign value as the ASPXAUTH header; the "" +
        // turns a null sign into the text "null".
        Map<String, String> params = new HashMap<>();
        params.put("LiveId", liveId);

        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                .addHeads(headers)
                .setUrl("https://www.training-portal.example/api/mobile/LiveSignIn?")
                .addParams(params)
                .setRequestType(HttpInfo.POST)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {

                // The body is mapped to HttpResult. Type 401 opens the login-expired dialog, and
                // every other type shows the server message in the completion dialog, so success
                // (Type 1) and failure differ only in the text.
                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);

                if (401 == httpResult.getType()) {
                    //登陆失效
                    DialogShowUtils.showLoginOutDialog(LiveListActivity.this);
                } else if (httpResult.getType() == 1) {
                    //提交成功
                    showCompleteDialog(httpResult.getMessage());

                } else {
                    showCompleteDialog(httpResult.getMessage());
                    //提交失败
                }
            }

            // A network failure shows the failure detail to the user.
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                showToast(info.getRetDetail());
            }
        });

    }

    /**
     * Loads whatever page currentPage holds; callers that want a fresh list set it to 1 first.
     */
    public void loadDatas() {

        getLiveList();
    }

    public void getLiveList() {
        Map<String, String> heads = new HashMap<>();

        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<>();
        // Page is the 1-based currentPage, and Rows fixes the page size at 10.
        params.put("Page", "" + currentPage);
        // The page is captured so the callback can tell whether currentPage moved on while the
        // request was in flight.
        final int requestPage = currentPage;
        params.put("Rows", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder()
                        .setUrl("https://www.training-portal.example/api/mobile/LiveList")
                        .addHeads(heads)
                        .addParams(params)
                        .build()
                , new Callback() {


                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // A response for a page that is no longer current is discarded before
                        // touching the spinner or the adapter. For example, a load-more for page 3
                        // that arrives after a refresh reset currentPage to 1 is ignored.
                        if (requestPage != currentPage) {
                            return;
                        }

                        if (liveSrlt.isRefreshing()) {
                            liveSrlt.setRefreshing(false);
                        }
                        String result = info.getRetDetail();
                        Log.e("result", result);

                        JSONObject object = new JSONObject(result);
                        String type = object.optString("Type");
                        // Type is read with optString, so a missing Type yields "" and falls
                        // through to parsing Data; "401" means the login expired, and nothing more
                        // is read.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(LiveListActivity.this);
                            return;
                        }

                        // getJSONObject and getJSONArray throw JSONException if Data or DataList
                        // is missing; since the callback declares throws Exception, the error
                        // leaves the method without updating the list.
                        JSONObject data = object.getJSONObject("Data");
                        String sondata = data.getJSONArray("DataList").toString();
                        List<LiveBean> liveBeanList = JsonUitl.stringToList(sondata, LiveBean.class);

                        // Page 1 goes to AddHeaderItem and later pages to AddFooterItem; an empty
                        // later page marks the end and shows the finished toast.
                        if (currentPage == 1) {
                            liveSrlt.setRefreshing(false);
                            liveListAdapter.AddHeaderItem(liveBeanList);
                        } else {
                            liveListAdapter.AddFooterItem(liveBeanList);
                            if (liveBeanList.size() == 0) {
                                liveListAdapter.changeMoreStatus(LiveNewListAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        // The footer state is set to NO_LOAD_MORE after every successful response,
                        // whatever the page.
                        liveListAdapter.changeMoreStatus(LiveNewListAdapter.NO_LOAD_MORE);
                        // The count passed is the adapter's item count minus one, so an adapter
                        // reporting 1 item gives 0 and shows the empty image.
                        setEmptyNoData(liveRv, noDataIv, liveListAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onFailure(HttpInfo info)
                            throws IOException {
                        if (liveSrlt.isRefreshing()) {
                            liveSrlt.setRefreshing(false);
                        }
                        showToast(info.getRetDetail());
                        // A failed load-more rolls currentPage back. For example, if page 3 fails
                        // while currentPage is still 3, it returns to 2 and the next scroll asks
                        // for page 3 again; page 1 and stale failures leave it alone.
                        if (requestPage > 1 && requestPage == currentPage) {
                            currentPage = requestPage - 1;
                        }
                        setEmptyNoData(liveRv, noDataIv, liveListAdapter.getItemCount() - 1);


                    }

                });
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        // Sets the same finish action on the back button as initViews did; the later
        // setOnClickListener replaces the earlier one.
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initPullRefresh() {
        liveSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler is created on the main thread, so after a 500 ms delay the reset to
                // page 1 and the request both run there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getLiveList();
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        liveRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Last visible adapter position, updated by onScrolled and read when scrolling stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading more fires when scrolling settles with the final adapter position
                // visible, e.g. 11 items with position 10 on screen, and is skipped while the
                // refresh spinner is on.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == liveListAdapter.getItemCount()) {

                    if (!liveSrlt.isRefreshing()) {
                        // The footer switches to its loading state before the next page is
                        // requested.
                        liveListAdapter.changeMoreStatus(LiveNewListAdapter.PULLUP_LOAD_MORE);
                        currentPage = currentPage + 1;
                        getLiveList();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * A count of 0 hides the list and shows the empty image; any other value, including a negative
     * one, shows the list.
     */
    public void setEmptyNoData(RecyclerView rv, ImageView noDataIv, int count) {
        if (count == 0) {
            rv.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }


    @Override
    public void getSignSuccess(String message) {
        ToastUtil.showToast(message);
        // A successful sign shows the message and then reloads the list at the page currentPage
        // holds.
        loadDatas();
    }

    @Override
    public void getSignFail(String message) {
        // A failed sign only shows the message and leaves the list as it is.
        ToastUtil.showToast(message);
    }
}
