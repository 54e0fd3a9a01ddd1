/*
 * Binds sign-in records to a list or grid, each row showing the four morning and afternoon sign
 * states as signed or unsigned badges. isShowAll, fixed at construction, decides whether every
 * record gets a row or only the first one does. changeDataAdapter swaps the list and redraws. Rows
 * are reused through a holder stored as the view's tag, so the four text views are looked up only
 * when a row is first inflated.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.SignData;

import java.util.List;

public class SignItemAdapter extends BaseAdapter {

    private List<SignData> signDataList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * When false, getCount reports a single row whatever the list size.
     */
    private boolean isShowAll;

    public SignItemAdapter(Context context, List<SignData> signDataList,boolean isShowAll) {
        this.context = context;
        this.signDataList = signDataList;
        this.isShowAll = isShowAll;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // With five records this gives 5 rows when isShowAll is true and 1 otherwise; even an
        // empty list gives 1 row when it is false.
        if (isShowAll){
            return signDataList.size();
        }else{
            return 1;
        }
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHoloer viewHoloer;
        // A null view means no row is available for reuse, so one is inflated and its holder
        // stored as the tag; otherwise the tag stored here earlier is read back.
        if (view == null) {
            viewHoloer = new ViewHoloer();
            view = inflater.inflate(R.layout.layout_sign_item, null);
            viewHoloer.amInTv = (TextView) view.findViewById(R.id.amInTv);
            viewHoloer.amOutTv = (TextView) view.findViewById(R.id.amOutTv);
            viewHoloer.pmInTv = (TextView) view.findViewById(R.id.pmInTv);
            viewHoloer.pmOutTv = (TextView) view.findViewById(R.id.pmOutTv);
            view.setTag(viewHoloer);
        } else {
            viewHoloer = (ViewHoloer) view.getTag();
        }
        // Guards the single row that getCount reports for an empty list when isShowAll is false;
        // that row then keeps the text and background from its layout.
        if (signDataList.size() > 0) {
            SignData signData = signDataList.get(i);
            // Only the exact string "false" shows as unsigned in gray; any other flag, such as
            // "true" or "FALSE", shows as signed in green.
            if (signData.getAmSignIn().getSignFlag().equals("false")) {
                viewHoloer.amInTv.setText("未签");
                viewHoloer.amInTv.setBackgroundResource(R.drawable.gray_style);
            } else {
                viewHoloer.amInTv.setText("已签");
                viewHoloer.amInTv.setBackgroundResource(R.drawable.green_style);
            }

            if (signData.getAmSignOut().getSignFlag().equals("false")) {
                viewHoloer.amOutTv.setText("未签");
                viewHoloer.amOutTv.setBackgroundResource(R.drawable.gray_style);
            } else {
                viewHoloer.amOutTv.setText("已签");
                viewHoloer.amOutTv.setBackgroundResource(R.drawable.green_style);
            }

            if (signData.getPmSignIn().getSignFlag().equals("false")) {
                viewHoloer.pmInTv.setText("未签");
                viewHoloer.pmInTv.setBackgroundResource(R.drawable.gray_style);
            } else {
                viewHoloer.pmInTv.setText("已签");
                viewHoloer.pmInTv.setBackgroundResource(R.drawable.green_style);
            }

            if (signData.getPmSignOut().getSignFlag().equals("false")) {
                viewHoloer.pmOutTv.setText("未签");
                viewHoloer.pmOutTv.setBackgroundResource(R.drawable.gray_style);
            } else {
                viewHoloer.pmOutTv.setText("已签");
                viewHoloer.pmOutTv.setBackgroundResource(R.drawable.green_style);
            }
        }
        return view;//ListView,GridView的每个子项就变成传递过来的View  ;
    }

    /**
     * Takes the caller's list by reference; isShowAll stays as set in the constructor, so the row
     * count rule does not change.
     */
    public void changeDataAdapter(List<SignData> signDataList){
        this.signDataList = signDataList;
         notifyDataSetChanged();
    }

    /**
     * Holds the four badge views of one row so getView does not search the view tree again on
     * reuse.
     */
    class ViewHoloer {
        TextView amInTv;
        TextView amOutTv;
        TextView pmInTv;
        TextView pmOutTv;
    }
}
