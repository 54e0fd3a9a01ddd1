/*
 * Renders each SaveQuestionInfo as a numbered cell in a question-picker grid and picks the cell's
 * background and text color from its state. With isSeeAnswer set, cells show the graded outcome.
 * Otherwise the cell whose title number equals clickTitleNumber is highlighted, and the rest are
 * split into answered and unanswered. setClickTitleNumber moves the highlight and redraws the
 * grid.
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

public class ExamGridViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<SaveQuestionInfo> list;
    private int mCurrentindex;
    private LayoutInflater layoutInflater;
    /**
     * Title number of the highlighted cell. It is compared with getTitleNumber(), not with the
     * grid position, and is only consulted when isSeeAnswer is false.
     */
    private int clickTitleNumber = 1;
    /**
     * Fixed at construction; it decides between graded colors and answering colors for every cell.
     */
    private boolean isSeeAnswer;

    public ExamGridViewAdapter(Context mContext, List<SaveQuestionInfo> list, int clickTitleNumber, boolean isSeeAnswer) {
        this.mContext = mContext;
        this.list = list;
        layoutInflater = LayoutInflater.from(mContext);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SaveQuestionInfo saveQuestionInfo = list.get(position);
        // A new cell is inflated on every call, so the passed-in convertView is not reused.
        convertView = layoutInflater.inflate(R.layout.item_exam_gridview, null);
        TextView textView = convertView.findViewById(R.id.btn_exam_selectitem);
        textView.setText(saveQuestionInfo.getTitleNumber() + "");
        if (isSeeAnswer) {
            // Types "3" and "4" are scored rather than marked right or wrong. Any userScore above
            // zero gets the right background, and zero or less falls back to the plain unanswered
            // look instead of the error background.
            if ("3".equals(saveQuestionInfo.getQuestionType()) || "4".equals(saveQuestionInfo.getQuestionType())) {
                if (saveQuestionInfo.getUserScore() > 0) {
                    textView.setBackgroundResource(R.drawable.btn_exam_right);
                    textView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    textView.setBackgroundResource(R.drawable.btn_exam_select);
                    textView.setTextColor(Color.parseColor("#AAAAAA"));
                }
            } else {
                // Every other type uses isRight() alone to choose between the right and error
                // backgrounds.
                textView.setBackgroundResource(saveQuestionInfo.isRight() ? R.drawable.btn_exam_right : R.drawable.btn_exam_error);
                textView.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            // The highlighted cell wins over the answered check, so a clicked question looks the
            // same whether or not it has an answer.
            if (clickTitleNumber == saveQuestionInfo.getTitleNumber()) {
                textView.setBackgroundResource(R.drawable.btn_exam_click);
                textView.setTextColor(Color.parseColor("#AAAAAA"));
            } else {
                // A question counts as unanswered only when both its content and its selection are
                // empty strings; text in either marks it answered. A null in either field throws
                // here.
                if (saveQuestionInfo.getQuestionContent().equals("") && saveQuestionInfo.getQuestionSelect().equals("")) {
                    textView.setBackgroundResource(R.drawable.btn_exam_select);
                    textView.setTextColor(Color.parseColor("#AAAAAA"));
                } else {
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

    /**
     * notifyDataSetChanged makes getView run again, so the old highlight clears and the new one
     * appears.
     */
    public void setClickTitleNumber(int clickTitleNumber) {
        this.clickTitleNumber = clickTitleNumber;
        notifyDataSetChanged();
    }
}
