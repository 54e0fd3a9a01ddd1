/*
 * Shows book search results as name-only rows followed by one load-more footer. The host replaces
 * results with AddHeaderItem, appends pages with AddFooterItem, empties the list with clearItems,
 * and moves the footer through changeMoreStatus. Tapping a result opens ReadActivity for that
 * book. The footer starts in PULLUP_LOAD_MORE, so its prompt is visible even before any results
 * arrive.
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

import book.bean.Recommend;
import book.ui.ReadActivity;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.BookInfo;

import java.util.ArrayList;
import java.util.List;

public class BookSearchItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater mInflater;

    List<BookInfo> mDatas = new ArrayList<>();


    //上拉加载更多
    public static final int PULLUP_LOAD_MORE=0;
    //正在加载中
    public static final int LOADING_MORE=1;
    //加载完成已经没有更多数据了
    public static final int NO_LOAD_MORE=2;

    //变量，闲置状态
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    public BookSearchItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }


    /**
     * Redraws everything so the footer's bind reads the new status. Values other than the three
     * constants leave the footer as it was.
     */
    public void changeMoreStatus(int status) {
        this.mLoadMoreStatus = status;
        notifyDataSetChanged();

    }

    /**
     * Empties the results in place; the footer row remains because getItemCount adds one.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }


    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType marks only the last position as TYPE_FOOTER, so all earlier rows inflate
        // the search-result layout.
        if (viewType == TYPE_ITEM){
            View view = mInflater.inflate(R.layout.layout_search_book, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(view);
            return viewHolder;
        }else if (viewType == TYPE_FOOTER){
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            FooterViewHolder footerHolder = new FooterViewHolder(view);
            return footerHolder;
        }
        // getItemViewType returns only the two handled types, so this return is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // Declared final so the click listener can open the book bound to this row.
            final BookInfo bookInfo = mDatas.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.searchBookNameTv.setText(bookInfo.getBookName());
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Recommend.RecommendBooks books = new Recommend.RecommendBooks();
                    // The numeric id is turned into text for RecommendBooks, with the author and
                    // name copied alongside it.
                    books._id = "" + bookInfo.getBookNameId();
                    books.author = bookInfo.getAutoName();
                    books.title = bookInfo.BookName;
                    ReadActivity.startActivity(mContext, books,
                            books.isFromSD);
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // NO_LOAD_MORE hides the footer's layout, while the other two states show it with
            // their own prompt.
            switch (mLoadMoreStatus){
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;

                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }


    /**
     * Replaces the current results with a fresh set by clearing first, then inserting at index 0.
     */
    public void AddHeaderItem(List<BookInfo> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * Appends the next page at the end of the list, so the footer stays last.
     */
    public void AddFooterItem(List<BookInfo> items) {
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 5 results the count is 6, and only position 5 is the footer. An empty
        // list leaves just the footer at position 0.
        int itemCount = getItemCount();
        if (position + 1 == itemCount) return TYPE_FOOTER;
        return TYPE_ITEM;

    }


    @Override
    public int getItemCount() {
        // The extra 1 is the footer row, which always follows the results.
        return mDatas.size() + 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView searchBookNameTv;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            searchBookNameTv = (TextView) itemView.findViewById(R.id.searchBookNameTv);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLoadLayout;
        TextView mTvLoadText;
        ProgressBar mPbLoad;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        }
    }


}
