/*
 * Builds and drives the home screen: a banner carousel, a four-entry menu grid, a one-line notice,
 * a list of the newest courses, a grid of elective channels and a horizontal live list. initViews
 * binds views and adapters, then loadDatas fires asynchronous POST requests whose callbacks fill
 * those adapters and may stop the pull-to-refresh spinner. The header switches between the user's
 * name, credit and rank and a login prompt, and is redrawn on resume, on becoming visible again
 * and on a login event. Most taps check whether the user is logged in and open LoginActivity if
 * not. EventBus delivers gray-mode changes and login events to this fragment while it is
 * registered.
 */
package com.sytanix.hainan.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.sytanix.hainan.MainActivity;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.BookListActivity;
import com.sytanix.hainan.activity.InfoDetailActivity;
import com.sytanix.hainan.activity.InformationActivity;
import com.sytanix.hainan.activity.IntelligenceActivity;
import com.sytanix.hainan.activity.KnowledgeCompleteActivity;
import com.sytanix.hainan.activity.LiveListActivity;
import com.sytanix.hainan.activity.LoginActivity;
import com.sytanix.hainan.activity.MessageActivity;
import com.sytanix.hainan.activity.MyExamActivity;
import com.sytanix.hainan.activity.NewNoticeActivity;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.activity.PxActivity;
import com.sytanix.hainan.activity.RankingActivity;
import com.sytanix.hainan.activity.SearchActivity;
import com.sytanix.hainan.activity.SelectTagActivity;
import com.sytanix.hainan.activity.SpecialActivity;
import com.sytanix.hainan.activity.TypeCourseActivity;
import com.sytanix.hainan.activity.WebActivity;
import com.sytanix.hainan.adapter.BoutiqueRecyclerAdapter;
import com.sytanix.hainan.adapter.CourseListAdapter;
import com.sytanix.hainan.adapter.ElectiveRecyclerAdapter;
import com.sytanix.hainan.adapter.HomeNewLiveAdapter;
import com.sytanix.hainan.adapter.PadHomeItemAdapter;
import com.sytanix.hainan.adapter.RollPagerAdapter;
import com.sytanix.hainan.bean.BookInfo;
import com.sytanix.hainan.bean.CourseCategory;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.HomeFlg;
import com.sytanix.hainan.bean.LiveBean;
import com.sytanix.hainan.bean.Notice;
import com.sytanix.hainan.bean.UpdateGrayBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserInfoBean;
import com.sytanix.hainan.bean.UserTag;
import com.sytanix.hainan.bean.link;
import com.sytanix.hainan.event.SelectChannelInfo;
import com.sytanix.hainan.event.UserLoginEvent;
import com.sytanix.hainan.present.UserInfoPresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.GrayManager;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;
import com.sytanix.hainan.view.AutoRecyclerView;
import com.sytanix.hainan.view.BannerIndicator;
import com.sytanix.hainan.widget.MySwipeRefreshLayout;
import com.sytanix.hainan.widget.NoScrollLiistView;
import com.sytanix.hainan.widget.RoundRectImageView;
import com.sytanix.hainan.widget.SpaceItemDecoration;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements PadHomeItemAdapter.HomeItemClickListener, OnBannerListener, ChnnelCallBack.UserInfoInterface, LiveAndSignCallBack {
    /**
     * Pull-to-refresh container; the success and failure callbacks of getRecommand, getLiveList
     * and getElectiveCourse switch its spinner off.
     */
    MySwipeRefreshLayout homeSrt;
    private RecyclerView homeMenuRv, homeLvRv;
    private PadHomeItemAdapter homeItemAdapter;
    private Banner mRollViewPager;
    private RollPagerAdapter rollPagerAdapter;
    /**
     * Banner items from the last getRoll response. OnBannerClick indexes into this list by page
     * position, so it must be the same list that was handed to the banner.
     */
    private List<link> linkList;
    private TextView firstNoticeTv, tvBoutiqueMore, tvLiveMore;
    private TextView homeNameTv, tvHomeCredit, tvHomeRank;
    private LinearLayout llHomeCreditRank;
    private ImageButton homeMailPad;
    /**
     * Stays null until getNoticeList receives exactly one notice; the notice click handler returns
     * early while it is null.
     */
    private Notice noticeInfo;
    private FrameLayout firstCourse;
    private BoutiqueRecyclerAdapter boutiqueAdapter;
    private AutoRecyclerView boutiqueRecyclerView;
    private AutoRecyclerView electiveRecyclerView;
    private ElectiveRecyclerAdapter electiveAdapter;
    private ImageView padFirstCoursePicIv;
    private TextView padFirstCourseNameIv;
    private HomeNewLiveAdapter homeLiveAdapter;
    private UserInfoPresenter userInfoPresenter;
    LiveAndSignUtil liveAndSignUtil;
    ImageView home_signin, notice_more;

    LiveBean selectLiveBean;
    /**
     * Shared with courseListAdapter: getRecommand clears and refills this same list object in
     * place, so the adapter sees new data after notifyDataSetChanged.
     */
    private List<CourseInfo> courseList = new ArrayList<>();
    private NoScrollLiistView CourseListView;
    CourseListAdapter courseListAdapter;
    LinearLayout courseLL, IntelligentLL, rankLL;
    /**
     * Replaced on every elective response, with two fixed categories added around the server's
     * entries.
     */
    List<CourseCategory> courseCategoryList;
    private BannerIndicator bannerIndicator;//自定义indicator
    /**
     * Static, so one value is shared by every instance. When true, updateTopUserInfo fetches fresh
     * user data through the presenter; when false, it shows the values already held by User.
     */
    public static boolean isLoginSuccess = false;
    /**
     * Root view, inflated once and returned again on later onCreateView calls, so bound views and
     * listeners carry over; the gray-mode handler also applies its saturation to it.
     */
    private  View view;
    /**
     * Set once all item decorations exist. initViews runs again on the reused view, and without
     * this guard each run would stack another decoration and double the item gaps.
     */
    private boolean decorationsAdded;

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only on the first call; every later call returns the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return view;
    }

    /**
     * 处理灰度模式
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGray(UpdateGrayBean updateGrayBean){
        Log.e("sx","颜色home=="+updateGrayBean.getIsGray());
        // "0" means full color (saturation 1.0). Any other value, null included, gives saturation
        // 0, which renders the view in grayscale.
        if ("0".equals(updateGrayBean.getIsGray())){
            GrayManager.getInstance().saturationView(view,1.0f);
        }else{
            GrayManager.getInstance().saturationView(view,0.0f);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This registration is undone in onDestroyView. onStart registers only after checking,
        // because EventBus throws when the same subscriber registers twice.
        EventBus.getDefault().register(this);
        // initViews must run before loadDatas, because the request callbacks write into the
        // adapters and views that it creates.
        initViews();
        loadDatas();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registers again only if onDestroyView has removed the subscription; a plain register
        // would throw if onActivityCreated had already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Relies on getView() being non-null, which holds only after onCreateView has returned, as it
     * has by onActivityCreated.
     */
    public void initViews() {

        courseLL = getView().findViewById(R.id.courseLL);
        IntelligentLL = getView().findViewById(R.id.IntelligentLL);
        home_signin = getView().findViewById(R.id.home_signin);
        notice_more = getView().findViewById(R.id.notice_more);

        rankLL = getView().findViewById(R.id.rankLL);
        firstNoticeTv = getView().findViewById(R.id.firstNoticeTv);
        tvLiveMore = getView().findViewById(R.id.tvLiveMore);
        homeLvRv = getView().findViewById(R.id.homeLvRv);
        homeMailPad = getView().findViewById(R.id.home_mail_pad);
        homeSrt = getView().findViewById(R.id.home_Swiperlt);
        homeNameTv = getView().findViewById(R.id.homeNameTv);
        tvHomeCredit = getView().findViewById(R.id.homeCreditTv);
        tvHomeRank = getView().findViewById(R.id.homeRankTv);
        llHomeCreditRank = getView().findViewById(R.id.homeCreditRankLl);
        CourseListView = getView().findViewById(R.id.CourseListView);
        courseListAdapter = new CourseListAdapter(getContext(), courseList);
        CourseListView.setAdapter(courseListAdapter);

        homeMenuRv = getView().findViewById(R.id.homeMenuRv);
        // Four columns; the menu list built below has four entries, so it fills exactly one row.
        GridLayoutManager gridManager = new GridLayoutManager(getActivity(), 4);// 每行显示个数

        // Passes this fragment as the LiveAndSignCallBack, so sign results arrive in
        // getSignSuccess and getSignFail.
        liveAndSignUtil = new LiveAndSignUtil(getContext(), HomeFragment.this);
        homeMenuRv.setLayoutManager(gridManager);
        // The adapter set here is replaced a few lines below, once the menu entries have been
        // built.
        homeMenuRv.setAdapter(homeItemAdapter);//设置适配器
        if (!decorationsAdded) {
            homeMenuRv.addItemDecoration(new SpaceItemDecoration(20));
        }
        // Entry order fixes the positions handled in setHomeItemClick: 0 news, 1 training class, 2
        // micro courses, 3 tag management.
        List<HomeFlg> list = new ArrayList<>();
        list.add(new HomeFlg(R.mipmap.home_news, "新闻资讯"));
        list.add(new HomeFlg(R.mipmap.home_px, "培训班"));
        list.add(new HomeFlg(R.mipmap.home_weike, "精品微课"));
        list.add(new HomeFlg(R.mipmap.home_guanli, "标签管理"));
        homeItemAdapter = new PadHomeItemAdapter(getActivity(), list);
        homeMenuRv.setAdapter(homeItemAdapter);
        homeItemAdapter.setHomeItemClickListener(this);
        tvBoutiqueMore = getView().findViewById(R.id.tvBoutiqueMore);
        ((MainActivity) getActivity()).setLoginSuccessListener(new MainActivity.SuccessLogonListener() {
            @Override
            public void loginSuccessCallBack() {
                getLiveList();
            }
        });
        firstNoticeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 公告尚未加载时不跳转
                if (noticeInfo == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), WebActivity.class);
                // The notice content itself is passed to WebActivity under the URL key.
                intent.putExtra("URL", noticeInfo.getNoticeContent());
                intent.putExtra("Title", "公告详情");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        home_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens search for a logged-in user; everyone else is sent to the login screen.
                if (User.getInstance().isLogin()) {
                    //搜索全部
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("SRARCH_TYPE", "CourseFragment");
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        notice_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), NewNoticeActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        tvBoutiqueMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().isLogin()) {
                    // Channel 194 is the same channel getRecommand reads five courses from, so
                    // "more" opens the full list behind them, with the menu hidden.
                    goToActivity("194", "最新课程", "194", false);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        tvLiveMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), LiveListActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        padFirstCoursePicIv = getView().findViewById(R.id.padFirstCoursePicIv);
        padFirstCourseNameIv = getView().findViewById(R.id.padFirstCourseNameIv);
        firstCourse = getView().findViewById(R.id.firstCourse);
        boutiqueRecyclerView = getView().findViewById(R.id.boutiqueRecyclerView);
        if (!decorationsAdded) {
            boutiqueRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Every boutique item gets a 15dp left gap and a 1dp bottom gap. DensityUtil
                    // converts dp to pixels for the screen density.
                    outRect.left = DensityUtil.dip2px(15f);
                    outRect.bottom = DensityUtil.dip2px(1f);
                }
            });
        }
        boutiqueAdapter = new BoutiqueRecyclerAdapter(getActivity());
        boutiqueRecyclerView.setAdapter(boutiqueAdapter);
        electiveRecyclerView = getView().findViewById(R.id.electiveCourseRv);
        electiveAdapter = new ElectiveRecyclerAdapter(getActivity());
        electiveRecyclerView.setAdapter(electiveAdapter);
        if (!decorationsAdded) {
            electiveRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each elective item gets a 16dp left gap and no other offset.
                    outRect.left = DensityUtil.dip2px(16f);
                }
            });
            // Set only here, after the third decoration, so the three guarded blocks above behave
            // as a single unit.
            decorationsAdded = true;
        }

        electiveAdapter.setOnCourseChannelClickListener(new ElectiveRecyclerAdapter.OnCourseChannelListener() {
            @Override
            public void onClickCourseChannel(CourseCategory courseCategory) {
                if (courseCategory.getId() == 152) {//二十大专题回到主页面并选中对应频道
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward to receive
                    // the channel selection instead of stacking a new one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("LOGIN_OUT_TAG", "SELECT_COURSE_CHANNEL");
                    SelectChannelInfo channelInfo = new SelectChannelInfo();
                    channelInfo.setFirstChannelName("二十大专题");
                    channelInfo.setSecondId(152);
                    intent.putExtra("SELECT_CHANNEL_INFO", channelInfo);
                    startActivity(intent);
                } else {
                    // Every other category opens TypeCourseActivity with its menu shown. The
                    // numeric ids become strings through concatenation with an empty string, for
                    // example id 187 becomes "187".
                    goToActivity("" + courseCategory.getId(), courseCategory.getName(), "" + courseCategory.getParentId(), true);
                }
            }
        });
        homeMailPad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        homeSrt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh repeats the same four requests as loadDatas. The live list is
                // added only for a logged-in user, because it needs the session sign. Whichever of
                // getRecommand, getLiveList or getElectiveCourse answers first stops the spinner.
                // getRoll and getNoticeList never stop it.
                getRoll();
                getRecommand();
                getNoticeList();
                getElectiveCourse();
                if (User.getInstance().isLogin()) {
                    getLiveList();
                }
            }
        });
        courseLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), SpecialActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        IntelligentLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), IntelligenceActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        rankLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), RankingActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        // Uses the cached view field, which is the same object getView() returned above.
        mRollViewPager = view.findViewById(R.id.roll_view_pager);
        bannerIndicator = (BannerIndicator) view.findViewById(R.id.bannerIndicator);
        // Slides advance every 3000 ms, and three pages on each side of the current one stay
        // built.
        mRollViewPager.setDelayTime(3000);
        mRollViewPager.setOffscreenPageLimit(3);

        mRollViewPager.setBannerStyle(0);//设置样式
        mRollViewPager.setImageLoader(new GlideImageLoader());//设置图片加载器
        //设置点击
        mRollViewPager.setOnBannerListener(this);
        homeLiveAdapter = new HomeNewLiveAdapter(getActivity());
        LinearLayoutManager liveLayoutManager = new LinearLayoutManager(getActivity());
        // The live list scrolls horizontally.
        liveLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        homeLvRv.setLayoutManager(liveLayoutManager);
        homeLvRv.setAdapter(homeLiveAdapter);

    }


    /**
     * No thread mode is given, so EventBus calls this on the posting thread. updateTopUserInfo
     * touches views, so the event has to be posted from the main thread.
     */
    @Subscribe
    public void onEvent(UserLoginEvent loginEvent) {
        updateTopUserInfo();
    }


    /**
     * Only four requests are sent here. The live list needs a session sign and is requested by
     * updateTopUserInfo, which onResume calls, and only for a logged-in user.
     */
    public void loadDatas() {//服务请求方法

        getRoll();
        getRecommand();
        getNoticeList();
        getElectiveCourse();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change to visible matters here: a fragment shown again after hide() redraws its
        // header, in case the login state changed while it was hidden.
        if (!hidden) {
            updateTopUserInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the login screen redraws the header right away.
        updateTopUserInfo();
    }

    /**
     * 初始化公告信息
     */
    public void getNoticeList() {
        // Page 1 with one row requests only the first notice.
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("Rows", "1");

        Map<String, String> headers = new HashMap<>();

        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/GetNoticeInfoList?")
                .addHeads(headers).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // The notices sit under Data.List; a response missing either key throws
                // JSONException out of this callback.
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = data.getJSONArray("List");
                String lplString = jsonArray.toString();
                List<Notice> list = JsonUitl.stringToList(lplString, Notice.class);
                // Only a result of exactly one notice updates anything. An empty or null result
                // keeps both the previous text and noticeInfo.
                if (list != null && list.size() == 1) {
                    noticeInfo = list.get(0);
                    firstNoticeTv.setText(noticeInfo.getNoticeTitle());
                }
            }

            // Failures are ignored, so the notice line keeps whatever it showed before.
            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });
    }

    /**
     * The fixed prefix is five characters, so the span runs from index 5 up to 5 plus the length
     * of s and enlarges only the number. For s = "12" it covers indices 5 to 7 at 1.5 times the
     * size. s must not be null, since its length sets the span end.
     */
    private SpannableString bigNumber(String s) {
        SpannableString spanString = new SpannableString("获取学分：" + s + "/分");
        RelativeSizeSpan span = new RelativeSizeSpan(1.5f);
        spanString.setSpan(span, 5, s.length() + 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * Three outcomes: logged in with isLoginSuccess set, which fetches from the server; logged in
     * without it, which uses the values cached in User; logged out, which shows the login prompt.
     * Both logged-in branches also request the live list.
     */
    private void updateTopUserInfo() {

        if (User.getInstance().isLogin()) {
            if (isLoginSuccess) {
                Log.e("sx", "调式==" + isLoginSuccess);
                // The presenter is created once and reused; its answer arrives in
                // responseUserInfo.
                if (userInfoPresenter == null) {
                    userInfoPresenter = new UserInfoPresenter(this, getActivity());
                }
                userInfoPresenter.GetUserInfo();
                //直播
                getLiveList();
            } else {
                Log.e("sx", "调式1==" + isLoginSuccess);
                homeNameTv.setText(User.getInstance().getUserName() + "，欢迎登录");
                llHomeCreditRank.setVisibility(View.VISIBLE);
                // Turns off the click that the logged-out branch installs, without removing that
                // listener.
                homeNameTv.setClickable(false);
                tvHomeCredit.setText(User.getInstance().getTotalCredit() + "学时");
                tvHomeRank.setText("NO." + User.getInstance().getScoreRank());
                getLiveList();
            }
        } else {
            // The text has eight characters: three, a one-character separator at index 3, then
            // four. The span from index 4 to 8 colors only the four characters after the
            // separator.
            SpannableString spanString = new SpannableString("未登录|立即登录");
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FAE2C2"));
            spanString.setSpan(span, 4, "未登录|立即登录".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            homeNameTv.setText(spanString);
            llHomeCreditRank.setVisibility(View.GONE);
            // setOnClickListener also makes the view clickable again after a logged-in branch
            // disabled it.
            homeNameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            });
        }
    }

    /**
     * Asks channel 194 for its five newest courses, sorted by CreateDate in descending order.
     */
    public void getRecommand() {

        Map<String, String> params = new HashMap<>();
        params.put("ChannelId", "194");
        params.put("Page", "1");
        params.put("Rows", "5");
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");

        Map<String, String> headers = new HashMap<>();
        // Concatenating with an empty string turns a null sign into the text "null" rather than
        // leaving the header out.
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/GetCourseInfoList?")
                .addHeads(headers).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // The spinner stops before any parsing, so a 401 response or a malformed body
                // still ends the refresh.
                if (homeSrt.isRefreshing()) {
                    homeSrt.setRefreshing(false);
                }
                LogUtils.e("getRecommand", info.getRetDetail());
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                String type = jsonObject.optString("Type");
                // Type "401" shows the logout dialog and leaves the course list unchanged.
                if ("401".equals(type)) {//登录失效被挤下线
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = data.getJSONArray("List");
                String lplString = jsonArray.toString();
                List<CourseInfo> list = JsonUitl.stringToList(lplString, CourseInfo.class);
                // An empty or null result keeps the previously shown courses instead of blanking
                // the list.
                if (list != null && list.size() > 0) {
                    courseList.clear();
                    courseList.addAll(list);
                    courseListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failure stops the spinner and shows the library's raw failure detail as a
                // toast.
                homeSrt.setRefreshing(false);
                Toast.makeText(getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The types Mp4, JYAicc and JYScorm open the video player with the course id. Type "h5" opens
     * the H5 player. Any other type opens nothing. The two checks are separate, but a course has
     * only one type, so at most one screen starts.
     */
    private void toplayVideo(CourseInfo courseInfo) {
        String courseType = courseInfo.getCourseType();
        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType) || "JYScorm".equals(courseType)) {
            Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
            intent.putExtra("CourseId", courseInfo.getCourseId());
            getActivity().startActivity(intent);
        }
        if ("h5".equals(courseType)) {
            Intent intent = new Intent(getActivity(), PlayH5Activity.class);
            // A URL containing "http" anywhere counts as absolute. Any other value is treated as a
            // site-relative path and gets the site root prepended, so "/c/1.html" becomes the root
            // followed by "/c/1.html".
            if (courseInfo.getOnlineUrl().contains("http")) {
                intent.putExtra("url", courseInfo.getOnlineUrl());
            } else {
                intent.putExtra("url", "https://www.training-portal.example" + courseInfo.getOnlineUrl());
            }
            intent.putExtra("CourseId", courseInfo.getCourseId());
            getActivity().startActivity(intent);
        }
    }


    /**
     * Requests a single live entry, page 1 with one row, using the session sign.
     */
    public void getLiveList() {
        Map<String, String> params = new HashMap<>();
        params.put("Page", "1");
        params.put("Rows", "1");
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/LiveList").addHeads(headers)
                .addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                if (homeSrt.isRefreshing()) {
                    homeSrt.setRefreshing(false);
                }
                Log.e("getLiveList", info.getRetDetail());
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                // This endpoint nests its items under Data.DataList, not the Data.List used by the
                // course and notice requests.
                JSONObject jsonObjectTem = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = jsonObjectTem.getJSONArray("DataList");
                List<LiveBean> list;

                list = JsonUitl.stringToList(jsonArray.toString(), LiveBean.class);

                homeLiveAdapter.AddHeaderItem(list);

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                homeSrt.setRefreshing(false);
                // Failure stops the spinner and only logs the detail, so the live list keeps its
                // previous content.
                Log.e("getLiveList", info.getRetDetail());
            }
        });

    }

    /**
     * Requests six child channels of parent 51, newest first, then wraps the result in two fixed
     * categories.
     */
    public void getElectiveCourse() {

        Map<String, String> params = new HashMap<>();
        params.put("ParentId", "51");
        params.put("ParentCode", "");
        params.put("Page", "1");
        params.put("Rows", "6");
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");

        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/GetChannelInfoList?")
                .addHeads(headers).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                if (homeSrt.isRefreshing()) {
                    homeSrt.setRefreshing(false);
                }
                LogUtils.e("getElectiveCourse", info.getRetDetail());
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {//登录失效被挤下线
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = data.getJSONArray("CourseCategoryResult");
                String courseCategoryStr = jsonArray.toString();
                courseCategoryList = JsonUitl.stringToList(courseCategoryStr, CourseCategory.class);
                //二十大专题
                CourseCategory category = new CourseCategory();
                category.setId(152);
                category.setName("二十大专题");
                category.setCode("二十大专题");
                category.setMobileImg("https://www.training-portal.example/images/ershida.png");
                category.setParentId(51);
                courseCategoryList.add(0, category);

                //案例教学
                CourseCategory categoryAnli = new CourseCategory();
                categoryAnli.setId(187);
                categoryAnli.setName("案例教学");
                categoryAnli.setCode("案例教学");
                categoryAnli.setMobileImg("https://www.training-portal.example/images/anlijx.png");
                categoryAnli.setParentId(187);
                courseCategoryList.add(categoryAnli);
                // The adapter receives the whole list, fixed categories included, on every
                // response.
                electiveAdapter.addAllBeforeClear(courseCategoryList);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Failure stops the spinner and shows the raw detail as a toast.
                homeSrt.setRefreshing(false);
                LogUtils.e("getElectiveCourse", info.getRetDetail());
                Toast.makeText(getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Positions 0 to 3 match the four menu entries built in initViews.
     */
    @Override
    public void setHomeItemClick(int position) {
        switch (position) {
            case 0://新闻资讯
                // News needs no login, unlike the other entries.
                startActivity(new Intent(getActivity(), InformationActivity.class));
                break;
            case 1://培训班
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), PxActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            case 2://精品微课
                // Channel 394 opens with its menu shown; goToActivity applies the login check.
                goToActivity("394", "精品微课", "394", true);
                break;

            case 3://标签管理
                // Tag management fetches the user's tags before any screen opens;
                // SelectTagActivity starts only when that request succeeds.
                UserTagAllRequiest();
                break;
            case 4://特色课程
                goToActivity("213", "特色课程", "213", true);
                break;
            case 5://精品微课
                goToActivity("394", "精品微课", "394", true);
                break;
            case 6://专题列表
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), SpecialActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }

                break;
            case 7://智能班
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), IntelligenceActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * POSTs with no parameters, only the session sign. An integer Type of 1 opens tag selection,
     * 401 shows the logout dialog, and any other value shows the server's message. Unlike the
     * other callbacks, JSON errors are caught and printed here.
     */
    public void UserTagAllRequiest() {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder().addHeads(headers).setUrl("https://www.training-portal.example/api/mobile/UserTagAll")
                        .setRequestType(HttpInfo.POST).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        Log.e("UserTagAllRequiest", info.getRetDetail());
                        try {
                            JSONObject jsonObject = new JSONObject(info.getRetDetail());
                            int resultFlg = jsonObject.optInt("Type");
                            String message = jsonObject.optString("Message");
                            if (resultFlg == 1) {
                                JSONObject data = jsonObject.getJSONObject("Data");
                                // The value is discarded. A missing or non-boolean IsSelect still
                                // throws, which skips the navigation below.
                                data.getBoolean("IsSelect");
                                List<UserTag> userTagList = JsonUitl.stringToList(data.getJSONArray("DataList").toString(), UserTag.class);
                                Intent intent = new Intent(getActivity(), SelectTagActivity.class);
                                // The cast requires the parsed list to be Serializable; if it is
                                // not, a ClassCastException is thrown here.
                                intent.putExtra("USER_TAG_LIST", (Serializable) userTagList);
                                intent.putExtra("SOURCE", "ME");
                                startActivity(intent);
                            } else if (resultFlg == 401) {
                                DialogShowUtils.showLoginOutDialog(getActivity());
                            } else {
                                ToastUtils.showShortToast(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                    }
                });
    }

    /**
     * Login gate for channel screens: logged-in users open TypeCourseActivity with the channel,
     * parent, title and menu flag, and ChannelType and TopicType are sent empty. Everyone else
     * gets the login screen.
     */
    public void goToActivity(String ChannelID, String Title, String ParentId, boolean IS_SHOW_MENU) {

        if (User.getInstance().isLogin()) {
            Intent intent = new Intent(getActivity(), TypeCourseActivity.class);
            intent.putExtra("ChannelID", ChannelID);
            intent.putExtra("ParentId", ParentId);
            intent.putExtra("Title", Title);
            intent.putExtra("ChannelType", "");
            intent.putExtra("TopicType", "");
            intent.putExtra("IS_SHOW_MENU", IS_SHOW_MENU);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivity(intent);
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    /**
     * Requests up to ten banner links. Unlike the other endpoints, Data is the array itself, and
     * this callback never stops the refresh spinner.
     */
    public void getRoll() {

        Map<String, String> params = new HashMap<>();
        params.put("Page", "1");
        params.put("Rows", "10");
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/getlink?")
                .addHeads(headers).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                LogUtils.e("getRoll", info.getRetDetail());
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                String type = jsonObject.optString("Type");
                // Type "401" shows the logout dialog and keeps the current banner.
                if ("401".equals(type)) {//登录失效被挤下线
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                JSONArray jsonArray = jsonObject.getJSONArray("Data");
                linkList = JsonUitl.stringToList(jsonArray.toString(), link.class);
                // A null result leaves the banner untouched. Any list, even an empty one, replaces
                // the images and restarts autoplay.
                if (linkList != null) {
                    mRollViewPager.setImages(linkList);
                    // The indicator is re-bound to the new count, so its dots match the pages.
                    bannerIndicator.bindWithBanner(linkList.size(), mRollViewPager);
                    mRollViewPager.start();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getRoll", info.getRetDetail());
            }
        });
    }


    /**
     * POSTs to the address taken from a banner item, with the session sign. Type "1" means Message
     * holds a page address, which opens in WebActivity. Any other Type shows Message as a toast.
     */
    public void ssoLoginRequest(String loginUrl) {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Log.e("ssoLoginRequest", loginUrl);
        OkHttpUtil.Builder().build(HomeFragment.this).doPostAsync(HttpInfo.Builder().setUrl(loginUrl)
                .addHeads(headers).build(), new Callback() {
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
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Failure is only logged; the user sees nothing.
                Log.e("ssoLoginRequest", "失败");
            }
        });
    }

    /**
     * The presenter's answer for the server branch of updateTopUserInfo. Credit is shown with the
     * suffix "分", whereas the cached branch uses "学时".
     */
    @Override
    public void responseUserInfo(UserInfoBean userInfo) {
        homeNameTv.setText(userInfo.getUsername() + "，欢迎登录");
        llHomeCreditRank.setVisibility(View.VISIBLE);
        homeNameTv.setClickable(false);
        tvHomeCredit.setText(userInfo.getTotalCredit() + "分");
        tvHomeRank.setText("NO." + userInfo.getScoreRank());
    }


    /**
     * 轮播图配置
     */
    public class GlideImageLoader extends ImageLoader {

        /**
         * Banner items arrive as link objects because linkList is what setImages receives; each
         * one loads its icon. A plain String is loaded as a path. Any other type leaves the view
         * empty.
         */
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            //Glide 加载图片简单用法
            if (path instanceof link) {
                Glide.with(context).load(((link) path).getIcon()).into(imageView);
            } else if (path instanceof String) {
                Glide.with(context).load(path).into(imageView);
            }
        }

        //提供createImageView 方法，方便自定义ImageView的创建
        @Override
        public ImageView createImageView(Context context) {
            // Every banner page is a RoundRectImageView.
            return new RoundRectImageView(context);
        }
    }

    // -------------签到-------------

    @Override
    public void getSignSuccess(String message) {
        // After a successful sign the message is shown and the live list is requested again.
        ToastUtil.showToast(message);
        getLiveList();
    }

    @Override
    public void getSignFail(String message) {
        // Failure only shows the message; nothing is reloaded.
        ToastUtil.showToast(message);
    }


    @Override
    public void OnBannerClick(int position) {
        // The position indexes linkList, so it must match the banner's current image list. An item
        // with an empty url does nothing.
        link linkItem = linkList.get(position);
        if (TextUtils.isEmpty(linkItem.getUrl())) {
            return;
        }
        // The item type picks the destination, and the url field means something different for
        // each type. Unlisted types fall through to default and do nothing.
        switch (linkItem.getType()) {
            case "Course":
                Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                // For "Course", the url holds the course id.
                intent.putExtra("CourseId", linkItem.getUrl());
                getActivity().startActivity(intent);
                break;
            case "Article":
                Log.e("xxxxxxxxxxxxxx", linkItem.getUrl());
                Intent intent2 = new Intent(getActivity(), InfoDetailActivity.class);
                intent2.putExtra("URL", linkItem.getUrl());
                intent2.putExtra("Title", "文章详情");
                // NEW_TASK is added here as it is for the notice, although the start happens from
                // the activity.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent2);
                break;
            case "ArticleList":
                Log.e("xxxxxxxxxxxxxxcccccc", linkItem.getUrl());
                Intent intent3 = new Intent(getActivity(), InformationActivity.class);
                Bundle bundle = new Bundle();
                // For "ArticleList", the name becomes the list title and the url is passed as the
                // channel id.
                bundle.putString("info_title", linkItem.getName());
                bundle.putString("mCurrentChannelID", linkItem.getUrl());
                intent3.putExtras(bundle);
                getActivity().startActivity(intent3);
                break;
            case "Common"://外链
                // External links are matched but nothing happens.
                break;
            case "CourseList":

                // Course lists need login. Only the channel id, title and a hidden menu are sent,
                // with no ParentId extra.
                if (User.getInstance().isLogin()) {
                    Intent intent6 = new Intent(getActivity(), TypeCourseActivity.class);
                    intent6.putExtra("ChannelID", linkItem.getUrl());
                    intent6.putExtra("Title", linkItem.getName());
                    intent6.putExtra("IS_SHOW_MENU", false);
                    startActivity(intent6);
                } else {
                    Intent intent7 = new Intent(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent7);
                }
                break;
            case "Book":
                // The link's url is the book id and its name the title; the author comes from a
                // fresh BookInfo.
                BookInfo bookInfo = new BookInfo();
                Recommend.RecommendBooks book = new Recommend.RecommendBooks();
                book._id = linkItem.getUrl();
                book.author = bookInfo.getAutoName();
                book.title = linkItem.getName();
                // isFromSD keeps whatever default a new RecommendBooks has.
                ReadActivity.startActivity(getActivity(), book, book.isFromSD);
                break;
            case "BookList":
                Intent intent8 = new Intent(getActivity(), BookListActivity.class);
                getActivity().startActivity(intent8);
                break;
            case "ExamList":
                // A url of exactly "Knowledge" opens the knowledge screen, and any other non-empty
                // url opens the exam list. The empty case has already returned above.
                if (linkItem.getUrl().equals("Knowledge")) {
                    Intent intent9 = new Intent(getActivity(), KnowledgeCompleteActivity.class);
                    getActivity().startActivity(intent9);
                } else {
                    Intent intent10 = new Intent(getActivity(), MyExamActivity.class);
                    getActivity().startActivity(intent10);
                }

                break;
            case "SkipLinks":
                // For "SkipLinks", the url is the request address for ssoLoginRequest, not a page
                // to show directly.
                ssoLoginRequest(linkItem.getUrl());
                break;
            // These types are matched explicitly but, like any unknown type, do nothing.
            case "TopicList":
            case "Exam":
            case "Topic":
            default:
                break;


        }
    }

}
