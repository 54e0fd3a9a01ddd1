/*
 * Shows the replies under a topic comment as lines of HTML-styled text, showing only the first two
 * unless expanded. getCount limits the rows by isShowMore. getView formats each reply either as
 * "user: content" or in a reply format naming the target user, depending on whether a reply target
 * name is set. setShowMore switches between the two modes and redraws.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.TopicCommentBean;

import java.util.List;

public class CommentChildAdapter extends BaseAdapter {
    List<TopicCommentBean> topicCommentBeans;
    Context context;
    /**
     * false shows at most two replies; true shows all of them.
     */
    boolean isShowMore = false;

    public CommentChildAdapter(List<TopicCommentBean> topicCommentBeans, Context context, boolean isShowMore) {
        this.topicCommentBeans = topicCommentBeans;
        this.context = context;
        this.isShowMore = isShowMore;
    }

    public void setShowMore(boolean isShowMore) {
        this.isShowMore = isShowMore;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Collapsed: show at most two replies
        if (isShowMore == false) {
            // Example: 5 replies collapsed give 2 rows, 1 reply gives 1 row, and 5 replies
            // expanded give 5 rows.
            if (topicCommentBeans.size() < 2) {
                return topicCommentBeans.size();
            } else {
                return 2;
            }
        } else {
            return topicCommentBeans.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflates with the application context from MyApplication, not the stored context
            // field.
            convertView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.layout_text_child_comment,parent,false);
            holder = new ViewHolder();
            holder.chileTextTv = (TextView) convertView.findViewById(R.id.childTextTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TopicCommentBean commentChildBean = topicCommentBeans.get(position);

        // TextUtils.isEmpty treats a null and an empty reply user name alike, and both choose the
        // plain format.
        if(TextUtils.isEmpty(topicCommentBeans.get(position).getReplyUserName())){
            String text="<font color=\"#333333\">" + commentChildBean.getUserName() + "</font>: " + commentChildBean.getContent();
            // Html.fromHtml turns the font tag into a colored span, so the user name is drawn in
            // dark grey.
            holder.chileTextTv.setText(Html.fromHtml(text));
        }else{
            // In the reply format the marker word between the two names is red, and both names are
            // dark grey.
            String text="<font color=\"#333333\">" + commentChildBean.getUserName() + "</font>" +
                    "<font color=\"#ec4747\"> 回复 </font>" +
                    "<font color=\"#333333\">"+commentChildBean.getReplyUserName()+ "</font>"+ commentChildBean.getContent();
            holder.chileTextTv.setText(Html.fromHtml(text));
        }
        return convertView;
    }

    private class ViewHolder {
        TextView chileTextTv;
    }
}
