/*
 * Plain holder for a type id, a parent id and a name; the ints read 0 and the name null until set,
 * and the setters do no validation.
 */
package com.sytanix.hainan.bean;

/**
 * 考试列表/问卷列表频道
 */
public class ExamChannel {

    int TypeId;
    int ParentId;
    String TypeName;

    public int getTypeId() {
        return TypeId;
    }

    public void setTypeId(int typeId) {
        TypeId = typeId;
    }

    public int getParentId() {
        return ParentId;
    }

    public void setParentId(int parentId) {
        ParentId = parentId;
    }

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }
}
