/*
 * Shows a list of training classes followed by one trailing footer row that reflects a load-more
 * state. Callers fill the list with AddHeaderItem (replace) and AddFooterItem (append) and drive
 * the footer with changeMoreStatus; each of these calls notifyDataSetChanged, so the whole list
 * rebinds. getItemCount adds one to the data size and getItemViewType marks the last position as
 * the footer, and onCreateViewHolder and onBindViewHolder branch on that type. Item taps go to the
 * registered OnPxItemListener unless the screen flag is set. On a grid layout the footer is
 * stretched to the full row width.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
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

public class PxItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;  //最后一个item设置为footerView

    /**
     * Footer states passed to changeMoreStatus; the first two show a prompt and NO_LOAD_MORE hides
     * the footer layout, while any other value matches no case and leaves the footer views as they
     * were last bound.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    //上拉加载更多状态-默认为0
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;
    Context mContext;
    LayoutInflater mInflater;
    List<PxbInfo> mDatas;
    /**
     * When true, taps on item rows are ignored instead of reaching mListener; the flag is read at
     * tap time, not at bind time.
     */
    private boolean isShowScreen;

    public PxItemAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();

    }

    public void setIsShowScreen(boolean isShowScreen) {
        this.isShowScreen = isShowScreen;
        notifyDataSetChanged();
    }

    /**
     * After clearing, getItemCount still reports one row, the footer.
     */
    public void clearItems(){
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Parses item date text with pattern yyyy-MM-dd HH:mm:ss using a new formatter on each call; a
     * ParseException propagates to the catch in onBindViewHolder.
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Items and the footer use separate layouts; only these two type codes come from
        // getItemViewType.
        if (viewType == TYPE_ITEM) {
            View itemView = mInflater.inflate(R.layout.layout_px_item, parent, false);
            return new PxItemAdapter.ItemViewHolder(itemView);
        } else if (viewType == TYPE_FOOTER) {
            View footerView = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new PxItemAdapter.FooterViewHolder(footerView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PxItemAdapter.ItemViewHolder) {
            PxItemAdapter.ItemViewHolder itemHolder = (PxItemAdapter.ItemViewHolder) holder;
            // Position is always below mDatas.size() here, because only the last position, index
            // size, is typed as footer.
            final PxbInfo pxbInfo = mDatas.get(position);

            // The listener is replaced on every bind, so a recycled row reports the item it
            // currently shows.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isShowScreen)
                        if (mListener != null) {
                            mListener.onItemClickListener(pxbInfo);
                        }
                }
            });
            Log.e("zjn","类型"+pxbInfo.getIsOnlineTrain());
            //为true则隐藏培训地点
            if (pxbInfo.getIsOnlineTrain().equalsIgnoreCase("True")) {
                // The comparison ignores case, so "true" also hides the address; both branches set
                // visibility so a recycled row does not keep the previous row's state.
                itemHolder.px_address.setVisibility(View.GONE);
            } else {
                itemHolder.px_address.setVisibility(View.VISIBLE);
            }
            itemHolder.tvTitle.setText(pxbInfo.getName());//培训名称
            // richText colours only the count, e.g. "25" becomes "25人已报名" with its first two
            // characters red.
            itemHolder.tvSignNum.setText(richText(pxbInfo.getUserCount()));//报名人数
            itemHolder.tvLocation.setText(pxbInfo.getAddress());//培训地点

            // Display format is day-precision with dots, dropping the time of day parsed from the
            // source text.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            // If any of the four dates fails to parse, both time texts are cleared, so a recycled
            // holder does not keep the previous item's dates.
            try {
                Date start = getDateWithDateString(pxbInfo.getStartDate());//开始时间
                Date end = getDateWithDateString(pxbInfo.getEndDate());//结束时间
                // signStart is parsed but not shown; a bad value still clears both time texts.
                Date signStart = getDateWithDateString(pxbInfo.getSignStartDate());//报名开始时间
                Date signEnd = getDateWithDateString(pxbInfo.getSignEndDate());//报名结束时间

                // Shows the training span as "start - end" and the sign-up deadline as a sentence.
                itemHolder.tvTimeSlot.setText(format.format(start) + " - " + format.format(end));
                itemHolder.tvEndTime.setText("报名时间截止到" + format.format(signEnd));
            } catch (ParseException e) {
                e.printStackTrace();
                itemHolder.tvTimeSlot.setText("");
                itemHolder.tvEndTime.setText("");
            }

            // Matching is case-sensitive; any status other than Join or UnJoin falls through to
            // the auditing label and background.
            if(pxbInfo.getStatus().equals("Join")){
                itemHolder.tvState.setText("点击进入");
                itemHolder.tvState.setBackgroundResource(R.drawable.bg_pad_item_px_signed);
            }else if(pxbInfo.getStatus().equals("UnJoin")){
                itemHolder.tvState.setText("未报名");
                itemHolder.tvState.setBackgroundResource(R.drawable.bg_pad_item_px_unsign);
            }else {
                itemHolder.tvState.setText("审核中");
                itemHolder.tvState.setBackgroundResource(R.drawable.bg_pad_item_px_auditing);
            }



        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Footer text and visibility depend only on mLoadMoreStatus, so changeMoreStatus must
            // be called to change them.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footerHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }

        }

    }

    /**
     * Builds the count followed by the sign-up suffix and applies a red span over the first
     * num.length() characters; e.g. num "7" gives "7人已报名" with only index 0 coloured.
     * INCLUSIVE_EXCLUSIVE means text inserted at the start would take the colour but text after
     * the number would not.
     */
    private SpannableString richText(String num) {

        SpannableString spanStr = new SpannableString(num + "人已报名");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#EC4747"));
        spanStr.setSpan(colorSpan, 0, num.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    @Override
    public int getItemViewType(int position) {

        // With n data items the count is n + 1, so position n is the footer; with an empty list
        // position 0 is the footer.
        if (position + 1 == getItemCount()) {
            //最后一个item设置为footerView

            return TYPE_FOOTER;

        } else {

            return TYPE_ITEM;

        }

    }

    /**
     * Replaces the whole list with items, for the first page.
     */
    public void AddHeaderItem(List<PxbInfo> items) {
        mDatas.clear();
        mDatas.addAll(0,items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<PxbInfo> items) {

        // Appends the next page; the footer moves after it because it always sits at index size.
        mDatas.addAll(mDatas.size(),items);
        notifyDataSetChanged();

    }

    //加载更多状态更改
    public void changeMoreStatus(int status) {
        // Stores the state, then rebinds so the footer picks up the new text or visibility.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    //返回item个数（含footerView）
    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    /**
     * Returns the adapter's own list, not a copy; edits made through it are shown only after the
     * adapter is notified.
     */
    public List<PxbInfo> getDatas() {
        return mDatas;
    }

    /**
     * Caches the row's subviews once per inflated view so each bind does no view lookups.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView tvTitle;
        TextView tvTimeSlot;
        TextView tvEndTime;
        TextView tvLocation;
        TextView tvSignNum;
        TextView tvState;
        LinearLayout px_address;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTimeSlot = (TextView) itemView.findViewById(R.id.tv_time_slot);
            tvEndTime = (TextView) itemView.findViewById(R.id.tv_end_time);
            tvLocation = (TextView) itemView.findViewById(R.id.tv_location);
            tvSignNum = (TextView) itemView.findViewById(R.id.tv_sign_num);
            tvState = (TextView) itemView.findViewById(R.id.tv_state);
            px_address = (LinearLayout) itemView.findViewById(R.id.px_address);

        }

    }

    /**
     * Caches the footer's prompt text, progress bar and the layout that onBindViewHolder hides for
     * NO_LOAD_MORE.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View footerView) {
            super(footerView);
            mTvLoadText = (TextView) footerView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) footerView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) footerView.findViewById(R.id.loadLayout);
        }
    }

    /**
     * With a grid layout, the footer takes every span while items take one; e.g. with 3 spans and
     * 4 items the grid shows a row of three, a row with one item, then a full-width footer.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(int position) {
                    // getItemViewType is checked against the item count at lookup time, so the
                    // footer keeps its full width after the list grows.
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Receives taps on item rows; while null, taps do nothing.
     */
    private OnPxItemListener mListener;

    public interface OnPxItemListener {
        void onItemClickListener(PxbInfo pxbInfo);
    }

    public void setOnPxItemListener(OnPxItemListener listener) {
        this.mListener = listener;
    }
}
