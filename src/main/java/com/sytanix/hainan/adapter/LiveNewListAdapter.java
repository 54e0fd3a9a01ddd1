/*
 * Shows a list of live sessions in a RecyclerView, with one extra footer row at the end that
 * reports the load-more state. getItemCount adds one to the data size, and getItemViewType marks
 * that last position as the footer. onCreateViewHolder and onBindViewHolder branch on that type.
 * Callers fill the list with AddHeaderItem for a fresh first page and AddFooterItem for later
 * pages, then set the footer text through changeMoreStatus. Each of these calls triggers a full
 * rebind. Tapping a session row opens LiveDetailedActivity and passes it that row's bean.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.SignClickListener;
import com.sytanix.hainan.activity.LiveDetailedActivity;
import com.sytanix.hainan.bean.LiveBean;
import com.sytanix.hainan.view.MyTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LiveNewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    LayoutInflater mInflater;
    private List<LiveBean> mDatas;
    /**
     * Footer states given to changeMoreStatus and matched in the footer branch of
     * onBindViewHolder. Any other value matches no case, so the footer keeps whatever it showed
     * when it was last bound.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    // 上拉加载更多状态-默认为0
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;
    /**
     * getItemViewType returns only these two values, and onCreateViewHolder maps each one to its
     * layout.
     */
    private static final int TYPE_ITEM = 0; //普通Item View
    private static final int TYPE_FOOTER = 1; //底部FootView
    public SignClickListener signClickListener;


    /**
     * The list starts empty, so getItemCount is 1 and the footer is the only row until data is
     * added.
     */
    public LiveNewListAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false gives the row layout params from the parent without
        // adding it, because RecyclerView attaches the view itself.
        if (viewType == TYPE_ITEM) {
            return new HomeLiveViewHolder(mInflater.inflate(R.layout.layout_livenew_item, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HomeLiveViewHolder) {
            HomeLiveViewHolder homeHolder = (HomeLiveViewHolder) holder;
            // 把数据设置到item上
            final LiveBean liveBean = mDatas.get(position);
            homeHolder.liveTeacherTv.setText(liveBean.getLiveTeacherName());
            homeHolder.LiveTeacherIntroducTv.setText(liveBean.getLiveTeacherIntroduce());

            // 解析报名起止时间，结果未使用
            try {
                getDateWithDateString(liveBean.getSignStartTime());
                getDateWithDateString(liveBean.getSignEnd());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            homeHolder.liveTimeTv.setText("直播时间：" + liveBean.getShowLiveTime());
            homeHolder.liveTitleTv.setText(liveBean.getTitle());
            // The listener is set again on every bind, replacing the one left on a recycled row. A
            // tap therefore opens the bean currently shown, and that bean must be Serializable or
            // Parcelable to go into the Intent.
            homeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LiveDetailedActivity.class);
                    intent.putExtra("liveBean", liveBean);
                    mContext.startActivity(intent);
                }
            });
            // 绑定未开始
            if (liveBean.getStatus() == 0) {
                homeHolder.liveStatusTv.setText("未开始");
                homeHolder.liveStatusTv.setBackgroundResource(R.mipmap.red_tag);
            }
            //绑定直播中
            else if (liveBean.getStatus() == 1) {
                homeHolder.liveStatusTv.setText("直播中");
                homeHolder.liveStatusTv.setBackgroundResource(R.mipmap.greed_tag);
                //绑定已结束
            } else if (liveBean.getStatus() == 2) {
                // Both ended cases use the gray tag, and only the label differs: a replay value of
                // 0 shows "已结束", and any other value shows "回放".
                if (liveBean.getReplay() == 0) {
                    homeHolder.liveStatusTv.setBackgroundResource(R.mipmap.gray_tag);
                    homeHolder.liveStatusTv.setText("已结束");
                } else {
                    homeHolder.liveStatusTv.setBackgroundResource(R.mipmap.gray_tag);
                    homeHolder.liveStatusTv.setText("回放");
                }
            }

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // NO_LOAD_MORE only hides the footer's layout. The footer row itself is still counted
            // by getItemCount.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE: //上拉加载更多
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE://正在加载中
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE: //不能加载更多
                    footerHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 将字符串转为日期类型
     */
    Date getDateWithDateString(String sdate) throws ParseException {
        // A new formatter is built on every call, so no SimpleDateFormat instance is shared
        // between calls. The text must follow the pattern year-month-day then 24-hour time, or
        // parse throws ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Date类型的日期型
        return sdf.parse(sdate);
    }


    /**
     * Valid only for data positions. Passing the footer position (equal to mDatas.size()) makes
     * ArrayList throw IndexOutOfBoundsException.
     */
    public LiveBean getItemLiveBean(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer. For example, 10 beans give 11 rows, and position 10 is the
        // footer.
        return mDatas.size() + 1;
    }

    //添加数据
    public void AddHeaderItem(List<LiveBean> list) {
        // Clearing first makes this a replace rather than a prepend. addAll copies the given
        // elements into mDatas, so later changes to the caller's list are not seen here.
        mDatas.clear();
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }

    //添加数据
    public void AddFooterItem(List<LiveBean> list) {
        // Appends after the current last bean. The footer moves down because its position is
        // always mDatas.size().
        mDatas.addAll(mDatas.size(), list);
        notifyDataSetChanged();
    }

    //修改上啦加载更多的状态
    public void changeMoreStatus(int status) {
        // status should be one of PULLUP_LOAD_MORE, LOADING_MORE or NO_LOAD_MORE. The full notify
        // rebinds the footer so it shows the new state.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    /**
     * Each view is looked up once when the row is inflated, and later binds of a recycled row
     * reuse these references.
     */
    class HomeLiveViewHolder extends RecyclerView.ViewHolder {
        //直播状态标签
        TextView liveStatusTv;
        //直播间报名状态
        TextView liveSignStausTv;
        //线上直播老师
        TextView liveTeacherTv;
        //报名时间
        TextView liveSignTimeTv;
        ImageView liveHeadIv;
        //线下排队
        LinearLayout LiveOfflineSeatLa;
        //直播时间
        TextView liveTimeTv;
        //直播标题
        TextView liveTitleTv;
        //直播简介
        MyTextView liveintroduceTv;
        //直播报名状态
        TextView liveSignTv;

        TextView LiveOfflineSeatTv;

        //线上老师介绍
        TextView LiveTeacherIntroducTv;

        public HomeLiveViewHolder(View view) {
            super(view);
            liveSignTv = (TextView) view.findViewById(R.id.liveSignTv);
            liveSignStausTv = (TextView) view.findViewById(R.id.liveSignStausTv);
            liveTeacherTv = (TextView) view.findViewById(R.id.liveTeacherTv);
            liveSignTimeTv = (TextView) view.findViewById(R.id.liveSignTimeTv);
            LiveOfflineSeatTv = (TextView) view.findViewById(R.id.LiveOfflineSeatTv);
            LiveOfflineSeatLa = (LinearLayout) view.findViewById(R.id.LiveOfflineSeatLa);
            liveTimeTv = (TextView) view.findViewById(R.id.liveTimeTv);
            liveTitleTv = (TextView) view.findViewById(R.id.liveTitleTv);
            liveStatusTv = (TextView) view.findViewById(R.id.liveStatusTv);
            liveintroduceTv = (MyTextView) view.findViewById(R.id.liveintroduceTv);
            LiveTeacherIntroducTv = (TextView) view.findViewById(R.id.LiveTeacherIntroducTv);

        }
    }

    /**
     * mLoadLayout is the part that onBindViewHolder shows or hides, and mTvLoadText carries the
     * state text.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLoadLayout;
        TextView mTvLoadText;
        ProgressBar mPbLoad;

        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为FooterView
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public void setOnSignClick(SignClickListener listener) {
        this.signClickListener = listener;
    }

    /**
     * Leaves only the footer row. The load-more state is not reset.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

}
