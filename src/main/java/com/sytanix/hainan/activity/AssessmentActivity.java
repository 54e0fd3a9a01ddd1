/*
 * Screen that loads a training or course assessment, shows its questions, and submits the chosen
 * answers. onCreate reads the PxDetail, course id and title from the intent. The course id decides
 * which exam id is used, both for loading with getExamList and for submitting with submitAnswer.
 * The GetExam response is parsed in handleExamType, which sets the header and fills the adapter.
 * The submit button then reads the adapter's selection state back, builds the JSON body, and posts
 * it. A server response with Type other than 1 ends the screen on load; on submit, only Type 1
 * ends it.
 */
package com.sytanix.hainan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.AssItemnewAdapter;
import com.sytanix.hainan.bean.PxDetail;
import com.sytanix.hainan.bean.PxItemInfo;
import com.sytanix.hainan.bean.PxThemeInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.widget.NoScrollLiistView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentActivity extends BaseActivity {

    /**
     * Views bound in onCreate; the question list uses a NoScrollLiistView fed by assItemAdapter.
     */
    TextView assmentTitle;
    NoScrollLiistView assmentRv;
    TextView answerBgTv;
    Button submitQuestionBtn;
    ImageView assBackIv;

    AssItemnewAdapter assItemAdapter;

    /**
     * Exam source passed in through the "ExamInfo" extra; it supplies the exam ids, the training
     * id and the fallback title.
     */
    PxDetail pxDetail;
    /**
     * The string "0" marks a training-level exam, and any other value a course exam. It must be
     * present and, when not "0", parse as an int for submitting.
     */
    String courseId;
    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_assessment);


        assmentTitle = findViewById(R.id.assmentTitle);
        assmentRv = findViewById(R.id.assmentRv);
        answerBgTv = findViewById(R.id.answerBgTv);
        submitQuestionBtn = findViewById(R.id.submitQuestionBtn);
        assBackIv = findViewById(R.id.assBackIv);
        Intent intent = getIntent();
        pxDetail = (PxDetail) intent.getSerializableExtra("ExamInfo");
        courseId = intent.getStringExtra("CourseId");
        title = intent.getStringExtra("Title");
        Log.e("sx", "courseId111====" + courseId);
        assItemAdapter = new AssItemnewAdapter(this);
        assmentRv.setAdapter(assItemAdapter);

        answerBgTv.setText("尊敬的各位学员:\n" +
                "     大家好！\n" +
                "     感谢您对我们工作的理解与支持，顺利完成各项议程，诚挚邀请您对我们的工作提出意见与建议，让我们今后的培训能更加精准地对接学员需求，优化教学管理，提高整体课程质量。\n" +
                "     衷心感谢您的支持！祝您生活愉快！");

        Log.e("sx", "courseId222====" + courseId);

        // A course exam loads by TrainCourseExamId; a training exam ("0") loads by TrainExamId.
        // The same choice is repeated on submit so that both requests name the same exam.
        if (!courseId.equals("0")) {
            getExamList(pxDetail.getTrainCourseExamId());
        } else {
            getExamList(pxDetail.getTrainExamId());
        }
        submitQuestionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!courseId.equals("0")) {
                        // For example, courseId "12" submits TrainCourseExamId with CourseId 12;
                        // courseId "0" submits TrainExamId with CourseId 0.
                        submitAnswer(pxDetail.getTrainCourseExamId(), pxDetail.getId(), Integer.parseInt(courseId));
                    } else {
                        submitAnswer(pxDetail.getTrainExamId(), pxDetail.getId(), 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        assBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void submitAnswer(int examId, int trainingId, int courseId) throws JSONException {
        // The adapter's list carries the user's selections, so it must already have been filled by
        // handleExamType.
        List<PxThemeInfo> datas = assItemAdapter.getDataList();

        JSONObject jsonObject = new JSONObject();
        // ExamId is sent as a string, while TrainingId and CourseId below are sent as numbers.
        jsonObject.put("ExamId", "" + examId);
        JSONArray dataArr = new JSONArray();
        for (int i = 0; i < datas.size(); i++) {
            JSONObject object = new JSONObject();
            PxThemeInfo themeInfo = datas.get(i);
            object.put("QuestionId", themeInfo.getThemeId());
            // If several items are selected, each one overwrites Answer and Content, so the last
            // selected item is the one sent. A question with no selection is sent with QuestionId
            // only.
            for (PxItemInfo itemInfo : themeInfo.getItemInfo()) {
                if (itemInfo.isSelect()) {
                    object.put("Answer", itemInfo.getThemeItemFlag());
                    object.put("Content", itemInfo.getThemeItemTitle());
                }
            }
            dataArr.put(i, object);
        }
        jsonObject.put("Data", dataArr);
        jsonObject.put("TrainingId", trainingId);
        jsonObject.put("CourseId", courseId);
        submitAnswer(jsonObject);
    }

    public void getExamList(int id) {
        Map<String, String> headers = new HashMap<>();
        // The user's sign is sent as the ASPXAUTH header; if it is null, the concatenation sends
        // the text "null".
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("Id", id + "");
        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(HttpInfo.Builder()
                                .setUrl("https://training.example/api/mobile/GetExam?").addHeads(headers)
                                .addParams(params)
                                .build(),
                        new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                Log.e("getExamList", info.getRetDetail());
                                handleExamType(info.getRetDetail());
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // On failure the error is only logged, so the screen stays with an
                                // empty question list.
                                Log.e("getExamList", info.getRetDetail());
                            }
                        });
    }

    public void submitAnswer(JSONObject jsonObject) {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this)
                .doAsync(HttpInfo.Builder()
                                .setUrl("https://training.example/api/mobile/UpdateUserTrainExam").addHeads(headers)
                                .addParamJson(jsonObject.toString())
                                .setRequestType(HttpInfo.POST)
                                .build(),
                        new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                Log.e("submitAnswer", info.getRetDetail());
                                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                int type = jsonObject.getInt("Type");
                                if (type == 1) {
                                    String message = jsonObject.getString("Message");
                                    showToast(message);
                                    finish();
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // The raw failure detail is shown to the user as it stands.
                                showToast(info.getRetDetail());
                            }
                        });
    }

    private void handleExamType(String detail) throws IOException, Exception {
        JSONObject jsonObject = new JSONObject(detail);
        int type = jsonObject.getInt("Type");
        String message = jsonObject.getString("Message");

        // A Type other than 1 means the exam cannot be shown; the server message is shown and the
        // screen closes.
        if (type != 1) {
            ToastUtil.showToast(message);
            finish();
        } else {
            //在此取出考题，显示
            JSONObject dataObj = jsonObject.getJSONObject("Data");
            Log.e("sx", "courseId333====" + courseId);
            // A course exam prefers the "Title" extra and falls back to the server's ExamTitle; a
            // training exam always uses the PxDetail name.
            if (!courseId.equals("0")) {
                if (TextUtils.isEmpty(title)) {
                    assmentTitle.setText(dataObj.getString("ExamTitle"));
                } else {
                    assmentTitle.setText(title);
                }
            } else {
                assmentTitle.setText(pxDetail.getName());
            }
            // The question array is serialized back to text so that JsonUitl can map it into
            // PxThemeInfo objects for the adapter.
            String itemStr = dataObj.getJSONArray("ThemeInfoList").toString();
            List<PxThemeInfo> infoList = JsonUitl.stringToList(itemStr, PxThemeInfo.class);

            assItemAdapter.setDatas(infoList);
        }
    }
}
