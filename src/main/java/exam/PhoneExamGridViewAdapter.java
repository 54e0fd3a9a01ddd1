/*
 * Fills an answer-card grid with one cell per saved question entry, each labelled with its title
 * number. A cell's style is chosen in order: the cell whose title number equals clickTitleNumber
 * gets the clicked style; otherwise a non-empty content or select value marks it answered;
 * otherwise it looks unanswered. setClickTitleNumber moves the highlight and redraws the grid.
 */
package exam;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.SaveQuestionInfo;

import java.util.List;

/**
 * 答题卡适配器
 */
public class PhoneExamGridViewAdapter extends BaseAdapter {  
    private Context mContext;  
    private List<SaveQuestionInfo> list;  
    private LayoutInflater layoutInflater;
    /**
     * Only stored and returned by its accessors within this class.
     */
    private int mCurrentindex;
    /**
     * The default of 1 is always overwritten by the constructor.
     */
    private int clickTitleNumber = 1;

    public PhoneExamGridViewAdapter(Context context, List<SaveQuestionInfo> list,int clickTitleNumber) {
        this.mContext = context;
        this.list = list;  
        this.layoutInflater = LayoutInflater.from(context);
        this.clickTitleNumber = clickTitleNumber;
    }

    @Override
    public int getCount() {  
        return list.size();  
    }

    @Override
    public Object getItem(int i) {  
        return list.get(i);  
    }

    @Override
    public long getItemId(int i) {  
        return i;  
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SaveQuestionInfo saveQuestionInfo = list.get(i);
        // A new cell is inflated on every call, so the recycled view argument plays no part in the
        // result.
        View inflate = layoutInflater.inflate(R.layout.item_exam_gridview_copy, null);
        TextView btn_exam_selectitem = (TextView) inflate.findViewById(R.id.btn_exam_selectitem);
        // 根据不同状态，设置不同背景色
        btn_exam_selectitem.setText(saveQuestionInfo.getTitleNumber() + "");
        // The clicked check comes first, so the current question keeps the clicked style even when
        // it has been answered.
        if (clickTitleNumber == saveQuestionInfo.getTitleNumber()) {
            btn_exam_selectitem.setBackgroundResource(R.drawable.btn_exam_click);
            btn_exam_selectitem.setTextColor(Color.parseColor("#AAAAAA"));
        } else if (!saveQuestionInfo.getQuestionContent().equals("") || !saveQuestionInfo.getQuestionSelect().equals("")) {
            //已选中
            btn_exam_selectitem.setBackgroundResource(R.drawable.btn_exam_selected);
            btn_exam_selectitem.setTextColor(Color.parseColor("#7CC683"));
        } else {
            //未选中
            btn_exam_selectitem.setBackgroundResource(R.drawable.btn_exam_select);
            btn_exam_selectitem.setTextColor(Color.parseColor("#AAAAAA"));
        }
        return inflate;
    }
    public int getmCurrentindex() {  
        return mCurrentindex;  
    }

    public void setmCurrentindex(int mCurrentindex) {  
        this.mCurrentindex = mCurrentindex;  
    }

    public int getClickTitleNumber() {
        return clickTitleNumber;
    }

    public void setClickTitleNumber(int clickTitleNumber) {
        this.clickTitleNumber = clickTitleNumber;
        // Notifying the adapter makes the grid call getView again, so the highlighted cell follows
        // the new title number.
        this.notifyDataSetChanged();
    }
}
