/*
 * Pairs an int image value with a label. Both are set once in the constructor and never changed.
 */
package com.sytanix.hainan.bean;

/**
 * 首页功能入口：图标和名称
 */
public class HomeFlg {

    private int img;
    private String name;

    public HomeFlg(int img, String name) {
        this.img = img;
        this.name = name;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }
}
