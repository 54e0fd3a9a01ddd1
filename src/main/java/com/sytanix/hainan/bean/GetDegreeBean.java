package com.sytanix.hainan.bean;

/**
 * 级别 / 学历 / 年级 / 单位
 * Grade, degree and category lists fill Id and Name; group lists fill UserGroupId and
 * UserGroupName.
 */
public class GetDegreeBean {

    private int Id;
    private String Name;
    private int UserGroupId;
    private String UserGroupName;

    public GetDegreeBean() {
    }

    public GetDegreeBean(int id, String name) {
        Id = id;
        Name = name;
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public int getUserGroupId() {
        return UserGroupId;
    }

    public String getUserGroupName() {
        return UserGroupName;
    }
}
