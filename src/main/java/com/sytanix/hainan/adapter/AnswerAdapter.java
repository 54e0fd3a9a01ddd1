/*
 * Shows one question's answer options as a single-choice list. Each row shows the option flag and
 * title, with a selected or unselected icon taken from that PxItemInfo's select flag. Tapping an
 * unselected row clears every flag, sets its own and redraws, so the choice is stored in the
 * shared PxItemInfo objects rather than in the adapter.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.PxItemInfo;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {

    /**
     * Held by reference, so selection changes write straight into the caller's PxItemInfo objects.
     */
    private List<PxItemInfo> pxItemInfoList;
    private Context context;
    private LayoutInflater inflater;

    public AnswerAdapter(Context context, List<PxItemInfo> pxItemInfoList) {
        this.context = context;
        this.pxItemInfoList = pxItemInfoList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return pxItemInfoList.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHoloer viewHoloer;
        // A new row view gets a holder stored as its tag, and a recycled view reuses the holder
        // from its tag.
        if (convertView == null){
            viewHoloer = new ViewHoloer();
            convertView = inflater.inflate(R.layout.layout_qnswer_item,null);
            viewHoloer.answerItemTv = (TextView) convertView.findViewById(R.id.answerItemTv);
            viewHoloer.answerSelectIv = (ImageView) convertView.findViewById(R.id.answerSelectIv);
            convertView.setTag(viewHoloer);
        }else{
            viewHoloer = (ViewHoloer) convertView.getTag();
        }
        String answerText = pxItemInfoList.get(position).getThemeItemTitle();
        String answerType = pxItemInfoList.get(position).getThemeItemFlag();
        // For example, flag "A" and title "Yes" display as "A、Yes".
        viewHoloer.answerItemTv.setText(answerType+"、"+answerText);
        if (pxItemInfoList.get(position).isSelect())
            viewHoloer.answerSelectIv.setImageResource(R.mipmap.question_selected);
        else
            viewHoloer.answerSelectIv.setImageResource(R.mipmap.noselect);
        // The listener is attached again on every bind so that it captures this row's current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping an already selected option does nothing. Otherwise, clearing before
                // setting keeps at most one option selected.
                if (!pxItemInfoList.get(position).isSelect()){
                    clearSelect(pxItemInfoList);
                    pxItemInfoList.get(position).setSelect(true);
                    AnswerAdapter.this.notifyDataSetChanged();
                }

            }
        });

        return convertView;
    }

    /**
     * Clears the list it is given, which need not be the adapter's own list.
     */
    public void clearSelect(List<PxItemInfo> pxItemInfoList){
        for (PxItemInfo pxItemInfo: pxItemInfoList){
            pxItemInfo.setSelect(false);
        }
    }

    /**
     * Swaps in the new list reference without copying it, then redraws.
     */
    public void changeDataAdapter(List<PxItemInfo> itemInfos){
        this.pxItemInfoList = itemInfos;
        notifyDataSetChanged();
    }

    class ViewHoloer{
        TextView answerItemTv;
        ImageView answerSelectIv;
    }

}
