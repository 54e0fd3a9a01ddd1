/*
 * Renders reply messages, each as one line of text with the user name in blue and the message body
 * in grey. getView reuses recycled rows through a ViewHolder kept in the view's tag. It builds a
 * SpannableStringBuilder of the form "name : content" with one color span per part. The list
 * passed to the constructor is kept and read on every call, so getCount follows its current size.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.MessageInfo;

import java.util.List;

public class CommectContentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MessageInfo> messageInfos;
    private Context context;

    public CommectContentAdapter(Context mContext, List<MessageInfo> getChildMsgList) {
        context = mContext;
        messageInfos = getChildMsgList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows are shown.
        return messageInfos == null ? 0 : messageInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // No item lookup or stable ids are provided: getItem always returns null and every id is
        // 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // Inflated without a parent, so the inflater does not apply layout parameters from the
            // row's root element.
            convertView = inflater.inflate(R.layout.layout_commectchile_item, null);
            mViewHolder.commectChildContentTv = (TextView) convertView.findViewById(R.id.commectChildContentTv);
            // Keeping the holder in the tag lets a recycled convertView skip the findViewById
            // call.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        MessageInfo messageInfo = messageInfos.get(position);

        String namePart = "";
        // String concatenation turns a null user name into the text null, and the same holds for a
        // null content below.
        namePart += messageInfo.getUserName() + " : ";
        // nameEnd marks where the name part ends. For "Ann : hi", nameEnd is 6 and contentLength is 2.
        int nameEnd = namePart.length();

        String contentPart = "";
        contentPart += messageInfo.getContent();
        int contentLength = contentPart.length();

        SpannableStringBuilder text = new SpannableStringBuilder(namePart + contentPart);
        ForegroundColorSpan nameSpan = new ForegroundColorSpan(Color.parseColor("#039BE5"));
        ForegroundColorSpan contentSpan = new ForegroundColorSpan(Color.parseColor("#666666"));
        text.setSpan(nameSpan, 0, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The second span covers nameEnd to nameEnd+contentLength, which is exactly the full text length.
        text.setSpan(contentSpan, nameEnd, contentLength + nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mViewHolder.commectChildContentTv.setText(text);

        return convertView;
    }

    class ViewHolder {
        TextView commectChildNameTv;
        TextView commectChildContentTv;
    }
}
