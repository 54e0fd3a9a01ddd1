/*
 * Shows feedback categories as buttons in an AdapterView, with at most one highlighted.
 * changeSelected picks the highlighted position and styles it red while every other row is styled
 * grey. chageFeedAdapte swaps in a new category list and redraws.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.CommentTypeBean;

import java.util.List;

/**
 * 反馈类型Adapter
 */

public class FeedAdapter extends BaseAdapter {
    Context context;
    /**
     * -1 matches no position, so nothing is highlighted until changeSelected is called.
     */
    int mSelect = -1;

    public FeedAdapter(List<CommentTypeBean> commentTypeBeen, Context context) {
        this.commentTypeBeen = commentTypeBeen;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reads the list passed in by the constructor or chageFeedAdapte directly; a null list
        // throws here.
        return commentTypeBeen.size();
    }

    public void changeSelected(int position) {   //刷新方法
        // Selecting the same position again skips the redraw.
        if (position != mSelect) {
            mSelect = position;
            notifyDataSetChanged();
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

    List<CommentTypeBean> commentTypeBeen;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            // Inflated with the application context, so the row takes the application theme rather
            // than the parent's.
            convertView = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.feed_item, parent, false);
            holder = new ViewHolder();
            holder.button = convertView.findViewById(R.id.feedBtn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The button is made non-focusable and non-clickable so touches reach the row and the
        // AdapterView's item click fires.
        holder.button.setFocusable(false);
        holder.button.setClickable(false);
        holder.button.setText(commentTypeBeen.get(position).getClassName());
        // Rows are recycled, so both branches set the background and text color; otherwise a
        // reused view could keep the styling of an earlier selection.
        if (mSelect == position) {
            holder.button.setBackgroundResource(R.drawable.select_shape);
            holder.button.setTextColor(Color.parseColor("#ee3f3f"));

        } else {
            holder.button.setBackgroundResource(R.drawable.edit_fankui);
            holder.button.setTextColor(Color.parseColor("#BDBDBD"));

        }

        return convertView;
    }

    public void chageFeedAdapte(List<CommentTypeBean> commentTypeBeen) {
        // Keeps the caller's list reference and does not reset mSelect, so the same position stays
        // highlighted in the new list.
        this.commentTypeBeen = commentTypeBeen;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        Button button;
    }
}
