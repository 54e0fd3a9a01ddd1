/*
 * Full-screen popup that lists all questions grouped by type, lets the user jump to one or submit,
 * and shows a legend that changes between answering and review modes. init inflates the layout,
 * attaches an ExamPopAdapter to the expandable list, expands every group and wires the back area,
 * grid taps and submit button. Taps and submit go out through the optional ShowContentClick
 * listener. setExamList swaps in new data and the review flag, re-expands the groups and updates
 * the legend, while clickItemTitleNumber moves the grid highlight.
 */
package exam;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.SaveQuestionInfo;

import exam.bean.ExamPop;

import java.util.List;

public class ExamPopWindow extends PopupWindow {

    private Context mContext;
    private ExamPopAdapter adapter;
    private List<ExamPop> examList;
    private ExpandableListView eLExamlist;
    private Button btnSub;
    private RelativeLayout backRat;

    private LinearLayout tabLeft;
    private View tabLeftView;
    private TextView tabLeftText;

    private LinearLayout tabCenter;
    private View tabCenterView;
    private TextView tabCenterText;

    private LinearLayout tabRight;


    private LayoutInflater inflater;
    /**
     * Highlighted title number passed to the adapter at construction; later changes go through
     * clickItemTitleNumber.
     */
    private int clickTitleNumber = 1;
    /**
     * Chooses review mode when true and answering mode when false; only setExamList changes it.
     */
    private boolean isSeeAnswer;

    public ExamPopWindow(Context mContext, List<ExamPop> examList, int clickTitleNumber) {
        super(mContext);
        this.mContext = mContext;
        this.examList = examList;
        this.clickTitleNumber = clickTitleNumber;
        inflater = LayoutInflater.from(mContext);
        init();
    }

    public void setShowContentClick(ShowContentClick showContentClick) {
        this.showContentClick = showContentClick;
    }

    /**
     * Optional receiver for question jumps and submit; when it is null, both events are dropped.
     */
    private ShowContentClick showContentClick;

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and later, the height is cut to the space below the anchor's visible bottom.
        // Example: a 1920-pixel-tall display with the anchor's visible frame ending at 300 gives a
        // height of 1620. Below API 24, the MATCH_PARENT height set in init stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            setHeight(height);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Only API 24 exactly takes this path, unlike the one-argument overload, which also covers
        // later versions. It places the window at xoff and at the anchor's window top plus its
        // height plus yoff: a top of 100, a height of 50 and a yoff of 10 give y = 160.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, location[1] + anchor.getHeight() + yoff);
        } else {
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }

    private void init() {
        // Inflated with no parent; the popup's own width and height set below decide its size.
        View view = inflater.inflate(R.layout.exam_window_layout, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.ExamSelectDialogAnimation);
        //设置弹出窗体可获取焦点
        setFocusable(true);
        //设置弹出窗体的背景
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

        eLExamlist = (ExpandableListView) view.findViewById(R.id.eLExamlist);
        btnSub = (Button) view.findViewById(R.id.btnSub);
        backRat = (RelativeLayout) view.findViewById(R.id.backRat);

        // Removes the default expand/collapse arrow, since groups are kept open.
        eLExamlist.setGroupIndicator(null);

        tabLeft = (LinearLayout) view.findViewById(R.id.tab_left);
        tabLeftView = view.findViewById(R.id.tab_left_view);
        tabLeftText = (TextView) view.findViewById(R.id.tab_left_text);

        tabCenter = (LinearLayout) view.findViewById(R.id.tab_center);
        tabCenterView = view.findViewById(R.id.tab_center_view);
        tabCenterText = (TextView) view.findViewById(R.id.tab_center_text);

        tabRight = (LinearLayout) view.findViewById(R.id.tab_right);

        // The adapter shares this examList, so setExamList must pass the new list to the adapter
        // too, as it does.
        adapter = new ExamPopAdapter(mContext, examList, clickTitleNumber);
        eLExamlist.setAdapter(adapter);
        // Groups start expanded so each grid is visible at once; setExamList repeats this for a
        // new list.
        for (int i = 0; i < examList.size(); i++) {
            eLExamlist.expandGroup(i);
        }

        // isSeeAnswer is still false here, so the submit button always starts visible until
        // setExamList runs.
        btnSub.setVisibility(isSeeAnswer ? View.GONE : View.VISIBLE);
        //拦截分组点击，保持分组展开
        eLExamlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });


        //返回点击事件
        backRat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ExamPopWindow.this.dismiss();
            }
        });

        //跳转点击事件
        adapter.setChildClick(new ExamPopAdapter.ChildClick() {
            @Override
            public void onChildClick(int groupPosition, int childPosition) {
                // examList here is the window's field read at tap time, so after setExamList it
                // resolves against the new list. childPosition is the index within that group's
                // questions.
                int titleNumber = examList.get(groupPosition).getList().get(childPosition).getTitleNumber();
                if (showContentClick != null)
                    showContentClick.onShowContent(titleNumber);
            }
        });

        // updateUI hides this button in review mode, so submit can only be pressed while
        // answering.
        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showContentClick != null)
                    showContentClick.onSubmitQuest();
            }
        });
    }

    public void setExamList(List<ExamPop> examList, boolean isSeeAnswer) {
        this.examList = examList;
        this.isSeeAnswer = isSeeAnswer;
        // The adapter gets the new list first, so the group count is right before the groups are
        // expanded below.
        adapter.refreash(examList, isSeeAnswer);
        for (int i = 0; i < examList.size(); i++) {
            eLExamlist.expandGroup(i);
        }

        // Runs last so the button and legend match the flag just stored.
        updateUI();
    }

    private void updateUI() {
        btnSub.setVisibility(isSeeAnswer ? View.GONE : View.VISIBLE);

        // The left legend swatch is the same in both modes; only its label changes, from answered
        // to correct in review mode.
        tabLeftView.setBackgroundResource(R.drawable.exam_pop_tip_left);
        tabLeftText.setText(isSeeAnswer ? "正确" : "已作答");

        // The centre entry shows unanswered while answering and wrong in review mode, and the
        // right entry is hidden in review mode.
        tabCenterView.setBackgroundResource(isSeeAnswer ? R.drawable.exam_pop_tip_error : R.drawable.exam_pop_tip_centre);
        tabCenterText.setText(isSeeAnswer ? "错误" : "未作答");

        tabRight.setVisibility(isSeeAnswer ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores the number and pushes it to the adapter, whose redraw rebuilds every grid with this
     * highlight.
     */
    public void clickItemTitleNumber(int titleNumber) {
        this.clickTitleNumber = titleNumber;
        adapter.setClickTitleNumber(titleNumber);
    }

    /**
     * onShowContent receives the tapped question's title number, and onSubmitQuest receives the
     * submit button press.
     */
    public interface ShowContentClick {
        public void onShowContent(int titleNumber);

        public void onSubmitQuest();
    }
}
