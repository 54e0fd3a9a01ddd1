package com.sytanix.hainan.bean;

/**
 * 筛选条件
 * One row of the filter list: an icon resource, the label shown, and the value sent to the
 * server ("" or "All" for the default row).
 */
public class FilterEntity {

    private int img;
    private String name;
    private String value;

    public FilterEntity(int img, String name, String value) {
        this.img = img;
        this.name = name;
        this.value = value;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
