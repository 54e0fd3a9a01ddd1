/*
 * Lists assessment questions in a RecyclerView. Each row shows a numbered question title above a
 * nested option list driven by a fresh AnswerAdapter. setDatas keeps the caller's list itself, and
 * getDataList returns that same live list. The options picked in the nested lists can therefore be
 * read back later through each PxThemeInfo's options.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.PxThemeInfo;
import com.sytanix.hainan.widget.NoScrollLiistView;

import java.util.ArrayList;
import java.util.List;

public class AssItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Context mContext;
    LayoutInflater mInflater;

    List<PxThemeInfo> mDatas = new ArrayList<>();


    public AssItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    /**
     * Clears the list in place, which also empties the caller's list if that list arrived through
     * setDatas.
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.layout_assment_item, parent, false);

        ItemViewHolder viewHolder = new ItemViewHolder(view);

        return viewHolder;


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Numbering is 1-based and drawn in red through HTML, so position 0 gives "Q1. " followed
        // by the question title.
        String questionTitle = "<font color=\"#ec4747\">Q" + (position + 1) + ". </font>" + mDatas.get(position).getThemeTitle();
        itemViewHolder.questionTitleTv.setText(Html.fromHtml(questionTitle));
        // A new AnswerAdapter is built on every bind. Selections survive rebinding because they
        // live in the PxItemInfo objects, not in the adapter.
        itemViewHolder.questionLv.setAdapter(new AnswerAdapter(mContext, mDatas.get(position).getItemInfo()));

    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView questionTitleTv;
        NoScrollLiistView questionLv;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            questionTitleTv = (TextView) itemView.findViewById(R.id.questionTitleTv);
            questionLv = (NoScrollLiistView) itemView.findViewById(R.id.questionLv);
        }

    }


}
