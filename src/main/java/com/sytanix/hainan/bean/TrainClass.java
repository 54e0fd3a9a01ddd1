/*
 * Holds one category record: an int id, an int parent id and a name, stored in package-private
 * fields that code in the same package may also touch directly.
 */
package com.sytanix.hainan.bean;

public class TrainClass {
    int TypeId;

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

    int ParentId;
    String TypeName;
}
