/*
 * Parcelable holder for an article record, so it can be written into a Parcel, as Intents and
 * Bundles do, and rebuilt later. writeToParcel writes the fields in a fixed sequence, and the
 * protected Parcel constructor reads them back in the same sequence with matching types; CREATOR
 * is how the Android framework invokes that constructor. The only constructor takes a Parcel. A
 * field that is added or moved must be changed in both places at the same position, or every later
 * value is read from the wrong bytes.
 */
package com.sytanix.hainan.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GetUpdateClassArticleBean implements Parcelable {

    /**
     * Unset ints are written as 0 and unset strings as null, and a null string comes back as null
     * after the round trip.
     */
    private int Id;
    private int TrainingArticleCategoryId;
    private int Sort;
    private int PortalId;
    private String Attachment;
    private String Author;
    private String Name;
    private String Creator;
    private String CreatedDate;
    private String ModifiedDate;
    private String Source;
    private String Description;
    private String Content;
    private String Img;
    private String Type;
    private String Status;
    /**
     * Written by writeToParcel and read by the Parcel constructor. A null list reads back as an
     * empty list after a parcel round trip.
     */
    private List<Integer> TrainingId;
    private String GroupName;
    private String UserAccount;
    private boolean UserCheckFlag;
    private String UserMyCategors;
    private String UserGrade;
    private String TrainingName;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getTrainingArticleCategoryId() {
        return TrainingArticleCategoryId;
    }

    public void setTrainingArticleCategoryId(int trainingArticleCategoryId) {
        TrainingArticleCategoryId = trainingArticleCategoryId;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    public int getPortalId() {
        return PortalId;
    }

    public void setPortalId(int portalId) {
        PortalId = portalId;
    }

    public String getAttachment() {
        return Attachment;
    }

    public void setAttachment(String attachment) {
        Attachment = attachment;
    }

    public String getAuthor() {
        return Author;
    }

    public void setAuthor(String author) {
        Author = author;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCreator() {
        return Creator;
    }

    public void setCreator(String creator) {
        Creator = creator;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public String getModifiedDate() {
        return ModifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        ModifiedDate = modifiedDate;
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getUserAccount() {
        return UserAccount;
    }

    public void setUserAccount(String userAccount) {
        UserAccount = userAccount;
    }

    public boolean isUserCheckFlag() {
        return UserCheckFlag;
    }

    public void setUserCheckFlag(boolean userCheckFlag) {
        UserCheckFlag = userCheckFlag;
    }

    public String getUserMyCategors() {
        return UserMyCategors;
    }

    public void setUserMyCategors(String userMyCategors) {
        UserMyCategors = userMyCategors;
    }

    public String getUserGrade() {
        return UserGrade;
    }

    public void setUserGrade(String userGrade) {
        UserGrade = userGrade;
    }

    public String getTrainingName() {
        return TrainingName;
    }

    public void setTrainingName(String trainingName) {
        TrainingName = trainingName;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object; setTrainingId
     * likewise keeps the caller's list.
     */
    public List<Integer> getTrainingId() {
        return TrainingId;
    }

    public void setTrainingId(List<Integer> trainingId) {
        TrainingId = trainingId;
    }

    /**
     * Returns 0, declaring that none of the written values are file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes four ints, twelve strings, the TrainingId list, two strings, the flag as one byte and
     * three final strings; the constructor below must consume exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.Id);
        dest.writeInt(this.TrainingArticleCategoryId);
        dest.writeInt(this.Sort);
        dest.writeInt(this.PortalId);
        dest.writeString(this.Attachment);
        dest.writeString(this.Author);
        dest.writeString(this.Name);
        dest.writeString(this.Creator);
        dest.writeString(this.CreatedDate);
        dest.writeString(this.ModifiedDate);
        dest.writeString(this.Source);
        dest.writeString(this.Description);
        dest.writeString(this.Content);
        dest.writeString(this.Img);
        dest.writeString(this.Type);
        dest.writeString(this.Status);
        // The list sits between Status and GroupName, so the reader must call readList at exactly
        // that point.
        dest.writeList(this.TrainingId);
        dest.writeString(this.GroupName);
        dest.writeString(this.UserAccount);
        // The flag is encoded as a single byte, true as 1 and false as 0, and the constructor
        // decodes it with != 0.
        dest.writeByte(this.UserCheckFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.UserMyCategors);
        dest.writeString(this.UserGrade);
        dest.writeString(this.TrainingName);
    }

    /**
     * Restores fields in the exact order writeToParcel wrote them; reading a string where an int
     * was written, or skipping one value, shifts every later field.
     */
    protected GetUpdateClassArticleBean(Parcel in) {
        this.Id = in.readInt();
        this.TrainingArticleCategoryId = in.readInt();
        this.Sort = in.readInt();
        this.PortalId = in.readInt();
        this.Attachment = in.readString();
        this.Author = in.readString();
        this.Name = in.readString();
        this.Creator = in.readString();
        this.CreatedDate = in.readString();
        this.ModifiedDate = in.readString();
        this.Source = in.readString();
        this.Description = in.readString();
        this.Content = in.readString();
        this.Img = in.readString();
        this.Type = in.readString();
        this.Status = in.readString();
        // A fresh ArrayList is created first because readList fills the list it is given rather
        // than returning a new one, using Integer's class loader for the elements.
        this.TrainingId = new ArrayList<Integer>();
        in.readList(this.TrainingId, Integer.class.getClassLoader());
        this.GroupName = in.readString();
        this.UserAccount = in.readString();
        // Any nonzero byte reads back as true; a stored 1 becomes true and a stored 0 becomes
        // false.
        this.UserCheckFlag = in.readByte() != 0;
        this.UserMyCategors = in.readString();
        this.UserGrade = in.readString();
        this.TrainingName = in.readString();
    }

    /**
     * Android's Parcelable mechanism looks up this public static field by the name CREATOR to
     * rebuild instances, so its name and modifiers must stay as they are.
     */
    public static final Parcelable.Creator<GetUpdateClassArticleBean> CREATOR = new Parcelable.Creator<GetUpdateClassArticleBean>() {
        @Override
        public GetUpdateClassArticleBean createFromParcel(Parcel source) {
            return new GetUpdateClassArticleBean(source);
        }

        @Override
        public GetUpdateClassArticleBean[] newArray(int size) {
            return new GetUpdateClassArticleBean[size];
        }
    };
}
