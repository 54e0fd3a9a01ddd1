/*
 * Builds and runs the tablet home screen: a banner carousel, an eight-entry menu grid, horizontal
 * rows of recommended courses, elective channels and live sessions, and a header with the user's
 * name, credit and rank. onActivityCreated calls initViews to wire widgets and adapters, then
 * loadDatas to start the banner, recommendation and elective requests. The live list is fetched
 * only for a logged-in user, from updateTopUserInfo, pull-to-refresh, a successful sign-up or the
 * host activity's login callback. Each request posts asynchronously with the user's sign in an
 * ASPXAUTH header and fills its adapter in the callback. Login-only destinations show the shared
 * LoginDialog when nobody is logged in, and EventBus events grey the view or refresh the header.
 */
package com.sytanix.hainan.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import book.bean.Recommend;
import book.ui.ReadActivity;

import com.bumptech.glide.Glide;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.LiveAndSignCallBack;
import com.sytanix.hainan.LiveAndSignUtil;
import com.sytanix.hainan.PadMainActivity;
import com.sytanix.hainan.R;
import com.sytanix.hainan.SignClickListener;
import com.sytanix.hainan.activity.BookListActivity;
import com.sytanix.hainan.activity.InfoDetailActivity;
import com.sytanix.hainan.activity.IntelligenceActivity;
import com.sytanix.hainan.activity.KnowledgeCompleteActivity;
import com.sytanix.hainan.activity.LiveListActivity;
import com.sytanix.hainan.activity.MessageActivity;
import com.sytanix.hainan.activity.MyExamActivity;
import com.sytanix.hainan.activity.PadInformationActivity;
import com.sytanix.hainan.activity.PadMyCourseActivity;
import com.sytanix.hainan.activity.PadPxActivity;
import com.sytanix.hainan.activity.PadRankingActivity;
import com.sytanix.hainan.activity.PadTypeCourseActivity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.activity.SpecialActivity;
import com.sytanix.hainan.activity.WebActivity;
import com.sytanix.hainan.adapter.CourseBoutiqueAdapter;
import com.sytanix.hainan.adapter.CourseEleChannelAdapter;
import com.sytanix.hainan.adapter.HomeLiveAdapter;
import com.sytanix.hainan.adapter.PadHomeItemAdapter;
import com.sytanix.hainan.adapter.RollPagerAdapter;
import com.sytanix.hainan.bean.BookInfo;
import com.sytanix.hainan.bean.CourseCategory;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.HomeFlg;
import com.sytanix.hainan.bean.LiveBean;
import com.sytanix.hainan.bean.UpdateGrayBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserInfoBean;
import com.sytanix.hainan.bean.link;
import com.sytanix.hainan.event.SelectChannelInfo;
import com.sytanix.hainan.event.UserLoginEvent;
import com.sytanix.hainan.present.UserInfoPresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.GrayManager;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.view.BannerPagerTransformer;
import com.sytanix.hainan.widget.ActionSheet;
import com.sytanix.hainan.widget.LoginDialog;
import com.sytanix.hainan.widget.RecyclerItemDecoration;
import com.sytanix.hainan.widget.RoundRectImageView;
import com.sytanix.hainan.widget.SpaceItemDecoration;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pad首页
 */
public class PadHomeFragment extends Fragment implements PadHomeItemAdapter.HomeItemClickListener,
        OnBannerListener, ChnnelCallBack.UserInfoInterface, LiveAndSignCallBack {

    /**
     * 图片轮播
     */
    private Banner mRollViewPager;
    private RollPagerAdapter rollPagerAdapter; // 图片轮播adapter
    /**
     * Container around the banner; its touch listener hands every event to mRollViewPager, so a
     * swipe anywhere inside the frame moves the carousel.
     */
    private FrameLayout frame;

    /**
     * Banner entries from the last successful getRoll reply; OnBannerClick indexes into it by
     * banner position, so it must stay the same list that was passed to setImages.
     */
    private List<link> linkList;

    /**
     * 菜单
     */
    private RecyclerView homeMenuRv;
    /**
     * Built in initViews with eight fixed menu entries; this fragment is its click listener, so
     * setHomeItemClick receives positions 0 to 7 in the order the entries were added.
     */
    private PadHomeItemAdapter homeItemAdapter;

    /**
     * 精品微课,选修课程,直播课程的RecyclerView
     */
    private RecyclerView boutiqueCourseRv;
    private RecyclerView electiveCourseRv;
    private RecyclerView liveCourseRv;

    /**
     * Recyclerview adapter
     */
    private CourseBoutiqueAdapter courseBoutiqueAdapter;
    private CourseEleChannelAdapter courseEleChannelAdapter;

    /**
     * 用户名、邮件、更多的控件
     */
    private ImageButton homeMailPad;
    /**
     * Pull-to-refresh wrapper; onRefresh reloads the sections, and the recommendation, elective
     * and live callbacks switch the spinner off.
     */
    SwipeRefreshLayout homeSrt;
    private TextView homeNameTv, tvHomeRank, tvHomeCredit, liveMoreTv;

    /**
     * Holds the credit and rank texts; shown when a user is logged in and set to GONE for a guest.
     */
    private LinearLayout llHomeCreditRank;
    private HomeLiveAdapter homeLiveAdapter;
    /**
     * 登录弹出框
     */
    private LoginDialog loginDialog;

    private View view;
    /**
     * Guards the three addItemDecoration calls in initViews so that running it again on the cached
     * view does not stack a second set of spacing on each list; set to true after the first pass.
     */
    private boolean itemDecorationsAdded = false;

    /**
     * Static, so one value is shared by every instance; this class only reads it. When it is true
     * for a logged-in user, updateTopUserInfo asks the server for fresh user info instead of
     * reading the values held by User.
     */
    public static boolean isLoginSuccess = false;
    /**
     * Created lazily in updateTopUserInfo; its result comes back through responseUserInfo because
     * this fragment is passed as the callback.
     */
    private UserInfoPresenter userInfoPresenter;
    /**
     * Elective channels from the server with two locally built entries added, one at the front and
     * one at the end; handed to courseEleChannelAdapter.
     */
    List<CourseCategory> courseCategoryList;
    /**
     * Performs live sign-up; it reports back through getSignSuccess and getSignFail because this
     * fragment is its callback.
     */
    LiveAndSignUtil liveAndSignUtil;
    /**
     * Live item whose sign button was tapped last; the ActionSheet listener reads it when the user
     * picks a sign-up mode.
     */
    LiveBean selectLiveBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in a field and returned on later calls, so the same widget
        // tree is reused; this is why initViews guards its item decorations.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home_pad, container, false);
        }
        return view;
    }

    /**
     * Runs on the main thread because it changes the view's colour saturation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGray(UpdateGrayBean grayBean) {
        // Any value other than "0", including null, desaturates the whole view to greyscale; only
        // "0" restores full colour.
        if (!"0".equals(grayBean.getIsGray())) {
            GrayManager.getInstance().saturationView(view, 0f);
        } else {
            GrayManager.getInstance().saturationView(view, 1f);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check is needed because onActivityCreated has already registered, and EventBus
        // rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onStart, so no events reach this fragment while it has no
        // view.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before loadDatas, because the request callbacks write into the
        // adapters and the refresh layout that initViews creates.
        EventBus.getDefault().register(this);
        initViews();
        loadDatas();
    }

    public void initViews() {
        // getView is non-null here because onCreateView has already returned the cached view.
        homeMailPad = (ImageButton) getView().findViewById(R.id.home_mail_pad);
        homeSrt = (SwipeRefreshLayout) getView().findViewById(R.id.homeSrt);
        liveMoreTv = (TextView) getView().findViewById(R.id.liveMoreTv);
        homeNameTv = (TextView) getView().findViewById(R.id.homeNameTv);
        tvHomeCredit = (TextView) getView().findViewById(R.id.homeCreditTv);
        tvHomeRank = (TextView) getView().findViewById(R.id.homeRankTv);
        llHomeCreditRank = (LinearLayout) getView().findViewById(R.id.homeCreditRankLl);

        homeMenuRv = (RecyclerView) getView().findViewById(R.id.homeMenuRv);

        boutiqueCourseRv = (RecyclerView) getView().findViewById(R.id.boutiqueCourseRv);
        electiveCourseRv = (RecyclerView) getView().findViewById(R.id.electiveCourseRv);
        liveCourseRv = (RecyclerView) getView().findViewById(R.id.liveCourseRv);

        // The live row scrolls horizontally, and its sign and play taps are handled in the
        // listener below.
        homeLiveAdapter = new HomeLiveAdapter(getActivity());
        LinearLayoutManager liveManager = new LinearLayoutManager(getActivity());
        liveManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        liveCourseRv.setLayoutManager(liveManager);
        // Passing this fragment makes sign-up results come back to getSignSuccess or getSignFail.
        liveAndSignUtil = new LiveAndSignUtil(getContext(), PadHomeFragment.this);
        liveCourseRv.setAdapter(homeLiveAdapter);
        homeLiveAdapter.setOnSignClick(new SignClickListener() {
            @Override
            public void onSignClick(View view, final LiveBean liveBean) {
                // The item is stored in a field so the ActionSheet listener, created inside this
                // call, reads the same live session.
                selectLiveBean = liveBean;
                ActionSheet.createBuilder(getActivity())
                        .setActionItemTitles("线上直播", "面授听课")
                        .setCancelableOnTouchOutside(true).setCancelButtonTitle("取消")
                        .setListener(new ActionSheet.ActionSheetListener() {
                            @Override
                            public void onActionButtonClick(ActionSheet actionSheet, int button) {
                                // Button 0 is the first title, the online live option, and button
                                // 1 is in-person attendance; cancelling or tapping outside reaches
                                // neither branch, so nothing is signed.
                                if (button == 0) {
                                    liveAndSignUtil.liveSign(selectLiveBean.getId(), "Online");
                                } else if (button == 1) {
                                    liveAndSignUtil.liveSign(selectLiveBean.getId(), "Offline");
                                }
                            }

                            @Override
                            public void onDismiss(boolean b) {

                            }
                        }).show();
            }

            @Override
            public void openLive(String roomId, String liveId, final int position) {
                // Title and replay come from the adapter item at position, so position must still
                // be valid when this runs.
                LiveAndSignUtil.getStudentToken(roomId + "", liveId + "", getActivity(), homeLiveAdapter.getItemLiveBean(position).getTitle(), homeLiveAdapter.getItemLiveBean(position).getReplay());
            }
        });

        frame = (FrameLayout) (this.getView().findViewById(R.id.frame));
        // Eight columns in landscape put all eight menu entries on one row; four in portrait give
        // two rows. onConfigurationChanged repeats this choice on rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager headerManager = new GridLayoutManager(getActivity(), 8);
            homeMenuRv.setLayoutManager(headerManager);
        } else {
            GridLayoutManager headerManager = new GridLayoutManager(getActivity(), 4);
            homeMenuRv.setLayoutManager(headerManager);
        }
        homeMenuRv.setAdapter(homeItemAdapter);
        if (!itemDecorationsAdded)
            homeMenuRv.addItemDecoration(new SpaceItemDecoration(15));

        // The order of these entries is the contract with setHomeItemClick: position 0 is my
        // courses and 7 is intelligent guidance, so inserting or reordering an entry needs the
        // switch changed to match.
        List<HomeFlg> homeFlg = new ArrayList<>();
        homeFlg.add(new HomeFlg(R.mipmap.pad_home_my_course, "我的课程"));
        homeFlg.add(new HomeFlg(R.mipmap.pad_home_information, "新闻资讯"));
        homeFlg.add(new HomeFlg(R.mipmap.pad_home_rank, "排行榜"));

        homeFlg.add(new HomeFlg(R.mipmap.pad_training_course, "培训班"));
        homeFlg.add(new HomeFlg(R.mipmap.pad_characteristic_course, "特色课程"));
        homeFlg.add(new HomeFlg(R.mipmap.pad_boutique_course, "精品微课"));

        homeFlg.add(new HomeFlg(R.mipmap.pad_learn_special, "学习专题"));
        homeFlg.add(new HomeFlg(R.mipmap.pad_intelligence_learn, "智能导学"));

        homeItemAdapter = new PadHomeItemAdapter(getActivity(), homeFlg);
        homeMenuRv.setAdapter(homeItemAdapter);
        homeItemAdapter.setHomeItemClickListener(this);

        // 登录成功后刷新直播列表
        ((PadMainActivity) getActivity()).setLoginSuccessListener(new PadMainActivity.SuccessLogonListener() {
            @Override
            public void loginSuccessCallBack() {
                getLiveList();
            }
        });

        // 精品微课、选修课程列表
        courseBoutiqueAdapter = new CourseBoutiqueAdapter(getActivity());
        // Recommended courses scroll horizontally and are filled by getRecommand.
        LinearLayoutManager boutiqueManager = new LinearLayoutManager(getActivity());
        boutiqueManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        boutiqueCourseRv.setLayoutManager(boutiqueManager);
        boutiqueCourseRv.setAdapter(courseBoutiqueAdapter);
        if (!itemDecorationsAdded)
            boutiqueCourseRv.addItemDecoration(new RecyclerItemDecoration(0, 20, 5));

        // Elective channels scroll horizontally and are filled by getElectiveCourse; taps go to
        // the listener set below.
        courseEleChannelAdapter = new CourseEleChannelAdapter(getActivity());
        LinearLayoutManager electiveManager = new LinearLayoutManager(getActivity());
        electiveManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        electiveCourseRv.setLayoutManager(electiveManager);
        electiveCourseRv.setAdapter(courseEleChannelAdapter);
        if (!itemDecorationsAdded)
            electiveCourseRv.addItemDecoration(new RecyclerItemDecoration(0, 20, 6));
        // Set only after all three lists have their decorations, so a later call skips every one
        // of them.
        itemDecorationsAdded = true;

        // 登录弹出框
        loginDialog = new LoginDialog(getActivity());
        // Channel taps need a logged-in user; a guest gets the login dialog instead.
        courseEleChannelAdapter.setOnCourseChannelClickListener(new CourseEleChannelAdapter.OnCourseChannelListener() {
            @Override
            public void onClickCourseChannel(CourseCategory courseCategory) {
                // 点击选择课程频道
                if (User.getInstance().isLogin()) {
                    // Id 152 is the local entry that getElectiveCourse puts at the front. It
                    // returns to PadMainActivity instead of a course list: CLEAR_TOP with
                    // SINGLE_TOP reuses an existing main activity on top, which then receives the
                    // extras in onNewIntent, and SelectChannelInfo says which channel to select.
                    if (courseCategory.getId() == 152) {
                        Intent intent = new Intent(getActivity(), PadMainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("LOGIN_OUT_TAG", "SELECT_COURSE_CHANNEL");
                        SelectChannelInfo selectChannelInfo = new SelectChannelInfo();
                        selectChannelInfo.setFirstChannelName("必修专题");
                        selectChannelInfo.setSecondId(152);
                        intent.putExtra("SELECT_CHANNEL_INFO", selectChannelInfo);
                        startActivity(intent);
                    } else {
                        // Other channels open PadTypeCourseActivity, with the numeric id and
                        // parent id passed as text.
                        goToActivity(courseCategory.getId() + "", courseCategory.getName(), courseCategory.getParentId() + "");
                    }
                } else {
                    loginDialog.show();
                }
            }
        });


        // 点击我的邮件
        homeMailPad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message list is login-only, like most menu destinations.
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                } else {
                    loginDialog.show();
                }
            }
        });

        // Each section reloads on its own. getRoll never touches homeSrt, and the live list is
        // requested only when logged in, so for a guest the spinner stops on the recommendation or
        // elective reply.
        homeSrt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRoll();
                getRecommand();
                getElectiveCourse();
                if (User.getInstance().isLogin()) {
                    getLiveList();
                }
            }
        });

        // Looked up on the cached view field rather than getView; both point to the same tree once
        // onCreateView has returned.
        mRollViewPager = (Banner) view.findViewById(R.id.roll_view_pager);
        // Pages advance every 3000 ms, and three pages on each side of the current one are kept
        // alive.
        mRollViewPager.setDelayTime(3000);
        mRollViewPager.setOffscreenPageLimit(3);
        mRollViewPager.setImageLoader(new GlideImageLoader());

        frame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the banner's result makes the frame report an event as consumed
                // exactly when the banner consumes it.
                return mRollViewPager.dispatchTouchEvent(event);
            }
        });

        // 轮播图点击
        mRollViewPager.setOnBannerListener(this);

        // The full live list opens without a login check, unlike the menu entries.
        liveMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LiveListActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int mOrientation = getResources().getConfiguration().orientation;
        Log.e("orientation", mOrientation + "");
        // An orientation that is neither landscape nor portrait matches neither branch and keeps
        // the current grid.
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager headerManager = new GridLayoutManager(getActivity(), 8);
            homeMenuRv.setLayoutManager(headerManager);
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            GridLayoutManager headerManager = new GridLayoutManager(getActivity(), 4);
            homeMenuRv.setLayoutManager(headerManager);
        }
        // Autoplay stops while the width is changed and starts again afterwards. The width is 40%
        // of the screen width, the same rule as getRoll: on a 2048 px wide screen 0.4 × 2048 =
        // 819.2, which the int cast truncates to 819 px.
        mRollViewPager.stopAutoPlay();
        FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) mRollViewPager.getLayoutParams();
        ll.width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.4);
        mRollViewPager.setLayoutParams(ll);
        mRollViewPager.startAutoPlay();
    }

    /**
     * No thread mode is given, so this runs on the thread that posts the event, and
     * updateTopUserInfo changes views; the event must be posted on the main thread.
     */
    @Subscribe
    public void onEvent(UserLoginEvent event) {
        updateTopUserInfo();
    }

    public void loadDatas() {
        // The live list is not loaded here; for a logged-in user it follows from updateTopUserInfo
        // in onResume.
        getRoll();
        getRecommand();
        getElectiveCourse();
        loginDialog = new LoginDialog(getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again after hide does not get onResume, so the header is refreshed here
        // when it becomes visible.
        if (!hidden) {
            updateTopUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a login or logout done elsewhere shows up in the
        // header and the live row.
        updateTopUserInfo();
    }


    /**
     * 代码中操作不同大小字体模块
     */
    private SpannableString bigNumber(String number) {

        // The prefix "获取学分：" is five characters, so the span starts at index 5 and covers the
        // number exactly. For "12" the text is 获取学分：12/分, and characters 5 and 6 are drawn at 1.5
        // times size. number must not be null: the concatenation would write "null", but
        // number.length() throws.
        SpannableString spanString = new SpannableString("获取学分：" + number + "/分");
        // 改变number的字体大小
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        spanString.setSpan(sizeSpan, 5, 5 + number.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    private void updateTopUserInfo() {

        // Logged in: either fetch fresh user info or show the values held by User; both paths also
        // reload the live list.
        if (User.getInstance().isLogin()) {// 已登录
            if (isLoginSuccess) {
                Log.e("sx", "调式==" + isLoginSuccess);
                if (userInfoPresenter == null)
                    userInfoPresenter = new UserInfoPresenter(PadHomeFragment.this, getActivity());
                // Asynchronous; the header texts are filled later in responseUserInfo.
                userInfoPresenter.GetUserInfo();
                getLiveList();
            } else {
                Log.e("sx", "调式==" + isLoginSuccess);
                homeNameTv.setText(User.getInstance().getUserName() + "，欢迎登录");


                llHomeCreditRank.setVisibility(View.VISIBLE);
                // The guest branch sets a click listener on homeNameTv, which also makes it
                // clickable; turning that off here stops the old listener from opening the login
                // dialog once a user is logged in.
                homeNameTv.setClickable(false);
                tvHomeCredit.setText(User.getInstance().getTotalCredit() + "分");
                tvHomeRank.setText("NO." + User.getInstance().getScoreRank());
                getLiveList();
            }

        } else {
            // Guest header: the credit and rank block is hidden, and tapping the name opens the
            // login dialog.
            homeNameTv.setText("未登录|立即登录");
            llHomeCreditRank.setVisibility(View.GONE);

            // Each call replaces the previous listener rather than adding another.
            homeNameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginDialog.show();
                }
            });
        }
    }

    /**
     * 获取首页推荐
     */
    public void getRecommand() {
        // Asks channel 394 for its first five courses, newest first; menu entry 5 opens the same
        // channel id in full.
        Map<String, String> params = new HashMap<>();
        params.put("ChannelId", "394");
        params.put("Page", "1");
        params.put("Rows", "5");
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");

        Map<String, String> headers = new HashMap<>();
        // Appending "" sends the text "null" when no sign is stored, for example before a login.
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this)
                .doPostAsync(
                        HttpInfo.Builder().setUrl("https://www.learning.example/api/mobile/GetCourseInfoList?").addHeads(headers).addParams(params)
                                .build()
                        , new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                // Each loader but getRoll stops the refresh spinner when it
                                // answers, whether it succeeds or fails.
                                if (homeSrt.isRefreshing()) {
                                    homeSrt.setRefreshing(false);
                                }
                                LogUtils.e("getRecommand", info.getRetDetail());
                                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                // A Type of "401" in the reply shows the logout dialog and leaves
                                // the row unchanged.
                                if ("401".equals(jsonObject.optString("Type"))) {
                                    DialogShowUtils.showLoginOutDialog(getActivity());
                                    return;
                                }
                                // A reply without Data or List throws JSONException out of
                                // onSuccess before setDatas, so the row keeps its earlier items.
                                JSONObject dataObject = jsonObject.getJSONObject("Data");
                                List<CourseInfo> list = JsonUitl.stringToList(dataObject.getJSONArray("List").toString(), CourseInfo.class);
                                // A null list also leaves the earlier items in place.
                                if (list != null)
                                    courseBoutiqueAdapter.setDatas(list);
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                homeSrt.setRefreshing(false);
                                // The failure detail from the HTTP layer is shown to the user as a
                                // toast.
                                Toast.makeText(getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();
                            }
                        });
    }

    /**
     * 获取首页选修课
     */
    public void getElectiveCourse() {
        Map<String, String> params = new HashMap<>();
        // Asks for the first six child channels of parent 51, newest first; ParentCode is sent
        // empty.
        params.put("ParentId", "51");
        params.put("ParentCode", "");
        params.put("Page", "1");
        params.put("Rows", "6");
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");

        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this)
                .doPostAsync(
                        HttpInfo.Builder().setUrl("https://www.learning.example/api/mobile/GetChannelInfoList?").addHeads(headers).addParams(params)
                                .build()
                        , new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                if (homeSrt.isRefreshing()) {
                                    homeSrt.setRefreshing(false);
                                }
                                LogUtils.e("getElectiveCourse", info.getRetDetail());
                                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                if ("401".equals(jsonObject.optString("Type"))) {
                                    DialogShowUtils.showLoginOutDialog(getActivity());
                                    return;
                                }
                                JSONObject dataObject = jsonObject.getJSONObject("Data");
                                JSONArray jsonArray = dataObject.getJSONArray("CourseCategoryResult");
                                // The server's channels are wrapped with two local entries: id 152
                                // goes first and id 187 last. For a reply of three channels the
                                // adapter gets five, with the 152 entry at index 0 and the 187
                                // entry at index 4.
                                courseCategoryList = JsonUitl.stringToList(jsonArray.toString(), CourseCategory.class);
                                CourseCategory courseCategory = new CourseCategory();
                                courseCategory.setId(152);
                                courseCategory.setName("二十大专题");
                                courseCategory.setCode("二十大专题");
                                courseCategory.setMobileImg("https://www.learning.example/images/ershida.png");
                                // The front entry keeps parent 51, the same as the request, while
                                // the last entry uses its own id 187 as parent, so goToActivity
                                // receives 187 for both.
                                courseCategory.setParentId(51);
                                courseCategoryList.add(0, courseCategory);
                                CourseCategory anliCourseCategory = new CourseCategory();
                                anliCourseCategory.setId(187);
                                anliCourseCategory.setName("案例教学");
                                anliCourseCategory.setCode("案例教学");
                                anliCourseCategory.setMobileImg("https://www.learning.example/images/anlijx.png");
                                anliCourseCategory.setParentId(187);
                                courseCategoryList.add(anliCourseCategory);
                                courseEleChannelAdapter.setDatas(courseCategoryList);
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                homeSrt.setRefreshing(false);
                                LogUtils.e("getElectiveCourse", info.getRetDetail());
                                Toast.makeText(getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();
                            }
                        });
    }


    /**
     * Positions follow the order of the homeFlg list built in initViews; an unknown position does
     * nothing.
     */
    @Override
    public void setHomeItemClick(int position) {
        switch (position) {
            case 0:// 我的课程
                if (User.getInstance().isLogin()) {
                    Intent courseIntent = new Intent(getActivity(), PadMyCourseActivity.class);
                    startActivity(courseIntent);
                } else {
                    loginDialog.show();
                }
                break;
            case 1:// 新闻资讯

                if (User.getInstance().isLogin()) {
                    Intent infoIntent = new Intent(getActivity(), PadInformationActivity.class);
                    startActivity(infoIntent);
                } else {
                    loginDialog.show();
                }
                break;
            case 2:// 排行榜
                if (User.getInstance().isLogin()) {
                    Intent rankIntent = new Intent(getActivity(), PadRankingActivity.class);
                    startActivity(rankIntent);
                } else {
                    loginDialog.show();
                }
                break;
            case 3:// 培训班
                if (User.getInstance().isLogin()) {
                    Intent trainIntent = new Intent(getActivity(), PadPxActivity.class);
                    startActivity(trainIntent);
                } else {
                    loginDialog.show();
                }
                break;
            case 4:// 特色课程
                // Cases 4 and 5 skip the login check here because goToActivity shows the dialog
                // itself; the channel id is also sent as the parent id.
                goToActivity("213", "特色课程", "213");
                break;
            case 5:// 精品微课
                goToActivity("394", "精品微课", "394");
                break;
            case 6:// 学习专题
                if (User.getInstance().isLogin()) {
                    Intent specialIntent = new Intent(getActivity(), SpecialActivity.class);
                    startActivity(specialIntent);
                } else {
                    loginDialog.show();
                }
                break;
            case 7:// 智能导学
                if (User.getInstance().isLogin()) {
                    Intent learnIntent = new Intent(getActivity(), IntelligenceActivity.class);
                    startActivity(learnIntent);
                } else {
                    loginDialog.show();
                }
                break;
            // Positions outside 0 to 7 are ignored.
            default:
                break;
        }
    }

    /**
     * 跳转到PAD类型课程
     */
    public void goToActivity(String channelId, String title, String ParentId) {
        // Without a login nothing starts, and only the dialog appears.
        if (User.getInstance().isLogin()) {
            Intent intent = new Intent(getActivity(), PadTypeCourseActivity.class);
            intent.putExtra("ChannelID", channelId);
            intent.putExtra("ParentId", ParentId);
            intent.putExtra("Title", title);
            // Channel and topic type are sent empty, and IS_SHOW_MENU true asks for the
            // course-type menu, unlike the banner's CourseList path, which sends false.
            intent.putExtra("ChannelType", "");
            intent.putExtra("TopicType", "");
            intent.putExtra("IS_SHOW_MENU", true);  // 是否显示课程类型菜单
            startActivity(intent);
        } else {
            loginDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示轮播图
     */
    public void getRoll() {
        // Fetches up to ten banner links. This callback never touches homeSrt, so the refresh
        // spinner is left to the other loaders.
        Map<String, String> params = new HashMap<>();
        params.put("Page", "1");
        params.put("Rows", "10");

        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this)
                .doPostAsync(
                        HttpInfo.Builder().setUrl("https://www.learning.example/api/mobile/getlink?").addHeads(headers).addParams(params)
                                .build()
                        , new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                // As in the other loaders, a "401" Type shows the logout dialog
                                // and skips the banner update.
                                LogUtils.e("getRoll", info.getRetDetail());
                                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                if ("401".equals(jsonObject.optString("Type"))) {
                                    DialogShowUtils.showLoginOutDialog(getActivity());
                                    return;
                                }
                                JSONArray data = jsonObject.getJSONArray("Data");
                                // The field is replaced before the null check, so OnBannerClick
                                // reads whatever this reply produced.
                                linkList = JsonUitl.stringToList(data.toString(), link.class);

                                // 设置轮播图的大小
                                FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) mRollViewPager.getLayoutParams();
                                // Same 40% of screen width as onConfigurationChanged, applied
                                // before images are set so the first pages lay out at that size.
                                ll.width = (int) (PadHomeFragment.this.getResources().getDisplayMetrics().widthPixels * 0.4);
                                mRollViewPager.setLayoutParams(ll);

                                if (linkList != null) {
                                    // 设置轮播动画
                                    mRollViewPager.setPageTransformer(true, new BannerPagerTransformer(linkList.size()));
                                    mRollViewPager.setImages(linkList);
                                    // 在这里开始轮播
                                    mRollViewPager.start();

                                }

                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // A failed banner request is only logged; the carousel keeps its
                                // earlier images.
                                LogUtils.e("getRoll", info.getRetDetail());
                            }
                        });
    }

    @Override
    public void OnBannerClick(int position) {
        // position indexes linkList directly, so the banner must report zero-based positions over
        // the same list given to setImages.
        link linkItem = linkList.get(position);
        // A link with no url does nothing, so in every case below getUrl is non-empty.
        if (TextUtils.isEmpty(linkItem.getUrl())) return;
        // getType must not be null, since a switch on a null String throws NullPointerException.
        // Common, Topic, TopicList, Exam and any unlisted type do nothing.
        switch (linkItem.getType()) {
            case "Article": {
                Intent intent = new Intent(getActivity(), InfoDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "文章详情");
                bundle.putString("url", linkItem.getUrl());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            }
            // For an article list the url field carries the channel id and the name becomes the
            // page title.
            case "ArticleList":
                Intent intent = new Intent(getActivity(), PadInformationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("info_title", linkItem.getName());
                bundle.putString("mCurrentChannelID", linkItem.getUrl());
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
                break;
            case "Common":
                break;
            // For a course the url field is the course id handed to the player.
            case "Course":
                Intent intent1 = new Intent(getActivity(), PlayVideoActivity.class);
                intent1.putExtra("CourseId", linkItem.getUrl());
                getActivity().startActivity(intent1);
                break;
            // Course lists need a login and open without the course-type menu.
            case "CourseList":
                if (User.getInstance().isLogin()) {
                    Intent intent3 = new Intent(getActivity(), PadTypeCourseActivity.class);
                    intent3.putExtra("ChannelID", linkItem.getUrl());
                    intent3.putExtra("Title", linkItem.getName());
                    intent3.putExtra("IS_SHOW_MENU", false);
                    startActivity(intent3);
                } else {
                    loginDialog.show();
                }

                break;
            case "Topic":
                break;
            case "TopicList":
                break;
            case "Book": {
                // The link's url is the book id and its name the title; the author comes from a
                // fresh BookInfo.
                BookInfo item = new BookInfo();
                Recommend.RecommendBooks recommendBooks = new Recommend.RecommendBooks();
                recommendBooks._id = linkItem.getUrl();
                recommendBooks.author = item.getAutoName();
                recommendBooks.title = linkItem.getName();
                ReadActivity.startActivity(getActivity(), recommendBooks, recommendBooks.isFromSD);
                break;
            }
            case "BookList": {
                Intent intent4 = new Intent(getActivity(), BookListActivity.class);
                getActivity().startActivity(intent4);
                break;
            }
            case "Exam":
                break;
            case "ExamList":
                // The url picks the screen: exactly "Knowledge" opens the knowledge view, and any
                // other value opens the exam list.
                if (linkItem.getUrl().equals("Knowledge")) {
                    Intent intent5 = new Intent(getActivity(), KnowledgeCompleteActivity.class);
                    getActivity().startActivity(intent5);
                } else {
                    Intent intent5 = new Intent(getActivity(), MyExamActivity.class);
                    getActivity().startActivity(intent5);
                }
                break;
            case "SkipLinks":
                // Skip links go through the server first, and the page to open comes from its
                // reply.
                ssoLoginRequest(linkItem.getUrl());
                break;
        }

    }

    /**
     * Posts to the link's own url with the sign header and no parameters. A reply whose Type is
     * "1" carries the page address in Message, which opens in WebActivity; any other Type shows
     * Message as a toast. A network failure is only logged.
     */
    public void ssoLoginRequest(String url) {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");
        Log.e("ssoLoginRequest", url);
        OkHttpUtil.Builder().build(this)
                .doPostAsync(
                        HttpInfo.Builder().setUrl(url).addHeads(headers)
                                .build()
                        , new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                Log.e("ssoLoginRequest", info.getRetDetail());
                                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                String type = jsonObject.optString("Type");
                                String message = jsonObject.optString("Message");
                                if ("1".equals(type)) {
                                    Intent intent = new Intent(getActivity(), WebActivity.class);
                                    intent.putExtra("URL", message);
                                    intent.putExtra("Title", "中国干部网络学院");
                                    PadHomeFragment.this.startActivity(intent);
                                } else {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                Log.e("ssoLoginRequest", "失败");
                            }
                        });
    }

    /**
     * 为轮播图提供图片加载功能的ImageLoader类
     */
    public class GlideImageLoader extends ImageLoader {
        /**
         * Banner items may be link objects, whose icon is loaded, or plain strings loaded as
         * given; any other type leaves the image view untouched.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            if (path instanceof link) {
                Glide.with(context).load(((link) path).getIcon()).asBitmap().into(imageView);
            } else if (path instanceof String) {
                Glide.with(context).load(path).asBitmap().into(imageView);
            }
        }

        @Override
        public ImageView createImageView(Context context) {
            // Every banner page uses a rounded-corner image view.
            return new RoundRectImageView(context);
        }
    }

    /**
     * Fills the header from the server's reply to userInfoPresenter, as the cached branch of
     * updateTopUserInfo does from User, and also turns off the name's clickability.
     */
    @Override
    public void responseUserInfo(UserInfoBean bean) {
        homeNameTv.setText(bean.getUsername() + "，欢迎登录");
        llHomeCreditRank.setVisibility(View.VISIBLE);
        homeNameTv.setClickable(false);
        tvHomeCredit.setText(bean.getTotalCredit() + "分");
        tvHomeRank.setText("NO." + bean.getScoreRank());
    }

    /**
     * A successful sign-up reloads the live row so the item shows its new state.
     */
    @Override
    public void getSignSuccess(String msg) {
        ToastUtil.showToast(msg);
        getLiveList();
    }

    @Override
    public void getSignFail(String msg) {
        ToastUtil.showToast(msg);
    }


    /**
     * Asks for page 1 with one row, so the home row shows only the first live session the server
     * returns. Unlike the other loaders there is no "401" check here.
     */
    public void getLiveList() {
        Map<String, String> params = new HashMap<>();
        params.put("Page", "1");
        params.put("Rows", "1");

        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this)
                .doPostAsync(
                        HttpInfo.Builder().setUrl("https://www.learning.example/api/mobile/LiveList").addHeads(headers).addParams(params)
                                .build()
                        , new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                if (homeSrt.isRefreshing()) {
                                    homeSrt.setRefreshing(false);
                                }
                                // The adapter is cleared before parsing, so a reply without Data
                                // or DataList throws JSONException and leaves the row empty rather
                                // than showing old items.
                                homeLiveAdapter.clearItems();
                                Log.e("getLiveList", info.getRetDetail());
                                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                JSONObject data = jsonObject.getJSONObject("Data");
                                JSONArray dataList = data.getJSONArray("DataList");
                                List<LiveBean> list = JsonUitl.stringToList(dataList.toString(), LiveBean.class);
                                homeLiveAdapter.AddHeaderItem(list);
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // A failure stops the spinner and is logged, and the live row
                                // keeps its items.
                                homeSrt.setRefreshing(false);
                                Log.e("getLiveList", info.getRetDetail());
                            }
                        });
    }
}
