/*
 * Shows course comments in a RecyclerView between a header slot at position 0 and a load-more
 * footer at the end, so the row count is the list size plus two. The header slot holds the view
 * given to setHeaderView or, while none is set, an empty placeholder view; comments fill positions
 * 1 to size and are read from the list at position minus one. The list passed to the constructor
 * is kept as the same object, so AddHeaderItem and AddFooterItem also change the caller's list,
 * and changes the caller makes show up after the next refresh. The footer follows mLoadMoreStatus,
 * which starts at NO_LOAD_MORE, so it stays hidden until changeMoreStatus sets another state.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.CourseCommentBean;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.widget.MyRatingBar;

import java.util.List;

public class PlayVideoCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    LayoutInflater mInflater;
    List<CourseCommentBean> mDatas;
    private static final int TYPE_ITEM = 0; //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    private static final int TYPE_HEADER = 2;  //顶部HeaderView
    private static final int TYPE_NO_HEADER = 3;  //未设置HeaderView时的空占位
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;

    /**
     * Null until setHeaderView is called; getItemViewType and onCreateViewHolder check it to
     * decide whether position 0 is the real header or the placeholder.
     */
    private View mHeaderView;

    //上拉加载更多状态-默认为2
    private int mLoadMoreStatus = NO_LOAD_MORE;

    //判断是什么类型的item
    public int getItemViewType(int position) {
        // Position 0 is the header slot even when no header view has been set; it is then an
        // empty row of its own type, so setting the header later creates the header's row.
        if (position == 0) {
            return mHeaderView != null ? TYPE_HEADER : TYPE_NO_HEADER;
        } else if (position + 1 == getItemCount()) {
            // With 2 comments the count is 4: position 0 is the header slot, 1 and 2 are comments
            // and 3 is the footer; with no comments, position 1 is the footer.
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public PlayVideoCommentAdapter(Context context, List<CourseCommentBean> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = list;

    }

    //创建新View，被LayoutManager所调用
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header row wraps the supplied view itself instead of inflating a layout, so that one
        // view object backs the header row.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new ItemViewHolder(mHeaderView);
        }
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.item_commect, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        // The header slot without a header view is an empty row.
        return new ItemViewHolder(new View(mContext));
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // getItemCount already counts the header slot, so its row changes rather than being
        // inserted.
        notifyItemChanged(0);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The header view does not carry the comment views, so the lookups are skipped and
            // every field, including itemView, stays null for a header holder.
            if (itemView == mHeaderView) {
                return;
            }
            this.itemView = itemView;
            comment_name = (TextView) itemView.findViewById(R.id.comment_name);
            comment_date = (TextView) itemView.findViewById(R.id.comment_date);
            comment_content = (TextView) itemView.findViewById(R.id.comment_content);
            comment_image = (ImageView) itemView.findViewById(R.id.comment_image);
            comment_RatingBar = (MyRatingBar) itemView.findViewById(R.id.comment_RatingBar);
        }

        TextView comment_name;
        TextView comment_date;
        TextView comment_content;
        ImageView comment_image;
        MyRatingBar comment_RatingBar;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);

        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by position type, not holder class, because header, placeholder and
        // comment rows all use ItemViewHolder.
        if (getItemViewType(position) == TYPE_ITEM) {
            if (holder instanceof ItemViewHolder) {
                if(mDatas.size()<=0){
                    return;
                }
                // Subtracting one skips the header slot: position 1 reads list index 0, and
                // position size reads the last comment.
                final CourseCommentBean bean = mDatas.get(position - 1);
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // For a null entry nothing is set, so the row's views keep whatever they showed
                // before.
                if (bean != null) {
                    itemHolder.comment_name.setText(bean.getUserName());
                    itemHolder.comment_content.setText(bean.getContent());
                    itemHolder.comment_date.setText(bean.getPostDate());
                    itemHolder.comment_RatingBar.setStar(bean.getScore());
                }



            }
        } else if (getItemViewType(position) == TYPE_HEADER) {
            // The header view arrives already filled, so there is nothing to bind; a placeholder
            // row matches none of these branches and is also left empty.
            return;
        } else if (getItemViewType(position) == TYPE_FOOTER) {
            if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerHolder = (FooterViewHolder) holder;
                // A status outside the three constants matches no case, so the footer is left as
                // it was.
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
    }

    @Override
    public int getItemCount() {
        // Logs the count each time RecyclerView asks for it, which happens on every layout pass
        // and refresh.
        LogUtils.e("getItemCount",(mDatas.size() + 2)+"");
        // Two extra rows: the header slot at the start and the footer at the end.
        return mDatas.size() + 2;
    }

    /**
     * 头部添加item（刷新数据）
     *
     * @param list
     */
    public void AddHeaderItem(List<CourseCommentBean> list) {
        // Because mDatas is the caller's list, clearing it here also empties that list before the
        // new items are copied in.
        mDatas.clear();
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }


    /**
     * 尾部添加item（加载更多）
     *
     * @param list
     */
    public void AddFooterItem(List<CourseCommentBean> list) {
        // Appending at the current size places the new comments just before the footer.
        mDatas.addAll(mDatas.size(), list);
        notifyDataSetChanged();
    }

    /**
     * 更改加载更多的状态
     */
    public void changeMoreStatus(int status) {
        // A full refresh rebinds the footer with the new state along with every other row.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }
}
