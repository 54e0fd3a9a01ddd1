/*
 * Describes one tag by id, code, name, status, type id and a text required value, plus a selection
 * flag that callers toggle through setSelect. The class implements Serializable.
 */
package com.sytanix.hainan.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class's shape. Adding, removing
 * or retyping a field changes that value, and copies serialized under the old shape then fail to
 * load.
 */
public class UserTag implements Serializable{
    /**
     * Id (int): 兴趣点Id ,
     * Code (string): 兴趣点Code ,
     * Name (string): 兴趣点名称 ,
     * Status (string): 是否是热点 ,
     * TagTypeId (int): 所属兴趣族类型Id
     */

    boolean IsSelect;
    int Id;
    String Code;
    String Name;
    String Status;

    //TagDemandLevel (int): 兴趣族要求等级 ,
    String RequiredValue;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getTagTypeId() {
        return TagTypeId;
    }

    public void setTagTypeId(int tagTypeId) {
        TagTypeId = tagTypeId;
    }

    public String getRequiredValue() {
        return RequiredValue;
    }

    public void setRequiredValue(String requiredValue) {
        RequiredValue = requiredValue;
    }

    /**
     * IsSelect starts false, and its accessors are isSelect and setSelect, which gives the bean
     * property name select rather than the field name.
     */
    public boolean isSelect() {
        return IsSelect;
    }

    public void setSelect(boolean select) {
        IsSelect = select;
    }

    int TagTypeId;

}
