/*
 * Shows the outcome of an exam attempt handed over in the launching Intent: score, question
 * counts, time used, and a pass or fail message with its image. onCreate must bind the views
 * before loadDats fills them, and attach listeners last because the handlers read the fields
 * loadDats sets. The back button posts an ExamResult event on the default EventBus and closes the
 * screen. The retake button works out the attempts left; if any remain, it asks for confirmation
 * and then opens PhoneExamContentActivity with the same exam info.
 */
package com.sytanix.hainan.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.base.BaseActivity;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.ExamResultInfo;
import com.sytanix.hainan.event.ExamResult;
import com.sytanix.hainan.utils.ToastUtil;

import exam.PhoneExamContentActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 考试结果
 */
public class ExamResultActivity extends BaseActivity
{
    ImageView statusIv;
    TextView statusTv;
    TextView resultScoreTv;
    TextView useTimeTv;
    TextView totalNumTv;
    TextView rightNumTv;
    TextView errorNumTv;
    RelativeLayout examBackRat;
    RelativeLayout returnExamRat;
    ExamResultInfo resultInfo;
    int index;
    ExamListInfo examListInfo;
    AlertDialog showDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_result);
        initViews();
        loadDats();
        initListener();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }



    public void loadDats()
    {
        // Reads the "EXAM_RESULT" and "EXAM_INFO" extras and "index". The index falls back to 0
        // when that extra is missing. With no result extra, the views keep whatever text the
        // layout gives them.
        resultInfo=(ExamResultInfo)getIntent().getSerializableExtra("EXAM_RESULT");
        examListInfo=(ExamListInfo)getIntent().getSerializableExtra("EXAM_INFO");
        index=getIntent().getIntExtra("index",0);
        if(resultInfo!=null)
        {
            resultScoreTv.setText("您的得分:  "+resultInfo.getScore()+"分");
            totalNumTv.setText(resultInfo.getTotalCount() + "道");
            rightNumTv.setText(resultInfo.getRightCount() + "道");
            // The wrong count is derived rather than read. For example, 20 questions with 17 right
            // shows "3道".
            errorNumTv.setText((resultInfo.getTotalCount() - resultInfo.getRightCount()) + "道");
            useTimeTv.setText(resultInfo.getUserTime());
            if (resultInfo.isPassFlag())
            {
                statusTv.setText("恭喜您!");
                statusIv.setImageResource(R.mipmap.pass);
            }
            else
            {
                statusTv.setText("很遗憾!");
                statusIv.setImageResource(R.mipmap.nopass);
            }
        }

    }

    public void initViews()
    {
        statusIv = (ImageView) findViewById(R.id.statusIv);
        statusTv = (TextView) findViewById(R.id.statusTv);
        resultScoreTv = (TextView) findViewById(R.id.resultScoreTv);
        useTimeTv = (TextView) findViewById(R.id.useTimeTv);
        totalNumTv = (TextView) findViewById(R.id.totalNumTv);
        rightNumTv = (TextView) findViewById(R.id.rightNumTv);
        errorNumTv = (TextView) findViewById(R.id.errorNumTv);
        examBackRat = (RelativeLayout) findViewById(R.id.examBackRat);
        returnExamRat = (RelativeLayout) findViewById(R.id.returnExamRat);
    }

    public void initListener()
    {
        returnExamRat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both values arrive as strings, are parsed as doubles, subtracted and truncated
                // to an int. For example, a limit of "3" with attempt number "1" gives 2.
                int examNum=(int)(Double.parseDouble(examListInfo.getTriesLimit())-Double.parseDouble(examListInfo.getLattemptNumber()));
                if(examNum!=0)
                {
                    // The pre-decrement makes the message show the attempts left after this
                    // retake. With 2, the user sees 1; when the result is 0, a toast appears
                    // instead of the dialog.
                    showDialog("考试提醒","当前考试剩余"+(--examNum)+"次考试机会，是否继续考试？",examListInfo);
                }
                else
                {
                    ToastUtil.showToast("考试次数已用完");
                }

            }
        });
        examBackRat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends back the index received from the launcher, along with the exam id, pass
                // flag, score and the unchanged attempt-number string. This lets a subscriber
                // update the matching entry before this screen finishes.
                EventBus.getDefault().post(new ExamResult(index,examListInfo.getExamId(),resultInfo.isPassFlag(),resultInfo.getScore(),examListInfo.getLattemptNumber()));
                finish();
            }
        });
    }
    public void showDialog(String title, String content, final ExamListInfo examListInfo)
    {
        // The custom layout is set on the dialog window only after show(). Its content text and
        // buttons are therefore looked up from that window, not from the activity.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        // Tapping outside the dialog closes it just as cancel does, so nothing is launched.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView content_tv = (TextView) window.findViewById(R.id.dlg_content);
        content_tv.setText(content);
        Button cancel_btn = (Button) window.findViewById(R.id.dlg_btn_cancel);
        Button confirm_btn = (Button) window.findViewById(R.id.dlg_btn_confim);
        cancel_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });
        confirm_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before the exam screen starts. finish() then removes
                // this result screen, so going back from the new exam does not return here.
                dlg.dismiss();
                Intent intent=new Intent(ExamResultActivity.this,PhoneExamContentActivity.class);
                intent.putExtra("EXAM_INFO",examListInfo);
                startActivity(intent);
                finish();

            }
        });

    }
}
