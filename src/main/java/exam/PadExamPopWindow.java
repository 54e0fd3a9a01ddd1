/*
 * A popup that lists exam questions grouped by type through PadExamPopAdapter, with every group
 * kept expanded. Group-header taps are swallowed. Its size depends on orientation: in landscape it
 * is 55% of the screen width and full height, with a spacer view as tall as the status bar; in
 * portrait it is full width and 70% of the screen height. Question taps are turned into a title
 * number and, together with submit-button taps, passed to ShowContentClick. setExamList swaps in
 * new data and switches between answering mode and answer-review mode; changSiza re-reads the
 * orientation and resizes a popup that is already showing.
 */
package exam;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.utils.ScreenUtil;

import exam.bean.ExamPop;

import java.util.List;

/**
 * 试题标注 Popwindow
 */
public class PadExamPopWindow extends PopupWindow {

	private Context mContext;
	private LayoutInflater inflater;
	private ExpandableListView eLExamlist;
	private LinearLayout tabLeft;
	private View tabLeftView;
	private TextView tabLeftText;
	private LinearLayout tabCenter;
	private View tabCenterView;
	private TextView tabCenterText;
	private LinearLayout tabRight;
	private PadExamPopAdapter adapter;
	private int clickTitleNumber = 1;
	private List<ExamPop> examList;
	private boolean isSeeAnswer;
	private Button btnSub;

	/**
	 * Either pixel sizes or LayoutParams.MATCH_PARENT, depending on which path set them.
	 */
	private int wight, hight;
	private ShowContentClick showContentClick;

	/**
	 * Spacer at the top of the content; in landscape it is given the status-bar height from
	 * ScreenUtil.
	 */
	View viewTitle;
	boolean isLandScape;

	public void setShowContentClick(ShowContentClick showContentClick) {
		this.showContentClick = showContentClick;
	}

	@Override
	public void showAsDropDown(View anchor) {
		// On API 24 and above, the height becomes the distance from the anchor's visible bottom to
		// the bottom of the display, replacing the height set in init. For example, a display 1920
		// px tall with the anchor's bottom at 300 gives 1620.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0版本
			Rect rect = new Rect();
			anchor.getGlobalVisibleRect(rect);
			int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
			setHeight(h);
		}
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		// Only on API 24 exactly, the popup is placed with showAtLocation at the anchor's window y
		// plus its height plus yoff, instead of as a drop-down.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {//7.0版本
			int[] location = new int[2];
			anchor.getLocationInWindow(location);
			showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, location[1] +anchor.getHeight() + yoff);
		} else {
			super.showAsDropDown(anchor, xoff, yoff);
		}
	}

	public PadExamPopWindow(Context context, List<ExamPop> examList,
			int clickTitleNumber) {
		super(context);
		mContext = context;
		this.examList = examList;
		this.clickTitleNumber = clickTitleNumber;
		// The inflater must exist before init inflates the layout.
		inflater = LayoutInflater.from(mContext);
		init();
	}

	private void init() {

		View view = inflater.inflate(R.layout.pad_exam_window_layout, null);
		this.setContentView(view);
		viewTitle = view.findViewById(R.id.viewTitle);

		// Any orientation other than landscape or portrait leaves isLandScape at its default of
		// false.
		int ori = mContext.getResources().getConfiguration().orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			isLandScape = true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			isLandScape = false;
		}
		// With clipping disabled, the popup may extend past the screen bounds.
		setClippingEnabled(false);
		if (isLandScape) {
			// For example, a screen 1080 px wide gives a popup 594 px wide.
			wight = (int) (ScreenUtil.getScreenWidth(mContext) * 0.55);
			hight = LayoutParams.MATCH_PARENT;
			viewTitle.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.getStatusHeight(mContext)));
			viewTitle.setVisibility(View.VISIBLE);
		} else {
			wight = LayoutParams.MATCH_PARENT;
			hight = (int) (ScreenUtil.getScreenHeight(mContext) * 0.7);
			viewTitle.setVisibility(View.GONE);
		}
		setWidth(wight);
		setHeight(hight);

		// Focusable lets the popup take key input such as Back; the background is drawn as plain
		// white.
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.WHITE));

		eLExamlist = (ExpandableListView) view.findViewById(R.id.eLExamlist);
		btnSub = (Button) view.findViewById(R.id.btnSub);
		// 不显示GroupView的图标
		eLExamlist.setGroupIndicator(null);
		tabLeft = (LinearLayout) view.findViewById(R.id.tab_left);
		tabLeftView = view.findViewById(R.id.tab_left_view);
		tabLeftText = (TextView) view.findViewById(R.id.tab_left_text);
		tabCenter = (LinearLayout) view.findViewById(R.id.tab_center);
		tabCenterView = view.findViewById(R.id.tab_center_view);
		tabCenterText = (TextView) view.findViewById(R.id.tab_center_text);
		tabRight = (LinearLayout) view.findViewById(R.id.tab_right);
		adapter = new PadExamPopAdapter(mContext, examList,
				clickTitleNumber);
		eLExamlist.setAdapter(adapter);
		// Every group starts expanded so all the grids are visible; the group-click listener below
		// stops headers from collapsing them.
		for (int i = 0; i < examList.size(); i++) {
			eLExamlist.expandGroup(i);
		}
		eLExamlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so the group is never collapsed.
				return true;
			}
		});
		adapter.setChildClick(new PadExamPopAdapter.ChildClick() {		
			@Override
			public void onChildClick(int groupPosition, int childPosition) {
				// This reads the popup's own examList, which setExamList keeps in step with the
				// adapter's list.
				int currentTitle = examList.get(groupPosition).getList()
						.get(childPosition).getTitleNumber();
				if (showContentClick != null) {
					showContentClick.onShowContent(currentTitle);
				}
			}
		});

		// The submit button only forwards to the listener; it does nothing if no listener is set.
		btnSub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showContentClick != null) {
					showContentClick.onSubmitQuest();
				}
			}
		});
	}

	/**
	 * 设置考试list 并 刷新页面
	 */
	public void setExamList(List<ExamPop> examList,
			boolean isSeeAnswer) {
		// isSeeAnswer is kept for updateUI. Groups are expanded again because the new list may
		// contain groups that have never been expanded.
		this.examList = examList;
		this.isSeeAnswer = isSeeAnswer;
		adapter.refreash(examList, isSeeAnswer);
		for (int i = 0; i < examList.size(); i++) {
			eLExamlist.expandGroup(i);
		}
		updateUI();
	}

	/**
	 * 刷新PopWindow页面
	 */
	private void updateUI() {
		// In answering mode the submit button, the answered/unanswered legend and the right tab
		// are shown. In review mode the submit button and right tab are hidden and the legend
		// switches to correct/wrong. The left tab's drawable is the same in both modes.
		btnSub.setVisibility(isSeeAnswer ? View.GONE : View.VISIBLE);

		tabLeftView
				.setBackgroundResource(isSeeAnswer ? R.drawable.exam_pop_tip_left
						: R.drawable.exam_pop_tip_left);
		tabLeftText.setText(isSeeAnswer ? "正确" : "已作答");
		tabCenterView
				.setBackgroundResource(isSeeAnswer ? R.drawable.exam_pop_tip_error
						: R.drawable.exam_pop_tip_centre);
		tabCenterText.setText(isSeeAnswer ? "错误" : "未作答");
		tabRight.setVisibility(isSeeAnswer ? View.GONE : View.VISIBLE);
	}

	/**
	 * The adapter stores the number and calls notifyDataSetChanged, so every grid is rebuilt with
	 * the new selection.
	 */
	public void clickItemTitleNumber(int clickTitleNumber) {
		this.clickTitleNumber = clickTitleNumber;
		adapter.setClickTitleNumber(clickTitleNumber);
	}
	
	
	/**
	 * Call this after a configuration change. If the orientation is neither landscape nor
	 * portrait, the previous isLandScape value is kept.
	 */
	public void changSiza() {
		int ori = mContext.getResources().getConfiguration().orientation; // 获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			isLandScape = true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			isLandScape = false;
		}
		changView();
	}

	/**
	 * 横竖屏切换
	 */
	public void changView() {
		// Unlike init, both sizes here are pixel values: landscape uses the full screen height and
		// portrait uses the full screen width. update resizes the popup in place; for example, a
		// portrait screen 1920 px tall gives a height of 1344.
		if (isLandScape) {
			wight = (int) (ScreenUtil.getScreenWidth(mContext) * 0.55);
			hight = ScreenUtil.getScreenHeight(mContext);
			viewTitle.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.getStatusHeight(mContext)));
			viewTitle.setVisibility(View.VISIBLE);
		} else {
			wight = ScreenUtil.getScreenWidth(mContext);
			hight = (int) (ScreenUtil.getScreenHeight(mContext) * 0.7);
			viewTitle.setVisibility(View.GONE);
		}
		update(wight, hight);
	}
	
	/**
	 * onShowContent receives the question's title number, not its list position; onSubmitQuest
	 * fires on the submit button.
	 */
	public interface ShowContentClick {
		void onShowContent(int clickTitle);
		void onSubmitQuest();
	}

}
