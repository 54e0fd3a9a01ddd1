/*
 * Shows courses in a RecyclerView with a title and cover image per row, plus one extra footer row
 * at the end that shows the load-more state. Rows and footer state come in through AddHeaderItem,
 * AddFooterItem, clearItems and changeMoreStatus, and each rebinds the whole list through
 * notifyDataSetChanged. A tapped row passes its CourseInfo to the OnItemListener given to
 * setOnItemListener. That listener must be set before any row is tapped, because the click handler
 * calls it without a null check.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.present.CoursePresenter;

import java.util.ArrayList;
import java.util.List;

public class DialogCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    public String clickId;
    public int clickposition;
    private int mLoadMoreStatus = NO_LOAD_MORE;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Course rows sit at positions 0 to size-1 and the footer at position size.
     */
    List<CourseInfo> mDatas;
    private boolean isPxCourse = false;
    CoursePresenter coursePresenter;

    public DialogCourseAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();

    }
    public void setCoursePresenter(CoursePresenter coursePresenter){
        this.coursePresenter =coursePresenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type gives null; getItemViewType returns only these two.
        if (viewType == TYPE_ITEM) {
            View v = mInflater.inflate(R.layout.layout_dialog_item, parent, false);
            return new ItemViewHolder(v);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        if(payloads!=null&&payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else{
            // Partial update: store the item passed as payload
            CourseInfo entity = (CourseInfo) payloads.get(0);
            mDatas.set(position, entity);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder ihd = (ItemViewHolder) holder;
            final CourseInfo mCourseInfo = mDatas.get(position);

            // Uses courseName and falls back to name when courseName is null or empty.
            if(TextUtils.isEmpty(mCourseInfo.getCourseName())){
                ihd.course_title.setText(mCourseInfo.getName());
            }else {
                ihd.course_title.setText(mCourseInfo.getCourseName());
            }


            // Glide shows the fallback image while loading and when the load fails.
            Glide.with(mContext)
                    .load(mCourseInfo.getCourseImg())
                    .asBitmap()
                    .error(R.mipmap.video_no_img)
                    .placeholder(R.mipmap.video_no_img)
                    .into(ihd.courseIv);
            // mListener is read when the tap happens, not when the row is bound, so a listener set
            // after binding still receives the tap. It gets the CourseInfo from this row's last
            // bind.
            ihd.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClickListener(mCourseInfo);

                }
            });


        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder fhd = (FooterViewHolder) holder;
            // PULLUP_LOAD_MORE and LOADING_MORE show the footer with different texts; any other
            // status leaves the footer as it is.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    fhd.mLoadLayout.setVisibility(View.VISIBLE);
                    fhd.mTvLoadText.setText("\u4e0a\u62c9\u52a0\u8f7d\u66f4\u591a...");
                    break;
                case LOADING_MORE:
                    fhd.mLoadLayout.setVisibility(View.VISIBLE);
                    fhd.mTvLoadText.setText("\u6b63\u52a0\u8f7d\u66f4\u591a...");
                    break;
                case NO_LOAD_MORE:
                    // Nothing more to load: hide the footer
                    fhd.mLoadLayout.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Holds the footer views found in the shared load-more layout.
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

    /**
     * Rows in this layout need only the cover image and the title views.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView courseIv;
        TextView course_title;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            courseIv = (ImageView) itemView.findViewById(R.id.course_img_fg);
            course_title = (TextView) itemView.findViewById(R.id.course_title_fg);


        }
    }

    private OnItemListener mListener;

    public void setOnItemListener(OnItemListener listener) {
        mListener = listener;
    }

    /**
     * Called once per tap with the CourseInfo bound at the tapped row.
     */
    public interface OnItemListener {
        void onItemClickListener(CourseInfo item);
    }


    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, because getItemCount adds one; with an empty
        // list, position 0 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Clears the list first, so this replaces all rows rather than adding items at the top.
     */
    public void AddHeaderItem(List<CourseInfo> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<CourseInfo> items) {

        // Adds the new items after the existing rows, e.g. for the next page.
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    // Updates the footer load state and refreshes the list
    public void changeMoreStatus(int status) {
        // The status is read only while the footer is bound, so this rebinds every row, not only
        // the footer.
        mLoadMoreStatus = status;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // The extra one is the footer row, which exists even when the list is empty.
        return mDatas.size() + 1;

    }

    /**
     * Mp4, JYAicc and JYScorm open the video player with the course id; "h5" opens the web player;
     * any other type opens nothing. Matching is case-sensitive.
     */
    private void toplayVideo(CourseInfo courseInfo) {
        String type = courseInfo.getCourseType();

        if ("Mp4".equals(type)||"JYAicc".equals(type) || "JYScorm".equals(type)) {
            Intent intent = new Intent(mContext,
                    PlayVideoActivity.class);
            intent.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent);
        }


        if ("h5".equals(type)) {
            Intent intent = new Intent(mContext,
                    PlayH5Activity.class);
            // A URL containing "http" is used as is; any other value is treated as a path and
            // prefixed with a fixed site root. getOnlineUrl must not return null.
            if(courseInfo.getOnlineUrl().contains("http")){
                intent.putExtra("url", courseInfo.getOnlineUrl());
            }else{
                intent.putExtra("url", "https://www.training-portal.example" + courseInfo.getOnlineUrl());
            }
            intent.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent);
        }
    }



}
