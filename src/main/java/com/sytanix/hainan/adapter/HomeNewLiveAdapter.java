/*
 * Shows live sessions in a RecyclerView, one row per LiveBean, filling the teacher, introduction,
 * time, title and a status tag from each bean. Callers replace every row with AddHeaderItem or
 * empty the list with clearItems, and both rebind all rows through notifyDataSetChanged. Tapping a
 * row opens LiveDetailedActivity with that row's bean.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.SignClickListener;
import com.sytanix.hainan.activity.LiveDetailedActivity;
import com.sytanix.hainan.bean.LiveBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeNewLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Used both to inflate rows and to start the detail activity when a row is tapped.
     */
    private Context mContext;
    LayoutInflater mInflater;
    /**
     * The adapter owns this list; its size is the row count and each index is a row position.
     */
    private List<LiveBean> mDatas;
    public SignClickListener signClickListener;


    public HomeNewLiveAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }


    @Override
    public HomeNewLiveAdapter.HomeLiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_livenew_item, parent, false);
        return new HomeLiveViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HomeLiveViewHolder itemHolder = (HomeLiveViewHolder) holder;
        // The position stays within 0..size-1 because the list only changes through the methods
        // below, and each of them notifies the adapter.
        final LiveBean liveBean = mDatas.get(position);
        itemHolder.liveTeacherTv.setText(liveBean.getLiveTeacherName());
        itemHolder.LiveTeacherIntroducTv.setText(liveBean.getLiveTeacherIntroduce());
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            // Each call parses with "yyyy-MM-dd HH:mm:ss"; text in another shape throws
            // ParseException, which is caught here so the rest of the row is still bound.
            getDateWithDateString(liveBean.getSignStartTime());
            getDateWithDateString(liveBean.getSignEnd());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        itemHolder.liveTimeTv.setText("直播时间："+liveBean.getShowLiveTime());
        itemHolder.liveTitleTv.setText(liveBean.getTitle());

        // A new listener is set on every bind, so a recycled view opens the bean for its current
        // position, which is captured as final above.
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LiveDetailedActivity.class);
                // The bean goes in as a single extra, so LiveBean must be Serializable or
                // Parcelable for this overload to compile.
                intent.putExtra("liveBean",liveBean);
                mContext.startActivity(intent);

            }
        });

        // Statuses 0, 1 and 2 each set a label and a tag background, and for status 2 the replay
        // flag chooses between two labels on the same gray tag. Any other status leaves the tag as
        // it was last bound on this recycled view.
        if (liveBean.getStatus() == 0) {
            itemHolder.liveStatusTv.setText("未开始");
            itemHolder.liveStatusTv.setBackgroundResource(R.mipmap.red_tag);
        } else if (liveBean.getStatus() == 1) {
            itemHolder.liveStatusTv.setText("直播中");
            itemHolder.liveStatusTv.setBackgroundResource(R.mipmap.greed_tag);
        } else if (liveBean.getStatus() == 2) {
            if (liveBean.getReplay() == 0) {
                itemHolder.liveStatusTv.setBackgroundResource(R.mipmap.gray_tag);
                itemHolder.liveStatusTv.setText("已结束");
            } else {
                itemHolder.liveStatusTv.setBackgroundResource(R.mipmap.gray_tag);
                itemHolder.liveStatusTv.setText("回放");
            }
        }


    }

    /**
     * Parses text such as "2021-03-04 08:00:00" and throws ParseException when the text does not
     * match the pattern.
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.parse(dateString);
    }

    /**
     * An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
     */
    public LiveBean getItemLiveBean(int position) {
        return mDatas.get(position);
    }

    public void setOnSignClick(SignClickListener signClickListener) {
        this.signClickListener = signClickListener;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up the row's views once when the holder is created, so each bind only sets their
     * contents.
     */
    class HomeLiveViewHolder extends RecyclerView.ViewHolder {
        TextView liveTeacherTv;
        TextView liveTimeTv;
        TextView liveTitleTv;
        TextView liveStatusTv;
        ImageView liveHeadIv;
        TextView LiveTeacherIntroducTv;

        public HomeLiveViewHolder(View view) {
            super(view);

            liveTeacherTv = (TextView) view.findViewById(R.id.liveTeacherTv);
            liveTimeTv = (TextView) view.findViewById(R.id.liveTimeTv);
            liveTitleTv = (TextView) view.findViewById(R.id.liveTitleTv);
            liveStatusTv = (TextView) view.findViewById(R.id.liveStatusTv);
            LiveTeacherIntroducTv = (TextView) view.findViewById(R.id.LiveTeacherIntroducTv);

        }
    }

    //下拉刷新，增加数据
    public void AddHeaderItem(List<LiveBean> list) {
        // Clearing first makes the given list replace the rows rather than go above them; a null
        // list makes addAll throw after the old rows are already gone.
        mDatas.clear();
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }
}
