/*
 * Backs a RecyclerView of live sessions followed by one load-more footer row. The host replaces
 * the data with AddHeaderItem, appends pages with AddFooterItem, empties it with clearItems and
 * sets the footer state with changeMoreStatus; each of these rebinds the whole list. Binding
 * formats the sign-up window, shows the venue only when one is given, and styles the sign button
 * and the status tag from the bean's fields. Button clicks go to the SignClickListener set through
 * setOnSignClick: a sign-up when the button reads 立即报名, otherwise a request to open the live room.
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
import android.widget.ProgressBar;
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

public class LiveListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * Created once from the constructor's context and reused for both row types.
     */
    LayoutInflater mInflater;

    /**
     * Data rows only. The footer is the extra slot counted in getItemCount, so data indices match
     * adapter positions.
     */
    private List<LiveBean> mDatas;

    public LiveListAdapter(Context context){
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    /**
     * View-type codes; getItemViewType returns only these two.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;  //说明是带有Footer的

    //上拉加载更多
    public static final int PULLUP_LOAD_MORE = 0;
    //正在加载中
    public static final int LOADING_MORE = 1;
    //加载完成已经没有更多数据了
    public static final int NO_LOAD_MORE = 2;

    //上拉加载更多状态-默认为0
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_ITEM){
            return new HomeLiveViewHolder(mInflater.inflate(R.layout.layout_live_item,parent,false));
        } else if(viewType==TYPE_FOOTER){
            View footView = mInflater.inflate(R.layout.load_more_footview_layout,parent,false);
            FooterViewHolder holder = new FooterViewHolder(footView);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HomeLiveViewHolder) {
            HomeLiveViewHolder viewHolder = (HomeLiveViewHolder) holder;
            final LiveBean liveBean = mDatas.get(position);

            viewHolder.liveTeacherTv.setText(liveBean.getLiveTeacherName() + " | "+ liveBean.getLiveTeacherIntroduce());
            //直播报名时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            // Sign-up times come in as yyyy-MM-dd HH:mm:ss and are shown as yyyy/MM/dd HH:mm. On a
            // parse failure the text view is cleared.
            try {
                Date signStartTime = getDateWithDateString(liveBean.getSignStartTime());
                Date signEnd = getDateWithDateString(liveBean.getSignEnd());
                viewHolder.liveSignTimeTv.setText(sdf.format(signStartTime) + "~" + sdf.format(signEnd));
            } catch (ParseException e) {
                e.printStackTrace();
                viewHolder.liveSignTimeTv.setText("");
            }
            //直播地点
            if(TextUtils.isEmpty(liveBean.getLiveOfflineSeat())){
                viewHolder.LiveOfflineSeatLa.setVisibility(View.GONE);
            }else {
                viewHolder.LiveOfflineSeatLa.setVisibility(View.VISIBLE);
                viewHolder.LiveOfflineSeatTv.setText("直播地点：" + liveBean.getLiveOfflineSeat());
            }
            //直播时间
            viewHolder.liveTimeTv.setText("直播时间：" + liveBean.getShowLiveTime());
            //直播title
            viewHolder.liveTitleTv.setText(liveBean.getTitle());
            //直播简介
            viewHolder.liveintroduceTv.setMText("简介：" +liveBean.getIntroduce());

            // Only the exact string "true" enables the button in red; any other value, including
            // null, greys it out. A disabled button does not deliver clicks.
            if ("true".equals(liveBean.getIsAllowIn())) {
                viewHolder.liveSignTv.setEnabled(true);
                viewHolder.liveSignTv.setTextColor(Color.parseColor("#af131e"));
                viewHolder.liveSignTv.setBackgroundResource(R.drawable.shape);
            }else{
                viewHolder.liveSignTv.setEnabled(false);
                viewHolder.liveSignTv.setTextColor(Color.parseColor("#333333"));
                viewHolder.liveSignTv.setBackgroundResource(R.drawable.shape_gray_live);
            }
            // The server-supplied label is both shown to the user and used below to decide what a
            // click does.
            viewHolder.liveSignTv.setText(liveBean.getButtonShow());
            viewHolder.liveSignTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is routed by comparing the label text: exactly 立即报名 means sign up,
                    // and any other label opens the room. With no listener set, clicks do nothing.
                    if("立即报名".equals(liveBean.getButtonShow())){
                        if(signClickListener != null){
                            signClickListener.onSignClick(v,liveBean);
                        }
                    }else{
                        if(signClickListener != null){
                            // The id is turned into a string by concatenation. position is the
                            // bind-time position captured by this listener.
                            signClickListener.openLive(liveBean.getRoomId(),liveBean.getId()+"" ,position);
                        }
                    }
                }
            });

            // isSign 0 and 1 both show the status text in dark red. Any other value leaves the
            // text and colour from whatever row this holder last showed.
            if(liveBean.getIsSign() == 0){
                viewHolder.liveSignStausTv.setText(liveBean.getSignStatus());
                viewHolder.liveSignStausTv.setTextColor(Color.parseColor("#930000"));

            }else if(liveBean.getIsSign() == 1){
                if(liveBean.getSignStatus().equals("审核中")){
                    viewHolder.liveSignStausTv.setText(liveBean.getSignStatus());
                    viewHolder.liveSignStausTv.setTextColor(Color.parseColor("#930000"));
                }else{
                    viewHolder.liveSignStausTv.setText(liveBean.getSignStatus());
                    viewHolder.liveSignStausTv.setTextColor(Color.parseColor("#930000"));
                }
            }
            //0为未开始，1为直播中，2为已结束。
            if(liveBean.getStatus() == 0){
                viewHolder.liveStatusTv.setText("未开始");
                viewHolder.liveStatusTv.setBackgroundResource(R.mipmap.red_tag);
            }else if(liveBean.getStatus() == 1){
                viewHolder.liveStatusTv.setText("直播中");
                viewHolder.liveStatusTv.setBackgroundResource(R.mipmap.greed_tag);
            }else if(liveBean.getStatus() == 2){
                if(liveBean.getReplay() == 0){
                    viewHolder.liveStatusTv.setBackgroundResource(R.mipmap.gray_tag);
                    viewHolder.liveStatusTv.setText("已结束");
                }else{
                    viewHolder.liveStatusTv.setBackgroundResource(R.mipmap.gray_tag);
                    viewHolder.liveStatusTv.setText("回放");
                }
            }
        }else if(holder instanceof FooterViewHolder){
            final FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Reads the shared load state; NO_LOAD_MORE hides the whole footer layout.
            switch(mLoadMoreStatus){
                case PULLUP_LOAD_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("上拉加载更多...");

                    break;
                case LOADING_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }

    }
    /**
     * Expects the pattern yyyy-MM-dd HH:mm:ss, e.g. "2020-01-02 08:30:00". Text that does not fit
     * throws ParseException, which the bind step catches and answers by blanking the field.
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.parse(dateString);
    }

    /**
     * pos is a data index. The footer's position is one past the last data index, so it is out of
     * range here.
     */
    public LiveBean getItemLiveBean(int pos){
        return mDatas.get(pos);
    }


    @Override
    public int getItemCount() {
        // Adds the footer slot, so an empty list still shows the footer alone.
        return mDatas.size() + 1;
    }

    class HomeLiveViewHolder extends RecyclerView.ViewHolder {

        TextView liveSignTv;
        TextView liveSignStausTv;
        TextView LiveOfflineSeatTv;
        TextView liveStatusTv;
        TextView liveSignTimeTv;
        TextView liveTimeTv;
        TextView liveTeacherTv;
        TextView liveTitleTv;
        LinearLayout LiveOfflineSeatLa;
        ImageView liveHeadIv;
        MyTextView liveintroduceTv;

        public HomeLiveViewHolder(View itemView) {
            super(itemView);
            liveSignTv = (TextView) itemView.findViewById(R.id.liveSignTv);
            liveSignStausTv = (TextView) itemView.findViewById(R.id.liveSignStausTv);
            liveTeacherTv = (TextView) itemView.findViewById(R.id.liveTeacherTv);
            liveSignTimeTv = (TextView) itemView.findViewById(R.id.liveSignTimeTv);
            LiveOfflineSeatTv = (TextView) itemView.findViewById(R.id.LiveOfflineSeatTv);
            LiveOfflineSeatLa = (LinearLayout) itemView.findViewById(R.id.LiveOfflineSeatLa);
            liveTimeTv = (TextView) itemView.findViewById(R.id.liveTimeTv);
            liveTitleTv = (TextView) itemView.findViewById(R.id.liveTitleTv);
            liveStatusTv = (TextView) itemView.findViewById(R.id.liveStatusTv);
            liveintroduceTv = (MyTextView) itemView.findViewById(R.id.liveintroduceTv);
        }
    }

    /**
     * Clears the list before inserting, so despite the name this replaces all rows with items.
     */
    public void AddHeaderItem(List<LiveBean> items){
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<LiveBean> items){
        // Appends a page after the existing rows; the footer stays last because it is counted
        // separately.
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    /**
     * 更新加载更多状态
     */
    public void changeMoreStatus(int status){
        mLoadMoreStatus=status;
        notifyDataSetChanged();
    }

    /**
     * After clearing, getItemCount is 1, so only the footer remains.
     */
    public void clearItems(){
        mDatas.clear();
        notifyDataSetChanged();
    }
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        /*显示加载更多*/
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;
        public FooterViewHolder(View footView) {
            super(footView);
            mTvLoadText = (TextView) footView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) footView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) footView.findViewById(R.id.loadLayout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, e.g. with 4 sessions, position 4 is the footer.
        if(position + 1 == getItemCount()){
            //最后一个item设置为footerView
            return TYPE_FOOTER;
        }else{
            return TYPE_ITEM;
        }
    }

    //立即报名回调接口
    public SignClickListener signClickListener;

    /**
     * The listener is stored in a public field and may stay null; every click checks for null
     * first.
     */
    public void setOnSignClick(SignClickListener clickListener){
        this.signClickListener = clickListener;
    }


}
