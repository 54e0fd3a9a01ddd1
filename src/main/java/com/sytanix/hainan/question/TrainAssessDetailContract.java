/*
 * Pairs the presenter and view of the questionnaire screen: the view asks the presenter to load or
 * submit, and the presenter answers through the view's callbacks, one each for success, failure
 * and error on loading and on submitting.
 */
package com.sytanix.hainan.question;

import book.presenter.BaseContract;

import com.sytanix.hainan.bean.SaveQuestionInfo;

import exam.bean.AnSwerInfo;

import java.util.List;

import org.json.JSONException;

public interface TrainAssessDetailContract {

    interface Presenter extends BaseContract.BasePresenter {

        void requestExamDetail(String examId);

        void submitAnswer( List<SaveQuestionInfo> questionInfos, String examId)throws JSONException;
    }

    interface View extends BaseView<Presenter> {

        void onGetExamSuccess(List<AnSwerInfo> answerInfo);

        void onGetExamFail(int code, String msg);

        void onGetExamError(String msg);

        void onSubmitAnswerSuccess();

        void onSubmitAnswerFail(int code,String msg);

        void onSubmitAnswerError(String msg);
    }
}
