/*
 * Connects the questionnaire activity to TrainAssessDetailDataSource: view requests become
 * data-source calls, and each data-source callback is forwarded to the matching view callback.
 * Failure codes pass through unchanged, so the view receives the server's Type value. The
 * presenter holds the view and a data source it creates itself.
 */
package com.sytanix.hainan.question;

import com.sytanix.hainan.bean.SaveQuestionInfo;

import exam.bean.AnSwerInfo;

import java.util.List;

import org.json.JSONException;

public class TrainAssessDetailPresenter implements TrainAssessDetailContract.Presenter {
    private TrainAssessDetailContract.View mView;
    private TrainAssessDataSource mExamDetailDataSource;

    public TrainAssessDetailPresenter(TrainAssessDetailContract.View view) {
        this.mView = view;
        mExamDetailDataSource = new TrainAssessDetailDataSource();
        // Registers itself with the view; the activity also stores the instance it created, so
        // both refer to the same presenter.
        mView.setPresenter(this);
    }

    @Override
    public void requestExamDetail(String examId) {
        // Maps callbacks one to one: success to onGetExamSuccess, onGetExamFailure to
        // onGetExamFail and error to onGetExamError.
        mExamDetailDataSource.requestExam(examId, new TrainAssessDataSource.ExamCallback() {
            @Override
            public void onGetExamSuccess(List<AnSwerInfo> answerInfo) {
                mView.onGetExamSuccess(answerInfo);
            }

            @Override
            public void onGetExamFailure(int code, String msg) {
                mView.onGetExamFail(code, msg);
            }

            @Override
            public void onGetExamError(String msg) {
                mView.onGetExamError(msg);
            }
        });
    }

    @Override
    public void submitAnswer(List<SaveQuestionInfo> questionInfos, String examId) throws JSONException {
        // A JSONException raised while building the request body propagates to the caller before
        // any request is sent.
        mExamDetailDataSource.submitExam(questionInfos, examId, new TrainAssessDataSource.SubmitExamCallback() {
            @Override
            public void onSubmitExamSuccess() {
                mView.onSubmitAnswerSuccess();
            }

            @Override
            public void onSubmitFailure(int type, String msg) {
                mView.onSubmitAnswerFail(type, msg);
            }

            @Override
            public void onSubmitError(String msg) {
                mView.onSubmitAnswerError(msg);
            }
        });
    }

    @Override
    public void attachView(Object view) {

    }

    @Override
    public void detachView() {

    }
}
