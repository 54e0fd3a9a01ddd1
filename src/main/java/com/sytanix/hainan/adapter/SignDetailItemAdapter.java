/*
 * Shows sign-in records as a paged list with a load-more footer after the last record.
 * getItemCount reports one more than the data size, and getItemViewType marks that extra last
 * position as the footer. onCreateViewHolder and onBindViewHolder then pick layout and content by
 * that type. Each record row shows its date reformatted and four morning and afternoon sign states
 * as signed or unsigned badges. The caller fills the list through AddHeaderItem, which replaces
 * it, or AddFooterItem, which appends, and drives the footer text through changeMoreStatus with
 * one of the three public status values.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.SignData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignDetailItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater mInflater;
    List<SignData> mDatas;

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder to choose the
     * row layout.
     */
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView

    /**
     * Footer states for changeMoreStatus; mLoadMoreStatus starts at PULLUP_LOAD_MORE, so the
     * footer shows the pull-to-load text until the caller changes it.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    public SignDetailItemAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<SignData>();
    }

    /**
     * Builds a new formatter on each call, so no formatter state is shared between binds; the text
     * must start with a dash-separated date and a time down to seconds, or ParseException is
     * thrown.
     */
    Date getDateWithDateString(String strDate) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.parse(strDate);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.layout_signdetail_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Only reached for positions below mDatas.size(), because the last position is always
            // the footer.
            SignData signData = mDatas.get(position);
            // Output pattern for the row: the parsed date is shown with dots and without the time
            // of day.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            Date date;
            // On a ParseException the stack trace is printed and the time text is left as it was,
            // so a reused row keeps its earlier text.
            try {
                date = getDateWithDateString(signData.getSignInDate());
                itemViewHolder.signDetailTimeTv.setText(simpleDateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Only the exact string "false" shows as unsigned with the gray badge; any other flag,
            // such as "true" or "FALSE", shows as signed in green.
            if (signData.getAmSignIn().getSignFlag().equals("false")) {
                itemViewHolder.amInTv.setText("未签");
                itemViewHolder.amInTv.setBackgroundResource(R.drawable.gray_style);
            } else {
                itemViewHolder.amInTv.setText("已签");
                itemViewHolder.amInTv.setBackgroundResource(R.drawable.green_style);
            }

            if (signData.getAmSignOut().getSignFlag().equals("false")) {
                itemViewHolder.amOutTv.setText("未签");
                itemViewHolder.amOutTv.setBackgroundResource(R.drawable.gray_style);
            } else {
                itemViewHolder.amOutTv.setText("已签");
                itemViewHolder.amOutTv.setBackgroundResource(R.drawable.green_style);
            }

            if (signData.getPmSignIn().getSignFlag().equals("false")) {
                itemViewHolder.pmInTv.setText("未签");
                itemViewHolder.pmInTv.setBackgroundResource(R.drawable.gray_style);
            } else {
                itemViewHolder.pmInTv.setText("已签");
                itemViewHolder.pmInTv.setBackgroundResource(R.drawable.green_style);
            }

            if (signData.getPmSignOut().getSignFlag().equals("false")) {
                itemViewHolder.pmOutTv.setText("未签");
                itemViewHolder.pmOutTv.setBackgroundResource(R.drawable.gray_style);
            } else {
                itemViewHolder.pmOutTv.setText("已签");
                itemViewHolder.pmOutTv.setBackgroundResource(R.drawable.green_style);
            }


        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // A status outside the three constants matches no case and leaves the footer as it was
            // last bound.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    // GONE hides the footer's content, but the footer row still counts as an item
                    // in getItemCount.
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView signDetailTimeTv;
        TextView amInTv;
        TextView amOutTv;
        TextView pmInTv;
        TextView pmOutTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            signDetailTimeTv = itemView.findViewById(R.id.signDetailTimeTv);
            amInTv = itemView.findViewById(R.id.amInDetailTv);
            amOutTv = itemView.findViewById(R.id.amOutDetailTv);
            pmInTv = itemView.findViewById(R.id.pmInDetailTv);
            pmOutTv = itemView.findViewById(R.id.pmOutDetailTv);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView mTvLoadText;
        ProgressBar mPbLoad;

        LinearLayout mLoadLayout; //页底上拉加载更多

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = itemView.findViewById(R.id.tvLoadText);
            mPbLoad = itemView.findViewById(R.id.pbLoad);
            mLoadLayout = itemView.findViewById(R.id.loadLayout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three records getItemCount is 4, so position 3 gives 3 + 1 == 4 and is the footer,
        // while positions 0 to 2 are records; with no records, position 0 alone is the footer.
        if (position + 1 == getItemCount()) {
            //最后一个item设置为FootView
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    //头部添加数据
    public void AddHeaderItem(List<SignData> list) {
        // Clears before inserting, so this replaces all rows with the given list rather than
        // prepending to them.
        mDatas.clear();
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }

    //底部添加数据
    public void AddFooterItem(List<SignData> list) {
        // Appends after the current last record; the footer stays last because its position is
        // derived from the count.
        mDatas.addAll(mDatas.size(), list);
        notifyDataSetChanged();
    }

    //改加载更多的状态,当开始上拉时,改为上拉加载样式,开始加载改为正加载,加载完成成改为无加载
    public void changeMoreStatus(int status) {
        // Each status change rebinds the whole list, not just the footer row.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra position is the footer, so an empty list still shows one row.
        return (mDatas.size() + 1);
    }
}
