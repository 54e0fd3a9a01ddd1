/*
 * Carries one training class summary and moves it between Android components as a Parcelable.
 * writeToParcel flattens all 21 fields into a Parcel. CREATOR rebuilds an object by passing that
 * Parcel to the protected constructor, which reads the values back in the same sequence. Because a
 * Parcel stores values by position rather than by name, the write order and the read order form
 * one contract: any field added, removed or moved must change both methods identically.
 */
package com.sytanix.hainan.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PxbInfo implements Parcelable {
    /**
     * Android finds this public static CREATOR field by name when unmarshalling a PxbInfo, so its
     * name and type must stay as they are. createFromParcel delegates to the Parcel constructor,
     * and newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<PxbInfo> CREATOR = new Parcelable.Creator<PxbInfo>() {
        @Override
        public PxbInfo createFromParcel(Parcel source) {
            return new PxbInfo(source);
        }

        @Override
        public PxbInfo[] newArray(int size) {
            return new PxbInfo[size];
        }
    };
    private int Id; //培训课程id
    private String Name;//培训名称
    private String SignStartDate;//报名开始日期
    private String SignEndDate;//报名结束日期
    private String StartDate;//开始日期
    private String EndDate;//结束日期
    private String Organizers;//主办单位
    private String TrainingObject;//适用对象
    private String Address;//培训地点
    private String Img;//缩略图
    private String TeachingPlan;//授课计划
    private String Target;//目标要求
    private String CourseTotalCredit;//总学分
    private String ClassCredits;//课程学分
    private String Teacher;//培训教师
    private String UserCount;//报名人数
    private int IsUp;//是否报名
    private String Status;//当前培训状态
    private String Description;//描述
    private String TrainingStatus;
    private String IsOnlineTrain;//是否是线上培训

    public String getIsOnlineTrain() {
        return IsOnlineTrain;
    }

    public void setIsOnlineTrain(String isOnlineTrain) {
        IsOnlineTrain = isOnlineTrain;
    }

    /**
     * The class declares only this constructor, so it has no no-argument constructor; each read
     * consumes the next value in the Parcel.
     */
    protected PxbInfo(Parcel in) {
        this.Id = in.readInt();
        this.Name = in.readString();
        this.SignStartDate = in.readString();
        this.SignEndDate = in.readString();
        this.StartDate = in.readString();
        // TrainingObject is read here, between StartDate and EndDate rather than where it is
        // declared, to match writeToParcel. Moving it on only one side would hand later strings to
        // the wrong fields.
        this.TrainingObject = in.readString();
        this.EndDate = in.readString();
        this.Organizers = in.readString();
        this.Address = in.readString();
        this.Img = in.readString();
        this.TeachingPlan = in.readString();
        this.Target = in.readString();
        // ClassCredits comes before CourseTotalCredit in both methods; since both are Strings,
        // swapping them on one side would raise no error but would silently exchange the two
        // values.
        this.ClassCredits = in.readString();
        this.CourseTotalCredit = in.readString();
        this.Teacher = in.readString();
        this.UserCount = in.readString();
        this.Status = in.readString();
        // The int IsUp follows Status here and in writeToParcel; if only one side moved it,
        // readInt would land on string data and every later value would be misread.
        this.IsUp = in.readInt();
        this.Description = in.readString();
        this.TrainingStatus = in.readString();
        this.IsOnlineTrain = in.readString();
    }

    public String getTrainingObject() {
        return TrainingObject;
    }

    public void setTrainingObject(String trainingObject) {
        TrainingObject = trainingObject;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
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

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getTeachingPlan() {
        return TeachingPlan;
    }

    public void setTeachingPlan(String teachingPlan) {
        TeachingPlan = teachingPlan;
    }

    public String getTarget() {
        return Target;
    }

    public void setTarget(String target) {
        Target = target;
    }

    public String getCourseTotalCredit() {
        return CourseTotalCredit;
    }

    public void setCourseTotalCredit(String courseTotalCredit) {
        CourseTotalCredit = courseTotalCredit;
    }

    public String getClassCredits() {
        return ClassCredits;
    }

    public void setClassCredits(String classCredits) {
        ClassCredits = classCredits;
    }

    public String getTeacher() {
        return Teacher;
    }

    public void setTeacher(String teacher) {
        Teacher = teacher;
    }

    public String getUserCount() {
        return UserCount;
    }

    public void setUserCount(String userCount) {
        UserCount = userCount;
    }

    public int getIsUp() {
        return IsUp;
    }

    public void setIsUp(int isUp) {
        IsUp = isUp;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getTrainingStatus() {
        return TrainingStatus;
    }

    public void setTrainingStatus(String trainingStatus) {
        TrainingStatus = trainingStatus;
    }

    /**
     * Returns 0 because no field is a file descriptor, the only special content this value
     * reports.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same 21 values in the constructor's order: one int, 16 strings, one int, then 3
     * strings. writeString accepts null, and readString returns it as null again.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor
        dest.writeInt(this.Id);
        dest.writeString(this.Name);
        dest.writeString(this.SignStartDate);
        dest.writeString(this.SignEndDate);
        dest.writeString(this.StartDate);
        dest.writeString(this.TrainingObject);
        dest.writeString(this.EndDate);
        dest.writeString(this.Organizers);
        dest.writeString(this.Address);
        dest.writeString(this.Img);
        dest.writeString(this.TeachingPlan);
        dest.writeString(this.Target);
        dest.writeString(this.ClassCredits);
        dest.writeString(this.CourseTotalCredit);
        dest.writeString(this.Teacher);
        dest.writeString(this.UserCount);
        dest.writeString(this.Status);
        dest.writeInt(this.IsUp);
        dest.writeString(this.Description);
        dest.writeString(this.TrainingStatus);
        dest.writeString(this.IsOnlineTrain);
    }
}
