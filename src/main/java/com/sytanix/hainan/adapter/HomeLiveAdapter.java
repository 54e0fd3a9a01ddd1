/*
 * Shows live sessions in a RecyclerView, one card per LiveBean held in an internal list that
 * AddHeaderItem replaces and clearItems empties. onBindViewHolder turns each bean into text,
 * visibility and colour choices: the sign-up window, an optional venue, status tags and an action
 * button. The button either starts a sign-up or opens the live room through the SignClickListener
 * set with setOnSignClick, and the button's label decides which. getItemLiveBean lets callers read
 * back the bean at a position, such as the one openLive reports.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.SignClickListener;
import com.sytanix.hainan.bean.LiveBean;
import com.sytanix.hainan.view.MyTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    LayoutInflater mInflater;
    /**
     * Owned by the adapter; callers can only replace it wholesale or clear it.
     */
    private List<LiveBean> mDatas;

    public HomeLiveAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = new ArrayList<>();

    }



    /**
     * Parses server times in the pattern yyyy-MM-dd HH:mm:ss with a new formatter per call, and
     * throws ParseException on a mismatch.
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.parse(dateString);
    }

    @Override
    public HomeLiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_live_item, parent, false);
        return new HomeLiveViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HomeLiveViewHolder liveViewHolder = (HomeLiveViewHolder) holder;
        final LiveBean liveBean = mDatas.get(position);
        liveViewHolder.liveTeacherTv.setText(liveBean.getLiveTeacherName()+" | "+liveBean.getLiveTeacherIntroduce());
        // The display pattern drops seconds and uses slashes; the start and end times are joined
        // by a tilde.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {

            Date date = getDateWithDateString(liveBean.getSignStartTime());
            Date signEndDate = getDateWithDateString(liveBean.getSignEnd());
            liveViewHolder.liveSignTimeTv.setText(sdf.format(date) + "~" + sdf.format(signEndDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // TextUtils.isEmpty treats null and empty alike, so a missing venue hides the whole venue
        // row.
        if (TextUtils.isEmpty(liveBean.getLiveOfflineSeat())){
            liveViewHolder.LiveOfflineSeatLa.setVisibility(View.GONE);
        } else {
            liveViewHolder.LiveOfflineSeatLa.setVisibility(View.VISIBLE);
            liveViewHolder.LiveOfflineSeatTv.setText("直播地点："+liveBean.getLiveOfflineSeat());
        }
        liveViewHolder.liveTimeTv.setText("直播时间：" + liveBean.getShowLiveTime());
        liveViewHolder.liveintroduceTv.setMText("简介：" + liveBean.getIntroduce());
        liveViewHolder.liveTitleTv.setText(liveBean.getTitle());
        // Only the exact string true enables the button, with red text and the active background;
        // any other value, null included, disables it and greys it out.
        if("true".equals(liveBean.getIsAllowIn())){
            liveViewHolder.liveSignTv.setEnabled(true);
            liveViewHolder.liveSignTv.setTextColor(Color.parseColor("#af131e"));
            liveViewHolder.liveSignTv.setBackgroundResource(R.drawable.shape);
        } else {
            liveViewHolder.liveSignTv.setEnabled(false);
            liveViewHolder.liveSignTv.setTextColor(Color.parseColor("#333333"));
            liveViewHolder.liveSignTv.setBackgroundResource(R.drawable.shape_gray_live);
        }
        liveViewHolder.liveSignTv.setText(liveBean.getButtonShow());
        liveViewHolder.liveSignTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice rests on the button's label, not on isAllowIn. The sign-up label
                // calls onSignClick with the bean; any other label opens the room with the room
                // id, the bean id as text and the bound position.
                if("立即报名".equals(liveBean.getButtonShow())){
                    if (signClickListener != null) {
                        signClickListener.onSignClick(v, liveBean);
                    }
                }else {
                    if (signClickListener != null) {
                        signClickListener.openLive(liveBean.getRoomId(),liveBean.getId()+"",position);
                    }
                }
            }
        });

        // isSign values 0 and 1 both show the server's status text in the same dark red; any other
        // value leaves the view as last bound.
        if (liveBean.getIsSign() == 0) {
            //未报名
            liveViewHolder.liveSignStausTv.setTextColor(Color.parseColor("#930000"));
            liveViewHolder.liveSignStausTv.setText(liveBean.getSignStatus());
        } else if (liveBean.getIsSign() == 1) {
            if(liveBean.getSignStatus().equals("审核中")){
                liveViewHolder.liveSignStausTv.setTextColor(Color.parseColor("#930000"));
                liveViewHolder.liveSignStausTv.setText(liveBean.getSignStatus());
            } else {
                liveViewHolder.liveSignStausTv.setTextColor(Color.parseColor("#930000"));
                liveViewHolder.liveSignStausTv.setText(liveBean.getSignStatus());
            }
        }


        // Status 0 and 1 map to the not-started and live tags. Status 2 shows an ended or replay
        // label on a gray tag, depending on whether replay is 0. Other values leave the tag
        // untouched.
        if (liveBean.getStatus() == 0) {
            liveViewHolder.liveStatusTv.setText("未开始");
            liveViewHolder.liveStatusTv.setBackgroundResource(R.mipmap.red_tag);
        } else if (liveBean.getStatus() == 1) {
            liveViewHolder.liveStatusTv.setText("直播中");
            liveViewHolder.liveStatusTv.setBackgroundResource(R.mipmap.greed_tag);
        } else if (liveBean.getStatus() == 2) {
            if (liveBean.getReplay() == 0) {
                liveViewHolder.liveStatusTv.setBackgroundResource(R.mipmap.gray_tag);
                liveViewHolder.liveStatusTv.setText("已结束");
            } else {
                liveViewHolder.liveStatusTv.setBackgroundResource(R.mipmap.gray_tag);
                liveViewHolder.liveStatusTv.setText("回放");
            }

        }
    }

    public LiveBean getItemLiveBean(int position){
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount()-1.
        return mDatas.get(position);
    }

    public void setOnSignClick(SignClickListener listener) {
        this.signClickListener = listener;
    }

    /**
     * Null until setOnSignClick is called; the click handler checks it on each tap.
     */
    public SignClickListener signClickListener;


    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    public void AddHeaderItem(List<LiveBean> list) {
        mDatas.clear();
        // Clearing first makes this a replace, so afterwards the list holds exactly the given
        // sessions.
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }


    public void clearItems() {
        this.mDatas.clear();
        notifyDataSetChanged();
    }


    class HomeLiveViewHolder extends RecyclerView.ViewHolder {
        TextView liveTimeTv, liveTeacherTv, liveSignTimeTv, liveSignTv, liveSignStausTv, liveTitleTv, liveStatusTv, LiveOfflineSeatTv;
        MyTextView liveintroduceTv;
        ImageView liveHeadIv;
        LinearLayout LiveOfflineSeatLa;

        public HomeLiveViewHolder(View itemView) {
            super(itemView);
            liveSignTv = itemView.findViewById(R.id.liveSignTv);
            liveSignStausTv = itemView.findViewById(R.id.liveSignStausTv);
            liveTeacherTv = itemView.findViewById(R.id.liveTeacherTv);
            liveTimeTv = itemView.findViewById(R.id.liveTimeTv);
            liveSignTimeTv = itemView.findViewById(R.id.liveSignTimeTv);
            LiveOfflineSeatTv = itemView.findViewById(R.id.LiveOfflineSeatTv);
            LiveOfflineSeatLa = itemView.findViewById(R.id.LiveOfflineSeatLa);
            liveTitleTv = itemView.findViewById(R.id.liveTitleTv);
            liveStatusTv = itemView.findViewById(R.id.liveStatusTv);
            liveintroduceTv = itemView.findViewById(R.id.liveintroduceTv);
        }
    }

}
