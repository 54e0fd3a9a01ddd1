/*
 * Carries one skill's id, code and name with three numeric values (its own value, the required
 * value and the average), each behind a getter and setter that only read or assign the field.
 */
package com.sytanix.hainan.bean;

public class UserSkill {
    /**
     * SkillName (string): 技术名称 ,
     * SkillId (int): 技术id ,
     * SkillCode (string): 技术编码 ,
     * RequiredValue (float): 需求值 ,
     * SkillValue (float): 技术值 ,
     * AvgValue (float): 平均值
     */
    double AvgValue;
    /**
     * These fields have no access modifier, so code in the same package can read or change them
     * without going through the accessors. The values are held as double, and an unset one reads
     * 0.0.
     */
    String SkillCode;
    int SkillId;
    String SkillName;
    double SkillValue;
    double RequiredValue;

    public double getAvgValue() {
        return AvgValue;
    }

    public void setAvgValue(double avgValue) {
        AvgValue = avgValue;
    }

    public String getSkillCode() {
        return SkillCode;
    }

    public void setSkillCode(String skillCode) {
        SkillCode = skillCode;
    }

    public int getSkillId() {
        return SkillId;
    }

    public void setSkillId(int skillId) {
        SkillId = skillId;
    }

    public String getSkillName() {
        return SkillName;
    }

    public void setSkillName(String skillName) {
        SkillName = skillName;
    }

    public double getSkillValue() {
        return SkillValue;
    }

    public void setSkillValue(double skillValue) {
        SkillValue = skillValue;
    }

    public double getRequiredValue() {
        return RequiredValue;
    }

    public void setRequiredValue(double requiredValue) {
        RequiredValue = requiredValue;
    }
}
