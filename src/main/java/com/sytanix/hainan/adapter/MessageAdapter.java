/*
 * Shows message entries in a RecyclerView, followed by one footer row that reports the load-more
 * state, using the same position and footer scheme as the live list. Each row shows a title, a
 * date reformatted to year.month.day, and a video icon for "Course" messages. Tapping a "Notice"
 * opens a web detail page for its id. Tapping a "Course" sends an async POST for the course
 * details, and on success toplayVideo picks the video or H5 player from the returned course type.
 * The message list is the caller's own list object, so the adapter's add and clear calls change it
 * too.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.InfoDetailActivity;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.MessageContentBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced in the constructor by the caller's list. Adapter and caller then hold the same list
     * object, so changes made through either are visible to both, but the caller's own changes
     * need a notify call to redraw.
     */
    List<MessageContentBean> mDatas = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Footer states set through changeMoreStatus. A value outside these three leaves the footer as
     * it was last bound.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    // 上拉加载更多状态-默认为0
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;
    private static final int TYPE_ITEM = 0; //普通Item View
    private static final int TYPE_FOOTER = 1;

    /**
     * The list is stored by reference, not copied. A null list would make getItemCount fail.
     */
    public MessageAdapter(Context context, List<MessageContentBean> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * A new formatter is built on every call. Text that does not match the year-month-day
     * 24-hour-time pattern throws ParseException.
     */
    Date getDateWithDateString(String sdate) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Date类型的日期型
        return sdf.parse(sdate);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only TYPE_ITEM or TYPE_FOOTER, so one of the two branches always
        // assigns holder.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.message_adapter, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.load_more_footview_layout, parent, false);
            holder = new FooterViewHolder(view);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // 把数据设置到item上
            final MessageContentBean messageContentBean = mDatas.get(position);
            itemHolder.message_title.setText(messageContentBean.getTitle());
            // A type other than "Course" or "Notice" changes nothing, so a recycled row keeps the
            // icon visibility of its previous message.
            if ("Course".equals(messageContentBean.getType())) {
                itemHolder.message_vodie.setVisibility(View.VISIBLE);
            } else if ("Notice".equals(messageContentBean.getType())) {
                itemHolder.message_vodie.setVisibility(View.GONE);
            }
            // Converts the stored "yyyy-MM-dd HH:mm:ss" text to "yyyy.MM.dd" and drops the time.
            // On ParseException the date is not set, so a recycled row keeps the previous
            // message's date.
            String dateTime = "";
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

            try {
                Date date1 = getDateWithDateString(messageContentBean.getCreatedate());
                dateTime = sdf.format(date1);
                itemHolder.message_date.setText(dateTime);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Unlike the null-tolerant checks used while binding, getType().equals here requires a
            // non-null type when the row is tapped.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (messageContentBean.getType().equals("Notice")) {

                        Intent intent = new Intent(context, InfoDetailActivity.class);
                        intent.putExtra("URL", "https://www.learning-portal.example/api/mobile/GetNoticeInfoContent?id=" + messageContentBean.getId());
                        intent.putExtra("Title", "消息详情");
                        context.startActivity(intent);
                    } else if (messageContentBean.getType().equals("Course")) {
                        // Concatenating with "" turns the numeric id into the String that the
                        // request parameters expect.
                        GetCourseDetail("" + messageContentBean.getId());
                    }
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE: //上拉加载更多
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE://正在加载中
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE: //不能加载更多
                    footerHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为FooterView
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Clears and refills the list shared with the caller, so the caller's list ends up holding the
     * new page.
     */
    public void AddHeaderItem(List<MessageContentBean> list) {
        mDatas.clear();
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }

    //添加数据
    public void AddFooterItem(List<MessageContentBean> list) {
        // Appends after the current last message. The footer keeps its place at position
        // mDatas.size().
        mDatas.addAll(mDatas.size(), list);
        notifyDataSetChanged();
    }

    //修改上啦加载更多的状态
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer. For example, 5 messages give 6 rows, with the footer at
        // position 5.
        return mDatas.size() + 1;
    }

    /**
     * This itemView field hides the inherited one, but both point to the same view because the
     * constructor assigns it from the view passed to super.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView message_title;
        TextView message_date;
        ImageView message_vodie;

        public ItemViewHolder(View view) {
            super(view);
            itemView = view;
            message_title = (TextView) itemView.findViewById(R.id.message_title);
            message_date = (TextView) itemView.findViewById(R.id.message_date);
            message_vodie = (ImageView) itemView.findViewById(R.id.message_video);

        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLoadLayout;
        TextView mTvLoadText;
        ProgressBar mPbLoad;

        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
        }
    }

    /**
     * Opens a player for the course type. "Mp4" and "JYAicc" start PlayVideoActivity with the
     * CourseId, "h5" starts PlayH5Activity with a URL, and any other type opens nothing.
     */
    private void toplayVideo(CourseInfo dataBean) {

        String courseType = dataBean.getCourseType();

        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType)) {
            Intent intent = new Intent(context, PlayVideoActivity.class);
            intent.putExtra("CourseId", dataBean.getCourseId());
            context.startActivity(intent);
        }
        if ("h5".equals(courseType)) {
            Intent intent = new Intent(context, PlayH5Activity.class);
            // Any URL containing "http" is passed through unchanged. A relative path gets the site
            // root prepended, so "/a/b.html" becomes the root followed by "/a/b.html".
            if (dataBean.getOnlineUrl().contains("http")) {
                intent.putExtra("url", dataBean.getOnlineUrl());
            } else {
                intent.putExtra("url", "https://www.learning-portal.example" + dataBean
                        .getOnlineUrl());
            }
            intent.putExtra("CourseId", dataBean.getCourseId());
            context.startActivity(intent);
        }
    }

    //获取资源路径
    public void GetCourseDetail(String id) {
        // Sends Id as a POST parameter and the user's sign as the ASPXAUTH header. Appending ""
        // means a null sign is sent as the text "null".
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                        .setUrl("https://www.learning-portal.example/api/mobile/GetCourseDetail?")
                        .addParams(params).addHeads(heads).setRequestType(HttpInfo.POST).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // On failure, the response detail is both logged and shown to the user as
                        // a toast.
                        LogUtils.e("GetCourseDetail", info.getRetDetail());
                        ToastUtils.showShortToast(info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String result = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(result);
                        String type = jsonObject.optString("Type");
                        // getString throws JSONException when Message is absent, and this happens
                        // before Type is checked, so every response must carry Message.
                        String message = jsonObject.getString("Message");
                        // A "401" type opens the logged-out dialog and returns early, so that
                        // response is not logged.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        }
                        if ("0".equals(type)) {
                            ToastUtils.showShortToast(message);
                        } else {
                            // Any Type other than "401" or "0" is treated as success, and Data
                            // must then be an object that maps to CourseInfo.
                            CourseInfo dataBean =
                                    JsonUitl.stringToObject(jsonObject.getJSONObject("Data").toString(), CourseInfo.class);
                            toplayVideo(dataBean);
                        }
                        LogUtils.e("GetCourseDetail", result);
                    }
                });

    }

}
