/*
 * Shows books in a RecyclerView with one extra footer row that reports load-more progress. The
 * host fills the list with AddHeaderItem for a fresh page and AddFooterItem for later pages, and
 * sets the footer's state with changeMoreStatus. Tapping a book builds a RecommendBooks from its
 * id, author and name and opens ReadActivity. The footer starts in NO_LOAD_MORE, so it stays
 * hidden until the host changes the status.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import book.bean.Recommend;
import book.ui.ReadActivity;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.BookInfo;

import java.util.ArrayList;
import java.util.List;

public class BookItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater mInflater;

    /**
     * Always one shorter than getItemCount, because the last adapter position belongs to the
     * footer.
     */
    List<BookInfo> mDatas = new ArrayList<>();


    //上拉加载更多
    public static final int PULLUP_LOAD_MORE=0;
    //正在加载中
    public static final int LOADING_MORE=1;
    //加载完成已经没有更多数据了
    public static final int NO_LOAD_MORE=2;

    //变量，闲置状态
    private int mLoadMoreStatus = NO_LOAD_MORE;

    public BookItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }




    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, which marks only the last position as the
        // footer.
        if (viewType == TYPE_ITEM){
            View view = mInflater.inflate(R.layout.layout_book_item, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(view);
            return viewHolder;
        }else if (viewType == TYPE_FOOTER){
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            FooterViewHolder footerHolder = new FooterViewHolder(view);
            return footerHolder;
        }
        // getItemViewType produces only TYPE_ITEM and TYPE_FOOTER, so this return is not reached.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Declared final so the click listener below can use the book bound to this row.
            final BookInfo bookInfo = mDatas.get(position);

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Recommend.RecommendBooks books = new Recommend.RecommendBooks();
                    // The id is turned into a string because RecommendBooks keeps _id as text.
                    books._id = "" + bookInfo.getBookNameId();
                    books.author = bookInfo.getAutoName();
                    books.title = bookInfo.BookName;
                    // isFromSD is passed as the freshly built RecommendBooks holds it, since
                    // nothing here sets it.
                    ReadActivity.startActivity(mContext, books,
                            books.isFromSD);
                }
            });
            itemViewHolder.bookAuthorTv.setText("作者: "+bookInfo.getAutoName());
            itemViewHolder.bookname.setText(bookInfo.getBookName());
            // The placeholder image is shown while loading, and the same image is shown when
            // loading fails.
            Glide.with(mContext).load(bookInfo.getBookImg())
                    .placeholder(R.mipmap.bookimg)
                    .error(R.mipmap.bookimg)
                    .into(itemViewHolder.bookImgIv);
            // With no image address, the book name is drawn over the placeholder cover. Otherwise
            // the name overlay is hidden again, which also resets recycled rows.
            if(TextUtils.isEmpty(bookInfo.getBookImg())){
                itemViewHolder.bookNameTv.setVisibility(View.VISIBLE);
                itemViewHolder.bookNameTv.setText(bookInfo.getBookName());
            }else{
                itemViewHolder.bookNameTv.setVisibility(View.GONE);
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // PULLUP_LOAD_MORE and LOADING_MORE show the footer with their text, while
            // NO_LOAD_MORE hides the whole loading layout.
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

    @Override
    public int getItemViewType(int position) {
        // With 3 books the count is 4, so positions 0 to 2 are books and position 3 is the footer.
        // An empty list yields only the footer at position 0.
        int itemCount = getItemCount();
        if (position + 1 == itemCount) return TYPE_FOOTER;
        return TYPE_ITEM;

    }


    /**
     * Replaces the current contents: the list is cleared, then the new items are inserted from
     * index 0.
     */
    public void AddHeaderItem(List<BookInfo> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * Appends the next page after the existing books, leaving the footer last.
     */
    public void AddFooterItem(List<BookInfo> items) {
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row, present even when there are no books.
        return mDatas.size() + 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView bookAuthorTv;
        TextView bookname;
        ImageView bookImgIv;
        View itemView;
        TextView bookNameTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            bookAuthorTv = (TextView) itemView.findViewById(R.id.bookAuthorTv);
            bookname = (TextView) itemView.findViewById(R.id.bookname);
            bookImgIv = (ImageView) itemView.findViewById(R.id.bookImgIv);
            bookNameTv = (TextView) itemView.findViewById(R.id.bookNameTv);
            // Hidden by default; onBindViewHolder shows it only for books without an image
            // address.
            bookNameTv.setVisibility(View.GONE);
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

    /**
     * Redraws the whole list so the footer picks up the new state. status should be one of the
     * three constants, otherwise the footer keeps whatever it showed before.
     */
    public void changeMoreStatus(int status) {
        this.mLoadMoreStatus = status;
        notifyDataSetChanged();

    }


}
