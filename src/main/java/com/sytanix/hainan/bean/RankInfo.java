/*
 * Holds one ranking row's Name and Value as text, readable through getters only.
 */
package com.sytanix.hainan.bean;

/**
 * 排行榜的一行：名称和数值
 */
public class RankInfo {

    private String Name;
    private String Value;

    public String getName() {
        return Name;
    }

    public String getValue() {
        return Value;
    }
}
