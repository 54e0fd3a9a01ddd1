/*
 * Shows a full-width popup with a grid of question numbers so the user can jump straight to a
 * question. The constructor stores the question list and the current 1-based number, then init
 * builds the content view and a PhoneExamGridViewAdapter over them. Later page changes reach the
 * adapter through clickItemTitleNumber. A tap on grid position p is reported to the registered
 * ShowContentClick as p + 1, and it is dropped if no listener has been set. Both showAsDropDown
 * overrides change placement on newer platform levels.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.SaveQuestionInfo;
import com.sytanix.hainan.utils.ScreenUtil;

import java.util.List;

public class PhoneExamPopWindow extends PopupWindow {
    private GridView gv_eaxm_select;
    private int clickTitleNumber = 1;//当前显示的题目（viewpager的当前位置+1）
    private Context mContext;
    private int hight;

    private ShowContentClick showContentClick;
    private LayoutInflater inflater;

    private PhoneExamGridViewAdapter adapter;

    public List<SaveQuestionInfo> examList;

    public PhoneExamPopWindow(Context context, List<SaveQuestionInfo> examList, int clickTitleNumber) {
        super(context);
        this.mContext = context;
        this.examList = examList;
        this.clickTitleNumber = clickTitleNumber;
        inflater = LayoutInflater.from(mContext);
        this.setAnimationStyle(R.style.ExamSelectDialogAnimation);
        init();
    }

    public void setShowContentClick(ShowContentClick showContentClick) {
        this.showContentClick = showContentClick;
    }

    @Override
    public void showAsDropDown(View anchor) {
        // From API 24 on, the height set in init is replaced by the space between the anchor's
        // visible bottom and the bottom of the display. For example, a 1920 px display with the
        // anchor ending at 400 px gives a 1520 px popup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
            setHeight(h);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        // Only on API 24 exactly, the popup is placed by window coordinates: y is the anchor's top
        // plus its height plus yoff. An anchor at y 300 that is 100 px tall, with yoff 0, puts the
        // popup's top at 400.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {  //兼容7.0
            int[] location = new int[2];
            anchor.getLocationInWindow(location);
            showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, location[1] + anchor.getHeight() + yoff);
        } else {
            super.showAsDropDown(anchor, xoff, yoff);
        }
    }

    private void init() {
        View contentView = inflater.inflate(R.layout.exam_window_layout_copy, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The default height is half of ScreenUtil's height, truncated to int, so 1920 gives 960.
        hight = (int) (ScreenUtil.getScreenHeight(mContext) * 0.5);
        this.setHeight(hight);
        // A focusable popup takes key input while it is shown.
        this.setFocusable(true);
        this.setFocusable(true);

        this.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));

        gv_eaxm_select = (GridView) contentView.findViewById(R.id.gv_eaxm_select);

        adapter = new PhoneExamGridViewAdapter(mContext, examList, clickTitleNumber);
        gv_eaxm_select.setAdapter(adapter);
        gv_eaxm_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps made before setShowContentClick are ignored.
                if (null != showContentClick) {
                    showContentClick.onShowContent(position + 1);
                }
            }
        });
    }

    /**
     * 设置当前显示的题号
     */
    public void clickItemTitleNumber(int titleNumber) {
        this.clickTitleNumber = titleNumber;
        adapter.setClickTitleNumber(clickTitleNumber);
    }

    /**
     * Only the public field changes here; the adapter created in init is not rebuilt.
     */
    public void setExamList(List<SaveQuestionInfo> examList) {
        this.examList = examList;
    }

    /**
     * The argument is the 1-based question number, not the grid position.
     */
    public interface ShowContentClick {
        void onShowContent(int clickPostion);
    }
}
