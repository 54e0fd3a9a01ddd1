/*
 * Backs a paged list of training classes: each row shows title, sign-up count, place, training and
 * sign-up dates and a join status, and one extra footer row at the end shows the load-more state.
 * The caller fills it with AddHeaderItem for a fresh first page and AddFooterItem for later pages,
 * and moves the footer through changeMoreStatus. Because the footer is always the last position,
 * getItemCount is the data size plus one and data positions map straight onto mDatas. Taps reach
 * the registered listener unless screen mode is on, and a grid layout manager is told to give the
 * footer a full row.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.PxbInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PadPxItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer load states, set through changeMoreStatus; they are a separate set from the view type
     * values below even though the numbers overlap.
     */
    public static final int PULLUP_LOAD_MORE = 0; // 上拉加载更多
    public static final int LOADING_MORE = 1; // 正在加载
    public static final int NO_LOAD_MORE = 2; // 没有更多数据
    private static final int TYPE_ITEM = 0;   //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    Context mContext;
    LayoutInflater mInflater;
    List<PxbInfo> mDatas;
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;
    private OnPadPxItemListener mListener;
    /**
     * While true, item taps are swallowed and the listener is not called.
     */
    private boolean isShowScreen;

    public PadPxItemAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    public void setIsShowScreen(boolean isShowScreen) {
        this.isShowScreen = isShowScreen;
        notifyDataSetChanged();
    }

    /**
     * Leaves the footer in place, so the item count drops to 1, not 0.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Expects the full date and time form; a value with only the date part throws ParseException.
     * A new formatter is built on each call.
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.parse(dateString);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type returns null; getItemViewType only ever yields the two handled here.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.layout_pad_px_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            return holder;
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            FooterViewHolder holder = new FooterViewHolder(view);
            return holder;
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Items come before the footer, so position indexes mDatas directly.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder h = (ItemViewHolder) holder;
            final PxbInfo pxbInfo = mDatas.get(position);
            // The listener reads isShowScreen when tapped, not when bound, so switching screen
            // mode takes effect at once.
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isShowScreen && mListener != null) {
                        mListener.onItemClickListener(pxbInfo);
                    }
                }
            });
            // Any casing of true hides the address row; every other value, false included, shows
            // it.
            if (pxbInfo.getIsOnlineTrain().equalsIgnoreCase("true")){ // 如果是线上培训
                h.px_address.setVisibility(View.GONE);
            }else{
                h.px_address.setVisibility(View.VISIBLE);
            }
            h.tvTitle.setText(pxbInfo.getName());
            h.tvSignNum.setText(richText(pxbInfo.getUserCount()));
            h.tvLocation.setText(pxbInfo.getAddress());
            // Input dates use dashes and a time; the display keeps only the date, joined with
            // dots.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            // If any of the four dates fails to parse, the time texts are cleared. signStartDate is
            // parsed but never displayed.
            try {
                Date startDate = getDateWithDateString(pxbInfo.getStartDate());
                Date endDate = getDateWithDateString(pxbInfo.getEndDate());
                Date signStartDate = getDateWithDateString(pxbInfo.getSignStartDate());
                Date signEndDate = getDateWithDateString(pxbInfo.getSignEndDate());
                h.tvTimeSlot.setText("培训时间: " + formatter.format(startDate) + " - " + formatter.format(endDate));
                h.tvEndTime.setText("报名时间: 截止到" + formatter.format(signEndDate));
            } catch (ParseException e) {
                e.printStackTrace();
                h.tvTimeSlot.setText("");
                h.tvEndTime.setText("");
            }
            // Only Join and UnJoin are matched exactly; every other status, empty included, shows
            // the under-review badge.
            if (pxbInfo.getStatus().equals("Join")) { // 已报名
                h.tvState.setText("点击进入");
                h.tvState.setBackgroundResource(R.drawable.bg_pad_item_px_signed);
            } else if (pxbInfo.getStatus().equals("UnJoin")) { // 未报名
                h.tvState.setText("未报名");
                h.tvState.setBackgroundResource(R.drawable.bg_pad_item_px_unsign);
            } else { //审核中
                h.tvState.setText("审核中");
                h.tvState.setBackgroundResource(R.drawable.bg_pad_item_px_auditing);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // A status outside the three constants matches no case and leaves the recycled footer
            // as it was.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("正加载更多...");
                    break;
                // GONE hides the loading row, but the footer position itself stays in the list.
                case NO_LOAD_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Colours only the count part: for 25 the text is 25人已报名 and the span covers characters 0 to
     * 2, leaving the suffix in the default colour.
     */
    private SpannableString richText(String userCount) {
        String allStr = userCount + "人已报名";
        SpannableString ss = new SpannableString(allStr);
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#EC4747"));  //设置字体颜色
        ss.setSpan(span1, 0, userCount.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //人数部分着色
        return ss;
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为footerView
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * 清空后加入刷新的数据
     */
    public void AddHeaderItem(List<PxbInfo> items) {
        // Clears before adding, so a refresh replaces earlier pages instead of stacking on them;
        // the footer state is not reset here.
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * 加入上拉加载更多数据
     */
    public void AddFooterItem(List<PxbInfo> items) {
        // Appends after the existing items; the footer stays last because it is not stored in
        // mDatas.
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    /**
     * Expects one of PULLUP_LOAD_MORE, LOADING_MORE or NO_LOAD_MORE; the whole list is redrawn to
     * update the footer.
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    /**
     * Returns the live list used for binding, not a copy.
     */
    public List<PxbInfo> getDatas() {
        return mDatas;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read once, when the adapter attaches, so it must already be set on
        // the RecyclerView; with a span count of 3 the footer takes all 3 spans and each item
        // takes 1.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == TYPE_FOOTER)
                            ? gridManager.getSpanCount()
                            : 1;
                }
            });
        }

    }

    public void setOnPadPxItemListener(OnPadPxItemListener listener) {
        mListener = listener;
    }

    public static interface OnPadPxItemListener {
        public void onItemClickListener(PxbInfo pxbInfo);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvTimeSlot;
        TextView tvEndTime;
        TextView tvLocation;
        TextView tvSignNum;
        TextView tvState;
        /**
         * Wraps the address row so it can be hidden as one block for online classes.
         */
        LinearLayout px_address;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvTitle = (TextView) this.itemView.findViewById(R.id.tv_title);
            tvTimeSlot = (TextView) this.itemView.findViewById(R.id.tv_time_slot);
            tvEndTime = (TextView) this.itemView.findViewById(R.id.tv_end_time);
            tvLocation = (TextView) this.itemView.findViewById(R.id.tv_location);
            tvSignNum = (TextView) this.itemView.findViewById(R.id.tv_sign_num);
            tvState = (TextView) this.itemView.findViewById(R.id.tv_state);
            px_address = (LinearLayout) this.itemView.findViewById(R.id.px_address);
        }
    }

    /**
     * Binding changes only the visibility of mLoadLayout and the text of mTvLoadText.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        }
    }
}
