package com.sytanix.hainan.bean;

import java.io.Serializable;

/**
 * 培训班照片
 * Serializable, as it is passed whole as the extra PHOTO. PxId and Title are not in the reply:
 * the list screen sets them from the class it shows.
 */
public class PhotoBean implements Serializable {

    private int Id;
    private String Name;
    private String Img;
    private String PxId;
    private String Title;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }

    public String getPxId() {
        return PxId;
    }

    public void setPxId(String pxId) {
        PxId = pxId;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
