/*
 * Plain holder for one group of the answer sheet: type names the question type as a string, and
 * list carries that type's SaveQuestionInfo entries, with no checks on either.
 */
package exam.bean;

import com.sytanix.hainan.bean.SaveQuestionInfo;

import java.util.List;

/**
 * 答题卡的一组：同一题型的题目
 */
public class ExamPop {

    private String type;
    private List<SaveQuestionInfo> list;

    public ExamPop() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<SaveQuestionInfo> getList() {
        return list;
    }

    public void setList(List<SaveQuestionInfo> list) {
        this.list = list;
    }
}
