/*
 * Carries the detail of one training course: display texts, sign-up and course dates as strings,
 * two exam ids, an online flag and two status fields. Every accessor reads or writes its field
 * unchanged, with no parsing of the dates. It is Serializable, so the whole object, every field
 * included, can pass through standard Java serialization.
 */
package com.sytanix.hainan.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared; Java computes one from the class's fields and methods, so
 * changing them stops instances serialized before the change from reading back.
 */
public class PxDetail implements Serializable {
    private String Img;//培训课程缩略图
    private String Name;//培训课程名称
    private String TrainAppraise;//是否评价
    private String TrainingStatus;//当前培训状态
    private String TrainingObject;//适用对象
    private String SignStartDate;//签到开始日期
    private String SignEndDate;//签到结束日期
    private String StartDate;//培训开始日期
    private String EndDate;//培训结束日期
    /**
     * Id alone has no access modifier, so unlike the other fields, code in this package can set it
     * directly.
     */
    int Id; //培训课程id
    /**
     * TrainExamId and TrainCourseExamId are ints that read 0 until set, so through these getters a
     * caller cannot tell an unset id from an id of 0.
     */
    private int TrainExamId;//试卷id
    private int TrainCourseExamId;//课程考试课程id
    private String Organizers;//主办单位
    private String Address;//培训地点
    private String Description;//课程描述
    private String TeachingPlan;//授课计划
    /**
     * Status and TrainingStatus are separate Strings; each setter changes only its own field, so
     * whoever fills the object must keep the two consistent.
     */
    private String Status;
    private String IsOnlineTrain;//是否是线上培训

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getTrainAppraise() {
        return TrainAppraise;
    }

    public void setTrainAppraise(String trainAppraise) {
        TrainAppraise = trainAppraise;
    }

    public String getTrainingObject() {
        return TrainingObject;
    }

    public void setTrainingObject(String trainingObject) {
        TrainingObject = trainingObject;
    }

    public String getSignStartDate() {
        return SignStartDate;
    }

    public void setSignStartDate(String signStartDate) {
        SignStartDate = signStartDate;
    }

    public String getSignEndDate() {
        return SignEndDate;
    }

    public void setSignEndDate(String signEndDate) {
        SignEndDate = signEndDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getTrainExamId() {
        return TrainExamId;
    }

    public void setTrainExamId(int trainExamId) {
        TrainExamId = trainExamId;
    }

    public int getTrainCourseExamId() {
        return TrainCourseExamId;
    }

    public void setTrainCourseExamId(int trainCourseExamId) {
        TrainCourseExamId = trainCourseExamId;
    }

    public String getOrganizers() {
        return Organizers;
    }

    public void setOrganizers(String organizers) {
        Organizers = organizers;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getTeachingPlan() {
        return TeachingPlan;
    }

    public void setTeachingPlan(String teachingPlan) {
        TeachingPlan = teachingPlan;
    }

    public String getTrainingStatus() {
        return TrainingStatus;
    }

    public void setTrainingStatus(String trainingStatus) {
        TrainingStatus = trainingStatus;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getIsOnlineTrain() {
        return IsOnlineTrain;
    }

    public void setIsOnlineTrain(String isOnlineTrain) {
        IsOnlineTrain = isOnlineTrain;
    }
}
