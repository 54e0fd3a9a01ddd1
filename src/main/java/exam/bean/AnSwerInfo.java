package exam.bean;

import com.sytanix.hainan.question.AnswerItem;

import java.util.List;

/**
 * 答题信息
 * One question as shown in the exam pager: the question, its options, and in review mode the
 * right answer, the user's answer and scores. questionId and QuestionType are public: the exam
 * screens read them directly.
 */
public class AnSwerInfo {

    public String questionId;
    public String QuestionType;
    private String QuestionName;
    private String RightAnswer;//正确答案
    private String UserAnswer;//用户回答答案
    private double UserScore;//得分
    private double ThemeScore;//题目分数
    private String AnswerParsing;//解析
    private List<AnswerItem> AnswerItemList;//选项
    private int TitleNumber;//题号，从1开始
    private boolean TextFlag;//是否有填空题（主观题）

    public AnSwerInfo() {
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionName() {
        return QuestionName;
    }

    public void setQuestionName(String questionName) {
        QuestionName = questionName;
    }

    public String getQuestionType() {
        return QuestionType;
    }

    public void setQuestionType(String questionType) {
        QuestionType = questionType;
    }

    public String getRightAnswer() {
        return RightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        RightAnswer = rightAnswer;
    }

    public String getUserAnswer() {
        return UserAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        UserAnswer = userAnswer;
    }

    public double getUserScore() {
        return UserScore;
    }

    public void setUserScore(double userScore) {
        UserScore = userScore;
    }

    public double getThemeScore() {
        return ThemeScore;
    }

    public void setThemeScore(double themeScore) {
        ThemeScore = themeScore;
    }

    public String getAnswerParsing() {
        return AnswerParsing;
    }

    public void setAnswerParsing(String answerParsing) {
        AnswerParsing = answerParsing;
    }

    public List<AnswerItem> getAnswerItemList() {
        return AnswerItemList;
    }

    public void setAnswerItemList(List<AnswerItem> answerItemList) {
        AnswerItemList = answerItemList;
    }

    public int getTitleNumber() {
        return TitleNumber;
    }

    public void setTitleNumber(int titleNumber) {
        TitleNumber = titleNumber;
    }

    public boolean isTextFlag() {
        return TextFlag;
    }

    public void setTextFlag(boolean textFlag) {
        TextFlag = textFlag;
    }

    /**
     * 是否答对
     * Nothing sets this: it is worked out from the review data. The answer is right when the
     * question was scored in full; the score comes whether or not the exam shows its key.
     */
    public boolean isRight() {
        return ThemeScore > 0 && UserScore >= ThemeScore;
    }
}
