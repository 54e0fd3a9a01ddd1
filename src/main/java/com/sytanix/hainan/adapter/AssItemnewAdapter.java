/*
 * Shows the same numbered question list as AssItemAdapter, but as a BaseAdapter for a ListView.
 * Each row holds a nested option list driven by a fresh AnswerAdapter over that question's
 * PxItemInfo list. setDatas keeps the caller's list, and getDataList hands it back, so answers
 * chosen in the rows can be read from the PxThemeInfo objects afterwards.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.PxThemeInfo;
import com.sytanix.hainan.widget.NoScrollLiistView;

import java.util.ArrayList;
import java.util.List;

public class AssItemnewAdapter extends BaseAdapter {


    Context mContext;
    LayoutInflater mInflater;

    List<PxThemeInfo> mDatas = new ArrayList<>();




    public AssItemnewAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    /**
     * Clears the held list in place, which also empties the caller's list if that list was passed
     * to setDatas.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void setDatas(List<PxThemeInfo> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }
    public List<PxThemeInfo> getDataList(){
        return mDatas;
    }


    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHoloer viewHoloer;
        // A new row gets a holder stored as its tag, and a recycled row reuses the holder, so its
        // title and nested adapter are overwritten below.
        if (convertView == null){
            viewHoloer = new ViewHoloer();
            convertView = mInflater.inflate(R.layout.layout_assment_item,null);
            viewHoloer.questionTitleTv = (TextView) convertView.findViewById(R.id.questionTitleTv);
            viewHoloer.questionLv = (NoScrollLiistView) convertView.findViewById(R.id.questionLv);
            convertView.setTag(viewHoloer);
        }else{
            viewHoloer = (ViewHoloer) convertView.getTag();
        }
        // Position 0 renders as a red "Q1. " followed by the question title.
        String questionTitle = "<font color=\"#ec4747\">Q" + (position + 1) + ". </font>" + mDatas.get(position).getThemeTitle();
        viewHoloer.questionTitleTv.setText(Html.fromHtml(questionTitle));
        // The nested adapter is rebuilt on every getView call; option selection persists only
        // through the PxItemInfo flags.
        viewHoloer.questionLv.setAdapter(new AnswerAdapter(mContext, mDatas.get(position).getItemInfo()));


        return convertView;
    }

    class ViewHoloer{
        TextView questionTitleTv;
        NoScrollLiistView questionLv;
        View itemView;
    }

}
