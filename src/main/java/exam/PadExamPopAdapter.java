/*
 * Feeds an ExpandableListView with one group per ExamPop: the group header shows a label for the
 * question type, and the group's single child is a grid of that group's questions. The adapter
 * holds clickTitleNumber and isSeeAnswer and passes them into a new PadExamGridViewAdapter each
 * time a grid is bound. So refreash and setClickTitleNumber only need to store the new values and
 * call notifyDataSetChanged for the visible grids to pick them up. Grid taps leave through
 * ChildClick as a group index and a position within that group.
 */
package exam;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sytanix.hainan.R;

import exam.bean.ExamPop;

import java.util.List;

public class PadExamPopAdapter extends BaseExpandableListAdapter {

	private List<ExamPop> examList;
	private Context mContext;
	/**
	 * Starts at 1, but the constructor overwrites it with the caller's value before any grid is
	 * built.
	 */
	private int clickTitleNumber = 1;
	/**
	 * Stays false until refreash supplies a value.
	 */
	private boolean isSeeAnswer;
	private ChildClick childClick;

	public PadExamPopAdapter(Context context,
			List<ExamPop> examList, int clickTitleNumber) {
		mContext = context;
		this.examList = examList;
		this.clickTitleNumber = clickTitleNumber;
	}

	public void setChildClick(ChildClick childClick){
		this.childClick = childClick;
	}
	
	@Override
	public int getGroupCount() {
		return examList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The whole question grid is one child, so the framework only asks for child 0 of each
		// group.
		return 1;
	}
	
	@Override
	public Object getGroup(int groupPosition) {
		return examList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return examList.get(groupPosition).getList()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; hasStableIds returns false, so the list does not rely on them
		// across data changes.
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
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflated headers keep their ViewHolder in the view tag, so recycled headers skip
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.item_pad_exam_type_title, null);
			holder = new ViewHolder();
			holder.tvExamTitle = (TextView) convertView
					.findViewById(R.id.tvExam);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Maps the type code to a label, for example "2" gives the multi-choice label; any code
		// other than "0" to "4" leaves the header text empty.
		String type = "";
		if(examList.get(groupPosition).getType().equals("0")){
			type = "判断题";
		}else if(examList.get(groupPosition).getType().equals("1")){
			type = "单选题";
		}else if(examList.get(groupPosition).getType().equals("2")){
			type = "多选题";
		}else if(examList.get(groupPosition).getType().equals("3")){
			type = "意见题";
		}else if(examList.get(groupPosition).getType().equals("4")){
			type = "填空题";
		}
		holder.tvExamTitle.setText(type);
		convertView.setFocusable(false);
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Only the view is recycled: a fresh grid adapter is created on every bind, so the grid
		// always reflects the current clickTitleNumber and isSeeAnswer.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dialog_pad_exam_gvselect, null);
		}
		GridView gridView = (GridView) convertView
				.findViewById(R.id.gv_eaxm_select);
		//getList 是包含所有问题的
		final ExamPop popup = examList.get(groupPosition);
		final PadExamGridViewAdapter gridViewAdapter = new PadExamGridViewAdapter(
				mContext, popup.getList(), clickTitleNumber,
				isSeeAnswer);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> gridParent, View itemView, int position,
					long id) {
				// The listener runs first, then this grid marks the tapped question. For example,
				// tapping cell 3 reports (groupPosition, 3) and passes the title number of
				// popup.getList().get(3) to the grid adapter. The adapter's own clickTitleNumber
				// field is not changed here.
				childClick.onChildClick(groupPosition, position);
				gridViewAdapter.setClickTitleNumber(popup.getList().get(position)
						.getTitleNumber());
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
		TextView tvExamTitle;
	}

	/**
	 * Because getChildView rebuilds each grid adapter, notifyDataSetChanged is enough to push the
	 * new list and isSeeAnswer into every grid.
	 */
	public void refreash(List<ExamPop> examList,
			boolean isSeeAnswer) {
		this.examList = examList;
		this.isSeeAnswer = isSeeAnswer;
		notifyDataSetChanged();
	}

	public int getClickTitleNumber() {
		return clickTitleNumber;
	}

	/**
	 * Grids read the new value when notifyDataSetChanged rebinds them.
	 */
	public void setClickTitleNumber(int clickTitleNumber) {
		this.clickTitleNumber = clickTitleNumber;
		notifyDataSetChanged();
	}
	
	/**
	 * Positions are counted the way this adapter lays out the data: the group index, then the
	 * index within that group's getList.
	 */
	public interface ChildClick{
		/**
		 * 
		 * @param groupPosition 第几类
		 * @param childPosition 第几类中的第几个问题
		 */
		void onChildClick(int groupPosition, int childPosition);
	}

}
