/*
 * Builds a grouped question picker. Each ExamPop becomes a group header showing its question-type
 * label and icon, and each group has a single child row holding a GridView of all that group's
 * questions, drawn by ExamGridViewAdapter. The highlighted title number and the review flag are
 * held here and handed to a fresh grid adapter whenever a child row is bound, so refreash and
 * setClickTitleNumber take effect by redrawing. A tap in a grid is reported through ChildClick as
 * the group index plus the position inside that group's list, and is then highlighted in that
 * grid.
 */
package exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.SaveQuestionInfo;

import exam.bean.ExamPop;

import java.util.List;

public class ExamPopAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<ExamPop> examList;
    private int clickTitleNumber = 1;
    /**
     * Stays false until refreash supplies a value; the constructor does not take it.
     */
    private boolean isSeeAnswer;

    public ExamPopAdapter(Context mContext, List<ExamPop> examList, int clickTitleNumber) {
        this.mContext = mContext;
        this.examList = examList;
        this.clickTitleNumber = clickTitleNumber;
    }

    @Override
    public int getGroupCount() {
        return examList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The whole group renders as one grid, so every group has exactly one child however many
        // questions it holds.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return examList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // With one child per group, childPosition is 0, so this returns the group's first question
        // rather than the grid's contents.
        return examList.get(groupPosition).getList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_exam_type_title, null);
            holder = new ViewHolder();
            holder.tvExamTitle = (TextView) convertView.findViewById(R.id.tvExam);
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String content = "";
        // These defaults apply when the type matches none of the codes below: an empty label with
        // the red icon. Each comparison calls equals on getType(), so a null type throws.
        int resId = R.mipmap.ico_exam_answer_red;
        // Type codes map to labels: "0" true/false, "1" single choice, "2" multiple choice, "3"
        // opinion, "4" fill in the blank. Types 0, 3 and 4 share the yellow icon.
        if (examList.get(groupPosition).getType().equals("0")) {
            content = "判断题";
            resId = R.mipmap.ico_exam_answer_yellow;
        } else if (examList.get(groupPosition).getType().equals("1")) {
            content = "单选题";
            resId = R.mipmap.ico_exam_answer_red;
        } else if (examList.get(groupPosition).getType().equals("2")) {
            content = "多选题";
            resId = R.mipmap.ico_exam_answer_blue;
        } else if (examList.get(groupPosition).getType().equals("3")){
            content = "意见题";
            resId = R.mipmap.ico_exam_answer_yellow;
        } else if (examList.get(groupPosition).getType().equals("4")){
            content = "填空题";
            resId = R.mipmap.ico_exam_answer_yellow;
        }
        holder.tvExamTitle.setText(content);
        holder.ivIcon.setImageResource(resId);
        convertView.setFocusable(false);
        return convertView;
    }


    /**
     * Caches the header's title and icon views on the row's tag, so recycled headers skip
     * findViewById.
     */
    class ViewHolder {
        TextView tvExamTitle;
        ImageView ivIcon;
    }

    private ChildClick childClick;

    public void setChildClick(ChildClick childClick) {
        this.childClick = childClick;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dialog_exam_gvselect, null);
        }
        GridView gridView = (GridView) convertView.findViewById(R.id.gv_eaxm_select);

        final ExamPop examPop = examList.get(groupPosition);

        // A new grid adapter is built each time the row is bound, carrying the current
        // clickTitleNumber and isSeeAnswer. This is how notifyDataSetChanged on this adapter
        // reaches the grid cells.
        final ExamGridViewAdapter gridViewAdapter = new ExamGridViewAdapter(mContext, examPop.getList(), clickTitleNumber, isSeeAnswer);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // childClick must be set before the first tap, or this call throws. position
                // indexes examPop's question list, so the pair identifies one question.
                childClick.onChildClick(groupPosition, position);
                // Only this grid's adapter gets the new highlight. This adapter's clickTitleNumber
                // is unchanged, so other groups keep their old highlight, and a rebind of this row
                // reverts it unless setClickTitleNumber is also called.
                gridViewAdapter.setClickTitleNumber(examPop.getList().get(position).getTitleNumber());
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the list and the review flag together and redraws; the next child bind builds grids
     * with the new values.
     */
    public void refreash(List<ExamPop> examList, boolean isSeeAnswer) {
        this.examList = examList;
        this.isSeeAnswer = isSeeAnswer;
        notifyDataSetChanged();
    }

    public interface ChildClick {
        public void onChildClick(int groupPosition, int childPosition);
    }

    public int getClickTitleNumber() {
        return clickTitleNumber;
    }

    /**
     * Redraws every group so each rebuilt grid highlights this title number.
     */
    public void setClickTitleNumber(int clickTitleNumber) {
        this.clickTitleNumber = clickTitleNumber;
        notifyDataSetChanged();
    }
}
