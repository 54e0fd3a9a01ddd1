/*
 * Builds the question-number grid for an exam, one cell per SaveQuestionInfo, colored by that
 * question's state. With isSeeAnswer set at construction, cells show results: types "3" and "4" by
 * whether the user scored above zero, all other types by isRight(). Otherwise the cell whose title
 * number equals clickTitleNumber is marked as current, and the rest show answered or unanswered
 * from the saved content and selection. Callers move the current marker with setClickTitleNumber,
 * which redraws the grid.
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

public class PadExamGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<SaveQuestionInfo> list;
    private boolean isSeeAnswer;
    private LayoutInflater layoutInflater;
    /**
     * 当前位置
     */
    private int mCurrentindex;
    /**
     * Title number, as returned by getTitleNumber rather than a list position, of the cell drawn
     * as current when not reviewing answers; the constructor overwrites the default of 1.
     */
    private int clickTitleNumber = 1;

    public PadExamGridViewAdapter(Context context,List<SaveQuestionInfo> list,int clickTitleNumber,boolean isSeeAnswer){
        this.mContext = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.clickTitleNumber = clickTitleNumber;
        this.isSeeAnswer = isSeeAnswer;
    }

    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SaveQuestionInfo saveQuestionInfo = list.get(position);
        // A new item view is inflated on every call and the passed convertView is replaced, so
        // each cell's look comes only from the branches below.
        convertView = layoutInflater.inflate(R.layout.item_pad_exam_gridview,null);
        TextView textView = (TextView)convertView.findViewById(R.id.btn_exam_selectitem);
        textView.setText(saveQuestionInfo.getTitleNumber()+"");

        /*不同情况下，gridview条目显示状态*/
        if(isSeeAnswer){ //查看答案之后跟查看所有题目的gridview
            if("3".equals(saveQuestionInfo.getQuestionType()) || "4".equals(saveQuestionInfo.getQuestionType())){ //主观题
                // A score of zero or less gets the grey unselected style, not the error style that
                // objective questions get when wrong.
                if(saveQuestionInfo.getUserScore()>0){ //主观题回答正确
                    textView.setBackgroundResource(R.drawable.btn_exam_right);
                    textView.setTextColor(Color.parseColor("#ffffff"));

                }else{  //主观题回答错误或未回答
                    textView.setBackgroundResource(R.drawable.btn_exam_select);
                    textView.setTextColor(Color.parseColor("#AAAAAA"));
                }
            }else{ //客观题
                textView.setBackgroundResource(saveQuestionInfo.isRight()?R.drawable.btn_exam_right:R.drawable.btn_exam_error);
                textView.setTextColor(Color.parseColor("#ffffff"));
            }
        }else{
            if(clickTitleNumber == saveQuestionInfo.getTitleNumber()){
                textView.setBackgroundResource(R.drawable.btn_exam_click);
                textView.setTextColor(Color.parseColor("#AAAAAA"));

            }else{
                // Both fields must be non-null; only when both are empty strings does the cell
                // show as unanswered, so text in either field counts as answered.
                if(saveQuestionInfo.getQuestionContent().equals("")
                        && saveQuestionInfo.getQuestionSelect().equals("")){
                    textView.setBackgroundResource(R.drawable.btn_exam_select);
                    textView.setTextColor(Color.parseColor("#AAAAAA"));
                }else{
                    textView.setBackgroundResource(R.drawable.btn_exam_selected);
                    textView.setTextColor(Color.parseColor("#7CC683"));
                }
            }
        }



        return convertView;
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
        // notifyDataSetChanged makes the grid call getView again, so the old current cell loses
        // its marker and the new one gains it.
        this.clickTitleNumber = clickTitleNumber;
        notifyDataSetChanged();
    }
}
