/*
 * Declares asynchronous loading and submission of a questionnaire, each reporting through its own
 * callback: success, failure with a server code and message, or error with a message.
 */
package com.sytanix.hainan.question;

import com.sytanix.hainan.bean.SaveQuestionInfo;

import exam.bean.AnSwerInfo;

import java.util.List;

import org.json.JSONException;

public interface TrainAssessDataSource {

    void requestExam(String examId, ExamCallback callback);

    void submitExam(List<SaveQuestionInfo> questionInfos, String examId, SubmitExamCallback callback) throws JSONException;

    interface ExamCallback {

        void onGetExamSuccess(List<AnSwerInfo> answerInfo);

        void onGetExamFailure(int code, String msg);

        void onGetExamError(String msg);
    }

    interface SubmitExamCallback {

        void onSubmitExamSuccess();

        /**
         * type carries the server's Type value, any value other than 1.
         */
        void onSubmitFailure(int type, String msg);

        void onSubmitError(String msg);
    }
}
