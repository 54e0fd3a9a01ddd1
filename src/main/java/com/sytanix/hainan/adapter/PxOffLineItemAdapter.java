/*
 * Lists the courses of one training class, whose PxbInfo is fixed at construction, and lets the
 * user act on each course. Each row shows name, teacher, start time and credit, plus sign-in,
 * sign-out, evaluation and leave states. The evaluation tag either shows a toast or hands the
 * course to the GoToAssessmentListener. Depending on the class status, the leave tag opens
 * LeaveFeedbackActivity with the course and class ids or shows a toast. Data arrives only through
 * AddHeaderItem, which replaces the list.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.LeaveFeedbackActivity;
import com.sytanix.hainan.bean.PxCourseInfo;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PxOffLineItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    Context mContext;
    /**
     * Class that owns the courses; its status decides what the leave tag does.
     */
    PxbInfo pxbInfo;
    LayoutInflater mInflater;
    /**
     * Courses shown, one row each.
     */
    List<PxCourseInfo> mDatas;

    public PxOffLineItemAdapter(Context context,PxbInfo pxbInfo) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
        this.pxbInfo = pxbInfo;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // There is only one view type, so every row uses this layout.
        View itemView = mInflater.inflate(R.layout.layout_offline_px_item, parent, false);
        return new ItemViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.offPxCourseNameTv.setText(mDatas.get(position).getCourseName());
        itemHolder.offPxCourseTeacherTv.setText("授课讲师: "+mDatas.get(position).getTeacherName());
        itemHolder.offPxCourseTimeTv.setText("授课时间: "+mDatas.get(position).getStartDate());
        itemHolder.offPxCourseCreditTv.setText("学时: "+mDatas.get(position).getCredit());
        // Sign-in is a boolean, while sign-out, evaluation and leave are strings compared
        // case-sensitively with "true", so any other value, such as "True", counts as not done.
        // Each branch sets both text and icon or style, so a recycled row shows only this course's
        // state.
        if (mDatas.get(position).isSign() ){
            itemHolder.offPxCourseSignTagTv.setText("已签到");
            itemHolder.offPxCourseSignTagIv.setImageResource(R.mipmap.signin);
        }else {
            itemHolder.offPxCourseSignTagIv.setImageResource(R.mipmap.nosign);
            itemHolder.offPxCourseSignTagTv.setText("未签到");
        }
        if (mDatas.get(position).getIsSignOut().equals("true")){
            itemHolder.offPxCourseSignOutTagTv.setText("已签退");
            itemHolder.offPxCourseSignOutTagIv.setImageResource(R.mipmap.signin);
        }else {
            itemHolder.offPxCourseSignOutTagIv.setImageResource(R.mipmap.nosign);
            itemHolder.offPxCourseSignOutTagTv.setText("未签退");
        }

        if ( mDatas.get(position).getAppraise().equals("true")){
            itemHolder.offPxCourseAssTv.setText("已评价");
            itemHolder.offPxCourseAssTv.setBackgroundResource(R.drawable.shape_gray_live);
            itemHolder.offPxCourseAssTv.setTextColor(Color.parseColor("#8a8a8a"));
        }else {
            itemHolder.offPxCourseAssTv.setText("立即评价");
            itemHolder.offPxCourseAssTv.setBackgroundResource(R.drawable.shape_px_tag);
            itemHolder.offPxCourseAssTv.setTextColor(Color.parseColor("#ec4747"));
        }

        if ( mDatas.get(position).getIsLeave().equals("true")){
            itemHolder.offPxCourseLeaveTv.setText("已请假");
            itemHolder.offPxCourseLeaveTv.setBackgroundResource(R.drawable.shape_px_le_wei);
            itemHolder.offPxCourseLeaveTv.setTextColor(Color.parseColor("#8a8a8a"));
        }else {
            itemHolder.offPxCourseLeaveTv.setText("请假");
            itemHolder.offPxCourseLeaveTv.setBackgroundResource(R.drawable.shape_px_le_tag);
            itemHolder.offPxCourseLeaveTv.setTextColor(Color.parseColor("#a047ec"));
        }

        // Evaluation needs sign-in first: an unsigned course shows a toast, an already evaluated
        // one shows a different toast, and otherwise the course goes to the listener if one is
        // set.
        itemHolder.offPxCourseAssTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mDatas.get(position).isSign()){
                    ToastUtil.showToast("请先进行签到");
                    return;
                }
                if (mDatas.get(position).getAppraise().equals("true")){
                    ToastUtil.showToast("已评价");
                }else {
                    if (goToAssessmentListener != null){
                        goToAssessmentListener.goToAssment(mDatas.get(position));
                    }
                }
            }
        });
        // Leave acts only when the class status is Join, in any case, and the course is not
        // already on leave. UnJoin and UnAudit show toasts, and any other status does nothing.
        itemHolder.offPxCourseLeaveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if("Join".equalsIgnoreCase(pxbInfo.getStatus())){
                    if (!mDatas.get(position).getIsLeave().equals("true")){
                        Intent intent = new Intent(mContext, LeaveFeedbackActivity.class);
                        intent.putExtra("CourseId",mDatas.get(position).getCourseId());
                        // Concatenating with an empty string sends the class id as a String extra.
                        intent.putExtra("Pxid",""+pxbInfo.getId());
                        intent.putExtra("Title",mDatas.get(position).getCourseName());
                        Log.e("sx","pxid=="+pxbInfo.getId());
                        mContext.startActivity(intent);
                    }

                } else if("UnJoin".equalsIgnoreCase(pxbInfo.getStatus())){
                    ToastUtil.showToast("请报名");
                } else if ("UnAudit".equalsIgnoreCase(pxbInfo.getStatus())) {
                    ToastUtil.showToast("审核中");
                }

            }
        });

    }


    /**
     * Registers the receiver for evaluation taps; without one, a tap on a signed, unevaluated
     * course does nothing.
     */
    public void setGoToAssmentListener(GoToAssessmentListener goToAssessmentListener){
        this.goToAssessmentListener = goToAssessmentListener;
    }



    /**
     * Replaces all courses with items and rebinds every row.
     */
    public void AddHeaderItem(List<PxCourseInfo> items) {
        mDatas.clear();
        mDatas.addAll(0,items);
        notifyDataSetChanged();
    }



    //返回item个数
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView offPxCourseNameTv,offPxCourseTeacherTv,offPxCourseTimeTv,offPxCourseSignTagTv,
                offPxCourseSignOutTagTv,offPxCourseAssTv,offPxCourseLeaveTv,offPxCourseCreditTv;
        ImageView offPxCourseSignTagIv,offPxCourseSignOutTagIv;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            offPxCourseNameTv = itemView.findViewById(R.id.offPxCourseNameTv);
            offPxCourseTeacherTv = itemView.findViewById(R.id.offPxCourseTeacherTv);
            offPxCourseTimeTv = itemView.findViewById(R.id.offPxCourseTimeTv);
            offPxCourseSignTagIv = itemView.findViewById(R.id.offPxCourseSignTagIv);
            offPxCourseSignTagTv = itemView.findViewById(R.id.offPxCourseSignTagTv);
            offPxCourseSignOutTagIv = itemView.findViewById(R.id.offPxCourseSignOutTagIv);
            offPxCourseSignOutTagTv = itemView.findViewById(R.id.offPxCourseSignOutTagTv);
            offPxCourseAssTv = itemView.findViewById(R.id.offPxCourseAssTv);
            offPxCourseLeaveTv = itemView.findViewById(R.id.offPxCourseLeaveTv);
            offPxCourseCreditTv = itemView.findViewById(R.id.offPxCourseCreditTv);
        }


    }


    /**
     * Public callback field, also set through setGoToAssmentListener.
     */
    public GoToAssessmentListener goToAssessmentListener;
    public interface GoToAssessmentListener{
        public void goToAssment(PxCourseInfo info);
    }

}
